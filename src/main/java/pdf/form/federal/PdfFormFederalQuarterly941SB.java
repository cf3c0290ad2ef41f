/*
 * Fills a bundled PDF deposit-form template with one company's quarter of data and hands it back
 * as a one-page document inside a PdfModel. filloutForm drives the whole flow. It loads the
 * template, stores its document, catalog and AcroForm in fields, then writes the FEIN digits, year
 * digits, quarter checkbox, company name and deposit amounts. setAmountFields and
 * applyFieldAppearance both read the shared acroForm field, so they only work after filloutForm
 * has set it. The deposit list is scanned three times, once per month, and each month's sum is
 * added to a running total that ends up in the quarter box.
 */
package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import model.form.Federal941SBFormModel;
import model.form.FederalTaxDeposit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import pdf.PdfModel;

import util.UserSettings;

import view.UiService;

public class PdfFormFederalQuarterly941SB
{
    /**
     * Shared by all instances; it logs debug traces of field names and deposits, and every caught
     * exception.
     */
    private static Logger logger = LogManager.getLogger(PdfFormFederalQuarterly941SB.class);
    
    /**
     * Template document loaded by filloutForm; its first page is later moved into
     * singlePageDocument.
     */
    private PDDocument document;
    /**
     * New document that receives only page 0 of the filled template and is handed back through the
     * PdfModel.
     */
    private PDDocument singlePageDocument;
    private PDDocumentCatalog documentCatalog;
    /**
     * Form of the loaded template; every field lookup in this class goes through it.
     */
    private PDAcroForm acroForm;
    /**
     * Running quarter total. Each month's sum is added after that month's loop, and the result is
     * written to f1_207/f1_208. It starts at zero when the object is built.
     */
    private BigDecimal total = BigDecimal.ZERO;
    
    private PDType1Font font = PDType1Font.COURIER;
    /**
     * Resource name under which Courier is registered; the appearance strings refer to it as
     * "/Cour".
     */
    private String fontResourceName = "Cour";  // COULD BE FORMAT DEPENDENT
    
