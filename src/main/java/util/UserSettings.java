/*
 * Keeps one shared set of user preferences, read once from a properties file under the home
 * directory, and turns the stored workspace path into per-year database folders whose company
 * files it lists. getInstance builds the single instance lazily, loading the file only if it
 * exists. Setters change only the in-memory values until saveToSettingsFile writes them all back.
 * The static list methods go through the same instance, so they also see changes that have not
 * been saved.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import base.Consts;

// Settings kept outside the workspace, in <user.home>/.payroll4us/settings.properties
public final class UserSettings {
	private static final Logger logger = LogManager.getLogger(UserSettings.class);
	private static final String DB_SUFFIX = ".mv.db";
	private static UserSettings instance;

	private final File settingsDir;
	private final File settingsFile;
	private final Properties properties = new Properties();

	private UserSettings() {
		settingsDir = new File(System.getProperty("user.home"), ".payroll4us");
		settingsFile = new File(settingsDir, "settings.properties");
		if (settingsFile.isFile()) {
			try (InputStream in = new FileInputStream(settingsFile)) {
				properties.load(in);
			} catch (IOException e) {
				// Read errors are only logged, so the constructor never throws and the settings
				// may start empty.
				logger.error("Cannot read settings file {}", settingsFile, e);
			}
		}
	}

	public static synchronized UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings();
		}
		return instance;
	}

	public static List<String> loadCompanyList() {
		return listCompanies(getInstance().getDbDir());
	}

	public static List<String> loadPriorYearCompanyList() {
		String ws = getInstance().getWorkspaceDir();
		// Reads the folder for Consts.taxyear minus one, <ws>/Database/<taxyear-1>; an unset
		// workspace gives an empty list, not null.
		return ws == null ? new ArrayList<>() : listCompanies(databaseDir(ws, Consts.taxyear - 1));
	}

	private static String databaseDir(String ws, int year) {
		return ws + File.separator + "Database" + File.separator + year;
	}

	// each company is one H2 database file <dir>/<company>.mv.db
	private static List<String> listCompanies(String dir) {
		List<String> names = new ArrayList<>();
		File[] files = dir == null ? null : new File(dir).listFiles((d, n) -> n.endsWith(DB_SUFFIX));
		// listFiles returns null for a missing or unreadable folder, so that case also ends in an
		// empty list.
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					// Cuts the suffix off the file name: Acme.mv.db gives Acme.
					names.add(f.getName().substring(0, f.getName().length() - DB_SUFFIX.length()));
				}
			}
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	public boolean isSettingsDirExist() {
		return settingsDir.isDirectory();
	}

	public String getWorkspaceDir() {
		String ws = properties.getProperty("workspace");
		// Blank or whitespace-only values count as unset, so callers need only a null check.
		return Utils.isEmpty(ws) ? null : ws;
	}

	public void setWorkspaceDir(String dir) {
		set("workspace", dir);
	}

	public String getDbDir() {
		String ws = getWorkspaceDir();
		return ws == null ? null : databaseDir(ws, Consts.taxyear);
	}

	public String getEmail() {
		return properties.getProperty("email");
	}

	public void setEmail(String email) {
		set("email", email);
	}

	public String getLicense() {
		return properties.getProperty("license");
	}

	public void setLicense(String license) {
		set("license", license);
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Properties rejects null values, so null removes the key instead, and the next save drops it
	 * from the file.
	 */
	private void set(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public void saveToSettingsFile() {
		// The folder is created first so the first save can succeed; a write failure is only
		// logged and the in-memory values stay changed.
		settingsDir.mkdirs();
		try (OutputStream out = new FileOutputStream(settingsFile)) {
			properties.store(out, "Payroll4US settings");
		} catch (IOException e) {
			logger.error("Cannot write settings file {}", settingsFile, e);
		}
	}
}
