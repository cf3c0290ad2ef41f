package model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.PaidBy;
import base.PayPeriod;
import base.PayTypeEnum;
import base.TaxBaseCategory;
import base.TaxMethod;

import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.PaycheckDao;
import dbaccess.PaycheckTaxDetailDao;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;

import model.form.FormsTestCompany;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pdf.report.ReportData;

import util.UserSettings;

/** The FICA limits and pre-tax deductions, through PaycheckEditModel as the paycheck dialogs drive it ($20/h, 50 or 80 h). */
public class PaycheckTaxRulesTest {

	/**
	 * Setup runs once for all tests, and its order matters. Each prior check gets id 900 +
	 * employee id, which is how check 904 is found below. The pay type and the custom taxes are
	 * inserted before the employees that use them.
	 */
	@BeforeAll
	static void company() throws Exception {
		UserSettings.getInstance().setWorkspaceDir(Files.createTempDirectory("ws").toString());
		FormsTestCompany.company("Rules");
		// Employee 1 is 500 under the 184,500 Social Security base. Employee 2 is at that base and
		// 500 under 200,000 for Medicare.
		employee(1, "184000.00", "184000.00");
		employee(2, "184500.00", "199500.00");
		employee(3, null, null);
		deduction(3, 1, "5"); // 401(k) 5%: pre-tax for federal and state income tax
		deduction(3, 2, "50"); // Section 125 health: pre-tax for those and FICA, FUTA
		employee(4, "184000.00", "184000.00"); // as employee 1, but that check was paid on 12/19/2025
		// This is the check employee(4, ...) inserted as 900 + 4. Moving its pay date into 2025 is
		// the only difference from employee 1.
		PaycheckDao lastYear = DbService.getInstance().findRecordById(PaycheckDao.class, 904);
		lastYear.setPayDate(LocalDate.of(2025, 12, 19));
		DbService.getInstance().updateRecord(lastYear);
		CompanyPayTypeDao piece = new CompanyPayTypeDao(); // employee 5: paid 0.50 a piece
		piece.setPayTypeId(GLB.getNewPayTypeId());
		piece.setRateType(PayTypeEnum.PerPiece.desc);
		piece.setIsPayTypeActive(true);
		DbService.getInstance().insertRecord(piece);
		GLB.init();
		// A per-piece pay type at 0.50 makes the quantity a piece count: 100 pieces give 50.00.
		ReportData.employee("E5", "Doe", PayPeriod.Biweekly, piece.getPayTypeId(), "0.50");
		// employee 6 alone has custom taxes, as the tax dialog saves them: 10% of the federal income tax, and one with no method
		customTax(TaxMethod.PercentageOfTax.name());
		// Inserted after the percentage tax, so that one is the first custom tax, the index 12 the
		// last test reads.
		customTax("");
		// Called after both custom taxes exist and before employee 6 is added; employees 1 to 5
		// were added earlier.
		GLB.init();
		employee(6, null, null);
	}

	@AfterAll
	static void close() {
		DbService.getInstance().disconnect();
	}

	// employee 1, 2, 3 in turn, with an earlier 2026 check carrying the given Social Security and Medicare wages
	private static void employee(int id, String ssWagesYtd, String medicareWagesYtd) {
		// Every employee is biweekly on pay type 1 at rate 20: 50 hours give 1,000.00 and 80 hours
		// give 1,600.00.
		ReportData.employee("E" + id, "Doe", PayPeriod.Biweekly, 1, "20");
		// Null year-to-date wages mean no earlier check at all.
		if (ssWagesYtd == null) {
			return;
		}
		PaycheckDao prior = new PaycheckDao();
		prior.setCheckId(900 + id);
		prior.setEmployeeId(id);
		prior.setPayDate(LocalDate.of(2026, 1, 2));
		DbService.getInstance().insertRecord(prior);
		priorTax(prior, TaxBaseCategory.SSTaxEmployee.ID, ssWagesYtd);
		priorTax(prior, TaxBaseCategory.MedicareTaxEmployee.ID, medicareWagesYtd);
	}

	private static void priorTax(PaycheckDao check, int taxId, String wages) {
		PaycheckTaxDetailDao t = new PaycheckTaxDetailDao();
		t.setCheckId(check.getCheckId());
		t.setEmployeeId(check.getEmployeeId());
		t.setTaxId(taxId);
		t.setTaxableIncome(new BigDecimal(wages));
		// The tax amount is 5% of the wages, e.g. 184,000.00 gives 9,200.00.
		t.setTaxAmount(new BigDecimal(wages).multiply(new BigDecimal("0.05")));
		DbService.getInstance().insertRecord(t);
	}

	public static void deduction(int employeeId, int deductionId, String value) {
		EmployeeDeductionCategoryDao d = new EmployeeDeductionCategoryDao();
		d.setEmployeeId(employeeId);
		d.setDeductionId(deductionId);
		d.setDeductionValueQ1(new BigDecimal(value));
		DbService.getInstance().insertRecord(d);
	}

	private static void customTax(String method) {
		CompanyTaxCategoryDao t = new CompanyTaxCategoryDao();
		t.setTaxId(GLB.getNewTaxId());
		t.setPaidBy(PaidBy.Employee.name());
		t.setTaxMethod(method);
		// A value of 10 with the federal income tax as its base gives 10% of that tax under
		// PercentageOfTax.
		t.setTaxValueQ1(new BigDecimal("10"));
		t.setTaxIdOfPercentageChoice(TaxBaseCategory.FederalIncomeTax.ID);
		t.setIsTaxActive(true);
		DbService.getInstance().insertRecord(t);
	}

