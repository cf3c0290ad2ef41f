/*
 * Checks the federal 940, 941 and 941 Schedule B models, and the PDF forms they fill, against one
 * sample company that FormsTestCompany.create builds in a temporary workspace before any test
 * runs. Each test builds a model, which reads that company's paychecks either when constructed or
 * on retrieveData after setQuarter. It then sets what a dialog would, fills a form, and reads
 * field values back by their full PDF names through FormsTestCompany.fields. The Schedule B tests
 * also load EFTPS deposit exports in CSV or XLSX to match settlements to liabilities. The
 * connection stays open across the tests and is closed once at the end.
 */
package model.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dbaccess.DbService;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdf.PdfModel;
import pdf.form.federal.PdfFormFederal940;
import pdf.form.federal.PdfFormFederal940SA;
import pdf.form.federal.PdfFormFederal940Voucher;
import pdf.form.federal.PdfFormFederalQuarterly941;
import pdf.form.federal.PdfFormFederalQuarterly941SB;

import util.Utils;

class FederalFormsTest {
	/**
	 * Static, so the workspace and company database are built once in company() and shared by
	 * every test.
	 */
	@TempDir
	static Path ws;

	/**
	 * Prefixes for the full field names on the form's first and second pages; each assert appends
	 * a field's own name.
	 */
	private static final String P1 = "topmostSubform[0].Page1[0].";
	private static final String P2 = "topmostSubform[0].Page2[0].";

	@BeforeAll
	static void company() throws Exception {
		FormsTestCompany.create(ws);
	}

	@AfterAll
	static void close() {
		DbService.getInstance().disconnect();
	}

	@Test
	void form940FromPaychecksWithScheduleAAndVoucher() throws Exception {
		FederalForm940Model m = new FederalForm940Model();
		// as the Schedule A tab does: CA ticked with a 0.6% reduction rate, then 66.00 deposited
		m.setPart3_11_selected(true);
		m.setSaReductionState1(true);
		m.setSaReductionRate1(Utils.stringToRate("0.6"));
		m.calcCreditReduction();
		m.setPart4_13(Utils.stringToAmount("66"));
		m.setPart1State("SC");
		// The company's own state and CA both go into the SUTA list, so Schedule A has a row for
		// each, CA with its reduction and SC without.
		m.setPart1IsReductionState(true);
		m.setSUTAList(List.of("SC", "CA"));

		Map<String, String> f = FormsTestCompany.fields(new PdfFormFederal940().filloutForm(m));
		assertEquals("Palmetto Grill", f.get(P1 + "EntityArea[0].f1_3[0]"));
		assertEquals("3456789", f.get(P1 + "EntityArea[0].f1_2[0]"));
		assertEquals("35,000", f.get(P1 + "f1_14[0]")); // line 3, all wages
		assertEquals("21,000", f.get(P1 + "f1_20[0]")); // line 6 = line 4 + line 5
		assertEquals("14,000", f.get(P1 + "f1_22[0]")); // line 7, FUTA taxable
		assertEquals("84", f.get(P1 + "f1_24[0]")); // line 8
		assertEquals("84", f.get(P1 + "f1_30[0]")); // line 11, credit reduction
		assertEquals("168", f.get(P1 + "f1_32[0]")); // line 12
		assertEquals("102", f.get(P1 + "f1_36[0]")); // line 14, balance due
		assertEquals("1", f.get(P1 + "c1_6[0]"));
		assertEquals("66", f.get(P2 + "f2_1[0]")); // line 16a

		assertTrue(m.isScheduleA());
		// Schedule A is checked in its extracted text, where each state's row reads state, Yes or
		// No, wages, rate and reduction.
		String sa = new PDFTextStripper().getText(new PdfFormFederal940SA().filloutForm(m).getDocument());
		assertTrue(sa.contains("CA Yes 14,000.00 0.6% 84.00"), sa);
		assertTrue(sa.contains("SC No"), sa);

		// The voucher repeats the 102 balance due and prints the company's city, state and ZIP.
		f = FormsTestCompany.fields(new PdfFormFederal940Voucher().filloutForm(m));
		assertEquals("102", f.get("topmostSubform[0].Page3[0].f3_1[0]"));
		assertEquals("Columbia SC, 29201", f.get("topmostSubform[0].Page3[0].f3_5[0]"));

		m.clearAll(); // as ticking box c, no payments to employees, does
		f = FormsTestCompany.fields(new PdfFormFederal940().filloutForm(m));
		assertEquals(List.of("0", "0"), List.of(f.get(P1 + "f1_14[0]"), f.get(P1 + "f1_20[0]")));
	}

