/*
 * Builds a one-table PDF that reconciles net pay and per-category tax sums into a total deposit
 * requirement for a date range. generateReport loads tax-category sums and net pay from DbService,
 * sorts the taxes by id and totals them. It treats the first five positions as Form 941 taxes and
 * folds in an optional state income tax adjustment. It then lays the rows out with easytable,
 * draws them on letter pages with a repeating header, and appends a centered title, company name
 * and date range to the first page.
 */
package pdf.report;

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

public class PdfReportDepositRequirement {
	private static Logger logger = LogManager.getLogger(PdfReportDepositRequirement.class);
	/**
	 * Letter size in PDF points, 612 by 792, used for new pages and for placing the heading text.
	 */
	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	private BigDecimal netPay;
	private BigDecimal form941Taxes;
	private BigDecimal depositRequirement;
	private LocalDate beginDate;
	private LocalDate endDate;
	/**
	 * Null means no adjustment; it is set from the caller's string only when that string is not
	 * empty.
	 */
	private BigDecimal stateIncomeTaxAdjustment = null;
	private List<PayPeriodTaxCategorySumDTO> taxRecords;

	/**
	 * Returns a new PdfModel holding the drawn document. A non-empty adjustment string must parse
	 * as a BigDecimal, or the constructor throws NumberFormatException.
	 */
	public PdfModel generateReport(LocalDate beginDate, LocalDate endDate, String stateIncomeTaxAdjustmentStr) throws IOException {
		this.beginDate = beginDate;
		this.endDate = endDate;
		if (!Utils.isEmpty(stateIncomeTaxAdjustmentStr)) {
			stateIncomeTaxAdjustment = new BigDecimal(stateIncomeTaxAdjustmentStr);
		}

		// Load the data
		taxRecords = DbService.getInstance().findPayPeriodTaxCategorySum(beginDate, endDate);
		// Sorting by tax id fixes which records land in the first five positions, because the Form
		// 941 split below goes purely by position.
		taxRecords.sort(java.util.Comparator.comparing(PayPeriodTaxCategorySumDTO::getTaxId));
		logger.info("tax records=" + (taxRecords != null ? taxRecords.size() : 0));
		// Net pay seeds the deposit requirement, and every tax amount is added on top of it.
		netPay = DbService.getInstance().findPayPeriodNetPay(this.beginDate, this.endDate);
		depositRequirement = netPay;
		form941Taxes = BigDecimal.ZERO;
		boolean stateTaxAdjust = false;
		// Example: net pay 1000, six tax records of 100 each and an adjustment of 50 give Form 941
		// taxes of 500 and a deposit requirement of 1000 + 600 + 50 = 1650. With fewer than five
		// records, every record counts toward Form 941.
		for (int k = 0; k < taxRecords.size(); k++) {
			PayPeriodTaxCategorySumDTO dto = taxRecords.get(k);
			if (k < 5) {
				// first 5 are "Form 941" taxes
				form941Taxes = form941Taxes.add(dto.getTaxAmount());
			}
			depositRequirement = depositRequirement.add(dto.getTaxAmount());
			// Only the first record titled State Income Tax, compared ignoring case, is adjusted.
			// The change affects the amount shown in its table row, because both sums above
			// already used the unadjusted amount.
			if ("State Income Tax".equalsIgnoreCase(dto.getTaxTitle()) && stateIncomeTaxAdjustment != null && !stateTaxAdjust) {
				stateTaxAdjust = true;
				dto.setTaxAmount(dto.getTaxAmount().add(stateIncomeTaxAdjustment));
			}
		}
		// The adjustment is added here once, whether or not a State Income Tax record was found.
		if (stateIncomeTaxAdjustment != null) {
			depositRequirement = depositRequirement.add(stateIncomeTaxAdjustment);
		}
		PdfModel pdfModel = new PdfModel();
		RepeatedHeaderTableDrawerBuilder<?, ?> builder = RepeatedHeaderTableDrawer.builder();
		// The column widths total 540 points, the figure used below to center the table.
		TableBuilder tableBuilder = Table.builder().addColumnsOfWidth(300, 120, 120).fontSize(9).borderColor(TableColor.ColorBorder.value());

		tableBuilder.addRow(Row.builder()
				.add(headerCell("Item"))
				.add(headerCell("Amount"))
				.add(headerCell("Subtotal"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(10)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		// Net Pay
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("Net Pay").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(netPay)).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(netPay)).build())
				.borderWidth(1)
				.padding(7)
				.backgroundColor(TableColor.ColorEven.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build()
				);

		// Form 941 taxes
		if (taxRecords.size() >= 5) {
			// These rows appear only when at least five records exist. k = 0 takes the odd color
			// because the Net Pay row above is even, so the stripes keep alternating.
			for (int k = 0; k < 5; k++)  {
				PayPeriodTaxCategorySumDTO dto = taxRecords.get(k);
				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text(dto.getTaxTitle()).build())
						.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getTaxAmount())).build())
						.add(TextCell.builder().text("").build())
						.borderWidth(1)
						.padding(7)
						.backgroundColor(k % 2 != 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build()
						);
			}
		}
		// Empty line
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1)
				.padding(7)
				.backgroundColor(TableColor.ColorEven.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build()
				);
		// Total Form 941 Taxes
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("Total Form 941 Taxes").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(form941Taxes)).build())
				.borderWidth(1)
				.padding(7)
				.backgroundColor(TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build()
				);
		// Empty line
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1)
				.padding(7)
				.backgroundColor(TableColor.ColorEven.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build()
				);
		// Remaining taxes
		if (taxRecords.size() > 5) {
			// Records from position five onward are listed below the Form 941 total. An even index
			// takes the even color here, so k = 5 starts odd after the even blank row.
			for (int k = 5; k < taxRecords.size(); k++)  {
				PayPeriodTaxCategorySumDTO dto = taxRecords.get(k);
				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text(dto.getTaxTitle()).build())
						.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getTaxAmount())).build())
						.add(TextCell.builder().text("").build())
						.borderWidth(1)
						.padding(7)
						.backgroundColor(k % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build()
						);
			}
		}
		// Total Deposit Requirement
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("Total Deposit Requirement").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(depositRequirement)).build())
				.borderWidth(1)
				.padding(10)
				.backgroundColor(TableColor.ColorEven.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build()
				);
		// Rows are drawn into the PdfModel's document, and new letter pages are added as rows
		// overflow. The header row repeats on each page and rows stop 25 points above the bottom.
		// The first page starts 100 points below the top to leave room for the heading, and x =
		// (612 - 540) / 2 = 36 centers the table.
		builder.table(tableBuilder.build())
		.startX((pageWidth - 540) / 2)
		.startY(pageHeight - 100)
		.endY(25)
		.numberOfRowsToRepeat(1)
		.build()
		.draw(
				pdfModel::getDocument, () -> new PDPage(new PDRectangle(pageWidth, pageHeight)),
				25
				);

		//heading
		PDDocument document = pdfModel.getDocument();
		PDPage page;
		// The heading goes only on the first page and is written after the table, so the stream is
		// opened in append mode to keep the table content already there.
		if ((page = document.getPage(0)) != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;

			try (PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false) ) {
				contentStream.setNonStrokingColor(0f);  // set text color to black
				contentStream.setFont(font, 18);
				String title = "Deposit Requirement Report";
				// Font widths come in thousandths of the font size. For example, a width of 10000
				// at size 18 is 180 points, which centers at x = (612 - 180) / 2 = 216.
				float stringWidth = font.getStringWidth(title) / 1000 * 18;
				float xCenter = (pageWidth - stringWidth)/2;
				contentStream.beginText();
				contentStream.newLineAtOffset(xCenter, pageHeight - 40);
				contentStream.showText(title);
				contentStream.endText();

				contentStream.setFont(font, 12);
				title = GLB.COMPANY.getCompanyName();
				stringWidth = font.getStringWidth(title) / 1000 * 12;
				xCenter = (pageWidth - stringWidth)/2;
				contentStream.beginText();
				contentStream.newLineAtOffset(xCenter, pageHeight - 60);
				contentStream.showText(title);
				contentStream.endText();

				title = "Begin Date: "+this.beginDate+"   ---   End Date: "+this.endDate;
				stringWidth = font.getStringWidth(title) / 1000 * 12;
				xCenter = (pageWidth - stringWidth)/2;
				contentStream.beginText();
				// The baseline sits 10 points above the table's starting y, just over the first
				// page's header row.
				contentStream.newLineAtOffset(xCenter, pageHeight - 100 + 10);
				contentStream.showText(title);
				contentStream.endText();
			}
		}

		return pdfModel;
	}

	/**
	 * Upper-cases the label and sets only the border and vertical alignment. Font, size, padding,
	 * background and centering come from the header row's settings.
	 */
	private static TextCell headerCell(String title) {
		return TextCell.builder()
				.text(title.toUpperCase())
				.borderWidth(1)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build();
	}
}
