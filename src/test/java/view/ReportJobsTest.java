/*
 * Drives the dashboard and report screens of the main window against one company, built once for
 * the whole class. Each expected figure is computed from ReportData's checks rather than written
 * as a fixed number, so the tests follow whatever data ReportData.make creates. makeCompany writes
 * the company before any window starts. beforeMainWindow points every new window at that same
 * workspace. The toolbar test reads UiService's private documentWin field by reflection, then
 * swaps the loaded report's document for one whose print only counts calls.
 */
package view;

import static base.TaxBaseCategory.FederalIncomeTax;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static pdf.report.ReportData.gross;
import static pdf.report.ReportData.paidIn;
import static pdf.report.ReportData.taxes;
import static pdf.report.ReportData.taxesPaidBy;

import base.PaidBy;

import dbaccess.DbService;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.function.Predicate;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pdf.PdfModel;
import pdf.report.ReportData;
import pdf.report.ReportData.Check;

import util.UserSettings;
import util.Utils;

class ReportJobsTest extends MainWindowTest {

	static String workspace;

	// made once, outside the window's start-up time limit; the report jobs only read it
	@BeforeAll
	static void makeCompany() throws Exception {
		workspace = Files.createTempDirectory("reports").toString();
		UserSettings.getInstance().setWorkspaceDir(workspace);
		ReportData.make("Acme Payroll");
		// Closes the connection used to write the company, so no window starts with it open.
		DbService.getInstance().disconnect();
	}

	@Override
	void beforeMainWindow() {
		// Runs before each window starts, so every test opens the company written by makeCompany.
		UserSettings.getInstance().setWorkspaceDir(workspace);
	}

	@Test
	void dashboardShowsTheCompanyFigures() {
		openOnlyCompany();
		clickOn("#dashboardButton");
		// The same year filter feeds every expected label value, so gross, taxes and employer
		// taxes are all compared over identical checks.
		Predicate<Check> year = paidIn(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));
		assertEquals("2", ((Label) node("#employeeCountLbl")).getText());
		assertEquals(Utils.BigDecimalToString3(gross(year)), ((Label) node("#totalSalaryLbl")).getText());
		assertEquals(Utils.BigDecimalToString3(taxes(year)), ((Label) node("#taxLiabilityLbl")).getText());
		assertEquals(Utils.BigDecimalToString3(taxesPaidBy(year, PaidBy.Employer)), ((Label) node("#taxEmployerLbl")).getText());
		PieChart pie = node("#taxesPie");
		// The slice is found by its display name; findFirst().get() throws, failing the test, if
		// no slice has that name.
		assertEquals(taxes(year, FederalIncomeTax).doubleValue(),
				pie.getData().stream().filter(d -> d.getName().equals("Federal Income Tax")).findFirst().get().getPieValue(), 0.001);
		BarChart<String, Number> grossPay = node("#grossPayChart");
		// Series 0 of the gross pay chart for March must equal the gross of the checks paid in
		// March alone.
		assertEquals(gross(paidIn(LocalDate.of(2026, 3, 1), LocalDate.of(2026, 3, 31))).doubleValue(), bar(grossPay, 0, "Mar"), 0.001);
		BarChart<String, Number> vendorPayments = node("#vendorPaymentChart");
		// The vendor chart holds at least two series, and the two series give different amounts
		// for the same month, such as November at 0 in series 0 and 400 in series 1.
		assertEquals(850.50, bar(vendorPayments, 0, "Mar"), 0.001);
		assertEquals(0, bar(vendorPayments, 0, "Nov"), 0.001);
		assertEquals(400, bar(vendorPayments, 1, "Nov"), 0.001);
	}

	@Test
	void reportToolbarActsOnTheLoadedReport() throws Exception {
		openOnlyCompany();
		clickOn("#reportButton");
		ComboBox<String> reports = node("#reportBox");
		interact(() -> reports.getSelectionModel().select("Payroll By Employee Report"));
		// With details included, the Payroll By Employee report spans two pages, which the paging
		// steps below depend on.
		clickOn("#includeDetailsBox");
		Pagination pg = node("#pg");
		ComboBox<Integer> pages = node("#pageBox");
		assertEquals(2, pg.getPageCount());
		clickOn("#downBtn");
		assertEquals(1, pg.getCurrentPageIndex());
		// The page box is one-based while the Pagination index is zero-based, so index 1 shows as
		// 2.
		assertEquals(2, pages.getValue());
		clickOn("#upBtn");
		assertEquals(0, pg.getCurrentPageIndex());
		// Setting the box to 2 has to move the Pagination back to index 1, so the mapping works in
		// both directions.
		interact(() -> pages.setValue(2));
		assertEquals(1, pg.getCurrentPageIndex());
		double width = pageWidth();
		clickOn("#zoomInBtn");
		// One zoom step scales the page image by 1.1, so a width of 600 becomes 660; the one-pixel
		// delta allows for rounding.
		assertEquals(width * 1.1, pageWidth(), 1);

		// the tax setup report keeps its own copy of the document: print must still reach it
		interact(() -> reports.getSelectionModel().select("Employee Tax Setup Report"));
		// Read only after the selection, since the field holds whichever report was loaded last.
		AbstractDocumentWin report = loadedReport();
		// Matching page counts show that the field holds the report on display.
		assertEquals(((Pagination) node("#pg")).getPageCount(), report.document.numPages());
		// An array, so the anonymous class below can change the count through an effectively final
		// reference.
		int[] printed = { 0 };
		// Wraps the same underlying document, so only printing differs from the loaded report.
		report.document = new PdfModel(report.document.getDocument()) {
			@Override
			public void printDocument() {
				printed[0]++;
			}
		};
		clickOn("#printBtn");
		assertEquals(1, printed[0]);
	}

	/**
	 * Returns the y value of one series at a month category; get() fails the test if that month
	 * has no bar.
	 */
	private static double bar(BarChart<String, Number> chart, int series, String month) {
		return chart.getData().get(series).getData().stream().filter(d -> d.getXValue().equals(month)).findFirst().get()
				.getYValue().doubleValue();
	}

	private double pageWidth() {
		// Gives the page time to render again after a zoom before its image width is read.
		sleep(500);
		return lookup("#pg .image-view").queryAs(ImageView.class).getImage().getWidth();
	}

	private static AbstractDocumentWin loadedReport() throws Exception {
		Field win = UiService.class.getDeclaredField("documentWin");
		win.setAccessible(true);
		return (AbstractDocumentWin) win.get(UiService.getInstance());
	}
}
