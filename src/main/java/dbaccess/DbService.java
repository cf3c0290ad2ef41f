/*
 * Singleton gateway to one company's H2 database file at a time. connectToDatabase opens a JPA
 * factory for the "payroll" unit over the file named after the company in the user's database
 * folder, and every read and write then goes through the single EntityManager it keeps; static
 * methods create a database from the bundled schema and data scripts or copy one file to another,
 * closing the open company first when its file is the target. Writes run inside inTransaction and
 * report failure through the shared static msg that getMsg returns instead of throwing, and reads
 * built on query() return empty lists while disconnected. CSV import has two steps: prepareImport
 * builds a native UPDATE and INSERT per table from the mapped fields, then upsert converts each
 * row and runs them over the session's JDBC connection.
 */
package dbaccess;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.RunScript;
import org.hibernate.Session;

import base.Consts;
import base.Form1099Enum;
import base.TaxBaseCategory;
import field.CompanyFieldEnum;
import field.EmployeeFieldEnum;
import field.EmployeePayTypeFieldEnum;
import field.ImportField;
import field.PaycheckDeductionDetailFieldEnum;
import field.PaycheckFieldEnum;
import field.PaycheckFieldTypeEnum;
import field.PaycheckPayDetailFieldEnum;
import field.PaycheckTaxDetailFieldEnum;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Persistence;
import jakarta.persistence.TypedQuery;
import model.GLB;
import model.dashboard.GrossPayByMonthDTO;
import model.dashboard.VendorPaymentByMonthDTO;
import model.form.EmployeeGrossPaySumDTO;
import model.form.FederalTaxDeposit;
import model.form.FutaEmployeeQuarterlySumDTO;
import model.report.EmployeeHoursWorkedDetailDTO;
import model.report.EmployeeHoursWorkedSumDTO;
import model.report.EmployeeIncomeAndTaxDetailDTO;
import model.report.EmployeeIncomeAndTaxSumDTO;
import model.report.EmployeeIncomeSummaryDTO;
import util.UserSettings;

public class DbService {
	private static final Logger logger = LogManager.getLogger(DbService.class);
	/**
	 * H2 adds this extension to the path in the file URL, so paths kept here omit it and each file
	 * check appends it.
	 */
	private static final String DB_EXT = ".mv.db";
	/**
	 * Named JPQL texts, filled once by the static block; the name is what callers pass to
	 * deleteRecordsForId, getRecordCountById and the two exemption finders, and a delete entry may
	 * hold several statements joined by ';'.
	 */
	private static final Map<String, String> QUERIES = new HashMap<>();
	/**
	 * The five tax ids summed by form941TaxesBy, so the monthly totals and the liability list
	 * cover income tax plus both shares of Social Security and Medicare.
	 */
	private static final List<Integer> FORM941_TAXES = List.of(TaxBaseCategory.FederalIncomeTax.ID,
			TaxBaseCategory.SSTaxEmployee.ID, TaxBaseCategory.SSTaxEmployer.ID,
			TaxBaseCategory.MedicareTaxEmployee.ID, TaxBaseCategory.MedicareTaxEmployer.ID);
	/**
	 * Created lazily by getInstance; the static release and cloneDB only read it, so with no
	 * instance yet there is no open file for them to close or checkpoint.
	 */
	private static DbService instance;
	/**
	 * Outcome text of the last operation, static and shared by instance and static methods: each
	 * operation resets it to empty, and fail or a validation step fills it, so getMsg after a
	 * false return gives the reason.
	 */
	private static String msg = "";

	/**
	 * Both null while disconnected; em is the one EntityManager that every query and transaction
	 * uses, and isConnected tests it.
	 */
	private EntityManagerFactory emf;
	private EntityManager em;
	/**
	 * Path of the open company without the file extension; release and cloneDB compare it with
	 * their arguments to find the open file.
	 */
	private String dbPath;
	/**
	 * Statements built by prepareImport, keyed by table name; disconnect clears them, so after a
	 * new connection they must be prepared again before any upsert.
	 */
	private final Map<String, ImportQuery> importQueries = new HashMap<>();

	static {
		// Each row gives the query name, the entity name without its Dao suffix, and the key
		// property: the vendor row becomes "delete from VendorDao x where x.vendorId = :id".
		String[][] deletes = { { "query_delete_check_pay_type_detail", "PaycheckPayTypeDetail", "checkId" },
				{ "query_delete_check_tax_detail", "PaycheckTaxDetail", "checkId" },
				{ "query_delete_check_deduction_detail", "PaycheckDeductionDetail", "checkId" },
				{ "query_delete_check", "Paycheck", "checkId" },
				{ "query_delete_employee", "Employee", "employeeId" },
				{ "query_delete_EmployeeDeductionCategory_for_employee", "EmployeeDeductionCategory", "employeeId" },
				{ "query_delete_EmployeeTaxCategory_for_employee", "EmployeeTaxCategory", "employeeId" },
				{ "query_delete_EmployeePayType_for_employee", "EmployeePayType", "employeeId" },
				{ "query_delete_vendor", "Vendor", "vendorId" },
				{ "query_delete_vendor_payment", "VendorPayment", "paymentId" },
				{ "query_delete_CompanyPayTypeDeductionExemption_for_payType", "CompanyPayTypeDeductionExemption", "payTypeId" },
				{ "query_delete_CompanyPayTypeTaxExemption_for_payType", "CompanyPayTypeTaxExemption", "payTypeId" },
				{ "query_delete_CompanyPayTypeAlias_for_payType", "CompanyPayTypeAlias", "payTypeId" },
				{ "query_delete_EmployeePayType_for_payType", "EmployeePayType", "payTypeId" },
				{ "query_delete_CompanyPayType", "CompanyPayType", "payTypeId" },
				{ "query_delete_CompanyDeductionTaxExemption_for_tax", "CompanyDeductionTaxExemption", "taxId" },
				{ "query_delete_CompanyPayTypeTaxExemption_for_tax", "CompanyPayTypeTaxExemption", "taxId" },
				{ "query_delete_EmployeeTaxCategory_for_tax", "EmployeeTaxCategory", "taxId" },
				{ "query_delete_CompanyDeductionTaxExemption_for_deduction", "CompanyDeductionTaxExemption", "deductionId" },
				{ "query_delete_CompanyPayTypeDeductionExemption_for_deduction", "CompanyPayTypeDeductionExemption", "deductionId" },
				{ "query_delete_EmployeeDeductionCategory_for_deduction", "EmployeeDeductionCategory", "deductionId" } };
		for (String[] d : deletes) {
			QUERIES.put(d[0], "delete from " + d[1] + "Dao x where x." + d[2] + " = :id");
		}
		// a check's local tax rows go with its tax detail rows
		QUERIES.put("query_delete_check_tax_detail", QUERIES.get("query_delete_check_tax_detail")
				+ ";delete from PaycheckTaxJurisdictionDetailDao x where x.checkId = :id");
		// Same pattern for counts: the first row yields "select count(x) from PaycheckDao x where
		// x.employeeId = :id".
		String[][] counts = { { "query_employee_check_count", "Paycheck", "employeeId" },
				{ "query_vendor_payment_count", "VendorPayment", "vendorId" },
				{ "query_check_pay_type_count", "PaycheckPayTypeDetail", "payTypeId" },
				{ "query_check_tax_count", "PaycheckTaxDetail", "taxId" },
				{ "query_check_deduction_count", "PaycheckDeductionDetail", "deductionId" } };
		for (String[] c : counts) {
			QUERIES.put(c[0], "select count(x) from " + c[1] + "Dao x where x." + c[2] + " = :id");
		}
		// Exemption lookups from either side of each link table, ordered by the id of the other
		// side.
		QUERIES.put("query_DeductionTaxExemption_by_deduction",
				"select x from CompanyDeductionTaxExemptionDao x where x.deductionId = :id order by x.taxId");
		QUERIES.put("query_DeductionTaxExemption_by_tax",
				"select x from CompanyDeductionTaxExemptionDao x where x.taxId = :id order by x.deductionId");
		QUERIES.put("query_CompanyPayTypeTaxExemptionDao_by_tax",
				"select x from CompanyPayTypeTaxExemptionDao x where x.taxId = :id order by x.payTypeId");
		QUERIES.put("query_CompanyPayTypeTaxExemptionDao_by_payType",
				"select x from CompanyPayTypeTaxExemptionDao x where x.payTypeId = :id order by x.taxId");
	}

