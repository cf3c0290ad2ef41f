/*
 * Controller for the user settings edit dialog. initDialog fills the workspace, email and license
 * fields from UserSettings and keeps Finish disabled while UserSettingsIncompleteBinding reports
 * the form incomplete; the model argument is not used. saveChanges, invoked by
 * UiService.runEditDialog on Finish or Close, writes the values back and makes sure the database
 * folder exists. It then saves the settings file, refreshes the window title, and sets up the
 * company again when the workspace folder changed.
 */
package view;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;

public class UserSettingsDialogController implements IEditDialog 
{
	private static Logger log = LogManager.getLogger(UserSettingsDialogController.class);

    @FXML private ResourceBundle resources;

    @FXML private URL location;
    @FXML private DialogPane userSettingsDialogPane;
    @FXML TextField workspaceDir;
    @FXML TextField email;
    @FXML TextField license;

    // lets the user pick the workspace root folder
    @FXML
    void onWSDirBrowseBtnClicked(MouseEvent event) {
    	// The current text is passed as the starting location; a null result leaves the field
    	// unchanged.
    	String wsdirPath = UiHelper.promptDirectoryLocation("Workspace Root Folder", workspaceDir.getText(), false);
    	if (wsdirPath != null) {
        	workspaceDir.setText(wsdirPath);
    	}
    }
    
    @FXML
    void initialize() {
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert license != null : "fx:id=\"license\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert userSettingsDialogPane != null : "fx:id=\"userSettingsDialogPane\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert workspaceDir != null : "fx:id=\"workspaceDir\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
	}

	@Override
	public void initDialog(Object model) {
		workspaceDir.setText(UserSettings.getInstance().getWorkspaceDir());
		email.setText(UserSettings.getInstance().getEmail());
		license.setText(UserSettings.getInstance().getLicense());
		
		// mark those textboxes as 'required'
		UiHelper.setRequired(workspaceDir);
		UiHelper.setRequired(email);
		UiHelper.setRequired(license);
		
		// bind the "Finish" button on the DialogPane to make sure form is validated
		UserSettingsIncompleteBinding incompleteBinding = new UserSettingsIncompleteBinding(this);
		Button finishBtn = (Button) userSettingsDialogPane.lookupButton( ButtonType.FINISH );
		// Not the default button, so pressing Enter does not fire Finish.
		finishBtn.setDefaultButton(false);
		// Bound rather than set once, so Finish becomes enabled as soon as the binding reports the
		// form complete.
		finishBtn.disableProperty().bind(incompleteBinding);
		
		Stage dlgStage = (Stage) userSettingsDialogPane.getScene().getWindow();
		dlgStage.setTitle("Payroll4US Setup");
	}

	@Override
	public void saveChanges() {
		String wsFolder = this.workspaceDir.getText();
		if (wsFolder == null || wsFolder.isEmpty()) {
			log.warn("Empty workspace directory..");
			return;
		}

		// remove trailing '/' on text to avoid make directory issue
		if (wsFolder.charAt(wsFolder.length()-1) == '/') {
			// Only one trailing '/' is removed: "/home/ws/" becomes "/home/ws", "/home/ws//"
			// becomes "/home/ws/", and "/" becomes empty and is rejected.
			wsFolder = wsFolder.substring(0, wsFolder.length()-1);
			if (wsFolder.isEmpty()) {
				log.warn("Empty workspace directory after removing trsiling '/'..");
				return;
			}
		}
		 
		// Read before overwriting so the company is set up again below only on a real change.
		String oldDir = UserSettings.getInstance().getWorkspaceDir();
		// The in-memory settings change before the folder check, so a failed check returns without
		// writing the file while these values stay updated.
		UserSettings.getInstance().setWorkspaceDir(wsFolder);
		UserSettings.getInstance().setEmail(email.getText());
		UserSettings.getInstance().setLicense(license.getText());
		String dbDir = UserSettings.getInstance().getDbDir();
		File f = new File(dbDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The result of mkdirs is not checked; this test catches both a failed create and a path
		// that exists as a file.
		if (!f.isDirectory()) {
			UiService.alert("Error creating directory for DB in workspace",
					"Please make sure you have permissions to create directory - " + dbDir);
			return;
		}
		
		// validation passed here. Now we can save the settings.
		UserSettings.getInstance().saveToSettingsFile();
		UiService.getInstance().setAppTitle();

		// set up the company again if workspace dir changed
		if (!Objects.equals(oldDir, wsFolder)) {
			// Objects.equals also handles a null previous workspace, which counts as a change.
			UiService.getInstance().setupAndSelectCompanyIfOne(true);
		}
	}
	
}
