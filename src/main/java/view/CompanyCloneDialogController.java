/*
 * Dialog controller that copies one company's database file into a new file named by the user,
 * then switches the main window to the copy. initDialog fills the combo box from the saved company
 * list and keeps FINISH disabled until both a source company and a new name are given. saveChanges
 * builds both paths under the database directory and checks them with DbService.validateCloneDB.
 * It asks before overwriting an existing file, then clones and disconnects. After reloading the
 * main window, it renames GLB.COMPANY and clears its federal and state id numbers.
 */
package view;

import base.PRSException;

import dbaccess.CompanyDao;
import dbaccess.DbService;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;
import util.Utils;

public class CompanyCloneDialogController implements IEditDialog {
	private static Logger logger = LogManager.getLogger(CompanyCloneDialogController.class);
	
    @SuppressWarnings("unused")
	@FXML
    private ResourceBundle resources;

    @SuppressWarnings("unused")
    @FXML
    private URL location;

    @SuppressWarnings("unused")
	@FXML
    private ComboBox<String> companyList;

    @SuppressWarnings("unused")
	@FXML
    private DialogPane companyClonePane;

    @SuppressWarnings("unused")
	@FXML
    private TextField companyNameFld;

    @SuppressWarnings("unused")
	@FXML
    void initialize() {
        // These checks run only when assertions are enabled with -ea.
        assert companyList != null : "fx:id=\"companyList\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";
        assert companyClonePane != null : "fx:id=\"companyClonePane\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";
        assert companyNameFld != null : "fx:id=\"companyNameFld\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";
    }

	@Override
	public void initDialog(Object param) throws PRSException {
		Button okButton = (Button)companyClonePane.lookupButton(ButtonType.FINISH);
		// Not the default button, so pressing Enter does not finish the dialog.
		okButton.setDefaultButton(false);

		// binding disable property of OK button
		okButton.disableProperty().bind(companyList.valueProperty().isNull()
			.or(companyNameFld.textProperty().isEmpty()));		

		// load company list
		List<String> companyDBs = UserSettings.loadCompanyList();
		// Each saved company entry becomes one choice in the source list.
		ObservableList<String> companyItems = FXCollections.observableArrayList(companyDBs);
		companyList.setItems(companyItems);
		
		// The pane must already be in a scene attached to a window, or getScene() yields null
		// here.
		Stage dialogStage = (Stage)companyClonePane.getScene().getWindow();
		dialogStage.setTitle("Clone a New Company");
	}

	@Override
	public void saveChanges() {
		logger.info("saving new company info...");
		// Repeats the button binding's check in case saveChanges is reached without it.
		if(Utils.isEmpty(companyNameFld.getText()) || Utils.isEmpty(companyList.getValue())) {
			logger.warn("conpany name [{}] or company selection [{}] is invalid", 
				companyNameFld.getText(), companyList.getValue());
			return;
		}
		
		// Both files sit in the same directory. With dbDir "/data", source "acme" and name
		// "acme2", the paths are "/data/acme" and "/data/acme2".
		String sourceFilePath = UserSettings.getInstance().getDbDir() + File.separator + companyList.getValue();
		String targetFilePath = UserSettings.getInstance().getDbDir() + File.separator + companyNameFld.getText();
		int errCode = DbService.validateCloneDB(sourceFilePath, targetFilePath);
		// Code 1 rejects the name, code 2 means the source file is missing, and code 3 means the
		// target exists and needs confirmation. Any other code goes straight to the clone.
		if(errCode == 1) {
			UiService.alert("Invalid Company Name", "Please choose a valid company name");
			return;
		} else if(errCode == 2) {
			UiService.alert("Template DB File Error", "The template DB file does not exist");
			return;
		} else if(errCode == 3) {
			if(!UiService.confirm("Copying File", 
				"The company - \"" + companyNameFld.getText() + "\" already exists. Do you want to overwrite?")) {
				return;
			}
		}
		
		// clone DB
		if(DbService.cloneDB(sourceFilePath, targetFilePath)) {
			// update cloned DB
			DbService.getInstance().disconnect();

			// GLB.COMPANY is read only after the main window has been reloaded with the new name,
			// so the rename and cleared ids apply to the company that reload left loaded.
			UiService uiService = UiService.getInstance();
			uiService.reloadMainWin(companyNameFld.getText());
			
			CompanyDao company = GLB.COMPANY;
			if(company != null) {
				company.setCompanyName(companyNameFld.getText());
				// The copy starts without the source company's federal and state id numbers.
				company.setFederalEmployerIdNumber(null);
				company.setStateIdNumber(null);
				DbService.getInstance().updateRecord(company);
			}
		}
	}
}
