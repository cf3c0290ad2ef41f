/*
 * Generates each PDF report for one company, saves it to a temp file and reads its text back with
 * PDFBox. It then compares the printed figures with totals recomputed from ReportData's checks
 * through date predicates, and exports the reports' data models to CSV and Excel to check their
 * rows. All tests share static state: the workspace folder, the open database and the employee
 * models. A test may change the models' selection and the name filter, and selectAll resets both
 * before every test.
 */
package pdf.report;

import static base.TaxBaseCategory.FUT;
import static base.TaxBaseCategory.FederalIncomeTax;
import static base.TaxBaseCategory.MedicareTaxEmployee;
import static base.TaxBaseCategory.MedicareTaxEmployer;
import static base.TaxBaseCategory.SSTaxEmployee;
import static base.TaxBaseCategory.SSTaxEmployer;
import static base.TaxBaseCategory.StateIncomeTax;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pdf.report.ReportData.gross;
import static pdf.report.ReportData.net;
import static pdf.report.ReportData.paidIn;
import static pdf.report.ReportData.taxes;
import static pdf.report.ReportData.taxesPaidBy;

import base.PaidBy;

import dbaccess.DbService;
import dbaccess.EmployeeDao;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdf.PdfModel;
import pdf.report.ReportData.Check;

import util.ExportUtils;
import util.UserSettings;
import util.Utils;

/** The reports as the report screens generate, save and export them. */
class ReportsTest {
	/**
	 * Shared by every test and helper: company() points the workspace at it, and saved, excel and
	 * csv create their files in it.
	 */
	@TempDir
	static Path home;
	static final LocalDate JAN1 = LocalDate.of(2026, 1, 1);
	static final LocalDate MAR31 = LocalDate.of(2026, 3, 31);
	/**
	 * Most tests compute their expected figures from the checks this predicate accepts, so they
	 * cover the same range passed to generateReport.
	 */
	static final Predicate<Check> Q1 = paidIn(JAN1, MAR31);
	static final ObservableList<EmployeeModel> models = FXCollections.observableArrayList();
	/**
	 * The view the employee reports receive; its predicate acts as the name filter, which one test
	 * narrows and selectAll widens again.
	 */
	static final FilteredList<EmployeeModel> employees = new FilteredList<>(models, e -> true);

	@BeforeAll
	static void company() throws Exception {
		// The workspace is set before ReportData.make is called, so anything stored under the
		// workspace goes into the temp folder.
		UserSettings.getInstance().setWorkspaceDir(home.toString());
		ReportData.make("Reports Co");
		// One model per employee in the order findAllEmployees returns; tests pick employees by
		// index 0 and 1, so they depend on that order.
		for (EmployeeDao e : DbService.getInstance().findAllEmployees()) {
			models.add(new EmployeeModel(e));
		}
	}

	@AfterAll
	static void close() {
		// Releases the connection opened during setup once every test has run.
		DbService.getInstance().disconnect();
	}

	@BeforeEach
	void selectAll() {
		// Tests change the filter and selection of these shared static lists; without this reset
		// one test's deselection would leak into later tests.
		employees.setPredicate(e -> true);
		models.forEach(e -> e.setSelected(true));
	}

	@Test
	void depositRequirementSubtotalsTheForm941Taxes() throws Exception {
		// The third argument is an adjustment, which the assertions below show added to both the
		// State Income Tax line and the total deposit requirement.
		String t = saved(new PdfReportDepositRequirement().generateReport(JAN1, MAR31, "100.00"));
		BigDecimal adjustment = new BigDecimal("100.00");
		// The Form 941 subtotal covers federal income tax and both halves of Social Security and
		// Medicare, but not unemployment or state tax.
		assertEquals(money(taxes(Q1, FederalIncomeTax, SSTaxEmployee, SSTaxEmployer, MedicareTaxEmployee, MedicareTaxEmployer)),
				amount(t, "Total Form 941 Taxes"));
		assertEquals(money(taxes(Q1, StateIncomeTax).add(adjustment)), amount(t, "State Income Tax"));
		// E.g. net 9,000.00 plus taxes 2,400.00 plus the 100.00 adjustment must print 11,500.00.
		assertEquals(money(net(Q1).add(taxes(Q1)).add(adjustment)), amount(t, "Total Deposit Requirement"));
		// The subtotal must follow the last 941 tax and precede the unemployment line; this order
		// check relies on the position sorting in saved().
		assertTrue(t.indexOf("Medicare Tax - Employer") < t.indexOf("Total Form 941 Taxes"));
		assertTrue(t.indexOf("Total Form 941 Taxes") < t.indexOf("Federal Unemployment Tax"));
	}

