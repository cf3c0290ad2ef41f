/*
 * Fills the bundled federal 940 PDF template from a FederalForm940Model and returns it wrapped in
 * a PdfModel that holds only the first two pages. filloutForm loads the template through PdfModel
 * and looks up AcroForm fields by their full hierarchical names. It sets text values and checks
 * boxes straight from the model's getters and flags, and flattens the form when asked. It then
 * copies pages 0 and 1 into a fresh document, which replaces the template inside the PdfModel. The
 * document, catalog and form live in instance fields, so each call overwrites what the previous
 * call left there.
 */
package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import model.form.FederalForm940Model;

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

public class PdfFormFederal940 {
    private static Logger logger = LogManager.getLogger(PdfFormFederal940.class);

    /**
     * Working state for one filloutForm call: the loaded template, the two-page result, the
     * template's catalog and its form. Each call reassigns them as it goes, so after a failure
     * they may still hold objects from an earlier call.
     */
    private PDDocument    document = null;
    private PDDocument    outputDocument = null;
    private PDDocumentCatalog catalog = null;
    private PDAcroForm    acroForm = null;

    
    public PdfFormFederal940() { }

    /**
     * Returns null when PdfModel cannot load the template. If a checked I/O error comes later, the
     * returned model still holds the whole template with whatever fields were set before the
     * failure. Those errors are logged and shown to the user through UiService rather than thrown.
     */
    public PdfModel filloutForm(FederalForm940Model model) {
        PDField field;
        PdfModel pdfModel = null;

        // This path appears only in the log line below; the method writes nothing to disk and
        // hands the filled document back in the returned PdfModel.
        final String outputFile = UserSettings.getInstance().getWorkspaceDir() + File.separator + model.getCompanyName() + File.separator + "Forms" + File.separator + "F940-" + model.getYear() + ".pdf";

        logger.info("filled out form file [" + outputFile + "]");
        
        // The template comes from the classpath. The stream stays open through the try block and
        // is closed below, both on success and after a caught I/O error.
        InputStream resourceAsStream = getClass().getResourceAsStream("/forms/federal/f940.pdf");

        try {
            pdfModel = new PdfModel(resourceAsStream);
            document = pdfModel.getDocument();
            catalog  = document.getDocumentCatalog();
            acroForm = catalog.getAcroForm();

            // Entity-area fields are skipped when the lookup returns null, so a template that
            // lacks one of them still gets the rest filled. The identification number is spread
            // over two fields, fein1 and fein2.
            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_1[0]");
            if (field != null) {
                field.setValue(model.getFein1());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_2[0]");
            if (field != null) {
                field.setValue(model.getFein2());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_3[0]");
            if (field != null) {
                field.setValue(model.getCompanyName());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_5[0]");
            if (field != null) {
                field.setValue(model.getAddress1());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_6[0]");
            if (field != null) {
                field.setValue(model.getCity());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_7[0]");
            if (field != null) {
                field.setValue(model.getState());
            }

            field = acroForm.getField("topmostSubform[0].Page1[0].EntityArea[0].f1_8[0]");
            if (field != null) {
                field.setValue(model.getZipCode());
            }



            // Each type-of-return flag checks its own box on its own, so the form shows exactly
            // the combination set in the model, including none. Unset flags leave the template's
            // box state unchanged.
            if ( model.isTypeOfReturna() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].TypeReturn[0].c1_1[0]");
                checkbox.check();
            }

            if ( model.isTypeOfReturnb() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].TypeReturn[0].c1_2[0]");
                checkbox.check();
            }

            if ( model.isTypeOfReturnc() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].TypeReturn[0].c1_3[0]");
                checkbox.check();
            }

            if ( model.isTypeOfReturnd() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].TypeReturn[0].c1_4[0]");
                checkbox.check();
            }


            // From here on, fields are used without a null check. The template must contain every
            // field named below, or the call ends in an unchecked exception that neither catch
            // block handles.
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_12[0]");
            field.setValue(model.getPart1State1());

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_13[0]");
            field.setValue(model.getPart1State2());

            if ( model.isPart1IsMultiStates() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].c1_5[0]");
                checkbox.check();
            }

            if ( model.isPart1IsReductionState() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].c1_6[0]");
                checkbox.check();
            }




            // Every amount fills two adjacent fields. The first gets Utils.IntegerPartString of
            // the BigDecimal and the next gets Utils.DecimalPartString, so f1_14 and f1_15
            // together show part2_3.
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_14[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_3()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_15[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_3()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_16[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_4()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_17[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_4()));


            // The 4a to 4e flags each check a separate box. 4a/4b and 4c/4d sit inside grouped
            // subforms, while 4e sits directly on the page.
            if ( model.isPart2_4a() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].Checkboxes4a-b[0].c1_7[0]");
                checkbox.check();
            }

            if ( model.isPart2_4b() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].Checkboxes4a-b[0].c1_8[0]");
                checkbox.check();
            }

            if ( model.isPart2_4c() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].Checkboxes4c-d[0].c1_9[0]");
                checkbox.check();
            }

