/*
 * Builds a landscape letter-size PDF listing the tax setup of the employees ticked in a JavaFX
 * filtered list. generateReport gathers the ids of the selected models, reloads all employees
 * through DbService, and keeps only those ids. It then builds one table row per kept employee
 * under a header row, draws the table across as many pages as needed, and writes a centered title
 * and the company name on the first page. The kept employees stay in a field that
 * getReportDataModel returns, so that getter yields null until a call gets past the empty-input
 * check.
 */
package pdf.report;

import dbaccess.DbService;
import dbaccess.EmployeeDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;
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
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

public class PdfReportEmployeeTaxSetup {
    private static Logger logger = LogManager.getLogger(PdfReportEmployeeTaxSetup.class);

    /**
     * LETTER is portrait (612 x 792 points); the page supplier below swaps the two, so pageWidth
     * (612) acts as the landscape height and pageHeight (792) as the landscape width throughout.
     */
    private static final float pageWidth = PDRectangle.LETTER.getWidth();
    private static final float pageHeight = PDRectangle.LETTER.getHeight();

    private List<EmployeeDao> employees;
    private List<EmployeeDao> selectedEmployees;

    public PdfReportEmployeeTaxSetup() {
    }

    /**
     * Returns null for null or empty input; the rows come from a fresh database load, and the
     * passed models only supply selection flags and ids.
     */
    public PdfModel generateReport(FilteredList<EmployeeModel> payrolls) throws IOException {
        if (payrolls == null || payrolls.size() == 0)
            return null;

        PdfReportEmployeeTaxSetup report = this;

        // Used as a set of selected ids, so a model listed twice still yields one row.
        Map<Integer, Boolean> selectedEmployeesIds = new HashMap<>();
        for (EmployeeModel model : payrolls) {
            if (model.isSelected().getValue())
                selectedEmployeesIds.put(model.getDao().getEmployeeId(), true);
        }

        report.employees = DbService.getInstance().findAllEmployees();
        logger.info("employee records="+(report.employees!=null?report.employees.size():0));

        report.selectedEmployees = new ArrayList<>();
        // Row order follows the database list, not the on-screen order, and a selected id with no
        // database record produces no row.
        for (EmployeeDao employee : report.employees) {
            Boolean selected = selectedEmployeesIds.get(employee.getEmployeeId());
            if (selected != null && selected)
                report.selectedEmployees.add(employee);
        }

        PdfModel reportDataModel = new PdfModel();
        RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder<?, ?> repeatedTableBuilder = RepeatedHeaderTableDrawer.builder();
        // Fifteen widths, one per header cell, summing to 760 points; with startX 16 the table
        // ends at 776, inside the 792-point landscape width.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(new float[]{65,65,55,40,40,80,45,40,70,70,30,40,40,40,40 })
                .fontSize(7)
                .borderColor(TableColor.ColorBorder.value())
                .addRow(Row.builder()
                        .add(headerCell("First Name"))
                        .add(headerCell("Last Name"))
                        .add(headerCell("SSN"))
                        .add(headerCell("State"))
                        .add(headerCell("Tax State"))
                        .add(headerCell("Pay Frequency"))
                        .add(headerCell("Filing Status"))
                        .add(headerCell("Allowances"))
                        .add(headerCell("Aditional Federal Withholding"))
                        .add(headerCell("Aditional State Withholding"))
                        .add(headerCell("New W-4?"))
                        .add(headerCell("W-4 Step2"))
                        .add(headerCell("W-4 Step3"))
                        .add(headerCell("W-4 Step4a"))
                        .add(headerCell("W-4 Step4b"))
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build());

        // Counts data rows so backgrounds alternate: row 0 gets the even color, row 1 the odd
        // color, and so on.
        int line =0;
        for (EmployeeDao dao : report.selectedEmployees) {
            // Concatenating with "" turns each value into text, so a null field prints as the word
            // null rather than an empty cell.
            tableBuilder.addRow(Row.builder()
                    .add(TextCell.builder().text(dao.getFirstName() + "").build())
                    .add(TextCell.builder().text(dao.getLastName() + "").build())
                    .add(TextCell.builder().text(dao.getSocialSecurityNumber() + "").build())
                    .add(TextCell.builder().text(dao.getState() + "").build())
                    .add(TextCell.builder().text(dao.getIncomeTaxState() + "").build())
                    .add(TextCell.builder().text(dao.getPayFrequency() + "").build())
                    .add(TextCell.builder().text(dao.getFederalTaxFilingStatus() + "").build())
                    .add(TextCell.builder().text(dao.getFederalAllowances() + "").build())
                    .add(TextCell.builder().text(dao.getAdditionalFederalWithholding() + "").build())
                    .add(TextCell.builder().text(dao.getAdditionalStateWithholding() + "").build())
                    .add(TextCell.builder().text(dao.getIsW4New() + "").build())
                    .add(TextCell.builder().text(dao.getIsW4Step2Checked() + "").build())
                    .add(TextCell.builder().text(dao.getW4Step3Amount() + "").build())
                    .add(TextCell.builder().text(dao.getW4Step4aAmount() + "").build())
                    .add(TextCell.builder().text(dao.getW4Step4bAmount() + "").build())

                    .borderWidth(1)
                    .backgroundColor(line%2==0?TableColor.ColorEven.value():TableColor.ColorOdd.value())
                    .horizontalAlignment(HorizontalAlignment.RIGHT)
                    .verticalAlignment(VerticalAlignment.MIDDLE)
                    .build());
            line++;
        }

        // The first page's table starts at y = 612 - 90 = 522, leaving room for the two header
        // lines at 572 and 552; it breaks to a new 792 x 612 page at y 20 and repeats the header
        // row on each page.
        repeatedTableBuilder
                .table(tableBuilder.build())
                .startX(16)
                .startY(pageWidth - 90)
                .endY(20)
                .numberOfRowsToRepeat(1)
                .build()
                .draw(reportDataModel::getDocument,
                        () -> new PDPage(new PDRectangle(pageHeight, pageWidth)) ,
                        20);
        //HEADER::
        PDDocument document = reportDataModel.getDocument();
        // Only the first page gets the title and company name; later pages carry the table alone.
        PDPage page = document.getPage(0);// get the appropriate page
        if (page != null) {
            PDFont font = PDType1Font.HELVETICA_BOLD;
            // APPEND mode draws on top of the table content already on the page, and false leaves
            // this stream uncompressed.
            try (PDPageContentStream contents = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false)) {
                // write the title on top of the existing landscape page
                contents.setNonStrokingColor(0);
                contents.setFont(font, 18);
                String headerTitle = "Payroll Employee Tax Setup Report";
                // Type 1 glyph widths are in thousandths of the font size, so dividing by 1000 and
                // multiplying by 18 gives points; a 400-point title starts at (792 - 400) / 2 =
                // 196.
                float titleWidth = font.getStringWidth(headerTitle) / 1000 * 18;
                float positionX = (pageHeight - titleWidth) / 2;
                contents.beginText();
                // The baseline sits 40 points below the top edge of the landscape page, at y 572.
                contents.newLineAtOffset(positionX, pageWidth-40);
                contents.showText(headerTitle);
                contents.endText();

                contents.setFont(font, 12);
                // The company name is centered the same way at size 12, 20 points lower at y 552.
                headerTitle = GLB.COMPANY.getCompanyName();
                titleWidth = font.getStringWidth(headerTitle) / 1000 * 12;
                positionX = (pageHeight - titleWidth) / 2;
                contents.beginText();
                contents.newLineAtOffset(positionX, pageWidth-60);
                contents.showText(headerTitle);
                contents.endText();
            }
        }
        return reportDataModel;
    }

    /**
     * Only the text, border and vertical alignment are set per cell; bold font, size 8, centering
     * and background come from the header row builder.
     */
    private static TextCell headerCell(String text) {
        return TextCell.builder()
                .text(text.toUpperCase())
                .borderWidth(1)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .build();
    }

    /**
     * Returns the same list instance that generateReport used to build the rows, or null if no
     * call has yet passed the empty-input check.
     */
    public List<EmployeeDao> getReportDataModel() {
        return selectedEmployees;
    }

}
