/*
 * Drives the main window through the company workflows: creating a first company, editing it,
 * adding an existing name, cloning, pay types, taxes and deductions, the settings dialog and the
 * About box. Each test clicks through the real dialogs and then checks the outcome in GLB's
 * in-memory state, the company database file, UserSettings or the visible controls. Most tests
 * start from openCompanyPane, which makes "Acme", reloads the main window and opens its Company
 * pane. The in helper scopes lookups to a dialog, because the pane underneath reuses the same ids.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.Version;

import dbaccess.DbService;
import dbaccess.PaycheckPayTypeDetailDao;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import model.GLB;

import org.junit.jupiter.api.Test;

import util.UserSettings;

class CompanyJobsTest extends MainWindowTest {

	@Test
	void startHereAddsCompanyAndEnablesNavigation() {
		// Starting with no company open, the start button opens the add-company dialog, and Finish
		// stays disabled until every required field is filled.
		clickOn("#enterButton");
		assertFalse(lookup("#companyAddPane").queryAll().isEmpty());
		assertTrue(dialogButton("#companyAddPane", ButtonType.FINISH).isDisabled());

		clickOn("#companyName").write("Acme Payroll");
		clickOn("#address1").write("1 Main St");
		clickOn("#city").write("Columbia");
		// The state is set straight on the ComboBox on the FX thread instead of being picked from
		// its popup.
		interact(() -> ((ComboBox<String>) node("#stateChoice")).setValue("SC"));
		// The tax ids sit on the "Federal / State" tab, so that tab must be shown before they can
		// be typed.
		clickOn("Federal / State");
		clickOn("#stateTaxId").write("123456789");
		// FEIN still empty: Finish stays disabled
		assertTrue(dialogButton("#companyAddPane", ButtonType.FINISH).isDisabled());
		clickOn("#fein").write("123456789");
		clickOn(dialogButton("#companyAddPane", ButtonType.FINISH));
		waitForCompany();

		// The new company is stored as "<name>.mv.db" in the configured database directory.
		assertTrue(new File(UserSettings.getInstance().getDbDir(), "Acme Payroll.mv.db").isFile());
		assertEquals("Acme Payroll", GLB.COMPANY.getCompanyName());
		// The nine typed digits come back formatted: 123456789 is stored as 12-3456789.
		assertEquals("12-3456789", GLB.COMPANY.getFederalEmployerIdNumber());
		// A new company starts with 8 pay types.
		assertEquals(8, GLB.PAYTYPES.size());
		assertEquals("Acme Payroll", ((ComboBox<String>) node("#companyList")).getValue());
		assertFalse(node("#employeeButton").isDisabled());
		assertTrue(DbService.getInstance().isConnected());
	}

	private static final String EDIT = "#companyEditPane";

	/** A company made and opened behind the window, then its Company pane. */
	private void openCompanyPane() {
		makeCompany("Acme");
		// The company is made outside the UI, so the main window is reloaded to pick it up before
		// it is opened.
		interact(() -> UiService.getInstance().reloadMainWin(null));
		openOnlyCompany();
		clickOn("#companyButton");
	}

	/** A node inside the given dialog (the Company pane under it has the same ids). */
	private Node in(String dialog, String query) {
		return from(lookup(dialog).queryAll()).lookup(query).query();
	}

	private void shows(String message) {
		assertFalse(lookup(message).queryAll().isEmpty(), message);
		// Dismisses the message box so the next step can reach the window beneath it.
		clickOn("OK");
	}

	@Test
	void editCompanySavesWhileRequiredFieldsAreFilled() {
		openCompanyPane();
		clickOn("#editCompanyButton");
		Button finish = dialogButton(EDIT, ButtonType.FINISH);
		TextField address = (TextField) in(EDIT, "#address1");
		// Clearing a required field must disable Finish again, even though the dialog opened with
		// valid data.
		interact(address::clear);
		assertTrue(finish.isDisabled());
		clickOn(address).write("2 King St");
		clickOn(in(EDIT, "#contactFirstName")).write("Jane");
		clickOn(finish);
		// After Finish, the Company pane outside the dialog shows the saved address.
		assertEquals("2 King St", ((TextField) node("#address1")).getText());

		// Reconnecting reloads GLB.COMPANY, so the next asserts check stored values and not the
		// object the dialog edited.
		DbService.getInstance().connectToDatabase("Acme"); // read back from the file
		assertEquals("2 King St", GLB.COMPANY.getAddress1());
		assertEquals("Jane", GLB.COMPANY.getContactFirstName());
	}

	@Test
	void addingAnExistingNameAnsweredNoLeavesTheOpenCompanyAsItWas() {
		openCompanyPane();
		clickOn("#newCompanyButton");
		String add = "#companyAddPane";
		// All fields are filled in one FX-thread action, with the same name as the open company.
		interact(() -> {
			((TextField) in(add, "#companyName")).setText("Acme");
			((TextField) in(add, "#address1")).setText("9 Bay St");
			((TextField) in(add, "#city")).setText("Beaufort");
			((ComboBox<String>) in(add, "#stateChoice")).setValue("SC");
			((TextField) in(add, "#stateTaxId")).setText("987654321");
			((TextField) in(add, "#fein")).setText("987654321");
		});
		clickOn(dialogButton(add, ButtonType.FINISH));
		// Answering No to the existing-name question must leave the stored company untouched.
		clickOn("No");
		DbService.getInstance().connectToDatabase("Acme"); // read back from the file
		// The original FEIN is still stored, not the 987654321 entered in the dialog.
		assertEquals("12-3456789", GLB.COMPANY.getFederalEmployerIdNumber());
	}

	private void cloneAcmeAs(String name) {
		clickOn("#cloneCompanyButton");
		// Finish stays disabled with only a source company chosen, until a new name is typed.
		interact(() -> ((ComboBox<String>) in("#companyClonePane", "#companyList")).setValue("Acme"));
		assertTrue(dialogButton("#companyClonePane", ButtonType.FINISH).isDisabled());
		clickOn("#companyNameFld").write(name);
		clickOn(dialogButton("#companyClonePane", ButtonType.FINISH));
	}

	@Test
	void cloneIsListedAndOpensWithNewNameAndClearedIds() {
		openCompanyPane();
		cloneAcmeAs("Acme West");
		waitForCompany();

		// The clone is appended after its source, both in the saved company list and in the main
		// window's list.
		assertEquals(List.of("Acme", "Acme West"), UserSettings.loadCompanyList());
		assertEquals(List.of("Acme", "Acme West"), ((ComboBox<String>) node("#companyList")).getItems());
		assertEquals("Acme West", GLB.COMPANY.getCompanyName());
		// Cloning copies the company under the new name but leaves both tax ids null.
		assertNull(GLB.COMPANY.getFederalEmployerIdNumber());
		assertNull(GLB.COMPANY.getStateIdNumber());
	}

	@Test
	void cloneRefusesBadNameAndAsksBeforeOverwriting() {
		openCompanyPane();
		// A name containing "/" is refused with a message before anything is written.
		cloneAcmeAs("a/b");
		shows("Please choose a valid company name");
		cloneAcmeAs("Acme");
		assertFalse(lookup("The company - \"Acme\" already exists. Do you want to overwrite?").queryAll().isEmpty());
		clickOn("No");
		// Answering No to the overwrite question leaves a single company and its FEIN unchanged.
		assertEquals(List.of("Acme"), UserSettings.loadCompanyList());
		assertEquals("12-3456789", GLB.COMPANY.getFederalEmployerIdNumber());
	}

	@Test
	void payTypeAddedEditedAndDeletedOnCompanyPaneButNotWhenBuiltinOrUsed() {
		openCompanyPane();
		clickOn("Pay Types");
		interact(() -> ((TableView<?>) node("#payTypes")).getSelectionModel().select(0));
		// Row 0 is a built-in pay type, so deleting it stays disabled.
		assertTrue(node("#payTypeDeleteButton").isDisabled());

		clickOn("#payTypeAddButton");
		clickOn("#title").write("Bonus");
		clickOn("#abbreviation").write("BON");
		// Finish needs a type as well as the title and abbreviation.
		assertTrue(dialogButton("#payTypeDialogPane", ButtonType.FINISH).isDisabled());
		interact(() -> ((ChoiceBox<String>) node("#typeChoice")).setValue("Variable"));
		clickOn(dialogButton("#payTypeDialogPane", ButtonType.FINISH));
		// The first pay type a user adds gets id 1000.
		assertEquals("Bonus", GLB.getPayTypeById(1000).getPayTypeName());

		clickOn("Bonus").clickOn("#payTypeUpdateButton");
		interact(() -> ((TextField) node("#title")).setText("Annual Bonus"));
		clickOn(dialogButton("#payTypeDialogPane", ButtonType.FINISH));
		assertEquals("Annual Bonus", GLB.getPayTypeById(1000).getPayTypeName());

		// A paycheck detail row pointing at pay type 1000 marks it as used, which blocks deletion
		// until the row is removed again.
		PaycheckPayTypeDetailDao used = new PaycheckPayTypeDetailDao();
		used.setCheckId(1);
		used.setPayTypeId(1000);
		DbService.getInstance().insertRecord(used);
		clickOn("Annual Bonus").clickOn("#payTypeDeleteButton");
		shows("You cannot delete a pay type used in paychecks");
		DbService.getInstance().deleteRecord(used);
		clickOn("Annual Bonus").clickOn("#payTypeDeleteButton").clickOn("Yes");
		assertNull(GLB.getPayTypeById(1000));
	}

	@Test
	void taxAndDeductionAddedEditedAndDeletedInCompanyEditDialog() {
		openCompanyPane();
		clickOn("#editCompanyButton");
		clickOn(in(EDIT, "Taxes")).clickOn(in(EDIT, "#taxAddButton"));
		interact(() -> ((ChoiceBox<String>) node("#typeChoice")).setValue("Manual"));
		// With the Manual type chosen, Finish still waits for a title.
		assertTrue(dialogButton("#taxDialogPane", ButtonType.FINISH).isDisabled()); // no title yet
		clickOn("#title").write("City Tax");
		clickOn(dialogButton("#taxDialogPane", ButtonType.FINISH));
		clickOn("City Tax").clickOn(in(EDIT, "#taxUpdateButton"));
		interact(() -> ((TextField) node("#title")).setText("City Wage Tax"));
		clickOn(dialogButton("#taxDialogPane", ButtonType.FINISH));
		// The company has 12 taxes, so the added one sits at index 12, and deleting it brings the
		// count back to 12.
		assertEquals("City Wage Tax", GLB.TAXES.get(12).getTaxTitle());
		clickOn("City Wage Tax").clickOn(in(EDIT, "#taxDeleteButton")).clickOn("Yes");
		assertEquals(12, GLB.TAXES.size());
		// a single-amount tax opened for editing shows its stored amount and saves it again
		clickOn(in(EDIT, "#taxAddButton"));
		interact(() -> ((ChoiceBox<String>) node("#typeChoice")).setValue("Fixed"));
		clickOn("#title").write("Bag Fee");
		// A Fixed tax stores one amount, shown again when editing and saved as the Q1 value.
		clickOn("#amount").write("5.25");
		clickOn(dialogButton("#taxDialogPane", ButtonType.FINISH));
		clickOn("Bag Fee").clickOn(in(EDIT, "#taxUpdateButton"));
		assertEquals("5.25", ((TextField) node("#amount")).getText());
		clickOn(dialogButton("#taxDialogPane", ButtonType.FINISH));
		assertEquals("5.25", GLB.TAXES.get(12).getTaxValueQ1().toPlainString());

		clickOn(in(EDIT, "Deductions"));
		interact(() -> ((TableView<?>) in(EDIT, "#deductionCategories")).getSelectionModel().select(0));
		// Row 0 is a built-in deduction category, so its delete button stays disabled.
		assertTrue(in(EDIT, "#deductionDeleteButton").isDisabled());
		clickOn(in(EDIT, "#deductionAddButton"));
		clickOn("#title").write("Uniform");
		interact(() -> {
			((ChoiceBox<String>) node("#typeChoice")).setValue("Fixed");
			((ChoiceBox<String>) node("#paidByChoice")).setValue("Employee");
		});
		clickOn(dialogButton("#deductionDialogPane", ButtonType.FINISH));
		// The first added deduction also gets id 1000.
		assertEquals("Uniform", GLB.getDeductionById(1000).getDeductionTitle());
		clickOn("Uniform").clickOn(in(EDIT, "#deductionUpdateButton"));
		interact(() -> ((TextField) node("#abbreviation")).setText("UNI"));
		clickOn(dialogButton("#deductionDialogPane", ButtonType.FINISH));
		assertEquals("UNI", GLB.getDeductionById(1000).getAbbreviation());
		clickOn("Uniform").clickOn(in(EDIT, "#deductionDeleteButton")).clickOn("Yes");
		assertNull(GLB.getDeductionById(1000));
		// The edit dialog is closed with Finish so no dialog is left open.
		clickOn(dialogButton(EDIT, ButtonType.FINISH));
	}

	@Test
	void settingsFromMenuRestoresOldLicenceWhenNewOneIsRefused() {
		// A known licence is stored first so the test can check it is restored after the new one
		// is rejected.
		UserSettings.getInstance().setLicense("OLD-KEY-0000");
		clickOn("#settingMenuButton").clickOn("Settings...");
		interact(() -> ((TextField) node("#email")).clear());
		assertTrue(dialogButton("#userSettingsDialogPane", ButtonType.FINISH).isDisabled());
		clickOn("#email").write("owner@example.com");
		interact(() -> ((TextField) node("#license")).setText("NEW-KEY-1234"));
		clickOn(dialogButton("#userSettingsDialogPane", ButtonType.FINISH));
		shows("The license key entered is invalid!");
		// The rejected key is not kept and the old licence is back, while the email typed in the
		// same dialog is still saved.
		assertEquals("OLD-KEY-0000", UserSettings.getInstance().getLicense());
		assertEquals("owner@example.com", UserSettings.getInstance().getEmail());
	}

	@Test
	void aboutFromMenuShowsTheProgramTitle() {
		clickOn("#settingMenuButton").clickOn("About");
		// The dialog title label must match the application title that Version reports.
		assertEquals(new Version().getAppTitle(), ((Label) node("#titleLbl")).getText());
		clickOn(dialogButton("#aboutPane", ButtonType.CLOSE));
	}
}