            if ( model.isPart2_4d() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].Checkboxes4c-d[0].c1_10[0]");
                checkbox.check();
            }

            if ( model.isPart2_4e() ) {
                final PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].c1_11[0]");
                checkbox.check();
            }


            field = acroForm.getField("topmostSubform[0].Page1[0].f1_18[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_5()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_19[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_5()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_20[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_6()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_21[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_6()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_22[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_7()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_23[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_7()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_24[0]");
            field.setValue(Utils.IntegerPartString(model.getPart2_8()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_25[0]");
            field.setValue(Utils.DecimalPartString(model.getPart2_8()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_26[0]");
            field.setValue(Utils.IntegerPartString(model.getPart3_9()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_27[0]");
            field.setValue(Utils.DecimalPartString(model.getPart3_9()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_28[0]");
            field.setValue(Utils.IntegerPartString(model.getPart3_10()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_29[0]");
            field.setValue(Utils.DecimalPartString(model.getPart3_10()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_30[0]");
            field.setValue(Utils.IntegerPartString(model.getPart3_11()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_31[0]");
            field.setValue(Utils.DecimalPartString(model.getPart3_11()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_32[0]");
            field.setValue(Utils.IntegerPartString(model.getPart4_12()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_33[0]");
            field.setValue(Utils.DecimalPartString(model.getPart4_12()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_34[0]");
            field.setValue(Utils.IntegerPartString(model.getPart4_13()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_35[0]");
            field.setValue(Utils.DecimalPartString(model.getPart4_13()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_36[0]");
            field.setValue(Utils.IntegerPartString(model.getPart4_14()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_37[0]");
            field.setValue(Utils.DecimalPartString(model.getPart4_14()));

            field = acroForm.getField("topmostSubform[0].Page1[0].f1_38[0]");
            field.setValue(Utils.IntegerPartString(model.getPart4_15()));
            field = acroForm.getField("topmostSubform[0].Page1[0].f1_39[0]");
            field.setValue(Utils.DecimalPartString(model.getPart4_15()));

            // A box is checked only when part4_15 is positive, so a null or zero amount leaves
            // both widgets unchecked. For example, with 150.00 and isPart4_refund true, the second
            // widget c1_12[1] is checked; with the flag false, the first widget c1_12[0] is.
            final BigDecimal value = model.getPart4_15();
            if ((value != null) && (value.compareTo(BigDecimal.ZERO) > 0)) {
                if (model.isPart4_refund()) {
                    PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page1[0].c1_12[1]");
                    checkbox.check();
                }
                else {
                    PDCheckBox checkbox = (PDCheckBox) acroForm.getField("topmostSubform[0].Page1[0].c1_12[0]");
                    checkbox.check();
                }
            }




            // Page 2 repeats the company name and both identification parts in its own header
            // fields. These share short names with page 1 and differ only by the Page2 prefix.
            field = acroForm.getField("topmostSubform[0].Page2[0].f1_3[0]");
            field.setValue(model.getCompanyName());

            field = acroForm.getField("topmostSubform[0].Page2[0].f1_1[0]");
            field.setValue(model.getFein1());

            field = acroForm.getField("topmostSubform[0].Page2[0].f1_2[0]");
            field.setValue(model.getFein2());


            field = acroForm.getField("topmostSubform[0].Page2[0].f2_1[0]");
            field.setValue(Utils.IntegerPartString(model.getPart5_16a()));
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_2[0]");
            field.setValue(Utils.DecimalPartString(model.getPart5_16a()));

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_3[0]");
            field.setValue(Utils.IntegerPartString(model.getPart5_16b()));
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_4[0]");
            field.setValue(Utils.DecimalPartString(model.getPart5_16b()));

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_5[0]");
            field.setValue(Utils.IntegerPartString(model.getPart5_16c()));
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_6[0]");
            field.setValue(Utils.DecimalPartString(model.getPart5_16c()));

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_7[0]");
            field.setValue(Utils.IntegerPartString(model.getPart5_16d()));
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_8[0]");
            field.setValue(Utils.DecimalPartString(model.getPart5_16d()));

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_9[0]");
            field.setValue(Utils.IntegerPartString(model.getPart5_17()));
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_10[0]");
            field.setValue(Utils.DecimalPartString(model.getPart5_17()));


            // The yes and no flags are tested separately, so if both are true, both c2_1 widgets
            // get checked. Designee name, phone and pin are written only under the yes flag;
            // otherwise those fields keep their template values.
            if ( model.isPart6_yes() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page2[0].c2_1[0]");
                checkbox.check();

                field = acroForm.getField("topmostSubform[0].Page2[0].f2_11[0]");
                field.setValue(model.getPart6_designee_name());

                field = acroForm.getField("topmostSubform[0].Page2[0].f2_12[0]");
                field.setValue(model.getPart6_designee_phone());

                field = acroForm.getField("topmostSubform[0].Page2[0].f2_13[0]");
                field.setValue(model.getPart6_pin());
            }

            if (model.isPart6_no()) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page2[0].c2_1[1]");
                checkbox.check();
            }



            // Signer name, title and phone are written whatever the other flags say.
            field = acroForm.getField("topmostSubform[0].Page2[0].f2_14[0]");
            field.setValue(model.getPart7_yourName());

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_15[0]");
            field.setValue(model.getPart7_yourTitle());

            field = acroForm.getField("topmostSubform[0].Page2[0].f2_16[0]");
            field.setValue(model.getPart7_yourPhone());


            if ( model.isPart7_selfEmployed() ) {
                PDCheckBox checkbox = (PDCheckBox)acroForm.getField("topmostSubform[0].Page2[0].c2_2[0]");
                checkbox.check();
            }


            // Flattening has to come before the page copy below. It turns field values into drawn
            // page content, so the copied pages carry the entries on their own.
            if (model.isFlattenedForm()) {
                acroForm.flatten();
            }

            // The two page objects are added into a new document, which then replaces the template
            // inside pdfModel. Later template pages, such as the one at index 2 used for the
            // voucher, are left out.
            outputDocument = new PDDocument();
            outputDocument.addPage(catalog.getPages().get(0));
            outputDocument.addPage(catalog.getPages().get(1));
            pdfModel.setDocument(outputDocument);

        }
        catch (InvalidPasswordException ex) {
            // Both catch blocks log the error and show the same alert, then fall through. The
            // stream is therefore still closed, and pdfModel, possibly null, is returned.
            logger.error("Exception Caught:", ex);
            UiService.alert("Error processing file", "Failed to open document - F940.pdf");
        } catch (IOException ex) {
            logger.error("Exception Caught:", ex);
            UiService.alert("Error processing file", "Failed to open document - F940.pdf");
        }

        // Placed after the try so it runs on success and after both caught failures; a close error
        // is only logged.
        try {
            resourceAsStream.close();
        }
        catch (IOException ex) {
            logger.error("Exception Caught:", ex);
        }

        return pdfModel;
    }

}
