/*
 * Fills in page one of a bundled WH1606 PDF template by drawing text over it from a
 * StateAnnualForm1606Model, then returns the in-memory PdfModel for the caller to save.
 * filloutForm loads the template from the classpath, opens one append-mode content stream on the
 * first page and draws each field at fixed coordinates, in PDF points measured from the page's
 * bottom-left corner. Most money values are right-aligned against a fixed edge by subtracting
 * their rendered width. On a password or I/O failure it logs, alerts the user and still returns
 * outputPdf, which is null when the template itself failed to load.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import model.form.StateAnnualForm1606Model;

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

import view.UiService;

public class PdfFormStateAnnual1606SC {

	private static Logger log = LogManager.getLogger(PdfFormStateAnnual1606SC.class);

	/**
	 * Every showText call and every width measurement uses this font and size, so changing either
	 * keeps the right alignment consistent but does not move the hard-coded baselines.
	 */
	private PDFont font = PDType1Font.TIMES_ROMAN;
	private int fontSize = 11;

	public PdfModel filloutForm(StateAnnualForm1606Model form) {
		PdfModel outputPdf = null;

		String outputFilePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms" + File.separator + "WH1606-" + form.getYear() + ".pdf";
		log.info("filled out form file [" + outputFilePath + "]");
		
		InputStream templateIs = getClass().getResourceAsStream("/forms/SC/WH1606.pdf");
        
		PDPageContentStream cs = null;
        try {
			outputPdf = new PdfModel(templateIs);

			PDPage page = outputPdf.getDocument().getPage(0);

			// With resetContext true, the template's existing content is wrapped in save/restore,
			// so graphics state left by the template cannot shift or restyle the text drawn here.
			// With compress false, the new stream is written uncompressed.
			cs = new PDPageContentStream(outputPdf.getDocument(), page, PDPageContentStream.AppendMode.APPEND, false, true);

			// -------
			// Page 1
			// -------
			cs.setFont(font, fontSize);
			
			cs.beginText();
			cs.newLineAtOffset(40, 570);
			// showText throws IllegalArgumentException for a character the font's encoding cannot
			// represent; that is not an IOException, so it leaves this method without the alert.
			cs.showText(form.getCompanyName());
			cs.endText();
			
			float y = 570;
			// Each address line steps down from the previous baseline by font.getHeight(fontSize)
			// plus a fixed gap: 18 points before the first line and 12 before the second.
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
			
			// SEIN
			cs.beginText();
			cs.newLineAtOffset(370, 637);
			cs.showText(form.getSein());
			cs.endText();
			
			// FEIN
			cs.beginText();
			cs.newLineAtOffset(370, 601);
			cs.showText(form.getFein());
			cs.endText();
			
			// Tax Year
			cs.beginText();
			cs.newLineAtOffset(528, 603);
			cs.showText(form.getYear());
			cs.endText();

			if (form.getTaxAmt4() != null) {
				cs.beginText();
				// FLOOR cuts the value to cents (12.349 becomes 12.34, and -1.005 becomes -1.01),
				// and the point becomes two spaces, so 12.34 prints as "12  34". getStringWidth is
				// in thousandths of the font size, so a 2500-unit string is 27.5 points wide at
				// 11pt and starts at 557 - 27.5 = 529.5.
				String taxAmt4Str = form.getTaxAmt4().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(taxAmt4Str) / 1000) * fontSize, 446);
				cs.showText(taxAmt4Str);
				cs.endText();
				
				// Tax amount 4 again (decimal separator has no space in this field)
				String taxAmt4aStr = form.getTaxAmt4().setScale(2, RoundingMode.FLOOR).toString();
				float taxAmt4aStrWidth = (font.getStringWidth(taxAmt4aStr) / 1000) * fontSize;
				cs.beginText();
				// Right-aligned to 360 on baseline 265, the same row where tax amount 2 ends at
				// 185.
				cs.newLineAtOffset(360 - taxAmt4aStrWidth, 265);
				cs.showText(taxAmt4aStr);
				cs.endText();
			}

			if (form.getTaxDepositAmt() != null) {
				cs.beginText();
				String taxDepositAmtStr = form.getTaxDepositAmt().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(taxDepositAmtStr) / 1000) * fontSize, 421);
				cs.showText(taxDepositAmtStr);
				cs.endText();
			}

			if (form.getTaxDue() != null) {
				cs.beginText();
				String taxDueStr = form.getTaxDue().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				// The baseline works out to 374, 12 points below the 386 it is written from.
				cs.newLineAtOffset(557 - (font.getStringWidth(taxDueStr) / 1000) * fontSize, 386 - 12);
				cs.showText(taxDueStr);
				cs.endText();
			}

			if (form.getTaxPenalty() != null || form.getTaxInterest() != null) {
				// The total is computed here rather than read from the model. It starts at zero,
				// takes the penalty if present and adds the interest if present: penalty 5.00 and
				// interest 1.25 give 6.25, printed as "6  25", and with only interest it equals
				// the interest.
				BigDecimal penaltyAndInterest = BigDecimal.ZERO;
				
				if (form.getTaxPenalty() != null) {
					penaltyAndInterest = form.getTaxPenalty();

					// penalty
					cs.beginText();
					// Penalty and interest keep their decimal point and are right-aligned to 146
					// and 245 on a shared baseline of 353.
					String taxPenaltyStr = form.getTaxPenalty().setScale(2, RoundingMode.FLOOR).toString();
					cs.newLineAtOffset(146 - (font.getStringWidth(taxPenaltyStr) / 1000) * fontSize, 353);
					cs.showText(taxPenaltyStr);
					cs.endText();
				}
				
				if (form.getTaxInterest() != null) {
					penaltyAndInterest = penaltyAndInterest.add(form.getTaxInterest());

					// interest
					cs.beginText();
					String taxInterestStr = form.getTaxInterest().setScale(2, RoundingMode.FLOOR).toString();
					cs.newLineAtOffset(245 - (font.getStringWidth(taxInterestStr) / 1000) * fontSize, 353);
					cs.showText(taxInterestStr);
					cs.endText();
				}			

				// Total Penalty and Interest
				cs.beginText();
				String penaltyAndInterestStr = penaltyAndInterest.setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(penaltyAndInterestStr) / 1000) * fontSize, 349.5f);
				cs.showText(penaltyAndInterestStr);
				cs.endText();	
			}
			
			if (form.getBalance()!= null) {
				cs.beginText();
				String balanceStr = form.getBalance().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				cs.newLineAtOffset(557 - (font.getStringWidth(balanceStr) / 1000) * fontSize, 326);
				cs.showText(balanceStr);
				cs.endText();
			}	
			
			if (form.getTaxAmt1() != null) {
				// tax amount 1 (decimal separator has no space in this field)
				String taxAmt1a = form.getTaxAmt1().setScale(2, RoundingMode.FLOOR).toString();
				float taxAmt1aWidth = (font.getStringWidth(taxAmt1a) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(185 - taxAmt1aWidth, 277);
				cs.showText(taxAmt1a);
				cs.endText();
			}
			
			if (form.getTaxAmt2() != null) {
				// tax amount 2 (decimal separator has no space in this field)
				String taxAmt2a = form.getTaxAmt2().setScale(2, RoundingMode.FLOOR).toString();
				float taxAmt2aWidth = (font.getStringWidth(taxAmt2a) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(185 - taxAmt2aWidth, 265);
				cs.showText(taxAmt2a);
				cs.endText();
			}
			
			if (form.getTaxAmt3() != null) {
				// tax amount 3 (decimal separator has no space in this field)
				String taxAmt3a = form.getTaxAmt3().setScale(2, RoundingMode.FLOOR).toString();
				float taxAmt3aWidth = (font.getStringWidth(taxAmt3a) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(360 - taxAmt3aWidth, 277);
				cs.showText(taxAmt3a);
				cs.endText();
			}
			
			if (form.getTaxTotal() != null) {
				// Total Tax
				String taxTotalStr = form.getTaxTotal().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				float taxTotalWidth = (font.getStringWidth(taxTotalStr) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(557 - taxTotalWidth, 266);
				cs.showText(taxTotalStr);
				cs.endText();
				cs.beginText();
				cs.newLineAtOffset(557 - taxTotalWidth, 240);
				cs.showText(taxTotalStr);
				cs.endText();
			}
			
			if (form.getIncomeTotal() != null) {
				// Total Income
				String incomeTotalStr = form.getIncomeTotal().setScale(2, RoundingMode.FLOOR).toString().replaceAll("\\.", "  ");
				float incomeTotalWidth = (font.getStringWidth(incomeTotalStr) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(557 - incomeTotalWidth, 216);
				cs.showText(incomeTotalStr);
				cs.endText();
			}

			{
				// Number of Employees
				String numOfEmp = String.valueOf(form.getNumOfEmployees());
				float numOfEmpWidth = (font.getStringWidth(numOfEmp) / 1000) * fontSize;
				cs.beginText();
				cs.newLineAtOffset(557 - numOfEmpWidth, 190);
				cs.showText(numOfEmp);
				cs.endText();
			}
			
			// A null or blank title is skipped. A title narrower than 110 points is centred in the
			// 110-point span starting at 465: width 50 gives x = 465 + 30 = 495. A wider title
			// starts at 465 and runs past the span.
			if (Strings.isNotBlank(form.getTitle())) {
				String authZTitle = form.getTitle();
				float authZTitleWidth = (font.getStringWidth(authZTitle) / 1000) * fontSize;
				float authZTitleX = 465;
				if (authZTitleWidth < 110) {
					authZTitleX = 465 + ((110 - authZTitleWidth) / 2);
				}
				log.info("title witdh=" + authZTitleWidth + ", x=" + authZTitleX);
				cs.beginText();
				cs.newLineAtOffset(authZTitleX, 86);
				cs.showText(authZTitle);
				cs.endText();
			}
			
			// Is Authorized to sign (always Yes)
			{
				cs.beginText();
				cs.newLineAtOffset(120, 86);
				cs.showText("X");
				cs.endText();
			}
			
		} catch (InvalidPasswordException e1) {
			// InvalidPasswordException is a subtype of IOException and must be caught first.
			// Either way the user is alerted and control falls through to cleanup, returning null
			// if the template never loaded or a partly drawn document otherwise.
			log.error("Exception Caught:", e1);
			UiService.alert("Error processing file", "Failed to open document - WH1606.pdf");
		} catch (IOException e2) {
			log.error("Exception Caught:", e2);
			UiService.alert("Error processing file", "Failed to open document - WH1606.pdf");
		}
        
        // close content stream
        try {
			// Closing flushes the appended drawing operations into the page. It sits after the try
			// so it also runs when drawing failed partway; cs is still null if the stream was
			// never opened.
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
