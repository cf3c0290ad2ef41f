package pdf.form.federal;

import dbaccess.VendorPaymentSumDTO;

import java.awt.Color;
import java.io.IOException;

import javafx.collections.transformation.FilteredList;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.Utils;

/**
 * Renders IRS Form 1099-NEC pages into a PDF document for a collection of {@link VendorPaymentSumDTO}
 * records. Each vendor entry generates three copies on a single document page.
 */
public class PdfForm1099NEC {
    private static Logger logger = LogManager.getLogger(PdfForm1099NEC.class);

    private float baseOffset = 24;

    /**
     * Rows follow the order of copyOrigins. The first entry of each row is the copy title.
     * drawCopyLabels reads at least three entries from row 0 and at least two from row 2.
     */
    private final String[][] copyLabels = new String[][] {
        {"Copy 1", "For State Tax", "Department"},
        {"Copy 2", "To be filed with", "recipient's state", "income tax", "return, when", "required."},
        {"Copy B", "For Recipient", "This is important tax", "information and is being", "furnished to the IRS. If you are", "required to file a return, a", "negligence penalty or other", "sanction may be imposed on", "you if this income is taxable", "and the IRS determines that it", "has not been reported."}
    };

    /**
     * These are the lower-left corners of the three copy blocks, 264 points apart (552, 288, 24).
     * Each block runs from about 8 points below its origin (the footer) to 217 points above it
     * (the VOID and CORRECTED boxes). The top block therefore ends at 769 and the bottom footer
     * starts at 16, both inside the 792-point height of a default PDPage.
     */
    private final float[][] copyOrigins = new float[][] {
        {50, 552},
        {50, 288},
        {50, 24}
    };

    private PDPageContentStream contentStream = null;
    private PDPageContentStream fillStream = null;
    private PDPageContentStream dashedStream = null;
    private PDFont regularFont = PDType1Font.TIMES_ROMAN;
    private PDFont boldFont = PDType1Font.TIMES_BOLD;
    private PDFont courierBoldFont = PDType1Font.COURIER_BOLD;
    private float smallFontSize = 8;
    private float titleFontSize = 12;
    private float textFontSize = 10;

    private FilteredList<VendorPaymentSumDTO> vendorPayments = null;

    /**
     * Creates a new 1099-NEC renderer for the supplied vendor payment summaries.
     *
     * @param vendorPayments filtered vendor payment rows to include in the generated forms
     */
    public PdfForm1099NEC(FilteredList<VendorPaymentSumDTO> vendorPayments) {
        this.vendorPayments = vendorPayments;
    }

    /**
     * Builds the 1099-NEC PDF and returns the composed model.
     *
     * @return assembled PDF model containing all generated forms
     * @throws IOException if document creation or content writing fails
     */
    public PdfModel filloutForm() throws IOException {
        PDDocument doc = new PDDocument();

        // Each vendor row gets its own page holding all three copies. An empty list produces a
        // document with no pages.
        for (VendorPaymentSumDTO entry : vendorPayments) {
            PDPage page = new PDPage();
            doc.addPage(page);
            // The three streams are appended to the page in this order and painted in this order:
            // ruled lines and text first, then the gray fills, then the dashed line. Anything the
            // fill stream draws therefore covers what the content stream has already drawn in the
            // same place.
            contentStream = new PDPageContentStream(doc, page, AppendMode.APPEND, false);
            fillStream = new PDPageContentStream(doc, page, AppendMode.APPEND, false);
            fillStream.setNonStrokingColor(Color.lightGray);

            // The dash pattern {2} with phase 0 means 2 points on and 2 points off. It lives in
            // its own stream so the solid lines drawn through contentStream are not dashed.
            dashedStream = new PDPageContentStream(doc, page, AppendMode.APPEND, false);
            dashedStream.setLineDashPattern(new float[] { 2 }, 0);

            VendorPaymentSumDTO payment = entry;
            PdfForm1099NEC pdf = this;

            pdf.drawFormLayout(0);
            pdf.drawCopyLabels(0);
            pdf.fillRecipientData(0, payment);

            pdf.drawFormLayout(1);
            pdf.drawCopyLabels(1);
            pdf.fillRecipientData(1, payment);

            pdf.drawFormLayout(2);
            pdf.drawCopyLabels(2);
            pdf.fillRecipientData(2, payment);

            logger.info("created 1099-NEC form for vendor {}", entry);

            // The streams must be closed before the next iteration replaces these fields. A stream
            // that is still open would leave its page content unfinished.
            contentStream.close();
            fillStream.close();
            dashedStream.close();
        }

        // The document is not closed here and stays open inside the returned model.
        return new PdfModel(doc);
    }

