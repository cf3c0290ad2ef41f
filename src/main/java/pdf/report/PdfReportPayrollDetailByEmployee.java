/*
 * Builds a landscape PDF table of paychecks for the employees checked in a list, grouped by
 * employee, with per-employee and grand totals. generateReport first loads three detail lists for
 * the date range, merges hours and per-tax amounts into the income rows by walking all three in
 * employee-id and check-id order, then emits one table row per check while accumulating running
 * totals. The table is drawn through a repeated-header drawer that adds pages as needed, and a
 * title block is then written onto the first page. getReportDataModel reads the income list and
 * selection map set by the last generateReport call, so it depends on that call having run first.
 */
package pdf.report;

import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.EmployeeTaxCategoryDetailDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;
import model.GLB;
import model.report.EmployeeHoursWorkedDetailDTO;
import model.report.EmployeeIncomeAndTaxDetailDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

import static util.Utils.BigDecimalToString;
import static util.Utils.BigDecimalToString3;
import static util.Utils.add;

/**
 * Keeps the date range, selection map and the three loaded detail lists in instance fields, so
 * each generateReport call replaces the data that getReportDataModel returns.
 */
public class PdfReportPayrollDetailByEmployee implements IPdfReportPayroll {

    private static Logger logger = LogManager.getLogger(PdfReportPayrollDetailByEmployee.class);
    /**
     * Letter dimensions in portrait order; pages are created with the two swapped, so pageHeight
     * (792) is the landscape width and pageWidth (612) is the landscape height in every layout
     * calculation below.
     */
    private static final float pageWidth = PDRectangle.LETTER.getWidth();
    private static final float pageHeight = PDRectangle.LETTER.getHeight();
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Holds only employee ids whose row was checked, each mapped to TRUE, so a missing key means
     * not selected.
     */
    private Map<Integer, Boolean> selectedEmployees = null;

    /**
     * Income rows are also the merge target: hours and tax amounts are written into these same
     * objects before rendering.
     */
    private List<EmployeeIncomeAndTaxDetailDTO> incomeDetails;
    private List<EmployeeHoursWorkedDetailDTO> hoursDetails;
    private List<EmployeeTaxCategoryDetailDTO> taxDetails;

