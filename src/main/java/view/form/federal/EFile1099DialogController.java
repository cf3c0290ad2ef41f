/*
 * Collects the submitter, contact and resubmission details for a 1099 electronic filing and then
 * starts generating the e-file. initDialog must run first: it creates the edit model, loads the
 * saved submission data into the fields, binds the Finish button to a validation binding and sets
 * up the ZIP code listener. saveChanges copies the check boxes into the model's submission data
 * and the text fields into the same data object that initDialog loaded. It then asks for an output
 * file name and runs EFile1099GenerateTask on a background thread behind a modal progress dialog.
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
import model.form.EFile1099EditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ProgressDialog;
import util.UserSettings;
import util.Utils;

import view.IEditDialog;
import view.UiHelper;

public class EFile1099DialogController implements IEditDialog  {
	
	/**
	 * Logs when generation starts and finishes.
	 */
	static Logger logger = LogManager.getLogger(EFile1099DialogController.class); 
	
	/**
	 * Created anew on each initDialog call, and passed to the generate task through this
	 * controller, so saveChanges must not run before initDialog.
	 */
	protected EFile1099EditModel editModel;
	/**
	 * Data object returned by the edit model; it fills the fields in initDialog and receives the
	 * edited values in saveChanges.
	 */
	private EFileDataDao dataDao = null;
	/**
	 * Drives the Finish button's disabled state; it is built with this controller so it can reach
	 * the dialog's fields.
	 */
	private EFile1099ValidationBinding disableBinding;				
	 
	@FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TextField contactEmailFld;

    @FXML
    private TextField contactFaxFld;

    /**
     * The ten fields without the private modifier are exactly the ten marked required in
     * initDialog, which lets same-package classes given this controller reach them.
     */
    @FXML
    TextField contactNameFld;

    @FXML
    private TextField contactPhoneExtFld;

    @FXML
    TextField contactPhoneFld;

    @FXML
    private DialogPane ef1099DialogPane;

    @FXML
    private CheckBox resubmitBox;
    
    @FXML
    private CheckBox terminatingBox;
    
    @FXML
    private CheckBox testFileBox;

    @FXML
    TextField submitterCompanyCityFld;

    @FXML
    TextField submitterCompanyDeliveryAddressFld;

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
    TextField submitterNameFld;

    @FXML
    TextField tccFld;

    @FXML
    private TextField wfidFld;

   
    /**
     * Called by the FXML loader after injection; the asserts only run when the JVM has assertions
     * enabled.
     */
    @FXML
    void initialize() {
        assert contactEmailFld != null : "fx:id=\"contactEmailFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactFaxFld != null : "fx:id=\"contactFaxFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactNameFld != null : "fx:id=\"contactNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactPhoneExtFld != null : "fx:id=\"contactPhoneExtFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactPhoneFld != null : "fx:id=\"contactPhoneFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert ef1099DialogPane != null : "fx:id=\"ef1099DialogPane\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert resubmitBox != null : "fx:id=\"resubmitBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyCityFld != null : "fx:id=\"submitterCompanyCityFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyDeliveryAddressFld != null : "fx:id=\"submitterCompanyDeliveryAddressFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyNameFld != null : "fx:id=\"submitterCompanyNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyStateChoice != null : "fx:id=\"submitterCompanyStateChoice\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyTINFld != null : "fx:id=\"submitterCompanyTINFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyZipCodeExtFld != null : "fx:id=\"submitterCompanyZipCodeExtFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyZipCodeFld != null : "fx:id=\"submitterCompanyZipCodeFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterNameFld != null : "fx:id=\"submitterNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert tccFld != null : "fx:id=\"tccFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert terminatingBox != null : "fx:id=\"terminatingBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert testFileBox != null : "fx:id=\"testFileBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert wfidFld != null : "fx:id=\"wfidFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
    }

	@Override
	public void initDialog(Object model) throws PRSException {
		
		// create submit data model
	    editModel = new EFile1099EditModel();
	    // The returned object is kept so saveChanges can write into the same instance that
	    // supplied the initial field values.
	    dataDao = editModel.initSubmissionData();

		//
		// required fields
		//
		UiHelper.setRequired(tccFld);
	    // Each required control is marked through UiHelper so the user can see which entries the
	    // form needs.
	    UiHelper.setRequired(submitterCompanyTINFld);
	    UiHelper.setRequired(submitterCompanyNameFld);
	    UiHelper.setRequired(submitterCompanyDeliveryAddressFld);
	    UiHelper.setRequired(submitterCompanyCityFld);
	    UiHelper.setRequired(submitterCompanyStateChoice);
	    UiHelper.setRequired(submitterCompanyZipCodeFld);
	    UiHelper.setRequired(submitterNameFld);
	    UiHelper.setRequired(contactNameFld);
	    UiHelper.setRequired(contactPhoneFld);


		//
		// enable disable buttons
		//
		disableBinding = new EFile1099ValidationBinding(this);
		// Finish is the dialog's confirm button; it stays disabled while the validation binding is
		// true.
		Button btn = (Button)ef1099DialogPane.lookupButton(ButtonType.FINISH);
		
		// Turned off so pressing Enter in a text field cannot complete the dialog.
		btn.setDefaultButton(false);
		btn.disableProperty().bind(disableBinding);
		
		//
		// populate address info
		//
		submitterCompanyStateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));
		
		//
		// populate existing data
		//
		contactEmailFld.setText(dataDao.getContactEmail());
		contactFaxFld.setText(dataDao.getContactFax());
		contactNameFld.setText(dataDao.getContactName());
		contactPhoneFld.setText(dataDao.getContactPhone());
		contactPhoneExtFld.setText(dataDao.getContactPhoneExt());
		// The company TIN field is loaded from the transmitter TIN and written back to it in
		// saveChanges.
		submitterCompanyTINFld.setText(dataDao.getTransmitterTIN());
		submitterCompanyNameFld.setText(dataDao.getSubmitterCompanyName());
		submitterCompanyDeliveryAddressFld.setText(dataDao.getSubmitterCompanyDeliveryAddress());
		submitterCompanyCityFld.setText(dataDao.getSubmitterCompanyCity());
		// Sets the saved state name on the choice box, whose items were just filled from StateEnum
		// names.
		submitterCompanyStateChoice.setValue(dataDao.getSubmitterCompanyState());
		submitterCompanyZipCodeFld.setText(dataDao.getSubmitterCompanyZipCode());
		submitterCompanyZipCodeExtFld.setText(dataDao.getSubmitterCompanyZipCodeExt());
		submitterNameFld.setText(dataDao.getSubmitterName());
		
		//
		// disable wfidFld if Resubmit is not checked ( NO )
		//
		wfidFld.disableProperty().bind(resubmitBox.selectedProperty().not());
		
		//
		// add listeners
		//
		submitterCompanyZipCodeFld.textProperty().addListener((observable, oldValue, newValue) -> {
			
			// oldVal is kept so a rejected edit can be undone.
			String oldVal = oldValue;
			String newVal = newValue;

			// A null new value is ignored.
			if(newVal == null) {
				return;
			}
				
			// matches() needs the whole text to be zero to five digits; anything else, such as
			// "1234a" or a sixth digit, restores the previous text.
			if (!newVal.matches("\\d{0,5}?")) {
				submitterCompanyZipCodeFld.setText(oldVal);
			}
			// When the fifth digit is typed, the postal code lookup fills city and state; if the
			// code is not found, both fields stay as they were.
			if(newVal.length() == 5) {
				PostalCode postalCode;
				if ((postalCode = AddressHelper.getInstance().findPostalCode(newVal)) != null) {
					submitterCompanyCityFld.setText(postalCode.getCity());
					submitterCompanyStateChoice.setValue(postalCode.getState());
				}
			}
		});

	}

	/**
	 * Stores the dialog values in the submission data and generates the 1099 e-file.
	 * 
	 */
	@Override
	public void saveChanges() {
	    //
		//Set Check boxes
		//
		editModel.getSubmissionData().setResubmit(resubmitBox.isSelected());
		// The three flags go into the edit model's submission data, not into dataDao.
		editModel.getSubmissionData().setTerminating(terminatingBox.isSelected());
		editModel.getSubmissionData().setTest(testFileBox.isSelected());
		
		//
		// resubmit and W F I D set to blank if not resubmitted
		//
		if(resubmitBox.isSelected()) {
			// WFID is only taken from the field when resubmitting; the field is disabled
			// otherwise.
			editModel.getSubmissionData().setWfid(wfidFld.getText());
		} else {
			// Without resubmission the WFID is set to a single space, not an empty string.
			editModel.getSubmissionData().setWfid(" ");
		}
	    
		// Field values are written back in full, whether or not they changed, so the data object
		// ends up matching the dialog.
		dataDao.setContactEmail(contactEmailFld.getText());
		dataDao.setTransmitterControlCode(tccFld.getText());
		dataDao.setContactFax(contactFaxFld.getText());
		dataDao.setContactName(contactNameFld.getText());
		dataDao.setContactPhone(contactPhoneFld.getText());          
		dataDao.setContactPhoneExt(contactPhoneExtFld.getText());  
		dataDao.setTransmitterTIN(submitterCompanyTINFld.getText()); 
		dataDao.setSubmitterCompanyName(submitterCompanyNameFld.getText());
		dataDao.setSubmitterCompanyDeliveryAddress(submitterCompanyDeliveryAddressFld.getText()); 
		dataDao.setSubmitterCompanyCity(submitterCompanyCityFld.getText());
		dataDao.setSubmitterCompanyState(submitterCompanyStateChoice.getValue());
		dataDao.setSubmitterCompanyZipCode(submitterCompanyZipCodeFld.getText());
		dataDao.setSubmitterCompanyZipCodeExt(submitterCompanyZipCodeExtFld.getText());
		dataDao.setSubmitterName(submitterNameFld.getText());

		//
		// prepare file 
		//
		String fileName, companyName;
		// Default name is the current company name plus a fixed suffix; companyName is also reused
		// for the folder path.
		fileName = (companyName = GLB.COMPANY.getCompanyName()) + "-EF1099-2026";
		// Output folder is workspace/company/Forms/Federal.
		String dir = UserSettings.getInstance().getWorkspaceDir()+ File.separator + companyName + File.separator + "Forms" + File.separator + "Federal";
		File flOutput = new File(dir);
		// mkdirs creates any missing parent folders so the save prompt can open in this folder.
		if(!flOutput.exists()) {
			flOutput.mkdirs();
		}
		
		//
		// show save file dialog
		//
		if(((fileName = UiHelper.promptFileNameToSave(dir, fileName, "Text File (*.txt)", "*.txt")) != null) && !fileName.isEmpty()) {
			// The chosen name is stored only when the prompt returns a non-empty value; otherwise
			// the edit model keeps whatever file name it already had, and generation still
			// continues below.
			editModel.setFileName(fileName);
		}
		
		logger.debug("starting generating 1099 E-File ......");
		// The task gets this controller so it can reach the edit model and the data filled in
		// above.
		EFile1099GenerateTask generateTask = new EFile1099GenerateTask(this);

        ProgressDialog progDialog;
        (progDialog = new ProgressDialog(generateTask)).initStyle(StageStyle.TRANSPARENT);
        progDialog.setGraphic(null);
        progDialog.initStyle(StageStyle.UTILITY);
        progDialog.setContentText("Generating 1099 E-File document, Please Wait.....");
        progDialog.setTitle("Generate 1099 E-File Document");
        progDialog.setHeaderText(null);
		

        // The task runs on its own thread so the JavaFX thread stays free to show and update the
        // progress dialog.
        new Thread(generateTask).start();
		
        // Blocks saveChanges until the progress dialog is closed, so the finish log line follows
        // the dialog.
        progDialog.showAndWait();
		logger.debug("Finished Generating 1099 E-File document......");
		
	}

}