	@Test
	void futaWagesStopAtTheWageBasePerEmployee() {
		// Bob's 10,000 in Q1 is taxable up to 7,000; Ann crosses 7,000 in Q2; nobody is taxable in Q3
		FederalForm940Model m = new FederalForm940Model();
		// At 0.6%, 66.00 is 11,000 taxable in Q1, Bob's 7,000 plus 4,000 of Ann's, and 18.00 is
		// the 3,000 that brings Ann to 7,000 in Q2.
		assertEquals(new BigDecimal("66.00"), m.getPart5_16a());
		assertEquals(new BigDecimal("18.00"), m.getPart5_16b());
		assertEquals(new BigDecimal("0.00"), m.getPart5_16c());
		assertEquals(0, new BigDecimal("21000").compareTo(m.getPart2_5())); // line 5, paid over the base
	}

	@Test
	void form941ForAQuarterSavedAndReadBack() throws Exception {
		FederalQuarterlyFormModel m = new FederalQuarterlyFormModel();
		m.setQuarter(1);
		m.retrieveData();
		m.setTotalDeposit(new BigDecimal("4000.00"));
		m.setOverpaymentRefundOption(0);
		m.setYourName("Pat Owner");
		PdfModel pdf = new PdfFormFederalQuarterly941().filloutForm(m);
		// the filled pages outlive the template they were copied from
		System.gc();
		System.runFinalization();
		// The form is saved and then reopened from disk, so the values checked are the ones
		// written to the file.
		File saved = ws.resolve("F941-2026-Q1.pdf").toFile();
		pdf.saveDocumentAs(saved);

		Map<String, String> f = FormsTestCompany.fields(new PdfModel(saved));
		assertEquals("1", f.get(P1 + "Header[0].ReportForQuarter[0].c1_1[0]"));
		assertEquals("2", f.get(P1 + "f1_12[0]"));
		assertEquals("14,000", f.get(P1 + "f1_13[0]")); // line 2, wages
		assertEquals("1,845", f.get(P1 + "f1_15[0]")); // line 3, income tax withheld
		assertEquals("68  ", f.get(P1 + "f1_16[0]"));
		// 12.4% of 14,000 is 1,736, and 2.9% of it is 406.
		assertEquals("1,736", f.get(P1 + "f1_19[0]")); // 5a, social security 12.4%
		assertEquals("406", f.get(P1 + "f1_27[0]")); // 5c, medicare 2.9%
		assertEquals("3,987", f.get(P1 + "f1_37[0]")); // line 6
		assertEquals("12", f.get(P1 + "f1_55[0]")); // line 15, overpayment 12.32
		assertEquals("1", f.get(P1 + "c1_3[0]"));
		assertEquals("1,993", f.get(P2 + "f2_1[0]")); // January liability
		assertEquals("0", f.get(P2 + "f2_5[0]")); // nothing paid in March
	}

	@Test
	void form941QuarterWithoutPaychecksHasZeroLines() throws Exception {
		FederalQuarterlyFormModel m = new FederalQuarterlyFormModel();
		m.setQuarter(4);
		// Q4 has no paychecks, so the amount lines print 0 instead of staying blank.
		m.retrieveData();
		Map<String, String> f = FormsTestCompany.fields(new PdfFormFederalQuarterly941().filloutForm(m));
		assertEquals("0", f.get(P1 + "f1_12[0]"));
		assertEquals("0", f.get(P1 + "f1_13[0]"));
		assertEquals("0", f.get(P1 + "f1_37[0]"));
		assertEquals("0", f.get(P2 + "f2_7[0]"));
	}

	@Test
	void quarterRangeRunsFromItsFirstToItsLastDay() {
		FederalQuarterlyFormModel m = new FederalQuarterlyFormModel();
		m.setQuarter(3); // paychecks on 07/01 and 09/30
		m.retrieveData();
		// Checks dated on both the first and the last day of Q3 count, giving two employees and
		// 7,000 in wages.
		assertEquals(2, m.getTotalEmployees());
		assertEquals(0, new BigDecimal("7000").compareTo(m.getWages()));
		// The same model is reused: a new setQuarter and retrieveData replace the Q3 figures with
		// Q2's 14,000.
		m.setQuarter(2);
		m.retrieveData();
		assertEquals(0, new BigDecimal("14000").compareTo(m.getWages()));
	}

