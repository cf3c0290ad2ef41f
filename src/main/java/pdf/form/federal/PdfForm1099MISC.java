/*
 * Renders 1099-MISC forms into a new PDF document. It makes one form per run of adjacent payment
 * rows that share a vendor id, adding each run's amounts into per-box totals. filloutForm drives
 * the work: for each vendor run it fills the shared boxAmounts array, opens a page with startPage,
 * draws one or two forms with addFormToPage and finishes the page with closeStreams. addFormToPage
 * draws the fixed layout and then calls fillInVendorInformation, which adds the gray box, the copy
 * label, payer data from GLB, and the recipient's data and nonzero amounts. The page streams and
 * box totals live in instance fields, so these calls must run in this order on one page at a time.
 */
package pdf.form.federal;

import base.Consts;

import dbaccess.VendorPaymentSumDTO;

import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import javafx.collections.transformation.FilteredList;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import tax.Form1099MiscBoxEnum;

import util.Utils;

/**
 * Keeps page and vendor drawing state in fields, which filloutForm's helpers read instead of
 * taking it as parameters.
 */
public class PdfForm1099MISC {
    private static Logger log = LogManager.getLogger(PdfForm1099MISC.class);
    //there are three copies, 'copy' index is 0, 1, 2
    private float lineSpacing = 36f;
    /**
     * Label rows indexed by copy 0, 1 and 2. The first entry of each row is the bold heading, and
     * fillInVendorInformation picks each row's layout by copy index.
     */
    private final String[][] copyLabels = {
        {"Copy 1", "For State Tax", "Department"},
        {"Copy 2", "To be filed with", "recipient's state", "income tax return,", "when required."},
        {"Copy B","For Recipient","This is important tax","information and is","being furnished to","the IRS. If you are",
                "required to file a","return, a negligence","penalty or other","sanction may be","imposed on you if",
                "this income is","taxable and the IRS","determines that it","has not been","reported."}
    };
    /**
     * Lower-left corner of each form in points, indexed by column. The default PDPage is letter
     * size, 792 points tall, so column 0 starts at y 432 and, being 325 points tall, reaches y
     * 757. Column 1 spans y 35 to 360, below it.
     */
    private final float[][] formOrigins = {{50f, 792f-360f}, {50, 35}};
    /**
     * startPage opens these three streams on the same page and closeStreams closes them together.
     * They stay null until the first page is started.
     */
    private PDPageContentStream contentStream = null;
    private PDPageContentStream grayFillStream = null;
    private PDPageContentStream dashedStream = null;
    private PDFont regularFont = PDType1Font.TIMES_ROMAN;
    private PDFont boldFont = PDType1Font.TIMES_BOLD;
    private PDFont monoBoldFont = PDType1Font.COURIER_BOLD;
    /**
     * Sizes are in points; drawTextRightAligned scales glyph widths by the size it is given.
     */
    private float smallFontSize = 8f;
    private float largeFontSize = 12f;
    private float mediumFontSize = 10f;
    /**
     * filloutForm groups only adjacent rows with equal vendor ids, so each vendor's rows must sit
     * together to get one form per vendor.
     */
    private FilteredList<VendorPaymentSumDTO> vendorPayments = null;
    private PDDocument document = null;
    private PdfModel pdfModel = null;
    /**
     * Replaced by every startPage call.
     */
    private PDPage page = null;
    //box order is important, used for displaying boxes
    private BigDecimal[] boxAmounts = { 
        Consts.ZeroDollar, //1
        Consts.ZeroDollar, //2
        Consts.ZeroDollar, //3
        Consts.ZeroDollar, //4
        Consts.ZeroDollar, //5
        Consts.ZeroDollar, //6
        Consts.ZeroDollar, //7
        Consts.ZeroDollar, //8
        Consts.ZeroDollar, //9
        Consts.ZeroDollar, //10
        Consts.ZeroDollar, //11
        Consts.ZeroDollar, //12
        Consts.ZeroDollar, //13
        Consts.ZeroDollar, //14
        Consts.ZeroDollar, //15
        Consts.ZeroDollar, //16
        Consts.ZeroDollar, //17
        Consts.ZeroDollar //18
    };
  
