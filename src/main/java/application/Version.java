/*
 * Reads the app name, version, build time and title from the main attributes of the manifest in
 * the jar that holds this class. Each getter falls back to a fixed value when the attribute is
 * missing or reading throws. Every call reopens the jar; nothing is cached.
 */
package application;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class Version {
   private static Logger logger = LogManager.getLogger(Version.class);

   /**
    * Returns null when the class was loaded from a directory rather than a jar file, as when run
    * from compiled classes. Exceptions propagate to the getters, which log them and use their
    * fallback.
    */
   private static String readManifestAttribute(String attributeName)
         throws Exception {
      logger.info("URI=" + Version.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      File jarPath = new File(Version.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      // A location that is missing or is a directory skips the manifest and yields null.
      if (jarPath.exists() && (!jarPath.isDirectory())) {
         JarFile jar = new JarFile(jarPath);
         Manifest manifest = jar.getManifest();
         jar.close();
         Attributes attributes = manifest.getMainAttributes();
         logger.info(attributeName + ":" + attributes.getValue(attributeName));
         return attributes.getValue(attributeName);
      }
      return null;
   }

   public String getAppName() {
      String value = null;
      try {
         value = readManifestAttribute("AppName");
      } catch (Exception e) {
         logger.error("Exception retrieving app name", e);
      }
      if (value != null) {
         return value;
      }
      return "Payroll4US YYYY";
   }

   public String getAppVersion() {
      String value = null;
      try {
         value = readManifestAttribute("AppVersion");
      } catch (Exception e) {
         logger.error("Exception retrieving app version", e);
      }
      if (value != null) {
         return value;
      }
      return "1.0.x";
   }

   public String getAppBuildTime() {
      String value = null;
      try {
         value = readManifestAttribute("AppBuildTime");
      } catch (Exception e) {
         logger.error("Exception retrieving app build time", e);
      }
      if (value != null) {
         return value;
      }
      // Unlike the other getters, this fallback differs on each call, since it is the current time
      // from Utils.
      return Utils.getCurrentTime();
   }

   public String getAppTitle() {
      String value = null;
      try {
         value = readManifestAttribute("AppTitle");
      } catch (Exception e) {
         logger.error("Exception retrieving app title", e);
      }
      if (value != null) {
         return value;
      }
      return "Payroll4US 2026";
   }
}