	@Test
	void payrollSummaryCountsChecksPaidOnTheRangeBounds() throws Exception {
		LocalDate from = LocalDate.of(2026, 1, 14);
		LocalDate to = LocalDate.of(2026, 2, 28);
		Predicate<Check> range = paidIn(from, to);
		String t = saved(new PdfReportPayrollSummary().generateReport(from, to));
		// amount returns the last token, which here is the check count rather than a money figure.
		assertEquals("4", amount(t, "Total Payroll Checks:"));
		assertEquals(money(gross(range)), amount(t, "Total Wages"));
		assertEquals(money(taxesPaidBy(range, PaidBy.Employee)), amount(t, "Total Taxes Paid By Employee"));
		assertEquals(money(taxesPaidBy(range, PaidBy.Employer)), amount(t, "Total Taxes Paid By Employer"));
		assertEquals(money(taxes(range)), amount(t, "Total Taxes"));
		assertEquals(money(net(range)), amount(t, "Total Net Pay:"));
		// Moving each bound in by one day drops the count from 4 to 2, so two checks fall on the
		// bound days and both bounds count as inclusive.
		String inside = saved(new PdfReportPayrollSummary().generateReport(from.plusDays(1), to.minusDays(1)));
		assertEquals("2", amount(inside, "Total Payroll Checks:"));
	}

	@Test
	void taxLiabilityListsEachTaxAndTheirTotal() throws Exception {
		String t = saved(new PdfReportTaxLiability().generateReport(JAN1, MAR31));
		assertEquals(money(taxes(Q1, FUT)), amount(t, "Federal Unemployment Tax"));
		assertEquals(money(taxes(Q1, SSTaxEmployer)), amount(t, "Social Security Tax - Employer"));
		assertEquals(money(taxes(Q1)), amount(t, "Total Taxes"));
	}

	@Test
	void payrollByEmployeeShowsAndExportsTheSelectedEmployees() throws Exception {
		// Deselects the second model; the report and its export must then leave that employee out.
		models.get(1).setSelected(false);
		PdfReportPayrollSummaryByEmployee summary = new PdfReportPayrollSummaryByEmployee();
		String t = saved(summary.generateReport(JAN1, MAR31, employees));
		Predicate<Check> ann = Q1.and(c -> c.employee().equals("Ann"));
		// Each figure is padded by spaces so that it cannot match inside a longer number; gross
		// and net must stand side by side.
		assertTrue(line(t, "Ann Smith").contains(" " + money(gross(ann)) + " " + money(net(ann)) + " "), t);
		// Employer Social Security plus Medicare is one column, followed directly by the
		// unemployment tax column.
		assertTrue(line(t, "Ann Smith").contains(" " + money(taxes(ann, SSTaxEmployer, MedicareTaxEmployer)) + " " + money(taxes(ann, FUT)) + " "), t);
		assertFalse(t.contains("Bob Jones"));
		List<List<String>> sheet = excel(summary.getReportDataModel());
		// A header row plus one row for the single selected employee.
		assertEquals(2, sheet.size());
		assertEquals(List.of("Ann", "Smith", "3", "$" + money(gross(ann))), sheet.get(1).subList(0, 4));

		models.get(1).setSelected(true);
		PdfReportPayrollDetailByEmployee detail = new PdfReportPayrollDetailByEmployee();
		t = saved(detail.generateReport(JAN1, MAR31, employees));
		// One Employee Totals line per selected employee; the first belongs to the employee
		// checked above.
		List<String> totals = t.lines().filter(l -> l.startsWith("Employee Totals:")).toList();
		assertEquals(2, totals.size(), t);
		assertTrue(totals.get(0).contains(" " + money(taxes(ann, SSTaxEmployer, MedicareTaxEmployer)) + " " + money(taxes(ann, FUT)) + " "), t);
		// Counts every employee's checks in the range, since both are selected again.
		long checks = ReportData.CHECKS.stream().filter(Q1).count();
		assertTrue(t.contains("No of Checks: " + checks + " "), t);
		assertTrue(t.contains("03/28/2026 "));
		List<String> csv = csv(detail.getReportDataModel());
		// Header line plus one line per check.
		assertEquals(checks + 1, csv.size());
		assertTrue(csv.get(0).startsWith("\"Check#\",\"First Name\""));
	}

	@Test
	void employeeSummariesFollowTheNameFilter() throws Exception {
		// Narrows the list by first name; selection stays all-true from selectAll.
		employees.setPredicate(e -> e.getDao().getFirstName().startsWith("Bob"));
		PdfReportEmployeeIncomeSummary report = new PdfReportEmployeeIncomeSummary();
		String t = saved(report.generateReport(JAN1, MAR31, employees));
		Predicate<Check> bob = Q1.and(c -> c.employee().equals("Bob"));
		// Employee count, then total gross and total net of the filtered employee.
		assertTrue(t.contains("No of Employees: 1 " + money(gross(bob)) + " " + money(net(bob))), t);
		List<String> csv = csv(report.getReportDataModel());
		// Header plus the one employee the filter leaves; CSV cells are quoted.
		assertEquals(2, csv.size());
		assertTrue(csv.get(1).startsWith("\"Bob\",\"Jones\",\"222-33-4444\""), csv.get(1));
		assertEquals("Jones", excel(report.getReportDataModel()).get(1).get(1));
	}