    //The data model must already be loaded with VendorPayment objects that have 1099MISC data
    public PdfForm1099MISC(FilteredList<VendorPaymentSumDTO> vendorPayments) {
        // Only the reference is stored; the list's contents at the time filloutForm runs decide
        // the output.
        this.vendorPayments = vendorPayments;
    }

    /**
     * copies must hold at least three flags, where indexes 0, 1 and 2 select Copy 1, Copy 2 and
     * Copy B. The result wraps the new document, or is null when nothing is selected or the list
     * is null or empty.
     */
    public PdfModel filloutForm(boolean[]copies) throws IOException {
        int numberOfCopies = 0;
        // The count only chooses between the two-page layout for all three copies and the one-page
        // layout.
        numberOfCopies = copies[0] ? numberOfCopies+1 : numberOfCopies;
        numberOfCopies = copies[1] ? numberOfCopies+1 : numberOfCopies;
        numberOfCopies = copies[2] ? numberOfCopies+1 : numberOfCopies;
        if (numberOfCopies == 0) {
            log.warn("no copy selected, no form to generate");
            return null;
        }
        if (vendorPayments == null || vendorPayments.size() == 0) {
            log.warn("no vendors selected/included, no form to generate");
            return null;
        }
        // A fresh document per call; it passes to the returned PdfModel and is not closed here.
        document = new PDDocument();

        VendorPaymentSumDTO payment;
        VendorPaymentSumDTO vendorFirst;
        int vendorIndex = 0;
        // The outer loop advances by each vendor run's length, so the inner loop visits every row
        // exactly once. Example: ids A, A, B give one run of two rows for A, then vendorIndex
        // becomes 2 and B forms its own run.
        while (vendorIndex < vendorPayments.size()) {
            vendorFirst = vendorPayments.get(vendorIndex);
            int loopIndex = vendorIndex;
            int loopCount = 0;
            // Clearing the totals before each vendor keeps one vendor's amounts off the next
            // vendor's form.
            for (int i = 0; i < boxAmounts.length; i++) {
                boxAmounts[i] = Consts.ZeroDollar;
            }
            while (loopIndex < vendorPayments.size()) {
                payment = vendorPayments.get(loopIndex);
                // Objects.equals lets null vendor ids match each other without throwing; the first
                // differing id ends the run.
                if (!Objects.equals(vendorFirst.getVendorId(), payment.getVendorId())) {
                    break;
                }
                //sum all payment totals for this vendor by 1099 box numbers
                int box = Form1099MiscBoxEnum.valueOf2(payment.getForm1099Box()).pos;
                // The enum position is a zero-based index, so index 0 holds box 1. A position
                // outside 0 to 17 leaves the row out of every total, but the row still counts
                // toward the run length.
                if (box >= 0 && box < boxAmounts.length) {
                  this.boxAmounts[box] = this.boxAmounts[box].add(payment.getTotalAmount());
                }
                loopCount++;
                loopIndex++;
            }
            // loopCount is at least 1, because the run's first row always matches itself, so the
            // outer loop always moves forward.
            vendorIndex += loopCount;
            // With all three copies each vendor gets two pages; Copy B takes column 0 of the
            // second page and leaves its lower half blank.
            if (numberOfCopies == 3) {
                //first sheet has copy 1 and copy 2, second sheet has copy B
                log.info("created 1099-MISC form for vendor {}, all copies", vendorFirst);
                startPage();
                addFormToPage(vendorFirst, 0, 0);
                addFormToPage(vendorFirst, 1, 1);
                // Closing writes the drawn operators into the page, and startPage then overwrites
                // the stream fields.
                closeStreams();
                startPage();
                addFormToPage(vendorFirst, 0, 2);
                closeStreams();
            } else {
                //both copies (or single copy) on one PDF page
                startPage();
                // column counts the forms already placed, so selected copies fill the top and then
                // the bottom position in index order. Example: flags {true, false, true} put Copy
                // 1 on top and Copy B below. Fewer than three copies means column%2 stays 0 or 1.
                int column = 0;
                for (int i = 0; i < 3; i++) {
                    if (copies[i]) {
                        addFormToPage(vendorFirst, column%2, i);
                        log.info("created 1099-MISC form for vendor {}, copy {}", vendorFirst, this.copyLabels[i]);
                        column++;
                    }
                 }
                closeStreams();
            }
            
        }
        // Pages follow list order, one page per vendor run, or two when all copies are chosen.
        return new PdfModel(this.document);
    }

