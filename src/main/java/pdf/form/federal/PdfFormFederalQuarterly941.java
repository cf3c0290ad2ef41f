/*
 * Fills the embedded quarterly 941 PDF template from a FederalQuarterlyFormModel and returns a
 * PdfModel that holds a new two-page document. filloutForm loads the template through PdfModel and
 * looks up AcroForm fields by their full hierarchical names. It writes text values and checks
 * boxes, optionally flattens the form, then moves the first two pages into a fresh PDDocument and
 * sets that document on the model. The loaded document, catalog and form live in instance fields
 * set during each call, so one instance used by two callers at once would share them. Errors
 * opening the template are logged and shown to the user, and the model is still returned.
 */
package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import model.form.FederalQuarterlyFormModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormFederalQuarterly941 {

	private static Logger log = LogManager.getLogger(PdfFormFederalQuarterly941.class);

	/**
	 * Set inside filloutForm: the template document, its catalog and form are reassigned on every
	 * call, and outputDocument is the new document handed back through the returned model.
	 */
	private PDDocument sourceDocument;
	private PDDocument outputDocument;
	private PDDocumentCatalog catalog;
	private PDAcroForm acroForm;

	// form name: "f941.pdf"
	public PdfModel filloutForm(FederalQuarterlyFormModel formData) {
		
		// Stays null if the PdfModel constructor throws, and the caller then receives null.
		PdfModel pdfModel = null;

		// Built as workspace/company/Forms/F941-year-Qn.pdf, so quarter 2 gives a name ending in
		// -Q2.pdf; in this method the name is only logged.
		String outputFileName = UserSettings.getInstance().getWorkspaceDir() + File.separator 
				+ formData.getCompanyName() + File.separator + "Forms" + File.separator + "F941-"
				+ formData.getYear() + "-Q" + formData.getQuarter() + ".pdf";

		log.info("filled out form file [" + outputFileName + "]");
		// Open source file
		InputStream formSourceStream = this.getClass()
				.getResourceAsStream("/forms/federal/f941.pdf");
		try {
			pdfModel = new PdfModel(formSourceStream);
			
			sourceDocument = pdfModel.getDocument();
			catalog = sourceDocument.getDocumentCatalog();
			acroForm = catalog.getAcroForm();
			
			// Keeps only the digits of the FEIN, so "12-3456789" becomes "123456789"; the two
			// substrings below need at least nine digits, and a shorter value throws
			// StringIndexOutOfBoundsException, which the catch blocks here do not handle.
			String name1 = formData.getFein().replaceAll("\\D+","");
			PDField nameField = acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_1[0]");
			if (nameField != null) {
				// The first two digits go in the first EIN box, "12" in the example.
				nameField.setValue(name1.substring(0, 2));
			}
			
			nameField = acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_2[0]");
			if (nameField != null) {
				// Characters 2 through 8 fill the second box, "3456789" in the example.
				nameField.setValue(name1.substring(2, 9));
			}
			
			int quarter;
			// Quarters 1 to 4 map to checkbox indexes 0 to 3, so quarter 3 checks c1_1[2]; any
			// other quarter leaves all four boxes unchecked.
			if ((quarter = formData.getQuarter()) > 0 && quarter < 5) {
				String qName = "topmostSubform[0].Page1[0].Header[0].ReportForQuarter[0].c1_1[" + (quarter - 1) + "]";
				PDField qField = acroForm.getField(qName);
				// The instanceof test also skips the step when the field is missing, since null is
				// never an instance.
				if (qField instanceof PDCheckBox) {
					((PDCheckBox) qField).check();
				}
			}
			
			nameField = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_3[0]");
			if (nameField != null) {
				nameField.setValue(formData.getCompanyName());
			}
			nameField = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_5[0]");
			if (nameField != null) {
			nameField.setValue(formData.getAddress1());
			}
			nameField = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_6[0]");
			if (nameField != null) {
				nameField.setValue(formData.getCity());
			}
			nameField = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_7[0]");
			if (nameField != null) {
			nameField.setValue(formData.getState());
			}
			nameField = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_8[0]");
			if (nameField != null) {
			nameField.setValue(formData.getZipCode());
			}

			// From here on, lookups are not null-checked, so every named field must exist in the
			// template or setValue throws NullPointerException.
			acroForm.getField("topmostSubform[0].Page1[0].f1_12[0]").setValue("" + formData.getTotalEmployees());
			// Each amount fills two boxes: the integer part from Utils.IntegerPartString, then the
			// decimal part from Utils.DecimalPartString with two spaces appended.
			acroForm.getField("topmostSubform[0].Page1[0].f1_13[0]").setValue(Utils.IntegerPartString(formData.getWages()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_14[0]").setValue(Utils.DecimalPartString(formData.getWages()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_15[0]").setValue(Utils.IntegerPartString(formData.getFederalWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_16[0]").setValue(Utils.DecimalPartString(formData.getFederalWithheld()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_17[0]").setValue(Utils.IntegerPartString(formData.getSsWages()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_18[0]").setValue(Utils.DecimalPartString(formData.getSsWages()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_19[0]").setValue(Utils.IntegerPartString(formData.getSsWagesWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_20[0]").setValue(Utils.DecimalPartString(formData.getSsWagesWithheld()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_21[0]").setValue(Utils.IntegerPartString(formData.getSsTips()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_22[0]").setValue(Utils.DecimalPartString(formData.getSsTips()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_23[0]").setValue(Utils.IntegerPartString(formData.getSsTipsWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_24[0]").setValue(Utils.DecimalPartString(formData.getSsTipsWithheld()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_25[0]").setValue(Utils.IntegerPartString(formData.getMedicareWages()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_26[0]").setValue(Utils.DecimalPartString(formData.getMedicareWages()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_27[0]").setValue(Utils.IntegerPartString(formData.getMedicareWagesWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_28[0]").setValue(Utils.DecimalPartString(formData.getMedicareWagesWithheld()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_29[0]").setValue(Utils.IntegerPartString(formData.getMedicareExcessWages()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_30[0]").setValue(Utils.DecimalPartString(formData.getMedicareExcessWages()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_31[0]").setValue(Utils.IntegerPartString(formData.getMedicareExcessWagesWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_32[0]").setValue(Utils.DecimalPartString(formData.getMedicareExcessWagesWithheld()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_33[0]").setValue(Utils.IntegerPartString(formData.getSsMcWithheld()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_34[0]").setValue(Utils.DecimalPartString(formData.getSsMcWithheld()) + "  ");
			
			acroForm.getField("topmostSubform[0].Page1[0].f1_37[0]").setValue(Utils.IntegerPartString(formData.getTotalTaxBeforeAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_38[0]").setValue(Utils.DecimalPartString(formData.getTotalTaxBeforeAdjustment()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_39[0]").setValue(Utils.IntegerPartString(formData.getAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_40[0]").setValue(Utils.DecimalPartString(formData.getAdjustment()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_41[0]").setValue(Utils.IntegerPartString(formData.getSickPayAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_42[0]").setValue(Utils.DecimalPartString(formData.getSickPayAdjustment()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_43[0]").setValue(Utils.IntegerPartString(formData.getTipsAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_44[0]").setValue(Utils.DecimalPartString(formData.getTipsAdjustment()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_45[0]").setValue(Utils.IntegerPartString(formData.getTotalTaxAfterAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_46[0]").setValue(Utils.DecimalPartString(formData.getTotalTaxAfterAdjustment()) + "  ");
			
			// Total tax after adjustment is written here again after f1_45 and f1_46, and once
			// more on page 2 in f2_7 and f2_8, so all three places show the same value.
			acroForm.getField("topmostSubform[0].Page1[0].f1_49[0]").setValue(Utils.IntegerPartString(formData.getTotalTaxAfterAdjustment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_50[0]").setValue(Utils.DecimalPartString(formData.getTotalTaxAfterAdjustment()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_51[0]").setValue(Utils.IntegerPartString(formData.getTotalDeposit()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_52[0]").setValue(Utils.DecimalPartString(formData.getTotalDeposit()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_53[0]").setValue(Utils.IntegerPartString(formData.getBalanceDue()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_54[0]").setValue(Utils.DecimalPartString(formData.getBalanceDue()) + "  ");
			acroForm.getField("topmostSubform[0].Page1[0].f1_55[0]").setValue(Utils.IntegerPartString(formData.getOverpayment()));
			acroForm.getField("topmostSubform[0].Page1[0].f1_56[0]").setValue(Utils.DecimalPartString(formData.getOverpayment()) + "  ");
			// An option of 0 checks c1_3[0] and 1 checks c1_3[1]; any other value leaves both
			// boxes unchecked.
			if (formData.getOverpaymentRefundOption() == 0) {
				((PDCheckBox) acroForm.getField("topmostSubform[0].Page1[0].c1_3[0]")).check();
			} else if (formData.getOverpaymentRefundOption() == 1) {
				((PDCheckBox) acroForm.getField("topmostSubform[0].Page1[0].c1_3[1]")).check();
			}
			//Page 2
			acroForm.getField("topmostSubform[0].Page2[0].Name_ReadOrder[0].f1_3[0]").setValue(formData.getCompanyName());
			// Page 2 splits the FEIN on its hyphen instead of stripping non-digits, so
			// "12-3456789" gives "12" and "3456789". A FEIN without a hyphen leaves ein[1] out of
			// range and throws ArrayIndexOutOfBoundsException.
			String[] ein = formData.getFein().split("-");
			acroForm.getField("topmostSubform[0].Page2[0].EIN_Number[0].f1_1[0]").setValue(ein[0]);
			acroForm.getField("topmostSubform[0].Page2[0].EIN_Number[0].f1_2[0]").setValue(ein[1]);
			((PDCheckBox) acroForm.getField("topmostSubform[0].Page2[0].c2_1[1]")).check();
			// Month 1/2/3 Federal Income Tax Withheld
			acroForm.getField("topmostSubform[0].Page2[0].f2_1[0]").setValue(Utils.IntegerPartString(formData.getWagesWithheldMonth1()));
			acroForm.getField("topmostSubform[0].Page2[0].f2_2[0]").setValue(Utils.DecimalPartString(formData.getWagesWithheldMonth1()) + "  ");
			acroForm.getField("topmostSubform[0].Page2[0].f2_3[0]").setValue(Utils.IntegerPartString(formData.getWagesWithheldMonth2()));
			acroForm.getField("topmostSubform[0].Page2[0].f2_4[0]").setValue(Utils.DecimalPartString(formData.getWagesWithheldMonth2()) + "  ");
			acroForm.getField("topmostSubform[0].Page2[0].f2_5[0]").setValue(Utils.IntegerPartString(formData.getWagesWithheldMonth3()));
			acroForm.getField("topmostSubform[0].Page2[0].f2_6[0]").setValue(Utils.DecimalPartString(formData.getWagesWithheldMonth3()) + "  ");
			// The month total on page 2 reuses the total tax after adjustment and is not summed
			// from the three monthly values above.
			acroForm.getField("topmostSubform[0].Page2[0].f2_7[0]").setValue(Utils.IntegerPartString(formData.getTotalTaxAfterAdjustment()));
			acroForm.getField("topmostSubform[0].Page2[0].f2_8[0]").setValue(Utils.DecimalPartString(formData.getTotalTaxAfterAdjustment()) + "  ");
			((PDCheckBox) acroForm.getField("topmostSubform[0].Page2[0].c2_4[1]")).check();
			// Name and title of the person signing, taken as given from the model.
			acroForm.getField("topmostSubform[0].Page2[0].f2_13[0]").setValue(formData.getYourName());
			acroForm.getField("topmostSubform[0].Page2[0].f2_14[0]").setValue(formData.getYourTitle());
			
			// Flatten if selected
			if (formData.isFlattenedForm()) {
				// Flattening runs before the pages are moved, so the new document gets pages whose
				// field values are part of the page content rather than editable fields.
				acroForm.flatten();
			}

			// Create output PDF
			outputDocument = new PDDocument();
			// Only template pages 0 and 1 are placed in the output, and any further template pages
			// are dropped.
			outputDocument.addPage(catalog.getPages().get(0));
			outputDocument.addPage(catalog.getPages().get(1));

			// From here on the model refers to the two-page output and no longer to the template
			// document.
			pdfModel.setDocument(outputDocument);
			
		} catch (InvalidPasswordException e) {
			// InvalidPasswordException extends IOException, so it must be caught first. Both
			// handlers log the error and show the same alert, and the method goes on to close the
			// stream and return.
			log.error("Exception Caught:", e);
			UiService.alert("Error processing file", "Failed to open document - F941.pdf");
		} catch (IOException e) {
			log.error("Exception Caught:", e);
			UiService.alert("Error processing file", "Failed to open document - F941.pdf");
		}
		
		try {
			// The stream is closed whether filling succeeded or failed, since this runs after the
			// try block in both cases.
			formSourceStream.close();
		} catch (IOException e) {
			log.error("Exception Caught:", e);
		}
		
		// The result can be null, or a model still holding the template document if an exception
		// came after it was constructed.
		return pdfModel;
	}
}
