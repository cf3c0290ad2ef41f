/*
 * Caches the open company's setup in static fields. init() reads company row 1, the pay type, tax,
 * deduction and expense category lists, the first sequence-number row, the SUTA row of the company
 * state, three exemption tables kept as "id/id" string sets, and the next employee, vendor and
 * payment ids. The lookup methods scan these cached lists, so changes in the database show up only
 * after init() runs again. Without an EntityManager every list is empty, COMPANY is null and the
 * id counters start at 1. init() must run before any getNext...Id counter is used, because the
 * counters are null until then.
 */
package model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import base.PaidBy;
import base.PayPeriod;
import dbaccess.CompanyDao;
import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.ExpenseCategoryDao;
import dbaccess.SequenceNumberDao;
import dbaccess.TaxSutaDao;
import jakarta.persistence.EntityManager;

// global state of the open company, loaded from its database by init()
public final class GLB {
	private static final Logger logger = LogManager.getLogger(GLB.class);

	/**
	 * Login name of the operating system user, read once when the class loads.
	 */
	public static final String user = System.getProperty("user.name");
	public static CompanyDao COMPANY;
	public static List<CompanyPayTypeDao> PAYTYPES = new ArrayList<>();
	public static List<CompanyTaxCategoryDao> TAXES = new ArrayList<>();
	public static List<CompanyDeductionCategoryDao> DEDUCTIONS = new ArrayList<>();
	public static List<ExpenseCategoryDao> EXPENSES = new ArrayList<>();
	/**
	 * First SequenceNumberDao row by id, or null when the table is empty. The check-number methods
	 * read and write it.
	 */
	public static SequenceNumberDao SEQ;
	// SUTA row of the company state, detached, with the employee rate as a fraction
	public static TaxSutaDao TAXSUTA;

	/**
	 * Each set holds "a/b" keys from one exemption table. For example, pay type 3 and tax 12 give
	 * "3/12".
	 */
	private static Set<String> payTypeTaxes = new HashSet<>();
	private static Set<String> payTypeDeductions = new HashSet<>();
	private static Set<String> deductionTaxes = new HashSet<>();
	/**
	 * These counters are handed out in memory by the getNext methods. A reload resets them to the
	 * database max + 1.
	 */
	private static Integer nextEmployeeId;
	private static Integer nextVendorId;
	private static Integer nextPaymentId;

	private GLB() {
	}

	private static EntityManager em() {
		return DbService.getInstance().getEntityManager();
	}

	private static <T> List<T> list(Class<T> cls, String jpql) {
		// With no EntityManager a fresh empty list comes back instead of a query, so callers never
		// get null.
		return em() == null ? new ArrayList<>() : em().createQuery(jpql, cls).getResultList();
	}

	private static Set<String> pairs(String entity, String a, String b) {
		Set<String> set = new HashSet<>();
		// The JPQL is built from the entity and field names given by the callers in this class.
		// Each row holds the two selected columns.
		for (Object[] r : list(Object[].class, "select x." + a + ", x." + b + " from " + entity + " x")) {
			// A null column becomes the text "null" in the key.
			set.add(r[0] + "/" + r[1]);
		}
		return set;
	}

	// max + 1 of an integer id column
	private static int nextId(String entity, String id) {
		if (em() == null) {
			return 1;
		}
		Integer max = em().createQuery("select max(x." + id + ") from " + entity + " x", Integer.class).getSingleResult();
		// An empty table gives a null max and so 1. A max of 41 gives 42.
		return max == null ? 1 : max + 1;
	}

