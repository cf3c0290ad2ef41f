/*
 * Drives the Employee screen against a seeded company of three employees. The tests cover the
 * list's name, status and direct deposit filters, and the add and edit dialog across its Employee
 * Info, Tax Info, Pay Types, Taxes and Deductions tabs. They also cover delete, refused for an
 * employee with a paycheck, and the Finish button's required-field and SSN checks. The seed is
 * written straight through DbService, and openEmployees reloads the main window so the screen sees
 * it. Helpers scope their lookups to the dialog pane, and each test reads the saved rows back
 * through DbService after Finish.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.FilingStatus;
import base.PayPeriod;

import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeeTaxCategoryDao;
import dbaccess.PaycheckDao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import model.PaycheckTaxRulesTest;
import model.form.FormsTestCompany;

import org.junit.jupiter.api.Test;

class EmployeeJobsTest extends MainWindowTest {
	private static final String DLG = "#employeeEditPane";

	/** Alice Brown (hourly, direct deposit, two deductions), Bob Carter (salaried, one paycheck), Carol Brown (inactive). */
	private static void seed() {
		FormsTestCompany.company("Palmetto");
		DbService db = DbService.getInstance();
		// Arguments after the name are direct deposit, status, pay type id, rate and deduction
		// ids: Alice hourly at pay type 1 with deductions 1 and 2, and Bob salaried at pay type 2
		// with none.
		employee(1, "Alice", "Brown", true, "Active", 1, "18.5000", 1, 2);
		employee(2, "Bob", "Carter", false, "Active", 2, "52000.0000");
		employee(3, "Carol", "Brown", false, "Inactive", 1, "15.0000");
		// Bob's one paycheck is what makes his delete refused later with "has 1 paycheck".
		PaycheckDao check = new PaycheckDao();
		check.setCheckId(1);
		check.setEmployeeId(2);
		check.setPayDate(LocalDate.of(2026, 1, 16));
		db.insertRecord(check);
		db.disconnect();
	}

	private static void employee(int id, String first, String last, boolean dd, String status, int payType, String rate,
			int... deductions) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(id);
		e.setFirstName(first);
		e.setLastName(last);
		// The SSN ends in the id (123-45-6781, 123-45-6782, 123-45-6783), so each employee's
		// differs.
		e.setSocialSecurityNumber("123-45-678" + id);
		e.setEmployeeStatus(status);
		e.setIsDirectDeposit(dd);
		// A routing number is stored only for direct deposit employees, so the direct deposit
		// filter has Alice alone enrolled.
		e.setBankRoutingNumber(dd ? "011000015" : null);
		e.setPayFrequency(PayPeriod.Biweekly.getValue());
		e.setFederalTaxFilingStatus(FilingStatus.Single.getDesc());
		e.setIncomeTaxState("SC");
		// StateInfo1 holds the SC W-4 allowances that the dialog shows in field4; the edit test
		// reads this "2" back.
		e.setStateInfo1("2");
		DbService.getInstance().insertRecord(e);
		EmployeePayTypeDao p = new EmployeePayTypeDao();
		p.setEmployeeId(id);
		p.setPayTypeId(payType);
		p.setPayRate(new BigDecimal(rate));
		DbService.getInstance().insertRecord(p);
		// One tax row for each tax id 1 to 12, matching the 12 rows a new employee gets with every
		// tax left ticked.
		for (int taxId = 1; taxId <= 12; taxId++) {
			EmployeeTaxCategoryDao t = new EmployeeTaxCategoryDao();
			t.setEmployeeId(id);
			t.setTaxId(taxId);
			DbService.getInstance().insertRecord(t);
		}
		// Each listed deduction id gets an amount of 50 for this employee.
		for (int deductionId : deductions) {
			PaycheckTaxRulesTest.deduction(id, deductionId, "50");
		}
	}

	private void openEmployees() {
		seed();
		// The seed runs after the main window was built, so the window is reloaded before the
		// company is opened.
		interact(() -> UiService.getInstance().reloadMainWin(null));
		openOnlyCompany();
		clickOn("#employeeButton");
	}

	/**
	 * First names in the table's current order, so each filter assert also checks the ordering.
	 */
	private List<String> listed() {
		TableView<EmployeeDao> table = node("#employeeTable");
		return table.getItems().stream().map(EmployeeDao::getFirstName).collect(Collectors.toList());
	}

	/**
	 * Looks inside the dialog pane only, so a node with the same id elsewhere in the window is not
	 * matched.
	 */
	private <T extends Node> T dlg(String query) {
		Node pane = node(DLG);
		return from(pane).lookup(query).query();
	}

	private void set(String query, String text) {
		// setText runs through interact so the field changes on the FX thread.
		interact(() -> this.<TextField>dlg(query).setText(text));
	}

	private void tick(String table, int row) {
		Node view = dlg(table);
		// Finds the rendered TableRow at the given index and clicks its check box, toggling that
		// row's selection.
		clickOn(from(view).lookup((Node n) -> n instanceof TableRow && ((TableRow<?>) n).getIndex() == row)
				.lookup(".check-box").queryAs(Node.class));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void editRate(int row, String rate) {
		// The Pay Types tab must be showing before its table is edited.
		clickOn("Pay Types");
		TableView table = dlg("#payTypeTable");
		// Starts editing column 3, the column holding the rate, in the given row; the typed value
		// then commits on Enter.
		interact(() -> table.edit(row, (TableColumn) table.getColumns().get(3)));
		write(rate).type(KeyCode.ENTER);
	}

	private Button finish() {
		return dialogButton(DLG, ButtonType.FINISH);
	}

	/** Fills the required fields of the add dialog but the pay rate; the zip code fills city and state. */
	private void fillNew(String first, String last, String ssn) {
		// Opens the add dialog and fills its first tab; the zip code fills the city, which is
		// later asserted as Columbia.
		clickOn("#newEmployee");
		set("#firstName", first);
		set("#lastName", last);
		set("#ssn", ssn);
		set("#address1", "1 Oak St");
		set("#zipCode", "29201");
		clickOn("Tax Info");
		interact(() -> this.<ComboBox<String>>dlg("#taxState").setValue("SC"));
	}

	@Test
	void browseFiltersByNameStatusAndDirectDeposit() {
		openEmployees();
		assertEquals(List.of("Alice", "Bob", "Carol"), listed());
		TextField name = node("#nameSearchField");
		// "Last, First" matching: "Brown, C" keeps only Carol, "alice b" matches first then last
		// name regardless of case, and "Brown," keeps both Browns.
		interact(() -> name.setText("Brown, C"));
		assertEquals(List.of("Carol"), listed());
		interact(() -> name.setText("alice b"));
		assertEquals(List.of("Alice"), listed());
		interact(() -> name.setText("Brown,"));
		assertEquals(List.of("Alice", "Carol"), listed());
		// Filters are reset first so the earlier name text does not hide Carol from the status
		// filter.
		clickOn("Reset Filters");
		interact(() -> ((ChoiceBox<String>) node("#employeeStatusBox")).setValue("Inactive"));
		assertEquals(List.of("Carol"), listed());
		// Status goes back to All, so the direct deposit filter alone decides the list.
		interact(() -> ((ChoiceBox<String>) node("#employeeStatusBox")).setValue("All"));
		interact(() -> ((ChoiceBox<String>) node("#directDepositBox")).setValue("Enrolled"));
		assertEquals(List.of("Alice"), listed());
		interact(() -> ((ChoiceBox<String>) node("#directDepositBox")).setValue("Not Enrolled"));
		assertEquals(List.of("Bob", "Carol"), listed());
	}

	@Test
	void addsHourlyAndSalariedEmployeesWithW4StateFieldsAndTheirRows() {
		openEmployees();
		fillNew("Dan", "Evans", "111223333");
		clickOn((Node) dlg("#w4New"));
		set("#w4Step3Amt", "2000");
		set("#field4", "3"); // SC W-4 allowances
		// Dan keeps the first pay type with no tick, so the first row comes already ticked; only
		// its rate is set.
		editRate(0, "18.5");
		clickOn("Deductions");
		tick("#deductionTable", 0);
		clickOn(finish());

		fillNew("Erin", "Ford", "444556666");
		clickOn("Pay Types");
		// Because row 0 is ticked already, clicking rows 0 and 1 swaps Erin to pay type 2 alone,
		// as the assert at the end shows.
		tick("#payTypeTable", 0);
		tick("#payTypeTable", 1);
		editRate(1, "52000");
		clickOn("Taxes");
		// Unticking row 11 leaves Erin 11 tax rows instead of 12.
		tick("#taxesTable", 11); // no local income tax
		clickOn(finish());

		assertEquals(List.of("Alice", "Bob", "Carol", "Dan", "Erin"), listed());
		DbService db = DbService.getInstance();
		// New employees take ids 4 and 5, following the three seeded ones.
		EmployeeDao dan = db.findRecordById(EmployeeDao.class, 4);
		// The nine digits typed as 111223333 are stored with dashes.
		assertEquals("111-22-3333", dan.getSocialSecurityNumber());
		assertEquals("Columbia", dan.getCity());
		assertTrue(dan.getIsW4New());
		assertEquals(0, new BigDecimal("2000").compareTo(dan.getW4Step3Amount()));
		assertEquals("SC", dan.getIncomeTaxState());
		assertEquals("3", dan.getStateInfo1());
		assertEquals(1, db.findEmployeePayTypeDaoList(4).get(0).getPayTypeId());
		// The rate typed as 18.5 is stored at scale 4, and BigDecimal equals needs the scale to
		// match.
		assertEquals(new BigDecimal("18.5000"), db.findEmployeePayTypeDaoList(4).get(0).getPayRate());
		assertEquals(12, db.findEmployeeTaxDaoList(4).size());
		assertEquals(1, db.findEmployeeDeductionDaoList(4).size());

		List<EmployeePayTypeDao> erinPay = db.findEmployeePayTypeDaoList(5);
		assertEquals(1, erinPay.size());
		assertEquals(2, erinPay.get(0).getPayTypeId());
		assertEquals(new BigDecimal("52000.0000"), erinPay.get(0).getPayRate());
		assertEquals(11, db.findEmployeeTaxDaoList(5).size());
		// With field4 left empty, Erin's SC allowances are saved as "0".
		assertEquals("0", db.findRecordById(EmployeeDao.class, 5).getStateInfo1());
	}

	@Test
	void editChangesRateAndW4AndDropsUntickedDeduction() {
		openEmployees();
		clickOn("Alice").clickOn("#editEmployee");
		assertEquals("2", this.<TextField>dlg("#field4").getText());
		editRate(0, "20");
		clickOn("Tax Info");
		clickOn((Node) dlg("#w4Step2Checked"));
		set("#field4", "1");
		clickOn("Deductions");
		// Deduction row 0 starts ticked for Alice, so this click drops deduction 1 and leaves
		// deduction 2.
		tick("#deductionTable", 0);
		clickOn(finish());

		DbService db = DbService.getInstance();
		assertEquals(new BigDecimal("20.0000"), db.findEmployeePayTypeDaoList(1).get(0).getPayRate());
		EmployeeDao alice = db.findRecordById(EmployeeDao.class, 1);
		assertTrue(alice.getIsW4Step2Checked());
		assertEquals("1", alice.getStateInfo1());
		List<EmployeeDeductionCategoryDao> left = db.findEmployeeDeductionDaoList(1);
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getDeductionId());
	}

	@Test
	void deletesEmployeeWithoutPaychecksButRefusesOneWithPaychecks() {
		openEmployees();
		// Carol has no paychecks, so Yes deletes her together with her tax and pay type rows.
		clickOn("Carol").clickOn("#delEmployee").clickOn("Yes");
		assertEquals(List.of("Alice", "Bob"), listed());
		DbService db = DbService.getInstance();
		assertNull(db.findRecordById(EmployeeDao.class, 3));
		assertTrue(db.findEmployeeTaxDaoList(3).isEmpty());
		assertTrue(db.findEmployeePayTypeDaoList(3).isEmpty());

		// Bob has one paycheck: an alert names the count, and he stays listed with his pay type
		// row intact.
		clickOn("Bob").clickOn("#delEmployee");
		assertFalse(lookup("Bob Carter has 1 paycheck, hence cannot be deleted!").queryAll().isEmpty());
		clickOn("OK");
		assertEquals(List.of("Alice", "Bob"), listed());
		assertEquals(1, db.findEmployeePayTypeDaoList(2).size());
	}

	@Test
	void finishStaysDisabledWhileRequiredFieldEmptyOrSsnInvalid() {
		openEmployees();
		// Starts with an empty last name and an 8-digit SSN; each fault alone keeps Finish
		// disabled.
		fillNew("Gail", "", "98765432");
		editRate(0, "16");
		assertTrue(finish().isDisabled(), "last name empty");
		set("#lastName", "Hill");
		assertTrue(finish().isDisabled(), "SSN has 8 digits");
		clickOn("Employee Info");
		// END then "1" makes the SSN nine digits, the last fault, so Finish enables.
		clickOn((Node) dlg("#ssn")).type(KeyCode.END).write("1");
		assertFalse(finish().isDisabled());
		// Cancel leaves no new employee behind.
		clickOn(dialogButton(DLG, ButtonType.CANCEL));
	}
}
