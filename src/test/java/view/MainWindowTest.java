package view;

import dbaccess.DbService;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

import model.GLB;
import model.form.FormsTestCompany;

import org.testfx.framework.junit5.ApplicationTest;

import util.UserSettings;

/**
 * Opens the main window on a fresh workspace as PRS.start does once the licence check has passed.
 */
abstract class MainWindowTest extends ApplicationTest {

	@Override
	public void start(Stage stage) throws Exception {
		// Each test starts with its own temporary workspace, so companies made by earlier tests do
		// not show up.
		UserSettings.getInstance().setWorkspaceDir(Files.createTempDirectory("ws").toString());
		new File(UserSettings.getInstance().getDbDir()).mkdirs();
		// Runs before the scene loads, so the main window starts with this data in place.
		beforeMainWindow();
		stage.setScene(UiService.getInstance().loadMainScene());
		stage.show();
	}

	@Override
	public void stop() {
		// The database is closed after each test so that its file is released.
		DbService.getInstance().disconnect();
	}

	/** Data a test needs before the main window loads. */
	void beforeMainWindow() throws Exception {
	}

	/** A company database with its setup, made the way the add-company dialog saves one. */
	static void makeCompany(String name) {
		FormsTestCompany.company(name);
		// Closed so the window opens the company itself, as it does at start.
		DbService.getInstance().disconnect();
	}

	/** Selects the only company, as the start does, and waits for its database. */
	void openOnlyCompany() {
		interact(() -> UiService.getInstance().setupAndSelectCompanyIfOne(false));
		waitForCompany();
	}

	Button dialogButton(String dialogPaneId, ButtonType type) {
		return (Button) lookup(dialogPaneId).queryAs(DialogPane.class).lookupButton(type);
	}

	/** Waits until the condition has held for a second (the screens connect to the database in the background). */
	void waitFor(java.util.function.BooleanSupplier condition) {
		// Gives up after 30 seconds without failing; a condition that never holds shows up as a
		// failed assertion afterwards.
		long end = System.currentTimeMillis() + 30000;
		int held = 0;
		while (held < 10 && System.currentTimeMillis() < end) {
			// Any false reading starts the count again, so ten checks 100 ms apart means one
			// second held without a break.
			held = condition.getAsBoolean() ? held + 1 : 0;
			sleep(100);
		}
	}

	/** Waits until the open company is connected and no progress dialog is showing. */
	void waitForCompany() {
		// A progress dialog still showing means the background load has not finished, even when
		// already connected.
		waitFor(() -> GLB.COMPANY != null && DbService.getInstance().isConnected()
				&& lookup(".progress-dialog").queryAll().isEmpty());
	}

	<T extends Node> T node(String query) {
		return lookup(query).query();
	}
}