	public static void init() {
		EntityManager em = em();
		// The company is always the row with primary key 1.
		COMPANY = em == null ? null : em.find(CompanyDao.class, 1);
		PAYTYPES = list(CompanyPayTypeDao.class, "select x from CompanyPayTypeDao x order by x.payTypeId");
		TAXES = list(CompanyTaxCategoryDao.class, "select x from CompanyTaxCategoryDao x order by x.taxId");
		DEDUCTIONS = list(CompanyDeductionCategoryDao.class,
				"select x from CompanyDeductionCategoryDao x order by x.deductionId");
		EXPENSES = list(ExpenseCategoryDao.class, "select x from ExpenseCategoryDao x order by x.expenseCategoryId");
		List<SequenceNumberDao> seq = list(SequenceNumberDao.class, "select x from SequenceNumberDao x order by x.id");
		SEQ = seq.isEmpty() ? null : seq.get(0);
		// Cleared first so that a re-init of a company with no SUTA row does not keep the previous
		// one.
		TAXSUTA = null;
		if (COMPANY != null && COMPANY.getState() != null) {
			// The company's state code is the primary key of the SUTA table.
			TaxSutaDao suta = em.find(TaxSutaDao.class, COMPANY.getState());
			if (suta != null) {
				// Detached before the rate is changed, so the divided rate lives only in this copy
				// and is not synchronised back to the stored row.
				em.detach(suta);
				if (suta.getEmployeeRate() != null) {
					// The stored rate is a percent turned into a fraction, e.g. 0.6 becomes 0.006.
					// Dividing by 100 always terminates, so divide without a MathContext cannot
					// throw.
					suta.setEmployeeRate(suta.getEmployeeRate().divide(BigDecimal.valueOf(100)));
				}
				TAXSUTA = suta;
			}
		}
		payTypeTaxes = pairs("CompanyPayTypeTaxExemptionDao", "payTypeId", "taxId");
		payTypeDeductions = pairs("CompanyPayTypeDeductionExemptionDao", "payTypeId", "deductionId");
		deductionTaxes = pairs("CompanyDeductionTaxExemptionDao", "deductionId", "taxId");
		// The counters are reloaded on every init, so ids handed out but not yet saved may be
		// issued again.
		reloadNextEmployeeId();
		reloadNextVendorId();
		reloadNextVendorPaymentId();
		logger.info("loaded company {}: {} pay types, {} taxes, {} deductions",
				COMPANY == null ? null : COMPANY.getCompanyName(), PAYTYPES.size(), TAXES.size(), DEDUCTIONS.size());
	}

	public static CompanyTaxCategoryDao getTaxById(Integer taxId) {
		for (CompanyTaxCategoryDao t : TAXES) {
			// Returns the first cached match. A null taxId matches nothing and gives null.
			if (t.getTaxId().equals(taxId)) {
				return t;
			}
		}
		return null;
	}

	public static CompanyPayTypeDao getPayTypeById(Integer payTypeId) {
		for (CompanyPayTypeDao p : PAYTYPES) {
			if (p.getPayTypeId().equals(payTypeId)) {
				return p;
			}
		}
		return null;
	}

	// by abbreviation, name or a time-sheet alias
	public static CompanyPayTypeDao getPayTypeByName(String name) {
		if (name == null) {
			return null;
		}
		for (CompanyPayTypeDao p : PAYTYPES) {
			// The untrimmed name is tried, case-insensitively, first against the abbreviation and
			// then against the name of each cached pay type, in payTypeId order.
			if (name.equalsIgnoreCase(p.getPayTypeAbbreviation()) || name.equalsIgnoreCase(p.getPayTypeName())) {
				return p;
			}
		}
		if (em() == null) {
			return null;
		}
		List<Integer> ids = em().createQuery("select a.payTypeId from CompanyPayTypeAliasDao a"
				+ " where lower(a.payTypeAlias) = lower(:n)", Integer.class).setParameter("n", name.trim()).getResultList();
		// An alias id that is not in the cached PAYTYPES also gives null.
		return ids.isEmpty() ? null : getPayTypeById(ids.get(0));
	}

	public static CompanyDeductionCategoryDao getDeductionById(Integer deductionId) {
		for (CompanyDeductionCategoryDao d : DEDUCTIONS) {
			if (d.getDeductionId().equals(deductionId)) {
				return d;
			}
		}
		return null;
	}

	public static ExpenseCategoryDao getExpenseById(Integer expenseCategoryId) {
		for (ExpenseCategoryDao e : EXPENSES) {
			if (e.getExpenseCategoryId().equals(expenseCategoryId)) {
				return e;
			}
		}
		return null;
	}

	public static boolean isPayTypeTaxable(Integer payTypeId, int taxId) {
		// True only when this exact pair is a row of CompanyPayTypeTaxExemptionDao as loaded by
		// init().
		return payTypeTaxes.contains(payTypeId + "/" + taxId);
	}

	public static boolean isPayTypeDeductionApplicable(Integer payTypeId, Integer deductionId) {
		return payTypeDeductions.contains(payTypeId + "/" + deductionId);
	}

	public static boolean isDeductionTaxExempt(Integer deductionId, int taxId) {
		return deductionTaxes.contains(deductionId + "/" + taxId);
	}

	public static boolean isDeductionPaidByEmployee(Integer deductionId) {
		CompanyDeductionCategoryDao d = getDeductionById(deductionId);
		// A deduction that is not cached, or has a null paidBy, counts as not paid by the
		// employee.
		return d != null && PaidBy.Employee.name().equalsIgnoreCase(d.getPaidBy());
	}

