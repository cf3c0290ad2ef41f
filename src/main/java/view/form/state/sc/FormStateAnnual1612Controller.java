/*
 * Builds the annual 1612 state withholding reconciliation for the current company and tax year and
 * shows it as an editable, saveable PDF preview. initialize first loads company details, the
 * yearly employee count, gross wages and state tax into the form model, then copies the model into
 * the text fields. From then on, every focus change calls onClickFilloutFormButton, which writes
 * the fields back into the model and regenerates the PDF. Zoom and save act on the most recently
 * generated document.
 */
package view.form.state.sc;

import base.Consts;
import base.TaxBaseCategory;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.PayPeriodTaxCategorySumDTO;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import model.GLB;
import model.form.StateAnnualForm1612Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.state.sc.PdfFormStateAnnual1612SC;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class FormStateAnnual1612Controller extends AbstractDocumentWin {

    private static Logger log = LogManager.getLogger(FormStateAnnual1612Controller.class);
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TextField companyName;

    @FXML
    private TextField address1;

    @FXML
    private TextField address2;

    @FXML
    private TextField address3;

    @FXML
    private TextField fein;

    @FXML
    private TextField sein;

    @FXML
    private TextField withholdAmt;

    @FXML
    private TextField wageAmt;

    @FXML
    private TextField empCount;

    @FXML
    private TextField contactName;

    @FXML
    private TextField contactPhoneNumber;

    @FXML
    private TextField contactEmail;

    /**
     * Filled in initialize before the text fields, which read their first values from it, so the
     * model is the source of the initial values.
     */
    private StateAnnualForm1612Model formModel = null;

    /**
     * Read by the render lambdas on every page draw, so a new value takes effect as soon as the
     * page factory is reset.
     */
    private float zoomLevel = (float) 1.0;

    @FXML
    void initialize() {
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address3 != null : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert sein != null : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert withholdAmt != null : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert empCount != null : "fx:id=\"empCount\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactName != null : "fx:id=\"contactName\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactPhoneNumber != null : "fx:id=\"contactPhoneNumber\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactEmail != null : "fx:id=\"contactEmail\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

        CompanyDao companyDao = GLB.COMPANY;

        this.formModel = new StateAnnualForm1612Model();
        this.formModel.setYear(String.valueOf(Consts.taxyear));
        this.formModel.setCompanyName(companyDao.getCompanyName());
        this.formModel.setAddress1(companyDao.getAddress1());
        // The model's address2 starts as the company's second street line, but the first fill-out
        // replaces it with the city, state and zip text shown in the field.
        this.formModel.setAddress2(companyDao.getAddress2());
        this.formModel.setCity(companyDao.getCity());
        this.formModel.setState(companyDao.getState());
        this.formModel.setZipcode(companyDao.getZipCode());
        this.formModel.setEmail(companyDao.getEmail());
        this.formModel.setFein(companyDao.getFederalEmployerIdNumber());
        this.formModel.setSein(companyDao.getStateIdNumber());
        // A null first name becomes empty, and a space is added only before a non-null last name.
        // "Ann" with no last name gives "Ann", while a null first name with "Lee" gives " Lee".
        this.formModel.setContactName((companyDao.getContactFirstName()==null?"":companyDao.getContactFirstName()) +
                (companyDao.getContactLastName()==null?"":" " + companyDao.getContactLastName()));
        this.formModel.setPhone(companyDao.getPhoneNumber());

        LocalDate start = Utils.stringToLocalDate("01/01/" + this.formModel.getYear());
        LocalDate end = Utils.stringToLocalDate("12/31/" + this.formModel.getYear());
        // Employee count and wages both cover January 1 through December 31 of the model's year.
        this.formModel.setNumOfEmployees(String.valueOf(DbService.getInstance().findPayPeriodTotalEmployees(start, end)));

        BigDecimal income = DbService.getInstance().findPayPeriodGrossPay(start, end);
        // Wages are cut down to two decimals rather than rounded, so 1234.567 becomes 1234.56;
        // with no gross pay result the field is empty.
        this.formModel.setWageAmt(income == null?"":income.setScale(2, RoundingMode.FLOOR).toString());

        this.formModel.setTaxAmt(findStateTaxAmt());

        companyName.setText(formModel.getCompanyName());
        address1.setText(formModel.getAddress1());
        // The address text field shows the city, state and zip joined with spaces, not the street
        // line loaded into the model.
        address2.setText(formModel.getCity()+ " " + formModel.getState() + " " + formModel.getZipcode());

        contactName.setText(formModel.getContactName());
        contactPhoneNumber.setText(formModel.getPhone());
        contactEmail.setText(formModel.getEmail());

        fein.setText(formModel.getFein());
        sein.setText(formModel.getSein());
        // The empty-string concatenation turns the count into text for the field.
        empCount.setText(""+formModel.getNumOfEmployees());
        wageAmt.setText(formModel.getWageAmt());
        withholdAmt.setText(formModel.getTaxAmt());

        UiHelper.setCurrencyField(withholdAmt);
        UiHelper.setCurrencyField(wageAmt);
        // The employee count field gets integer-only setup with a limit argument of 5, while the
        // two amounts get currency setup.
        UiHelper.setIntegerField(empCount, 5);

        // The listeners ignore which way focus moved, so moving from one field to another
        // regenerates the PDF twice. address3 has a listener even though its text is never copied
        // into the model.
        companyName.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        address1.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        address2.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        address3.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        contactName.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        contactPhoneNumber.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        contactEmail.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        fein.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        sein.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        wageAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        empCount.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });

        // Produces the first rendered document right away so the preview is filled on load.
        onClickFilloutFormButton(null);
    }

    @FXML
    void onClickFilloutFormButton(MouseEvent ev) {
        // Unlike the 1606 form, no balance is computed here; the amounts go into the model exactly
        // as typed.
        formModel.setCompanyName(companyName.getText());
        formModel.setAddress1(address1.getText());
        formModel.setAddress2(address2.getText());
        formModel.setContactName(contactName.getText());
        formModel.setPhone(contactPhoneNumber.getText());
        formModel.setEmail(contactEmail.getText());
        formModel.setFein(fein.getText());
        formModel.setSein(sein.getText());
        formModel.setTaxAmt(withholdAmt.getText());
        formModel.setWageAmt(wageAmt.getText());
        formModel.setNumOfEmployees(empCount.getText());

        PdfFormStateAnnual1612SC formState = new PdfFormStateAnnual1612SC();

        // The old document is closed before being replaced, because each fill-out creates a new
        // one.
        closeDocument();
        document = formState.filloutForm(formModel);
        pageCount = document.numPages();
        pg.setPageCount(pageCount);
        // Pages render lazily at the current zoom after the page count for the new document is
        // set.
        pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomLevel)));

        initPageBox();
    }

    @FXML
    void onClickSaveFormButton(MouseEvent ev) {
        if (this.formModel == null) {
            onClickFilloutFormButton(null);
        }

        // The save path and name use the stored company name and the model's year, for example
        // WH1612-2024.pdf under workspace/company/Forms/State.
        String companyName = GLB.COMPANY.getCompanyName();
        String filename = "WH1612" + "-" + this.formModel.getYear() + ".pdf";

        String fileToSave = UserSettings.getInstance().getWorkspaceDir() +
                File.separator + companyName +
                File.separator + "Forms" + File.separator + "State";

        File file = new File(fileToSave);
        // The folder is created if missing so the dialog can start inside it.
        if (!file.exists()) {
            file.mkdirs();
        }

        fileToSave = UiHelper.promptFileNameToSave(fileToSave, filename,
                "PDF Document (*.pdf)", "*.pdf");

        // Nothing is written when the dialog returns null or an empty path.
        if (fileToSave != null && !fileToSave.isEmpty()) {
            file = new File(fileToSave);
            document.saveDocumentAs(file);
        }
    }

    /**
     * Returns the year's state income tax withheld as text, using the first row with the state
     * income tax id. It returns an empty string when the query yields no rows or no matching row,
     * and "0.00" when the matching row's amount is null.
     */
    private String findStateTaxAmt() {
        LocalDate start = Utils.stringToLocalDate("01/01/" + this.formModel.getYear());
        LocalDate end = Utils.stringToLocalDate("12/31/" + this.formModel.getYear());

        List<PayPeriodTaxCategorySumDTO> taxSums = DbService.getInstance().findPayPeriodTaxCategorySum(start, end);
        if (taxSums == null || taxSums.size() <= 0) {
            return "";
        }

        BigDecimal amtState = null;
        for (int x = 0; x < taxSums.size(); x++) {
            PayPeriodTaxCategorySumDTO rec = taxSums.get(x);
            int taxId = rec.getTaxId();
            if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
                amtState = rec.getTaxAmount() == null ? BigDecimal.ZERO : rec.getTaxAmount().setScale(2, RoundingMode.HALF_UP);
                log.info("tax title=" + rec.getTaxTitle() + "  tax amount=" + amtState);
                break;
            }
        }

        // The value was already rounded half-up to two places, so this floor step leaves it
        // unchanged; 250.005 becomes 250.01 either way.
        return amtState==null?"":amtState.setScale(2, RoundingMode.FLOOR).toString();
    }

    /**
     * @param factor zooming factor
     */
    @Override
    public void zoomDocumentView(float factor) {
        // Does nothing until a document exists, and rejects zero or negative factors.
        if(document == null || factor <= 0) {
            return;
        }

        // Each call multiplies the running zoom, so two calls with 2.0 give 4.0 times the base
        // size.
        zoomLevel *= factor;
        pg.setPageCount(document.numPages());
        pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomLevel)));
    }

    @Override
    public void exportPdfDocument() {
        // Exporting uses the same prompt-and-save path as the save button.
        onClickSaveFormButton(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Same nine toolbar flags as the 1606 form, with only the third and fourth disabled.
        return new boolean[]{true, true, false, false, true, true, true, true, true};
    }

}
