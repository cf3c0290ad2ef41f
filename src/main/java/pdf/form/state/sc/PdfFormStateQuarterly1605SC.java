/*
 * Fills in page one of the bundled WH1605 quarterly template from a StateQuarterlyFormModel and
 * returns the in-memory PdfModel without saving it. filloutForm marks the quarter, writes the
 * header and four address lines, then draws the money lines at fixed coordinates. Most amounts are
 * right-aligned at 557 with the decimal point replaced by two spaces. Each amount is drawn only
 * when non-null, and every total, including penalty plus interest, is read from the model rather
 * than computed here. Streams are closed after the try so cleanup also runs on failure.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;

import model.form.StateQuarterlyFormModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Strings;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormStateQuarterly1605SC {

	private static Logger log = LogManager.getLogger(PdfFormStateQuarterly1605SC.class);

	private PDFont font = PDType1Font.TIMES_ROMAN;
	private int fontSize = 11;

	public PdfModel filloutForm(StateQuarterlyFormModel form) {
		PdfModel outputPdf = null;

		String outputFilePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms" + File.separator + "WH1605-" + form.getYear() + "-Q" + form.getQuarter() + ".pdf";
		log.info("filled out form file [" + outputFilePath + "]");
		
		InputStream templateIs = getClass().getResourceAsStream("/forms/SC/WH1605.pdf");
        
		PDPageContentStream cs = null;
        try {
			outputPdf = new PdfModel(templateIs);

			PDPage page = outputPdf.getDocument().getPage(0);

			// resetContext true isolates the template's graphics state from the text appended on
			// this page.
			cs = new PDPageContentStream(outputPdf.getDocument(), page, PDPageContentStream.AppendMode.APPEND, false, true);

			// ---------------------------------
			// Page 1: Quarterly Withholding Tax
			// ---------------------------------
			cs.setFont(font, fontSize);
			
			// Quarter
			float y = 0.0f;
			// Quarters 1 and 2 each get their own row. Any other value, whether 3, 4 or out of
			// range, is marked on the 589.5 row, and the X is always drawn at x 478.
			if (form.getQuarter() == 1) {
				y = 637;
			} else if (form.getQuarter() == 2) {
				y = 612.7f;
			} else {
				y = 589.5f;
			}
			cs.beginText();
			cs.newLineAtOffset(478, y);
			cs.showText("X");
			cs.endText();
			
			// Year
			cs.beginText();
			cs.newLineAtOffset(528, 556);
			cs.showText(form.getYear());
			cs.endText();
			
			// Company
			cs.beginText();
			cs.newLineAtOffset(40, 570);
			cs.showText(form.getCompanyName());
			cs.endText();
			
			// y is reused here: after the quarter row it restarts at the company name's baseline.
			// Each address line then steps down by font.getHeight(fontSize) plus 18, then 12, then
			// 12.
			y = 570;
			y -= font.getHeight(fontSize) + 18;
			cs.beginText();
			cs.newLineAtOffset(40, y);
			cs.showText(form.getAddress1());
			cs.endText();
			
			y -= font.getHeight(fontSize) + 12;
			cs.beginText();
			cs.newLineAtOffset(40, y);
			cs.showText(form.getAddress2());
			cs.endText();
			
			y -= font.getHeight(fontSize) + 12;
			cs.beginText();
			cs.newLineAtOffset(40, y);
			cs.showText(form.getAddress3());
			cs.endText();
			
			// SEIN
			cs.beginText();
			cs.newLineAtOffset(370, 637);
			cs.showText(Utils.show(form.getSein()));
			cs.endText();
			
			// FEIN
			cs.beginText();
			cs.newLineAtOffset(370, 601);
			cs.showText(Utils.show(form.getFein()));
			cs.endText();
			
			if (form.getWithholdAmt() != null) {
				cs.beginText();
				// The amount is cut down to cents and the point becomes two spaces, so 1234.567
				// prints as "1234  56". Subtracting its width (thousandths of the font size, times
				// 11) right-aligns it at 557.
				String withheldAmtStr = form.getWithholdAmt().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(withheldAmtStr) / 1000) * fontSize, 432);
				cs.showText(withheldAmtStr);
				cs.endText();
			}

			if (form.getDepositAmt() != null) {
				cs.beginText();
				String depositAmtStr = form.getDepositAmt().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(depositAmtStr) / 1000) * fontSize, 407);
				cs.showText(depositAmtStr);
				cs.endText();
			}

			if (form.getRefundAmt() != null) {
				cs.beginText();
				String refundAmtStr = form.getRefundAmt().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(refundAmtStr) / 1000) * fontSize, 370);
				cs.showText(refundAmtStr);
				cs.endText();
			}
			
			if (form.getTaxDue() != null) {
				cs.beginText();
				String taxDueStr = form.getTaxDue().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(taxDueStr) / 1000) * fontSize, 336);
				cs.showText(taxDueStr);
				cs.endText();
			}

			if (form.getPenaltyAmt() != null) {
				// Penalty
				cs.beginText();
				// Penalty and interest keep their decimal point and are right-aligned to 134 and
				// 232 on baseline 315, to the left of the total column.
				String penaltyAmtStr = form.getPenaltyAmt().setScale(2, RoundingMode.FLOOR).toString();
				cs.newLineAtOffset(134 - (font.getStringWidth(penaltyAmtStr) / 1000) * fontSize, 315);
				cs.showText(penaltyAmtStr);
				cs.endText();
			}
			
			if (form.getInterestAmt() != null) {
				// Interest
				cs.beginText();
				String interestAmtStr = form.getInterestAmt().setScale(2, RoundingMode.FLOOR).toString();
				cs.newLineAtOffset(232 - (font.getStringWidth(interestAmtStr) / 1000) * fontSize, 315);
				cs.showText(interestAmtStr);
				cs.endText();
			}
			
			// Penalty AND Interest (Total)
			if (form.getPenaltyAndInterestAmt() != null) {
				// The total is drawn from getPenaltyAndInterestAmt whether or not penalty or
				// interest were drawn above.
				cs.beginText();
				String taxTotalStr = form.getPenaltyAndInterestAmt().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(taxTotalStr) / 1000) * fontSize, 312);
				cs.showText(taxTotalStr);
				cs.endText();	
			}
			
			// Balance
			if (form.getBalance()!= null) {
				cs.beginText();
				String balanceStr = form.getBalance().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(balanceStr) / 1000) * fontSize, 275);
				cs.showText(balanceStr);
				cs.endText();
			}
			
			// A null or blank title is skipped. A narrower title is centred in the 110-point span
			// from 465: width 80 gives x = 465 + 15 = 480. A wider title starts at 465.
			if (Strings.isNotBlank(form.getTitle())) {
				String authZTitle = form.getTitle();
				float authZTitleWidth = (font.getStringWidth(authZTitle) / 1000) * fontSize;
				float authZTitleX = 465;
				if (authZTitleWidth < 110) {
					authZTitleX = 465 + ((110 - authZTitleWidth) / 2);
				}
				log.info("title witdh=" + authZTitleWidth + ", x=" + authZTitleX);
				cs.beginText();
				cs.newLineAtOffset(authZTitleX, 96);
				cs.showText(authZTitle);
				cs.endText();
			}
			
			// Is Authorized to sign (always Yes)
			{
				cs.beginText();
				cs.newLineAtOffset(130, 96);
				cs.showText("X");
				cs.endText();
			}
			
		} catch (InvalidPasswordException e1) {
			// InvalidPasswordException extends IOException and must precede it. Both paths alert
			// and fall through to cleanup, returning null if the template never loaded.
			log.error("Exception Caught:", e1);
			UiService.alert("Error processing file", "Failed to open document - WH1605.pdf");
		} catch (IOException e2) {
			log.error("Exception Caught:", e2);
			UiService.alert("Error processing file", "Failed to open document - WH1605.pdf");
		}
        
        // close content stream
        try {
			// Closing flushes the appended operations into the page. It also runs after a partial
			// failure, and it is skipped when the stream was never opened.
			if (cs != null) {
				cs.close();
			}
		} catch (IOException e) {
			log.error("Exception Caught:", e);
		}

        try {
			templateIs.close();
		} catch (IOException e) {
			log.error("Exception Caught:", e);
		}
        
		// NOTE: the document is not saved to file here
		return outputPdf;
	}
	
	
}
