/*
 * Builds a landscape Letter PDF table of payroll totals per employee for a date range, limited to
 * the employees ticked in the supplied list. generateReport records the selection and loads three
 * per-employee result sets from DbService. It merges hours and per-category tax amounts into the
 * income rows, then emits one table row per selected employee followed by a totals block. The
 * table spans as many pages as needed and repeats both header rows on each page, after which a
 * title, the company name and the date range are stamped on the first page. getReportDataModel
 * reads the income rows and the selection that the last generateReport call left in the fields.
 */
package pdf.report;

import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.EmployeeTaxCategorySumDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;
import model.GLB;
import model.report.EmployeeHoursWorkedSumDTO;
import model.report.EmployeeIncomeAndTaxSumDTO;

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
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.Table.TableBuilder;
import org.vandeseer.easytable.structure.cell.TextCell;
import org.vandeseer.easytable.structure.cell.TextCell.TextCellBuilder;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

/**
 * Keeps each call's inputs and query results in instance fields, so getReportDataModel returns
 * data from the most recent generateReport call on the same instance.
 */
public class PdfReportPayrollSummaryByEmployee
        implements IPdfReportPayroll {

    private static Logger logger = LogManager.getLogger(PdfReportPayrollSummaryByEmployee.class);

    /**
     * Portrait Letter size in points, 612 wide and 792 high. The code swaps the two for its
     * landscape pages, so pageHeight is used as the horizontal extent and pageWidth as the
     * vertical one.
     */
    private static final float pageWidth = PDRectangle.LETTER.getWidth();
    private static final float pageHeight = PDRectangle.LETTER.getHeight();

    /**
     * Kept for the date-range line printed on the first page.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Holds only the ids of selected employees, each mapped to TRUE; unselected ids are absent, so
     * a lookup that returns null means not selected. It stays null until generateReport gets past
     * its empty-input check.
     */
    private Map<Integer, Boolean> selectedByEmployeeId = null;

    /**
     * One row per employee from the income and tax query; these same objects are filled in place
     * with hours and tax-category amounts before rendering.
     */
    private List<EmployeeIncomeAndTaxSumDTO> incomeAndTaxSums;
    /**
     * Must be in ascending employee id order, matching the income list, because the merge keeps a
     * single forward cursor into it; if an id appears twice, only its first row is used.
     */
    private List<EmployeeHoursWorkedSumDTO> hoursWorkedSums;
    /**
     * Several rows per employee, one per tax category, in ascending employee id order; every
     * consecutive row for a matched employee is consumed.
     */
    private List<EmployeeTaxCategorySumDTO> taxCategorySums;

    /**
     * Returns null without querying when the list is null or empty; the dates are stored before
     * that check.
     */
    @Override
    public PdfModel generateReport(LocalDate startDate, LocalDate endDate, FilteredList<EmployeeModel> filteredData)
            throws IOException {
        this.startDate = startDate;
        this.endDate = endDate;

        if (filteredData == null || filteredData.size() == 0) {
            return null;
        }
        // Rebuilt on each call so that an earlier selection does not carry over.
        selectedByEmployeeId = new HashMap<>();
        for (EmployeeModel e : filteredData) {
            Boolean isSelected = e.isSelected().getValue();
            if (isSelected == true) {
                selectedByEmployeeId.put(e.getDao().getEmployeeId(), Boolean.TRUE);
            }
        }
        // The three queries filter by date range only, not by selection; rows for unselected
        // employees are dropped only when the table rows are built.
        incomeAndTaxSums = DbService.getInstance().findEmployeeIncomeAndTaxSum(startDate, endDate);
        logger.info("income & tax sum records=" + ((incomeAndTaxSums != null) ? incomeAndTaxSums.size() : 0));

        hoursWorkedSums = DbService.getInstance().findEmployeeHoursWorkedSum(startDate, endDate);
        logger.info("worked hours records=" + ((hoursWorkedSums != null) ? hoursWorkedSums.size() : 0));

        taxCategorySums = DbService.getInstance().findEmployeeTaxCategorySum(startDate, endDate);
        logger.info("tax sum records=" + ((taxCategorySums != null) ? taxCategorySums.size() : 0));

        // copy hours // tax data to income & tax
        // both lists are walked in employee id order, positions carry over between employees
        int hPos = 0;
        // Cursors into the two detail lists that only move forward, so the merge makes one pass
        // over each list; this works only because all three lists share ascending employee id
        // order.
        int tPos = 0;
        for (int i = 0; i < incomeAndTaxSums.size(); i++) {
            EmployeeIncomeAndTaxSumDTO core = incomeAndTaxSums.get(i);
            // hours
            if (core != null && core.getEmployeeId() != null) {
                // Skips hours rows whose id is lower than the current employee's, copies hours on
                // an equal id, and stops without copying when the hours row belongs to a later
                // employee. On a match hPos is not advanced, so the next employee re-reads that
                // row, finds its own id larger and moves on. Example: income ids 3,5 and hours ids
                // 2,3,5; employee 3 skips id 2 and stops at index 1, then employee 5 skips index 1
                // and matches at index 2.
                for (; hPos < hoursWorkedSums.size(); hPos++) {
                    EmployeeHoursWorkedSumDTO dtl = hoursWorkedSums.get(hPos);
                    int compare = core.getEmployeeId().compareTo(dtl.getEmployeeId());
                    if (compare > 0) {
                        continue;
                    } else if (compare == 0) {
                        core.setHours(dtl.getHoursWorked());
                    }
                    // Reached on a match or when the hours row's id is greater; either way the
                    // cursor stays where it is for the next employee.
                    break;
                }
            }

            if (core != null && core.getEmployeeId() != null) {
                // Unlike the hours loop, this loop does not stop on a match. It consumes every
                // consecutive tax row for this employee and leaves tPos on the first row of a
                // later employee. Rows with a lower id belong to employees absent from the income
                // list; they are passed over because neither branch breaks on them.
                for (; tPos < taxCategorySums.size(); tPos++) {
                    EmployeeTaxCategorySumDTO dtl = taxCategorySums.get(tPos);
                    int compare = core.getEmployeeId().compareTo(dtl.getEmployeeId());
                    if (compare < 0) {
                        // belongs to a later employee
                        break;
                    } else if (compare == 0) {
                        // match
                        if (dtl.getTaxId() == null) {
                            // A row with no tax id is logged and skipped, and the loop continues
                            // with the next row.
                            logger.error("Tax ID is null..." + dtl);
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.SUTAEmployer.ID) {
                            // Employer-side state unemployment goes to the SUI column.
                            core.setSUI(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.FUT.ID) {
                            core.setFUTA(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployer.ID) {
                            // Employer Medicare and employer Social Security both feed the FICA
                            // column, so each is added to what is already there instead of
                            // overwriting it. Example: employer Social Security 62.00 and employer
                            // Medicare 14.50 give FICA 76.50, whichever row comes first.
                            core.setFICA(Utils.add(dtl.getTaxAmount(), core.getFICA()));
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployer.ID) {
                            core.setFICA(Utils.add(dtl.getTaxAmount(), core.getFICA()));
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.FederalIncomeTax.ID) {
                            // Employee-withheld categories are assigned directly, so a second row
                            // with the same category for one employee replaces the first.
                            core.setFederalTax(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployee.ID) {
                            core.setSsTax(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployee.ID) {
                            core.setMedicareTax(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.StateIncomeTax.ID) {
                            core.setStateIncomeTax(dtl.getTaxAmount());
                        } else if (dtl.getTaxId().intValue() == TaxBaseCategory.LocalIncomeTax.ID) {
                            // Tax ids that match none of these categories are ignored.
                            core.setLocalIncomeTax(dtl.getTaxAmount());
                        }
                    }

                }
            }

        }
        PdfModel pdfModel = new PdfModel();

        TableBuilder tableBuilder;
        // The repeated-header drawer splits the table over pages and redraws the leading header
        // rows on each one.
        RepeatedHeaderTableDrawerBuilder<?, ?> drawerBuilder = RepeatedHeaderTableDrawer.builder();
        // Thirteen columns totalling 760 points; starting at x=16 on a 792-point-wide landscape
        // page, this leaves a 16-point margin on each side. Every row must fill 13 columns,
        // counting spans. The first header row has 1+3+6+3 cells. The second has only 12 because
        // NAME spans both header rows.
        tableBuilder = Table.builder()
                .addColumnsOfWidth(95, 50, 60, 60, 50, 55, 60, 60, 55, 55, 50, 55, 55)
                .fontSize(7)
                .borderColor(TableColor.ColorBorder.value())
                /**
                 * headers
                 */
                .addRow(Row.builder()
                        .add(TextCell.builder()
                                .text("NAME")
                                .rowSpan(2)
                                .borderWidth(1f)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("INCOME")
                                .colSpan(3)
                                .borderWidth(1f)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("DEDUCTIONS & TAXES PAID BY EMPLOYEE")
                                .colSpan(6)
                                .borderWidth(1f)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("TAXES PAID BY EMPLOYER")
                                .colSpan(3)
                                .borderWidth(1f)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .height(25.f)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build())
                .addRow(Row.builder()
                        .add(headerCell("Hours/ Qty"))
                        .add(headerCell("Gross Pay"))
                        .add(headerCell("Net Pay"))
                        .add(TextCell.builder()
                                .text("DEDUCTION")
                                .borderWidth(1f)
                                .fontSize(7)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(headerCell("Federal Tax"))
                        .add(headerCell("Social Security Tax"))
                        .add(headerCell("Medicare Tax"))
                        .add(headerCell("State Income Tax"))
                        .add(headerCell("Local Income Tax"))
                        .add(headerCell("FICA"))
                        .add(TextCell.builder()
                                .text("Federal Unemployment Tax")
                                .borderWidth(1f)
                                .fontSize(6)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("State Unemployment Insurance")
                                .borderWidth(1f)
                                .fontSize(6)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build());

        // Counts only rendered rows, so the even/odd striping alternates among selected employees
        // however many unselected rows are skipped.
        int tableRows = 0;
        // Scratch DTO used as an accumulator; each hours and money field is summed with Utils.add,
        // and count goes up once per rendered employee.
        EmployeeIncomeAndTaxSumDTO total = new EmployeeIncomeAndTaxSumDTO();
        for (EmployeeIncomeAndTaxSumDTO e : incomeAndTaxSums) {
            // Employees not ticked in the input list, or not in it at all, get no row and add
            // nothing to the totals.
            Boolean selected = selectedByEmployeeId.get(e.getEmployeeId());
            if (selected == null || selected == false) {
                continue;
            }

            total.setHours(Utils.add(e.getHours(), total.getHours()));
            total.setTotalIncome(Utils.add(e.getTotalIncome(), total.getTotalIncome()));
            total.setTotalNetPay(Utils.add(e.getTotalNetPay(), total.getTotalNetPay()));
            total.setTotalDeduction(Utils.add(e.getTotalDeduction(), total.getTotalDeduction()));
            total.setFederalTax(Utils.add(e.getFederalTax(), total.getFederalTax()));
            total.setSsTax(Utils.add(e.getSsTax(), total.getSsTax()));
            total.setMedicareTax(Utils.add(e.getMedicareTax(), total.getMedicareTax()));

            total.setStateIncomeTax(Utils.add(e.getStateIncomeTax(), total.getStateIncomeTax()));
            total.setLocalIncomeTax(Utils.add(e.getLocalIncomeTax(), total.getLocalIncomeTax()));

            total.setFICA(Utils.add(e.getFICA(), total.getFICA()));
            total.setFUTA(Utils.add(e.getFUTA(), total.getFUTA()));
            total.setSUI(Utils.add(e.getSUI(), total.getSUI()));
            total.setCount(total.getCount() + 1);

            // Cells are added in the same order as the header cells, so moving one column means
            // moving its header cell and its total cell too. Hours use two decimals through
            // BigDecimalToString, while the money columns use BigDecimalToString3.
            tableBuilder
                    .addRow(Row.builder()
                            .add(TextCell.builder()
                                    .text(e.getFirstName() + " " + e.getLastName())
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString(e.getHours(), 2))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getTotalIncome()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getTotalNetPay()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getTotalDeduction()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getFederalTax()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getSsTax()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getMedicareTax()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getStateIncomeTax()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getLocalIncomeTax()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getFICA()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getFUTA()))
                                    .borderWidth(1f)
                                    .build())
                            .add(TextCell.builder()
                                    .text(Utils.BigDecimalToString3(e.getSUI()))
                                    .borderWidth(1f)
                                    .build())
                            .backgroundColor(tableRows % 2 == 0 ? TableColor.ColorEven.value()
                                    : TableColor.ColorOdd.value())
                            .horizontalAlignment(HorizontalAlignment.RIGHT)
                            .verticalAlignment(VerticalAlignment.MIDDLE)
                            .height(23f)
                            .build());
            tableRows++;
        }

        // Totals take two rows: a single label cell spanning all 13 columns, then a row aligned
        // with the data columns whose first cell shows the employee count on a second line.
        tableBuilder
                // row = "TOTAL" ...
                .addRow(Row.builder()
                        .add(TextCell.builder()
                                .text("TOTAL")
                                .colSpan(13)
                                .borderWidth(1f)
                                .horizontalAlignment(HorizontalAlignment.LEFT)
                                .build())

                        .backgroundColor(TableColor.ColorHeader.value())
                        .horizontalAlignment(HorizontalAlignment.RIGHT)
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .height(25.f)

                        .build())

                // row = money data...
                .addRow(Row.builder()
                        .add(TextCell.builder()
                                .text(
                                        "No of Employees: \n" + total.getCount())
                                .borderWidth(1f)
                                .horizontalAlignment(HorizontalAlignment.CENTER)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString(total.getHours(), 2))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getTotalIncome()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getTotalNetPay()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getTotalDeduction()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getFederalTax()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getSsTax()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getMedicareTax()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getStateIncomeTax()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getLocalIncomeTax()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getFICA()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getFUTA()))
                                .borderWidth(1f)
                                .build())
                        .add(TextCell.builder()
                                .text(Utils.BigDecimalToString3(total.getSUI()))
                                .borderWidth(1f)
                                .build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .horizontalAlignment(HorizontalAlignment.RIGHT)
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .height(25.f)
                        .build());

        // The table top sits at y = 612 - 90 = 522, which leaves room for the title block drawn
        // afterwards. Drawing stops 25 points above the bottom edge and continues on a new page.
        // The page supplier creates 792 by 612 landscape pages. The document supplier returns the
        // model's single document, so every page lands in it.
        drawerBuilder
                .table(tableBuilder.build())
                .startX(16f)
                .startY(pageWidth - 90.f)
                .endY(25f)

                .numberOfRowsToRepeat(2)
                .build()
                // landscape pages
                .draw(
                        () -> pdfModel.getDocument(),
                        () -> new PDPage(new PDRectangle(pageHeight, pageWidth)), 25f);
        /**
         * header h2
         */
        PDDocument document = pdfModel.getDocument();
        PDPage page;
        // The title block is stamped only on the first page, on top of the table already drawn
        // there.
        if ((page = document.getPage(0)) != null) {
            PDFont font = PDType1Font.HELVETICA_BOLD;
            // APPEND keeps the table content on the page and writes the heading after it, and the
            // false argument leaves this stream uncompressed. The try-with-resources closes the
            // stream before the model is returned.
            try (PDPageContentStream contentStream = new PDPageContentStream(document, page, AppendMode.APPEND,
                    false)) {
                // start content
                contentStream.setNonStrokingColor(0f);

                // page - title
                contentStream.setFont(font, 18f);

                String text = "Payroll Summary By Employee Report";
                // Type 1 font widths are in thousandths of the font size, so the width in points
                // is getStringWidth / 1000 * 18. Subtracting it from the 792-point page width and
                // halving the remainder centres the title.
                float textWidth = font.getStringWidth(text) / 1000f * 18;

                // pdf x,y top-left is actually bottom left
                float centerX = (pageHeight - textWidth) / 2f;
                contentStream.beginText();
                // Baseline 40 points below the top edge, at 612 - 40 = 572.
                contentStream.newLineAtOffset(centerX, pageWidth - 40.f);
                contentStream.showText(text);
                contentStream.endText();
                // end title

                // page - subtitle
                contentStream.setFont(font, 12f);

                // The company name comes from the global GLB.COMPANY and is centred the same way
                // at 12 points, with its baseline 60 below the top.
                text = GLB.COMPANY.getCompanyName();
                textWidth = font.getStringWidth(text) / 1000f * 12;
                centerX = (pageHeight - textWidth) / 2f;

                contentStream.beginText();
                contentStream.newLineAtOffset(centerX, pageWidth - 60.f);
                contentStream.showText(text);
                contentStream.endText();
                // end subtitle

                text = "" + startDate + " - " + endDate;
                // LocalDate prints in ISO year-month-day form, and the 12-point font set for the
                // subtitle is still active. The text is right-aligned 18 points from the right
                // edge. Its baseline, 612 - 90 + 5 = 527, sits 5 points above the table top at
                // 522.
                textWidth = font.getStringWidth(text) / 1000f * 12;
                contentStream.beginText();
                contentStream.newLineAtOffset(pageHeight - textWidth - 18f, (pageWidth - 90f + 5f));
                contentStream.showText(text);
                contentStream.endText();
            }
        }

        // The model carries the document that the drawer and the heading stream wrote to.
        return pdfModel;
    }

    /**
     * Upper-cases the label and applies the shared border and vertical centring; font, size,
     * background and horizontal alignment come from the enclosing row.
     */
    private static TextCell headerCell(String text) {
        return TextCell.builder()
                .text(text.toUpperCase())
                .borderWidth(1f)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .build();
    }

    @Override
    public List<?> getReportDataModel() {
        // Returns the selected employees' merged income rows from the last query, or null if none
        // has run. containsKey is enough because only selected ids are stored in the map.
        return incomeAndTaxSums == null ? null : incomeAndTaxSums.stream().filter(e -> selectedByEmployeeId.containsKey(e.getEmployeeId())).collect(java.util.stream.Collectors.toList());
    }

}
