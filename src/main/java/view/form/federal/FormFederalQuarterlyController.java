/*
 * Drives a quarterly federal 941 form window: the user picks a quarter, the model loads that
 * quarter's figures into editable fields, and those fields are copied back into the model to fill
 * a PDF shown page by page. The form model, the inherited document and page control, and the zoom
 * level are shared across the listeners and handlers. Choosing a quarter must come first, because
 * it triggers the first fill, and saving writes whichever document the last fill produced, so
 * edits made after that fill are not saved.
 */
package view.form.federal;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import model.form.FederalQuarterlyFormModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.federal.PdfFormFederalQuarterly941;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

/**
 * Uses document, pg, pageCount, closeDocument and initPageBox from the document window base and
 * adds the form inputs that rebuild that document.
 */
public class FormFederalQuarterlyController extends AbstractDocumentWin {

    private static Logger log = LogManager.getLogger(FormFederalQuarterlyController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="federalQuarterlyFormWin"
    private AnchorPane federalQuarterlyFormWin; // Value injected by FXMLLoader

    @FXML // fx:id="quarterBox"
    private ChoiceBox<String> quarterBox; // Value injected by FXMLLoader

    @FXML // fx:id="wages"
    private TextField wages; // Value injected by FXMLLoader

    @FXML // fx:id="wagesWithheld"
    private TextField wagesWithheld; // Value injected by FXMLLoader

    @FXML // fx:id="ssWages"
    private TextField ssWages; // Value injected by FXMLLoader

    @FXML // fx:id="totalDeposit"
    private TextField totalDeposit; // Value injected by FXMLLoader
    @FXML // fx:id="numEmployees"
    private TextField numEmployees; // Value injected by FXMLLoader
    @FXML // fx:id="ssTips"
    private TextField ssTips; // Value injected by FXMLLoader

    @FXML // fx:id="medicareWages"
    private TextField medicareWages; // Value injected by FXMLLoader

    @FXML // fx:id="adjustment"
    private TextField adjustment; // Value injected by FXMLLoader
    @FXML // fx:id="sickPayAdjustment"
    private TextField sickPayAdjustment; // Value injected by FXMLLoader
    @FXML // fx:id="tipsAdjustment"
    private TextField tipsAdjustment; // Value injected by FXMLLoader
    @FXML // fx:id="overpayment"
    private TextField overpayment; // Value injected by FXMLLoader
    @FXML // fx:id="overpaymentRefund"
    private ChoiceBox<String> overpaymentRefund; // Value injected by FXMLLoader
    @FXML // fx:id="preparerName"
    private TextField preparerName; // Value injected by FXMLLoader
    @FXML // fx:id="preparerTitle"
    private TextField preparerTitle; // Value injected by FXMLLoader
    @FXML // fx:id="flattenedForm"
    private CheckBox flattenedForm; // Value injected by FXMLLoader
    @FXML // fx:id="fillFormBtn"
    private Button fillFormBtn; // Value injected by FXMLLoader
    @FXML // fx:id="saveFormBtn"
    private Button saveFormBtn; // Value injected by FXMLLoader

    /**
     * Created in initialize and shared by both listeners and both handlers; it holds figures
     * loaded for a quarter and also the values read back from the fields before each fill.
     */
    private FederalQuarterlyFormModel formModel = null;

    /**
     * Cumulative zoom used for every rendered page; zoomDocumentView multiplies it, so factors
     * 1.25 then 0.8 bring it back to 1.0, and it carries over when the form is filled again.
     */
    private float zoomLevel = 1.0f;

    // ===========================================================================================

    @FXML
    // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        // These checks run only when assertions are enabled; otherwise a missing injection
        // surfaces later as a NullPointerException at first use.
        assert federalQuarterlyFormWin != null : "fx:id=\"federalQuarterlyFormWin\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert quarterBox != null : "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert wages != null : "fx:id=\"wages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert wagesWithheld != null : "fx:id=\"wagesWithheld\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert ssWages != null : "fx:id=\"ssWages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert totalDeposit != null : "fx:id=\"totalDeposit\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert numEmployees != null : "fx:id=\"numEmployees\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert ssTips != null : "fx:id=\"ssTips\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert medicareWages != null : "fx:id=\"medicareWages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert adjustment != null : "fx:id=\"adjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert sickPayAdjustment != null : "fx:id=\"sickPayAdjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert tipsAdjustment != null : "fx:id=\"tipsAdjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert overpayment != null : "fx:id=\"overpayment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert overpaymentRefund != null : "fx:id=\"overpaymentRefund\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert preparerName != null : "fx:id=\"preparerName\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert preparerTitle != null : "fx:id=\"preparerTitle\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert saveFormBtn != null : "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert fillFormBtn != null : "fx:id=\"fillFormBtn\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert flattenedForm != null : "fx:id=\"flattenedForm\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";

        // initialize your logic here: all @FXML variables will have been injected

        formModel = new FederalQuarterlyFormModel();

        // Item order matters: the selected index 0 to 3 maps to quarters 1 to 4 in the listener
        // and in the fill handler.
        quarterBox.getItems().addAll("1st Quarter", "2nd Quarter", "3rd Quarter", "4th Quarter");
        quarterBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // Returns early when the index has not really changed, so reselecting the same quarter
            // does not reload data and overwrite values the user typed.
            if (newValue == null || (oldValue != null && oldValue.intValue() == newValue.intValue())) {
                return;
            }

            formModel.setQuarter(newValue.intValue() + 1); // +1 because the selected index starts at 0
            // retrieveData must follow setQuarter, since the model reads its figures based on the
            // quarter just set.
            formModel.retrieveData(); // read data based on quarter

            numEmployees.setText(formModel.getTotalEmployees() + "");
            wages.setText(Utils.BigDecimalToString(formModel.getWages()));
            wagesWithheld.setText(Utils.BigDecimalToString(formModel.getFederalWithheld()));
            ssWages.setText(Utils.BigDecimalToString(formModel.getSsWages()));
            ssTips.setText(Utils.BigDecimalToString(formModel.getSsTips()));
            medicareWages.setText(Utils.BigDecimalToString(formModel.getMedicareWages()));
            adjustment.setText(Utils.BigDecimalToString(formModel.getAdjustment()));
            sickPayAdjustment.setText(Utils.BigDecimalToString(formModel.getSickPayAdjustment()));
            tipsAdjustment.setText(Utils.BigDecimalToString(formModel.getTipsAdjustment()));
            // Setting this text also fires the deposit listener below, which stores the deposit in
            // the model.
            totalDeposit.setText(Utils.BigDecimalToString(formModel.getTotalDeposit()));
            overpayment.setText(null);

            // Passing null is fine because the handler never reads its event; this regenerates the
            // PDF right after the fields are filled, so any selection leaves a document in place.
            onClickFilloutFormButton(null); // refresh the form
        });

        // Both buttons stay disabled until a quarter is chosen, because the value is null before
        // the first selection.
        fillFormBtn.disableProperty().bind(quarterBox.valueProperty().isNull());
        saveFormBtn.disableProperty().bind(quarterBox.valueProperty().isNull());

        // accept only amounts; show the overpayment when the model reports one
        totalDeposit.textProperty().addListener((observable, oldValue, newValue) -> {
            // Accepts up to ten digits and an optional point with up to two decimals, including
            // the empty string; "1234.5" passes, while "12.345" is rejected and the old text is
            // restored, which fires this listener again with a value that passes.
            if (!newValue.matches("\\d{0,10}([\\.]\\d{0,2})?")) {
                totalDeposit.setText(oldValue);
            } else if (!Utils.isEmpty(newValue)) {
                BigDecimal amount = new BigDecimal(newValue);
                // The pattern already limits input to two decimals, so setScale only pads, turning
                // 12.5 into 12.50, and never rounds.
                formModel.setTotalDeposit(amount.setScale(2, RoundingMode.HALF_DOWN));

                // A null or zero overpayment leaves the field empty and the refund choice
                // disabled; a positive one resets the choice to the first option on every deposit
                // change.
                if (formModel.getOverpayment() != null && formModel.getOverpayment().compareTo(BigDecimal.ZERO) > 0) {
                    overpayment.setText(Utils.BigDecimalToString(formModel.getOverpayment()));
                    overpaymentRefund.setDisable(false);
                    overpaymentRefund.getSelectionModel().select(0); // Default selection
                } else {
                    overpayment.setText(null);
                    overpaymentRefund.setDisable(true);
                }
            }
        });
        // The selected index is passed straight to the model, so 0 means apply to the next return
        // and 1 means send a refund.
        overpaymentRefund.getItems().addAll("Apply to next return", "Send a refund");
        overpaymentRefund.setDisable(true);
    }

    // ===========================================================================================

    @FXML
    void onClickFilloutFormButton(MouseEvent event) {
        // No quarter means index -1, but the button is disabled then and the listener calls this
        // only after a selection, so the quarter here is 1 to 4.
        formModel.setQuarter(quarterBox.getSelectionModel().getSelectedIndex() + 1);
        // Every field is read back because the user may have edited the loaded figures; the
        // model's values are overwritten with what the window shows.
        formModel.setWages(Utils.stringToBigDecimal(wages.getText()));
        formModel.setFederalWithheld(Utils.stringToBigDecimal(wagesWithheld.getText()));
        formModel.setSsWages(Utils.stringToBigDecimal(ssWages.getText()));
        formModel.setSsTips(Utils.stringToBigDecimal(ssTips.getText()));
        formModel.setMedicareWages(Utils.stringToBigDecimal(medicareWages.getText()));
        formModel.setAdjustment(Utils.stringToBigDecimal(adjustment.getText()));
        formModel.setSickPayAdjustment(Utils.stringToBigDecimal(sickPayAdjustment.getText()));
        formModel.setTipsAdjustment(Utils.stringToBigDecimal(tipsAdjustment.getText()));
        formModel.setTotalDeposit(Utils.stringToBigDecimal(totalDeposit.getText()));
        formModel.setYourName(preparerName.getText());
        formModel.setPreparerTitle(preparerTitle.getText());
        formModel.setOverpayment(Utils.stringToBigDecimal(overpayment.getText()));
        // Gives -1 when no option is selected, 0 or 1 otherwise.
        formModel.setOverpaymentRefundOption(overpaymentRefund.getSelectionModel().getSelectedIndex());
        formModel.setFlattenedForm(flattenedForm.isSelected());

        // Closes the current document before the field is pointed at the newly filled one.
        closeDocument();

        document = new PdfFormFederalQuarterly941().filloutForm(formModel);
        pageCount = document.numPages();
        pg.setPageCount(pageCount);
        // Pages are rendered on demand, and the lambda reads zoomLevel when a page is built, not
        // when the factory is set.
        pg.setPageFactory(pageNum -> new ImageView(document.getImage(pageNum, zoomLevel)));
        initPageBox();

        log.info("stateQuarterlyFormWin height:" + federalQuarterlyFormWin.getHeight());
    }

    // ===========================================================================================

    @FXML
    void onClickSaveFormButton(MouseEvent event) {
        // Needed even though the button is bound, because exportPdfDocument reaches this method
        // without any button binding.
        if (Utils.isEmpty(quarterBox.getValue())) {
            log.warn("Clicked save form button while quarter box is empty...");
            UiService.alert("Error saving form", "Please select a quarter first!");
            return;
        }

        // For a year value Y and quarter 3 this gives "F941-Y-Q3.pdf".
        String fileName = "F941-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";
        // The suggested folder is workspace, then company name, then Forms, then Federal.
        String dir = UserSettings.getInstance().getWorkspaceDir() + File.separator + formModel.getCompanyName()
                + File.separator + "Forms" + File.separator + "Federal";

        log.info("Saving file [" + dir + "/" + fileName + "]");

        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdirs creates the whole missing chain so the save dialog can start in the suggested
            // folder.
            folder.mkdirs();
        }
        String letterFullPath = UiHelper.promptFileNameToSave(dir, fileName, "PDF Document (*.pdf)", "*.pdf");
        // A null or empty path means the dialog was cancelled, and nothing is written; a document
        // exists here because any quarter selection has already filled one.
        if (letterFullPath != null && !letterFullPath.isEmpty()) {
            document.saveDocumentAs(new File(letterFullPath));
        }
    }

    @Override
    public void zoomDocumentView(float factor) {
        // Calls before any document exists and zero or negative factors are ignored; resetting the
        // page count and factory makes the pages render again at the new zoom.
        if (document != null && factor > 0) {
            zoomLevel *= factor;
            pg.setPageCount(document.numPages());
            pg.setPageFactory(pageNum -> new ImageView(document.getImage(pageNum, zoomLevel)));
        }
    }

    /**
     * Shares the save path, including its quarter check and folder creation.
     */
    @Override
    public void exportPdfDocument() {
        // Reuse the save action
        onClickSaveFormButton(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine flags for the toolbar controls; only the third and fourth are turned off for this
        // window.
        return new boolean[]{true, true, false, false, true, true, true, true, true};
    }
}
