/*
 * Exercises DbService against a real company database kept in a temporary home directory.
 * createCompany builds and connects to "Acme" once for the whole class, and every test then works
 * over that one shared connection, so rows one test inserts (employees 5 and 77, checks 1 to 3)
 * remain visible to the others. The tests cover reference data loaded into GLB, name validation
 * and cloning, year-to-date queries, merging a detached paycheck on save, and upserting employee
 * import rows. The clone test switches the connection to another company and reconnects to "Acme"
 * before it ends.
 */
package dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import base.DeductionBaseCategory;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;
import field.EmployeeFieldEnum;
import model.GLB;
import util.UserSettings;

class DbServiceTest {
	@TempDir
	static Path home;
	/**
	 * Set once in createCompany; every test uses this connection.
	 */
	static DbService db;

	@BeforeAll
	static void createCompany() {
		// user.home and the workspace are both pointed at the temporary directory before any
		// company is created, so the company files are written there.
		System.setProperty("user.home", home.toString());
		UserSettings.getInstance().setWorkspaceDir(home.toString());
		// 0 means the name can be used; once "Acme" exists, the clone test expects 3 for the same
		// name.
		assertEquals(0, DbService.validateCreateDB("Acme"));
		// On failure, getMsg supplies the assertion message.
		assertTrue(DbService.createDB("Acme"), DbService.getMsg());
		db = DbService.getInstance();
		db.connectToDatabase("Acme");
		assertTrue(db.isConnected());
	}

	@AfterAll
	static void close() {
		// Runs once after every test has finished.
		db.disconnect();
	}

	/**
	 * Base path of a company in the database directory, with no file extension; the clone test
	 * appends ".mv.db" to it to check that the file exists.
	 */
	private static String path(String company) {
		return UserSettings.getInstance().getDbDir() + File.separator + company;
	}

	@Test
	void newCompanyLoadsReferenceDataIntoGlb() {
		// A fresh company has no company row yet, but its pay type, tax and deduction tables are
		// already filled: one row per PayTypeBaseEnum and DeductionBaseCategory constant, and
		// TaxBaseCategory.size taxes.
		assertNull(GLB.COMPANY);
		assertEquals(PayTypeBaseEnum.values().length, GLB.PAYTYPES.size());
		assertEquals(TaxBaseCategory.size, GLB.TAXES.size());
		assertEquals(DeductionBaseCategory.values().length, GLB.DEDUCTIONS.size());
		assertEquals("State Income Tax", GLB.getTaxById(TaxBaseCategory.StateIncomeTax.ID).getTaxTitle());
		assertNotNull(GLB.SEQ);
		// Taxability matrix: regular pay is subject to federal income tax, while life insurance
		// pay is not subject to FUT.
		assertTrue(GLB.isPayTypeTaxable(PayTypeBaseEnum.Regular.ID, TaxBaseCategory.FederalIncomeTax.ID));
		assertFalse(GLB.isPayTypeTaxable(PayTypeBaseEnum.LifeInsurance.ID, TaxBaseCategory.FUT.ID));
		// New tax ids are expected to start above 1000.
		assertTrue(GLB.getNewTaxId() > 1000);
		assertFalse(db.findStates().isEmpty());

		CompanyDao company = new CompanyDao();
		company.setCompanyId(1);
		company.setCompanyName("Acme");
		company.setState("NJ");
		db.insertRecord(company);
		// An empty message means insertRecord reported no error.
		assertEquals("", DbService.getMsg());
		// GLB.COMPANY is only filled once GLB.init() runs after the company row exists.
		GLB.init();
		assertEquals("Acme", GLB.COMPANY.getCompanyName());
		// SUTA employee rate: percent in the table, a fraction in GLB
		BigDecimal percent = db.findRecordById(TaxSutaDao.class, "NJ").getEmployeeRate();
		// The table holds a percent and GLB a fraction: 0.3825 with the point moved two places
		// left is 0.003825. compareTo is used because it ignores scale, which BigDecimal.equals
		// does not.
		assertEquals(0, percent.movePointLeft(2).compareTo(GLB.TAXSUTA.getEmployeeRate()));
		assertEquals(0, new BigDecimal("0.3825").compareTo(db.findRecordById(TaxSutaDao.class, "NJ").getEmployeeRate()));
	}

