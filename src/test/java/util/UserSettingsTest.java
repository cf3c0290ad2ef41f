/*
 * Tests how UserSettings persists its values and derives paths from the workspace, using a temp
 * user.home. The shared instance is reset before each test. startUp builds a fresh instance, as a
 * restart would, to show what a later run reads back from disk.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserSettingsTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void pointHomeAtTempFolder() {
		// Set before any test runs, so settings built here look for their folder under the temp
		// home.
		System.setProperty("user.home", home.toString());
	}

	@BeforeEach
	void clearWorkspace() {
		// The singleton survives between tests, so the workspace and licence one test sets are
		// cleared for the next.
		UserSettings.getInstance().setWorkspaceDir(null);
		UserSettings.getInstance().setLicense(null);
	}

	// a settings object as the program builds it at start-up from the current user.home
	private static UserSettings startUp(Path userHome) throws Exception {
		System.setProperty("user.home", userHome.toString());
		// getDeclaredConstructor with setAccessible calls the constructor whatever its access,
		// giving an instance separate from getInstance().
		Constructor<UserSettings> c = UserSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	@Test
	void settingsSurviveRestart(@TempDir Path otherHome) throws Exception {
		try {
			UserSettings first = startUp(otherHome);
			assertFalse(first.isSettingsDirExist());
			assertNull(first.getWorkspaceDir());

			first.setWorkspaceDir("/data/payroll");
			first.setEmail("owner@example.com");
			first.setLicense("ABC-123");
			first.getProperties().setProperty("pos", "(10.000000, 20.000000, 800.000000, 600.000000)");
			first.saveToSettingsFile();
			assertTrue(Files.isRegularFile(otherHome.resolve(".payroll4us").resolve("settings.properties")));

			UserSettings next = startUp(otherHome);
			assertTrue(next.isSettingsDirExist());
			assertEquals("/data/payroll", next.getWorkspaceDir());
			assertEquals("owner@example.com", next.getEmail());
			assertEquals("ABC-123", next.getLicense());
			assertEquals("(10.000000, 20.000000, 800.000000, 600.000000)", next.getProperties().getProperty("pos"));
			// The database folder is derived from the workspace as workspace/Database/<year>.
			assertEquals("/data/payroll" + File.separator + "Database" + File.separator + "2026", next.getDbDir());
		} finally {
			// Restores the class-wide temp home, so later tests do not read this test's folder.
			System.setProperty("user.home", home.toString());
		}
	}

	@Test
	void companyListsComeFromDatabaseFilesOfEachYear(@TempDir Path ws) throws IOException {
		Path current = Files.createDirectories(ws.resolve("Database").resolve("2026"));
		Path prior = Files.createDirectories(ws.resolve("Database").resolve("2025"));
		Files.createFile(current.resolve("Bravo Inc.mv.db"));
		Files.createFile(current.resolve("Acme LLC.mv.db"));
		Files.createFile(current.resolve("Acme LLC.trace.db"));
		Files.createFile(prior.resolve("Old Co.mv.db"));

		// With no workspace set, the list is empty rather than an error.
		assertTrue(UserSettings.loadCompanyList().isEmpty());
		UserSettings.getInstance().setWorkspaceDir(ws.toString());
		assertEquals(current.toString(), UserSettings.getInstance().getDbDir());
		// Only .mv.db files count, with that suffix cut off and the names sorted, so the .trace.db
		// file adds nothing.
		assertEquals(List.of("Acme LLC", "Bravo Inc"), UserSettings.loadCompanyList());
		assertEquals(List.of("Old Co"), UserSettings.loadPriorYearCompanyList());
	}

	@Test
	void licenceIsRefusedUntilWorkspaceIsSetThenKeyIsJudged(@TempDir Path ws) {
		UserSettings settings = UserSettings.getInstance();
		settings.setEmail("owner@example.com");
		settings.setLicense("ANY-KEY-1234");
		// The status stays 1 while the workspace is unset or names a folder that does not exist,
		// and becomes 2 once it names an existing folder.
		assertEquals(1, Utils.licenseStatus());

		settings.setWorkspaceDir(ws.resolve("missing").toString());
		assertEquals(1, Utils.licenseStatus());

		settings.setWorkspaceDir(ws.toString());
		assertEquals(2, Utils.licenseStatus());
	}
}
