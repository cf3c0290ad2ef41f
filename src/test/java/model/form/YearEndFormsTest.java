/*
 * Checks the year-end federal outputs against numbers that follow from a small data set: the W-2
 * and W-3 data, the W-2 PDF, the fixed-width EFW2 file, the 1099-NEC and 1099-MISC PDFs and the
 * 1099 e-file. Before any test runs, a company is made in a temporary workspace, along with three
 * employees, paychecks dated 06/12 and six vendor payments dated 06/15. One W2W3FormEditModel is
 * then built and shared by all tests. Files are written into the workspace and read back, and the
 * fixed-width records are checked at character offsets.
 */
package model.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.FilingStatus;
import base.PayPeriod;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;

import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.VendorDao;
import dbaccess.VendorPaymentDao;
import dbaccess.VendorPaymentSumDTO;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;
import model.PaycheckEditModel;
import model.PaycheckHelper;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdf.PdfModel;
import pdf.form.federal.PdfForm1099MISC;
import pdf.form.federal.PdfForm1099NEC;
import pdf.form.federal.PdfFormW2;

import tax.W2FormFieldData;
import tax.W3FormFieldData;

import util.UserSettings;

public class YearEndFormsTest {
	@TempDir
	static Path ws;
	/**
	 * Built once in setup and read by every test.
	 */
	static W2W3FormEditModel w2w3;
	/**
	 * Sum of Alice's two federal income tax amounts; it stays zero until addYearEndData runs.
	 */
	static BigDecimal aliceFit = BigDecimal.ZERO;

	/** Alice: two checks, Bob: one, Carol: none (each check has $120 cash tips); vendors 1 and 3 paid on 1099-NEC, 2 and 3 on 1099-MISC. */
	public static void addYearEndData() throws Exception {
		EmployeeDao alice = employee("Alice", PayTypeBaseEnum.Regular, "25");
		EmployeeDao bob = employee("Bob", PayTypeBaseEnum.Salary, "52000");
		employee("Carol", PayTypeBaseEnum.Regular, "20");
		// At 25 an hour, 80 h = 2,000 and 40 h = 1,000, so Alice has 3,000 in wages plus 2 × 120
		// in tips.
		aliceFit = check(alice, "80").add(check(alice, "40"));
		// Bob has no Regular pay type, so the null hours are never used and his check is his
		// salary plus tips.
		check(bob, null);
		// IDs come from GLB in call order; the 1099 filter test assumes Brown received ID 1.
		int v1 = vendor("Brown"), v2 = vendor("Green"), v3 = vendor("Hill");
		// NEC: Brown 1,500 + 2,500 = 4,000 and Hill 700; MISC: Green 1,200 + 800 = 2,000 in box 1
		// and Hill 450 in box 3.
		pay(v1, "1099-NEC", "Box 1", "1500"); pay(v1, "1099-NEC", "Box 1", "2500"); pay(v3, "1099-NEC", "Box 1", "700");
		pay(v2, "1099-MISC", "Box 1", "1200"); pay(v2, "1099-MISC", "Box 1", "800"); pay(v3, "1099-MISC", "Box 3", "450");
	}

