/*
 * Drives a JavaFX dialog for importing companies from a CSV file. The user picks a file and maps
 * each file column to a company field through a combo box in the table, and can step through
 * sample rows to preview values. initialize sets up the table. initDialog must then run to create
 * the shared CompanyImportEditModel and bind the finish button to its validity. Browsing or
 * entering a file name parses it through loadImportFile. saveChanges pushes the row range,
 * defaults and overwrite flag into the model, then either updates the selected company or creates
 * new ones.
 */
package view;

import base.FederalCompanyFilingType;
import base.PayPeriod;

import field.CompanyFieldEnum;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import model.CompanyImportEditModel;
import model.GLB;
import model.ImportColumnMapping;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;
import util.Utils;

public class CompanyImportDialogController implements IEditDialog {

	private static Logger logger = LogManager.getLogger(CompanyImportDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane companyImportDialogPane;

	@FXML
	private TextField importFileName;

	@FXML
	private Button leftBtn;

	@FXML
	private Button rightBtn;

	@FXML
	private TableView<ImportColumnMapping> fieldMappingTable;

	@FXML
	private TableColumn<ImportColumnMapping, Integer> colNumber;

	@FXML
	private TableColumn<ImportColumnMapping, String> fileColumn;

	@FXML
	private TableColumn<ImportColumnMapping, StringProperty> matchedField;

	@FXML
	private TableColumn<ImportColumnMapping, String> exampleValue1;

	@FXML
	private TableColumn<ImportColumnMapping, String> exampleValue2;

	@FXML
	Label errorDetails;

	@FXML
	private TextField firstRowField;

	@FXML
	private TextField lastRowField;

	@FXML
	private ComboBox<String> payFrequencyBox;

	@FXML
	private ComboBox<String> federalCompanyTypeBox;

	@FXML
	private CheckBox overwriteBox;

	/**
	 * Assigned only in initDialog; every handler and the combo box cells read the parsed rows,
	 * column mappings and import settings from it.
	 */
	CompanyImportEditModel editModel;

	/**
	 * Preview row position, 1 while the first sample is shown and at most getRows().size() - 1; -1
	 * means no file has parsed, which makes both arrow handlers do nothing.
	 */
	private int currentRow = -1;

	/**
	 * Static, so the folder of the last chosen file is remembered across every instance of this
	 * dialog.
	 */
	private static File lastDirectory = null;

	@FXML
	void initialize() {
		assert colNumber != null : "fx:id=\"colNumber\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert exampleValue1 != null : "fx:id=\"exampleValue1\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert exampleValue2 != null : "fx:id=\"exampleValue2\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert fieldMappingTable != null : "fx:id=\"fieldMappingTable\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert fileColumn != null : "fx:id=\"fileColumn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert companyImportDialogPane != null : "fx:id=\"companyImportDialogPane\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert importFileName != null : "fx:id=\"importFileName\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert leftBtn != null : "fx:id=\"leftBtn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert matchedField != null : "fx:id=\"matchedField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert federalCompanyTypeBox != null : "fx:id=\"federalCompanyTypeBox\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert payFrequencyBox != null : "fx:id=\"payFrequencyBox\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert rightBtn != null : "fx:id=\"rightBtn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";

		final CompanyImportDialogController controller = this;

		colNumber.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, Integer>("colNo"));
		controller.fileColumn.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("columnName"));
		controller.exampleValue1.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue1"));
		controller.exampleValue2.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue2"));

		// The cell value is the row's StringProperty itself, wrapped in a constant binding, so the
		// cell factory below can bind a combo box straight to it.
		controller.matchedField.setCellValueFactory(features -> {
			final StringProperty property = features.getValue().getFieldName();
			return Bindings.createObjectBinding(() -> property);
		});

