/*
 * Builds a payroll summary PDF for a date range. It pulls pay-type, tax and deduction sums, net
 * pay, check and employee counts, and one paycheck total record from DbService. These are laid out
 * as sections of a single three-column easytable table: wages, taxes, deductions, other totals,
 * and vacation and sick leave. The table is drawn over as many letter pages as it needs, and the
 * first row repeats at the top of each new page. A centered title, the company name and the date
 * range are then written onto the first page. The fetched lists and running totals live in
 * instance fields that start at zero when the object is built.
 */
package pdf.report;

import base.Consts;
import base.PaidBy;

import dbaccess.DbService;
import dbaccess.PayPeriodDeductionCategorySumDTO;
import dbaccess.PayPeriodPayTypeSumDTO;
import dbaccess.PayPeriodTaxCategorySumDTO;
import dbaccess.PaycheckTotalDTO;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Row.RowBuilder;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.Table.TableBuilder;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

/**
 * Each section restarts its own zebra striping, and the tax section emits separate employee and
 * employer subtotals before its grand total.
 */
public class PdfReportPayrollSummary {

	private static Logger logger = LogManager.getLogger(PdfReportPayrollSummary.class);

	/**
	 * PDRectangle.LETTER is 8.5 by 11 inches at 72 points per inch, so these are 612 and 792. They
	 * size every page and centre both the table and the heading text.
	 */
	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	/**
	 * Set from the database in generateReport and shown in the Other Totals section.
	 */
	private BigDecimal netPay = Consts.ZeroDollar;
	/**
	 * Sums only quantities whose rate type is "Per Hour"; it appears both as the Total Wages
	 * quantity and as Total Hours.
	 */
	private BigDecimal totalHours = Consts.ZeroDollar;
	/**
	 * Sum of every pay-type amount. generateReport adds to it without resetting it first.
	 */
	private BigDecimal totalWages = Consts.ZeroDollar;
	private int totalChecks = 0;
	private int totalEmployees = 0;
	private LocalDate beginDate;
	private LocalDate endDate;
	private List<PayPeriodTaxCategorySumDTO> taxSums;
	private List<PayPeriodPayTypeSumDTO> payTypeSums;
	private List<PayPeriodDeductionCategorySumDTO> deductionSums;
	private PaycheckTotalDTO paycheckTotal;

	public PdfReportPayrollSummary() {
	}