	@Test
	void validateAndCloneCompanyFiles() throws Exception {
		// Expected codes: 3 for a name that already exists, 1 for a name containing a slash, 2
		// when the clone source does not exist, and 0 for an existing source and a new target.
		assertEquals(3, DbService.validateCreateDB("Acme"));
		assertEquals(1, DbService.validateCreateDB("a/b"));
		assertEquals(2, DbService.validateCloneDB(path("Nobody"), path("Copy")));
		assertEquals(0, DbService.validateCloneDB(path("Acme"), path("Copy")));
		// The clone target "Other" is created first and then overwritten by the copy of Acme.
		assertTrue(DbService.createDB("Other"));

		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(77);
		e.setFirstName("Clone");
		// Employee 77 is added to Acme before cloning, so finding it in Other shows that data rows
		// are copied. It also stays in Acme for the remaining tests.
		db.insertRecord(e);
		assertTrue(DbService.cloneDB(path("Acme"), path("Other")), DbService.getMsg());
		assertTrue(Files.exists(Path.of(path("Other") + ".mv.db")));
		db.connectToDatabase("Other");
		assertEquals("Clone", db.findRecordById(EmployeeDao.class, 77).getFirstName());
		// Connecting to another company reloads GLB from that company's tables.
		assertEquals(TaxBaseCategory.size, GLB.TAXES.size());
		assertTrue(UserSettings.loadCompanyList().contains("Other"));
		// The class's shared connection is returned to Acme.
		db.connectToDatabase("Acme");
		assertTrue(db.isConnected());
	}

	/**
	 * Inserts a paycheck for employee 5 together with a regular pay detail equal to gross and a 50
	 * federal income tax detail. Example: check(2, Feb 15, "1500.00") gives check number 1002, a
	 * period of Feb 1 to Feb 14 and net pay 1400.
	 */
	private static PaycheckDao check(int checkId, LocalDate payDate, String gross) {
		PaycheckDao p = new PaycheckDao();
		p.setCheckId(checkId);
		p.setCheckNumber(1000 + checkId);
		p.setEmployeeId(5);
		p.setPayDate(payDate);
		p.setBeginDate(payDate.minusDays(14));
		p.setEndDate(payDate.minusDays(1));
		p.setGrossPay(new BigDecimal(gross));
		p.setNetPay(new BigDecimal(gross).subtract(new BigDecimal("100")));
		p.setSocialSecurityTips(BigDecimal.ZERO);
		db.insertRecord(p);
		PaycheckPayTypeDetailDao pay = new PaycheckPayTypeDetailDao();
		pay.setCheckId(checkId);
		pay.setEmployeeId(5);
		pay.setPayTypeId(PayTypeBaseEnum.Regular.ID);
		pay.setPayValue(new BigDecimal(gross));
		db.insertRecord(pay);
		PaycheckTaxDetailDao tax = new PaycheckTaxDetailDao();
		tax.setCheckId(checkId);
		tax.setEmployeeId(5);
		tax.setTaxId(TaxBaseCategory.FederalIncomeTax.ID);
		tax.setTaxAmount(new BigDecimal("50"));
		tax.setTaxableIncome(new BigDecimal(gross));
		db.insertRecord(tax);
		return p;
	}