	private static PaycheckEditModel paycheck(int employeeId, String hours) throws Exception {
		// The check is built in memory and never persisted here, so each test starts from the same
		// setup data.
		PaycheckEditModel m = new PaycheckEditModel(DbService.getInstance().findRecordById(EmployeeDao.class, employeeId));
		// QTY of the first pay detail holds the hours, or the pieces for employee 5.
		m.updatePayDetail(m.getPayDetailList().get(0), "QTY", hours);
		return m;
	}

	private static PaycheckTaxDetailModel tax(PaycheckEditModel m, TaxBaseCategory category) {
		// get() throws NoSuchElementException when the category is not on the check.
		return m.getTaxDetailList().stream().filter(t -> t.getTaxId() == category.ID).findFirst().get();
	}

	@Test
	void socialSecurityStopsAtTheWageBase() throws Exception {
		// 184,000 earlier: only 500 of the 1,000 is under the 184,500 base, 6.2% = 31.00 each side
		PaycheckEditModel under = paycheck(1, "50");
		assertEquals(new BigDecimal("500.00"), tax(under, TaxBaseCategory.SSTaxEmployee).getTaxableIncome());
		assertEquals(new BigDecimal("31.00"), tax(under, TaxBaseCategory.SSTaxEmployee).getTaxAmount());
		assertEquals(new BigDecimal("31.00"), tax(under, TaxBaseCategory.SSTaxEmployer).getTaxAmount());
		// base already reached: nothing more
		assertEquals(0, BigDecimal.ZERO.compareTo(tax(paycheck(2, "50"), TaxBaseCategory.SSTaxEmployee).getTaxAmount()));
	}

	@Test
	void additionalMedicareOnWagesAboveTwoHundredThousand() throws Exception {
		// 199,500 earlier: 500 of the 1,000 is above 200,000; employee 1.45% x 1,000 + 0.9% x 500 = 19.00, employer 14.50
		PaycheckEditModel over = paycheck(2, "50");
		assertEquals(new BigDecimal("19.00"), tax(over, TaxBaseCategory.MedicareTaxEmployee).getTaxAmount());
		assertEquals(new BigDecimal("14.50"), tax(over, TaxBaseCategory.MedicareTaxEmployer).getTaxAmount());
		// Employee 1 at 184,000 stays under 200,000: 1.45% x 1,000 = 14.50, with no additional
		// Medicare.
		assertEquals(new BigDecimal("14.50"), tax(paycheck(1, "50"), TaxBaseCategory.MedicareTaxEmployee).getTaxAmount());
	}

	@Test
	void preTaxDeductionsLowerTaxableWages() throws Exception {
		// 1,600 gross; 401(k) 80.00 and health 50.00
		PaycheckEditModel m = paycheck(3, "80");
		assertEquals(new BigDecimal("130.00"), m.getCheck().getTotalDeduction());
		// FICA wages drop by the health deduction only: 1,600 - 50 = 1,550. Income tax wages drop
		// by both: 1,600 - 80 - 50 = 1,470.
		assertEquals(new BigDecimal("1550.00"), tax(m, TaxBaseCategory.SSTaxEmployee).getTaxableIncome());
		assertEquals(new BigDecimal("1550.00"), tax(m, TaxBaseCategory.MedicareTaxEmployee).getTaxableIncome());
		assertEquals(new BigDecimal("1470.00"), tax(m, TaxBaseCategory.FederalIncomeTax).getTaxableIncome());
		assertEquals(new BigDecimal("1470.00"), tax(m, TaxBaseCategory.StateIncomeTax).getTaxableIncome());
		// the federal withholding is figured on the lowered wages: (1470 x 26 - 8,600 -> 1,240 + 12% x 9,720)/26
		assertEquals(new BigDecimal("92.55"), tax(m, TaxBaseCategory.FederalIncomeTax).getTaxAmount());
	}

	@Test
	void priorYearWagesDoNotCountTowardTheWageBase() throws Exception {
		// the 184,000 was paid in 2025: all of the 1,000 is under the 2026 base, 6.2% = 62.00
		PaycheckEditModel m = paycheck(4, "50");
		assertEquals(new BigDecimal("1000.00"), tax(m, TaxBaseCategory.SSTaxEmployee).getTaxableIncome());
		assertEquals(new BigDecimal("62.00"), tax(m, TaxBaseCategory.SSTaxEmployee).getTaxAmount());
	}

	@Test
	void perPiecePayIsQuantityTimesRate() throws Exception {
		assertEquals(new BigDecimal("50.00"), paycheck(5, "100").getCheck().getGrossPay());
	}

	@Test
	void customTaxPercentageOfFederalIncomeTax() throws Exception {
		// federal withholding 10% x (1,000 x 26 - 8,600 - 7,500)/26 = 38.08, 10% of it 3.81; the tax with no method is skipped
		PaycheckEditModel m = paycheck(6, "50");
		assertEquals(new BigDecimal("38.08"), tax(m, TaxBaseCategory.FederalIncomeTax).getTaxAmount());
		// the custom taxes follow the 12 built-in ones
		assertEquals(new BigDecimal("3.81"), m.getTaxDetailList().get(12).getTaxAmount());
	}
}
