/*
 * Fills the payment voucher on the third page of the same bundled 940 template and returns a
 * PdfModel whose document holds only that page. It follows the same sequence as the main form
 * filler: load through PdfModel, set fields by full name, optionally flatten, then copy page index
 * 2 into a new document. The amount comes from part4_14 and is split into integer-part and
 * decimal-part fields.
 */
package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import model.form.FederalForm940Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormFederal940Voucher {
    private static Logger logger = LogManager.getLogger(PdfFormFederal940Voucher.class);

    private PDDocument    document = null;
    private PDDocument    outputDocument = null;
    private PDDocumentCatalog catalog = null;
    private PDAcroForm    acroForm = null;


    public PdfFormFederal940Voucher() { }

    /**
     * Returns null when the template cannot be loaded. Checked I/O failures are logged and shown
     * through UiService, and the stream is closed afterwards as in the main form filler.
     */
    public PdfModel filloutForm(FederalForm940Model model) {
        PDField field;
        PdfModel pdfModel = null;

        // This builds the same F940 path the main form filler logs, so both log lines name one
        // file.
        final String outputFile = UserSettings.getInstance().getWorkspaceDir() + File.separator + model.getCompanyName() + File.separator + "Forms" + File.separator + "F940-" + model.getYear() + ".pdf";

        logger.info("filled out form file [" + outputFile + "]");

        InputStream resourceAsStream = getClass().getResourceAsStream("/forms/federal/f940.pdf");

        try {
            pdfModel = new PdfModel(resourceAsStream);
            document = pdfModel.getDocument();
            catalog  = document.getDocumentCatalog();
            acroForm = catalog.getAcroForm();

            // The identification, name and address fields are skipped if the template lacks them,
            // unlike the amount fields below.
            field = acroForm.getField("topmostSubform[0].Page3[0].EIN_ReadOrder[0].f1_1[0]");
            if (field != null) {
                field.setValue(model.getFein1());
            }

            field = acroForm.getField("topmostSubform[0].Page3[0].EIN_ReadOrder[0].f1_2[0]");
            if (field != null) {
                field.setValue(model.getFein2());
            }


            // f3_1 and f3_2 must exist in the template: part4_14 is written as its integer-part
            // string, then its decimal-part string.
            field = acroForm.getField("topmostSubform[0].Page3[0].f3_1[0]");
            field.setValue(Utils.IntegerPartString(model.getPart4_14()));
            field = acroForm.getField("topmostSubform[0].Page3[0].f3_2[0]");
            field.setValue(Utils.DecimalPartString(model.getPart4_14()));

            field = acroForm.getField("topmostSubform[0].Page3[0].f1_3[0]");
            if (field != null) {
                field.setValue(model.getCompanyName());
            }

            field = acroForm.getField("topmostSubform[0].Page3[0].f3_4[0]");
            if (field != null) {
                field.setValue(model.getAddress1());
            }


            // City, state and zip share one field. For example, city A, state B and zip C give "A
            // B, C".
            field = acroForm.getField("topmostSubform[0].Page3[0].f3_5[0]");
            if (field != null) {
                field.setValue(model.getCity() + " " + model.getState() + ", " + model.getZipCode());
            }

            if (model.isFlattenedForm()) {
                acroForm.flatten();
            }

            outputDocument = new PDDocument();
            // Only the page at index 2 is copied. Flattening above must come first so its values
            // appear as page content.
            outputDocument.addPage(catalog.getPages().get(2));
            pdfModel.setDocument(outputDocument);
        }
        catch (InvalidPasswordException ex) {
            logger.error("Exception Caught:", ex);
            UiService.alert("Error processing file", "Failed to open document - F940.pdf");
        } catch (IOException ex) {
            logger.error("Exception Caught:", ex);
            UiService.alert("Error processing file", "Failed to open document - F940.pdf");
        }

        try {
            resourceAsStream.close();
        }
        catch (IOException ex) {
            logger.error("Exception Caught:", ex);
        }

        return pdfModel;
    }
}
