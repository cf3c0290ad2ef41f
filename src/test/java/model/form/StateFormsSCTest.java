/*
 * Checks that the three South Carolina withholding forms are filled from the paychecks stored in
 * one shared test company. The company is created in a temporary workspace before any test runs,
 * and its database stays connected until all tests finish, so every test reads the same paychecks.
 * Each test fills a form model from database sums, renders it to a PDF, strips the PDF to plain
 * text and looks for the expected amounts, IDs and names in that text.
 */
package model.form;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.PayPeriodTaxCategorySumDTO;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdf.PdfModel;
import pdf.form.state.sc.PdfFormStateAnnual1606SC;
import pdf.form.state.sc.PdfFormStateAnnual1612SC;
import pdf.form.state.sc.PdfFormStateQuarterly1605SC;

class StateFormsSCTest {
	@TempDir
	static Path ws;

	@BeforeAll
	static void company() throws Exception {
		// create points the workspace setting at this directory before it makes the company and
		// its paychecks.
		FormsTestCompany.create(ws);
	}

	@AfterAll
	static void close() {
		DbService.getInstance().disconnect();
	}

	@Test
	void wh1605QuarterWithholdingRefilledAfterAnEdit() throws Exception {
		StateQuarterlyFormModel m = new StateQuarterlyFormModel();
		m.setYear("2026");
		m.setCompanyName("Palmetto Grill");
		m.setFein("12-3456789");
		m.setSein("987654321");
		m.setQuarter(2);
		m.setWithholdAmt(stateTax(LocalDate.of(2026, 4, 1), LocalDate.of(2026, 6, 30)).toString());
		m.setDepositAmt("700.00");
		m.setPenaltyAmt("5.50");
		String text = text(new PdfFormStateQuarterly1605SC().filloutForm(m));
		// In the extracted text the dollars and the cents of each amount are separated by two
		// spaces.
		assertTrue(text.contains("763  80"), text); // 2 x (97.95 + 283.95)
		// 700.00 deposited against 763.80 withheld leaves 63.80 due; the leading newline keeps
		// this from matching the tail of 763  80.
		assertTrue(text.contains("\n63  80"), text);
		// 63.80 due plus the 5.50 penalty gives 69.30.
		assertTrue(text.contains("69  30"), text);
		assertTrue(text.contains("987654321") && text.contains("12-3456789") && text.contains("Palmetto Grill"), text);

		m.setDepositAmt("800.00"); // more deposited than withheld: a refund, no tax due
		text = text(new PdfFormStateQuarterly1605SC().filloutForm(m));
		// 800.00 - 763.80 leaves 36.20 overpaid.
		assertTrue(text.contains("36  20"), text);
		// The amount due from the first fill must no longer appear.
		assertFalse(text.contains("\n63  80"), text);
	}

	@Test
	void wh1606FourQuartersOfWithholding() throws Exception {
		StateAnnualForm1606Model m = new StateAnnualForm1606Model();
		m.setYear("2026");
		m.setCompanyName("Palmetto Grill");
		m.setAddress1("1 Main St");
		m.setAddress2("Columbia SC 29201");
		m.setFein("12-3456789");
		m.setSein("987654321");
		m.setNumOfEmployees(DbService.getInstance().findPayPeriodTotalEmployees(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31)));
		m.setIncomeTotal(DbService.getInstance().findPayPeriodGrossPay(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31)));
		// Q1 holds both employees' 01/16 and 02/13 checks and Q2 their 04/10 and 05/08 checks, so
		// each comes to 763.80; Q3 holds one check of each, 97.95 + 283.95 = 381.90.
		m.setTaxAmt1(stateTax(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 3, 31)));
		m.setTaxAmt2(stateTax(LocalDate.of(2026, 4, 1), LocalDate.of(2026, 6, 30)));
		m.setTaxAmt3(stateTax(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 9, 30)));
		m.setTaxAmt4("0.00"); // no paychecks in Q4
		m.setTaxDepositAmt("0.00");
		m.calcTaxBalanceDue();
		String text = text(new PdfFormStateAnnual1606SC().filloutForm(m));
		assertTrue(text.contains("763.80") && text.contains("381.90"), text);
		// 763.80 + 763.80 + 381.90 = 1909.50.
		assertTrue(text.contains("1909  50"), text); // the year's total
		// Each employee has five bi-weekly checks: 52,000 / 26 = 2,000 for Ann and 130,000 / 26 =
		// 5,000 for Bob, so 5 × 7,000 = 35,000.
		assertTrue(text.contains("35000  00"), text);
	}

	@Test
	void wh1612EmployeesWagesAndTaxForTheYear() throws Exception {
		LocalDate start = LocalDate.of(2026, 1, 1);
		LocalDate end = LocalDate.of(2026, 12, 31);
		StateAnnualForm1612Model m = new StateAnnualForm1612Model();
		m.setYear("2026");
		m.setCompanyName("Palmetto Grill");
		m.setSein("987654321");
		m.setNumOfEmployees(String.valueOf(DbService.getInstance().findPayPeriodTotalEmployees(start, end)));
		// setScale(2) has no rounding mode, so it throws ArithmeticException if the sum has more
		// than two nonzero decimals.
		m.setWageAmt(DbService.getInstance().findPayPeriodGrossPay(start, end).setScale(2).toString());
		m.setTaxAmt(stateTax(start, end).toString());
		m.setContactName("Pat Owner");
		String text = text(new PdfFormStateAnnual1612SC().filloutForm(m));
		assertTrue(text.contains("1909.50"), text);
		assertTrue(text.contains("35000.00"), text);
		// The employee count must stand alone at the end of a line, so that a 2 inside some other
		// number does not match.
		assertTrue(text.contains("\n2\n") || text.contains(" 2\n"), text);
		assertTrue(text.contains("Pat Owner"), text);
	}

	// the state income tax of the paychecks paid in the range, as the screens read it
	private static BigDecimal stateTax(LocalDate from, LocalDate to) {
		// Walks the per-category sums the database returns for the range and keeps only the state
		// income tax row.
		for (PayPeriodTaxCategorySumDTO sum : DbService.getInstance().findPayPeriodTaxCategorySum(from, to)) {
			if (sum.getTaxId() == TaxBaseCategory.StateIncomeTax.ID) {
				return sum.getTaxAmount().setScale(2);
			}
		}
		// Null when no paycheck in the range carries state income tax.
		return null;
	}

	private static String text(PdfModel pdf) throws Exception {
		return new PDFTextStripper().getText(pdf.getDocument());
	}
}