    /**
     * Draws the static layout lines and field boxes for one 1099-NEC copy block.
     *
     * @param index zero-based copy index (0 to 2)
     * @throws IOException when stream writes fail
     */
    private void drawFormLayout(int index) throws IOException
    {
        float org_x = copyOrigins[index][0];
        float org_y = copyOrigins[index][1];

        contentStream.setLineWidth(0.8f);

        drawLine(contentStream, org_x, org_y, org_x + 526, org_y);
        drawLine(contentStream, org_x, org_y, org_x, org_y + 205);
        drawLine(contentStream, org_x, org_y + 205, org_x + 418, org_y + 205);
        drawLine(contentStream, org_x + 418, org_y + 134, org_x + 418, org_y + 205);

        contentStream.setLineWidth(0.5f);
        contentStream.addRect(org_x + 137, org_y + 207, 10, 10);
        contentStream.addRect(org_x + 195, org_y + 207, 10, 10);
        contentStream.addRect(org_x + 434, org_y + 93, 8, 8);

        // baseOffset places the account-number rule 24 points above the origin. Its label is drawn
        // 7 points below that rule.
        drawLine(contentStream, org_x, org_y + baseOffset, org_x + 245, org_y + baseOffset);
        drawLine(contentStream, org_x, org_y + 110, org_x + 446, org_y + 110);
        drawLine(contentStream, org_x, org_y + 134, org_x + 526, org_y + 134);
        drawLine(contentStream, org_x + 245, org_y + 38, org_x + 526, org_y + 38);
        drawLine(contentStream, org_x + 345, org_y + 158, org_x + 418, org_y + 158);
        drawLine(contentStream, org_x + 365, org_y + 136, org_x + 398, org_y + 136);
        contentStream.stroke();

        // This line is drawn through the dashed stream, which is painted after the gray fills.
        drawLine(dashedStream, org_x + 245, org_y + 13, org_x + 526, org_y + 13);
        dashedStream.stroke();

        drawLine(contentStream, org_x + 245, org_y + 62, org_x + 446, org_y + 62);
        contentStream.stroke();

        drawLine(contentStream, org_x + 245, org_y + 86, org_x + 446, org_y + 86);
        drawLine(contentStream, org_x + 245, org_y + 110, org_x + 446, org_y + 110);
        drawLine(contentStream, org_x + 122, org_y + 110, org_x + 122, org_y + 134);
        drawLine(contentStream, org_x + 245, org_y, org_x + 245, org_y + 205);
        drawLine(contentStream, org_x + 325, org_y, org_x + 325, org_y + 38);
        drawLine(contentStream, org_x + 446, org_y, org_x + 446, org_y + 134);
        drawLine(contentStream, org_x + 345, org_y + 134, org_x + 345, org_y + 205);
        contentStream.stroke();

        contentStream.setFont(regularFont, smallFontSize);
        showTextAt(contentStream, org_x + 151, org_y + 208, "VOID");
        showTextAt(contentStream, org_x + 209, org_y + 208, "CORRECTED");
        showTextAt(contentStream, org_x + 1, org_y + 198, "PAYER'S name, street address, city or town, state or province, country, ZIP");
        showTextAt(contentStream, org_x + 1, org_y + 190, "or foreign postal code, and telephone no.");
        showTextAt(contentStream, org_x + 347, org_y + 198, "OMB No. 1545-0116");
        showTextAt(contentStream, org_x + 347, org_y + 178, "Form");
        showTextAt(contentStream, org_x + 347, org_y + 162, " (Rev. January 2024)");
        showTextAt(contentStream, org_x + 353, org_y + 151, "For calendar year");

        showTextAt(contentStream, org_x + 1, org_y + 127, "PAYER'S TIN");
        showTextAt(contentStream, org_x + 124, org_y + 127, "RECIPIENT'S TIN");
        showTextAt(contentStream, org_x + 1, org_y + 103, "RECIPIENT'S name");
        showTextAt(contentStream, org_x + 1, org_y + 65, "Street address (including apt. no.)");
        showTextAt(contentStream, org_x + 1, org_y + 40, "City or town, state or province, country, and ZIP or foreign postal code");
        showTextAt(contentStream, org_x + 1, org_y + baseOffset - 7, "Account number (see instructions)");
        // The spaces leave room for the bold "1099-NEC" drawn at x + 20 below.
        showTextAt(contentStream, org_x + 1, org_y - 8, "Form                         (Rev. 1-2024)");
        showTextAt(contentStream, org_x + 195, org_y - 8, "www.irs.gov/Form1099NEC");
        showTextAt(contentStream, org_x + 350, org_y - 8, "Department of the Treasury - Internal Revenue Service");
        contentStream.setFont(boldFont, 10);
        showTextAt(contentStream, org_x + 20, org_y - 8, "1099-NEC");
        showTextAt(contentStream, org_x + 368, org_y + 178, "1099-NEC");

        contentStream.setFont(regularFont, smallFontSize);
        showTextAt(contentStream, org_x + 247, org_y + 127, "1  Nonemployee compensation");
        showTextAt(contentStream, org_x + 247, org_y + 103, "2  Payer made direct sales totaling $5,000 or more of");
        showTextAt(contentStream, org_x + 247, org_y + 96, "    comsumer products to recipient for resale");
        showTextAt(contentStream, org_x + 247, org_y + 77, "3 ");
        showTextAt(contentStream, org_x + 247, org_y + 54, "4  Federal income tax withheld");
        showTextAt(contentStream, org_x + 247, org_y + 30, "5  State tax withheld");
        showTextAt(contentStream, org_x + 327, org_y + 30, "6  State/Payer's state no.");
        showTextAt(contentStream, org_x + 447, org_y + 30, "7  State income");

        contentStream.setFont(regularFont, 10);
        showTextAt(contentStream, org_x + 246, org_y + 115, "$");
        showTextAt(contentStream, org_x + 246, org_y + 42, "$");
        showTextAt(contentStream, org_x + 246, org_y + 18, "$");
        showTextAt(contentStream, org_x + 246, org_y + 3, "$");
        showTextAt(contentStream, org_x + 447, org_y + 18, "$");
        showTextAt(contentStream, org_x + 447, org_y + 3, "$");

        contentStream.setFont(boldFont, titleFontSize);
        // Right-aligning against x + 526 makes the title end flush with the block's right border.
        showRightAlignedText(contentStream, boldFont, titleFontSize, org_x + 526, org_y + 174, "Nonemployee");
        showRightAlignedText(contentStream, boldFont, titleFontSize, org_x + 526, org_y + 160, "Compensation");

        // fill in shaded boxes
        fillShadedBoxes(index);
    }

