/*
 * Edits the submitter, company and contact details for a W-2 electronic filing, then writes them
 * back and starts generating the file. FXML injects the controls, and the caller must then run
 * initDialog before saveChanges, because saveChanges reads formModel and submissionData, which
 * only initDialog sets. initDialog marks the required fields, ties the FINISH button's disabled
 * state to EFW2ValidationBinding, and loads the stored values into the controls. It also adds zip
 * listeners that auto-fill city and state. saveChanges copies the controls back, asks for a target
 * file name, and runs EFW2GenerateTask on a worker thread while a ProgressDialog blocks.
 */
package view.form.federal;

import base.PRSException;
import base.StateEnum;

import dbaccess.EFileDataDao;
import dbaccess.PostalCode;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.StageStyle;

import model.AddressHelper;
import model.GLB;
import model.form.EFW2FormEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ProgressDialog;
import util.UserSettings;
import util.Utils;

import view.IEditDialog;
import view.UiHelper;

public class EFW2DialogController implements IEditDialog {
    static Logger logger = LogManager.getLogger(EFW2DialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    /**
     * The package-visible controls, here and below, are exactly the fields that initDialog marks
     * required. Same-package code that is handed this controller, such as the validation binding,
     * can therefore read them directly.
     */
    @FXML
    TextField bsoUserIdFld;

    @FXML
    private TextField contactEmailFld;

    @FXML
    private TextField contactFaxFld;

    @FXML
    TextField contactNameFld;

    @FXML
    TextField contactPhoneFld;

    @FXML
    private TextField contactPhoneExtFld;

    @FXML
    private DialogPane efw2DialogPane;

    @FXML
    private CheckBox resubmitBox;

    @FXML
    TextField submitterCompanyCityFld;

    @FXML
    TextField submitterCompanyDeliveryAddressFld;

    @FXML
    private TextField submitterCompanyLocationAddressFld;

    @FXML
    TextField submitterCompanyNameFld;

    @FXML
    ChoiceBox<String> submitterCompanyStateChoice;

    @FXML
    TextField submitterCompanyTINFld;

    @FXML
    private TextField submitterCompanyZipCodeExtFld;

    @FXML
    TextField submitterCompanyZipCodeFld;

    @FXML
    TextField submitterCityFld;

    @FXML
    TextField submitterDeliveryAddressFld;

    @FXML
    private TextField submitterLocationAddressFld;

    @FXML
    TextField submitterNameFld;

    @FXML
    ChoiceBox<String> submitterStateChoice;

    @FXML
    private TextField submitterZipCodeExtFld;

    @FXML
    TextField submitterZipCodeFld;

    @FXML
    private CheckBox terminatingBox;

    @FXML
    private CheckBox testFileBox;

    @FXML
    private TextField wfidFld;

    /**
     * Stays null unless initDialog receives an EFW2FormEditModel. It is package-visible, and the
     * controller itself is passed to EFW2GenerateTask.
     */
    EFW2FormEditModel formModel = null;
    /**
     * Filled from formModel.initSubmissionData() in initDialog. saveChanges writes every text and
     * choice value into this object.
     */
    private EFileDataDao submissionData = null;

    /**
     * Its value drives the disabled state of the FINISH button, so the button is disabled whenever
     * the binding evaluates to true.
     */
    private EFW2ValidationBinding validityBinding;
    /**
     * The FXML loader calls this after injection. The asserts only fire when the JVM runs with
     * assertions enabled, so without them a missing fx:id surfaces later as a
     * NullPointerException.
     */
    @FXML
    void initialize() {
        assert bsoUserIdFld != null : "fx:id=\"bsoUserIdFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactEmailFld != null : "fx:id=\"contactEmailFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactFaxFld != null : "fx:id=\"contactFaxFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactNameFld != null : "fx:id=\"contactNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactPhoneExtFld != null : "fx:id=\"contactPhoneExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactPhoneFld != null : "fx:id=\"contactPhoneFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert efw2DialogPane != null : "fx:id=\"efw2DialogPane\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert resubmitBox != null : "fx:id=\"resubmitBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCityFld != null : "fx:id=\"submitterCityFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyCityFld != null : "fx:id=\"submitterCompanyCityFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyDeliveryAddressFld != null : "fx:id=\"submitterCompanyDeliveryAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyLocationAddressFld != null : "fx:id=\"submitterCompanyLocationAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyNameFld != null : "fx:id=\"submitterCompanyNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyStateChoice != null : "fx:id=\"submitterCompanyStateChoice\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyTINFld != null : "fx:id=\"submitterCompanyTINFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyZipCodeExtFld != null : "fx:id=\"submitterCompanyZipCodeExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyZipCodeFld != null : "fx:id=\"submitterCompanyZipCodeFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterDeliveryAddressFld != null : "fx:id=\"submitterDeliveryAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterLocationAddressFld != null : "fx:id=\"submitterLocationAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterNameFld != null : "fx:id=\"submitterNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterStateChoice != null : "fx:id=\"submitterStateChoice\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterZipCodeExtFld != null : "fx:id=\"submitterZipCodeExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterZipCodeFld != null : "fx:id=\"submitterZipCodeFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert terminatingBox != null : "fx:id=\"terminatingBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert testFileBox != null : "fx:id=\"testFileBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert wfidFld != null : "fx:id=\"wfidFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";


    }

    /**
     * Accepts any object but only keeps an EFW2FormEditModel. The required markers and the button
     * binding are applied before the model check, so the dialog is still usable as a form even
     * when loading is skipped.
     */
    @Override
    public void initDialog(Object model) throws PRSException {
        if (model instanceof EFW2FormEditModel)
            formModel = (EFW2FormEditModel)model;

        EFW2DialogController dlgController = this;
        UiHelper.setRequired(bsoUserIdFld);
        UiHelper.setRequired(submitterCompanyTINFld);
        UiHelper.setRequired(submitterCompanyNameFld);
        UiHelper.setRequired(submitterCompanyDeliveryAddressFld);
        UiHelper.setRequired(submitterCompanyCityFld);
        UiHelper.setRequired(submitterCompanyStateChoice);
        UiHelper.setRequired(submitterCompanyZipCodeFld);
        UiHelper.setRequired(submitterNameFld);
        UiHelper.setRequired(submitterDeliveryAddressFld);
        UiHelper.setRequired(submitterCityFld);
        UiHelper.setRequired(submitterStateChoice);
        UiHelper.setRequired(submitterZipCodeFld);
        UiHelper.setRequired(contactNameFld);
        UiHelper.setRequired(contactPhoneFld);

        // The binding receives the controller, so it must be built after the required fields
        // exist. Here that holds because FXML injection precedes initDialog.
        this.validityBinding = new EFW2ValidationBinding(this);
        // The dialog pane must define a FINISH button; lookupButton returns null otherwise, and
        // the next line would throw.
        Button okButton = (Button) efw2DialogPane.lookupButton(ButtonType.FINISH);
        // Stops Enter in any text field from firing the submit button.
        okButton.setDefaultButton(false);
        // Once bound, the button's disable property cannot be set directly elsewhere; JavaFX
        // throws if a bound property is set.
        okButton.disableProperty().bind(validityBinding);
        // A missing or wrongly typed model leaves every field empty and both state lists
        // unpopulated.
        if(formModel == null) {
            logger.error("empty model, cannot continue.");
            return;
        }
        dlgController.submissionData=formModel.initSubmissionData();
        // Both state lists are filled before any value is set below, so a stored state name shows
        // as one of the listed entries.
        dlgController.submitterStateChoice.getItems().addAll(Utils.getNames(StateEnum.class));
        dlgController.submitterCompanyStateChoice.getItems().addAll(Utils.getNames(StateEnum.class));
        dlgController.bsoUserIdFld.setText(dlgController.submissionData.getBsoUserId());
        dlgController.contactEmailFld.setText(dlgController.submissionData.getContactEmail());
        dlgController.contactFaxFld.setText(dlgController.submissionData.getContactFax());
        dlgController.contactNameFld.setText(dlgController.submissionData.getContactName());
        dlgController.contactPhoneFld.setText(dlgController.submissionData.getContactPhone());
        dlgController.contactPhoneExtFld.setText(dlgController.submissionData.getContactPhoneExt());
        dlgController.submitterCompanyTINFld.setText(dlgController.submissionData.getTransmitterTIN());
        dlgController.submitterCompanyNameFld.setText(dlgController.submissionData.getSubmitterCompanyName());
        dlgController.submitterCompanyDeliveryAddressFld.setText(dlgController.submissionData.getSubmitterCompanyDeliveryAddress());
        dlgController.submitterCompanyLocationAddressFld.setText((dlgController.submissionData.getSubmitterCompanyLocationAddress()));
        dlgController.submitterCompanyCityFld.setText(dlgController.submissionData.getSubmitterCompanyCity());
        dlgController.submitterCompanyStateChoice.setValue(dlgController.submissionData.getSubmitterCompanyState());
        dlgController.submitterCompanyZipCodeFld.setText(dlgController.submissionData.getSubmitterCompanyZipCode());
        dlgController.submitterCompanyZipCodeExtFld.setText(dlgController.submissionData.getSubmitterCompanyZipCodeExt());
        dlgController.submitterNameFld.setText(dlgController.submissionData.getSubmitterName());
        dlgController.submitterDeliveryAddressFld.setText(dlgController.submissionData.getSubmitterDeliveryAddress());
        dlgController.submitterLocationAddressFld.setText(dlgController.submissionData.getSubmitterLocationAddress());
        dlgController.submitterCityFld.setText(dlgController.submissionData.getSubmitterCity());
        dlgController.submitterStateChoice.setValue(dlgController.submissionData.getSubmitterState());
        dlgController.submitterZipCodeFld.setText(dlgController.submissionData.getSubmitterZipCode());
        dlgController.submitterZipCodeExtFld.setText(dlgController.submissionData.getSubmitterZipCodeExt());

        // The WFID field is editable only while the resubmit box is ticked. saveChanges also
        // ignores its text when the box is clear.
        dlgController.wfidFld.disableProperty().bind(resubmitBox.selectedProperty().not());

        // if entered zip code is found in the database then auto fill the city and state
        dlgController.submitterZipCodeFld.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue == null) {
                return;
            }
            // matches() tests the whole text, so it accepts only zero to five digits; the empty
            // string passes. For example, typing "1234a" fails and the text is put back to "1234".
            // That setText fires the listener again with a value that passes.
            if(!newValue.matches("\\d{0,5}?")) {
                submitterZipCodeFld.setText(oldValue);
            }
            // The lookup runs only at exactly five characters. For example, going from "9021" to
            // "90210" queries the postal table, and on a hit it overwrites whatever city and state
            // the user had entered.
            if(newValue.length() == 5) {
                PostalCode postalCode;
                if( (postalCode = AddressHelper.getInstance().findPostalCode(newValue)) != null) {
                    submitterCityFld.setText(postalCode.getCity());
                    submitterStateChoice.setValue(postalCode.getState());
                }
            }
        });

        // if entered zip code is found in the database then auto fill the city and state
        dlgController.submitterCompanyZipCodeFld.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue == null) {
                return;
            }
            if(!newValue.matches("\\d{0,5}?")) {
                submitterCompanyZipCodeFld.setText(oldValue);
            }

            if(newValue.length() == 5) {
                PostalCode postalCode;
                if( (postalCode = AddressHelper.getInstance().findPostalCode(newValue)) != null) {
                    submitterCompanyCityFld.setText(postalCode.getCity());
                    submitterCompanyStateChoice.setValue(postalCode.getState());
                }

            }
        });

    }

    /**
     * This method must run after a successful initDialog; with formModel or submissionData null,
     * the first access throws NullPointerException. The three check-box flags are written through
     * formModel.getSubmissionData(), while all text and choice values go into submissionData.
     */
    @Override
    public void saveChanges() {
        this.formModel.getSubmissionData().setResubmit(this.resubmitBox.isSelected());
        this.formModel.getSubmissionData().setTerminating(this.terminatingBox.isSelected());
        this.formModel.getSubmissionData().setTest(this.testFileBox.isSelected());
        // When resubmit is off, the WFID is stored as a single space regardless of what the
        // disabled field contains.
        if(this.resubmitBox.isSelected())
            this.formModel.getSubmissionData().setWfid(this.wfidFld.getText());
        else
            this.formModel.getSubmissionData().setWfid(" ");
        this.submissionData.setContactEmail(this.contactEmailFld.getText());
        this.submissionData.setBsoUserId(this.bsoUserIdFld.getText());
        this.submissionData.setContactFax(this.contactFaxFld.getText());
        this.submissionData.setContactName(this.contactNameFld.getText());
        this.submissionData.setContactPhone(this.contactPhoneFld.getText());
        this.submissionData.setContactPhoneExt(this.contactPhoneExtFld.getText());
        this.submissionData.setTransmitterTIN(this.submitterCompanyTINFld.getText());
        this.submissionData.setSubmitterCompanyName(this.submitterCompanyNameFld.getText());
        this.submissionData.setSubmitterCompanyLocationAddress(this.submitterCompanyLocationAddressFld.getText());
        this.submissionData.setSubmitterCompanyDeliveryAddress(this.submitterCompanyDeliveryAddressFld.getText());
        this.submissionData.setSubmitterCompanyCity(this.submitterCompanyCityFld.getText());
        // getValue returns null if the user never picked a state, and that null is stored as is.
        this.submissionData.setSubmitterCompanyState(this.submitterCompanyStateChoice.getValue());
        this.submissionData.setSubmitterCompanyZipCode(this.submitterCompanyZipCodeFld.getText());
        this.submissionData.setSubmitterCompanyZipCodeExt(this.submitterCompanyZipCodeExtFld.getText());
        this.submissionData.setSubmitterName(this.submitterNameFld.getText());
        this.submissionData.setSubmitterLocationAddress(this.submitterLocationAddressFld.getText());
        this.submissionData.setSubmitterDeliveryAddress(this.submitterDeliveryAddressFld.getText());
        this.submissionData.setSubmitterCity(this.submitterCityFld.getText());
        this.submissionData.setSubmitterState(this.submitterStateChoice.getValue());
        this.submissionData.setSubmitterZipCode(this.submitterZipCodeFld.getText());
        this.submissionData.setSubmitterZipCodeExt(this.submitterZipCodeExtFld.getText());
        EFW2DialogController view = this;
        // The company name is used both in the default file name and as a folder name under the
        // workspace.
        String companyName = GLB.COMPANY.getCompanyName();
        // The suggested name is the company name followed by a fixed suffix. For a company named
        // "Demo", the chooser would offer "Demo-EFW2-2026".
        String   newFile =companyName+"-EFW2-2026";
        // Builds workspace/company/Forms/Federal using the platform separator, so the path works
        // on both Windows and Unix-style systems.
        String rootDir = UserSettings.getInstance().getWorkspaceDir()+File.separator+companyName+File.separator+"Forms"+File.separator+"Federal";
        File dir = new File(rootDir);
        // The folder is created before the prompt so the save dialog can open inside it. The
        // boolean result of mkdirs is not checked.
        if(!dir.exists())
            dir.mkdirs();
        String file, fileName;
        // If the user cancels or returns an empty name, formModel keeps whatever file name it had
        // before. Generation below still starts in that case.
        if ((file=UiHelper.promptFileNameToSave(rootDir, newFile, "Text File (*.txt)", "*.txt")) != null && !file.isEmpty()) {
            fileName=file;
            formModel.setFileName(fileName);
        }
        logger.debug("starting generating W2 E-File ......");
        // The task gets the whole controller, so it can read formModel and the package-visible
        // fields.
        EFW2GenerateTask task = new EFW2GenerateTask(view);
        // Wait for generating the file
        ProgressDialog progressDialog = new ProgressDialog(task);
        // Each initStyle call replaces the previous style while the dialog is not yet shown. The
        // UTILITY call further down is therefore the style that takes effect.
        progressDialog.initStyle(StageStyle.TRANSPARENT);

        progressDialog.setGraphic(null);
        progressDialog.initStyle(StageStyle.UTILITY);
        String message = "Generating W2 E-File document, Please Wait.....";
        progressDialog.setContentText(message);
        progressDialog.setTitle("Generate W-2 E-File Document");
        progressDialog.setHeaderText(null);
        // Generation runs off the JavaFX application thread, which stays free to paint and update
        // the progress dialog.
        Thread th = new Thread(task);
        th.start();
        // Blocks saveChanges until the progress dialog closes, so the finish log line and the
        // method's return follow the dialog, not the task start.
        progressDialog.showAndWait();
        logger.debug("Finished Generating W2 E-File document......");


    }
}