    /**
     * Loads the template, writes all values, optionally flattens, then swaps the PdfModel's
     * document for a one-page copy. On InvalidPasswordException or IOException the user is alerted
     * and the method still returns. The result is null if building the PdfModel failed; otherwise
     * it is the model holding whichever document it had at the point of failure.
     */
    public PdfModel filloutForm(Federal941SBFormModel formModel)
    {
        PdfModel pdfModel = null;
        // The path is workspace dir / company name / Forms / F941SB-<year>-Q<quarter>.pdf; this
        // method only logs it.
        String formDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + formModel.getCompanyName() + File.separator + "Forms" + File.separator;    
        String fileName = formDir + "F941SB-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";

        logger.debug("filled out form file [" + fileName + "]");

        // Template read from the classpath; the stream is closed after the try block whether or
        // not filling succeeded.
        InputStream inputStream = this.getClass().getResourceAsStream("/forms/federal/f941sb.pdf");
        
        try
        {
            pdfModel = new PdfModel(inputStream);
            
            document = pdfModel.getDocument();
            documentCatalog = document.getDocumentCatalog();
            acroForm = documentCatalog.getAcroForm();
            
            // Reuses the form's default resources if present, otherwise creates them. It then
            // registers Courier under "Cour" so that "/Cour ... Tf" appearance strings resolve to
            // that font.
            PDResources resources = acroForm.getDefaultResources();
            if (resources == null)
                resources = new PDResources();
            resources.put(COSName.getPDFName(fontResourceName), font);
            acroForm.setDefaultResources(resources);
            
            // need to remove all non-digits from the fien (no dash)
            String unformattedFein = formModel.getFein().replaceAll("\\D+", "");
            PDTextField textField;
            PDField field;
            
            // set the field values
            for (int f = 1; f < 10; f++)
            {
            	// Each f from 1 to 9 fills one single-character box. f = 1 builds "...f1_01[0]"
            	// and takes character index 0 of the digits-only FEIN, so "12-3456789" becomes
            	// "123456789" and box f1_09 gets "9". Boxes that are not found are skipped.
            	String sFc = "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_0" + f + "[0]";	
            	if ((field = acroForm.getField(sFc)) != null)
                {
                    textField = (PDTextField) field;
                    // Size-10 Courier in black (0 g), set through PDTextField; year and amount
                    // boxes instead get size 12 via applyFieldAppearance.
                    textField.setDefaultAppearance("/" + fontResourceName + " 10 Tf 0 g");
                	field.setValue(unformattedFein.substring(f - 1, f));
                }
            }
            
            String year = formModel.getYear();
            // f from 11 to 14 maps to year characters 0 to 3 (f - 11), so box f1_13 gets the third
            // character of the year string.
            for (int f = 11; f < 15; f++)
            {
            	String sFc = "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_" + f + "[0]";	
            	if ((field = acroForm.getField(sFc)) != null)
                {
                	applyFieldAppearance(field);
                	field.setValue(year.substring(f - 11, f - 10));
                }
            }
            
            // set the quarter
            int q = formModel.getQuarter();
            // Quarters outside 1..4 check nothing. Quarter q checks widget index q - 1 of c1_1, so
            // q = 3 checks c1_1[2]. The instanceof test also skips a missing field, since null is
            // never an instance.
            if (q > 0 && q < 5)
            {
            	String fldName = "topmostSubform[0].Page1[0].c1_1[" + (q - 1) + "]";
            	if ((field = acroForm.getField(fldName)) instanceof PDCheckBox)
            	{
                	((PDCheckBox) field).check();
                }
            }
            
            // Company name box f1_10 uses a "/Helv" font resource, which this method does not
            // register, unlike "Cour".
            String sFc = "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_10[0]";	
        	if ((field = acroForm.getField(sFc)) != null)
            {
                textField = (PDTextField) field;
                textField.setDefaultAppearance("/Helv 10 Tf 0 g");   // OTHER FORM FIELDS COULD OVERRIDE IN THIS FIELD
            	field.setValue(formModel.getCompanyName());
            }
        	
        	BigDecimal monthTotal = BigDecimal.ZERO;
        	// Per-day sums for the month being scanned. Several deposits on one day are added
        	// together, and that day's boxes are rewritten with the running sum each time, so the
        	// last write holds the full day total. Cleared before each later month.
        	Map<Integer, BigDecimal> dayTotals = new HashMap<Integer, BigDecimal>();
            // FEDERAL TAX DEPOSITS FOR THE FIRST MONTH:            
        	for (FederalTaxDeposit ftd : formModel.getDepositList())
            {
                logger.debug("deposit: " + ftd);
                int month = ftd.getMonth();
                // Deposits from other months are skipped here and picked up by the later loops.
                // When fill-matched is on, only deposits that have a settlement are counted.
                if (month == 1)
                {
                    if (!formModel.isFillMatched() || ftd.getSettlement() != null)
                    {
                	    String field1;
                        String field2; // line item index (NNNNNNNNNNNN.NN)

                        int day = ftd.getDay();
                        if (day <= 8)
                        {
                            // Month 1 boxes are numbered 2 × day + 13 for dollars and one more for
                            // cents, so day 3 gives f1_19 and f1_20. The day range only picks the
                            // subform prefix; the number formula is the same in all four branches.
                            field1 = "topmostSubform[0].Page1[0].Day1-8_Month1[0].f1_" + ((day * 2) + 13) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day1-8_Month1[0].f1_" + ((day * 2) + 14) + "[0]";
                        }
                        else if (day <= 16)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day9-16_Month1[0].f1_" + ((day * 2) + 13) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day9-16_Month1[0].f1_" + ((day * 2) + 14) + "[0]";
                        }
                        else if (day <= 24)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day17-24_Month1[0].f1_" + ((day * 2) + 13) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day17-24_Month1[0].f1_" + ((day * 2) + 14) + "[0]";
                        }
                        else
                        {
                            field1 = "topmostSubform[0].Page1[0].Day25-31_Month1[0].f1_" + ((day * 2) + 13) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day25-31_Month1[0].f1_" + ((day * 2) + 14) + "[0]";
                        }
                        
                    	monthTotal = monthTotal.add(ftd.getAmount());
                    	dayTotals.put(day, dayTotals.containsKey(day) ? dayTotals.get(day).add(ftd.getAmount()) : ftd.getAmount());
                    	setAmountFields(dayTotals.get(day), field1, field2);
                    	
                    }
                }
            }
            // Written even when no deposit matched: zero becomes "0.00" after scaling, so the
            // boxes read "0" and "00".
            setAmountFields(monthTotal, "topmostSubform[0].Page1[0].f1_77[0]", "topmostSubform[0].Page1[0].f1_78[0]");        	
            total = total.add(monthTotal);
            