	@Test
	void employeeTaxSetupListsTheSelectedEmployees() throws Exception {
		// Deselects the first model, so only the other employee may appear.
		models.get(0).setSelected(false);
		PdfReportEmployeeTaxSetup report = new PdfReportEmployeeTaxSetup();
		String t = saved(report.generateReport(employees));
		// Name, SSN, the state code twice and the pay frequency must read as one row of the sorted
		// text.
		assertTrue(t.contains("Bob Jones 222-33-4444 SC SC Bi-Weekly"), t);
		assertFalse(t.contains("111-22-3333"));
		List<String> csv = csv(report.getReportDataModel());
		assertEquals(2, csv.size());
		assertTrue(csv.get(1).contains("\"Bi-Weekly\",\"Single or Married filing separately\",\"0\""), csv.get(1));
	}

	@Test
	void rangeWithoutPaychecksGivesEmptyReports() throws Exception {
		LocalDate from = LocalDate.of(2026, 12, 1);
		LocalDate to = LocalDate.of(2026, 12, 31);
		// A blank adjustment string is accepted and adds nothing, giving 0.00.
		assertEquals("0.00", amount(saved(new PdfReportDepositRequirement().generateReport(from, to, "")), "Total Deposit Requirement"));
		String summaryText = saved(new PdfReportPayrollSummary().generateReport(from, to));
		assertEquals("0", amount(summaryText, "Total Payroll Checks:"));
		assertEquals("0.00", amount(summaryText, "Total Taxes Paid By Employee"));
		assertEquals("0.00", amount(saved(new PdfReportTaxLiability().generateReport(from, to)), "Total Taxes"));
		assertTrue(saved(new PdfReportPayrollDetailByEmployee().generateReport(from, to, employees)).contains("No of Checks: 0 "));
		PdfReportEmployeeIncomeSummary summary = new PdfReportEmployeeIncomeSummary();
		// Zero employees are counted even though all are selected, so employees with no check in
		// range are not counted.
		assertTrue(saved(summary.generateReport(from, to, employees)).contains("No of Employees: 0 0.00"));
		File file = home.resolve("empty.csv").toFile();
		// Exporting an empty data model writes no file at all.
		ExportUtils.exportCSV(summary.getReportDataModel(), file.getPath(), "Employee Summaries");
		assertFalse(file.exists());
	}

	/**
	 * Formats an expected amount as the reports print it, with grouping commas and two decimals:
	 * 1234567.891 becomes 1,234,567.89.
	 */
	private static String money(BigDecimal amount) {
		return Utils.BigDecimalToString3(amount);
	}

	/**
	 * Returns the first line that begins with the label plus a space and has no letters after the
	 * label. The letter test separates labels that prefix others: for Total Taxes it skips "Total
	 * Taxes Paid By Employee 12.00" and takes "Total Taxes 30.00". On no match it throws with the
	 * whole text, so the failure shows the report.
	 */
	private static String line(String text, String label) {
		for (String line : text.split("\n")) {
			if (line.startsWith(label + " ") && !line.substring(label.length()).matches(".*[A-Za-z].*")) {
				return line.trim();
			}
		}
		throw new AssertionError("no line " + label + " in\n" + text);
	}

	// the last figure on the report line that starts with the label
	private static String amount(String text, String label) {
		// line() has already trimmed the line, so the last token is a figure: "Total Net Pay:
		// 1,234.56" gives 1,234.56.
		String line = line(text, label);
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	// saves the report as the Save PDF buttons do and reads the file back
	private static String saved(PdfModel report) throws Exception {
		// Each call gets a fresh file name, so saved reports never overwrite each other.
		File file = Files.createTempFile(home, "report", ".pdf").toFile();
		report.saveDocumentAs(file);
		// The text is read from the file on disk, which shows what the saved PDF holds rather than
		// what the in-memory document holds.
		report.closeDocument();
		try (PDDocument pdf = PDDocument.load(file)) {
			PDFTextStripper stripper = new PDFTextStripper();
			// Position sorting rebuilds each visual row left to right, so a label and its figures
			// come out on one line.
			stripper.setSortByPosition(true);
			// Carriage returns are dropped so that splitting on newlines leaves no stray \r on the
			// last token.
			return stripper.getText(pdf).replace("\r", "");
		}
	}

	private static List<List<String>> excel(List<?> rows) throws Exception {
		File file = Files.createTempFile(home, "export", ".xlsx").toFile();
		ExportUtils.exportExcel(rows, file.getPath(), "Report");
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = book.getSheetAt(0);
			// DataFormatter gives each cell's text as displayed, so currency cells keep their
			// dollar sign.
			DataFormatter format = new DataFormatter();
			List<List<String>> cells = new ArrayList<>();
			// Rows in sheet order, with row 0 as the header; Row.forEach visits only the cells POI
			// stores.
			sheet.forEach(r -> {
				List<String> row = new ArrayList<>();
				r.forEach(c -> row.add(format.formatCellValue(c)));
				cells.add(row);
			});
			return cells;
		}
	}

	private static List<String> csv(List<?> rows) throws Exception {
		File file = Files.createTempFile(home, "export", ".csv").toFile();
		ExportUtils.exportCSV(rows, file.getPath(), "Report");
		return Files.readAllLines(file.toPath());
	}
}