	@Test
	void earlierPaychecksFeedYtdAndASavedCheckIsMerged() {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(5);
		e.setFirstName("Pat");
		e.setLastName("Doe");
		// Employee 5 must exist before its checks are inserted.
		db.insertRecord(e);
		PaycheckDao first = check(1, LocalDate.of(2026, 1, 15), "1000.00");
		PaycheckDao second = check(2, LocalDate.of(2026, 2, 15), "1500.00");
		check(3, LocalDate.of(2026, 2, 15), "500.00");	// same day, later: not in check 2's YTD
		assertEquals("", DbService.getMsg());

		// All three checks are summed: 1000 + 1500 + 500 = 3000.
		assertEquals(0, new BigDecimal("3000").compareTo(db.findEmployeePayTypeAll(5).get(PayTypeBaseEnum.Regular.ID)));
		Hashtable<Integer, BigDecimal> beforeSecond = db.findEmployeePayTypeYTD(5, second.getEndDate(), 2);
		// Only check 1's 1000 counts. Check 3 has the same dates as check 2 but is still left out.
		assertEquals(0, new BigDecimal("1000").compareTo(beforeSecond.get(PayTypeBaseEnum.Regular.ID)));
		Hashtable<Long, EmployeeTaxYTD> taxBeforeFirst = db.findEmployeeTaxYTD(5, first.getEndDate(), 1);
		// No check precedes check 1, so the result is empty.
		assertTrue(taxBeforeFirst.isEmpty());
		// Three checks at 50 each give a tax total of 150.
		assertEquals(0, new BigDecimal("150").compareTo(db.findEmployeeTaxAll(5).get(1).getTaxYTD()));
		PaycheckEmployeeYTDDTO ytd = db.findPaycheckYTD(5, second.getPayDate(), 2).get(0);
		// Only check 1 precedes check 2, with net pay 1000 - 100 = 900.
		assertEquals(0, new BigDecimal("900").compareTo(ytd.getNetPayYTD()));

		// a detached existing check saved again is merged, not inserted twice
		db.getEntityManager().clear();
		second.setNetPay(new BigDecimal("1450.00"));
		db.insertRecord(second);
		assertEquals("", DbService.getMsg());
		// Reading the check back shows the net pay changed from 1400 to 1450.
		assertEquals(0, new BigDecimal("1450").compareTo(db.findRecordById(PaycheckDao.class, 2).getNetPay()));

	}

	@Test
	void importRowsAreUpdatedByKeyOrInserted() {
		// The column mapping in EmployeeFieldEnum is static state, so the finally block resets it
		// and the default value even when an assertion fails.
		try {
			EmployeeFieldEnum.resetMappedCols();
			// Column 0 holds the id, column 1 the first name and column 2 the date of birth;
			// PayFrequency has no column and takes the default value.
			EmployeeFieldEnum.EmployeeId.setMappedCol(0);
			EmployeeFieldEnum.FirstName.setMappedCol(1);
			EmployeeFieldEnum.DateOfBirth.setMappedCol(2);
			EmployeeFieldEnum.PayFrequency.setDefaultValue("Bi-Weekly");
			// Both statements are built before any row is upserted.
			assertTrue(db.createUpdateEmployeeQuery("Employee") && db.createInsertEmployeeQuery("Employee"));

			assertTrue(db.upsertEmployeeRecord(new String[] { "500", "Ann", "03/04/1990" }, "Employee"), DbService.getMsg());
			// The same id 500 updates the existing row instead of inserting: the name becomes Anne
			// and the empty date clears the birth date to null.
			assertTrue(db.upsertEmployeeRecord(new String[] { "500", "Anne", "" }, "Employee"), DbService.getMsg());
			EmployeeDao e = db.findRecordById(EmployeeDao.class, 500);
			assertEquals("Anne", e.getFirstName());
			assertNull(e.getDateOfBirth());
			assertEquals("Bi-Weekly", e.getPayFrequency());
			// The unmapped direct-deposit flag reads back as false, not null.
			assertFalse(e.getIsDirectDeposit());

			// A non-numeric id makes the row fail; the method returns false and sets a message.
			assertFalse(db.upsertEmployeeRecord(new String[] { "x1", "Bad", "" }, "Employee"));
			assertFalse(DbService.getMsg().isEmpty());
			// ISO dates are accepted as well as the month/day/year form used for the first row.
			assertTrue(db.upsertEmployeeRecord(new String[] { "501", "Bo", "1990-12-31" }, "Employee"));
			assertEquals(LocalDate.of(1990, 12, 31), db.findRecordById(EmployeeDao.class, 501).getDateOfBirth());
		} finally {
			EmployeeFieldEnum.resetMappedCols();
			EmployeeFieldEnum.PayFrequency.setDefaultValue(null);
		}
	}
}
