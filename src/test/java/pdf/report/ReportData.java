/*
 * Builds a company for report tests and keeps in CHECKS the gross, net and per-tax amounts of
 * every paycheck it saves, so tests can compare printed report totals with sums taken straight
 * from the saved checks. make creates the company through FormsTestCompany, sets the employer SUTA
 * rate, adds two employees, saves their paychecks and three vendor payments, and leaves the
 * database connected. The static helpers filter CHECKS with a predicate, usually one from paidIn,
 * and add up gross, net or tax amounts.
 */
package pdf.report;

import base.FilingStatus;
import base.Form1099Enum;
import base.PaidBy;
import base.PayPeriod;
import base.TaxBaseCategory;

import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeeTaxCategoryDao;
import dbaccess.VendorDao;
import dbaccess.VendorPaymentDao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import model.GLB;
import model.PaycheckEditModel;
import model.PaycheckHelper;
import model.PaycheckTaxDetailModel;
import model.form.FormsTestCompany;

/** A company with two employees, their paychecks and vendor payments, saved the way the dialogs save them. */
public final class ReportData {
	/**
	 * One saved paycheck; taxes maps each tax ID to the amount the paycheck model calculated for
	 * it.
	 */
	public record Check(String employee, LocalDate payDate, BigDecimal gross, BigDecimal net, Map<Integer, BigDecimal> taxes) {
	}

	/**
	 * Shared static state, filled only by make; the sum helpers see nothing until make has run.
	 */
	public static final List<Check> CHECKS = new ArrayList<>();

	/** Ann: monthly salary, Jan-Mar; Bob: hourly, Jan-Mar and weekly from May through November. Leaves the company open. */
	public static void make(String name) throws Exception {
		// Cleared first, so calling make again does not count the same checks twice.
		CHECKS.clear();
		FormsTestCompany.company(name);
		DbService db = DbService.getInstance();
		// The same 1.5 rate is stored for all four quarters and saved before any paycheck is made,
		// so every check uses it.
		CompanyTaxCategoryDao suta = GLB.getTaxById(TaxBaseCategory.SUTAEmployer.ID);
		BigDecimal rate = new BigDecimal("1.5");
		suta.setTaxValueQ1(rate);
		suta.setTaxValueQ2(rate);
		suta.setTaxValueQ3(rate);
		suta.setTaxValueQ4(rate);
		db.updateRecord(suta);

		// Ann is paid monthly on pay type 2 at 60,000; Bob is paid bi-weekly on pay type 1 at 20.
		EmployeeDao ann = employee("Ann", "Smith", PayPeriod.Monthly, 2, "60000");
		EmployeeDao bob = employee("Bob", "Jones", PayPeriod.Biweekly, 1, "20");
		// For January to March, Bob is paid on the 14th for 80 hours and Ann on the 28th.
		for (int m = 1; m <= 3; m++) {
			paycheck(bob, LocalDate.of(2026, m, 14), "80");
			paycheck(ann, LocalDate.of(2026, m, 28), null);
		}
		// One extra Bob check on 03/28 for 72.5 hours, so Q1 has four Bob checks and three Ann
		// checks.
		paycheck(bob, LocalDate.of(2026, 3, 28), "72.5");
		// Weekly from 05/01 until the date reaches December: 05/01 + 30 weeks = 11/27, so 31
		// checks, and 12/04 stops the loop.
		for (LocalDate d = LocalDate.of(2026, 5, 1); d.getMonthValue() < 12; d = d.plusWeeks(1)) {
			paycheck(bob, d, "40");
		}
		VendorDao vendor = new VendorDao();
		vendor.setVendorId(GLB.getNextVendorId());
		vendor.setCompanyName("Mason Repairs");
		vendor.setForm1099(Form1099Enum.F1099_NEC.dispName);
		db.insertRecord(vendor);
		payment(vendor, LocalDate.of(2026, 1, 10), "1200.00");
		payment(vendor, LocalDate.of(2026, 3, 5), "850.50");
		// This payment is dated 2025, so any 2026 range holds only 1,200.00 + 850.50 = 2,050.50.
		payment(vendor, LocalDate.of(2025, 11, 3), "400.00");
	}