    /**
     * Draws the shaded regions of one NEC copy block.
     *
     * @param index zero-based copy index
     * @throws IOException when stream writes fail
     */
    private void fillShadedBoxes(int index) throws IOException
    {
        float org_x = copyOrigins[index][0];
        float org_y = copyOrigins[index][1];

        this.fillStream.setNonStrokingColor(Color.LIGHT_GRAY);
        // The fill rectangles start half a point inside the ruled lines. Because fills are painted
        // after the content stream, they would otherwise cover the borders. For example, a left
        // edge at 245.5 with width 99 ends at 344.5, just inside the lines at 245 and 345.
        this.fillStream.addRect(org_x + 245.5f, org_y + 134.5f, 99, 70);
        this.fillStream.fill();

        this.fillStream.addRect(org_x + 245.5f, org_y + 62.5f, 199, 12);
        this.fillStream.fill();

        // This rectangle starts at x + 255.5 instead of 245.5 so that the "3" label at x + 247
        // stays uncovered. It overlaps the rectangle below it by 2 points, from 72.5 to 74.5,
        // which leaves no seam.
        this.fillStream.addRect(org_x + 255.5f, org_y + 72.5f, 189, 13);
        this.fillStream.fill();

        // Each call sets gray itself before filling, so the color left on the stream between
        // copies does not matter.
        this.fillStream.setNonStrokingColor(Color.BLACK);
    }

