/*
 * Drives a dialog that maps the columns of a time-sheet file onto the fields of a
 * TimeSheetTemplate. initialize fills every column box from one shared list of column labels and
 * offers only variable, employee-paid deduction categories. initDialog then takes the given
 * template or the saved one, shows it, and hooks listeners that write each edit back into that
 * same template. A column label may be chosen in only one box at a time, checked against
 * columnBoxes. Browsing or parsing reads a file's header into the template and refreshes the
 * controls, and saveChanges hands the template to TimeSheetHelper.
 */
package view;

import dbaccess.CompanyDeductionCategoryDao;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetReader;
import timesheet.TimeSheetTemplate;

import util.UserSettings;
import util.Utils;

public class TimeSheetSetupDialogController implements IEditDialog {
	private static Logger logger = LogManager.getLogger(TimeSheetSetupDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane timeSheetSetupDialogPane;

	@FXML
	private TextField timeSheetFileName;

	@FXML
	private Button parseBtn;

	@FXML
	private TextField minNetPayField;
	
	@FXML
	private TextField maxHoursField;

	@FXML
	ChoiceBox<String> fullNameColumn;

	@FXML
	ChoiceBox<String> lastNameColumn;

	@FXML
	ChoiceBox<String> firstNameColumn;

	@FXML
	private ChoiceBox<String> payTypeColumn;

	@FXML
	ChoiceBox<String> payQtyColumn;

	@FXML
	ChoiceBox<String> payRateColumn;

	@FXML
	private ChoiceBox<String> cashTipsColumn;

	@FXML
	private ChoiceBox<String> paycheckTipsColumn;

	@FXML
	private ChoiceBox<CompanyDeductionCategoryDao> deductionName1;

	@FXML
	private ChoiceBox<String> deductionColumn1;

	@FXML
	private ChoiceBox<CompanyDeductionCategoryDao> deductionName2;

	@FXML
	private ChoiceBox<String> deductionColumn2;

	@FXML
	private Label errorDetails;

	private Button finishButton;

	private File selectedFile = null;
	private TimeSheetTemplate template = null;
    /**
     * One list backs all ten column boxes, so each offers the same labels from
     * TimeSheetTemplate.cols.
     */
    private final ObservableList<String> columnNames = FXCollections.observableArrayList(TimeSheetTemplate.cols);
	/**
	 * Holds whatever list GLB.DEDUCTIONS refers to when the controller is built; both the choice
	 * filter and findDeductionCategory read it.
	 */
	private List<CompanyDeductionCategoryDao> deductionCategories = GLB.DEDUCTIONS;
	/**
	 * Shared by both deduction-name boxes; its first entry is null so a deduction can be left
	 * unset.
	 */
	private ObservableList<CompanyDeductionCategoryDao> deductionChoices = FXCollections.observableArrayList();
	
	/**
	 * Stays null until the end of initDialog and is nulled again inside populateFields; while it
	 * is null, validateUniqueColumn accepts any value, so values set from the template skip the
	 * duplicate check.
	 */
	private List<ChoiceBox<String>> columnBoxes = null;

	@FXML
	void initialize() {
		// These checks run only when the JVM has assertions enabled; otherwise a missing injection
		// shows up at the field's first use.
		assert timeSheetSetupDialogPane != null : "fx:id=\"timeSheetSetupDialogPane\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert fullNameColumn != null : "fx:id=\"fullNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert firstNameColumn != null : "fx:id=\"firstNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert lastNameColumn != null : "fx:id=\"lastNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert payTypeColumn != null : "fx:id=\"payTypeColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert payQtyColumn != null : "fx:id=\"payQtyColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert payRateColumn != null : "fx:id=\"payRateColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert cashTipsColumn != null : "fx:id=\"cashTipsColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert paycheckTipsColumn != null : "fx:id=\"paycheckTipsColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert minNetPayField != null : "fx:id=\"minNetPayField\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert maxHoursField != null : "fx:id=\"maxHoursField\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert deductionName1 != null : "fx:id=\"deductionName1\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert deductionColumn1 != null : "fx:id=\"deductionColumn1\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert deductionName2 != null : "fx:id=\"deductionName2\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert deductionColumn2 != null : "fx:id=\"deductionColumn2\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert timeSheetFileName != null : "fx:id=\"timeSheetFileName\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		assert parseBtn != null : "fx:id=\"parseBtn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
		
		UiHelper.setRequired(payRateColumn);
		UiHelper.setRequired(payQtyColumn);
		UiHelper.setCurrencyField(minNetPayField);
		UiHelper.setIntegerField(maxHoursField);

		fullNameColumn.setItems(columnNames);
		firstNameColumn.setItems(columnNames);
		lastNameColumn.setItems(columnNames);
		payTypeColumn.setItems(columnNames);
		payRateColumn.setItems(columnNames);
		payQtyColumn.setItems(columnNames);
		cashTipsColumn.setItems(columnNames);
		paycheckTipsColumn.setItems(columnNames);
		deductionColumn1.setItems(columnNames);
		deductionColumn2.setItems(columnNames);

		// populate deduction name
		deductionChoices.add(null);
		// Only categories whose paidBy is Employee and whose deductionMethod is Variable, compared
		// ignoring case, are offered; the others can still be returned by findDeductionCategory.
		for (CompanyDeductionCategoryDao cat : deductionCategories) {
			if ("Employee".equalsIgnoreCase(cat.getPaidBy()) && "Variable".equalsIgnoreCase(cat.getDeductionMethod())) {
				deductionChoices.add(cat);
			}
		}
		deductionName1.setItems(deductionChoices);
		deductionName1.setConverter(new DeductionTitleConverter(this));
		deductionName2.setItems(deductionChoices);
		deductionName2.setConverter(new SecondDeductionTitleConverter(this));
	}

	/**
	 * Accepts a TimeSheetTemplate to edit, or anything else, including null, to load the saved
	 * template. It must run after the pane is in a window, since it looks up the FINISH button and
	 * casts the scene's window to a Stage.
	 */
	@Override
	public void initDialog(Object obj) {
		if (obj instanceof TimeSheetTemplate) {
			template = (TimeSheetTemplate) obj;
			String filename;
			// The saved file name is kept only if the file still exists; otherwise both the
			// selection and the text field are cleared. An empty name leaves them untouched.
			if (!Utils.isEmpty(filename = template.getTimeSheetFileName())) {
				selectedFile = new File(filename);
				if (selectedFile != null && selectedFile.exists()) {
					this.timeSheetFileName.setText(template.getTimeSheetFileName());
				} else {
					selectedFile = null;
					this.timeSheetFileName.setText(null);
				}
			}
		} else {
			template = TimeSheetHelper.getInstance().readTimeSheetTemplate();
		}
		// populateFields runs before the listeners below are attached, so showing the loaded
		// values does not mark the template unsaved. With no template at all, a fresh one is used
		// and the controls stay blank.
		if (template != null) {
			populateFields();
		} else {
			template = new TimeSheetTemplate();
		}

		// Unlike the column listeners, these two only copy the text into the template and do not
		// set the unsaved flag.
		minNetPayField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setMinNetPay(newValue);
			logger.debug("minimum net pay amount changed to " + newValue);
		});

