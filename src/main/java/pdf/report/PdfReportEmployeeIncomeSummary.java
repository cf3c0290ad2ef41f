/*
 * Builds a PDF table of income figures for each selected employee over a date range, ending with a
 * totals block. generateReport records which employees in the given list are selected and loads
 * income summaries and hours-worked sums from DbService. It merges the hours into the summaries by
 * employee id, then emits one striped row per selected employee while accumulating totals. The
 * table is drawn on letter pages with a repeating header, and a title, company name and
 * right-aligned date range are appended to the first page. getReportDataModel reuses the summaries
 * and the selection left by the last generateReport call.
 */
package pdf.report;

import dbaccess.DbService;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;
import model.GLB;
import model.report.EmployeeHoursWorkedSumDTO;
import model.report.EmployeeIncomeSummaryDTO;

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
import org.vandeseer.easytable.structure.cell.TextCell.TextCellBuilder;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

public class PdfReportEmployeeIncomeSummary implements IPdfReportPayroll {
	private static Logger logger = LogManager.getLogger(PdfReportEmployeeIncomeSummary.class);
	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	private LocalDate beginDate;
	private LocalDate endDate;
	/**
	 * Keys are the ids of selected employees only, each mapped to true; the field stays null until
	 * generateReport receives a non-empty list.
	 */
	private Map<Integer, Boolean> selectedEmployees = null;
	private List<EmployeeIncomeSummaryDTO> incomeSummaries;
	/**
	 * Loaded per call; its hours are copied into matching income summaries during the merge.
	 */
	private List<EmployeeHoursWorkedSumDTO> hoursWorkedSums;