    /**
     * Renders copy identity/instruction labels for one NEC copy block.
     *
     * @param index zero-based copy index
     * @throws IOException when stream writes fail
     */
    private void drawCopyLabels(int index) throws IOException
    {
        float org_x = copyOrigins[index][0];
        float org_y = copyOrigins[index][1];

        if (index == 0) {
            contentStream.setFont(boldFont, 10);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 120, copyLabels[index][0]);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 101, copyLabels[index][1]);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 90, copyLabels[index][2]);
        }
        else if (index == 1) {
            contentStream.setFont(boldFont, 10);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 120, copyLabels[index][0]);

            for (int j = 1; j < copyLabels[index].length; ++j) {
                // The baseline starts at 120 - (j + 1) * 10, so j = 1 lands at 100 and j = 5 at
                // 60. This leaves a 20-point gap under the title.
                showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 120 - ((j + 1) * 10), copyLabels[index][j]);
            }
        }
        else { // index == 2
            contentStream.setFont(boldFont, 10);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 120, copyLabels[index][0]);
            showRightAlignedText(contentStream, boldFont, 10, org_x + 526, org_y + 106, copyLabels[index][1]);

            contentStream.setFont(regularFont, 6.2f);

            for (int j = 2; j < copyLabels[index].length; ++j) {
                // Lines are spaced 6.8 points apart for the 6.2-point font. With j = 2 the first
                // line sits at 118 - 3 * 6.8 = 97.6, and with j = 10 the last sits at 43.2.
                showRightAlignedText(contentStream, regularFont, 6.2f, org_x + 526, org_y + 118 - ((j + 1) * 6.8f), copyLabels[index][j]);
            }
        }
    }

    /**
     * Fills payer and recipient values into one NEC copy block.
     *
     * @param index   zero-based copy index
     * @param payment vendor payment summary to print
     * @throws IOException when stream writes fail
     */
    private void fillRecipientData(int index, VendorPaymentSumDTO payment) throws IOException
    {
        float org_x = copyOrigins[index][0];
        float org_y = copyOrigins[index][1];

        // The standard Type 1 fonts used here only encode a limited character set. PDFBox's
        // showText throws for characters outside it.
        contentStream.setFont(courierBoldFont, 10);
        showTextAt(contentStream, org_x + 5, org_y + 175, GLB.COMPANY.getCompanyName());
        showTextAt(contentStream, org_x + 5, org_y + 175 - 11, GLB.COMPANY.getAddress1());

        if (!Utils.isEmpty(GLB.COMPANY.getAddress2())) {
           showTextAt(contentStream, org_x + 5, org_y + 175 - 22, GLB.COMPANY.getAddress2());
           showTextAt(contentStream, org_x + 5, org_y + 175 - 33, GLB.getCompanyCityStateZipCode());
        }
        else {
            showTextAt(contentStream, org_x + 5, org_y + 175 - 22, GLB.getCompanyCityStateZipCode());
        }

        showTextAt(contentStream, org_x + 5, org_y + 115, GLB.COMPANY.getFederalEmployerIdNumber());
        showTextAt(contentStream, org_x + 125, org_y + 115, payment.getVendorTaxId());
        showTextAt(contentStream, org_x + 254, org_y + 115, Utils.BigDecimalToString(payment.getTotalAmount()) );

        // vendorName always contains at least the separating space, so blankness is tested below
        // rather than emptiness.
        String vendorName = payment.getFirstName() + " " + payment.getLastName();

        // When a company name exists it goes on the first line and the person's name, if any, goes
        // 11 points below it. Otherwise the person's name takes the first line.
        if (!Utils.isEmpty(payment.getCompanyName())) {
            showTextAt(contentStream, org_x + 5, org_y + 90, payment.getCompanyName());

            if (!vendorName.isBlank()) {
                showTextAt(contentStream, org_x + 5, org_y + 90 - 11, vendorName);
            }
        }
        else {
            showTextAt(contentStream, org_x + 5, org_y + 90, vendorName);
        }

        showTextAt(contentStream, org_x + 5, org_y + 52, payment.getAddressLine1());
        showTextAt(contentStream, org_x + 5, org_y + 30, payment.getCity() + ", " + payment.getState() + " " + payment.getZipCode());
        showTextAt(contentStream, org_x + 369, org_y + 138, "2026");
    }

    /**
     * Draws a line segment in the current PDF stream path.
     *
     * @param cs   content stream to draw into
     * @param x1   start X coordinate
     * @param y1   start Y coordinate
     * @param x2   end X coordinate
     * @param y2   end Y coordinate
     * @throws IOException when stream writes fail
     */
    private static void drawLine(PDPageContentStream cs, float x1, float y1, float x2, float y2) throws IOException {
        cs.moveTo(x1, y1);
        cs.lineTo(x2, y2);
    }

    /**
     * Writes left-aligned text at an absolute position.
     *
     * @param cs    content stream to write to
     * @param x     X coordinate of text origin
     * @param y     Y coordinate of text origin
     * @param text  text value to display
     * @throws IOException when stream writes fail
     */
    private static void showTextAt(PDPageContentStream cs, float x, float y, String text) throws IOException {
        cs.beginText();
        cs.newLineAtOffset(x, y);
        cs.showText(Utils.show(text));
        cs.endText();
    }

    /**
     * Writes right-aligned text at an absolute position.
     *
     * @param cs       content stream to write to
     * @param font     font used for text measurement and rendering
     * @param fontSize font size in points
     * @param x        right anchor X coordinate
     * @param y        baseline Y coordinate
     * @param text     text value to display
     * @throws IOException when stream writes fail
     */
    private static void showRightAlignedText(PDPageContentStream cs, PDFont font, float fontSize, float x, float y, String text) throws IOException {
        // getStringWidth returns 1/1000 text-space units, so dividing by 1000 and multiplying by
        // the size gives points. For example, 5000 units at size 10 is 50 points, so the text
        // starts 50 points left of x. The font argument must match the font set on the stream, or
        // the measured width will not match the drawn width.
        float textWidth = font.getStringWidth(text) / 1000 * fontSize;
        cs.beginText();
        cs.newLineAtOffset(x - textWidth, y);
        cs.showText(text);
        cs.endText();
    }
}
