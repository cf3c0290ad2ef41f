/*
 * Fills in page one of the bundled WH1612 template from a StateAnnualForm1612Model and returns the
 * in-memory PdfModel unsaved. It follows the same load, append, draw and close sequence as the
 * other forms in this package, drawing header fields, three totals and a contact block at fixed
 * coordinates. Unlike those forms, the totals arrive as strings and are printed left-aligned
 * exactly as given, with no rounding or width measurement.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import model.form.StateAnnualForm1612Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormStateAnnual1612SC {

	private static Logger log = LogManager.getLogger(PdfFormStateAnnual1612SC.class);

	private PDFont font = PDType1Font.TIMES_ROMAN;
	private int fontSize = 11;

	public PdfModel filloutForm(StateAnnualForm1612Model form) {
		PdfModel outputPdf = null;

		String outputFilePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms" + File.separator + "WH1612-" + form.getYear() + ".pdf";
		log.info("filled out form file [" + outputFilePath + "]");
		
		InputStream templateIs = getClass().getResourceAsStream("/forms/SC/WH1612.pdf");
        
		PDPageContentStream cs = null;
        try {
			outputPdf = new PdfModel(templateIs);

			PDPage page = outputPdf.getDocument().getPage(0);

			// resetContext true wraps the template's content in save/restore, so its graphics
			// state cannot affect the text appended here.
			cs = new PDPageContentStream(outputPdf.getDocument(), page, PDPageContentStream.AppendMode.APPEND, false, true);

			// ---------------------
			// Page 1: Annual Return
			// ---------------------
			cs.setFont(font, fontSize);

			cs.beginText();
			cs.newLineAtOffset(40, 670);
			// Name, address, ID and contact fields pass through Utils.show, while the amounts
			// below go to showText directly.
			cs.showText(Utils.show(form.getCompanyName()));
			cs.endText();
			
			float y = 670;
			y -= font.getHeight(fontSize) + 18;
			cs.beginText();
			cs.newLineAtOffset(40, y);
			cs.showText(Utils.show(form.getAddress1()));
			cs.endText();
			
			y -= font.getHeight(fontSize) + 12;
			cs.beginText();
			cs.newLineAtOffset(40, y);
			cs.showText(Utils.show(form.getAddress2()));
			cs.endText();
			
			// SEIN
			cs.beginText();
			cs.newLineAtOffset(370, 668);
			cs.showText(Utils.show(form.getSein()));
			cs.endText();
			
			// FEIN
			cs.beginText();
			cs.newLineAtOffset(370, 646);
			cs.showText(Utils.show(form.getFein()));
			cs.endText();
			
			// Tax Year
			cs.beginText();
			cs.newLineAtOffset(508, 668);
			cs.showText(Utils.show(form.getYear()));
			cs.endText();

			if (form.getTaxAmt() != null) {
				// Printed as supplied, with no scaling and no point-to-space replacement. The left
				// edge is fixed at 355, so longer values extend to the right.
				String taxAmtStr = form.getTaxAmt();
				cs.beginText();
				cs.newLineAtOffset(355, 416);
				cs.showText(taxAmtStr);
				cs.endText();
			}

			if (form.getWageAmt() != null) {
				String wageAmtStr = form.getWageAmt();
				cs.beginText();
				cs.newLineAtOffset(355, 389);
				cs.showText(wageAmtStr);
				cs.endText();
			}

			{
				// Number of Employees
				String numOfEmpStr = String.valueOf(form.getNumOfEmployees());
				cs.beginText();
				cs.newLineAtOffset(355, 365);
				cs.showText(numOfEmpStr);
				cs.endText();
			}
			
			cs.beginText();
			cs.newLineAtOffset(115, 108);
			cs.showText(Utils.show(form.getContactName()));
			cs.endText();

			cs.beginText();
			cs.newLineAtOffset(398, 108);
			cs.showText(Utils.show(form.getPhone()));
			cs.endText();

			cs.beginText();
			cs.newLineAtOffset(115, 87);
			cs.showText(Utils.show(form.getAddress1()));
			cs.endText();

			cs.beginText();
			cs.newLineAtOffset(398, 87);
			cs.showText(Utils.show(form.getEmail()));
			cs.endText();

			cs.beginText();
			// City, state and zip share the lowest baseline, 66.
			cs.newLineAtOffset(63, 66);
			cs.showText(Utils.show(form.getCity()));
			cs.endText();

			cs.beginText();
			cs.newLineAtOffset(288, 66);
			cs.showText(Utils.show(form.getState()));
			cs.endText();

			cs.beginText();
			cs.newLineAtOffset(398, 66);
			cs.showText(Utils.show(form.getZipcode()));
			cs.endText();
			
		} catch (InvalidPasswordException e1) {
			// Both failures are logged and alerted. The method still closes its streams and
			// returns outputPdf, which is null if the template could not be loaded.
			log.error("Exception Caught:", e1);
			UiService.alert("Error processing file", "Failed to open document - WH1612.pdf");
		} catch (IOException e2) {
			log.error("Exception Caught:", e2);
			UiService.alert("Error processing file", "Failed to open document - WH1612.pdf");
		}
        
        // close content stream
        try {
			// Closing completes the appended content, and it runs after a partial failure too.
			if (cs != null) cs.close();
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
