/*
 * Runs the company, employee, paycheck and time-sheet imports end to end, the way their dialogs
 * do. Each test writes a CSV or XLSX file into one shared temporary workspace, has an import model
 * parse it and validate the column mapping, and then writes the rows through the model or a javafx
 * Task. It then reads the result back from DbService or GLB. All tests share the DbService
 * singleton and the static field enums' mapped columns and defaults, so close resets them after
 * each test. Tasks run synchronously on the test thread through run, once the FX toolkit is up.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.FederalCompanyFilingType;
import base.FilingStatus;
import base.PayPeriod;
import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeePayTypeId;
import dbaccess.EmployeeTaxCategoryDao;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;

import field.CompanyFieldEnum;
import field.EmployeeFieldEnum;
import field.PaycheckFieldTypeEnum;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import javafx.application.Platform;

import model.form.FormsTestCompany;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetReader;
import timesheet.TimeSheetStats;
import timesheet.TimeSheetTemplate;

import util.UserSettings;

import view.CompanyAddPayTypesTask;
import view.EmployeeAddPayTypesTask;
import view.EmployeeImportTask;
import view.ImportResult;
import view.PaycheckImportTask;
import view.TimeSheetSaveTask;

/** The import jobs through the import models and tasks as their dialogs call them. */
class ImportJobsTest {
	/**
	 * Static, so one directory serves the whole class; JUnit removes it after the last test, and
	 * every company database and saved template is written beneath it.
	 */
	@TempDir
	static Path dir;
	/**
	 * The same singleton throughout: each test connects it to its own company, and close
	 * disconnects it afterwards.
	 */
	static final DbService db = DbService.getInstance();