	@Override
	public List<EmployeeIncomeSummaryDTO> getReportDataModel() {
		// Returns null before any data has loaded. Otherwise it returns a new list of only the
		// summaries whose employee id was selected, in load order.
		return incomeSummaries == null ? null : incomeSummaries.stream().filter(e -> selectedEmployees.containsKey(e.getEmployeeId())).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Returns null without building anything when the list is null or empty. A non-empty list with
	 * nothing selected still yields a report containing only the header and totals.
	 */
	@Override
	public PdfModel generateReport(LocalDate beginDate, LocalDate endDate, FilteredList<EmployeeModel> employeeModels) throws IOException {
		this.beginDate = beginDate;
		this.endDate = endDate;
		if (employeeModels == null || employeeModels.size() == 0) {
			return null;
		}
		selectedEmployees = new HashMap<>();

		// Iterating a FilteredList visits only items that pass its predicate, so filtered-out and
		// unselected employees are both absent from the map.
		for (EmployeeModel em : employeeModels) {
			if (em.isSelected().getValue()) {
				selectedEmployees.put(em.getDao().getEmployeeId(), true);
			}
		}

		// Load the data
		incomeSummaries = DbService.getInstance().findEmployeeIncomeSummary(this.beginDate, this.endDate);
		logger.info("income records=" + (incomeSummaries != null ? incomeSummaries.size() : 0));

		hoursWorkedSums = DbService.getInstance().findEmployeeHoursWorkedSum(this.beginDate, this.endDate);
		logger.info("tax records=" + (hoursWorkedSums != null ? hoursWorkedSums.size() : 0));

		// The merge uses one pointer k that only moves forward, so it relies on both lists being
		// in ascending employee-id order. Example: for summary ids 1, 3 and hours ids 1, 2, 3, id
		// 1 matches at k = 0. For id 3, hours id 2 is smaller and is skipped, then id 3 matches,
		// leaving k = 3.
		int k = 0;
		for (EmployeeIncomeSummaryDTO dto : incomeSummaries) {
			if (dto == null ||  dto.getEmployeeId() == null) {
				continue;
			}
			while (k < hoursWorkedSums.size()) {
				EmployeeHoursWorkedSumDTO dth = hoursWorkedSums.get(k++);
				int comp = dto.getEmployeeId().compareTo(dth.getEmployeeId());
				// Under that ordering, an hours record with a smaller id matches no remaining
				// summary.
				if (comp > 0) {
					continue;
				}
				// On a match the hours are copied. Either way the loop stops, and the next summary
				// resumes after the record just examined.
				if (comp == 0) {
					dto.setHours(dth.getHoursWorked());
				}
				break;
			}
		}

		PdfModel pdfModel = new PdfModel();
		RepeatedHeaderTableDrawerBuilder<?, ?> builder = RepeatedHeaderTableDrawer.builder();
		// The nine widths total 578 points. Starting at x = 16, the table ends at 594, which is 18
		// points from the right edge of a 612-point page.
		TableBuilder tableBuilder = Table.builder().addColumnsOfWidth(90, 53, 120, 55, 50, 55, 55, 55, 45).fontSize(7).borderColor(TableColor.ColorBorder.value());

		tableBuilder.addRow(Row.builder()
				.add(headerCell("Name"))
				.add(headerCell("SSN"))
				.add(headerCell("Address"))
				.add(headerCell("Federal Taxable Wages"))
				.add(headerCell("Net Pay"))
				.add(headerCell("Social Security Wages"))
				.add(headerCell("Social Security Tips"))
				.add(headerCell("Medicare Wages"))
				.add(headerCell("Hours Worked"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(8)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());


		// count drives the striping and advances only for printed rows, so colors alternate among
		// selected employees however many unselected summaries lie between them.
		int count = 0;
		// A fresh summary object accumulates the totals, and its count field tallies the printed
		// employees.
		EmployeeIncomeSummaryDTO totals = new EmployeeIncomeSummaryDTO();
		Boolean isSelected;
		for (EmployeeIncomeSummaryDTO dto : incomeSummaries) {
			isSelected = selectedEmployees.get(dto.getEmployeeId());
			// A missing entry means the employee was not selected, so the row is left out of both
			// the table and the totals.
			if (isSelected == null ||  !isSelected) {
				continue;
			}
			totals.setHours(Utils.add(dto.getHours(), totals.getHours()));
			totals.setFederalTaxableWages(Utils.add(dto.getFederalTaxableWages(), totals.getFederalTaxableWages()));
			totals.setNetPay(Utils.add(dto.getNetPay(), totals.getNetPay()));
			totals.setTotalDeduction(Utils.add(dto.getTotalDeduction(), totals.getTotalDeduction()));
			totals.setSsWages(Utils.add(dto.getSsWages(), totals.getSsWages()));
			totals.setSsTips(Utils.add(dto.getSsTips(), totals.getSsTips()));
			totals.setMedicareWages(Utils.add(dto.getMedicareWages(), totals.getMedicareWages()));
			totals.setCount(totals.getCount()+1);

			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text(dto.getFirstName()+" "+dto.getLastName()).build())
					.add(TextCell.builder().text(dto.getSsn()).build())
					.add(TextCell.builder().text(dto.getAddress()).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getFederalTaxableWages())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getNetPay())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getSsWages())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getSsTips())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString3(dto.getMedicareWages())).build())
					.add(TextCell.builder().text(Utils.BigDecimalToString(dto.getHours(), 2)).build())
					.borderWidth(1)
					.backgroundColor(count % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build()
					);
			count++;
		}
		// A single cell spanning all nine columns forms the TOTAL band. It is left-aligned, while
		// the row default is right.
		tableBuilder.addRow(Row.builder()
				.add(((TextCellBuilder)TextCell.builder()
						.text("TOTAL")
						.colSpan(9)
						)
						.horizontalAlignment(HorizontalAlignment.LEFT)
						.build()
						)
				.backgroundColor(TableColor.ColorHeader.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(25f)
				.build());
		// The employee count spans the Name, SSN and Address columns, so the six totals that
		// follow line up under their own columns.
		tableBuilder.addRow(Row.builder()
				.add(((TextCellBuilder)TextCell.builder()
						.text("No of Employees: "+totals.getCount())
						.colSpan(3)
						)
						.horizontalAlignment(HorizontalAlignment.LEFT)
						.build()
						)
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totals.getFederalTaxableWages())).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totals.getNetPay())).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totals.getSsWages())).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totals.getSsTips())).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString3(totals.getMedicareWages())).build())
				.add(TextCell.builder().text(Utils.BigDecimalToString(totals.getHours(), 2)).build())
				.backgroundColor(TableColor.ColorHeader.value())
				.borderWidth(1)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(25f)
				.build()
				);
		// The table starts 90 points below the top of the first page to leave room for the
		// heading. The header row repeats on every page, and rows stop 25 points above the bottom.
		builder.table(tableBuilder.build())
		.startX(16)
		.startY(pageHeight - 90)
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
		// The heading is appended to the first page after the table is drawn, so append mode keeps
		// the table content already written there.
		if ((page = document.getPage(0)) != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;

			try (PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false) ) {
				contentStream.setNonStrokingColor(0f);  // set text color to black
				contentStream.setFont(font, 18);
				String title = "Payroll Employee Summary Report";
				// Width in points is the font's thousandths-based width times the size, which
				// allows the title to be centered.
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

				title = this.beginDate+" - "+this.endDate;
				stringWidth = font.getStringWidth(title) / 1000 * 12;
				contentStream.beginText();
				// The date range is right-aligned 18 points from the page edge, matching the
				// table's right edge at 594, and sits 5 points above the table's top.
				contentStream.newLineAtOffset(pageWidth - stringWidth - 18, pageHeight - 90 + 5);
				contentStream.showText(title);
				contentStream.endText();
			}
		}
		return pdfModel;
	}

	/**
	 * Upper-cases the label. Font, size, background and centering come from the header row's
	 * settings.
	 */
	private static TextCell headerCell(String title) {
		return TextCell.builder()
				.text(title.toUpperCase())
				.borderWidth(1)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build();
	}
}