	private DbService() {
	}

	/**
	 * Synchronized so that two threads asking at once still share one instance and therefore one
	 * connection.
	 */
	public static synchronized DbService getInstance() {
		if (instance == null) {
			instance = new DbService();
		}
		return instance;
	}

	public static String getMsg() {
		return msg;
	}

	/**
	 * Walks to the innermost cause so msg shows the database's own message rather than a JPA
	 * wrapper's, while the log keeps the whole chain; a root cause without a message yields "what:
	 * null".
	 */
	private static void fail(String what, Exception e) {
		Throwable t = e;
		while (t.getCause() != null) {
			t = t.getCause();
		}
		msg = what + ": " + t.getMessage();
		logger.error(msg, e);
	}

	// ---------------------------------------------------------------- connection and files

	public EntityManager getEntityManager() {
		// Null while disconnected; a caller holding it shares the persistence context that this
		// class clears after bulk deletes, failed transactions and imports.
		return em;
	}

	public boolean isConnected() {
		return em != null;
	}

	/**
	 * Synchronized and starting with disconnect, so at most one company is open and a failed open
	 * leaves none; GLB.init runs after success and after failure alike, and the timing is logged
	 * in both cases.
	 */
	public synchronized void connectToDatabase(String companyName) {
		disconnect();
		msg = "";
		long start = System.currentTimeMillis();
		String path = dbPathOf(companyName);
		try {
			// H2 creates an empty database for a missing file, so the file is checked first and a
			// wrong name fails instead of opening a blank company.
			if (!new File(path + DB_EXT).isFile()) {
				throw new IllegalStateException("no file " + path + DB_EXT);
			}
			Map<String, Object> props = new HashMap<>();
			// Same URL form, user and empty password as createDB uses when it builds the file, so
			// the files it creates open here.
			props.put("jakarta.persistence.jdbc.url", "jdbc:h2:file:" + path);
			props.put("jakarta.persistence.jdbc.user", "sa");
			props.put("jakarta.persistence.jdbc.password", "");
			// H2 dialect known up front: no JDBC metadata lookup at boot
			props.put("jakarta.persistence.database-product-name", "H2");
			props.put("jakarta.persistence.database-major-version", "2");
			props.put("jakarta.persistence.database-minor-version", "3");
			props.put("hibernate.boot.allow_jdbc_metadata_access", "false");
			props.put("hibernate.connection.pool_size", "2");
			emf = Persistence.createEntityManagerFactory("payroll", props);
			em = emf.createEntityManager();
			// dbPath is set only once both factory and manager exist, so release never matches a
			// half-opened company.
			dbPath = path;
			GLB.init();
		} catch (RuntimeException e) {
			fail("Cannot open company database " + companyName, e);
			disconnect();
			GLB.init();
		}
		logger.info("connected to {} in {} ms", companyName, System.currentTimeMillis() - start);
	}

	/**
	 * Can be called when nothing is open: each close is guarded, and every field is reset, so
	 * isConnected turns false and prepared imports must be rebuilt.
	 */
	public synchronized void disconnect() {
		if (em != null && em.isOpen()) {
			em.close();
		}
		if (emf != null && emf.isOpen()) {
			emf.close();
		}
		em = null;
		emf = null;
		dbPath = null;
		importQueries.clear();
	}

	/**
	 * Joins the user's database folder and the company name with File.separator and no extension:
	 * folder "/data" and name "Demo" give "/data/Demo", whose file is "/data/Demo.mv.db".
	 */
	private static String dbPathOf(String companyName) {
		return UserSettings.getInstance().getDbDir() + File.separator + companyName;
	}

	private static boolean isValidName(String name) {
		// Rejects null, blank names, leading or trailing spaces and any of \ / : * ? " < > | ; so
		// "Demo Co" passes, while " Demo Co" and "A/B" fail.
		return name != null && !name.isBlank() && name.equals(name.trim()) && !name.matches(".*[\\\\/:*?\"<>|;].*");
	}

	// closes the open company when it is the file about to be replaced
	private static void release(String path) {
		// Compares the full path without extension with the open one, so only the exact same file
		// closes the connection.
		if (instance != null && path.equals(instance.dbPath)) {
			instance.disconnect();
		}
	}

	public static int validateCreateDB(String companyName) {
		// Returns 0 when the name is usable and no file exists, 1 for a bad name or no database
		// folder, and 3 when the file already exists; code 2 belongs to validateCloneDB.
		if (!isValidName(companyName) || UserSettings.getInstance().getDbDir() == null) {
			return 1;
		}
		return new File(dbPathOf(companyName) + DB_EXT).exists() ? 3 : 0;
	}

	public static boolean createDB(String companyName) {
		msg = "";
		// Only code 1 stops here: a company whose file exists (code 3) is deleted and rebuilt, so
		// its data is replaced by a fresh database; release comes before the delete so the open
		// company's file is closed first.
		if (validateCreateDB(companyName) == 1) {
			msg = "Invalid company name: " + companyName;
			return false;
		}
		String path = dbPathOf(companyName);
		release(path);
		try {
			Files.createDirectories(Path.of(UserSettings.getInstance().getDbDir()));
			Files.deleteIfExists(Path.of(path + DB_EXT));
			Files.deleteIfExists(Path.of(path + ".trace.db"));
			// Opening the URL creates the new file; the schema script runs before the data script,
			// whose rows need its tables.
			try (Connection conn = DriverManager.getConnection("jdbc:h2:file:" + path, "sa", "")) {
				runScript(conn, "/db/schema.sql");
				runScript(conn, "/db/data.sql");
			}
			logger.info("created company database {}", path);
			return true;
		} catch (Exception e) {
			fail("Cannot create company database " + companyName, e);
			return false;
		}
	}