    /**
     * Must run before addFormToPage on each page and be paired with closeStreams.
     */
    private void startPage() throws IOException {
        this.page = new PDPage();
        this.document.addPage(this.page);
        // APPEND adds each stream after the page's existing content, and the final false leaves it
        // uncompressed. Streams are appended in creation order, so the gray fill and dashed line
        // are painted after this stream's lines and text.
        this.contentStream = new PDPageContentStream(this.document, this.page, PDPageContentStream.AppendMode.APPEND, false);
        //gray fill stream, used to fill a gray background box on each form
        this.grayFillStream = new PDPageContentStream(this.document, this.page, PDPageContentStream.AppendMode.APPEND, false);
        this.grayFillStream.setNonStrokingColor(Color.lightGray);
        this.dashedStream = new PDPageContentStream(this.document, this.page, PDPageContentStream.AppendMode.APPEND, false); 
        // The dash array {2} gives 2-point dashes with 2-point gaps, starting at phase 0.
        this.dashedStream.setLineDashPattern(new float[] { 2 }, 0);
    }
    
    /**
     * Calling this before any startPage throws NullPointerException, since the fields start null.
     */
    private void closeStreams() throws IOException {
        this.contentStream.close();
        this.grayFillStream.close();
        this.dashedStream.close();
    }
    
