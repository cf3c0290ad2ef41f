/*
 * Drives the paycheck screens of a South Carolina company. It writes hourly and salaried checks
 * from the Employee screen and refuses an employee without pay types. It exercises the Paycheck
 * list's filters and year-to-date detail, editing hours and deleting. It checks the PDF the Save
 * task builds and its preview, moving fields in the check layout, and the pay-type dialogs the
 * time-sheet import opens. open connects to the company first and then writes employees,
 * deductions and three checks straight through DbService. Helpers read labels and table cells
 * scoped to the open dialog pane, and the expected taxes are worked in comments beside the
 * asserts.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.FilingStatus;
import base.PayPeriod;

import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeeTaxCategoryDao;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;

import model.CompanyPayTypeEditModel;
import model.EmployeePayTypeEditModel;
import model.GLB;
import model.PaycheckDeductionDetailModel;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;
import model.PaycheckTaxRulesTest;
import model.form.FormsTestCompany;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pdf.PdfModel;

import util.UserSettings;

class PaycheckJobsTest extends MainWindowTest {

	// a run's first connection starts Hibernate (20 s or more), too slow inside TestFX's 30 s window setup
	@BeforeAll
	static void startHibernate() throws Exception {
		// The "Warm" company lives in its own temp workspace; start later points the settings at a
		// fresh workspace, so Palmetto is the only company the window finds.
		UserSettings.getInstance().setWorkspaceDir(Files.createTempDirectory("ws").toString());
		makeCompany("Warm");
	}

	@Override
	void beforeMainWindow() {
		// Made before the main window loads, so openOnlyCompany finds Palmetto as the only
		// company.
		makeCompany("Palmetto");
	}

	/** Opens the SC company and adds Alice Hourly ($20/h, 401(k) 5%, health $50), Bob Salary ($60,000/yr, monthly) and
	 * Carol Nopay (no pay types), and checks 1001 (Alice 80 h, Jan 9), 1002 (Alice 40 h, Jan 23), 1003 (Bob, Jan 30)
	 * written as the add dialog writes them. */
	private void open() throws Exception {
		// The company must be open first, since the employees and checks below are inserted into
		// its connected database.
		openOnlyCompany();
		// Alice: biweekly, single, new W-4, SC allowances 1, pay type 1 at 20. Bob: monthly,
		// married, old W-4 with 2 federal allowances, SC allowances 2, pay type 2 at 60000. Carol
		// has a null rate and so no pay type.
		EmployeeDao alice = employee(1, "Alice", "Hourly", PayPeriod.Biweekly, FilingStatus.Single, true, 0, "1", 1, "20");
		EmployeeDao bob = employee(2, "Bob", "Salary", PayPeriod.Monthly, FilingStatus.Married, false, 2, "2", 2, "60000");
		employee(3, "Carol", "Nopay", PayPeriod.Biweekly, FilingStatus.Single, true, 0, "0", 0, null);
		// Alice's deductions: id 1 with amount 5 and id 2 with amount 50, the 401(k) 5% and health
		// $50 of the comment above.
		PaycheckTaxRulesTest.deduction(1, 1, "5");
		PaycheckTaxRulesTest.deduction(1, 2, "50");
		FormsTestCompany.paycheck(alice, LocalDate.of(2026, 1, 9), "80");
		FormsTestCompany.paycheck(alice, LocalDate.of(2026, 1, 23), "40");
		// Bob's check passes null hours, as the salaried check has no hours to enter.
		FormsTestCompany.paycheck(bob, LocalDate.of(2026, 1, 30), null);
	}

	private static EmployeeDao employee(int id, String first, String last, PayPeriod freq, FilingStatus status, boolean w4New,
			int allowances, String scAllowances, int payType, String rate) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(id);
		e.setFirstName(first);
		e.setLastName(last);
		e.setAddress1("12 Oak St");
		e.setCity("Columbia");
		e.setState("SC");
		e.setZipCode("29201");
		e.setPayFrequency(freq.getValue());
		e.setFederalTaxFilingStatus(status.getDesc());
		e.setIsW4New(w4New);
		e.setFederalAllowances(allowances);
		e.setIncomeTaxState("SC");
		e.setStateInfo1(scAllowances);
		DbService.getInstance().insertRecord(e);
		// A pay type row is written only when a rate is given; Carol's lack of one is what the
		// refusal test relies on.
		if (rate != null) {
			EmployeePayTypeDao p = new EmployeePayTypeDao();
			p.setEmployeeId(id);
			p.setPayTypeId(payType);
			p.setPayRate(new BigDecimal(rate));
			DbService.getInstance().insertRecord(p);
		}
		// Twelve tax rows per employee; Alice's new check later carries exactly 12 tax details.
		for (int taxId = 1; taxId <= 12; taxId++) {
			EmployeeTaxCategoryDao t = new EmployeeTaxCategoryDao();
			t.setEmployeeId(id);
			t.setTaxId(taxId);
			DbService.getInstance().insertRecord(t);
		}
		return e;
	}

	private String text(String query) {
		return this.<Label>node(query).getText();
	}

	// a label of the open paycheck dialog (the Paycheck screen behind it has labels of the same ids)
	private String dialogText(String query) {
		return from(this.<Node>node("#paycheckDialogPane")).lookup(query).queryAs(Label.class).getText();
	}

	private PaycheckDao check(int checkNumber) {
		// Finds a check by its number rather than its id; getSingleResult throws if no check, or
		// more than one, has that number.
		return DbService.getInstance().getEntityManager()
				.createQuery("select p from PaycheckDao p where p.checkNumber = :n", PaycheckDao.class)
				.setParameter("n", checkNumber).getSingleResult();
	}

	/** Types the hours into the first pay line of the open paycheck dialog: a click selects the line, Enter edits. */
	private void enterHours(String hours) {
		// The first row's cell in the payQty column, looked up within the dialog so the screen
		// behind is not searched.
		TableCell<?, ?> cell = from(this.<Node>node("#paycheckDialogPane")).lookup((Node n) -> n instanceof TableCell
				&& ((TableCell<?, ?>) n).getIndex() == 0 && "payQty".equals(((TableCell<?, ?>) n).getTableColumn().getId()))
				.query();
		clickOn(cell).type(KeyCode.ENTER);
		// Waits for the cell to enter edit mode before typing; Ctrl+A then selects the old value
		// so the typed hours replace it.
		waitFor(cell::isEditing);
		push(KeyCode.CONTROL, KeyCode.A).write(hours).type(KeyCode.ENTER);
	}

	/** The texts of the open company pay types dialog's text fields in the column, in row order. */
	private List<String> fieldTexts(String column) {
		// Index 0 or more and not empty leaves out the table's spare rows. Sorting by index puts
		// the texts in row order whatever order the lookup returns them in, and each cell's
		// graphic is the TextField read.
		return from(this.<Node>node("#companyAddPayTypesDialogPane")).lookup((Node n) -> n instanceof TableCell
				&& ((TableCell<?, ?>) n).getIndex() >= 0 && !((TableCell<?, ?>) n).isEmpty()
				&& column.equals(((TableCell<?, ?>) n).getTableColumn().getId()))
				.queryAllAs(TableCell.class).stream().sorted(Comparator.comparingInt(TableCell::getIndex))
				.map(c -> ((TextField) c.getGraphic()).getText()).toList();
	}

	private void openPaychecks() throws Exception {
		open();
		clickOn("#paycheckButton");
	}

	@Test
	void writesHourlyAndSalariedPaychecksFromEmployeeScreen() throws Exception {
		open();
		clickOn("#employeeButton");
		clickOn("Alice").clickOn("#newPaycheck");
		// Check numbers continue after the seeded 1001 to 1003.
		assertEquals("1004", this.<TextField>node("#checkNumberField").getText());
		enterHours("80");
		// 401(k) 80 and health 50 pre-tax: FIT on 1470 x 26 - 8,600 = 29,620: (1,240 + 12% x 9,720)/26 = 92.55;
		// SS 6.2% x 1550 = 96.10; Medicare 1.45% x 1550 = 22.48; SC 38,220 - 3,822 - 4,860 = 29,538:
		// (428.10 + 6.2% x 11,708)/26 = 44.38; net 1600 - 255.51 - 130
		assertEquals("1600.00", dialogText("#grossPayLabel"));
		assertEquals("255.51", dialogText("#totalTaxesLabel"));
		assertEquals("1214.49", dialogText("#netPayLabel"));
		clickOn(dialogButton("#paycheckDialogPane", ButtonType.FINISH));

		clickOn("Bob").clickOn("#newPaycheck");
		assertEquals("1005", this.<TextField>node("#checkNumberField").getText());
		// 60,000/12; FIT (51,400 - 19,300) bands = 3,356/12 = 279.67; SS 310.00; Medicare 72.50; SC 2,068/12 = 172.33
		assertEquals("5000.00", dialogText("#grossPayLabel"));
		// 279.67 + 310.00 + 72.50 + 172.33 = 834.50; with no deductions Bob nets 5000 - 834.50 =
		// 4165.50.
		assertEquals("834.50", dialogText("#totalTaxesLabel"));
		clickOn(dialogButton("#paycheckDialogPane", ButtonType.FINISH));

		DbService db = DbService.getInstance();
		PaycheckDao alice = check(1004);
		assertEquals(new BigDecimal("1214.49"), alice.getNetPay());
		assertEquals(1, db.findCheckPayTypeDetails(alice.getCheckId(), 1).size());
		assertEquals(new BigDecimal("80.0000"), db.findCheckPayTypeDetails(alice.getCheckId(), 1).get(0).getHoursWorked());
		assertEquals(12, db.findCheckTaxDetails(alice.getCheckId(), 1).size());
		assertEquals(2, db.findCheckDeductionDetails(alice.getCheckId(), 1).size());
		assertEquals(new BigDecimal("4165.50"), check(1005).getNetPay());
		// Two checks written take the sequence from 1004 to 1006.
		assertEquals(1006, GLB.SEQ.getCheckNumber());
	}

	@Test
	void refusesPaycheckForEmployeeWithoutPayTypes() throws Exception {
		open();
		clickOn("#employeeButton");
		clickOn("Carol").clickOn("#newPaycheck");
		assertFalse(lookup("Incomplete Employee Data").queryAll().isEmpty());
		clickOn("OK");
		assertEquals(3, DbService.getInstance().findPaycheckList().size());
		// The refused check uses no number, so the sequence stays at 1004 and three checks remain.
		assertEquals(1004, GLB.SEQ.getCheckNumber());
	}

	@Test
	void listsFiltersAndShowsDetailWithYtd() throws Exception {
		openPaychecks();
		ListView<PaycheckDTO> list = node("#paycheckList");
		assertEquals(3, list.getItems().size());
		// The list shows the newest check first: index 0 is 1003, 1 is 1002 and 2 is 1001.
		interact(() -> list.getSelectionModel().select(1)); // check 1002, Alice's second
		assertEquals("1002", text("#checkNoLabel"));
		// 800 gross, 710 FIT wages: (710 x 26 - 8,600 - 7,500) x 10% / 26 = 9.08; YTD adds check 1001's 92.55
		assertEquals("634.09", text("#netPayLabel"));
		TableView<PaycheckPayTypeDetailModel> pay = node("#payTypeDetailsTable");
		// Pay YTD 2400 = 1600 from check 1001 plus this check's 800.
		assertEquals(new BigDecimal("2400.00"), pay.getItems().get(0).getPayTypeYTD());
		TableView<PaycheckTaxDetailModel> taxes = node("#taxDetailsTable");
		assertEquals(new BigDecimal("9.08"), taxes.getItems().get(0).getTaxAmount());
		// Tax YTD 101.63 = this check's 9.08 plus check 1001's 92.55.
		assertEquals(new BigDecimal("101.63"), taxes.getItems().get(0).getTaxYTD());
		TableView<PaycheckDeductionDetailModel> deductions = node("#deducttionDetailsTable");
		// Deduction YTD 120 = 5% of 1600 (80) plus 5% of 800 (40).
		assertEquals(new BigDecimal("120.00"), deductions.getItems().get(0).getDeductionYTD());

		// "Sal" matches only Bob Salary; clearing it and asking for negative net pay empties the
		// list, and Reset brings all three back.
		interact(() -> this.<TextField>node("#nameSearchField").setText("Sal"));
		assertEquals(1, list.getItems().size());
		interact(() -> this.<TextField>node("#nameSearchField").setText(""));
		interact(() -> this.<ChoiceBox<String>>node("#netPayBox").setValue("Negative"));
		assertTrue(list.getItems().isEmpty());
		clickOn("Reset");
		assertEquals(3, list.getItems().size());
	}

	@Test
	void editChangesHoursAndRecomputesThenDeletes() throws Exception {
		openPaychecks();
		ListView<PaycheckDTO> list = node("#paycheckList");
		interact(() -> list.getSelectionModel().select(2)); // check 1001, Alice 80 h
		clickOn("#editCheckBtn");
		enterHours("70");
		// FIT (1280 x 26 - 8,600 -> 1,240 + 12% x 4,780)/26 = 69.75; SS 83.70; Medicare 19.58; SC 878.34/26 = 33.78
		assertEquals("1400.00", dialogText("#grossPayLabel"));
		assertEquals("206.81", dialogText("#totalTaxesLabel"));
		// 70 hours give 1400 gross; taxes 69.75 + 83.70 + 19.58 + 33.78 = 206.81; deductions 70
		// (5%) + 50; net 1400 - 206.81 - 120 = 1073.19.
		assertEquals("1073.19", dialogText("#netPayLabel"));
		clickOn(dialogButton("#paycheckDialogPane", ButtonType.FINISH));
		DbService db = DbService.getInstance();
		assertEquals(new BigDecimal("1073.19"), check(1001).getNetPay());
		// Check 1001 has id 1; its first tax row holds the recomputed federal income tax.
		assertEquals(new BigDecimal("69.75"), db.findCheckTaxDetails(1, 1).get(0).getTaxAmount());
		// Selecting the check again reloads its detail, so the new figures show on the screen.
		interact(() -> list.getSelectionModel().select(2));
		assertFalse(lookup("69.75").queryAll().isEmpty()); // the screen shows the new figures

		interact(() -> list.getSelectionModel().select(0)); // check 1003, Bob
		// No keeps all three checks; Yes then deletes Bob's, together with its tax and pay type
		// detail rows.
		clickOn("#deleteCheckBtn").clickOn("No");
		assertEquals(3, list.getItems().size());
		clickOn("#deleteCheckBtn").clickOn("Yes");
		assertEquals(2, list.getItems().size());
		assertTrue(db.findCheckTaxDetails(3, 2).isEmpty());
		assertTrue(db.findCheckPayTypeDetails(3, 2).isEmpty());
	}

	@Test
	void savesFilteredChecksAsPdfAndPreviewsThem() throws Exception {
		openPaychecks();
		interact(() -> this.<TextField>node("#nameSearchField").setText("Hourly"));
		ListView<PaycheckDTO> list = node("#paycheckList");
		// the task the Save button runs, on the screen's filtered list
		PdfModel pdf = new PaycheckTask((FilteredList<PaycheckDTO>) list.getItems()).call();
		File file = new File(Files.createTempDirectory("checks").toFile(), "checks.pdf");
		pdf.saveDocumentAs(file);
		try (PDDocument doc = PDDocument.load(file)) {
			assertEquals(2, doc.getNumberOfPages());
			// Whitespace is collapsed so phrases split across lines in the PDF still match.
			String text = new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
			assertTrue(text.contains("Alice Hourly"));
			assertFalse(text.contains("Bob Salary"));
			assertTrue(text.contains("**1214.49"));
			assertTrue(text.contains("One thousand two hundred fourteen and 49/100"));
			assertTrue(text.contains("Federal Income Tax 92.55"));
			assertTrue(text.contains("401(k) Retirement 80.00"));
		}

		clickOn("Preview Checks");
		waitFor(() -> !lookup("#paycheckPreviewPane").queryAll().isEmpty());
		assertEquals("/ 2", text("#pages"));
		clickOn("Down");
		assertEquals(2, this.<ComboBox<Integer>>node("#pageBox").getValue());
		// A second Down on the last page leaves the page box at 2.
		clickOn("Down"); // already on the last page
		assertEquals(2, this.<ComboBox<Integer>>node("#pageBox").getValue());
		clickOn("Up");
		assertEquals(1, this.<ComboBox<Integer>>node("#pageBox").getValue());
		clickOn(dialogButton("#paycheckPreviewPane", ButtonType.CLOSE));
	}

	@Test
	void layoutMovesPayeeNameAndNextPdfUsesIt() throws Exception {
		openPaychecks();
		clickOn("Check Layout");
		waitFor(() -> !lookup("#paycheckLayoutSetupPane").queryAll().isEmpty());
		ImageView page = lookup("#paycheckLayoutSetupPane").lookup((Node n) -> n instanceof ImageView).query();
		// the payee name sits at (84, 690) in PDF points; the preview shows the page at one pixel a point
		clickOn(point(page).atPosition(Pos.TOP_LEFT).atOffset(new Point2D(90, 792 - 692)));
		// Each Right press moves the selected field one point, so ten presses take the name from
		// 84 to 94, as the saved nameX shows.
		for (int i = 0; i < 10; i++) {
			type(KeyCode.RIGHT);
		}
		// the dollar sign at (479, 692) moves two points up and is saved too
		clickOn(point(page).atPosition(Pos.TOP_LEFT).atOffset(new Point2D(481, 792 - 694)));
		type(KeyCode.UP, KeyCode.UP);
		clickOn(dialogButton("#paycheckLayoutSetupPane", ButtonType.FINISH));
		// The layout is saved as JSON under the company's Payroll folder in the workspace.
		String json = Files.readString(new File(UserSettings.getInstance().getWorkspaceDir(),
				"Palmetto/Payroll/paycheck_template.json").toPath());
		assertTrue(json.contains("\"nameX\" : 94.0"), json);
		assertTrue(json.contains("\"dollarSignY\" : 694.0"), json);

		ListView<PaycheckDTO> list = node("#paycheckList");
		// A fresh PDF built after Finish must use the saved layout.
		PDDocument doc = new PaycheckTask((FilteredList<PaycheckDTO>) list.getItems()).call().getDocument();
		// A one-element array lets the anonymous stripper record the x position; -1 marks it as
		// not found yet.
		float[] x = { -1 };
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String s, List<TextPosition> positions) {
				// Only the first string starting with Bob Salary is taken, and its first glyph's x
				// is the payee name's left edge.
				if (x[0] < 0 && s.startsWith("Bob Salary")) {
					x[0] = positions.get(0).getXDirAdj();
				}
			}
		};
		stripper.getText(doc);
		doc.close();
		assertEquals(94f, x[0], 0.01f);
	}

	@Test
	void timeSheetAddPayTypesDialogKeepsEachRowsRate() throws Exception {
		open();
		// Sick Pay, pay type 5, for employees 1 and 2 at different rates, both ticked.
		List<EmployeePayTypeEditModel> rows = List.of(sickPay(1, "33.00"), sickPay(2, "42.00"));
		// as the time-sheet import opens it for the sheet's new pay type
		Platform.runLater(() -> UiService.getInstance().runEditDialog("/view/fxml/EmployeeAddPayTypesDialog.fxml", rows,
				"/graphics/icon-setup.png", true));
		// runEditDialog runs through runLater so the test thread can wait for the dialog pane and
		// then click Finish while the dialog is still up.
		waitFor(() -> !lookup("#employeeAddPayTypesDialogPane").queryAll().isEmpty());
		// Only the visible text fields are read, giving one rate per row in row order.
		assertEquals(List.of("33.00", "42.00"), lookup("#employeeAddPayTypesDialogPane").lookup(".text-field")
				.queryAllAs(TextField.class).stream().filter(Node::isVisible).map(TextField::getText).toList());
		clickOn(dialogButton("#employeeAddPayTypesDialogPane", ButtonType.FINISH));
		waitForCompany();
		// get(1) is the new row, since each employee already had one pay type; compareTo ignores
		// the 33 versus 33.00 scale.
		assertEquals(0, new BigDecimal("33").compareTo(DbService.getInstance().findEmployeePayTypeDaoList(1).get(1).getPayRate()));
		assertEquals(0, new BigDecimal("42").compareTo(DbService.getInstance().findEmployeePayTypeDaoList(2).get(1).getPayRate()));
	}

	@Test
	void timeSheetAddCompanyPayTypesDialogKeepsEachRowsRateAndW2Code() throws Exception {
		open();
		// Two unknown pay types to add, the second with no W-2 code.
		List<CompanyPayTypeEditModel> rows = List.of(newPayType("Mileage Refund", "33.00", "W"), newPayType("Hazard Bonus", "42.00", null));
		// as the time-sheet import opens it for the sheet's pay types the company does not know
		Platform.runLater(() -> UiService.getInstance().runEditDialog("/view/fxml/CompanyAddPayTypesDialog.fxml", rows,
				"/graphics/icon-setup.png", true));
		// Also waits until both rate cells are rendered, so the texts read below are complete.
		waitFor(() -> !lookup("#companyAddPayTypesDialogPane").queryAll().isEmpty() && fieldTexts("payRate").size() == 2);
		assertEquals(List.of("33.00", "42.00"), fieldTexts("payRate"));
		assertEquals("W", fieldTexts("w2Code").get(0));
		clickOn(dialogButton("#companyAddPayTypesDialogPane", ButtonType.FINISH));
		waitForCompany();
		assertEquals(0, new BigDecimal("33").compareTo(GLB.getPayTypeByName("Mileage Refund").getPayRate()));
		assertEquals(0, new BigDecimal("42").compareTo(GLB.getPayTypeByName("Hazard Bonus").getPayRate()));
	}

	private static CompanyPayTypeEditModel newPayType(String name, String rate, String w2Code) {
		CompanyPayTypeEditModel m = new CompanyPayTypeEditModel();
		m.setPayTypeName(name);
		m.setRateType("Hourly");
		m.setPayRate(rate);
		m.setW2Code(w2Code);
		// The Add action marks the row as a new company pay type to be saved on Finish.
		m.setAction("Add");
		return m;
	}

	private static EmployeePayTypeEditModel sickPay(int employeeId, String rate) {
		EmployeePayTypeEditModel m = new EmployeePayTypeEditModel();
		m.setEmployeeId(employeeId);
		m.setPayTypeId(5);
		m.setPayTypeName("Sick Pay");
		m.setPayRate(rate);
		// The row is ticked so the dialog saves it for the employee.
		m.setSelected(true);
		return m;
	}
}
