/*
 * Bootstraps the JavaFX payroll app. start() loops on Utils.licenseStatus(), opening the
 * user-settings dialog until the status is 0 or the user declines. It then loads the main scene,
 * titles and positions the stage, closes the AWT splash screen and asks UiService to set up a
 * company. The exitRequested flag ties start() to stop(): every early exit path sets it before
 * Platform.exit(), so stop() skips saving the window position. stop() stores the stage bounds in
 * the "pos" user setting only when they differ from the saved value.
 */
package application;

import java.awt.SplashScreen;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ToolTipDefaultsFixer;
import util.UserSettings;
import util.Utils;

import view.UiService;

public class PRS extends Application {
   private static Logger logger = LogManager.getLogger(PRS.class);
   /**
    * Set true on each path where start() aborts; stop() reads it to skip the window-position save.
    */
   private boolean exitRequested = false;
   /**
    * Kept from start() so stop() can read the window bounds on shutdown.
    */
   private Stage stage;

   @Override
   public void start(Stage stage) {
      ToolTipDefaultsFixer.setTooltipTimers(100L, 5000l, 200L);
      logger.info("loading main scene........");
      this.stage = stage;
      System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
      PRS app = this;
      // Starts nonzero only so the loop body runs at least once; licenseStatus() overwrites it on
      // the first pass.
      int result = 3;
      boolean firstTry = true;

      /*
       * check if settings ok
       */
      checkSettings:
      while (result != 0) {
         // result=1, workspace not set, need setting
         // result=2, license not ok, consult
         result = Utils.licenseStatus();
         if (result == 0) {
            break;
         }
         // Codes 1 and 2 open the settings dialog and 3 ends the process; any other nonzero code
         // loops back and queries the status again.
         switch (result) {
            case 1, 2 -> {
               boolean doSetting;

               // On the first pass, with no settings directory or no workspace, the dialog opens
               // without asking; on later passes the user must confirm each retry.
               if (firstTry && (!UserSettings.getInstance().isSettingsDirExist()
                     || (UserSettings.getInstance().getWorkspaceDir() == null))) {
                  doSetting = true;
               } else if (result == 1) {
                  logger.error("Setting incomplete, workspace=[{}]", UserSettings.getInstance().getWorkspaceDir());
                  doSetting = UiService.confirm("Setting is incomplete", "Continue to run setup now?");
               } else {
                  logger.error("Invalid license: {}", UserSettings.getInstance().getLicense());
                  doSetting = UiService.confirm("No valid license found", "Continue to enter license key?");
               }
               if (!doSetting) {
                  // Leaves the loop with a nonzero result, which the check after the loop turns
                  // into a shutdown.
                  break checkSettings;
               }
               // Cleared so that if the status still fails after the dialog closes, the user is
               // asked before the dialog opens again.
               firstTry = false;
               UiService.getInstance().runEditDialog("/view/fxml/UserSettingsDialog.fxml", null,
                     "/graphics/icon-prs.png");
            }
            case 3 -> {
               UiService.alert("FATAL ERROR", "Invalid environment, press any key to exit...");
               // Set before the exit calls so stop(), if it runs, skips the position save;
               // System.exit then ends the JVM with status 100.
               app.exitRequested = true;
               Platform.exit();
               System.exit(100);
            }
            default -> {
            }
         }
      }

      if (0 != result) {
         logger.error("Setting is incomplete[workspace={}] or invalid license, exiting...",
               UserSettings.getInstance().getWorkspaceDir());
         exitRequested = true;
         Platform.exit();
         return;
      }

      Scene scene = UiService.getInstance().loadMainScene();
      String title = "Payroll4U$ - 2026";
      if (Utils.isTrialLicense()) {
         title += " (Free Trial)";
      }
      stage.setTitle(title);
      stage.setScene(scene);
      stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/graphics/icon-prs.png")));

      /* setting current stage position */
      UiService.getInstance().setMainStagePosition(stage);
      // Shown only after the scene, title, icon and position are set, so the window first appears
      // with all of them applied.
      stage.show();
      /* close the splash screen */
      SplashScreen splashScreen;
      if ((splashScreen = SplashScreen.getSplashScreen()) != null) {
         splashScreen.close();
      }
      /*
       * setup and select a company
       */
      try {
         logger.debug("a small pause before connecting to a company........");
         // start() runs on the JavaFX application thread, so this 300 ms sleep holds the UI while
         // it waits; an interrupt is only logged and startup continues.
         Thread.sleep(300);
      } catch (InterruptedException e) {
         logger.error("sleep interrupted........", e);
      }
      // A false return offers to quit; if the user declines, start() returns normally and the main
      // window stays open.
      if (!UiService.getInstance().setupAndSelectCompanyIfOne(false)) {
         if (UiService.confirm("Database setup is incomplete",
               "Are you sure you want to exit now?")) {
            exitRequested = true;
            Platform.exit();
            return;
         }
      }
   }

   public static void main(String[] args) {
      logger.info("===================== Payroll App STARTING =====================");
      logger.debug("classpath=" + System.getProperty("java.class.path"));
      // launch() blocks until the app exits, calling start() on the JavaFX thread and stop() at
      // shutdown.
      launch(args);
   }

   /**
    * Called when the application is closing; saves the window position
    * unless startup was aborted.
    */
   @Override
   public void stop() throws Exception {
      logger.info("Stage is closing");
      if (exitRequested) {
         logger.info("Nothing started, no need to do cleanup........");
         return;
      }
      // Example: a window at x=100, y=50 sized 800x600 gives "(100.000000, 50.000000, 800.000000,
      // 600.000000)" with a dot decimal separator; it must match the saved text exactly to skip
      // the write.
      String currentPos = String.format("(%f, %f, %f, %f)",
            stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
      String savedPos = UserSettings.getInstance().getProperties().getProperty("pos");
      logger.info("Stage is closing: \ncurrent pos:" + currentPos + "\n  saved pos:" + savedPos);
      if ((currentPos != null) && (savedPos != null) && currentPos.equals(savedPos)) {
         logger.info("Skip saving window position");
      } else {
         UserSettings.getInstance().getProperties().setProperty("pos", currentPos);
         // Reached only when the position changed or none was saved, so closing an unmoved window
         // leaves the settings file untouched.
         UserSettings.getInstance().saveToSettingsFile();
      }
      logger.info("===================== Payroll4US Application EXITING =====================");
      super.stop();
   }
}