	// as the add-employee dialog saves one: every active tax, the given pay type and cash tips
	private static EmployeeDao employee(String first, PayTypeBaseEnum payType, String rate) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(GLB.getNextEmployeeId());
		e.setFirstName(first);
		e.setLastName("Doe");
		// The employee ID is appended as the last digit, so the numbers differ only while IDs stay
		// single-digit.
		e.setSocialSecurityNumber("123-45-678" + e.getEmployeeId());
		e.setAddress1("5 Oak Ave");
		e.setCity("Columbia");
		e.setState("SC");
		e.setZipCode("29201");
		e.setPayFrequency(PayPeriod.Biweekly.getValue());
		e.setFederalTaxFilingStatus(FilingStatus.Single.getDesc());
		e.setIncomeTaxState("SC");
		e.setIsW4New(true);
		// Only Bob is marked as in a retirement plan; the W-2 test reads this back as box 13.
		e.setIsW2RetirementPlan(first.equals("Bob"));
		DbService.getInstance().insertRecord(e);
		for (CompanyPayTypeDao p : GLB.PAYTYPES) {
			// Only the chosen pay type and cash tips get a row; tips start at a 0 rate because
			// each check types the amount in.
			if (p.getPayTypeId() == payType.ID || p.getPayTypeId() == PayTypeBaseEnum.CashTips.ID) {
				EmployeePayTypeModel m = new EmployeePayTypeModel();
				m.setEmployeeId(e.getEmployeeId());
				m.setPayTypeId(p.getPayTypeId());
				m.setPayTypeName(p.getPayTypeName());
				m.setRateType(p.getRateType());
				m.setPayRate(p.getPayTypeId() == payType.ID ? rate : "0");
				DbService.getInstance().insertRecord(m.getDao());
			}
		}
		// One row per company tax category; unlike FormsTestCompany, no title or selection flag is
		// set here.
		for (CompanyTaxCategoryDao t : GLB.TAXES) {
			EmployeeTaxCategoryModel m = new EmployeeTaxCategoryModel();
			m.setEmployeeId(e.getEmployeeId());
			m.setTaxId(t.getTaxId());
			DbService.getInstance().insertRecord(m.getDao());
		}
		return e;
	}

	// as the add-paycheck dialog saves one; returns its federal income tax
	private static BigDecimal check(EmployeeDao e, String hours) throws Exception {
		PaycheckEditModel m = new PaycheckEditModel(e);
		m.setPayDate(LocalDate.of(2026, 6, 12));
		// Regular rows get the typed hours and cash-tips rows get 120 typed into the rate column;
		// any other row, such as Bob's salary, keeps what the model loaded.
		for (PaycheckPayTypeDetailModel d : m.getPayDetailList()) {
			if (d.getPayTypeId() == PayTypeBaseEnum.Regular.ID) {
				m.updatePayDetail(d, "QTY", hours);
			} else if (d.getPayTypeId() == PayTypeBaseEnum.CashTips.ID) {
				m.updatePayDetail(d, "RATE", "120");
			}
		}
		// Taxes are calculated after the pay rows are set and before the check is saved.
		m.calcCheckAll();
		m.persistPaycheck();
		PaycheckHelper.updateNextCheckNumber();
		// orElseThrow makes setup fail if the check has no federal income tax row.
		return m.getTaxDetailList().stream().filter(t -> t.getTaxId() == TaxBaseCategory.FederalIncomeTax.ID)
				.map(PaycheckTaxDetailModel::getTaxAmount).findFirst().orElseThrow();
	}

	private static int vendor(String last) {
		VendorDao v = new VendorDao();
		v.setVendorId(GLB.getNextVendorId());
		v.setFirstName("Pat");
		v.setLastName(last);
		v.setCompanyName(last + " LLC");
		v.setAddress1("9 Pine Rd");
		v.setCity("Columbia");
		v.setState("SC");
		v.setZipCode("29201");
		// The vendor ID is appended as the last digit, as with the employee SSNs.
		v.setVendorTaxId("98-765432" + v.getVendorId());
		DbService.getInstance().insertRecord(v);
		return v.getVendorId();
	}

	public static void pay(int vendorId, String form, String box, String amount) {
		VendorPaymentDao p = new VendorPaymentDao();
		p.setPaymentId(GLB.getNextPaymentId());
		p.setVendorId(vendorId);
		p.setPaymentDate(LocalDate.of(2026, 6, 15));
		p.setPaymentAmount(new BigDecimal(amount));
		p.setForm1099(form);
		p.setForm1099Box(box);
		DbService.getInstance().insertRecord(p);
	}

	@BeforeAll
	static void company() throws Exception {
		// Set before the company is made, as FormsTestCompany.create also does.
		UserSettings.getInstance().setWorkspaceDir(ws.toString());
		FormsTestCompany.company("Acme");
		addYearEndData();
		// Built after all the data is saved.
		w2w3 = new W2W3FormEditModel();
	}

	@AfterAll
	static void close() {
		DbService.getInstance().disconnect();
	}

	private static ObservableList<EmployeeModel> w2Employees() {
		// Wraps the W-2 employees in getEmployees order, so index 1 is Bob.
		return FXCollections.observableArrayList(w2w3.getEmployees().stream().map(EmployeeModel::new).toList());
	}

	private static String text(PdfModel pdf) throws Exception {
		return new PDFTextStripper().getText(pdf.getDocument());
	}

	@Test
	void w2BoxesComeFromPaychecksAndOnlySelectedAreSaved() throws Exception {
		List<EmployeeDao> list = w2w3.getEmployees();
		// Carol has no paychecks and is not listed.
		assertEquals(List.of("Alice", "Bob"), list.stream().map(EmployeeDao::getFirstName).toList());
		W2FormFieldData alice = w2w3.getherW2FormData(list.get(0));
		// 3,000 in wages plus 240 in tips.
		assertEquals("3240.00", alice.getWagesStr());
		assertEquals(aliceFit.setScale(2).toPlainString(), alice.getFederalTaxWithheldStr());
		// Social security wages leave out the tips, which have their own box, while the Medicare
		// wages include them.
		assertEquals("3000.00", alice.getSocialSecurityWagesStr());
		assertEquals("240.00", alice.getSocialSecurityTipsStr());
		assertEquals("3240.00", alice.getMedicareWagesStr());
		// no paychecks: blank boxes, no error
		EmployeeDao carol = DbService.getInstance().findAllEmployees().get(2);
		assertEquals("", w2w3.getherW2FormData(carol).getWagesStr());

		W2FormFieldData bob = w2w3.getherW2FormData(list.get(1));
		// Only Bob is selected, so the saved file must not contain Alice.
		ObservableList<EmployeeModel> selected = FXCollections.observableArrayList(w2Employees().get(1));
		File file = ws.resolve("Acme-W2-2026.pdf").toFile();
		new PdfFormW2(w2w3).CreateW2FormsAllCopies(selected).saveDocumentAs(file);
		// Reads the saved file back from disk rather than using the in-memory document.
		String saved = text(new PdfModel(Files.newInputStream(file.toPath())));
		// 2000.00 is Bob's salary check without the tips.
		assertTrue(saved.contains("Bob Doe") && saved.contains(bob.getFederalTaxWithheldStr()) && saved.contains("2000.00"));
		assertFalse(saved.contains("Alice"));
		assertTrue(bob.getBox13RetirementPlan());
	}

	@Test
	void w3TotalsAreTheSumsOfTheW2s() {
		W3FormFieldData w3 = w2w3.getherW3FormData();
		// Alice and Bob; Carol gets no W-2.
		assertEquals(2, w3.getNumberOfW2s());
		// 3,240 for Alice plus 2,120 for Bob (his 2,000 salary and 120 in tips).
		assertEquals("5360.00", w3.getWages());
		// 3,000 + 2,000 without tips, and 240 + 120 in tips on the next line.
		assertEquals("5000.00", w3.getSocialSecurityWages());
		assertEquals("360.00", w3.getSocialSecurityTips());
		// The expected withholding is summed from the W-2s, since the test fixes no amount for it.
		BigDecimal fit = BigDecimal.ZERO;
		for (EmployeeDao e : w2w3.getEmployees()) {
			fit = fit.add(new BigDecimal(w2w3.getherW2FormData(e).getFederalTaxWithheldStr()));
		}
		assertEquals(fit.toPlainString(), w3.getFederalTaxWithheld());
	}

	@Test
	void efw2RecordsAre512CharactersAndTotalsMatchTheW2s() throws Exception {
		EFW2FormEditModel efw2 = new EFW2FormEditModel(w2w3, w2Employees());
		// The user ID set here must appear in the RA record at offsets 11 to 19.
		efw2.initSubmissionData().setBsoUserId("ABCD1234");
		Path file = ws.resolve("Acme-EFW2-2026.txt");
		efw2.setFileName(file.toString());
		efw2.generateEFW2Form();

		List<String> lines = Files.readAllLines(file);
		// One RW and RS pair per employee, framed by the RA and RE records before them and the RT
		// and RF records after them.
		assertEquals(List.of("RA", "RE", "RW", "RS", "RW", "RS", "RT", "RF"), lines.stream().map(l -> l.substring(0, 2)).toList());
		assertTrue(lines.stream().allMatch(l -> l.length() == 512));
		assertEquals("ABCD1234", lines.get(0).substring(11, 19));
		String rt = lines.get(6);
		// The RT record starts with the count of RW records.
		assertEquals("0000002", rt.substring(2, 9));
		// Amounts are in cents with no decimal point: 536000 is 5,360.00 in wages.
		assertEquals(536000, Long.parseLong(rt.substring(9, 24)));
		assertEquals(500000, Long.parseLong(rt.substring(39, 54)));
		// 36000 is the 360.00 in social security tips.
		assertEquals(36000, Long.parseLong(rt.substring(99, 114)));
		// The first RW record is Alice's, and 324000 is her 3,240.00.
		assertEquals(324000, Long.parseLong(lines.get(2).substring(187, 198)));
		// The RF record repeats the count of two RW records.
		assertEquals("000000002", lines.get(7).substring(7, 16));
	}

	@Test
	void form1099PdfsShowYearlySumsOfTheFilteredVendors() throws Exception {
		LocalDate from = LocalDate.of(2026, 1, 1), to = LocalDate.of(2026, 12, 31);
		FilteredList<VendorPaymentSumDTO> nec = new FilteredList<>(
				FXCollections.observableArrayList(DbService.getInstance().findVendorPaymentSumNEC(from, to)));
		String necText = text(new PdfForm1099NEC(nec).filloutForm());
		assertTrue(necText.contains("4000.00") && necText.contains("700.00"));
		// Leaves out vendor IDs below 2, so Brown's 4000.00 line disappears.
		nec.setPredicate(v -> v.getVendorId() >= 2);
		assertFalse(text(new PdfForm1099NEC(nec).filloutForm()).contains("4000.00"));

		FilteredList<VendorPaymentSumDTO> misc = new FilteredList<>(
				FXCollections.observableArrayList(DbService.getInstance().findVendorPaymentSumMISC(from, to)));
		String miscText = text(new PdfForm1099MISC(misc).filloutForm(new boolean[] {true, false, true}));
		// Green's 1,200 + 800 and Hill's 450 in box 3.
		assertTrue(miscText.contains("2000.00") && miscText.contains("450.00"));
	}

	@Test
	void efile1099CoversMiscAndNecPayments() throws Exception {
		EFile1099EditModel efile = new EFile1099EditModel();
		efile.initSubmissionData().setTransmitterControlCode("12ABC");
		Path file = ws.resolve("Acme-EF1099-2026.txt");
		efile.setFileName(file.toString());
		efile.generateEF1099Form();

		List<String> lines = Files.readAllLines(file);
		// The first letter of each record, in order: a T, then two groups that each hold an A, two
		// B records, a C and a K, then an F.
		assertEquals("TABBCKABBCKF", lines.stream().map(l -> l.substring(0, 1)).reduce("", String::concat));
		// The first group is the MISC return, coded "A "; the second, checked next, is NEC, coded
		// "NE".
		assertEquals("A ", lines.get(1).substring(25, 27));
		assertEquals("NE", lines.get(6).substring(25, 27));
		// C records: payee count, then 18-digit totals per amount code (box 1 at 15, box 3 at 51)
		assertEquals(200000, Long.parseLong(lines.get(4).substring(15, 33)));
		// Hill's 450.00 in box 3.
		assertEquals(45000, Long.parseLong(lines.get(4).substring(51, 69)));
		// The NEC C record: Brown's 4,000 + Hill's 700 = 4,700.00.
		assertEquals(470000, Long.parseLong(lines.get(9).substring(15, 33)));
		// Four payees in all: Green and Hill under MISC, and Brown and Hill under NEC.
		assertEquals("00000004", lines.get(11).substring(49, 57));
	}
}
