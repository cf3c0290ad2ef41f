/*
 * Fills the About dialog's title, version and build-time labels from a Version object when FXML
 * loading calls initialize. initDialog, which needs the pane already attached to a scene and
 * window, makes the window non-modal and closes it once it loses focus or a click lands while the
 * pane is unfocused.
 */
package view;

import application.Version;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialogController implements IEditDialog {

	private static Logger logger = LogManager.getLogger(AboutDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private DialogPane aboutPane;

	@FXML
	private URL location;

	@FXML
	private Label buildTimeLbl;

	@FXML
	private Label titleLbl;

	@FXML
	private Label versionLbl;

	@FXML
	void initialize() {
		assert this.buildTimeLbl != null : "fx:id=\"buildTimeLbl\" was not injected: check your FXML file 'AboutDialog.fxml'.";
		assert this.titleLbl != null : "fx:id=\"titleLbl\" was not injected: check your FXML file 'AboutDialog.fxml'.";
		assert this.versionLbl != null : "fx:id=\"versionLbl\" was not injected: check your FXML file 'AboutDialog.fxml'.";
		Version version = new Version();
		this.titleLbl.setText(version.getAppTitle());
		this.versionLbl.setText("Version:" + version.getAppVersion());
		this.buildTimeLbl.setText("Build Time: " + version.getAppBuildTime());
	}

	@Override
	public void initDialog(Object dao) {
		// The window is reached through the pane's scene, so this throws a null pointer if the
		// dialog has not been placed in a scene yet.
		Stage window = (Stage) this.aboutPane.getScene().getWindow();
		// JavaFX only accepts initModality before the stage is first shown, so initDialog must run
		// before the dialog is displayed.
		window.initModality(Modality.NONE);
		window.focusedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue) {
				window.close();
			}
		});

		this.aboutPane.getScene().addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
			if (!this.aboutPane.isFocused()) {
				window.close();
			}
		});
	}

	@Override
	public void saveChanges() {
		// Only logs the pane and its scene; nothing is stored.
		logger.info("aboutPane=" + this.aboutPane);
		logger.info("aboutPane.scene=" + this.aboutPane.getScene());
	}
}
