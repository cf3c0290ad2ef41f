package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dbaccess.DbService;

import java.io.File;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

import model.GLB;

import org.junit.jupiter.api.Test;

import util.UserSettings;

class CompanyJobsTest extends MainWindowTest {

	@Test
	void startHereAddsCompanyAndEnablesNavigation() {
		clickOn("#enterButton");
		assertFalse(lookup("#companyAddPane").queryAll().isEmpty());
		assertTrue(dialogButton("#companyAddPane", ButtonType.FINISH).isDisabled());

		clickOn("#companyName").write("Acme Payroll");
		clickOn("#address1").write("1 Main St");
		clickOn("#city").write("Columbia");
		interact(() -> ((ComboBox<String>) node("#stateChoice")).setValue("SC"));
		clickOn("Federal / State");
		clickOn("#stateTaxId").write("123456789");
		// FEIN still empty: Finish stays disabled
		assertTrue(dialogButton("#companyAddPane", ButtonType.FINISH).isDisabled());
		clickOn("#fein").write("123456789");
		clickOn(dialogButton("#companyAddPane", ButtonType.FINISH));
		waitForCompany();

		assertTrue(new File(UserSettings.getInstance().getDbDir(), "Acme Payroll.mv.db").isFile());
		assertEquals("Acme Payroll", GLB.COMPANY.getCompanyName());
		assertEquals("12-3456789", GLB.COMPANY.getFederalEmployerIdNumber());
		assertEquals(8, GLB.PAYTYPES.size());
		assertEquals("Acme Payroll", ((ComboBox<String>) node("#companyList")).getValue());
		assertFalse(node("#employeeButton").isDisabled());
		assertTrue(DbService.getInstance().isConnected());
	}
}