    /**
     * Draws one form (lines, labels, copy label and vendor data) on the current page
     * @param payment the vendor's payment data
     * @param column position of the form on the page
     * @param copy index of the copy label
     * @throws IOException
     */
    public void addFormToPage(VendorPaymentSumDTO payment, int column, int copy) throws IOException {
        //column 0 is the top form, column 1 is the bottom form
        float originX = formOrigins[column][0];
        // column must be 0 or 1 to index formOrigins, and copy must be 0 to 2 to index copyLabels.
        float originY = formOrigins[column][1];
       
        //outer border and horizontal lines
        contentStream.setLineWidth(0.8f);
        // Coordinates are point offsets from the form's lower-left origin; the form is 528 wide
        // and 325 tall. Rows sit at multiples of lineSpacing, 36 through 180, then at 228, 252 and
        // 288.
        drawLine(contentStream, originX, originY, originX + 528f, originY); 
        drawLine(contentStream, originX, originY, originX + 0f, originY + 325f);
        drawLine(contentStream, originX, originY + 325f, originX + 419f, originY + 325f);
        contentStream.setLineWidth(0.5f);
        // addRect and drawLine only build the path; nothing shows until the stroke call below.
        contentStream.addRect(originX+137f, originY+327f, 10f, 10f); //void checkbox
        contentStream.addRect(originX+195f, originY+327f, 10f, 10f);//corrected checkbox
        contentStream.addRect(originX+334f, originY+146f, 8f, 8f); //'payer made direct sales' checkbox
        contentStream.addRect(originX+215f, originY+39f, 8f, 8f); //'FATCA filing requirement' checkbox
        drawLine(contentStream, originX, originY + lineSpacing, originX + 528f, originY + lineSpacing);
        drawLine(contentStream, originX, originY + lineSpacing*2f, originX + 447f, originY + lineSpacing*2f);
        drawLine(contentStream, originX+245f, originY + lineSpacing*3, originX + 447f, originY + lineSpacing*3f);
        drawLine(contentStream, originX+245f, originY + lineSpacing*4, originX + 447f, originY + lineSpacing*4f);
        drawLine(contentStream, originX, originY + lineSpacing*5f, originX + 447f, originY + lineSpacing*5f);
        drawLine(contentStream, originX, originY + 228f, originX + 447f, originY + 228f);
        drawLine(contentStream, originX+245f, originY + lineSpacing*7f, originX + 528f, originY + lineSpacing*7f);
        //"for calendar year" line
        drawLine(contentStream, originX+365, originY + 255f, originX + 401f, originY + 255f);
        drawLine(contentStream, originX+347f, originY + 276f, originX + 419f, originY + 276f);
        drawLine(contentStream, originX+245f, originY + lineSpacing*8f, originX + 347f, originY + lineSpacing*8f);
        // One stroke paints every segment and rectangle added since the previous paint.
        contentStream.stroke();

        //dashed line
        drawLine(dashedStream, originX+245f, originY + 13f, originX + 528f, originY+13f);
        // dashedStream keeps its own path, so this stroke uses the dash pattern set in startPage.
        dashedStream.stroke();

        //vertical lines
        drawLine(contentStream, originX + 123f, originY + lineSpacing*5f, originX + 123, originY + 228f);
        drawLine(contentStream, originX+245, originY, originX+245, originY + 325f);
        drawLine(contentStream, originX+347, originY, originX+347, originY + 325f);
        drawLine(contentStream, originX+419, originY + 252f, originX+419, originY + 325f);
        drawLine(contentStream, originX+447, originY, originX+447, originY + 252f);
        contentStream.stroke();

        //all normal text strings
        contentStream.setFont(regularFont, smallFontSize);
        // drawText uses whichever font was last set on the stream, so each setFont covers all
        // later strings until the next one.
        drawText(contentStream, originX+151f, originY+328f, "VOID");
        drawText(contentStream, originX+209f, originY+328f, "CORRECTED");
        drawText(contentStream, originX+1f, originY+316f, "PAYER'S name, street address, city or town, state or province, country, ZIP");
        drawText(contentStream, originX+1f, originY+307f, "or foreign postal code, and telephone no.");
        drawText(contentStream, originX+349f, originY+315f, "OMB No. 1545-0115");
        drawText(contentStream, originX+349f, originY+295f, "Form");
        drawText(contentStream, originX+350f, originY+279f, "(Rev. January 2024)");
        drawText(contentStream, originX+354f, originY+269f, "For calendar year");
        drawText(contentStream, originX+1f, originY+219f, "PAYER'S TIN");
        drawText(contentStream, originX+124f, originY+219f, "RECIPIENT'S TIN");
        drawText(contentStream, originX+1f, originY+171f, "RECIPIENT'S name");
        drawText(contentStream, originX+1f, originY+135f, "Street address (including apt. no.)");
        drawText(contentStream, originX+1f, originY+100f, "City or town, state or province, country, and ZIP or foreign postal code");
        drawText(contentStream, originX+1f, originY+lineSpacing-7f, "Account number (see instructions)");
        // The spaces leave room for the bold "1099-MISC" drawn at x+20 on the same baseline.
        drawText(contentStream, originX+1f, originY-9f, "Form                           (Rev. 1-2024)");
        drawText(contentStream, originX+195f, originY-9f, "www.irs.gov/Form1099MISC");
        drawText(contentStream, originX+350f, originY-9f, "Department of the Treasury - Internal Revenue Service");
        contentStream.setFont(boldFont, mediumFontSize);
        drawText(contentStream, originX+20f, originY-9f, "1099-MISC");
        drawText(contentStream, originX+368f, originY+295f, "1099-MISC");
        //form box labels

        //left column
        contentStream.setFont(boldFont, smallFontSize);
        // Box numbers end at one right edge whatever their width. The font passed here is used
        // only to measure width, so it must match the one set on the stream.
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+316f, "1");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+280f, "2");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+244f, "3");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+219f, "5");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+171f, "7");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+135f, "9");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+99f, "11");
        // Box 13's number sits in the left column of that row, beside the checkbox added at x+215.
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+202f, originY+63f, "13");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+63f, "14");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+254f, originY+28f, "16");

        //middle column box labels
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+244f, "4");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+219f, "6");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+171f, "8");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+135f, "10");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+99f, "12");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+63f, "15");
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+356f, originY+27f, "17");

        //right column box labels
        drawTextRightAligned(contentStream, boldFont, smallFontSize, originX+456f, originY+27f, "18");

        //form box descriptions
        contentStream.setFont(regularFont, smallFontSize);
        drawText(contentStream, originX+257f, originY+316f, "Rents");
        drawText(contentStream, originX+257f, originY+280f, "Royalties");
        drawText(contentStream, originX+257f, originY+244f, "Other income");
        drawText(contentStream, originX+257f, originY+219f, "Fishing boat proceeds");
        //multi-line description
        drawText(contentStream, originX+257f, originY+171f, "Payer made direct sales");
        drawText(contentStream, originX+257f, originY+171f-8f, "totaling $5,000 or more of");
        drawText(contentStream, originX+257f, originY+171f-16f, "consumer products to");
        drawText(contentStream, originX+257f, originY+171f-24f, "recipient for resale");
        drawText(contentStream, originX+257f, originY+135f, "Crop insurance proceeds");
        drawText(contentStream, originX+257f, originY+99f, "Fish purchased for resale");
        //exception for smaller font
        contentStream.setFont(regularFont, 6.8f);
        drawText(contentStream, originX+205f, originY+63f, "FATCA filing");
        drawText(contentStream, originX+205f, originY+63f-9f, "requirement");
        // The size is set back to smallFontSize because the 6.8 point size would otherwise carry
        // into the following labels.
        contentStream.setFont(regularFont, smallFontSize);
        drawText(contentStream, originX+257f, originY+63f, "Excess golden parachute");
        drawText(contentStream, originX+257f, originY+63f-8f, "payments");
        drawText(contentStream, originX+257f, originY+28f, "State tax withheld");
        contentStream.setFont(regularFont, 7.6f);
        drawText(contentStream, originX+359f, originY+244f, "Federal income tax withheld");
        contentStream.setFont(regularFont, smallFontSize);
        drawText(contentStream, originX+359f, originY+219f, "Medical and health care");
        drawText(contentStream, originX+359f, originY+219f-8f, "payments");
        drawText(contentStream, originX+359f, originY+171f, "Substitute payments in lieu");
        drawText(contentStream, originX+359f, originY+171f-8f, "of dividends or interest");
        drawText(contentStream, originX+359f, originY+135f, "Gross proceeds paid to an");
        drawText(contentStream, originX+359f, originY+135f-8f, "attorney");
        drawText(contentStream, originX+359f, originY+99f, "Section 409A deferrals");
        drawText(contentStream, originX+359f, originY+63f, "Nonqualified deferred");
        drawText(contentStream, originX+359f, originY+63f-8f, "compensation");
        drawText(contentStream, originX+359f, originY+27f, "State/Payer's state no.");
        drawText(contentStream, originX+459f, originY+27f, "State income");
        contentStream.setFont(regularFont, mediumFontSize);
        //dollar signs for the amount boxes
        //state boxes (16, 17, 18), two lines each
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+16f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+2f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+16f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+2f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+457f, originY+16f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+457f, originY+2f, "$");

        //boxes 14, 15
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+42f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+42f, "$");
        //boxes 11, 12
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+78f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+78f, "$");
        //boxes 9, 10
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+114f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+114f, "$");
        //box 8
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+150f, "$");
        //boxes 5, 6
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+186f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+186f, "$");
        //boxes 3, 4
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+232f, "$");
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+357f, originY+232f, "$");
        //box 2
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+256f, "$");
        //box 1
        drawTextRightAligned(contentStream, regularFont, mediumFontSize, originX+255f, originY+292f, "$");

        //form title
        contentStream.setFont(boldFont, largeFontSize);
        // Title lines end two points inside the form's right edge at x+528.
        drawTextRightAligned(contentStream, boldFont, largeFontSize, originX+526f, originY+295f, "Miscellaneous");
        drawTextRightAligned(contentStream, boldFont, largeFontSize, originX+526f, originY+280f, "Information");
    
        //add 'Copy 1, 2, etc' labels and filled-in vendor information
        fillInVendorInformation(column, payment, copy);
    }

    //gray background box, copy label and payer/recipient data for one form
    //content stream is already open
    private void fillInVendorInformation(int column, VendorPaymentSumDTO payment, int copy) throws IOException {
        //fill gray background
        grayFillStream.setNonStrokingColor(Color.LIGHT_GRAY);
        // Same origin lookup as addFormToPage, so the column passed in must match the one used
        // there.
        float originX = formOrigins[column][0];
        float originY = formOrigins[column][1];
        // The rectangle is 194 wide and inset half a point inside the row between lineSpacing and
        // 2*lineSpacing. This stream paints after the main one, so the inset keeps the row's
        // border lines visible. Example for the top form: y runs from 468.5 to 503.5.
        grayFillStream.addRect(originX + 0.5f, originY + lineSpacing + 0.5f, 194f, lineSpacing - 1.0f);
        // fill paints the rectangle and clears the path, so the next form's addRect on this stream
        // starts fresh.
        grayFillStream.fill();
        grayFillStream.setNonStrokingColor(Color.BLACK);
        // copy picks the label layout: 0 draws exactly three lines, while 1 and 2 loop over the
        // rest of their rows.
        if (copy == 0) {
            //label box for copy 1 is three lines
            contentStream.setFont(boldFont, 10.0f);
            drawTextRightAligned(contentStream, boldFont, 10.0f, originX+528f, originY+242f, this.copyLabels[copy][0]);
            drawTextRightAligned(contentStream, boldFont, 10.0f, originX+528f, originY+223f, this.copyLabels[copy][1]);
            drawTextRightAligned(contentStream, boldFont, 10.0f, originX+528f, originY+212f, this.copyLabels[copy][2]);
        } else if (copy == 1) {
            contentStream.setFont(boldFont, 10.0f);
            drawTextRightAligned(contentStream, boldFont, 10.0f, originX+528f, originY+242f, this.copyLabels[copy][0]);
            //line right-aligned to end of title bar, each line one row below
            for (int i = 1; i < this.copyLabels[copy].length; i++) {
                // Lines after the heading start two rows down and step 10 points, leaving one
                // empty row. Example: i = 1 gives baseline 242 - 20 = 222, and i = 4 gives 192.
                drawTextRightAligned(contentStream, boldFont, 10.0f, originX+528f, originY+242f - (i+1)*10f, this.copyLabels[copy][i]);
            }
        } else {
            contentStream.setFont(boldFont, 10.0f);
            // Copy B gets a 10-point heading and subheading, then smaller explanatory lines.
            drawTextRightAligned(contentStream, boldFont, 10f, originX+528f, originY+242f, this.copyLabels[copy][0]);
            //line right-aligned to end of title bar, each line one row below
            drawTextRightAligned(contentStream, boldFont, 10f, originX+528f, originY+228f, this.copyLabels[copy][1]);
            contentStream.setFont(regularFont, 8f);
            for (int i = 2; i < this.copyLabels[copy].length; i++) {
                // Baselines start at 190 - 27 = 163 for i = 2 and drop 9 points each, down to 46
                // for i = 15. Longer rows would push text further down toward the state boxes at y
                // 27.
                drawTextRightAligned(contentStream, regularFont, 8f, originX+528f, originY+190f - (i+1)*9f, this.copyLabels[copy][i]);
            }
        }

        //payer information
        contentStream.setFont(monoBoldFont, 10f);
        // Payer name and address come from the global company record, 11 points per line.
        drawText(contentStream, originX+5f, originY+290f, GLB.COMPANY.getCompanyName());
        drawText(contentStream, originX+5f, originY+290f-11f, GLB.COMPANY.getAddress1());
        // When the second address line is empty, the city line moves up one slot so no blank line
        // appears.
        if (!Utils.isEmpty(GLB.COMPANY.getAddress2())) {
            drawText(contentStream, originX+5f, originY+290f-22f, GLB.COMPANY.getAddress2());
            drawText(contentStream, originX+5f, originY+290f-33f, GLB.getCompanyCityStateZipCode());
        } else {
            drawText(contentStream, originX+5f, originY+290f-22f, GLB.getCompanyCityStateZipCode());
        }
        //payer's TIN
        drawText(contentStream, originX+5f, originY+200f, GLB.COMPANY.getFederalEmployerIdNumber());
        //recipient's TIN
        drawText(contentStream, originX+130f, originY+200f, payment.getVendorTaxId());
        //boxAmounts drawn
        float amountsXY[][] = {
            {258f, 292f}, //1 rents
            {258f, 256f}, //2 royalties
            {258f, 232f}, //3 other income
            {360f, 232f}, //4 federal income tax withheld
            {258f, 186f}, //5 fishing boat proceeds
            {360f, 186f}, //6 medical and health care payments
            {-1, -1}, //7 payer made direct sales of $5,000 or more of consumer products to recipient for resale (checkbox)
            {360f, 150f}, //8 substitute payments in lieu of dividends or interest
            {258f, 114f}, //9 crop insurance proceeds
            {360f, 114f}, //10 gross proceeds paid to an attorney
            {258f, 78f}, //11 fish purchased for resale
            {360f, 78f}, //12 section 409A deferrals
            {-1, -1}, //13 FATCA filing requirement (checkbox)
            {258f, 42f}, //14 excess golden parachute payments
            {360f, 42f}, //15 nonqualified deferred compensation
            {-1, -1}, //16 state tax withheld
            {-1, -1}, //17 state/payer's state number
            {-1, -1} //18 state income
        };
        // amountsXY shares boxAmounts' indexing. Entries with negative x (boxes 7, 13 and 16 to
        // 18) are never drawn, even with a nonzero total, and zero totals leave their box blank.
        for (int i = 0; i < boxAmounts.length; i++) {
            if (!Objects.equals(boxAmounts[i], Consts.ZeroDollar)) {
                 if (amountsXY[i][0] >= 0) {
                     // Each amount starts three points right of its box's dollar sign.
                     drawText(contentStream, originX + amountsXY[i][0], originY + amountsXY[i][1], Utils.BigDecimalToString(boxAmounts[i]));
                 }
            }
        }//for
        // When both name parts are empty this is a single space, which isBlank treats as nothing
        // to draw.
        String vendorLine2 = payment.getFirstName() + " " + payment.getLastName();
        // A company name takes the first line and pushes any personal name to the next; otherwise
        // the personal name takes the first line.
        if (!Utils.isEmpty(payment.getCompanyName())) {
            drawText(contentStream, originX+5f, originY+160f, payment.getCompanyName());
            if (!vendorLine2.isBlank()) {
                drawText(contentStream, originX+5f, originY+160f - 11f, vendorLine2);
            }
        } else {
            drawText(contentStream, originX+5f, originY+160f, vendorLine2);
        }
        drawText(contentStream, originX+5f, originY+117f, payment.getAddressLine1());
        // City, state and ZIP share one line under the city heading.
        drawText(contentStream, originX+5f, originY+82f, payment.getCity() + ", " + payment.getState() + " " + payment.getZipCode());
        //calendar year is hard-coded
        drawText(contentStream, originX+370f, originY+257f, "2026");
    }

    /**
     * Adds one segment to the current path without painting it; callers batch segments and stroke
     * once.
     */
    private static void drawLine(PDPageContentStream contentStream, float x1, float y1,
            float x2, float y2) throws IOException {
        contentStream.moveTo(x1, y1);
        contentStream.lineTo(x2, y2);
    }
    
    /**
     * Each call is a separate text object, so the offset is measured from the page origin rather
     * than from the previous string.
     */
    private static void drawText(PDPageContentStream contentStream, float x, float y,
            String label) throws IOException {
        contentStream.beginText();
        contentStream.newLineAtOffset(x, y);
        contentStream.showText(label);
        contentStream.endText();
    }

    /**
     * Does not set the font itself; the caller must already have set this same font and size on
     * the stream.
     */
    private static void drawTextRightAligned(PDPageContentStream contentStream, PDFont font, float fontSize, float rightX, float y, String text) throws IOException {
        // Calculate the width of the text
        float textWidth = font.getStringWidth(text) / 1000f * fontSize;

        // Set the starting X position to: right edge - text width
        float startX = rightX - textWidth;

        // Draw the text
        contentStream.beginText();
        // getStringWidth returns thousandths of an em, so dividing by 1000 and multiplying by the
        // size gives points. Example: text 500 units wide at 10 points measures 5, so with rightX
        // 528 it starts at 523.
        contentStream.newLineAtOffset(startX, y);
        contentStream.showText(text);
        contentStream.endText();
    }

} //class