	@Test
	void scheduleBDailyLiabilitiesWithReviewedEftpsDeposits() throws Exception {
		Federal941SBFormModel m = new Federal941SBFormModel();
		m.setQuarter(1);
		m.retrieveData();
		// Columns are found by header name, and the blank line between rows is passed over.
		m.setDepositFileName(csv("eftps.csv",
				"Tax Form,Tax Period,Total Payment,Settlement Date,Cancellation",
				"941,2026/Q1,\"$1,993.84\",01/20/2026,",
				"941,2026/Q1,\"$1,900.00\",02/20/2026,",
				"",
				"941,2026/Q1,$50.00,02/25/2026,")); // every deposit matched already
		assertTrue(m.readDepositFile());
		FederalTaxDeposit jan = m.getDepositList().get(0);
		FederalTaxDeposit feb = m.getDepositList().get(1);
		assertEquals(LocalDate.of(2026, 1, 20), jan.getSettlementDate()); // same amount
		assertEquals(LocalDate.of(2026, 2, 20), feb.getSettlementDate()); // latest pay date before it
		feb.setSettlement(null); // unmatched in the review dialog

		// With fill-matched off, every daily liability prints, and the total line carries the
		// quarter's 3,987.
		m.setFillMatched(false);
		Map<String, String> f = FormsTestCompany.fields(new PdfFormFederalQuarterly941SB().filloutForm(m));
		assertEquals("1993", f.get(P1 + "Day9-16_Month1[0].f1_45[0]")); // January 16
		assertEquals("84", f.get(P1 + "Day9-16_Month1[0].f1_46[0]"));
		assertEquals("1993", f.get(P1 + "Day9-16_Month2[0].f1_103[0]")); // February 13
		assertEquals("3987", f.get(P1 + "f1_207[0]"));

		// With it on, only matched deposits fill their days: feb, unmatched above, leaves February
		// 13 empty, and the total drops to jan's 1,993.
		m.setFillMatched(true);
		f = FormsTestCompany.fields(new PdfFormFederalQuarterly941SB().filloutForm(m));
		assertNull(f.get(P1 + "Day9-16_Month2[0].f1_103[0]"));
		assertEquals("1993", f.get(P1 + "f1_207[0]"));

		// Moving jan onto February 13 adds both liabilities in that day's box: 1,993.84 + 1,993.84
		// = 3,987.68, printed as 3987.
		jan.setPayDate(LocalDate.of(2026, 2, 13)); // two deposits on one day
		m.setFillMatched(false);
		f = FormsTestCompany.fields(new PdfFormFederalQuarterly941SB().filloutForm(m));
		assertEquals("3987", f.get(P1 + "Day9-16_Month2[0].f1_103[0]"));
	}

	@Test
	void eftpsExcelFileGivesASettlementToOneDepositOnly() throws Exception {
		Federal941SBFormModel m = new Federal941SBFormModel();
		m.setQuarter(1);
		m.retrieveData();
		Path xlsx = ws.resolve("eftps.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
			XSSFSheet sheet = wb.createSheet();
			// The one data row has no Cancellation cell, and its 1,993.84 equals the liability of
			// each of the first two deposits, yet only the first deposit gets its settlement.
			String[][] rows = { { "Tax Form", "Tax Period", "Total Payment", "Settlement Date", "Cancellation" },
					{ "941", "2026/Q1", "$1,993.84", "02/20/2026" } };
			for (int r = 0; r < rows.length; r++) {
				XSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			wb.write(out);
		}
		m.setDepositFileName(xlsx.toString());
		assertTrue(m.readDepositFile());
		assertEquals(LocalDate.of(2026, 2, 20), m.getDepositList().get(0).getSettlementDate()); // same amount
		assertNull(m.getDepositList().get(1).getSettlement());
	}

	@Test
	void eftpsFileKeepsThisQuartersLiveForm941Payments() throws Exception {
		Federal941SBFormModel m = new Federal941SBFormModel();
		m.setQuarter(2);
		m.retrieveData();
		// The columns are in another order and the dates in two formats. Rows that are cancelled,
		// or for form 940, or for another period are dropped, leaving 1,993.84 and 6.16, both
		// settled on 04/14, which merge into one 2,000.00 settlement.
		m.setDepositFileName(csv("eftps-q2.csv",
				"Settlement Date,Total Payment,Cancellation,Tax Period,Tax Form",
				"14-Apr-2026,\"$1,993.84\",,2026/Q2,941",
				"04/14/2026,$6.16,,2026/Q2,941",
				"05/12/2026,$500.00,Cancelled,2026/Q2,941",
				"05/12/2026,$66.00,,2026/Q2,940",
				"01/20/2026,$100.00,,2026/Q1,941"));
		assertTrue(m.readDepositFile());
		assertEquals(1, m.getSettlementList().size()); // same day, merged
		assertEquals(LocalDate.of(2026, 4, 14), m.getSettlementList().get(0).getSettlementDate());
		assertEquals(new BigDecimal("2000.00"), m.getSettlementList().get(0).getAmount());

		// This file has no Cancellation column, so it is refused and readDepositFile returns
		// false.
		m.setDepositFileName(csv("no-cancel.csv", "Tax Form,Tax Period,Total Payment,Settlement Date",
				"941,2026/Q2,$10.00,04/14/2026"));
		assertFalse(m.readDepositFile());
	}

	/**
	 * Writes the lines to a file named name in the workspace, replacing any earlier one, and
	 * returns its path for setDepositFileName.
	 */
	private static String csv(String name, String... lines) throws Exception {
		return Files.write(ws.resolve(name), List.of(lines)).toString();
	}
}
