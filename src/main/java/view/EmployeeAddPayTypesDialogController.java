/*
 * Shows a table of employee and pay type pairs in which the user can tick rows, type a pay rate
 * for each, and submit the ticked rows as new records. initialize wires the columns once the FXML
 * fields are injected. initDialog then takes the list of edit models, which becomes the
 * payTypeModels state shared by the select buttons and by saveChanges. saveChanges passes that
 * list to an EmployeeAddPayTypesTask on a background thread and blocks behind a progress dialog
 * until the task succeeds, is cancelled or fails. Each pay-rate cell holds a text field bound both
 * ways to its row's pay-rate property, and typed text that is not numeric is written back as the
 * previous value.
 */
package view;

import base.PRSException;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import model.EmployeePayTypeEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class EmployeeAddPayTypesDialogController implements IEditDialog {

    private static Logger logger = LogManager.getLogger(EmployeeAddPayTypesDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane employeeAddPayTypesDialogPane;

    @FXML
    private Label recCountLbl;

    @FXML
    private TableView<EmployeePayTypeEditModel> employeePayTypeTable;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, Integer> employeeIdCol;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, String> employeeNameCol;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, String> payTypeNameCol;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, StringProperty> payRateCol;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, Integer> rowCol;

    @FXML
    private TableColumn<EmployeePayTypeEditModel, Boolean> selCol;

    /**
     * Holds the list given to initDialog, and stays null until initDialog receives a non-null
     * model. The table gets its own observable list holding the same model objects, so onSelectAll
     * and onUnselectAll change the models themselves, not which rows are listed.
     */
    private List<EmployeePayTypeEditModel> payTypeModels;

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert employeeAddPayTypesDialogPane != null : "fx:id=\"employeeAddPayTypesDialogPane\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert recCountLbl != null : "fx:id=\"recCountLbl\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeeIdCol != null : "fx:id=\"employeeIdCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeePayTypeTable != null : "fx:id=\"employeePayTypeTable\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeeNameCol != null : "fx:id=\"employeeNameCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert rowCol != null : "fx:id=\"rowCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert selCol != null : "fx:id=\"selCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        rowCol.setCellValueFactory(new PropertyValueFactory<>("row"));
        employeeIdCol.setCellValueFactory(new PropertyValueFactory<>("employeeId"));
        employeeNameCol.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
        payTypeNameCol.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        // Returns the row's StringProperty object as the cell value, not a snapshot of its text,
        // so the cell factory below has the live property to bind its text field to.
        payRateCol.setCellValueFactory(cd -> {
            StringProperty property = cd.getValue().payRateProperty();
            return Bindings.createObjectBinding(() -> property);
        });
        payRateCol.setCellFactory(col -> {
            TableCell<EmployeePayTypeEditModel, StringProperty> cell = new TableCell<>();
            TextField textField = new TextField();
            // Shows the text field only in non-empty cells, so the blank rows below the data show
            // no editor.
            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty())
                    .then((Node) null).otherwise(textField));
            textField.textProperty().addListener((ChangeListener<String>) (obs, oldValue, newValue)
                    -> {
                // Ignores text changes while the cell has no row or no row item, for example while
                // a reused cell is being detached or reattached.
                if (cell.getTableRow() == null || cell.getTableRow().getItem() == null) {
                    return;
                }
                // Accepts an optional leading minus, digits, and an optional dot with more digits.
                // For example "-12.", "3.50" and "" pass, while "12a" or "1.2.3" fail and the
                // previous text is handed to setPayRate instead. A null value also passes straight
                // through.
                if (newValue != null && !newValue.matches("-?\\d*(\\.\\d*)?")) {
                    cell.getTableRow().getItem().setPayRate(oldValue);
                } else {
                    cell.getTableRow().getItem().setPayRate(newValue);
                }
            });
            // When a cell is reused for another row, the old property is unbound before the new
            // one is bound, so one text field never drives two rows' pay rates. The new binding is
            // made only when the cell already sits in a row with an item.
            cell.itemProperty().addListener((obs, oldProp, newProp) -> {
                if (oldProp != null) {
                    textField.textProperty().unbindBidirectional(oldProp);
                }
                if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
                    if (newProp != null) {
                        textField.textProperty().bindBidirectional(newProp);
                    }
                }
            });

            return cell;
        });
        // Uses the model's own observable as the checkbox value instead of a copy, so the checkbox
        // follows later changes to that observable.
        selCol.setCellValueFactory(cellData -> cellData.getValue().isSelected());
        selCol.setCellFactory(CheckBoxTableCell.forTableColumn(selCol));
        selCol.setEditable(true);
        selCol.setSortable(false);
    }

    @Override
    public void initDialog(Object dialogModel) throws PRSException {
        // With a null model the dialog keeps its defaults and payTypeModels stays null, so the
        // select buttons and saveChanges then do nothing.
        if (dialogModel == null) {
            return;
        }
        // Requires the pane to be inside a scene that is already attached to a Stage; otherwise
        // getScene or getWindow yields null and this line fails.
        Stage dialogStage = (Stage) employeeAddPayTypesDialogPane.getScene().getWindow();
        dialogStage.setTitle("Add Pay Types For Employees");

        Button applyBtn = (Button) employeeAddPayTypesDialogPane.lookupButton(ButtonType.FINISH);
        // Stops the FINISH button from being the default, so pressing Enter while typing a pay
        // rate does not fire it.
        applyBtn.setDefaultButton(false);

        // Unchecked cast, so an argument that is not a List fails here with a ClassCastException.
        payTypeModels = (List<EmployeePayTypeEditModel>) dialogModel;
        logger.debug("Number of records={}.", payTypeModels.size());
        employeePayTypeTable.setItems(FXCollections.observableArrayList(payTypeModels));
        recCountLbl.setText("Record Count: " + payTypeModels.size());
    }

    @FXML
    void onSelectAll(ActionEvent event) {
        if (Utils.isEmpty(payTypeModels)) {
            return;
        }
        // Marks every model in the list, including rows scrolled out of view.
        for (EmployeePayTypeEditModel payTypeModel : payTypeModels) {
            payTypeModel.setSelected(Boolean.TRUE);
        }
    }

    @FXML
    void onUnselectAll(ActionEvent event) {
        if (Utils.isEmpty(payTypeModels)) {
            return;
        }
        for (EmployeePayTypeEditModel payTypeModel : payTypeModels) {
            payTypeModel.setSelected(Boolean.FALSE);
        }
    }
    @Override
    public void saveChanges() {
        // With nothing to save, no task or progress dialog is created.
        if (payTypeModels == null || payTypeModels.size() == 0) {
            return;
        }

        EmployeeAddPayTypesTask employeeAddPayTypesTask = new EmployeeAddPayTypesTask(payTypeModels);

        Stage progressDialog = UiService.getInstance().runProgressDialog(employeeAddPayTypesTask);

        progressDialog.setTitle("Assigning Pay Types to Employees");

        UiService.getInstance().getTaskProgressDialogController().setDisableCancelButton(Boolean.TRUE);

        // event handler for progressDialog - when X is clicked
        progressDialog.setOnCloseRequest((windowEvent) -> {
            // Consuming the close request keeps the progress dialog open until one of the task
            // handlers below closes it.
            windowEvent.consume();
        });

        // event handler for task - ready to run task in showing of progress dialog
        employeeAddPayTypesTask.setOnRunning((workerState) -> {
            progressDialog.show();
        });

        // event handler for task - successful completion of task and progress dialog
        employeeAddPayTypesTask.setOnSucceeded((workerState) -> {
            logger.debug("task to save time sheet succeeded!");
            progressDialog.close();
        });

        // event handler for task - cancellation of task and progress dialog
        employeeAddPayTypesTask.setOnCancelled((workerState) -> {
            logger.debug("task to save time sheet cancelled!");
            progressDialog.close();
        });

        // Earlier rows have already been inserted one at a time when a later insert fails, so the
        // alert warns that some assignments may already be saved.
        employeeAddPayTypesTask.setOnFailed((workerState) -> {
            logger.error("task to save time sheet failed!", employeeAddPayTypesTask.getException());
            progressDialog.close();
            UiService.alert("Assigning pay types failed",
                    "Assigning pay types to employees failed. Some assignments may have been saved.");
        });

        // The handlers are all registered before the thread starts. showAndWait keeps saveChanges
        // from returning until a succeeded, cancelled or failed handler closes the dialog.
        Thread th = new Thread(employeeAddPayTypesTask);
        th.start();
        progressDialog.showAndWait();
    }

}