		maxHoursField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setMaxHours(newValue);
			logger.debug("max Hours changed to " + newValue);
		});

		// Each column listener follows one pattern: it stores an accepted label in the matching
		// template field, or on a duplicate puts the old value back, which fires this listener
		// again with that old value. For example, if payRateColumn holds a label L and the user
		// picks L here, an alert appears and this box reverts.
		fullNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(fullNameColumn, newValue)) {
				template.getFullName().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("full name column changed to " + newValue);
			} else {
				fullNameColumn.setValue(oldValue);
			}
		});

		firstNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(firstNameColumn, newValue)) {
				template.getFirstName().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("first name column changed to " + newValue);
			} else {
				firstNameColumn.setValue(oldValue);
			}
		});

		lastNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(lastNameColumn, newValue)) {
				template.getLastName().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("last name column changed to " + newValue);
			} else {
				lastNameColumn.setValue(oldValue);
			}
		});

		payTypeColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(payTypeColumn, newValue)) {
				template.getPayType().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("rate type column changed to " + newValue);
			} else {
				payTypeColumn.setValue(oldValue);
			}
		});

		payRateColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(payRateColumn, newValue)) {
				template.getPayRate().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("pay rate column changed to " + newValue);
			} else {
				payRateColumn.setValue(oldValue);
			}
		});

		payQtyColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(payQtyColumn, newValue)) {
				template.getPayQty().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("pay Qty column changed to " + newValue);
			} else {
				payQtyColumn.setValue(oldValue);
			}
		});

		cashTipsColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(cashTipsColumn, newValue)) {
				template.getCashTips().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("Tips column changed to " + newValue);
			} else {
				cashTipsColumn.setValue(oldValue);
			}
		});

		paycheckTipsColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(paycheckTipsColumn, newValue)) {
				template.getPaycheckTips().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("Paycheck Tips column changed to " + newValue);
			} else {
				paycheckTipsColumn.setValue(oldValue);
			}
		});

		deductionColumn1.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(deductionColumn1, newValue)) {
				template.getDeduction1().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("Deduction1 column name changed to " + newValue);
			} else {
				deductionColumn1.setValue(oldValue);
			}
		});

		// Deduction names are not checked for uniqueness; the chosen category's title becomes the
		// field name, and the null entry clears it.
		deductionName1.valueProperty().addListener((observable, oldValue, newValue) -> {
			template.getDeduction1().setFieldName(newValue == null ? null : newValue.getDeductionTitle());
			template.setUnsaved(true);
			logger.debug("Deduction1 field name changed to " + newValue);
		});

		deductionColumn2.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (validateUniqueColumn(deductionColumn2, newValue)) {
				template.getDeduction2().setColumnName(newValue);
				template.setUnsaved(true);
				logger.debug("Deduction2 column name changed to " + newValue);
			} else {
				deductionColumn2.setValue(oldValue);
			}
		});

		deductionName2.valueProperty().addListener((observable, oldValue, newValue) -> {
			template.getDeduction2().setFieldName(newValue == null ? null : newValue.getDeductionTitle());
			template.setUnsaved(true);
			logger.debug("Deduction2 field name changed to " + newValue);
		});

		// This requires the FXML pane to declare a FINISH button type; otherwise lookupButton
		// gives null. Turning off default-button status stops Enter from finishing the dialog, and
		// InvalidRowBinding decides when the button is enabled.
		finishButton = (Button) timeSheetSetupDialogPane.lookupButton(ButtonType.FINISH);
		finishButton.setDefaultButton(false);
		InvalidRowBinding invalidRowBinding = new InvalidRowBinding(this);
		finishButton.disableProperty().bind(invalidRowBinding);

		// Parse stays disabled while no file name is shown.
		this.parseBtn.disableProperty().bind(this.timeSheetFileName.textProperty().isEmpty());

		// Set last so that uniqueness checks start only once every box holds its initial value.
		columnBoxes = Arrays.asList(fullNameColumn, firstNameColumn, lastNameColumn, payTypeColumn, payRateColumn,
				payQtyColumn, cashTipsColumn, paycheckTipsColumn, deductionColumn1, deductionColumn2);

		Stage stage = (Stage) timeSheetSetupDialogPane.getScene().getWindow();
		stage.setTitle("Time Sheet Setup");
	}

	/**
	 * Copies every mapping from the template into the controls. columnBoxes is nulled for the
	 * duration and then restored, so the value listeners accept whatever the template holds, even
	 * repeats. Any attached listener still fires for each changed value, writing it back and
	 * marking the template unsaved.
	 */
	private void populateFields() {
		List<ChoiceBox<String>> boxes = columnBoxes;
		columnBoxes = null;
		fullNameColumn.setValue(template.getFullName().getColumnName());
		firstNameColumn.setValue(template.getFirstName().getColumnName());
		lastNameColumn.setValue(template.getLastName().getColumnName());
		payTypeColumn.setValue(template.getPayType().getColumnName());
		payRateColumn.setValue(template.getPayRate().getColumnName());
		payQtyColumn.setValue(template.getPayQty().getColumnName());
		cashTipsColumn.setValue(template.getCashTips().getColumnName());
		paycheckTipsColumn.setValue(template.getPaycheckTips().getColumnName());

		deductionName1.setValue(findDeductionCategory(template.getDeduction1().getFieldName()));
		deductionColumn1.setValue(template.getDeduction1().getColumnName());

		deductionName2.setValue(findDeductionCategory(template.getDeduction2().getFieldName()));
		deductionColumn2.setValue(template.getDeduction2().getColumnName());
		columnBoxes = boxes;

		
		// On the first call the text listeners are not yet attached, so the 0.00 default below is
		// also written to the template directly.
		maxHoursField.setText("" + template.getMaxHours());
		minNetPayField.setText("" + template.getMinNetPay());
		
		if (Utils.isEmpty(minNetPayField.getText())) {
			minNetPayField.setText("0.00");
			template.setMinNetPay("0.00");
		}
	}

	/**
	 * Matches a stored field name against deduction titles, ignoring case, across the full
	 * category list rather than the filtered choices, and returns the first hit. An empty name or
	 * no match gives null, which is the blank entry.
	 */
	private CompanyDeductionCategoryDao findDeductionCategory(String fieldName) {
		if (Utils.isEmpty(fieldName)) {
			return null;
		}

		for (CompanyDeductionCategoryDao cat : deductionCategories) {
			if (fieldName.equalsIgnoreCase(cat.getDeductionTitle())) {
				return cat;
			}
		}

		return null;
	}

	/**
	 * Returns true when the value may be kept. An empty value, a null box or a null columnBoxes
	 * always passes, so clearing a box is never blocked. Otherwise every other box is compared by
	 * exact, case-sensitive equality, and the first clash raises an alert and returns false.
	 */
	private boolean validateUniqueColumn(ChoiceBox<String> cb, String newValue) {
		if (cb == null || Utils.isEmpty(newValue) || columnBoxes == null) {
			return true;
		}

		for (ChoiceBox<String> curCb : columnBoxes) {
			if (curCb != cb) {
				if (newValue.equals(curCb.getValue())) {
					UiService.alert("Invalid Selection", "Duplicate value found in another field.");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Opens a chooser rooted at the company's Time Sheet folder under the workspace, creating that
	 * folder if it is missing; if creation fails, the chooser opens in its default folder.
	 */
	@FXML
	void onBrowseButtonClicked(MouseEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Time Sheet File");

		File initialDir = new File(UserSettings.getInstance().getWorkspaceDir() + File.separator
				+ GLB.COMPANY.getCompanyName() + File.separator + "Time Sheet");
		if (!initialDir.exists()) {
			initialDir.mkdirs();
		}

		if (initialDir.isDirectory()) {
			fileChooser.setInitialDirectory(initialDir);
		}

		// A cancelled chooser returns null, which clears the file name in both the field and the
		// template.
		selectedFile = fileChooser.showOpenDialog(null);
		if (selectedFile != null && selectedFile.exists()) {
			String path = selectedFile.getAbsolutePath();
			logger.info("Time sheet file selected:[" + path + "]");
			timeSheetFileName.setText(path);
			template.setTimeSheetFileName(path);
		} else {
			timeSheetFileName.setText(null);
			template.setTimeSheetFileName(null);
			selectedFile = null;
		}

		// An invalid template is overwritten without asking, and a valid one only after the user
		// confirms. parseTimeSheet itself returns at once when no file is selected.
		if (!template.isValid()
				|| UiService.confirm("Time Sheet Column mappings exist",
						"Are you sure you want to overwrite the mapping based on the header of the time sheet file?")) {
			parseTimeSheet();
		}
	}

	@FXML
	void onParseButtonClicked(MouseEvent event) {
		// Same overwrite rule as browsing, but the template is also validated after parsing.
		if (!template.isValid()
				|| UiService.confirm("Time Sheet Column mappings exist",
						"Are you sure you want to overwrite the mapping based on the header of the time sheet file?")) {
			parseTimeSheet();
			template.validateTemplate();
		}
	}

	/**
	 * Does nothing without an existing selected file. The first and last rows are cleared before
	 * the reader is given the template itself, and populateFields then shows the template's
	 * mappings.
	 */
	private void parseTimeSheet() {
		if (selectedFile == null || !selectedFile.exists()) {
			return;
		}

		String path = selectedFile.getAbsolutePath();
		logger.info("Time sheet file selected:[" + path + "]");

		template.setFirstRow("");
		template.setLastRow("");
		TimeSheetReader tsReader = new TimeSheetReader();
		tsReader.parseTimeSheetFile(template, true);
		populateFields();
	}

	/**
	 * Persists the edited template through TimeSheetHelper; nothing is validated here.
	 */
	@Override
	public void saveChanges() {
		logger.debug("starting saving time sheet template......");
		TimeSheetHelper.getInstance().saveTimeSheetTemplate(template);
	}
}
