/*
 * Checks that the W-2 and 1099 e-file submitter dialogs keep their Finish button disabled until
 * every required field holds text. addYearEndData supplies the year-end data before the form
 * screen opens, and openForm picks a form in the form screen's combo box.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import model.form.YearEndFormsTest;

import org.junit.jupiter.api.Test;

class YearEndDialogsTest extends MainWindowTest {

	@Override
	void beforeMainWindow() {
		makeCompany("Year End Co");
	}

	private void openForm(String form) {
		clickOn("#formButton");
		interact(() -> ((ComboBox<String>) node("#formBox")).setValue(form));
	}

	// the company has no contact: submitter/transmitter name, contact name and phone start empty
	@Test
	void submitterDialogsKeepFinishDisabledWhileRequiredFieldsAreEmpty() throws Exception {
		openOnlyCompany();
		// Added after the company is open and before the form screen is shown.
		YearEndFormsTest.addYearEndData();
		openForm("W-2/W-3 Forms");
		clickOn("W-2 E-File (EFW2)...");
		Button finish = dialogButton("#efw2DialogPane", ButtonType.FINISH);
		clickOn("#submitterNameFld").write("Pat Owner");
		clickOn("#contactNameFld").write("Pat Owner");
		clickOn("#contactPhoneFld").write("8035551212");
		// Still disabled after name, contact and phone, because the BSO user id is also required.
		assertTrue(finish.isDisabled());
		clickOn("#bsoUserIdFld").write("ABCD1234");
		assertFalse(finish.isDisabled());
		// Finish was enabled without any city being typed, so the city starts filled; clearing it
		// disables Finish again.
		interact(() -> ((TextField) node("#submitterCityFld")).clear());
		assertTrue(finish.isDisabled());
		clickOn(dialogButton("#efw2DialogPane", ButtonType.CANCEL));

		openForm("Form 1099-MISC");
		clickOn("#EFileBtn");
		finish = dialogButton("#ef1099DialogPane", ButtonType.FINISH);
		clickOn("#submitterNameFld").write("Pat Owner");
		clickOn("#contactNameFld").write("Pat Owner");
		clickOn("#contactPhoneFld").write("8035551212");
		assertTrue(finish.isDisabled());
		// The 1099 dialog requires a TCC rather than a BSO user id.
		clickOn("#tccFld").write("12ABC");
		assertFalse(finish.isDisabled());
		clickOn(dialogButton("#ef1099DialogPane", ButtonType.CANCEL));
	}
}
