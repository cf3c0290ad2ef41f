/*
 * Builds the annual 1606 state withholding form for the current company and tax year and shows it
 * as a rendered PDF that can be edited and saved. initialize fills the text fields from the
 * company record and database totals, creates the form model, and renders the document once. After
 * that, every focus change on an editable field calls onClickFilloutFormButton, which copies all
 * fields back into the model, recomputes the balance due and rebuilds the PDF. Zooming and saving
 * both work on whatever document that last rebuild produced.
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
import model.form.StateAnnualForm1606Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.state.sc.PdfFormStateAnnual1606SC;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class FormStateAnnual1606Controller extends AbstractDocumentWin {

    private static Logger log = LogManager.getLogger(FormStateAnnual1606Controller.class);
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
    private TextField depositAmt;

    @FXML
    private TextField penaltyAmt;

    @FXML
    private TextField interestAmt;
    @FXML
    private TextField withholdAmt1;

    @FXML
    private TextField withholdAmt2;

    @FXML
    private TextField withholdAmt3;

    @FXML
    private TextField title;

    /**
     * Created once in initialize; its year must be set before findQuarterTax runs, because every
     * quarter's date range is built from it.
     */
    private StateAnnualForm1606Model formModel = null;

    /**
     * Read by the page-factory lambdas each time a page is drawn, so changing it and resetting the
     * factory re-renders pages at the new scale.
     */
    private float zoomLevel = (float) 1.0;

    @FXML
    void initialize() {
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert address3 != null : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert sein != null : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert withholdAmt != null : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert depositAmt != null : "fx:id=\"depositAmt\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

        // The company name, address and ids come from the global company record rather than the
        // model, so the user's edits live only in the text fields until the next fill-out.
        CompanyDao companyDao = GLB.COMPANY;
        companyName.setText(companyDao.getCompanyName());
        address1.setText(companyDao.getAddress1());
        // The second address field gets city, state and zip joined with spaces, for example
        // "Columbia SC 29201".
        address2.setText(companyDao.getCity() + " " + companyDao.getState() + " " + companyDao.getZipCode());
        fein.setText(companyDao.getFederalEmployerIdNumber());
        sein.setText(companyDao.getStateIdNumber());

        // The match is case-sensitive and LLC is checked first, so "Acme LLC" gives MEMBER, "ACME
        // INC" gives DIRECTOR, and "Acme Inc" falls through to OWNER.
        if(companyDao.getCompanyName().contains("LLC")) {
            title.setText("MEMBER");
        } else if(companyDao.getCompanyName().contains("INC")) {
            title.setText("DIRECTOR");
        } else {
            title.setText("OWNER");
        }

        this.formModel = new StateAnnualForm1606Model();
        this.formModel.setYear(String.valueOf(Consts.taxyear));

        // Dates are built as month/day/year strings, so the employee count and gross pay cover the
        // whole calendar year, January 1 through December 31.
        LocalDate start = Utils.stringToLocalDate("01/01/" + this.formModel.getYear());
        LocalDate end = Utils.stringToLocalDate("12/31/" + this.formModel.getYear());
        this.formModel.setNumOfEmployees(DbService.getInstance().findPayPeriodTotalEmployees(start, end));
        this.formModel.setIncomeTotal(DbService.getInstance().findPayPeriodGrossPay(start, end));

        // The unsuffixed withholdAmt field holds quarter 4, and the suffixed fields hold quarters
        // 1 to 3. A quarter with no state income tax row leaves its field empty; otherwise the
        // field shows two decimals, for example 123.455 becomes 123.46.
        BigDecimal tax4 = findQuarterTax(4);
        withholdAmt.setText(tax4 == null ? null : tax4.setScale(2, RoundingMode.HALF_UP).toString());

        BigDecimal tax1 = findQuarterTax(1);
        withholdAmt1.setText(tax1 == null ? null : tax1.setScale(2, RoundingMode.HALF_UP).toString());

        BigDecimal tax2 = findQuarterTax(2);
        withholdAmt2.setText(tax2 == null ? null : tax2.setScale(2, RoundingMode.HALF_UP).toString());

        BigDecimal tax3 = findQuarterTax(3);
        withholdAmt3.setText(tax3 == null ? null : tax3.setScale(2, RoundingMode.HALF_UP).toString());

        // The deposit, penalty and interest fields start empty and get only the currency setup, so
        // the user must type them.
        UiHelper.setCurrencyField(withholdAmt);
        UiHelper.setCurrencyField(withholdAmt1);
        UiHelper.setCurrencyField(withholdAmt2);
        UiHelper.setCurrencyField(withholdAmt3);
        UiHelper.setCurrencyField(depositAmt);
        UiHelper.setCurrencyField(penaltyAmt);
        UiHelper.setCurrencyField(interestAmt);

        // Each listener ignores the focus values, so moving between two fields rebuilds the PDF
        // twice: once when the first field loses focus and once when the second gains it.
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
        fein.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        sein.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });

        title.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt1.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt2.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt3.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        depositAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        penaltyAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });
        interestAmt.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            onClickFilloutFormButton(null);
        });

        // Renders the first version of the document so the view is never empty after loading.
        onClickFilloutFormButton(null);
    }

    @FXML
    void onClickFilloutFormButton(MouseEvent ev) {
        // address3 is not copied into the model, and the quarter 4 amount comes from withholdAmt,
        // matching how initialize filled the fields.
        formModel.setCompanyName(companyName.getText());
        formModel.setAddress1(address1.getText());
        formModel.setAddress2(address2.getText());
        formModel.setFein(fein.getText());
        formModel.setSein(sein.getText());
        formModel.setTaxAmt1(withholdAmt1.getText());
        formModel.setTaxAmt2(withholdAmt2.getText());
        formModel.setTaxAmt3(withholdAmt3.getText());
        formModel.setTaxAmt4(withholdAmt.getText());
        formModel.setTaxDepositAmt(depositAmt.getText());
        formModel.setTaxPenalty(penaltyAmt.getText());
        formModel.setTaxInterest(interestAmt.getText());
        formModel.setTitle(title.getText());

        // Runs after every amount setter, so the balance due reflects the text just typed.
        formModel.calcTaxBalanceDue();

        PdfFormStateAnnual1606SC formState = new PdfFormStateAnnual1606SC();

        // Releases the previous document before the field is replaced, because each call creates a
        // new one.
        closeDocument();
        document = formState.filloutForm(formModel);
        pageCount = document.numPages();
        pg.setPageCount(pageCount);
        // Each page image is created on demand at the current zoomLevel; pg's page count has to be
        // set first so its indexes stay within the new document.
        pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomLevel)));

        initPageBox();
    }

    @FXML
    void onClickSaveFormButton(MouseEvent ev) {
        if (this.formModel == null) {
            onClickFilloutFormButton(null);
        }

        // The folder and default file name use the stored company name, not the edited text field.
        String companyName = GLB.COMPANY.getCompanyName();
        // For tax year 2024 the suggested name is WH1606-2024.pdf.
        String filename = "WH1606" + "-" + this.formModel.getYear() + ".pdf";

        String fileToSave = UserSettings.getInstance().getWorkspaceDir() +
                File.separator + companyName +
                File.separator + "Forms" + File.separator + "State";

        File file = new File(fileToSave);
        // Creates the workspace/company/Forms/State folder chain so the save dialog can open in
        // it.
        if (!file.exists()) {
            file.mkdirs();
        }

        fileToSave = UiHelper.promptFileNameToSave(fileToSave, filename,
                "PDF Document (*.pdf)", "*.pdf");

        // A cancelled dialog or an empty path skips the save.
        if (fileToSave != null && !fileToSave.isEmpty()) {
            file = new File(fileToSave);
            document.saveDocumentAs(file);
        }
    }

    /**
     * Sums the state income tax withheld in one calendar quarter of the model's year. Quarters 1
     * to 3 map to their own ranges, and any other value, not just 4, gets October 1 to December
     * 31. It returns null when the query yields no rows or none of them is state income tax; a
     * matching row with a null amount gives zero instead.
     */
    private BigDecimal findQuarterTax(int quarter) {
        LocalDate start;
        LocalDate end;
        switch (quarter) {
            case 1 -> {
                start = Utils.stringToLocalDate("01/01/" + this.formModel.getYear());
                end = Utils.stringToLocalDate("03/31/" + this.formModel.getYear());
            }
            case 2 -> {
                start = Utils.stringToLocalDate("04/01/" + this.formModel.getYear());
                end = Utils.stringToLocalDate("06/30/" + this.formModel.getYear());
            }
            case 3 -> {
                start = Utils.stringToLocalDate("07/01/" + this.formModel.getYear());
                end = Utils.stringToLocalDate("09/30/" + this.formModel.getYear());
            }
            default -> {
                start = Utils.stringToLocalDate("10/01/" + this.formModel.getYear());
                end = Utils.stringToLocalDate("12/31/" + this.formModel.getYear());
            }
        }

        List<PayPeriodTaxCategorySumDTO> taxSums = DbService.getInstance().findPayPeriodTaxCategorySum(start, end);
        if (taxSums == null || taxSums.size() <= 0) {
            return null;
        }

        // Only the first row with the state income tax id is used; any later rows with that id are
        // ignored.
        for (int x = 0; x < taxSums.size(); x++) {
            PayPeriodTaxCategorySumDTO rec = taxSums.get(x);
            int taxId = rec.getTaxId();
            if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
                BigDecimal amount = rec.getTaxAmount() == null ? BigDecimal.ZERO : rec.getTaxAmount().setScale(2, RoundingMode.HALF_UP);
                log.info("tax title=" + rec.getTaxTitle() + "  tax amount=" + amount);

                return amount;
            }
        }

        return null;
    }

    /**
     * @param factor zooming factor
     */
    @Override
    public void zoomDocumentView(float factor) {
        // A missing document or a zero or negative factor leaves the current zoom unchanged.
        if(document == null || factor <= 0) {
            return;
        }

        // Zoom compounds: starting at 1.0, a factor of 1.25 gives 1.25, and then 0.8 brings it
        // back to 1.0.
        zoomLevel *= factor;
        pg.setPageCount(document.numPages());
        pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomLevel)));
    }

    @Override
    public void exportPdfDocument() {
        // Export reuses the save flow, including the file prompt.
        onClickSaveFormButton(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine flags, one per toolbar control in the base window's order; only the third and
        // fourth are off.
        return new boolean[]{true, true, false, false, true, true, true, true, true};
    }

}