	/**
	 * Runs every query with the same bd and ed, fills one TableBuilder section by section, draws
	 * it into the model's document, and then stamps the heading on page 0. IOException comes from
	 * PDFBox drawing and font measuring.
	 */
	public PdfModel generateReport(LocalDate bd, LocalDate ed) throws IOException {
		beginDate = bd;
		endDate = ed;

		// The log line allows for null, but the loop that follows iterates payTypeSums directly,
		// so it needs a list. An empty list yields just the header row and a zero Total Wages row.
		payTypeSums = DbService.getInstance().findPayPeriodPayTypeSum(bd, ed);
		logger.info("income records="
				+ (this.payTypeSums != null ? this.payTypeSums.size() : 0));

		// Used only by the vacation and sick leave rows at the end, which call its getters
		// directly, so it must not be null.
		paycheckTotal = DbService.getInstance().findPaycheckTotal(bd, ed);

		taxSums = DbService.getInstance().findPayPeriodTaxCategorySum(bd, ed);
		logger.info("tax records=" + (this.taxSums != null ? this.taxSums.size() : 0));
		deductionSums = DbService.getInstance().findPayPeriodDeductionCategorySum(bd, ed);
		logger.info("deduction records="
				+ (this.deductionSums != null ? this.deductionSums.size() : 0));

		netPay = DbService.getInstance().findPayPeriodNetPay(beginDate, endDate);
		totalChecks = DbService.getInstance().findPayPeriodTotalChecks(beginDate, endDate);
		totalEmployees = DbService.getInstance().findPayPeriodTotalEmployees(beginDate,
				endDate);

		PdfModel model = new PdfModel();

		// The widths add up to 540 points, which the drawer's startX relies on to centre the
		// table: (612 - 540) / 2 = 36.
		float colW1 = 300;
		float colW2 = 120;
		float colW3 = 120;

		RepeatedHeaderTableDrawerBuilder<?, ?> u = RepeatedHeaderTableDrawer.builder();

		TableBuilder t = Table.builder()
				.addColumnsOfWidth(new float[] { colW1, colW2, colW3 })
				.fontSize(9)
				.borderColor(TableColor.ColorBorder.value());

		t.addRow(Row.builder()
				.add(headerCell("Wages"))
				.add(headerCell("Hour/Qty"))
				.add(headerCell("Amount"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		// Drives the striping: an even count picks ColorEven and an odd count picks ColorOdd. It
		// is reset to 0 before each section, so each section's first data row is ColorEven.
		int row = 0;
		for (PayPeriodPayTypeSumDTO dto : payTypeSums) {
			totalWages = totalWages.add(dto.getAmount());
			String s = "";
			// A quantity is shown only when it is present and positive, rounded to two places with
			// HALF_DOWN. For example, 12.345 becomes 12.34 and 12.346 becomes 12.35. Other
			// quantities are displayed but never summed.
			if (dto.getQty() != null && dto.getQty().floatValue() > 0) {
				s = dto.getQty().setScale(2, RoundingMode.HALF_DOWN).toString();
				// The match ignores case. The unrounded quantity is added, so Total Hours can
				// differ in the last digit from the sum of the displayed values.
				if ("Per Hour".equalsIgnoreCase(dto.getRateType())) {
					totalHours = totalHours.add(dto.getQty());
				}
			}
			t.addRow(Row.builder()
					.add(TextCell.builder().text(dto.getPayTypeName()).build())
					.add(TextCell.builder().text(s).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getAmount())).build())
					.borderWidth(1)
					.padding(5)
					.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}
		// The total row still bumps row, so the blank separator below is striped as the next row
		// in sequence.
		t.addRow(Row.builder()
				.add(TextCell.builder().text("Total Wages").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString(totalHours, 2)).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totalWages)).build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// xxxxxxxxxxxx Padding Row blank rows to separate sections xxxxxxxxxxxxxxxx
		t.addRow(Row.builder()
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		row = 0;
		t.addRow(Row.builder()
				.add(headerCell("Taxes"))
				.add(headerCell(""))
				.add(headerCell("Amount"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		// tAmt totals every tax row. eAmt is reused: it first holds the employee subtotal, then is
		// restarted to hold the employer subtotal.
		BigDecimal tAmt = Consts.ZeroDollar;
		BigDecimal eAmt = Consts.ZeroDollar;
		// Becomes true at the first tax whose paidBy is not the Employee name, marking the switch
		// from employee to employer rows.
		boolean flag = false;
		String paidBy = PaidBy.Employee.name();
		// Employee-paid taxes come first; their subtotal row is emitted before the first employer-paid tax,
		// after which eAmt accumulates the employer-paid taxes.
		for (PayPeriodTaxCategorySumDTO dto : taxSums) {
			// Example: Employee 100, Employee 20, then a third tax of 50 paid by anyone else. The
			// first two rows bring eAmt to 120. The third emits the employee subtotal of 120,
			// restarts eAmt at 50 and sets flag. The employer row then shows 50 and Total Taxes
			// shows 170.
			tAmt = tAmt.add(dto.getTaxAmount());
			// The comparison is against the enum constant's name, so any other paidBy value is
			// treated as employer-paid. An employee row that arrives after an employer row is
			// added into the employer subtotal.
			if (dto.getPaidBy().equals(paidBy)) {
				eAmt = eAmt.add(dto.getTaxAmount());
			} else {
				if (!flag) {
					t.addRow(taxTotalRow("Total Taxes Paid By Employee", eAmt, row++));
					// Restarts eAmt at the current tax rather than zero, because this row belongs
					// to the employer group that is just beginning.
					eAmt = dto.getTaxAmount();
				}
				else {
					eAmt = eAmt.add(dto.getTaxAmount());
				}
				flag = true;
			}

			t.addRow(Row.builder()
					.add(TextCell.builder().text(dto.getTaxTitle()).build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getTaxAmount())).build())
					.borderWidth(1)
					.padding(5)
					.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}

		// When every tax is employee-paid, or the list is empty, the employee subtotal has not
		// been emitted yet. It is emitted here, and eAmt is zeroed so the employer subtotal reads
		// zero.
		if (!flag) {
			t.addRow(taxTotalRow("Total Taxes Paid By Employee", eAmt, row++));
			eAmt = Consts.ZeroDollar;
		}

		// Both subtotals and the grand total take consecutive row numbers, so their stripes
		// alternate.
		t.addRow(taxTotalRow("Total Taxes Paid By Employer", eAmt, row++));
		t.addRow(Row.builder()
				.add(TextCell.builder().text("Total Taxes").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(tAmt)).build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// xxxxxxxxxxxx Padding Row blank rows to separate sections xxxxxxxxxxxxxxxx
		t.addRow(Row.builder()
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		row = 0;
		t.addRow(Row.builder()
				.add(headerCell("Deductions"))
				.add(headerCell(""))
				.add(headerCell("Amount"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());
		// Deduction amounts are summed in list order. An empty list leaves only the header and a
		// zero Total Deductions row.
		BigDecimal dAmt = BigDecimal.ZERO;
		for (PayPeriodDeductionCategorySumDTO dto : deductionSums) {
			dAmt = dAmt.add(dto.getDeductionAmount());
			t.addRow(Row.builder()
					.add(TextCell.builder().text(dto.getDeductionTitle()).build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getDeductionAmount())).build())
					.borderWidth(1)
					.padding(5)
					.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}
		t.addRow(Row.builder()
				.add(TextCell.builder().text("Total Deductions").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(dAmt)).build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// xxxxxxxxxxxx Padding Row blank rows to separate sections xxxxxxxxxxxxxxxx
		t.addRow(Row.builder()
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// Unlike the previous sections, this header is added before row is reset. The header has
		// its own colour, so the order does not change the stripes.
		t.addRow(Row.builder()
				.add(headerCell("Other Totals"))
				.add(headerCell(""))
				.add(headerCell("Amount"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		row = 0;
		// In each of the next four rows the label goes in the first column, the middle column is
		// blank, and the value goes in the third (Amount) column.
		TextCell lc = TextCell.builder()
				.text("Total Employees Who Received Payroll Checks:")
				.build();
		TextCell rc = TextCell.builder().text("").build();
		// The counts are concatenated into text as plain integers, with no formatting.
		TextCell mc = TextCell.builder().text("" + totalEmployees).build();

		RowBuilder r = Row.builder()
				.add(lc)
				.add(rc)
				.add(mc)
				.borderWidth(1)
				.padding(5);

		t.addRow(r
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell lc1 = TextCell.builder().text("Total Payroll Checks:").build();
		TextCell rc1 = TextCell.builder().text("").build();
		TextCell mc1 = TextCell.builder().text("" + totalChecks).build();
		RowBuilder r1 = Row.builder().add(lc1).add(rc1).add(mc1).borderWidth(1).padding(5);

		t.addRow(r1
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell lc7 = TextCell.builder().text("Total Hours:").build();
		TextCell rc7 = TextCell.builder().text("").build();
		// The same totalHours already shown on the Total Wages row, formatted to two places.
		TextCell mc7 = TextCell.builder().text(Utils.BigDecimalToString(totalHours, 2)).build();

		RowBuilder r7 = Row.builder()
				.add(lc7)
				.add(rc7)
				.add(mc7)
				.borderWidth(1)
				.padding(5);

		t.addRow(r7
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell lc2 = TextCell.builder().text("Total Net Pay:").build();
		TextCell rc2 = TextCell.builder().text("").build();
		TextCell mc2 = TextCell.builder().text(Utils.BigDecimalToString3(netPay)).build();

		RowBuilder r2 = Row.builder()
				.add(lc2)
				.add(rc2)
				.add(mc2)
				.borderWidth(1)
				.padding(5);

		t.addRow(r2
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// No blank separator row precedes this header. In this section the values sit in the
		// middle (Hours) column and the third column is blank.
		t.addRow(Row.builder()
				.add(headerCell("Vacation and Sick Leave"))
				.add(headerCell("Hours"))
				.add(headerCell(""))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		row = 0;
		TextCell c1l = TextCell.builder().text("Vacation Hours Earned:").build();
		// Uses the one-argument formatter, unlike the two-place and BigDecimalToString3 calls used
		// for the other amounts.
		TextCell c1m = TextCell.builder().text(Utils.BigDecimalToString(paycheckTotal.getVacationHoursEarnedYTD())).build();
		TextCell c1r = TextCell.builder().text("").build();
		RowBuilder c1 = Row.builder().add(c1l).add(c1m).add(c1r).borderWidth(1).padding(5);

		t.addRow(c1
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell c2l = TextCell.builder().text("Vacation Hours Used:").build();
		TextCell c2m = TextCell.builder().text(Utils.BigDecimalToString(paycheckTotal.getVacationHoursUsedYTD())).build();
		TextCell c2r = TextCell.builder().text("").build();
		RowBuilder c2 = Row.builder().add(c2l).add(c2m).add(c2r).borderWidth(1).padding(5);

		t.addRow(c2
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell c3l = TextCell.builder().text("Sick Hours Earned:").build();
		TextCell c3m = TextCell.builder().text(Utils.BigDecimalToString(paycheckTotal.getSickHoursEarnedYTD())).build();
		TextCell c3r = TextCell.builder().text("").build();
		RowBuilder c3 = Row.builder().add(c3l).add(c3m).add(c3r).borderWidth(1).padding(5);

		t.addRow(c3
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		TextCell c4l = TextCell.builder().text("Sick Hours Used:").build();
		TextCell c4m = TextCell.builder().text(Utils.BigDecimalToString(paycheckTotal.getSickHoursUsedYTD())).build();
		TextCell c4r = TextCell.builder().text("").build();

		RowBuilder c4 = Row.builder().add(c4l).add(c4m).add(c4r).borderWidth(1).padding(5);

		t.addRow(c4
				.backgroundColor(row++ % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// The table starts 36 points from the left and 100 points below the top of the page, at y
		// = 692. A row that would end below y = 25 goes onto a new letter page from the page
		// supplier. Only the first row, the WAGES header, repeats on those pages, even when they
		// continue taxes or deductions. The last argument is the vertical offset easytable applies
		// on the pages it adds.
		u.table(t.build())
				.startX(((pageWidth - 540) / 2))
				.startY(pageHeight - 100)
				.endY(25)
				.numberOfRowsToRepeat(1)
				.build()
				.draw(() -> model.getDocument(),
						() -> new PDPage(new PDRectangle(pageWidth, pageHeight)), 60);

		// The heading goes onto the first page, where the table began. It is written after
		// drawing, so it is appended to that page's existing content.
		PDDocument document = model.getDocument();
		PDPage page = document.getPage(0);

		if (page != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;
			// APPEND keeps the table that is already drawn on the page, and false leaves this
			// added stream uncompressed.
			try (PDPageContentStream cs = new PDPageContentStream(document, page, AppendMode.APPEND, false)) {
				cs.setNonStrokingColor(0.0f);
				cs.setFont(font, 18);
				String text = "Payroll Summary Report";
				// getStringWidth returns 1/1000 text-space units, so multiplying by the font size
				// gives points. For example, 10000 units at 18 points is 180 points wide, which
				// centres at x = (612 - 180) / 2 = 216.
				float stringWidth = font.getStringWidth(text) / 1000.0f * 18;
				float x = ((pageWidth - stringWidth) / 2);
				cs.beginText();
				// The title baseline sits at 752, and the company name below it at 732.
				cs.newLineAtOffset(x, pageHeight - 40);
				cs.showText(text);
				cs.endText();

				cs.setFont(font, 12);
				text = GLB.COMPANY.getCompanyName();
				stringWidth = font.getStringWidth(text) / 1000.0f * 12;
				x = ((pageWidth - stringWidth) / 2);
				cs.beginText();
				cs.newLineAtOffset(x, pageHeight - 60);
				cs.showText(text);
				cs.endText();

				// The dates print in LocalDate's ISO form, year-month-day. This line sits at 702,
				// ten points above the table's top edge at 692, so the table does not overlap it.
				text = "Begin Date: " + beginDate + "   ---   End Date: " + endDate;
				stringWidth = font.getStringWidth(text) / 1000.0f * 12;
				x = ((pageWidth - stringWidth) / 2);
				cs.beginText();
				cs.newLineAtOffset(x, pageHeight - 100 + 10);
				cs.showText(text);
				cs.endText();

			}

		}

		return model;
	}

	/**
	 * Builds a bold subtotal row with the caller's stripe index; the caller advances row itself.
	 * Five trailing spaces follow the right-aligned amount, which shifts subtotals left of the
	 * per-tax amounts above them.
	 */
	private static Row taxTotalRow(String title, BigDecimal amount, int row) {
		return Row.builder()
				.add(TextCell.builder().text(title).build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(amount) + "     ").build())
				.borderWidth(1)
				.padding(5)
				.backgroundColor(row % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build();
	}

	/**
	 * Upper-cases the label and sets only the border and vertical alignment. Font, size, padding,
	 * background and horizontal alignment come from the header row the cell is added to.
	 */
	private static TextCell headerCell(String s) {
		return TextCell.builder()
				.text(s.toUpperCase())
				.borderWidth(1)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build();
	}

}