	private static void runScript(Connection conn, String resource) throws Exception {
		// Reads the script from the classpath as UTF-8; a missing resource throws instead of
		// silently running nothing.
		try (InputStream in = DbService.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("missing resource " + resource);
			}
			RunScript.execute(conn, new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	public static int validateCloneDB(String srcPath, String dstPath) {
		// the new name is all that follows the company folder (a '/' in it is refused)
		String dbDir = UserSettings.getInstance().getDbDir() + File.separator;
		if (dstPath == null || !dstPath.startsWith(dbDir) || !isValidName(dstPath.substring(dbDir.length()))) {
			return 1;
		}
		if (srcPath == null || !new File(srcPath + DB_EXT).isFile()) {
			return 2;
		}
		return new File(dstPath + DB_EXT).exists() ? 3 : 0;
	}

	public static boolean cloneDB(String srcPath, String dstPath) {
		// Does not run validateCloneDB itself and replaces an existing target; the target is
		// released first so the open company's file is not overwritten under H2, and a stale trace
		// file of the target is removed.
		msg = "";
		try {
			release(dstPath);
			if (instance != null && srcPath.equals(instance.dbPath)) {
				// write the open source database to its file before copying it
				instance.inTransaction("Checkpoint failed", m -> m.createNativeQuery("CHECKPOINT SYNC").executeUpdate());
			}
			Files.copy(Path.of(srcPath + DB_EXT), Path.of(dstPath + DB_EXT), StandardCopyOption.REPLACE_EXISTING);
			Files.deleteIfExists(Path.of(dstPath + ".trace.db"));
			logger.info("cloned {} to {}", srcPath, dstPath);
			return true;
		} catch (Exception e) {
			fail("Cannot copy " + srcPath + " to " + dstPath, e);
			return false;
		}
	}

	// ---------------------------------------------------------------- generic CRUD

	private boolean inTransaction(String what, Consumer<EntityManager> work) {
		// Resets msg, then runs the work in one resource-local transaction: true after commit,
		// false when not connected or when the work throws a runtime exception, which fail records
		// and which is rolled back. Callers get no exception, only the boolean and msg.
		msg = "";
		if (em == null) {
			msg = what + ": not connected to a database";
			return false;
		}
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			work.accept(em);
			tx.commit();
			return true;
		} catch (RuntimeException e) {
			fail(what, e);
			if (tx.isActive()) {
				tx.rollback();
			}
			// drop the failed changes so that they are not flushed again by the next commit
			em.clear();
			return false;
		}
	}

	private Object findExisting(Object entity) {
		// Looks up the stored row with the same identifier as the given entity; an entity without
		// an id counts as new, and the result is the managed copy, not the argument.
		Object id = emf.getPersistenceUnitUtil().getIdentifier(entity);
		return id == null ? null : em.find(entity.getClass(), id);
	}

	public void insertRecord(Object entity) {
		// Acts as an upsert: an entity already managed needs no call because commit flushes its
		// changes, one whose id exists in the database is merged onto that row, and any other is
		// persisted.
		inTransaction("Insert failed", m -> {
			if (!m.contains(entity)) {
				if (findExisting(entity) != null) {
					m.merge(entity);
				} else {
					m.persist(entity);
				}
			}
		});
	}

	public void updateRecord(Object entity) {
		// merge copies the entity onto a managed instance, inserting it when no row has its id;
		// the argument itself stays unmanaged, so later changes to it need another call.
		inTransaction("Update failed", m -> m.merge(entity));
	}

	public void deleteRecord(Object entity) {
		// Removes the managed copy found by id, so a detached argument works; nothing happens when
		// the id is null or no row matches.
		inTransaction("Delete failed", m -> {
			Object found = findExisting(entity);
			if (found != null) {
				m.remove(found);
			}
		});
	}

	public <T> T findRecordById(Class<T> cls, Object id) {
		// Returns null both when disconnected and when no row has the id.
		return em == null ? null : em.find(cls, id);
	}

	public void deleteRecordsForId(String queryName, Integer id) {
		// Runs each ';'-separated statement of the named entry in one transaction, so
		// query_delete_check_tax_detail removes a check's tax and local tax rows together or not
		// at all; an unknown name throws inside the work and ends as a false result with msg set.
		if (inTransaction("Delete failed", m -> {
			for (String jpql : QUERIES.get(queryName).split(";")) {
				m.createQuery(jpql).setParameter("id", id).executeUpdate();
			}
		})) {
			// bulk deletes bypass the persistence context
			em.clear();
		}
	}

	public long getRecordCountById(String queryName, Integer id) {
		// Runs outside inTransaction and needs an open connection, since em is used with no null
		// check; the named entry must be one of the count queries.
		return em.createQuery(QUERIES.get(queryName), Long.class).setParameter("id", id).getSingleResult();
	}

	// ---------------------------------------------------------------- query helpers

	private <T> List<T> query(Class<T> cls, String jpql, Object... params) {
		// Parameters come as name and value pairs: ("e", 5, "y", 7) binds :e to 5 and :y to 7, so
		// the array must have an even length.
		if (em == null) {
			return new ArrayList<>();
		}
		TypedQuery<T> q = em.createQuery(jpql, cls);
		for (int i = 0; i < params.length; i += 2) {
			q.setParameter((String) params[i], params[i + 1]);
		}
		return q.getResultList();
	}

	// checks with a pay date in [from, to]
	private <T> List<T> inRange(Class<T> cls, String jpql, LocalDate from, LocalDate to) {
		// Both bounds are inclusive, as RANGE uses between.
		return query(cls, jpql, "from", from, "to", to);
	}

	/**
	 * Fragments padded with spaces so they can be spliced between "where", "and" and "group by";
	 * RANGE names p, so the query must alias PaycheckDao as p, and CHECK_DETAIL ends in "and" for
	 * the condition that follows.
	 */
	private static final String RANGE = " p.payDate between :from and :to ";
	private static final String CHECK_DETAIL = " p.checkId = d.checkId and ";

	// ---------------------------------------------------------------- company

	public List<StateDao> findStates() {
		return query(StateDao.class, "select s from StateDao s order by s.stateAbbrev");
	}

	public List<CompanyDeductionTaxExemptionDao> findDeductionExemptionList(String queryName, Integer id) {
		// queryName chooses the direction, by deduction or by tax, and id is bound to that side.
		return query(CompanyDeductionTaxExemptionDao.class, QUERIES.get(queryName), "id", id);
	}

	public List<CompanyPayTypeTaxExemptionDao> findPayTypeTaxExemptionList(String queryName, Integer id) {
		return query(CompanyPayTypeTaxExemptionDao.class, QUERIES.get(queryName), "id", id);
	}

	public List<CompanyPayTypeDeductionExemptionDao> findPayTypeDeductionList(Integer payTypeId) {
		return query(CompanyPayTypeDeductionExemptionDao.class,
				"select x from CompanyPayTypeDeductionExemptionDao x where x.payTypeId = :id order by x.deductionId",
				"id", payTypeId);
	}

	// ---------------------------------------------------------------- employee

	public List<EmployeeDao> findAllEmployees() {
		return query(EmployeeDao.class, "select e from EmployeeDao e order by e.employeeId");
	}

	public List<EmployeeDao> findEmployeeByName(String firstName, String lastName) {
		// Case-insensitive match on the legal first and last name, or on a chosen-name row of the
		// employee; since only EmployeeDao is selected, an employee matching both ways still
		// appears once.
		return query(EmployeeDao.class, "select e from EmployeeDao e where (lower(e.firstName) = lower(:f)"
				+ " and lower(e.lastName) = lower(:l)) or e.employeeId in (select c.employeeId from EmployeeChosenNameDao c"
				+ " where lower(c.firstName) = lower(:f) and lower(c.lastName) = lower(:l)) order by e.employeeId",
				"f", firstName, "l", lastName);
	}

	public List<EmployeeDao> findEmployeeByFullName(String fullName) {
		// Compares first name, one space and last name, ignoring case, after trimming only the
		// outer spaces of the argument: "ann lee" finds Ann Lee, while "Ann  Lee" with two spaces
		// does not.
		return query(EmployeeDao.class, "select e from EmployeeDao e where lower(concat(e.firstName, ' ', e.lastName))"
				+ " = lower(:n) order by e.employeeId", "n", fullName.trim());
	}

	public Long findEmployeeCount() {
		// The list is empty only when disconnected, which then reads as zero employees.
		List<Long> n = query(Long.class, "select count(e) from EmployeeDao e");
		return n.isEmpty() ? 0L : n.get(0);
	}

	public List<EmployeePayTypeDao> findEmployeePayTypeDaoList(Integer employeeId) {
		return query(EmployeePayTypeDao.class,
				"select x from EmployeePayTypeDao x where x.employeeId = :id order by x.payTypeId", "id", employeeId);
	}

	public List<EmployeeTaxCategoryDao> findEmployeeTaxDaoList(Integer employeeId) {
		return query(EmployeeTaxCategoryDao.class,
				"select x from EmployeeTaxCategoryDao x where x.employeeId = :id order by x.taxId", "id", employeeId);
	}

	public List<EmployeeDeductionCategoryDao> findEmployeeDeductionDaoList(Integer employeeId) {
		return query(EmployeeDeductionCategoryDao.class,
				"select x from EmployeeDeductionCategoryDao x where x.employeeId = :id order by x.deductionId", "id",
				employeeId);
	}

	public List<EmployeePayTypeDTO> findEmployeePayTypeList(Integer employeeId) {
		// Joins the employee's pay types to the company definitions and keeps only active company
		// pay types, so an assigned but inactive one is left out.
		return query(EmployeePayTypeDTO.class, "select new dbaccess.EmployeePayTypeDTO(c.payTypeId, c.payTypeName,"
				+ " c.payTypeAbbreviation, c.rateType, x.payRate, c.isReportedTips, c.isOmittedFromNetPay)"
				+ " from EmployeePayTypeDao x, CompanyPayTypeDao c where c.payTypeId = x.payTypeId"
				+ " and x.employeeId = :id and c.isPayTypeActive = true order by c.payTypeId", "id", employeeId);
	}

	public List<EmployeeTaxCategoryDTO> findEmployeeTaxCategoryList(Integer employeeId) {
		// Unlike the pay type list, inactive taxes stay in, with their active flag passed to the
		// DTO.
		return query(EmployeeTaxCategoryDTO.class, "select new dbaccess.EmployeeTaxCategoryDTO(c.taxId, c.taxTitle,"
				+ " c.paidBy, c.isTaxActive) from EmployeeTaxCategoryDao x, CompanyTaxCategoryDao c"
				+ " where c.taxId = x.taxId and x.employeeId = :id order by c.taxId", "id", employeeId);
	}

	// YTD sums of one employee's checks; with a check id: the checks before it (ending earlier, or the same day with a lower id)
	private List<Object[]> ytd(String detail, String key, String sums, Integer employeeId, LocalDate endDate,
			Integer checkId) {
		// The year comes from Consts.taxyear, not from the cutoff, and the cutoff compares period
		// end dates: with checks 10 and 12 ending on one day and check 11 ending later, that day's
		// endDate and checkId 12 sum check 10 only. :d and :c are bound only when a check id is
		// given.
		String jpql = "select d." + key + ", " + sums + " from " + detail + " d, PaycheckDao p where" + CHECK_DETAIL
				+ " p.employeeId = :e and extract(year from p.payDate) = :y"
				+ (checkId == null ? "" : " and (p.endDate < :d or (p.endDate = :d and p.checkId < :c))")
				+ " group by d." + key;
		return checkId == null ? query(Object[].class, jpql, "e", employeeId, "y", Consts.taxyear)
				: query(Object[].class, jpql, "e", employeeId, "c", checkId, "d", endDate, "y", Consts.taxyear);
	}

	private Hashtable<Integer, BigDecimal> payTypeYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		// Maps each pay type to its summed pay value; a pay type without detail rows is absent
		// rather than zero, and coalesce keeps the values non-null, as Hashtable requires.
		Hashtable<Integer, BigDecimal> t = new Hashtable<>();
		for (Object[] r : ytd("PaycheckPayTypeDetailDao", "payTypeId", "coalesce(sum(d.payValue), 0)", employeeId,
				endDate, checkId)) {
			t.put((Integer) r[0], (BigDecimal) r[1]);
		}
		return t;
	}