	public static boolean isReportedTips(Integer payTypeId) {
		CompanyPayTypeDao p = getPayTypeById(payTypeId);
		// A null flag counts as false.
		return p != null && Boolean.TRUE.equals(p.getIsReportedTips());
	}

	public static Integer getNumberOfPays(String payFrequency) {
		PayPeriod p = PayPeriod.valueOf2(payFrequency);
		// Null when PayPeriod.valueOf2 finds no period for the text.
		return p == null ? null : p.getNumberOfPays().intValue();
	}

	public static String getCompanyCityStateZipCode() {
		if (COMPANY == null) {
			return "";
		}
		// Missing parts become empty strings, e.g. a null city with "TX" and "78701" gives ", TX
		// 78701".
		return (COMPANY.getCity() == null ? "" : COMPANY.getCity()) + ", "
				+ (COMPANY.getState() == null ? "" : COMPANY.getState()) + " "
				+ (COMPANY.getZipCode() == null ? "" : COMPANY.getZipCode());
	}

	// custom pay types start at 1000
	public static int getNewPayTypeId() {
		// nextId - 1 is the current max, or 0 on an empty table. The floor of 999 makes the first
		// custom id 1000, and a max of 1004 gives 1005.
		return Math.max(999, nextId("CompanyPayTypeDao", "payTypeId") - 1) + 1;
	}

	// custom taxes are above 1000
	public static int getNewTaxId() {
		// The floor here is 1000, so the first custom tax is 1001. A max of 1003 gives 1004.
		return Math.max(1000, nextId("CompanyTaxCategoryDao", "taxId") - 1) + 1;
	}

	// custom deductions start at 1000, as the delete rule (< 1000 is builtin) expects
	public static int getNewDeductionId() {
		return Math.max(999, nextId("CompanyDeductionCategoryDao", "deductionId") - 1) + 1;
	}

	public static Integer getNextEmployeeId() {
		// Post-increment returns the current value and then advances it. Nothing is saved, so only
		// this process sees the step.
		return nextEmployeeId++;
	}

	public static void reloadNextEmployeeId() {
		nextEmployeeId = nextId("EmployeeDao", "employeeId");
	}

	public static Integer getNextVendorId() {
		return nextVendorId++;
	}

	public static void reloadNextVendorId() {
		nextVendorId = nextId("VendorDao", "vendorId");
	}

	public static Integer getNextPaymentId() {
		return nextPaymentId++;
	}

	public static void reloadNextVendorPaymentId() {
		nextPaymentId = nextId("VendorPaymentDao", "paymentId");
	}

	public static Integer getNextDirectDepositId() {
		// Queried afresh on each call with no counter, so two calls before a save return the same
		// id.
		return nextId("DirectDepositDao", "directDepositId");
	}

	// vendor checks are written from the same check book as paychecks
	public static Integer getNextCheckNo() {
		// Needs SEQ loaded with a check number set. The counter is saved at once, so each call
		// sees the previous increment.
		int checkNo = SEQ.getCheckNumber();
		SEQ.setCheckNumber(checkNo + 1);
		saveSequenceNumber();
		return checkNo;
	}

	public static int getNextDirectDepositTrace() {
		// Read only: the trace number is not advanced here, and it defaults to 1 when SEQ or its
		// value is missing.
		return SEQ == null || SEQ.getDirectDepositTrace() == null ? 1 : SEQ.getDirectDepositTrace();
	}

	public static void saveSequenceNumber() {
		// Saves every field SEQ holds at the moment, not just the one that changed.
		DbService.getInstance().updateRecord(SEQ);
	}

	// after a paycheck import: next check id and number past the imported ones
	public static void validateSequenceNumbers() {
		if (SEQ == null) {
			return;
		}
		int nextCheckId = nextId("PaycheckDao", "checkId");
		int nextCheckNumber = nextId("PaycheckDao", "checkNumber");
		// Values are only raised, never lowered. A stored check number of 500 with an imported max
		// of 612 becomes 613, while a stored 700 stays.
		if (SEQ.getCheckId() == null || SEQ.getCheckId() < nextCheckId) {
			SEQ.setCheckId(nextCheckId);
		}
		if (SEQ.getCheckNumber() == null || SEQ.getCheckNumber() < nextCheckNumber) {
			SEQ.setCheckNumber(nextCheckNumber);
		}
		// Saved even when neither value changed.
		saveSequenceNumber();
	}
}