            monthTotal = BigDecimal.ZERO;
            dayTotals.clear();
            // FEDERAL TAX DEPOSITS FOR THE SECOND MONTH:
            for (FederalTaxDeposit ftd : formModel.getDepositList())
            {
                logger.debug("deposit: " + ftd);
                int month = ftd.getMonth();
                if (month == 2)
                {
                    if (!formModel.isFillMatched() || ftd.getSettlement() != null)
                    {
                	    String field1;
                        String field2; // line item index (NNNNNNNNNNNN.NN)

                        int day = ftd.getDay();
                        if (day <= 8)
                        {
                            // Month 2 uses offset 77, so day 10 gives f1_97 and f1_98 under
                            // Day9-16_Month2.
                            field1 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((day * 2) + 77) + "[0]";
                        	if (day == 1) // there is something weird with the number on the day 1-8 form
                        	{
                                // For day 1 the cents name ends in an extra underscore,
                                // "f1_80_[0]", while the dollars name stays "f1_79[0]".
                                field2 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((day * 2) + 78) + "_[0]";
                        	}
                        	else
                        	{
                                field2 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((day * 2) + 78) + "[0]";
                           	}
                        }
                        else if (day <= 16)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day9-16_Month2[0].f1_" + ((day * 2) + 77) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day9-16_Month2[0].f1_" + ((day * 2) + 78) + "[0]";
                        }
                        else if (day <= 24)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day17-24_Month2[0].f1_" + ((day * 2) + 77) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day17-24_Month2[0].f1_" + ((day * 2) + 78) + "[0]";
                        }
                        else
                        {
                            field1 = "topmostSubform[0].Page1[0].Day25-31_Month2[0].f1_" + ((day * 2) + 77) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day25-31_Month2[0].f1_" + ((day * 2) + 78) + "[0]";
                        }
                        
                    	monthTotal = monthTotal.add(ftd.getAmount());
                    	dayTotals.put(day, dayTotals.containsKey(day) ? dayTotals.get(day).add(ftd.getAmount()) : ftd.getAmount());
                    	setAmountFields(dayTotals.get(day), field1, field2);
                    }
                }
            }
            // Month 2 total goes to f1_141/f1_142 and is then folded into the quarter total.
            setAmountFields(monthTotal, "topmostSubform[0].Page1[0].f1_141[0]", "topmostSubform[0].Page1[0].f1_142[0]");
            total = total.add(monthTotal);
            
            monthTotal = BigDecimal.ZERO;
            dayTotals.clear();
            // FEDERAL TAX DEPOSITS FOR THE THIRD MONTH:
            for (FederalTaxDeposit ftd : formModel.getDepositList())
            {
                logger.debug("deposit: " + ftd);
                int month = ftd.getMonth();
                if (month == 3)
                {
                    if (!formModel.isFillMatched() || ftd.getSettlement() != null)
                    {
                	    String field1;
                        String field2; // line item index (NNNNNNNNNNNN.NN)

                        int day = ftd.getDay();
                        if (day <= 8)
                        {
                            // Month 3 uses offset 141, so day 25 gives f1_191 and f1_192 under
                            // Day25-31_Month3.
                            field1 = "topmostSubform[0].Page1[0].Day1-8_Month3[0].f1_" + ((day * 2) + 141) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day1-8_Month3[0].f1_" + ((day * 2) + 142) + "[0]";
                        }
                        else if (day <= 16)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day9-16_Month3[0].f1_" + ((day * 2) + 141) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day9-16_Month3[0].f1_" + ((day * 2) + 142) + "[0]";
                        }
                        else if (day <= 24)
                        {
                            field1 = "topmostSubform[0].Page1[0].Day17-24_Month3[0].f1_" + ((day * 2) + 141) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day17-24_Month3[0].f1_" + ((day * 2) + 142) + "[0]";
                        }
                        else
                        {
                            field1 = "topmostSubform[0].Page1[0].Day25-31_Month3[0].f1_" + ((day * 2) + 141) + "[0]";
                            field2 = "topmostSubform[0].Page1[0].Day25-31_Month3[0].f1_" + ((day * 2) + 142) + "[0]";
                        }
                        
                    	monthTotal = monthTotal.add(ftd.getAmount());
                    	dayTotals.put(day, dayTotals.containsKey(day) ? dayTotals.get(day).add(ftd.getAmount()) : ftd.getAmount());
                    	setAmountFields(dayTotals.get(day), field1, field2);
                    }
                }
            }
            setAmountFields(monthTotal, "topmostSubform[0].Page1[0].f1_205[0]", "topmostSubform[0].Page1[0].f1_206[0]");        	
            // total now holds the sum of all three month totals and is written as the quarter
            // amount just below.
            total = total.add(monthTotal);

            // set the quarter total
            setAmountFields(total, "topmostSubform[0].Page1[0].f1_207[0]", "topmostSubform[0].Page1[0].f1_208[0]");        	
            
            // Flattening happens before the page is copied, so when requested the one-page
            // document carries the values as page content rather than editable fields.
            if (formModel.isFlattenedForm())
                acroForm.flatten();

            // PUT THE FILLED OUT PAGE INTO A NEW SINGLE-PAGE DOCUMENT
            singlePageDocument = new PDDocument();
            // Only page 0 moves to the new document, and it is the same page object the template
            // document holds.
            singlePageDocument.addPage(documentCatalog.getPages().get(0));
            
            // Callers read the one-page document from the returned PdfModel.
            pdfModel.setDocument(singlePageDocument);
        }
        catch (InvalidPasswordException e)
        {
            logger.error("Exception Caught:", e);
            UiService.alert("Error processing file", "Failed to open or fill document - F941SB.pdf");
        }
        catch (IOException e)
        {
            logger.error("Exception Caught:", e);
            UiService.alert("Error processing file", "Failed to open or fill document - F941SB.pdf");
        }
        
        try
        {
            // Runs after either outcome of the try; a failure to close is only logged.
            inputStream.close(); // important
        }
        catch (IOException e1)
        {
            logger.error("Exception Caught:", e1);
        }

        return pdfModel;
    }
    
    /**
     * Apply a common look.
     * @param field the field whose default appearance is set
     */
    private void applyFieldAppearance(PDField field)
    {
        // Writes the DA entry straight into the field's COS dictionary: size-12 "Cour" in black,
        // replacing any appearance string the template gave the field.
        COSDictionary dict = field.getCOSObject();
        dict.setString(COSName.DA, "/" + fontResourceName + " 12 Tf 0 g");    
    }
    
    /**
     * Typically the right side of the value becomes the cents fieldName. Values
     * are treated as BigDecimal so that rounding of the 3rd decimal can be done 
     * away from zero as the IRS expects.
     * @param amt the amount to write; nothing is written when null
     * @param field1 name of the whole dollars field
     * @param field2 name of the cents field
     */
    private void setAmountFields(BigDecimal amt, String field1, String field2)
    {
        if (amt == null)
            return;

        logger.debug("amt={}, field1={}, field2={}", amt, field1, field2);

        // round to 2 decimals - away from zero (same as the IRS would expect)
        amt = amt.setScale(2, RoundingMode.HALF_UP);

        // parse dollars and cents without parsing and reformatting (avoid needing IRS rounding rules)
        String amtString = amt.toString();
        // After setScale(2) the string always has exactly two digits after the point. For example,
        // 1234.565 rounds to 1234.57, giving whole "1234" and cents "57", and -5.005 rounds to
        // -5.01, giving whole "-5" and cents "01".
        int dot = amtString.indexOf(".");	
        String whole;
        String cents;
            
        if (dot < 0)
        {
            whole = amtString;
            cents = "00";
        }
        else
        {
            whole = amtString.substring(0, dot);
            cents = amtString.substring(dot + 1);
        }

        try
        {
            PDField field;
           
            // Each half is written only if its field is found. Exceptions from lookup or setValue
            // are logged rather than thrown, so filloutForm goes on to the next amount.
            if ((field = acroForm.getField(field1)) != null)
            {
            	applyFieldAppearance(field);
            	field.setValue(whole); 
            }
            if ((field = acroForm.getField(field2)) != null)
            {
            	applyFieldAppearance(field);
            	field.setValue(cents); 
            }
        }
        catch (Exception e)
        {
            logger.error("Exception Caught Setting field values:", e);
        }
    }
}