    /**
     * Returns null without querying when the list is null or empty; otherwise queries all rows in
     * the range, merges them, renders only selected employees and returns the model holding the
     * drawn document.
     */
    @Override
    public PdfModel generateReport(LocalDate startDate, LocalDate endDate, FilteredList<EmployeeModel> employeeList) throws IOException {

        this.startDate = startDate;
        this.endDate = endDate;
        if (employeeList == null || employeeList.size() == 0) return null;
        // Every employee on the list is considered, not only those left visible by the filter's
        // predicate, because FilteredList iteration yields only the filtered elements; only
        // checked ones are recorded.
        selectedEmployees = new HashMap<>();
        for (EmployeeModel model : employeeList) {
            if (model.isSelected().getValue() == true) {
                selectedEmployees.put(model.getDao().getEmployeeId(), Boolean.TRUE);
            }
        }
        
        // The three queries cover every employee in the range; selection is applied later, during
        // rendering, not in the query.
        incomeDetails = DbService.getInstance().findEmployeeIncomeAndTaxDetail(startDate, endDate);
        
        logger.info("income records=" + (incomeDetails != null ? incomeDetails.size() : 0));
        
        hoursDetails = DbService.getInstance().findEmployeeHoursWorkedDetail(startDate, endDate);
        
        logger.info("tax records=" + (hoursDetails != null ? hoursDetails.size() : 0));
        
        taxDetails = DbService.getInstance().findEmployeeTaxCategoryDetail(startDate, endDate);
        
        logger.info("deduction records=" + (taxDetails != null ? taxDetails.size() : 0));
        
        {
            // hours and tax rows are walked in step with the income rows, ordered by employee id and check id
            int hoursIndex = 0;
            int taxIndex = 0;
            
            // Relies on all three lists being sorted the same way; if one is out of order, the
            // forward-only indexes skip rows and amounts are left unset.
            for (EmployeeIncomeAndTaxDetailDTO income : incomeDetails) {
            
                if (income != null && income.getEmployeeId()  != null) {
                    // Stops at the first hours row at or beyond this income row's employee and
                    // check; hours are copied only on an exact match of both ids.
                    while (hoursIndex < hoursDetails.size()) {
                        EmployeeHoursWorkedDetailDTO hours = hoursDetails.get(hoursIndex++);
                        int employeeCompare = income.getEmployeeId().compareTo(hours.getEmployeeId());
                        int checkCompare = income.getCheckId().compareTo(hours.getCheckId());
                        if (employeeCompare < 0 || (employeeCompare == 0 && checkCompare <= 0)) {
                            if (employeeCompare == 0 && checkCompare == 0) {
                                income.setHours(hours.getHoursWorked());
                            }
                            break;
                        }
                    }
                }
                if (income != null && income.getEmployeeId()  != null) {
                    // The tax index is not reset between income rows, so each tax row is visited
                    // once across the whole merge. Example: income (emp 5, check 10), (5, 11) with
                    // tax rows (5,10,FUT), (5,10,Medicare employer), (5,10,SS employer),
                    // (5,11,...) applies the first three to check 10 and stops at index 3 for
                    // check 11.
                    for (; taxIndex < taxDetails.size(); taxIndex++) {
                        EmployeeTaxCategoryDetailDTO tax = taxDetails.get(taxIndex);
                        int employeeCompare = income.getEmployeeId().compareTo(tax.getEmployeeId());
                        int checkCompare = income.getCheckId().compareTo(tax.getCheckId());
                        // A break leaves taxIndex on the row that belongs to a later income row,
                        // so the next income row starts there instead of skipping it.
                        if (employeeCompare < 0) break;
                        if (employeeCompare == 0 && checkCompare < 0) break;
                        if (employeeCompare == 0 && checkCompare == 0) {
                            // A row with no tax id cannot be classified; it is logged and skipped,
                            // and the loop's increment still advances past it.
                            if (tax.getTaxId() == null) {
                                logger.error("Tax ID is null..."+tax);
                                continue;
                            }
                            // Each tax id maps to one column; the Medicare and Social Security
                            // employer amounts are both added into FICA, so FICA is their sum,
                            // while the other columns take the last matching amount. Tax ids that
                            // match none of these are ignored.
                            if (tax.getTaxId().intValue() == TaxBaseCategory.SUTAEmployer.ID) income.setSUI(tax.getTaxAmount()); else 
                            if (tax.getTaxId().intValue() == TaxBaseCategory.FUT.ID) income.setFUTA(tax.getTaxAmount()); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployer.ID) income.setFICA(add(tax.getTaxAmount(), income.getFICA())); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployer.ID) income.setFICA(add(tax.getTaxAmount(), income.getFICA())); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.FederalIncomeTax.ID) income.setFederalTax(tax.getTaxAmount()); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployee.ID) income.setSsTax(tax.getTaxAmount()); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployee.ID) income.setMedicareTax(tax.getTaxAmount()); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.StateIncomeTax.ID) income.setStateIncomeTax(tax.getTaxAmount()); else
                            if (tax.getTaxId().intValue() == TaxBaseCategory.LocalIncomeTax.ID) income.setLocalIncomeTax(tax.getTaxAmount());
                        }
                    }
                }
            }
        }

        PdfModel pdfModel = new PdfModel();
        RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder<?, ?> drawerBuilder = RepeatedHeaderTableDrawer.builder();
        // Fourteen column widths sum to 760 points; starting at x=16 the table ends at 776 on the
        // 792-point landscape page, leaving a 16-point right margin.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(50, 45, 50,
                        60, 60,
                        50, 55, 60, 60, 55, 55, 50, 55, 55)
                .fontSize(8)
                .borderColor(TableColor.ColorBorder.value())

                // header
                .addRow(Row.builder()
                        .add(TextCell.builder()
                                .text("PAYCHECK")
                                .colSpan(2)
                                .borderWidth(1)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("INCOME")
                                .colSpan(3)
                                .borderWidth(1)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("DEDUCTIONS & TAXES PAID BY EMPLOYEE")
                                .colSpan(6)
                                .borderWidth(1)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("TAXES PAID BY EMPLOYER")
                                .colSpan(3)
                                .borderWidth(1)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .backgroundColor(TableColor.ColorHeader2.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(9)
                        .height(30f)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build())
                .addRow(Row.builder()
                        .add(headerCell("Pay Date"))
                        .add(headerCell("Check#"))
                        .add(headerCell("Hours/ Qty"))
                        .add(headerCell("Gross Pay"))
                        .add(headerCell("Net Pay"))
                        .add(TextCell.builder()
                                .text("DEDUCTION")
                                .borderWidth(1)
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
                                .borderWidth(1)
                                .fontSize(6)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .add(TextCell.builder()
                                .text("State Unemployment Insurance")
                                .borderWidth(1)
                                .fontSize(6)
                                .verticalAlignment(VerticalAlignment.MIDDLE)
                                .build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build());
        ;

        // grandTotals collects every rendered check; employeeTotals is cleared whenever the
        // employee id changes.
        EmployeeIncomeAndTaxDetailDTO grandTotals = new EmployeeIncomeAndTaxDetailDTO();
        EmployeeIncomeAndTaxDetailDTO employeeTotals = new EmployeeIncomeAndTaxDetailDTO();
        // -1 marks that no selected row has been rendered yet, which decides both the first name
        // row and whether a closing totals row is needed.
        Integer previousEmployeeId = -1;
        for (EmployeeIncomeAndTaxDetailDTO detail : incomeDetails)
        {
            // Unselected employees, and income rows with a null employee id (a HashMap get of null
            // finds no key here), are skipped entirely, so they count neither in employee totals
            // nor in grand totals.
            Boolean selected = selectedEmployees.get(detail.getEmployeeId());
            if (selected == null || selected == false) continue;

            // The first rendered row only needs a name row; there are no previous totals to close.
            if (previousEmployeeId==-1) {

                addEmployeeNameRow(tableBuilder, detail);

            } else if (previousEmployeeId.compareTo(detail.getEmployeeId()) != 0){

                // The previous employee's totals row must come before the new name row and before
                // the reset; the totals are turned into text when the row is built, so clearing
                // them afterwards does not change the row already added.
                addEmployeeTotalsRow(tableBuilder, employeeTotals);

                addEmployeeNameRow(tableBuilder, detail);
                employeeTotals.resetValues();
            }

            previousEmployeeId = detail.getEmployeeId();

            // Totals are updated before the detail row is added, but the detail values themselves
            // are unchanged, so order here does not affect the printed row.
            accumulateTotals(employeeTotals, detail);
            accumulateTotals(grandTotals, detail);

            tableBuilder.addRow(Row.builder()
                    .add(TextCell.builder().text(Utils.localDateToString(detail.getPayDate())).borderWidth(1).build())
                    .add(TextCell.builder().text(""+detail.getCheckNumber()).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString(detail.getHours(), 2)).borderWidth(1).build())

                    .add(TextCell.builder().text(BigDecimalToString3(detail.getTotalIncome())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getNetPay())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getTotalDeduction())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getFederalTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getSsTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getMedicareTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getStateIncomeTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getLocalIncomeTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getFICA())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getFUTA())).borderWidth(1).build())
                    .add(TextCell.builder().text(BigDecimalToString3(detail.getSUI())).borderWidth(1).build())
                    .backgroundColor(TableColor.ColorWhite.value())
                    .horizontalAlignment(HorizontalAlignment.RIGHT)
                    .verticalAlignment(VerticalAlignment.MIDDLE)
                    .height(20f)
                    .build());
        }

        // Closes the last employee's group, since the loop only writes a totals row when the id
        // changes; with nothing selected, only the grand totals rows are written.
        if (previousEmployeeId != -1) {
            addEmployeeTotalsRow(tableBuilder, employeeTotals);
        }

        // add grand totals rows
        tableBuilder
                .addRow(Row.builder()
                        .add(TextCell.builder()
                                .text("GRAND TOTALS")
                                .colSpan(14)
                                .borderWidth(1)
                                .horizontalAlignment(HorizontalAlignment.LEFT)
                                .build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .horizontalAlignment(HorizontalAlignment.RIGHT)
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .height(20f)
                        .build())

                .addRow(Row.builder()
                        .add(TextCell.builder().text("No of Checks: "+grandTotals.getCount()).borderWidth(1).colSpan(2).horizontalAlignment(HorizontalAlignment.RIGHT).build())

                        .add(TextCell.builder().text(BigDecimalToString(grandTotals.getHours(),2)).borderWidth(1).build())

                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getTotalIncome())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getNetPay())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getTotalDeduction())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getFederalTax())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getSsTax())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getMedicareTax())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getStateIncomeTax())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getLocalIncomeTax())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getFICA())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getFUTA())).borderWidth(1).build())
                        .add(TextCell.builder().text(BigDecimalToString3(grandTotals.getSUI())).borderWidth(1).build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .horizontalAlignment(HorizontalAlignment.RIGHT)
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .height(20f)
                        .build())
        ;

        // The table top is at 612-90 = 522 and pages break at y=25; the first two rows (group and
        // column headings) repeat on every new page, and new pages are landscape.
        drawerBuilder
            .table(tableBuilder.build())
            .startX(16f)
            .startY(pageWidth - 90)
            .endY(25f)
            .numberOfRowsToRepeat(2)
            .build()
            .draw(() -> pdfModel.getDocument(), () -> new PDPage(new PDRectangle(pageHeight, pageWidth)), 25f);

        // The title block is written on the first page only; later pages carry just the repeated
        // table headings.
        PDDocument document = pdfModel.getDocument();
        PDPage page = document.getPage(0);
        if (page != null) {
            PDFont font = PDType1Font.HELVETICA_BOLD;

            // Appends to the content the table drawer already wrote, so the text is layered over
            // the page rather than replacing it.
            try (PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false)) {
                stream.setNonStrokingColor(0f); 
                stream.setFont(font,18);

                String text="Payroll Detail By Employee Report";
                // Standard Type 1 font widths are in thousandths of the font size; centering on
                // the 792-point width gives x = (792 - width) / 2, with the title baseline at
                // 612-40 = 572.
                float textWidth = font.getStringWidth(text) / 1000 * 18;

                // Calculate the horizontal position for centering
                float x = (pageHeight - textWidth) / 2;

                // Start new text block
                stream.beginText();

                // Set position to center
                stream.newLineAtOffset(x, pageWidth - 40);

                // Add the text
                stream.showText(text);
                stream.endText();

                stream.setFont(font,12);
                text = GLB.COMPANY.getCompanyName();
                textWidth = font.getStringWidth(text) / 1000 * 12;
                x = (pageHeight - textWidth) / 2;
                stream.beginText();
                stream.newLineAtOffset(x, pageWidth - 60);
                stream.showText(text);
                stream.endText();

                text = startDate + " - " + endDate;
                textWidth = font.getStringWidth(text) / 1000 * 12;
                // The date range is right-aligned with an 18-point margin and its baseline sits at
                // 527, five points above the table top at 522.
                x = pageHeight - textWidth - 18;
                stream.beginText();
                stream.newLineAtOffset(x, pageWidth - 90 + 5);
                stream.showText(text);
                stream.endText();
            }
        }
        return pdfModel;
    }

    /**
     * Column headings are upper-cased here, so callers pass mixed case; cells inherit bold font,
     * size and colors from their row.
     */
    private static TextCell headerCell(String text) {
        return TextCell.builder()
                .text(text.toUpperCase())
                .borderWidth(1)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .build();
    }

    /**
     * Adds one check's amounts into the running totals through Utils.add and counts it; called
     * once for the employee totals and once for the grand totals per rendered row.
     */
    private static void accumulateTotals(EmployeeIncomeAndTaxDetailDTO totals, EmployeeIncomeAndTaxDetailDTO detail) {
        
        totals.setHours(add(detail.getHours(), totals.getHours()));
        totals.setTotalIncome(add(detail.getTotalIncome(), totals.getTotalIncome()));
        totals.setTotalNetPay(add(detail.getNetPay(), totals.getNetPay()));
        totals.setTotalDeduction(add(detail.getTotalDeduction(),totals.getTotalDeduction()));
        totals.setFederalTax(add(detail.getFederalTax(), totals.getFederalTax()));
        totals.setSsTax(add(detail.getSsTax(), totals.getSsTax()));
        totals.setMedicareTax(add(detail.getMedicareTax(), totals.getMedicareTax()));
        totals.setStateIncomeTax(add(detail.getStateIncomeTax(), totals.getStateIncomeTax()));
        totals.setLocalIncomeTax(add(detail.getLocalIncomeTax(), totals.getLocalIncomeTax()));
        totals.setFICA(add(detail.getFICA(), totals.getFICA()));
        totals.setFUTA(add(detail.getFUTA(), totals.getFUTA()));
        totals.setSUI(add(detail.getSUI(), totals.getSUI()));

        // The count is the number of rendered checks, printed as "No of Checks" in the grand
        // totals row.
        totals.setCount(totals.getCount() + 1);
    }

    /**
     * Mirrors the column order of the detail rows, with the first two columns merged into the
     * label, so the 14 columns stay aligned.
     */
    private static void addEmployeeTotalsRow(Table.TableBuilder tableBuilder, EmployeeIncomeAndTaxDetailDTO employeeTotals) {
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder()
                        .text("Employee Totals:")
                        .colSpan(2)
                        .borderWidth(1)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build())
                .add(TextCell.builder().text(BigDecimalToString(employeeTotals.getHours(),2)).borderWidth(1).build())

                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getTotalIncome())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getNetPay())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getTotalDeduction())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getFederalTax())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getSsTax())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getMedicareTax())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getStateIncomeTax())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getLocalIncomeTax())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getFICA())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getFUTA())).borderWidth(1).build())
                .add(TextCell.builder().text(BigDecimalToString3(employeeTotals.getSUI())).borderWidth(1).build())
                .backgroundColor(TableColor.ColorWhite.value())
                .horizontalAlignment(HorizontalAlignment.RIGHT)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .height(20f)
                .build());
    }

    /**
     * Spans all 14 columns so each employee group begins with a full-width name bar.
     */
    private static void addEmployeeNameRow(Table.TableBuilder builder, EmployeeIncomeAndTaxDetailDTO dto) {
        builder.addRow(Row.builder()
                .add(TextCell.builder()
                        .text(dto.getFirstName() + " " + dto.getLastName())
                        .colSpan(14)
                        .borderWidth(1)
                        .horizontalAlignment(HorizontalAlignment.LEFT)
                        .build())
                .backgroundColor(TableColor.ColorHeader2.value())
                .horizontalAlignment(HorizontalAlignment.RIGHT)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .height(20f)
                .build());
    }

    @Override
    public List<?> getReportDataModel() {
        // Returns only rows for employees recorded in the selection map from the last
        // generateReport call, or null if no income list has been loaded.
        return incomeDetails == null ? null : incomeDetails.stream().filter(e -> selectedEmployees.containsKey(e.getEmployeeId())).collect(java.util.stream.Collectors.toList());
    }
}
