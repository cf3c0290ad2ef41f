package view;

import base.PRSException;

import dbaccess.CompanyPayTypeDao;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import model.CompanyPayTypeEditModel;
import model.GLB;

import org.apache.commons.text.similarity.LevenshteinDistance;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.EarningTypeEnum;

import util.Utils;

/**
 * Controller of the Add Company Pay Types dialog. Each row of the table is a company pay type edit model whose rate type, pay rate, W-2 codes, matched pay type and action
 * can be edited.<br>
 * <br>
 * When the dialog is initialized each company pay type name is compared by Levenshtein distance with the abbreviations in <code>GLB.PAYTYPES</code>; a distance of 3 or less
 * sets the matched pay type and the Match action. Company pay type names with a distance of less than 3 from each other are marked as duplicates in their notes and get the
 * NoAction action.<br>
 * <br>
 * Here is how the action and matched pay type combo boxes react:
 * <ul>
 * <li>Choosing Add clears the row's matched pay type. Other rows with no action or NoAction whose notes contain this row's pay type name are matched to that name, their
 * notes are cleared and their action is set to Match.</li>
 * <li>Choosing Match while no matched pay type is selected shows an alert and restores the previous action.</li>
 * <li>Selecting a non-empty matched pay type sets the action to Match; clearing it changes a Match action back to NoAction.</li>
 * </ul>
 */
public class CompanyAddPayTypesDialogController implements IEditDialog {

	/** The class logger. */
	private static Logger logger = LogManager.getLogger(CompanyAddPayTypesDialogController.class);

	@FXML // ResourceBundle that was given to the FXMLLoader
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="companyAddPayTypesDialogPane"
	private DialogPane companyAddPayTypesDialogPane; // Value injected by FXMLLoader

	@FXML // fx:id="payTypeTable"
	private TableView<CompanyPayTypeEditModel> payTypeTable; // Value injected by FXMLLoader

	@FXML // fx:id="rateType"
	private TableColumn<CompanyPayTypeEditModel, StringProperty> rateType; // Value injected by FXMLLoader

	@FXML // fx:id="payTypeName"
	private TableColumn<CompanyPayTypeEditModel, String> payTypeName; // Value injected by FXMLLoader

	@FXML // fx:id="matchedPayType"
	private TableColumn<CompanyPayTypeEditModel, StringProperty> matchedPayType; // Value injected by FXMLLoader

	@FXML // fx:id="notes"
	private TableColumn<CompanyPayTypeEditModel, String> notes; // Value injected by FXMLLoader

	@FXML // fx:id="payRate"
	private TableColumn<CompanyPayTypeEditModel, StringProperty> payRate; // Value injected by FXMLLoader

	@FXML // fx:id="w2Box14Code"
	private TableColumn<CompanyPayTypeEditModel, String> w2Box14Code; // Value injected by FXMLLoader

	@FXML // fx:id="w2Code"
	private TableColumn<CompanyPayTypeEditModel, String> w2Code; // Value injected by FXMLLoader

	@FXML // fx:id="action"
	private TableColumn<CompanyPayTypeEditModel, StringProperty> action; // Value injected by FXMLLoader

	/** The action combo box options. */
	private ObservableList<String> actionOptions = FXCollections.observableArrayList(CompanyPayTypeAction.labels);

	/** The pay type combo box options. */
	private ObservableList<String> payTypeOptions = FXCollections.observableArrayList();

	/** The company pay type edit models. */
	private List<CompanyPayTypeEditModel> editModels;