	@BeforeAll
	static void start() {
		// Platform.startup may succeed only once per JVM and throws IllegalStateException after
		// that, so the catch lets this class run even when another test class has already started
		// the toolkit.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException started) {
			// the tasks report progress through the FX thread
		}
		// This must run before any company is created, so that company databases and the time
		// sheet template land under dir; the template test checks for the file at Sheet Co/Payroll
		// beneath it.
		UserSettings.getInstance().setWorkspaceDir(dir.toString());
	}

	@AfterEach
	void close() {
		db.disconnect();
		// The import models set defaults on these static enums, and those defaults outlive a test;
		// clearing them to null keeps a default such as Monthly from filling empty cells in the
		// next test.
		CompanyFieldEnum.PayFrequency.setDefaultValue(null);
		CompanyFieldEnum.FederalCompanyType.setDefaultValue(null);
		EmployeeFieldEnum.PayFrequency.setDefaultValue(null);
		EmployeeFieldEnum.FederalTaxFilingStatus.setDefaultValue(null);
	}

	/**
	 * Writes each argument as one line, ending in the platform line separator, to a file named
	 * name in dir, replacing any earlier file of that name, and returns the path for
	 * setImportFileName.
	 */
	private static String file(String name, String... lines) throws Exception {
		return Files.write(dir.resolve(name), List.of(lines)).toString();
	}

	// an employee set up as the employee screen saves one, with Social Security, Medicare and state tax
	private static EmployeeDao employee(int id, String first, String last) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(id);
		e.setFirstName(first);
		e.setLastName(last);
		e.setPayFrequency(PayPeriod.Biweekly.getValue());
		e.setFederalTaxFilingStatus(FilingStatus.Single.getDesc());
		e.setIsW4New(true);
		e.setIncomeTaxState("SC");
		e.setStateInfo1("1");
		// The employee row is stored first; the three tax category rows below are then added under
		// the same id, and the saved DAO is returned so a test can map a sheet name to it.
		db.insertRecord(e);
		for (int taxId : new int[] { 2, 4, 11 }) {
			EmployeeTaxCategoryDao t = new EmployeeTaxCategoryDao();
			t.setEmployeeId(id);
			t.setTaxId(taxId);
			db.insertRecord(t);
		}
		return e;
	}

	@Test
	void companyCsvMakesADatabasePerRowAndUpdatesTheOpenCompanyWithoutANameColumn() throws Exception {
		CompanyImportEditModel m = new CompanyImportEditModel();
		m.setImportFileName(file("co.csv", "Company Name,Address,City,Pay Frequency,SSN On Paystub",
				"Alpha Co,10 Oak St,Greenville,Weekly,yes", "Beta Co,20 Elm Ave,Charleston,,no"));
		// Each header here matches a field by name, so validateMapping finds no column mapped
		// twice.
		assertTrue(m.parseCSVImportFile());
		m.validateMapping();
		// Defaults fill empty cells only: Alpha's Weekly stays, while Beta's empty Pay Frequency
		// cell becomes Monthly; the file has no filing-type column, so Beta Co gets Form943.
		m.setDefaultPayFrequency(PayPeriod.Monthly.getValue());
		m.setDefaultCompanyFilingType(FederalCompanyFilingType.Form943.getDesc());
		m.setOverwrite(true);
		// createCompany makes one database per row, named by its Company Name cell, and
		// getSuccessRows counts both rows.
		m.createCompany();
		assertEquals(2, m.getSuccessRows());
		// connectToDatabase loads that database's company into GLB.COMPANY, which is what the
		// asserts below read.
		db.connectToDatabase("Alpha Co");
		assertEquals("Greenville", GLB.COMPANY.getCity());
		assertEquals("Weekly", GLB.COMPANY.getPayFrequency());
		assertTrue(GLB.COMPANY.getIsSSNOnPaystub());
		db.connectToDatabase("Beta Co");
		assertEquals("20 Elm Ave", GLB.COMPANY.getAddress1());
		assertEquals("Monthly", GLB.COMPANY.getPayFrequency());
		assertEquals(FederalCompanyFilingType.Form943.getDesc(), GLB.COMPANY.getFederalCompanyType());

		// A file with no Company Name column goes through updateCompany, which writes into the
		// company already open, here Beta Co from the last connect.
		m = new CompanyImportEditModel();
		m.setImportFileName(file("update.csv", "Address,Phone", "99 Update Rd,864-555-9999"));
		assertTrue(m.parseCSVImportFile());
		m.validateMapping();
		// A negative getMappedCol is how the model marks a field that has no column in the current
		// file.
		assertTrue(CompanyFieldEnum.CompanyName.getMappedCol() < 0);
		m.setDefaultPayFrequency(PayPeriod.Weekly.getValue());
		m.setDefaultCompanyFilingType(FederalCompanyFilingType.Form941.getDesc());
		m.updateCompany();
		assertEquals(1, m.getSuccessRows());
		assertEquals("Beta Co", GLB.COMPANY.getCompanyName());
		assertEquals("99 Update Rd", GLB.COMPANY.getAddress1());
		assertEquals("864-555-9999", GLB.COMPANY.getPhoneNumber());
		// the defaults fill new rows only: the open company keeps its own values
		assertEquals("Monthly", GLB.COMPANY.getPayFrequency());
		assertEquals(FederalCompanyFilingType.Form943.getDesc(), GLB.COMPANY.getFederalCompanyType());
	}

	/**
	 * Runs one employee-side import as the dialog does: the record type picks which field set the
	 * header is matched against, then the file is parsed and validated, the defaults are set, and
	 * EmployeeImportTask writes it. The returned list holds the rejected rows, each with its row
	 * number, message and raw record.
	 */
	private static List<ImportResult> importEmployees(String recordType, String file) {
		EmployeeImportEditModel m = new EmployeeImportEditModel();
		m.setRecordType(recordType);
		m.setImportFileName(file);
		assertTrue(m.parseCSVImportFile());
		m.validateMapping();
		m.setDefaultPayFrequency(PayPeriod.Biweekly.getValue());
		m.setDefaultFilingStatus(FilingStatus.Single.getDesc());
		return m.updateDBForEmployeeImport(new EmployeeImportTask(m));
	}

	@Test
	void employeeAndPayTypeCsvListTheBadRowWithTheMessageAndUpdateExistingRows() throws Exception {
		FormsTestCompany.company("Emp Co");
		// Row numbers count the header as row 1, so Carl's line is row 4. Its date 13/45/1980 has
		// no month 13, so that row alone is rejected and employee 103 is never stored.
		List<ImportResult> bad = importEmployees("Employee", file("emp.csv", "Employee ID,First Name,Last,DOB,Pay Frequency",
				"101,Ann,Archer,03/15/1985,Weekly", "102,Bob,Baker,11/02/1990,", "103,Carl,Crook,13/45/1980,Weekly"));
		assertEquals(1, bad.size());
		assertEquals(4, bad.get(0).getRow());
		assertTrue(bad.get(0).getMsg().startsWith("Invalid value in row"), bad.get(0).getMsg());
		assertEquals("Weekly", db.findRecordById(EmployeeDao.class, 101).getPayFrequency());
		// Bob's empty Pay Frequency cell took the Biweekly default, stored as its description
		// Bi-Weekly; the filing status has no column in the file, so it took Single.
		assertEquals("Bi-Weekly", db.findRecordById(EmployeeDao.class, 102).getPayFrequency());
		assertEquals(FilingStatus.Single.getDesc(), db.findRecordById(EmployeeDao.class, 102).getFederalTaxFilingStatus());
		assertNull(db.findRecordById(EmployeeDao.class, 103));
		// a new employee gets the company's taxes, federal income tax among them, as the add dialog gives them
		assertTrue(db.findEmployeeTaxCategoryList(102).stream().anyMatch(t -> t.getTaxId() == TaxBaseCategory.FederalIncomeTax.ID));

		// Rows are keyed by employee and pay type id. The quoted $52,000.00 drops its sign and
		// commas to become 52000, twenty is no number so its raw line comes back from getRec, and
		// the second 101,1 row replaces 18.50 with 19.25.
		bad = importEmployees("EmployeePayType", file("ept.csv", "Employee ID,Pay Type ID,Pay Rate", "101,1,18.50",
				"102,2,\"$52,000.00\"", "102,1,twenty", "101,1,19.25"));
		assertEquals(1, bad.size());
		assertEquals("102,1,twenty", bad.get(0).getRec());
		assertEquals(0, new BigDecimal("52000").compareTo(rate(102, 2)));
		// the second row of the same key updates the first one
		assertEquals(0, new BigDecimal("19.25").compareTo(rate(101, 1)));
		assertEquals(1, db.findEmployeePayTypeDaoList(101).size());
	}

	/**
	 * Looks the row up by its composite key; findRecordById gives null for an absent key, as the
	 * employee 103 check shows, so an absent pay type row would make getPayRate throw.
	 */
	private static BigDecimal rate(int employeeId, int payTypeId) {
		return db.findRecordById(EmployeePayTypeDao.class, new EmployeePayTypeId(employeeId, payTypeId)).getPayRate();
	}

	/**
	 * The same steps for paychecks. The record type chooses between the check file and its pay,
	 * tax and deduction detail files, and the parse error message is handed to assertTrue so that
	 * a failed parse shows its cause.
	 */
	private static List<ImportResult> importChecks(PaycheckFieldTypeEnum type, String file) throws Exception {
		PaycheckImportEditModel m = new PaycheckImportEditModel();
		m.setRecordType(type);
		m.setImportFileName(file);
		assertTrue(m.parseCSVImportFile(), m.getErrorMsg());
		m.validateMapping();
		return m.updateDBForPaycheckImport(new PaycheckImportTask(m));
	}

	@Test
	void paycheckCsvInItsFourRecordTypesGivesTheChecksThePaycheckScreenLists() throws Exception {
		FormsTestCompany.company("Check Co");
		employee(101, "Ann", "Archer");
		employee(102, "Bob", "Baker");
		// The leading columns of the three detail files; their Check ID, Check Number and Employee
		// ID name the checks made by the first import, which runs before them.
		String names = "Check ID,Check Number,Employee ID,First,Last,Memo,";
		// Check 503 has pay month 13, so only that row, row 4 counting the header, fails; 502's
		// quoted amounts lose their $ and grouping commas.
		List<ImportResult> bad = importChecks(PaycheckFieldTypeEnum.Paycheck, file("checks.csv",
				"Check ID,Check Number,Employee ID,Pay Date,Begin Date,End Date,Gross Pay,Net Pay,Total Tax,Total Deduction,Hours",
				"501,3001,101,01/09/2026,01/01/2026,01/07/2026,740.00,600.00,100.00,40.00,40",
				"502,3002,102,01/09/2026,01/01/2026,01/07/2026,\"$2,000.00\",\"1,600.00\",400.00,0,80",
				"503,3003,101,13/09/2026,01/01/2026,01/07/2026,1,1,0,0,0"));
		assertEquals(1, bad.size());
		assertEquals(4, bad.get(0).getRow());
		assertTrue(importChecks(PaycheckFieldTypeEnum.PaycheckPayDetail, file("pay.csv",
				names + "Pay Type ID,Pay Type Name,Rate Type,Pay Rate,Quantity,Amount",
				"501,3001,101,Ann,Archer,,1,Regular Pay,Per Hour,18.50,40,740.00",
				"502,3002,102,Bob,Baker,,2,Salary,Per Year,52000,80,2000.00")).isEmpty());
		assertTrue(importChecks(PaycheckFieldTypeEnum.PaycheckTaxDetail, file("tax.csv",
				names + "Tax ID,Tax Title,Tax Amount,Taxable Income,Note", "501,3001,101,Ann,Archer,,2,SS,45.88,740.00,",
				"502,3002,102,Bob,Baker,,2,SS,124.00,2000.00,")).isEmpty());
		assertTrue(importChecks(PaycheckFieldTypeEnum.PaycheckDeductionDetail, file("ded.csv",
				names + "Deduction ID,Deduction Title,Deduction Amount,Deduction Base,Note",
				"501,3001,101,Ann,Archer,,1,401(k),40.00,740.00,")).isEmpty());

		// Checked in the order the paycheck screen lists them, 3002 before 3001, with Bob Baker's
		// name on the first.
		List<PaycheckDTO> checks = db.findPaycheckList();
		assertEquals(List.of(3002, 3001), checks.stream().map(PaycheckDTO::getCheckNumber).toList());
		assertEquals("Bob Baker", checks.get(0).getEmployeeName());
		assertEquals(0, new BigDecimal("2000").compareTo(checks.get(0).getGrossPay()));
		assertEquals(0, new BigDecimal("740").compareTo(db.findCheckPayTypeDetails(501, 101).get(0).getPayValue()));
		assertEquals(0, new BigDecimal("124").compareTo(db.findCheckTaxDetails(502, 102).get(0).getTaxAmount()));
		assertEquals(0, new BigDecimal("40").compareTo(db.findCheckDeductionDetails(501, 101).get(0).getDeductionAmount()));
		// the next checks follow the imported ones
		assertEquals(503, GLB.SEQ.getCheckId());
		assertEquals(3003, GLB.SEQ.getCheckNumber());
	}

	@Test
	void paycheckCsvWithAPreambleRowBeforeTheHeaderImportsEveryCheck() throws Exception {
		FormsTestCompany.company("Preamble Co");
		employee(101, "Ann", "Archer");
		employee(102, "Bob", "Baker");
		// One line, Payroll export, comes before the header; the header is still found on the next
		// line, so the same checks import and only the 503 row fails, identified here by its raw
		// record.
		List<ImportResult> bad = importChecks(PaycheckFieldTypeEnum.Paycheck, file("preamble.csv", "Payroll export",
				"Check ID,Check Number,Employee ID,Pay Date,Begin Date,End Date,Gross Pay,Net Pay,Total Tax,Total Deduction,Hours",
				"501,3001,101,01/09/2026,01/01/2026,01/07/2026,740.00,600.00,100.00,40.00,40",
				"502,3002,102,01/09/2026,01/01/2026,01/07/2026,\"$2,000.00\",\"1,600.00\",400.00,0,80",
				"503,3003,101,13/09/2026,01/01/2026,01/07/2026,1,1,0,0,0"));
		assertEquals(1, bad.size());
		assertTrue(bad.get(0).getRec().startsWith("503,"), bad.get(0).getRec());
		assertEquals(List.of(3002, 3001), db.findPaycheckList().stream().map(PaycheckDTO::getCheckNumber).toList());
	}

	/**
	 * Writes rows to timesheet.xlsx in dir, one sheet row per array index, overwriting the file on
	 * each call. A String becomes a text cell and a Double a numeric cell; any other value leaves
	 * its cell out.
	 */
	private static String sheet(Object[][] rows) throws Exception {
		Path p = dir.resolve("timesheet.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(p.toFile())) {
			XSSFSheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				// A null entry creates no row object at all, so that index is absent from the
				// sheet rather than empty; the gap test relies on this.
				if (rows[r] == null) {
					continue;
				}
				XSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] instanceof String s) {
						row.createCell(c).setCellValue(s);
					} else if (rows[r][c] instanceof Double d) {
						row.createCell(c).setCellValue(d);
					}
				}
			}
			wb.write(out);
		}
		return p.toString();
	}

	@Test
	void timeSheetSetupLoadMatchAddPayTypesAndSaveMakeTheChecksOfTheSheet() throws Exception {
		FormsTestCompany.company("Sheet Co");
		employee(101, "Ann", "Archer");
		EmployeeDao bob = employee(102, "Bob", "Baker");
		EmployeePayTypeDao regular = new EmployeePayTypeDao();
		regular.setEmployeeId(101);
		regular.setPayTypeId(1);
		regular.setPayRate(new BigDecimal("18.50"));
		db.insertRecord(regular);
		// Index 0 is a title and index 1 the header. Ann's second line has no name, so its
		// Overtime hours are added to her check; Bobby Baker matches no employee by name; Total
		// ends the data.
		String xlsx = sheet(new Object[][] { { "Time Sheet" }, { "Employee Name", "Position", "Rate", "Hours" },
				{ "Ann Archer", "Regular", 18.5, 40.0 }, { null, "Overtime", 27.75, 5.0 },
				{ "Bobby Baker", "Regular", 20.0, 30.0 }, { "Total" } });

		// setup: columns mapped from the header row, saved for the company
		TimeSheetTemplate setup = new TimeSheetTemplate();
		setup.setTimeSheetFileName(xlsx);
		// With true, the file is read as setup and the columns are mapped from its header row; the
		// later call with false reads data rows using a template already mapped.
		new TimeSheetReader().parseTimeSheetFile(setup, true);
		assertTrue(setup.validateTemplate());
		setup.setUnsaved(true); // as the dialog's column boxes mark it
		assertTrue(TimeSheetHelper.getInstance().saveTimeSheetTemplate(setup));
		assertTrue(Files.isRegularFile(dir.resolve("Sheet Co/Payroll/time_sheet_template.json")));

		TimeSheetImportEditModel m = new TimeSheetImportEditModel();
		// The template read back from the JSON shows that the column numbers were saved; the sheet
		// file name is set again before parsing.
		TimeSheetTemplate t = TimeSheetHelper.getInstance().readTimeSheetTemplate();
		assertEquals(List.of(0, 1, 2, 3), List.of(t.fullNameCol(), t.payTypeCol(), t.payRateCol(), t.payQtyCol()));
		t.setTimeSheetFileName(xlsx);
		new TimeSheetReader().parseTimeSheetFile(t, false);
		// The first and last rows are sheet row numbers counted from 1: the data sits at indexes 2
		// to 4, between the header and Total.
		assertEquals(List.of("3", "5"), List.of(t.getFirstRow(), t.getLastRow()));
		m.setTemplate(t);

		// the sheet's unknown pay type, added through the add-pay-types dialogs' tasks
		assertEquals(List.of("Overtime"), new TimeSheetReader().readTimeEntries(m).stream()
				.filter(e -> e.getCidao() == null).map(TimeEntryModel::getPayTypeName).toList());
		// The company task runs first so that Overtime exists when employeePayType looks up its id
		// in GLB by name.
		CompanyPayTypeEditModel overtime = new CompanyPayTypeEditModel();
		overtime.setPayTypeName("Overtime");
		overtime.setRateType("Hourly");
		overtime.setPayRate("27.75");
		overtime.setAction("Add");
		run(new CompanyAddPayTypesTask(List.of(overtime)));
		run(new EmployeeAddPayTypesTask(List.of(employeePayType(101, "Overtime", "27.75"),
				employeePayType(102, "Regular", "20.0"))));

		// The list is rebuilt before each readTimeSheetMakeChecks, including the second read after
		// the name mapping.
		m.initTimeSheetList();
		assertTrue(new TimeSheetReader().readTimeSheetMakeChecks(m));
		// No employee is named Bobby Baker, so his check is marked NOEMP; mapping the sheet name
		// to Bob's record lets the next read make his check.
		assertEquals(TimeSheetStats.NOEMP, m.getTimeSheetPaycheckList().get(1).getStat());
		m.putEmployeeNameMapping("Bobby Baker", bob);
		m.initTimeSheetList();
		assertTrue(new TimeSheetReader().readTimeSheetMakeChecks(m));
		List<TimeSheetPaycheck> sheetChecks = m.getTimeSheetPaycheckList();
		assertEquals(List.of(101, 102), sheetChecks.stream().map(p -> p.getEmployee().getEmployeeId()).toList());

		// Ann's gross is 18.5 x 40 + 27.75 x 5 = 740 + 138.75 = 878.75 over two pay lines; Bob's
		// is 20 x 30 = 600.
		run(new TimeSheetSaveTask(m));
		PaycheckDao ann = db.findRecordById(PaycheckDao.class, sheetChecks.get(0).getCheckId());
		PaycheckDao bobsCheck = db.findRecordById(PaycheckDao.class, sheetChecks.get(1).getCheckId());
		assertEquals(0, new BigDecimal("878.75").compareTo(ann.getGrossPay()));
		assertEquals(0, new BigDecimal("600").compareTo(bobsCheck.getGrossPay()));
		assertEquals(m.getPayDate(), ann.getPayDate());
		assertEquals(2, db.findCheckPayTypeDetails(ann.getCheckId(), 101).size());
		// The mapping outlasts the save: searching the sheet's name Bobby Baker returns Bob's id.
		assertEquals(List.of(bob.getEmployeeId()), db.findEmployeeByName("Bobby", "Baker").stream()
				.map(EmployeeDao::getEmployeeId).toList());
	}

	@Test
	void timeSheetWhoseRangeEndsOnAnAbsentRowStillMakesTheLastEmployeesCheck() throws Exception {
		FormsTestCompany.company("Gap Co");
		for (EmployeeDao e : List.of(employee(101, "Ann", "Archer"), employee(102, "Bob", "Baker"))) {
			EmployeePayTypeDao regular = new EmployeePayTypeDao();
			regular.setEmployeeId(e.getEmployeeId());
			regular.setPayTypeId(1);
			regular.setPayRate(new BigDecimal("20"));
			db.insertRecord(regular);
		}
		TimeSheetTemplate t = new TimeSheetTemplate();
		// The null entry leaves index 3 absent, between Bob's line and Total, so the range found
		// ends on a row with no cells; Bob's check must still be made.
		t.setTimeSheetFileName(sheet(new Object[][] { { "Employee Name", "Position", "Rate", "Hours" },
				{ "Ann Archer", "Regular", 18.5, 40.0 }, { "Bob Baker", "Regular", 20.0, 30.0 }, null, { "Total" } }));
		new TimeSheetReader().parseTimeSheetFile(t, true);
		TimeSheetImportEditModel m = new TimeSheetImportEditModel();
		m.setTemplate(t);
		m.initTimeSheetList();
		assertTrue(new TimeSheetReader().readTimeSheetMakeChecks(m));
		assertEquals(List.of(101, 102), m.getTimeSheetPaycheckList().stream().map(p -> p.getEmployee().getEmployeeId()).toList());
	}

	/**
	 * Builds a selected row the way the employee add-pay-types dialog holds it, with the pay type
	 * id looked up by name among GLB's pay types.
	 */
	private static EmployeePayTypeEditModel employeePayType(int employeeId, String payType, String rate) {
		EmployeePayTypeEditModel e = new EmployeePayTypeEditModel();
		e.setEmployeeId(employeeId);
		e.setPayTypeId(GLB.getPayTypeByName(payType).getPayTypeId());
		e.setPayRate(rate);
		e.setSelected(true);
		return e;
	}

	/**
	 * Task.run executes call on this thread and only records a failure; get then rethrows that
	 * failure wrapped in ExecutionException, so a task error fails the test.
	 */
	private static void run(javafx.concurrent.Task<?> task) throws Exception {
		task.run();
		task.get();
	}

	@Test
	void aFileThatIsNotCsvOrIsMissingGivesTheCodesMessage() throws Exception {
		// The opening quote is never closed, so the parser hits end of file inside a field and the
		// file counts as invalid rather than missing.
		String broken = file("broken.csv", "Company Name,City", "\"Broken Co,Greenville");
		// Resolved but never written, so no file exists at this path.
		String missing = dir.resolve("missing.csv").toString();
		List<Function<String, String>> parsers = List.of(f -> {
			CompanyImportEditModel m = new CompanyImportEditModel();
			m.setImportFileName(f);
			return m.parseCSVImportFile() ? null : m.getErrorMsg();
		}, f -> {
			EmployeeImportEditModel m = new EmployeeImportEditModel();
			m.setImportFileName(f);
			return m.parseCSVImportFile() ? null : m.getErrorMsg();
		}, f -> {
			PaycheckImportEditModel m = new PaycheckImportEditModel();
			m.setImportFileName(f);
			return m.parseCSVImportFile() ? null : m.getErrorMsg();
		});
		// All three models give the same two messages for the two cases.
		for (Function<String, String> parse : parsers) {
			assertEquals("Invalid CSV file, please select a valid file", parse.apply(broken));
			assertEquals("File not found, please select a valid file", parse.apply(missing));
		}
	}

	@Test
	void headersMapByNameOrOtherNameAndTwoColumnsOnOneFieldAreRefused() throws Exception {
		CompanyImportEditModel m = new CompanyImportEditModel();
		// Lowercase company name still matches, Zip, FEIN and Street match through other names,
		// and Notes matches nothing.
		m.setImportFileName(file("map.csv", "company name,Zip,FEIN,Notes,Street", "A,29201,11-1111111,x,1 Main"));
		assertTrue(m.parseCSVImportFile());
		assertEquals(List.of("Company Name", "Zip Code", "Federal EIN", "Unmapped", "Address Line 1"),
				m.getMappingList().stream().map(c -> c.getFieldName().get()).toList());
		// Mapped columns count from 0; Notes, at index 3, has none.
		assertEquals(List.of(0, 1, 2, 4), List.of(CompanyFieldEnum.CompanyName.getMappedCol(),
				CompanyFieldEnum.ZipCode.getMappedCol(), CompanyFieldEnum.FederalEmployerIdNumber.getMappedCol(),
				CompanyFieldEnum.Address1.getMappedCol()));
		// Pointing Notes at Zip Code as well puts two columns on one field; the message numbers
		// them from 1, so Zip at index 1 is 2 and Notes at index 3 is 4.
		m.getMappingList().get(3).getFieldName().set("Zip Code");
		m.validateMapping();
		assertFalse(m.getValid().get());
		assertEquals("Duplicate mapping, two columns (2 and 4) mapped to same field ZipCode", m.getErrorMsg());
		// Validating again after the change turns valid back on, so every call works the flag out
		// anew.
		m.getMappingList().get(3).getFieldName().set("Unmapped");
		m.validateMapping();
		assertTrue(m.getValid().get());
	}
}