		controller.matchedField.setCellFactory((final TableColumn<ImportColumnMapping, StringProperty> row) -> {

			TableCell<ImportColumnMapping, StringProperty> cell = new TableCell<>();
			// editModel is read when each cell is built, not during initialize, so initDialog must
			// have assigned it before the table creates its cells; each cell owns its own combo
			// box.
			final ComboBox<String> box = new ComboBox(editModel.getFieldList());
			box.setPrefWidth(180);

			box.getStyleClass().add("combo-box-table-cell-transparent");

			box.setButtonCell(new CompanyImportCell(CompanyImportDialogController.this));

			// keep the combo box bound to the property of the row currently shown in this cell
			cell.itemProperty().addListener((ObservableValue<? extends StringProperty> obs, StringProperty oldItem,
					StringProperty newItem) -> {
				// Cells are reused as rows scroll, so the previous row's property must be unbound
				// first, or one box would write to two rows.
				if (oldItem != null) {
					box.valueProperty().unbindBidirectional(oldItem);
				}
				if (newItem != null) {
					box.valueProperty().bindBidirectional(newItem);
				}
			});

			// Empty cells show no combo box; only rows holding a mapping get one.
			cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(box));

			return cell;
		});
		// Navigation stays off until a file parses with more than one preview row.
		controller.leftBtn.setDisable(true);
		controller.rightBtn.setDisable(true);

		controller.overwriteBox.setSelected(true);
	}

	@Override
	public void initDialog(Object obj) {

		// The pane must already be in a window, so this runs after the dialog is shown.
		final Stage stage = (Stage) companyImportDialogPane.getScene().getWindow();
		stage.setTitle("Import Companies");

		editModel = new CompanyImportEditModel();
		final Button okButton = (Button) companyImportDialogPane.lookupButton(ButtonType.FINISH);
		// Finish stays disabled until the model reports a valid mapping.
		okButton.disableProperty().bind(editModel.getValid().not());

		payFrequencyBox.setItems(FXCollections.observableArrayList(PayPeriod.getDescriptions()));
		// set default
		payFrequencyBox.getSelectionModel().select(0);

		federalCompanyTypeBox.setItems(FXCollections.observableArrayList(FederalCompanyFilingType.getFederalCompanyFilingType()));
		// The first filing type becomes the default, like the pay frequency above.
		federalCompanyTypeBox.getSelectionModel().select(0);

	}

	@FXML
	void onBrowseButtonClicked(MouseEvent event) {

		final CompanyImportDialogController controller = this;
		String fileName = null;
		File selectedImportFile = null;

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Company Import CSV File");

		// The first browse falls back to the workspace folder from user settings.
		if (lastDirectory == null) {
			lastDirectory = new File(UserSettings.getInstance().getWorkspaceDir());
		}

		if (!lastDirectory.exists()) {
			UiService.alert("Directory does not exist or has no access permissions",
					"Please select a valid directory!");
		} else {
			if (lastDirectory.isDirectory()) {
				fileChooser.setInitialDirectory(lastDirectory);
			}

			selectedImportFile = fileChooser.showOpenDialog(null);
			if (selectedImportFile != null && selectedImportFile.exists()) {
				fileName = selectedImportFile.getAbsolutePath();
				// Keeps the chosen file's parent folder so the next browse opens there.
				lastDirectory = new File(selectedImportFile.getParentFile().getAbsolutePath());
				logger.info("Import file selected:[" + fileName + "]");
			}

			controller.importFileName.setText(fileName);
			controller.editModel.setImportFileName(fileName);
		}
		loadImportFile();

	}

	@FXML
	void onLeftButtonClicked(MouseEvent event) {
		// Moves back one sample row. Example: with 4 rows and currentRow 2, it becomes 1, left is
		// disabled, right is enabled since 2 < 4, and setExampleValues(0) fills the preview
		// columns.
		if (currentRow > 1) {
			currentRow--;
			if (currentRow == 1) {
				leftBtn.setDisable(true);
			}
			if (currentRow + 1 < editModel.getRows().size()) {
				rightBtn.setDisable(false);
			} else {
				rightBtn.setDisable(true);
			}
			editModel.setExampleValues(currentRow - 1);
			fieldMappingTable.refresh();
		}
	}

	@FXML
	void onRightButtonClicked(MouseEvent event) {
		// Moves forward while another row exists. Example: with 3 rows and currentRow 1, it
		// becomes 2, and since 3 >= 3 right is disabled; setExampleValues(1) shows that row.
		if (currentRow > 0 && currentRow + 1 < editModel.getRows().size()) {
			currentRow++;
			if (currentRow + 1 >= editModel.getRows().size()) {
				rightBtn.setDisable(true);
			}
			leftBtn.setDisable(false);
			editModel.setExampleValues(currentRow - 1);
			fieldMappingTable.refresh();
		}
	}

	@FXML
	void onImportFileNameAction(ActionEvent event) {
		final String fileName = importFileName.getText();
		// Empty or null text is ignored, so no parse is attempted.
		if (fileName == null || fileName.isEmpty()) {
			return;
		}
		editModel.setImportFileName(fileName);
		logger.info("Import file name action:[" + fileName + "]");

		loadImportFile();
	}

	private void loadImportFile() {
		if (!editModel.parseCSVImportFile()) {
			// After a failed parse, currentRow -1 makes both arrow handlers do nothing until a
			// file parses.
			currentRow = -1;
			UiService.alert("Error Importing Companies", editModel.getErrorMsg());
			return;
		}

		fieldMappingTable.setItems(editModel.getMappingList());
		if (editModel.getRows().size() > 0) {
			currentRow = 1;
			firstRowField.setText("1");
			lastRowField.setText(editModel.getNumberOfRows() + "");
		}
		// Example: with 2 rows only one sample can be shown, so right stays disabled; with 3 rows
		// it is enabled.
		rightBtn.setDisable(editModel.getRows().size() <= 2);
	}

	@Override
	public void saveChanges() {

		int num = Utils.stringToInt(firstRowField.getText());
		// A row number outside 1..getNumberOfRows() is skipped and the model keeps its own start
		// row. For example, with 50 rows, 0 or 60 changes nothing.
		if (num > 0 && num <= editModel.getNumberOfRows()) {
			editModel.setStartRow(num);
		}
		num = Utils.stringToInt(lastRowField.getText());
		if (num > 0 && num <= editModel.getNumberOfRows()) {
			editModel.setEndRow(num);
		}
		editModel.setDefaultPayFrequency(payFrequencyBox.getValue());
		editModel.setDefaultCompanyFilingType(federalCompanyTypeBox.getValue());
		editModel.setOverwrite(overwriteBox.isSelected());
		// A negative mapped column means no file column is mapped to company name. The rows then
		// update the company held in GLB.COMPANY instead of creating companies, so one must be
		// selected.
		if (CompanyFieldEnum.CompanyName.getMappedCol() < 0) {
			// check that the selected company is not null
			if (GLB.COMPANY == null) {
				UiService.alert("Company Import Error", "Cannot Import - No Column for Company name");
				return;
			}
			editModel.updateCompany();
			UiService.notify("Company Import Completed",
					"Successfully loaded records: " + editModel.getSuccessRows() + ", failed records: "
							+ editModel.getFailureRows());
			return;
		}
		// Company name is mapped, so each row creates a company.
		editModel.createCompany();

		UiService.notify("Company Import Completed", "Successfully loaded records: " + editModel.getSuccessRows()
				+ ", failed records: " + editModel.getFailureRows());
	}

}