	private Hashtable<Integer, EmployeeTaxYTD> taxYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		Hashtable<Integer, EmployeeTaxYTD> t = new Hashtable<>();
		for (Object[] r : ytd("PaycheckTaxDetailDao", "taxId",
				"coalesce(sum(d.taxAmount), 0), coalesce(sum(d.taxableIncome), 0)", employeeId, endDate, checkId)) {
			// Each entry holds the summed tax first and the summed taxable income second, matching
			// the select order.
			t.put((Integer) r[0], new EmployeeTaxYTD((BigDecimal) r[1], (BigDecimal) r[2]));
		}
		return t;
	}

	private Hashtable<Integer, EmployeeDeductionYTD> deductionYTD(Integer employeeId, LocalDate endDate,
			Integer checkId) {
		Hashtable<Integer, EmployeeDeductionYTD> t = new Hashtable<>();
		for (Object[] r : ytd("PaycheckDeductionDetailDao", "deductionId",
				"coalesce(sum(d.deductionAmount), 0), coalesce(sum(d.deductionBase), 0)", employeeId, endDate,
				checkId)) {
			t.put((Integer) r[0], new EmployeeDeductionYTD((BigDecimal) r[1], (BigDecimal) r[2]));
		}
		return t;
	}

	public Hashtable<Integer, BigDecimal> findEmployeePayTypeAll(Integer employeeId) {
		// No cutoff and no check id: the whole tax year of the employee.
		return payTypeYTD(employeeId, null, null);
	}

	public Hashtable<Integer, EmployeeTaxYTD> findEmployeeTaxAll(Integer employeeId) {
		return taxYTD(employeeId, null, null);
	}

	public Hashtable<Integer, EmployeeDeductionYTD> findEmployeeDeductionAll(Integer employeeId) {
		return deductionYTD(employeeId, null, null);
	}

	// callers use Integer and Long key types; the keys are Integer
	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, BigDecimal> findEmployeePayTypeYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		// The unchecked cast leaves the keys as Integer, so a get with a Long key finds nothing,
		// since an Integer never equals a Long.
		return (Hashtable<K, BigDecimal>) (Hashtable<?, ?>) payTypeYTD(employeeId, endDate, checkId);
	}

	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, EmployeeTaxYTD> findEmployeeTaxYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		return (Hashtable<K, EmployeeTaxYTD>) (Hashtable<?, ?>) taxYTD(employeeId, endDate, checkId);
	}

	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, EmployeeDeductionYTD> findEmployeeDeductionYTD(Integer employeeId, LocalDate endDate,
			Integer checkId) {
		return (Hashtable<K, EmployeeDeductionYTD>) (Hashtable<?, ?>) deductionYTD(employeeId, endDate, checkId);
	}

	// ---------------------------------------------------------------- paycheck and direct deposit

	public List<PaycheckDTO> findPaycheckList() {
		// Newest pay date first, then the higher check number first within one date; checks whose
		// employee row is gone drop out of the join.
		return query(PaycheckDTO.class, "select new dbaccess.PaycheckDTO(p.checkId, p.checkNumber, p.employeeId,"
				+ " e.firstName, e.lastName, p.payDate, p.beginDate, p.endDate, p.grossPay, p.netPay, p.isDirectDeposit)"
				+ " from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId"
				+ " order by p.payDate desc, p.checkNumber desc");
	}

	public List<PaycheckPayTypeDetailDao> findCheckPayTypeDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckPayTypeDetailDao.class,
				"select d from PaycheckPayTypeDetailDao d where d.checkId = :c order by d.payTypeId", "c", checkId);
	}

	public List<PaycheckTaxDetailDao> findCheckTaxDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckTaxDetailDao.class,
				"select d from PaycheckTaxDetailDao d where d.checkId = :c order by d.taxId", "c", checkId);
	}

	public List<PaycheckDeductionDetailDao> findCheckDeductionDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckDeductionDetailDao.class,
				"select d from PaycheckDeductionDetailDao d where d.checkId = :c order by d.deductionId", "c", checkId);
	}

	public List<PaycheckTaxJurisdictionDetailDao> findCheckTaxJurisdictionDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckTaxJurisdictionDetailDao.class, "select d from PaycheckTaxJurisdictionDetailDao d"
				+ " where d.checkId = :c order by d.taxId, d.taxJurisdiction", "c", checkId);
	}

	public List<PaycheckEmployeeYTDDTO> findPaycheckYTD(Integer employeeId, LocalDate payDate, Integer checkId) {
		// Unlike ytd, the cutoff uses the pay date and the year comes from payDate itself: the
		// checks before the given one that year, counting same-day checks with a lower id. The
		// aggregate has no group by, so when connected the list holds one row, with zeros when
		// nothing matches.
		return query(PaycheckEmployeeYTDDTO.class, "select new dbaccess.PaycheckEmployeeYTDDTO("
				+ "coalesce(sum(p.netPay), 0), coalesce(sum(p.sickHoursEarned), 0), coalesce(sum(p.sickHoursUsed), 0),"
				+ " coalesce(sum(p.vacationHoursEarned), 0), coalesce(sum(p.vacationHoursUsed), 0)) from PaycheckDao p"
				+ " where p.employeeId = :e and (p.payDate < :d or (p.payDate = :d and p.checkId < :c))"
				+ " and extract(year from p.payDate) = :y", "e", employeeId, "d", payDate,
				"c", checkId, "y", payDate.getYear());
	}

	public List<PaycheckDirectDepositDTO> findPaycheckListForDirectDeposit() {
		// Direct-deposit checks not yet assigned to a deposit, oldest first;
		// updatePaycheckForDirectDeposit sets the id that takes a check out of this list.
		return query(PaycheckDirectDepositDTO.class, "select new dbaccess.PaycheckDirectDepositDTO(p.checkId,"
				+ " p.employeeId, e.firstName, e.lastName, e.bankAccountNumber, e.bankAccountType, e.bankRoutingNumber,"
				+ " p.payDate, p.netPay) from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId"
				+ " and p.isDirectDeposit = true and p.directDepositId is null order by p.payDate, p.checkId");
	}

	public void updatePaycheckForDirectDeposit(Integer checkId, Integer directDepositId) {
		// Sets the id on the managed check, which the commit writes; an unknown check id is
		// ignored and gives no message.
		inTransaction("Update failed", m -> {
			PaycheckDao p = m.find(PaycheckDao.class, checkId);
			if (p != null) {
				p.setDirectDepositId(directDepositId);
			}
		});
	}

	public List<DirectDepositDao> findAllDirectDeposits() {
		return query(DirectDepositDao.class, "select d from DirectDepositDao d order by d.directDepositId");
	}

	// ---------------------------------------------------------------- vendor

	public List<VendorDao> findAllVendors() {
		return query(VendorDao.class, "select v from VendorDao v order by v.vendorId");
	}

	public List<VendorPaymentDTO> findVendorPaymentDTOList(Integer vendorId) {
		// The left join keeps payments without an expense category, whose name is then null; the
		// whole vendor entity goes into each DTO.
		return query(VendorPaymentDTO.class, "select new dbaccess.VendorPaymentDTO(x.paymentId, x.vendorId,"
				+ " x.expenseCategoryId, x.vendorInvoiceNumber, x.paymentMemo, x.form1099, x.form1099Box, x.paymentDate,"
				+ " x.paymentAmount, v, c.expenseCategoryName) from VendorPaymentDao x join VendorDao v on v.vendorId = x.vendorId"
				+ " left join ExpenseCategoryDao c on c.expenseCategoryId = x.expenseCategoryId where x.vendorId = :id"
				+ " order by x.paymentDate, x.paymentId", "id", vendorId);
	}

	private List<VendorPaymentSumDTO> vendorPaymentSum(Form1099Enum form, LocalDate from, LocalDate to) {
		// Payments match the form by its display text, and sums are grouped per vendor and 1099
		// box, so a vendor paid in two boxes yields two rows.
		return query(VendorPaymentSumDTO.class, "select new dbaccess.VendorPaymentSumDTO(v.vendorId, v.firstName,"
				+ " v.lastName, v.companyName, v.vendorTaxId, v.address1, v.city, v.state, v.zipCode, x.form1099Box,"
				+ " coalesce(sum(x.paymentAmount), 0)) from VendorPaymentDao x join VendorDao v on v.vendorId = x.vendorId"
				+ " where x.form1099 = :form and x.paymentDate between :from and :to group by v.vendorId, v.firstName,"
				+ " v.lastName, v.companyName, v.vendorTaxId, v.address1, v.city, v.state, v.zipCode, x.form1099Box"
				+ " order by v.vendorId, x.form1099Box", "form", form.dispName, "from", from, "to", to);
	}

	public List<VendorPaymentSumDTO> findVendorPaymentSumMISC(LocalDate from, LocalDate to) {
		return vendorPaymentSum(Form1099Enum.F1099_MISC, from, to);
	}

	public List<VendorPaymentSumDTO> findVendorPaymentSumNEC(LocalDate from, LocalDate to) {
		return vendorPaymentSum(Form1099Enum.F1099_NEC, from, to);
	}

	// ---------------------------------------------------------------- forms

	public List<FutaEmployeeQuarterlySumDTO> getFutaEmployeeQuarterlySum() {
		// Always covers the whole of Consts.taxyear, grouped by employee and calendar quarter, and
		// sums gross pay and FUTA taxable gross.
		return inRange(FutaEmployeeQuarterlySumDTO.class, "select new model.form.FutaEmployeeQuarterlySumDTO("
				+ "p.employeeId, extract(quarter from p.payDate), coalesce(sum(p.grossPay), 0),"
				+ " coalesce(sum(p.futaGrossTaxable), 0)) from PaycheckDao p where" + RANGE
				+ "group by p.employeeId, extract(quarter from p.payDate)"
				+ " order by p.employeeId, extract(quarter from p.payDate)",
				LocalDate.of(Consts.taxyear, 1, 1), LocalDate.of(Consts.taxyear, 12, 31));
	}

	public List<IntegerDecimalPairDTO> getFutaExemptIncome() {
		// Sums the tax year's pay per pay type, leaving out pay types that have a
		// CompanyPayTypeTaxExemption row for the FUT tax id.
		return query(IntegerDecimalPairDTO.class, "select new dbaccess.IntegerDecimalPairDTO(d.payTypeId,"
				+ " coalesce(sum(d.payValue), 0)) from PaycheckPayTypeDetailDao d, PaycheckDao p where" + CHECK_DETAIL
				+ RANGE + "and d.payTypeId not in"
				+ " (select x.payTypeId from CompanyPayTypeTaxExemptionDao x where x.taxId = :fut)"
				+ " group by d.payTypeId order by d.payTypeId", "fut", TaxBaseCategory.FUT.ID,
				"from", LocalDate.of(Consts.taxyear, 1, 1), "to", LocalDate.of(Consts.taxyear, 12, 31));
	}

	public List<EmployeeGrossPaySumDTO> findEmployeeGrossPaySum(LocalDate from, LocalDate to) {
		return inRange(EmployeeGrossPaySumDTO.class, "select new model.form.EmployeeGrossPaySumDTO(p.employeeId,"
				+ " coalesce(sum(p.grossPay), 0)) from PaycheckDao p where" + RANGE
				+ "group by p.employeeId order by p.employeeId", from, to);
	}

	public List<W2LocalTaxSumDTO> findEmployeeLocalTaxSum(Integer employeeId) {
		// One employee's local tax and taxable income per jurisdiction over the tax year.
		return query(W2LocalTaxSumDTO.class, "select new dbaccess.W2LocalTaxSumDTO(d.taxJurisdiction,"
				+ " coalesce(sum(d.taxAmount), 0), coalesce(sum(d.taxableIncome), 0))"
				+ " from PaycheckTaxJurisdictionDetailDao d, PaycheckDao p where" + CHECK_DETAIL + " p.employeeId = :e and"
				+ RANGE + "group by d.taxJurisdiction order by d.taxJurisdiction", "e", employeeId,
				"from", LocalDate.of(Consts.taxyear, 1, 1), "to", LocalDate.of(Consts.taxyear, 12, 31));
	}

	public List<EmployeePayTypeSumDTO> findEmployeePayTypeSum(LocalDate from, LocalDate to) {
		return inRange(EmployeePayTypeSumDTO.class, "select new dbaccess.EmployeePayTypeSumDTO(p.employeeId,"
				+ " d.payTypeId, coalesce(sum(d.payValue), 0)) from PaycheckPayTypeDetailDao d, PaycheckDao p where"
				+ CHECK_DETAIL + RANGE + "group by p.employeeId, d.payTypeId order by p.employeeId, d.payTypeId", from,
				to);
	}

	public List<EmployeeTaxCategorySumDTO> findEmployeeTaxCategorySum(LocalDate from, LocalDate to) {
		// Per employee and tax, sums the tax amount and the taxable income.
		return inRange(EmployeeTaxCategorySumDTO.class, "select new dbaccess.EmployeeTaxCategorySumDTO(p.employeeId,"
				+ " d.taxId, coalesce(sum(d.taxAmount), 0), coalesce(sum(d.taxableIncome), 0))"
				+ " from PaycheckTaxDetailDao d, PaycheckDao p where" + CHECK_DETAIL + RANGE
				+ "group by p.employeeId, d.taxId order by p.employeeId, d.taxId", from, to);
	}

	// employee-paid taxes first (the payroll summary subtotals them), then by tax id
	public List<PayPeriodTaxCategorySumDTO> findPayPeriodTaxCategorySum(LocalDate from, LocalDate to) {
		return inRange(PayPeriodTaxCategorySumDTO.class, "select new dbaccess.PayPeriodTaxCategorySumDTO(c.taxId,"
				+ " c.taxTitle, c.paidBy, coalesce(sum(d.taxAmount), 0), coalesce(sum(d.taxableIncome), 0))"
				+ " from PaycheckTaxDetailDao d, PaycheckDao p, CompanyTaxCategoryDao c where" + CHECK_DETAIL
				+ " c.taxId = d.taxId and" + RANGE + "group by c.taxId, c.taxTitle, c.paidBy order by c.paidBy, c.taxId",
				from, to);
	}

	public PayPeriodPaycheckSumDTO findPayPeriodPaycheckSum(LocalDate from, LocalDate to) {
		// Aggregate without group by, so there is one row when connected; the zero fallback covers
		// only the disconnected case.
		List<PayPeriodPaycheckSumDTO> l = inRange(PayPeriodPaycheckSumDTO.class, "select new"
				+ " dbaccess.PayPeriodPaycheckSumDTO(coalesce(sum(p.socialSecurityTips), 0)) from PaycheckDao p where"
				+ RANGE, from, to);
		return l.isEmpty() ? new PayPeriodPaycheckSumDTO(BigDecimal.ZERO) : l.get(0);
	}

	public int findPayPeriodTotalEmployees(LocalDate from, LocalDate to) {
		// Counts each employee once, however many checks they have in the range.
		return countInRange("count(distinct p.employeeId)", from, to);
	}

	public int findPayPeriodTotalChecks(LocalDate from, LocalDate to) {
		return countInRange("count(p)", from, to);
	}

	private int countInRange(String count, LocalDate from, LocalDate to) {
		// The count expression is spliced into the text, and the Long result is narrowed to int.
		List<Long> l = inRange(Long.class, "select " + count + " from PaycheckDao p where" + RANGE, from, to);
		return l.isEmpty() ? 0 : l.get(0).intValue();
	}

	private BigDecimal sumInRange(String property, LocalDate from, LocalDate to) {
		// The property name is spliced into the JPQL text, so it must be a PaycheckDao field;
		// coalesce turns a range without checks into zero.
		List<BigDecimal> l = inRange(BigDecimal.class,
				"select coalesce(sum(p." + property + "), 0) from PaycheckDao p where" + RANGE, from, to);
		return l.isEmpty() ? BigDecimal.ZERO : l.get(0);
	}

	private List<Object[]> form941TaxesBy(String group, LocalDate from, LocalDate to) {
		// The group expression appears in select, group by and order by alike, and the five tax
		// ids bind as one list to :ids; element 0 of each row is the group value and element 1 the
		// tax sum.
		return query(Object[].class, "select " + group + ", coalesce(sum(d.taxAmount), 0) from PaycheckTaxDetailDao d,"
				+ " PaycheckDao p where" + CHECK_DETAIL + " d.taxId in :ids and" + RANGE + "group by " + group
				+ " order by " + group, "ids", FORM941_TAXES, "from", from, "to", to);
	}

	// one row per month of the range, zero for months without checks
	public List<PayPeriodTaxSumByMonthDTO> findTaxTotalByMonth(LocalDate from, LocalDate to) {
		// Sums are keyed by month number alone, so for a range crossing a year end both rows of
		// one month number carry that month's combined total.
		Map<Integer, BigDecimal> byMonth = new HashMap<>();
		for (Object[] r : form941TaxesBy("extract(month from p.payDate)", from, to)) {
			// The extract result is read through Number, since its Java type depends on the
			// database.
			byMonth.put(((Number) r[0]).intValue(), (BigDecimal) r[1]);
		}
		List<PayPeriodTaxSumByMonthDTO> list = new ArrayList<>();
		// Steps from the first day of the start month until past the end date: a range from 10
		// February to 5 April gives three rows, for February, March and April.
		for (LocalDate m = from.withDayOfMonth(1); !m.isAfter(to); m = m.plusMonths(1)) {
			list.add(new PayPeriodTaxSumByMonthDTO(byMonth.getOrDefault(m.getMonthValue(), BigDecimal.ZERO)));
		}
		return list;
	}

	public List<FederalTaxDeposit> findTaxLiability(LocalDate from, LocalDate to) {
		List<FederalTaxDeposit> list = new ArrayList<>();
		// One deposit per distinct pay date that has checks with these taxes, in date order; days
		// without checks are absent.
		for (Object[] r : form941TaxesBy("p.payDate", from, to)) {
			FederalTaxDeposit deposit = new FederalTaxDeposit();
			deposit.setPayDate((LocalDate) r[0]);
			deposit.setTaxAmount((BigDecimal) r[1]);
			list.add(deposit);
		}
		return list;
	}

	public BigDecimal findPayPeriodGrossPay(LocalDate from, LocalDate to) {
		return sumInRange("grossPay", from, to);
	}

	// ---------------------------------------------------------------- reports

	public BigDecimal findPayPeriodNetPay(LocalDate from, LocalDate to) {
		return sumInRange("netPay", from, to);
	}

	public List<PayPeriodPayTypeSumDTO> findPayPeriodPayTypeSum(LocalDate from, LocalDate to) {
		// Grouped by pay type id, so two pay types sharing a name stay separate rows.
		return inRange(PayPeriodPayTypeSumDTO.class, "select new dbaccess.PayPeriodPayTypeSumDTO(c.payTypeName,"
				+ " c.rateType, coalesce(sum(d.hoursWorked), 0), coalesce(sum(d.payValue), 0))"
				+ " from PaycheckPayTypeDetailDao d, PaycheckDao p, CompanyPayTypeDao c where" + CHECK_DETAIL
				+ " c.payTypeId = d.payTypeId and" + RANGE
				+ "group by c.payTypeId, c.payTypeName, c.rateType order by c.payTypeId", from, to);
	}

	public List<PayPeriodDeductionCategorySumDTO> findPayPeriodDeductionCategorySum(LocalDate from, LocalDate to) {
		return inRange(PayPeriodDeductionCategorySumDTO.class, "select new dbaccess.PayPeriodDeductionCategorySumDTO("
				+ "c.deductionTitle, coalesce(sum(d.deductionAmount), 0)) from PaycheckDeductionDetailDao d, PaycheckDao p,"
				+ " CompanyDeductionCategoryDao c where" + CHECK_DETAIL + " c.deductionId = d.deductionId and" + RANGE
				+ "group by c.deductionId, c.deductionTitle order by c.deductionId", from, to);
	}

	public PaycheckTotalDTO findPaycheckTotal(LocalDate from, LocalDate to) {
		List<PaycheckTotalDTO> l = inRange(PaycheckTotalDTO.class, "select new dbaccess.PaycheckTotalDTO("
				+ "coalesce(sum(p.sickHoursEarned), 0), coalesce(sum(p.sickHoursUsed), 0),"
				+ " coalesce(sum(p.vacationHoursEarned), 0), coalesce(sum(p.vacationHoursUsed), 0)) from PaycheckDao p"
				+ " where" + RANGE, from, to);
		return l.isEmpty() ? new PaycheckTotalDTO(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO)
				: l.get(0);
	}

	public List<EmployeeHoursWorkedDetailDTO> findEmployeeHoursWorkedDetail(LocalDate from, LocalDate to) {
		// One row per check, not summed; a null hours value reads as zero.
		return inRange(EmployeeHoursWorkedDetailDTO.class, "select new model.report.EmployeeHoursWorkedDetailDTO("
				+ "p.employeeId, p.checkId, coalesce(p.hoursWorked, 0)) from PaycheckDao p where" + RANGE
				+ "order by p.employeeId, p.checkId", from, to);
	}

	public List<EmployeeHoursWorkedSumDTO> findEmployeeHoursWorkedSum(LocalDate from, LocalDate to) {
		return inRange(EmployeeHoursWorkedSumDTO.class, "select new model.report.EmployeeHoursWorkedSumDTO("
				+ "p.employeeId, coalesce(sum(p.hoursWorked), 0)) from PaycheckDao p where" + RANGE
				+ "group by p.employeeId order by p.employeeId", from, to);
	}

	/**
	 * Inner join on employee: checks whose employee row is missing are left out of the reports
	 * that use it.
	 */
	private static final String EMPLOYEE_CHECK = " from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and";

	public List<EmployeeIncomeAndTaxDetailDTO> findEmployeeIncomeAndTaxDetail(LocalDate from, LocalDate to) {
		return inRange(EmployeeIncomeAndTaxDetailDTO.class, "select new model.report.EmployeeIncomeAndTaxDetailDTO("
				+ "p.employeeId, p.checkId, p.checkNumber, p.payDate, e.firstName, e.lastName, coalesce(p.grossPay, 0),"
				+ " coalesce(p.netPay, 0), coalesce(p.totalDeduction, 0))" + EMPLOYEE_CHECK + RANGE
				+ "order by p.employeeId, p.checkId", from, to);
	}

	public List<EmployeeIncomeAndTaxSumDTO> findEmployeeIncomeAndTaxSum(LocalDate from, LocalDate to) {
		// count(p) gives each employee's number of checks in the range.
		return inRange(EmployeeIncomeAndTaxSumDTO.class, "select new model.report.EmployeeIncomeAndTaxSumDTO("
				+ "e.employeeId, e.firstName, e.lastName, coalesce(sum(p.grossPay), 0), coalesce(sum(p.netPay), 0),"
				+ " coalesce(sum(p.totalDeduction), 0), count(p))" + EMPLOYEE_CHECK + RANGE
				+ "group by e.employeeId, e.firstName, e.lastName order by e.employeeId", from, to);
	}

	public List<EmployeeIncomeSummaryDTO> findEmployeeIncomeSummary(LocalDate from, LocalDate to) {
		// The identity and address columns are all in group by so they can be selected beside the
		// sums.
		return inRange(EmployeeIncomeSummaryDTO.class, "select new model.report.EmployeeIncomeSummaryDTO("
				+ "e.employeeId, e.firstName, e.lastName, e.socialSecurityNumber, e.address1, e.city, e.state, e.zipCode,"
				+ " coalesce(sum(p.federalTaxableIncome), 0), coalesce(sum(p.netPay), 0),"
				+ " coalesce(sum(p.socialSecurityTaxableIncome), 0), coalesce(sum(p.socialSecurityTips), 0),"
				+ " coalesce(sum(p.medicareTaxableIncome), 0), coalesce(sum(p.totalDeduction), 0))" + EMPLOYEE_CHECK
				+ RANGE + "group by e.employeeId, e.firstName, e.lastName, e.socialSecurityNumber, e.address1, e.city,"
				+ " e.state, e.zipCode order by e.employeeId", from, to);
	}

	public List<EmployeeTaxCategoryDetailDTO> findEmployeeTaxCategoryDetail(LocalDate from, LocalDate to) {
		// One row per tax detail of each check, so a check appears once per tax.
		return inRange(EmployeeTaxCategoryDetailDTO.class, "select new dbaccess.EmployeeTaxCategoryDetailDTO("
				+ "p.employeeId, p.checkId, d.taxId, coalesce(d.taxAmount, 0)) from PaycheckTaxDetailDao d, PaycheckDao p"
				+ " where" + CHECK_DETAIL + RANGE + "order by p.employeeId, p.checkId, d.taxId", from, to);
	}

	// ---------------------------------------------------------------- dashboard

	public List<GrossPayByMonthDTO> findGrossPayByMonth(int yearsBack) {
		// yearsBack 0 means Consts.taxyear and 1 the year before; months without checks have no
		// row, unlike findTaxTotalByMonth.
		int year = Consts.taxyear - yearsBack;
		return inRange(GrossPayByMonthDTO.class, "select new model.dashboard.GrossPayByMonthDTO("
				+ "extract(month from p.payDate), coalesce(sum(p.grossPay), 0)) from PaycheckDao p where" + RANGE
				+ "group by extract(month from p.payDate) order by extract(month from p.payDate)",
				LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
	}

	public List<VendorPaymentByMonthDTO> findVendorPaymentByMonth(int yearsBack) {
		int year = Consts.taxyear - yearsBack;
		// Writes its own between on the payment date; inRange still binds :from and :to to the
		// year's bounds.
		return inRange(VendorPaymentByMonthDTO.class, "select new model.dashboard.VendorPaymentByMonthDTO("
				+ "extract(month from x.paymentDate), coalesce(sum(x.paymentAmount), 0)) from VendorPaymentDao x"
				+ " where x.paymentDate between :from and :to group by extract(month from x.paymentDate)"
				+ " order by extract(month from x.paymentDate)", LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
	}

	// ---------------------------------------------------------------- import (native SQL from the mapped CSV columns)

	private static final class ImportQuery {
		/**
		 * Fields that take part in the statements, in the order their values are built; valueCols
		 * are their columns minus the keys.
		 */
		final List<ImportField> fields = new ArrayList<>();
		final List<String> valueCols = new ArrayList<>();
		// an unmapped column keeps its value on update: its default only fills new rows
		final List<String> updateCols = new ArrayList<>();
		/**
		 * Key columns from IMPORT_KEYS; they end the parameter list of both statements.
		 */
		final List<String> keys;
		/**
		 * update stays null when not all key columns are imported, and then every row is inserted.
		 */
		String update;
		String insert;

		ImportQuery(List<String> keys) {
			this.keys = keys;
		}

		// parameters of both statements: the value columns, then the key columns
		List<Object> params(List<String> cols, Map<String, Object> values) {
			// With value columns firstName and lastName and key employeeId, the list is first
			// name, last name, id, matching "SET firstName = ?, lastName = ? WHERE employeeId =
			// ?".
			List<Object> l = new ArrayList<>();
			cols.forEach(c -> l.add(values.get(c)));
			keys.forEach(k -> l.add(values.get(k)));
			return l;
		}
	}

	/**
	 * Key columns of the same seven tables that importFields knows, so each table it accepts has
	 * keys here.
	 */
	private static final Map<String, List<String>> IMPORT_KEYS = Map.of("Company", List.of("companyId"),
			"Employee", List.of("employeeId"), "EmployeePayType", List.of("employeeId", "payTypeId"),
			"Paycheck", List.of("checkId"), "PaycheckPayTypeDetail", List.of("checkId", "payTypeId"),
			"PaycheckTaxDetail", List.of("checkId", "taxId"), "PaycheckDeductionDetail", List.of("checkId", "deductionId"));

	private static ImportField[] importFields(String table) {
		// Field enums describing each table's CSV mapping; null for any other name, which
		// prepareImport reports.
		switch (table) {
		case "Company":
			return CompanyFieldEnum.values();
		case "Employee":
			return EmployeeFieldEnum.values();
		case "EmployeePayType":
			return EmployeePayTypeFieldEnum.values();
		case "Paycheck":
			return PaycheckFieldEnum.values();
		case "PaycheckPayTypeDetail":
			return PaycheckPayDetailFieldEnum.values();
		case "PaycheckTaxDetail":
			return PaycheckTaxDetailFieldEnum.values();
		case "PaycheckDeductionDetail":
			return PaycheckDeductionDetailFieldEnum.values();
		default:
			return null;
		}
	}

	private static String paycheckTable(PaycheckFieldTypeEnum type) {
		// Any type other than the three detail kinds imports into Paycheck.
		switch (type) {
		case PaycheckPayDetail:
			return "PaycheckPayTypeDetail";
		case PaycheckTaxDetail:
			return "PaycheckTaxDetail";
		case PaycheckDeductionDetail:
			return "PaycheckDeductionDetail";
		default:
			return "Paycheck";
		}
	}

	// builds both statements of a table: the upsert runs the UPDATE by key and the INSERT when no row matched
	private boolean prepareImport(String table) {
		ImportField[] all = importFields(table);
		if (all == null) {
			logger.error("unknown import record type {}", table);
			return false;
		}
		ImportQuery q = new ImportQuery(IMPORT_KEYS.get(table));
		List<String> cols = new ArrayList<>();
		for (ImportField f : all) {
			// A field takes part when it is mapped to a CSV column (index 0 or more) or has a
			// default; only mapped fields are overwritten on update.
			if (f.getMappedCol() >= 0 || f.getDefaultValue() != null) {
				q.fields.add(f);
				cols.add(f.getDBFieldName());
			}
			if (f.getMappedCol() >= 0) {
				q.updateCols.add(f.getDBFieldName());
			}
		}
		// With no mapped or defaulted field there is nothing to write, so preparation fails.
		if (cols.isEmpty()) {
			logger.error("no column mapped for {}", table);
			return false;
		}
		q.valueCols.addAll(cols);
		q.valueCols.removeAll(q.keys);
		q.updateCols.removeAll(q.keys);
		// Company always gets an UPDATE because upsert forces its key to 1; other tables need
		// every key column among the imported ones.
		if (table.equals("Company") || cols.containsAll(q.keys)) {
			// With no mapped non-key column the SET is key = key, which changes nothing but still
			// counts the matched row, so an existing key is not inserted a second time.
			String set = q.updateCols.isEmpty() ? q.keys.get(0) + " = " + q.keys.get(0)
					: String.join(" = ?, ", q.updateCols) + " = ?";
			q.update = "UPDATE " + table + " SET " + set + " WHERE " + String.join(" = ? AND ", q.keys) + " = ?";
		}
		// Insert columns are the value columns followed by the keys, the order params builds:
		// EmployeePayType with payRate and both keys mapped gives "INSERT INTO EmployeePayType
		// (payRate, employeeId, payTypeId) VALUES (?, ?, ?)".
		List<String> insertCols = new ArrayList<>(q.valueCols);
		insertCols.addAll(q.keys);
		q.insert = "INSERT INTO " + table + " (" + String.join(", ", insertCols) + ") VALUES ("
				+ "?, ".repeat(insertCols.size() - 1) + "?)";
		// Replaces any earlier statements for the table, so preparing twice just rebuilds them.
		importQueries.put(table, q);
		logger.info("import queries: {} / {}", q.update, q.insert);
		return true;
	}

	/**
	 * The target type is that of the entity field named like the database column, or text when
	 * there is none. Booleans never come back null: blank reads false, and only true, yes, y, t, 1
	 * or x read true. Other blanks give null. Integers drop commas and must be whole, so "1,234"
	 * gives 1234 and "12.5" throws. Decimals drop $, commas and spaces, so "$1,234.50" gives
	 * 1234.50. Dates with a dash parse as ISO, others as month/day/four-digit year.
	 */
	private static Object convert(Class<?> entity, String property, String text) {
		Class<?> type;
		try {
			type = entity.getDeclaredField(property).getType();
		} catch (NoSuchFieldException e) {
			type = String.class;
		}
		if (type == Boolean.class) {
			return text != null && Set.of("true", "yes", "y", "t", "1", "x").contains(text.trim().toLowerCase());
		}
		if (text == null || text.isBlank()) {
			return null;
		}
		text = text.trim();
		if (type == Integer.class) {
			return new BigDecimal(text.replace(",", "")).intValueExact();
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(text.replaceAll("[$,\\s]", ""));
		}
		if (type == LocalDate.class) {
			return text.contains("-") ? LocalDate.parse(text) : LocalDate.parse(text, DateTimeFormatter.ofPattern("M/d/yyyy"));
		}
		return text;
	}

	private boolean upsert(String table, String[] row) {
		// Needs prepareImport for the table first; builds one value per field from the row,
		// converts it, runs update-or-insert in a transaction and clears the persistence context
		// on success.
		msg = "";
		ImportQuery q = importQueries.get(table);
		if (em == null || q == null) {
			msg = "Import query of " + table + " not prepared or not connected";
			return false;
		}
		Map<String, Object> values = new LinkedHashMap<>();
		try {
			// The entity class is found by name, table plus Dao in this package, and is used only
			// to read field types.
			Class<?> entity = Class.forName("dbaccess." + table + "Dao");
			for (ImportField f : q.fields) {
				int col = f.getMappedCol();
				// A column missing from a short row, or left blank, takes the field's default,
				// which may itself be null.
				String text = col >= 0 && col < row.length ? row[col] : null;
				if (text == null || text.isBlank()) {
					text = f.getDefaultValue();
				}
				values.put(f.getDBFieldName(), convert(entity, f.getDBFieldName(), text));
			}
		} catch (Exception e) {
			// Any parse error rejects the whole row before anything is written.
			fail("Invalid value in row", e);
			return false;
		}
		if (table.equals("Company")) {
			// The company row is always written with id 1, whatever the CSV holds.
			values.put("companyId", 1);
		}
		// All statements run on the session's JDBC connection inside the JPA transaction, so a
		// failure in any of them rolls back the whole row.
		boolean ok = inTransaction("Import failed", m -> m.unwrap(Session.class).doWork(conn -> {
			int updated = 0;
			// The update runs only when every key is present; otherwise the row goes straight to
			// insert.
			if (q.update != null && q.keys.stream().allMatch(k -> values.get(k) != null)) {
				updated = execute(conn, q.update, q.params(q.updateCols, values));
			}
			if (updated == 0) {
				// A single-key row without a key gets the maximum plus one: with employee ids up
				// to 41 the new row gets 42; composite keys are never generated.
				if (q.keys.size() == 1 && values.get(q.keys.get(0)) == null) {
					values.put(q.keys.get(0), nextId(conn, table, q.keys.get(0)));
				}
				execute(conn, q.insert, q.params(q.valueCols, values));
				if (table.equals("Employee")) {
					// a new employee gets each active company tax, as the add-employee dialog gives it
					execute(conn, "INSERT INTO EmployeeTaxCategory (employeeId, taxId) SELECT ?, taxId FROM CompanyTaxCategory"
							+ " WHERE isTaxActive", List.of(values.get("employeeId")));
				}
			}
		}));
		if (ok) {
			// the rows changed behind the persistence context
			em.clear();
			if (table.equals("Employee")) {
				GLB.reloadNextEmployeeId();
			} else if (table.equals("Company")) {
				GLB.init();
			}
		}
		return ok;
	}

	private static int execute(Connection conn, String sql, List<Object> args) throws SQLException {
		// Binds the arguments in order from position 1 and returns the affected row count, which
		// upsert uses to choose between update and insert.
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.size(); i++) {
				ps.setObject(i + 1, args.get(i));
			}
			return ps.executeUpdate();
		}
	}

	private static int nextId(Connection conn, String table, String key) throws SQLException {
		// Table and key names are spliced in from IMPORT_KEYS, and COALESCE makes an empty table
		// start at 1.
		try (PreparedStatement ps = conn.prepareStatement("SELECT COALESCE(MAX(" + key + "), 0) + 1 FROM " + table);
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	public boolean createInsertCompanyQuery() {
		// Insert and update share one prepared pair, so either call builds both; it must run
		// before upsertCompanyRecord, and again after any reconnect.
		return prepareImport("Company");
	}

	public boolean createUpdateCompanyQuery() {
		return prepareImport("Company");
	}

	public boolean upsertCompanyRecord(String[] row) {
		return upsert("Company", row);
	}

	public boolean createInsertEmployeeQuery(String recordType) {
		// recordType is a table name such as Employee or EmployeePayType; other names fail with a
		// logged error.
		return prepareImport(recordType);
	}

	public boolean createUpdateEmployeeQuery(String recordType) {
		return prepareImport(recordType);
	}

	public boolean upsertEmployeeRecord(String[] row, String recordType) {
		return upsert(recordType, row);
	}

	public boolean createInsertPaycheckQuery(PaycheckFieldTypeEnum recordType) {
		// The paycheck record type picks the table through paycheckTable, so a detail type and the
		// Paycheck type each get their own statements.
		return prepareImport(paycheckTable(recordType));
	}

	public boolean createUpdatePaycheckQuery(PaycheckFieldTypeEnum recordType) {
		return prepareImport(paycheckTable(recordType));
	}

	public boolean upsertPaycheckRecord(String[] row, PaycheckFieldTypeEnum recordType) {
		return upsert(paycheckTable(recordType), row);
	}
}
