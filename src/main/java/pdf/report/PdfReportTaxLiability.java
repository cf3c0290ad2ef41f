/*
 * Builds a letter-size PDF report of tax and taxable-income sums per tax category over a date
 * range. generateReport stores the dates, loads the per-category sums from DbService, draws them
 * as a table that can run onto further pages, and then stamps the title, company name and dates on
 * the first page. The heading step must run after the table is drawn, because it writes onto page
 * 0 of the document the table drawer filled, and it reads the date fields that generateReport set.
 */
package pdf.report;

import base.Consts;

import dbaccess.DbService;
import dbaccess.PayPeriodTaxCategorySumDTO;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.Table.TableBuilder;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

public class PdfReportTaxLiability {

	private static Logger logger = LogManager.getLogger(PdfReportTaxLiability.class);

	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	private LocalDate beginDate;
	private LocalDate endDate;

	private List<PayPeriodTaxCategorySumDTO> taxRecords;

	/**
	 * The dates are kept in fields rather than passed along because addTitleCompanyAndDates prints
	 * them after drawTable has run.
	 */
	public PdfModel generateReport(LocalDate beginDate, LocalDate endDate) throws IOException {
		this.beginDate = beginDate;
		this.endDate = endDate;
		taxRecords = DbService.getInstance().findPayPeriodTaxCategorySum(beginDate, endDate);
		logger.info("tax records=" + (taxRecords != null ? taxRecords.size() : 0));

		PdfModel pdfModel = new PdfModel();

		drawTable(pdfModel);
		addTitleCompanyAndDates(pdfModel.getDocument());

		return pdfModel;

	}

	private void drawTable(PdfModel pdfModel) throws IOException {
		RepeatedHeaderTableDrawerBuilder<?, ?> tableDrawerBuilder = RepeatedHeaderTableDrawer.builder();

		// Only the first row, the header, is repeated at the top of each extra page.
		int numberOfRows = 1;

		// The column widths add up to 540 points, the same figure startX uses to center the table:
		// (612 - 540) / 2 = 36.
		TableBuilder tableBuilder = Table.builder()
				.addColumnsOfWidth(300, 120, 120)
				.fontSize(9)
				.borderColor(TableColor.ColorBorder.value());
		
		tableBuilder.addRow(Row.builder()
				.add(headerCell("Tax"))
				.add(headerCell("Taxable Income"))
				.add(headerCell("Tax Liability"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

				
		// oddEven counts data rows to alternate shading: the first row gets ColorEven, the second
		// ColorOdd, and so on.
		int oddEven = 0;
		BigDecimal total = Consts.ZeroDollar;
		
		for(PayPeriodTaxCategorySumDTO dto : taxRecords) {
			// The total sums tax amounts only; the taxable-income column is left blank on the
			// total row.
			total = total.add(dto.getTaxAmount());
			
			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text(dto.getTaxTitle()).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getTaxableAmount())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getTaxAmount())).build())
					.borderWidth(1)
					.padding(5)
					.backgroundColor((oddEven++ % 2 == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}

		// The total row carries the alternation on; after three data rows oddEven is 3, so it gets
		// ColorOdd.
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("Total Taxes").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(total)).build())
				.borderWidth(1)
				.padding(8)
				.backgroundColor((oddEven % 2 == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());
		
		Table table = tableBuilder.build();
		// The first page's table starts 100 points below the top edge, which leaves room for the
		// heading added later; new pages come from the supplier at the same letter size.
		tableDrawerBuilder.table(table)
				.startX((pageWidth-540)/2.0f)
				.startY(pageHeight - 100)
				.endY(25)
				.numberOfRowsToRepeat(numberOfRows)
				.build()
				.draw(() -> pdfModel.getDocument(), () -> new PDPage(new PDRectangle(pageWidth, pageHeight)), 60f);
	}

	private void addTitleCompanyAndDates(PDDocument document) throws IOException {
		PDPage firstPage = document.getPage(0);
		if(firstPage == null) {
			return;
		}

		PDFont font = PDType1Font.HELVETICA_BOLD;

		// APPEND mode writes the heading over the table content already on the page instead of
		// replacing it.
		try (PDPageContentStream contentStream = new PDPageContentStream(document, firstPage,  PDPageContentStream.AppendMode.APPEND, false)) {
			contentStream.setNonStrokingColor(0.0f);

			contentStream.setFont(font, 18);
			String title = "Tax Liability Report";
			// Font widths are given in thousandths of the font size, so dividing by 1000 and
			// multiplying by 18 gives the width in points, which is then centered on the page.
			float titleWidth = font.getStringWidth(title) / 1000 * 18;
			float titleX = (pageWidth - titleWidth) / 2;
			contentStream.beginText();
			contentStream.newLineAtOffset(titleX, pageHeight - 40);
			contentStream.showText(title);
			contentStream.endText();

			contentStream.setFont(font, 12);
			String company = GLB.COMPANY.getCompanyName();
			float companyWidth = font.getStringWidth(company) / 1000 * 12;
			float companyX = (pageWidth - companyWidth) / 2;
			contentStream.beginText();
			contentStream.newLineAtOffset(companyX, pageHeight - 60);
			contentStream.showText(company);
			contentStream.endText();

			String dates = "Begin Date: " + beginDate + "   ---   End Date: " + endDate;
			float datesWidth = font.getStringWidth(dates) / 1000 * 12;
			float datesX = (pageWidth - datesWidth) / 2;
			contentStream.beginText();
			// The dates line sits 10 points above the top of the table, which starts at pageHeight
			// - 100.
			contentStream.newLineAtOffset(datesX, pageHeight - 100 + 10);
			contentStream.showText(dates);
			contentStream.endText();
		}
	}
	
	/**
	 * Header text is upper-cased; the font, size, padding and background come from the row that
	 * holds the cell.
	 */
	private static TextCell headerCell(String text) {
		return TextCell.builder().text(text.toUpperCase()).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build();
	}
}