	public static EmployeeDao employee(String first, String last, PayPeriod frequency, int payTypeId, String payRate) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(GLB.getNextEmployeeId());
		e.setFirstName(first);
		e.setLastName(last);
		// Every name other than Ann gets the second number.
		e.setSocialSecurityNumber(first.equals("Ann") ? "111-22-3333" : "222-33-4444");
		e.setState("SC");
		e.setIncomeTaxState("SC");
		e.setStateInfo1("1");
		e.setPayFrequency(frequency.getValue());
		e.setFederalTaxFilingStatus(FilingStatus.Single.getDesc());
		e.setIsW4New(Boolean.TRUE);
		e.setFederalAllowances(0);
		DbService.getInstance().insertRecord(e);
		EmployeePayTypeDao payType = new EmployeePayTypeDao();
		payType.setEmployeeId(e.getEmployeeId());
		payType.setPayTypeId(payTypeId);
		payType.setPayRate(new BigDecimal(payRate));
		DbService.getInstance().insertRecord(payType);
		// One row per company tax category, so every tax applies to both employees.
		for (CompanyTaxCategoryDao tax : GLB.TAXES) {
			EmployeeTaxCategoryDao t = new EmployeeTaxCategoryDao();
			t.setEmployeeId(e.getEmployeeId());
			t.setTaxId(tax.getTaxId());
			DbService.getInstance().insertRecord(t);
		}
		return e;
	}

	private static void paycheck(EmployeeDao e, LocalDate payDate, String hours) throws Exception {
		PaycheckEditModel m = FormsTestCompany.paycheck(e, payDate, hours);
		// The check is saved first by FormsTestCompany.paycheck; its dates are saved after that.
		PaycheckHelper.saveTheDates(m);
		Map<Integer, BigDecimal> taxes = new HashMap<>();
		for (PaycheckTaxDetailModel t : m.getTaxDetailList()) {
			// Keyed by tax ID; a later row with the same ID would overwrite the earlier one.
			taxes.put(t.getTaxId(), t.getTaxAmount());
		}
		CHECKS.add(new Check(e.getFirstName(), payDate, m.getCheck().getGrossPay(), m.getCheck().getNetPay(), taxes));
	}

	private static void payment(VendorDao vendor, LocalDate date, String amount) {
		VendorPaymentDao p = new VendorPaymentDao();
		p.setPaymentId(GLB.getNextPaymentId());
		p.setVendorId(vendor.getVendorId());
		p.setPaymentDate(date);
		// Each payment takes the next check number.
		p.setCheckNumber(GLB.getNextCheckNo());
		p.setPaymentAmount(new BigDecimal(amount));
		p.setForm1099(vendor.getForm1099());
		p.setForm1099Box("Box 1");
		DbService.getInstance().insertRecord(p);
	}

	public static Predicate<Check> paidIn(LocalDate from, LocalDate to) {
		// Inclusive on both ends: a check paid on from or on to counts.
		return c -> !c.payDate().isBefore(from) && !c.payDate().isAfter(to);
	}

	public static BigDecimal gross(Predicate<Check> which) {
		return CHECKS.stream().filter(which).map(Check::gross).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	public static BigDecimal net(Predicate<Check> which) {
		return CHECKS.stream().filter(which).map(Check::net).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/** Sum of the given taxes (all taxes when none given). */
	public static BigDecimal taxes(Predicate<Check> which, TaxBaseCategory... categories) {
		// With no categories given, every TaxBaseCategory value is summed.
		List<TaxBaseCategory> list = categories.length == 0 ? List.of(TaxBaseCategory.values()) : List.of(categories);
		// A tax that a check lacks adds zero instead of failing.
		return CHECKS.stream().filter(which).flatMap(c -> list.stream().map(t -> c.taxes().getOrDefault(t.ID, BigDecimal.ZERO)))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	public static BigDecimal taxesPaidBy(Predicate<Check> which, PaidBy paidBy) {
		// Collects the categories whose paidBy matches and sums only those.
		return taxes(which, List.of(TaxBaseCategory.values()).stream().filter(t -> t.paidBy == paidBy).toArray(TaxBaseCategory[]::new));
	}
}