	@FXML // This method is called by the FXMLLoader when initialization is complete
	void initialize() {
		assert action != null : "fx:id=\"action\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert companyAddPayTypesDialogPane != null : "fx:id=\"companyAddPayTypesDialogPane\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert payTypeTable != null : "fx:id=\"payTypeTable\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert matchedPayType != null : "fx:id=\"matchedPayType\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert notes != null : "fx:id=\"notes\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert w2Box14Code != null : "fx:id=\"w2Box14Code\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";
		assert w2Code != null : "fx:id=\"w2Code\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'.";

		CompanyAddPayTypesDialogController controller = this;

		payTypeName.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeEditModel, String>("payTypeName"));
		notes.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeEditModel, String>("notes"));

		payRate.setCellValueFactory(cellData -> {
			final StringProperty p = cellData.getValue().payRateProperty();
			return Bindings.createObjectBinding(() -> p);
		});

		payRate.setCellFactory(col -> {
			TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

			// Establish TableCell's single member widget to this table's cell's column.
			final TextField payRateWidget = new TextField();

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(payRateWidget);
			cell.graphicProperty().bind(widget);

			payRateWidget.textProperty().addListener((obs, oldRate, newRate) -> {
				// Copy the entered pay rate to the row's edit model.
				if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
					CompanyPayTypeEditModel editModel = cell.getTableRow().getItem();

					editModel.setPayRate(newRate);
				}
			});

			cell.itemProperty().addListener((obs, oldPropObject, newPropObject) -> {
				// Move the text field's binding from the previous row's pay rate property to the new one.
				if (oldPropObject != null) {
					// Cells are reused across rows, so the old binding must be removed first.
					// Otherwise one text field would keep writing into the previous row's pay
					// rate.
					payRateWidget.textProperty().unbindBidirectional(oldPropObject);
				}

				if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
					if (newPropObject != null) {
						payRateWidget.textProperty().bindBidirectional(newPropObject);
					}
				}
			});

			return cell;
		});

		w2Box14Code.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeEditModel, String>("w2Box14Code"));
		w2Box14Code.setCellFactory(col -> {
			// Establish TableCell's single member widget to this table's cell's column.
			final TextField w2Box14CodeWidget = new TextField();

			// Show the row's W-2 box 14 code in the text field each time the cell is given a row.
			TableCell<CompanyPayTypeEditModel, String> cell = new TableCell<>() {
				// The W-2 text fields are not bound, so the text is set again whenever the cell
				// gets a new index. Setting the text fires the listener below, which writes the
				// same value back to the model. On a row with no item the text is cleared and
				// nothing is written.
				@Override
				public void updateIndex(int index) {
					super.updateIndex(index);
					CompanyPayTypeEditModel editModel = getTableRow() == null ? null : getTableRow().getItem();
					w2Box14CodeWidget.setText(editModel == null ? null : editModel.getW2Box14Code());
				}
			};

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(w2Box14CodeWidget);
			cell.graphicProperty().bind(widget);

			// Copy the entered W-2 box 14 code to the row's edit model.
			w2Box14CodeWidget.textProperty().addListener((obs, oldCode, newCode) -> {
				if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
					CompanyPayTypeEditModel editModel = cell.getTableRow().getItem();

					editModel.setW2Box14Code(newCode);
				}
			});

			return cell;
		});

		w2Code.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeEditModel, String>("w2Code"));
		w2Code.setCellFactory(col -> {
			// Establish TableCell's single member widget to this table's cell's column.
			final TextField w2CodeWidget = new TextField();

			// Show the row's W-2 code in the text field each time the cell is given a row.
			TableCell<CompanyPayTypeEditModel, String> cell = new TableCell<>() {
				@Override
				public void updateIndex(int index) {
					super.updateIndex(index);
					CompanyPayTypeEditModel editModel = getTableRow() == null ? null : getTableRow().getItem();
					w2CodeWidget.setText(editModel == null ? null : editModel.getW2Code());
				}
			};

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(w2CodeWidget);
			cell.graphicProperty().bind(widget);

			// Copy the entered W-2 code to the row's edit model.
			w2CodeWidget.textProperty().addListener((obs, oldCode, newCode) -> {
				if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
					CompanyPayTypeEditModel editModel = cell.getTableRow().getItem();

					editModel.setW2Code(newCode);
				}
			});

			return cell;
		});

		// The rate type column holds the edit model's rate type property, edited through a combo box of earning type names.
		rateType.setCellValueFactory(cellData -> {
			final StringProperty p = cellData.getValue().rateTypeProperty();
			// The cell item is the property itself, not its value, so the cell factory can bind
			// widgets to it.
			return Bindings.createObjectBinding(() -> p);
		});

		rateType.setCellFactory(col -> {
			TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

			// Establish TableCell's single member widget to this table's cell's column.
			final ComboBox<String> payTypeWidget = new ComboBox<>(FXCollections.observableArrayList(EarningTypeEnum.getNames()));

			// Give the TableCell's table cell cell editor the CSS for combo box.
			payTypeWidget.getStyleClass().add("combo-box-table-cell");

			cell.itemProperty().addListener((obs, oldPropObject, newPropObject) -> {
				// Move the combo box binding from the previous row's property to the new one.
				if (oldPropObject != null) {
					// Unbinding first keeps a reused combo box from writing into the rate type of
					// the row it showed before.
					payTypeWidget.valueProperty().unbindBidirectional(oldPropObject);
				}

				if (newPropObject != null) {
					payTypeWidget.valueProperty().bindBidirectional(newPropObject);
				}
			});

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(payTypeWidget);
			cell.graphicProperty().bind(widget);

			return cell;
		});

		// The action column holds the edit model's action property, edited through a combo box of the action labels.
		action.setCellValueFactory(paySchedule -> {
			final StringProperty p = paySchedule.getValue().actionProperty();
			return Bindings.createObjectBinding(() -> p);
		});

		action.setCellFactory(col -> {
			TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

			// Establish TableCell's single member widget to this table's cell's column.
			final ComboBox<String> actionWidget = new ComboBox<>(actionOptions);

			// Give the TableCell's table cell cell editor the CSS for combo box.
			actionWidget.getStyleClass().add("combo-box-table-cell");

			cell.itemProperty().addListener((obs, oldPropObject, newPropObject) -> {
				// Move the combo box binding from the previous row's property to the new one.
				if (oldPropObject != null) {
					actionWidget.valueProperty().unbindBidirectional(oldPropObject);
				}

				if (newPropObject != null) {
					actionWidget.valueProperty().bindBidirectional(newPropObject);
				}
			});

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(actionWidget);
			cell.graphicProperty().bind(widget);

			// Do stuff when the selected combo box item changes.
			actionWidget.valueProperty().addListener((obsv, oldVal, newVal) -> {
				CompanyPayTypeEditModel editModel;

				if (((editModel = cell.getTableRow().getItem()) != null) && (newVal != null)) {
					if (newVal.equals(CompanyPayTypeAction.Add.label)) {
						// Selected CompanyPayTypeAction.Add
						if (editModel != null) {
							boolean hasChanged = false;

							if (!Utils.isEmpty(editModel.getMatchedPayType())) {
								hasChanged = true;
								editModel.setMatchedPayType("");
							}

							// Match every unhandled model whose notes name this company pay type to it.
							for (CompanyPayTypeEditModel iterModel : controller.editModels) {
								if (editModel != iterModel) {
									// This is a substring test on notes of the form
									// "duplicate:<name>". A short name also matches notes that
									// name a longer one, so "OT" also matches "duplicate:OT2".
									if ((iterModel.getAction() == null || iterModel.getAction().equals(CompanyPayTypeAction.NoAction.label)) && (iterModel.getNotes() != null) && iterModel.getNotes().contains(editModel.getPayTypeName())) {
										iterModel.setMatchedPayType(editModel.getPayTypeName());
										iterModel.setNotes("");
										iterModel.setAction(CompanyPayTypeAction.Match.label);

										hasChanged = true;
									}
								}
							}

							if (hasChanged) {
								// The other rows were changed directly on their models, not
								// through their cells, so the table must redraw to show their new
								// notes, matches and actions.
								controller.payTypeTable.refresh();
							}

							return;
						}
					} else if (newVal.equals(CompanyPayTypeAction.Match.label)) {
						// Selected CompanyPayTypeAction.Match
						if (Utils.isEmpty(editModel.getMatchedPayType())) {
							// A match needs a matched pay type; restore the previous action.
							UiService.alert("Empty matched pay type name", "Please select a matched pay type name first");
							// Setting the widget pushes the old action back into the row's
							// property through the binding and fires this listener again with the
							// old value. A null old value stops at the newVal check.
							actionWidget.setValue(oldVal);
						}
					}
				}
			});

			return cell;
		});

		// The cell factory below reads this field when cells are created, after this assignment,
		// so every matched pay type combo box shares this one list.
		payTypeOptions = FXCollections.observableArrayList();
		// The leading empty option lets the user clear a match; choosing it changes a Match action
		// back to NoAction.
		payTypeOptions.add("");

		for (CompanyPayTypeDao payType : GLB.PAYTYPES) {
			payTypeOptions.add(payType.getPayTypeAbbreviation());
		}

		matchedPayType.setCellValueFactory(comp -> {
			final StringProperty p = comp.getValue().matchedPayTypeProperty();
			return Bindings.createObjectBinding(() -> p);
		});

		matchedPayType.setCellFactory(col -> {
			TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

			// Establish TableCell's single member widget to this table's cell's column.
			final ComboBox<String> payTypeWidget = new ComboBox<>(payTypeOptions);

			// Give the TableCell's table cell cell editor the CSS for combo box.
			payTypeWidget.getStyleClass().add("combo-box-table-cell");

			cell.itemProperty().addListener((obs, oldPropObject, newPropObject) -> {
				// Move the combo box binding from the previous row's property to the new one.
				if (oldPropObject != null) {
					payTypeWidget.valueProperty().unbindBidirectional(oldPropObject);
				}

				if (newPropObject != null) {
					payTypeWidget.valueProperty().bindBidirectional(newPropObject);
				}
			});

			// Set the single TableCell widget property to this cell editor widget reference.
			ObservableValue<Node> widget = Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(payTypeWidget);
			cell.graphicProperty().bind(widget);

			// Do stuff when the selected combo box item changes.
			payTypeWidget.valueProperty().addListener((obsv, oldVal, newVal) -> {
				// A selected pay type sets the Match action; clearing it turns Match back to NoAction.
				CompanyPayTypeEditModel editModel;

				if ((editModel = cell.getTableRow().getItem()) != null) {
					if ((newVal != null) && !newVal.isEmpty()) {
						editModel.setAction(CompanyPayTypeAction.Match.label);
					} else {
						if (CompanyPayTypeAction.Match.label.equals(editModel.getAction())) {
							editModel.setAction(CompanyPayTypeAction.NoAction.label);
						}
					}
				}
			});

			return cell;
		});

	}

	/** Initialize the company add pay type dialog drop down menu widgets and table rows with their respective collection from the model. */
	@Override
	public void initDialog(Object parameter) throws PRSException {
		// With a null parameter editModels stays null and saveChanges does nothing.
		if (parameter == null) {
			return;
		}

		// The dialog pane must already be in a scene whose window is a Stage.
		Stage stage = (Stage) companyAddPayTypesDialogPane.getScene().getWindow();
		stage.setTitle("Add Company Pay Types");

		Button commitButton = (Button) companyAddPayTypesDialogPane.lookupButton(ButtonType.FINISH);
		// With FINISH not the default button, pressing Enter in a table text field does not finish
		// the dialog.
		commitButton.setDefaultButton(false);

		// This is an unchecked cast, so the parameter must be a List of CompanyPayTypeEditModel.
		// The table gets a new list, but it holds the same models, so cell edits change the models
		// that saveChanges hands to the task.
		editModels = (List<CompanyPayTypeEditModel>) parameter;

		// Find company pay types that can be matched to PRS pay types or find similar CompanyPayTypeEditModel and set their notes field.
		CompanyAddPayTypesDialogController controller = this;
		CompanyPayTypeEditModel currentEditModel;

		LevenshteinDistance levenstein = LevenshteinDistance.getDefaultInstance();
		Integer threshold = 3;

		for (CompanyPayTypeEditModel iterEditModel : controller.editModels) {
			String companyPayTypeName = (currentEditModel = iterEditModel).getPayTypeName();

			// Set the default value for the matchedPayTypeName value using levenshtein (look for matches).
			currentEditModel.setMatchedPayType("");

			// Take the first pay type abbreviation close enough to the company pay type name.
			for (CompanyPayTypeDao payType : GLB.PAYTYPES) {
				Integer lsDistance = levenstein.apply(companyPayTypeName, payType.getPayTypeAbbreviation());

				// The first abbreviation in GLB.PAYTYPES order within the threshold wins, so
				// reordering GLB.PAYTYPES can change the match. For example, "OT" against "OTP" is
				// distance 1 and matches, while "REG" against "REGULAR" is distance 4 and does
				// not.
				if (lsDistance <= threshold) { // 4 or more differences is ambiguous
					currentEditModel.setMatchedPayType(payType.getPayTypeAbbreviation());
					currentEditModel.setAction(CompanyPayTypeAction.Match.label);

					break;
				}
			}

			// Mark similar company pay type names as duplicates of each other with the NoAction action.
			for (CompanyPayTypeEditModel targetEditModel : controller.editModels) {
				if (currentEditModel != targetEditModel) {
					String targetCompanyPayTypeName = targetEditModel.getPayTypeName();
					Integer lsDistance = levenstein.apply(companyPayTypeName, targetCompanyPayTypeName);

					if (lsDistance < threshold) { // lsDistance < 3 or 0, 1 or 2 differences
						String ambiguousNotes = "duplicate:" + targetCompanyPayTypeName;
						currentEditModel.setNotes(ambiguousNotes);
						currentEditModel.setAction(CompanyPayTypeAction.NoAction.label);

						ambiguousNotes = "duplicate:" + companyPayTypeName;
						targetEditModel.setNotes(ambiguousNotes);
						targetEditModel.setAction(CompanyPayTypeAction.NoAction.label);
					}
				}
			}
		}

		// Show the edit models in the table view widget.
		payTypeTable.setItems(FXCollections.observableArrayList(editModels));

	}

	/** Run the task that adds the company pay types and show its progress dialog until it finishes. */
	@Override
	public void saveChanges() {
		// With no models there is nothing to add, and no task or progress dialog is started.
		if (editModels == null || editModels.size() == 0) {
			return;
		}

		CompanyAddPayTypesTask task = new CompanyAddPayTypesTask(editModels);

		Stage progressDialog = UiService.getInstance().runProgressDialog(task);
		progressDialog.setTitle("Generating Company Pay Type Codes");
		// Cancel is disabled and close requests are consumed, so the dialog stays up until the
		// task ends on its own.
		UiService.getInstance().getTaskProgressDialogController().setDisableCancelButton(true);

		// Ignore requests to close the progress dialog.
		progressDialog.setOnCloseRequest(WindowEvent::consume);

		task.setOnRunning(succeesesEvent -> {
			progressDialog.show();
		});

		task.setOnSucceeded(succeesesEvent -> {
			logger.debug("task to save time sheet succeeded!");
			progressDialog.close();
		});

		task.setOnCancelled(cancelEvent -> {
			logger.debug("task to save time sheet cancelled!");
			progressDialog.close();
		});

		task.setOnFailed(failEvent -> {
			logger.error("task to save time sheet failed!", task.getException());
			progressDialog.close();
			// The alert is shown after the progress dialog closes, so it does not sit behind it.
			UiService.alert("Add company pay types failed", String.valueOf(task.getException()));
		});

		// The task runs off the FX thread, and its handlers run on the FX thread. showAndWait
		// blocks until one of the succeeded, cancelled or failed handlers closes the dialog.
		new Thread(task).start();
		progressDialog.showAndWait();
	}

}
