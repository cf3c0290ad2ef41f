/*
 * Drives a dialog that imports employee or employee pay-type records from a CSV file. The user
 * picks a record type, then chooses a file by browsing or by typing a path; the shared edit model
 * parses it and fills a table where each file column is matched to a field through a combo box,
 * with the left and right buttons stepping through data rows to show example values. The edit
 * model is created in initDialog, so every handler that touches it needs initDialog to have run
 * first. On Finish, saveChanges copies the row range and defaults into the model and runs the
 * import on a background thread, then reports the results.
 */
package view;

import base.FilingStatus;
import base.PayPeriod;

import field.EmployeeFieldEnum;
import field.EmployeePayTypeFieldEnum;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import model.EmployeeImportEditModel;
import model.GLB;
import model.ImportColumnMapping;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;
import util.Utils;

public class EmployeeImportDialogController implements IEditDialog {
    private static Logger logger = LogManager.getLogger(EmployeeImportDialogController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="importEmployeeDialogPane"
    private DialogPane importEmployeeDialogPane;

    @FXML // fx:id="recordTypeChoice"
    private ComboBox<String> recordTypeChoice;

    @FXML // fx:id="importFileName"
    private TextField importFileName;

    @FXML // fx:id="leftBtn"
    private Button leftBtn;

    @FXML // fx:id="rightBtn"
    private Button rightBtn;

    @FXML // fx:id="fieldMappingTable"
    private TableView<ImportColumnMapping> fieldMappingTable;

    @FXML // fx:id="colNumber"
    private TableColumn<ImportColumnMapping, Integer> colNumber;

    @FXML // fx:id="fileColumn"
    private TableColumn<ImportColumnMapping, String> fileColumn;

    @FXML // fx:id="matchedField"
    private TableColumn<ImportColumnMapping, StringProperty> matchedField;

    @FXML // fx:id="exampleValue1"
    private TableColumn<ImportColumnMapping, String> exampleValue1;

    @FXML // fx:id="exampleValue2"
    private TableColumn<ImportColumnMapping, String> exampleValue2;

    @FXML
    Label errorDetails;

    @FXML // fx:id="firstRowField"
    private TextField firstRowField;

    @FXML // fx:id="lastRowField"
    private TextField lastRowField;

    @FXML // fx:id="payFrequencyBox"
    private ComboBox<String> payFrequencyBox;

    @FXML // fx:id="filingStatusBox"
    private ComboBox<String> filingStatusBox;

    EmployeeImportEditModel editModel;
    /**
     * Holds the per-record results copied from the finished task, which showImportResults reads to
     * choose between a plain notice and a review prompt.
     */
    private List<ImportResult> results;


    /**
     * Is -1 while no file is loaded, which makes both navigation handlers do nothing; otherwise it
     * is the row whose example values are shown, passed to the model as currentRow-1. For example,
     * with getRows().size() of 4 it moves between 1 and 3.
     */
    private int currentRow = -1;

    @FXML
// This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert colNumber != null : "fx:id=\"colNumber\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert exampleValue1 != null : "fx:id=\"exampleValue1\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert exampleValue2 != null : "fx:id=\"exampleValue2\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert fieldMappingTable != null : "fx:id=\"fieldMappingTable\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert fileColumn != null : "fx:id=\"fileColumn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert importEmployeeDialogPane != null : "fx:id=\"importEmployeeDialogPane\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert importFileName != null : "fx:id=\"importFileName\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert leftBtn != null : "fx:id=\"leftBtn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert matchedField != null : "fx:id=\"matchedField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert filingStatusBox != null : "fx:id=\"filingStatusBox\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert payFrequencyBox != null : "fx:id=\"payFrequencyBox\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert rightBtn != null : "fx:id=\"rightBtn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";

        final EmployeeImportDialogController controller = this;
        //Employee Import
        colNumber.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, Integer>("colNo"));
        controller.fileColumn.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("columnName"));
        controller.exampleValue1.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue1"));
        controller.exampleValue2.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue2"));
        // Wraps the row's own StringProperty in a constant binding, so the cell item is that
        // property itself rather than a copy of its text, and the combo box in the cell can bind
        // to it in both directions.
        controller.matchedField.setCellValueFactory((CellDataFeatures<ImportColumnMapping, StringProperty> features) -> {
            StringProperty fieldName = features.getValue().getFieldName();
            return Bindings.createObjectBinding(() -> fieldName);
        });
        controller.initMatchedFieldCells();
        // Navigation stays off until loadImportFile finds rows.
        controller.leftBtn.setDisable(true);
        controller.rightBtn.setDisable(true);
        controller.recordTypeChoice.setItems(FXCollections.observableArrayList("Employee", "EmployeePayType"));
        controller.recordTypeChoice.getSelectionModel().selectFirst();
    }

    @Override
    public void initDialog(final Object importDescription) {
        ((Stage) importEmployeeDialogPane.getScene().getWindow()).setTitle("Import Employees");
        editModel = new EmployeeImportEditModel();
        Button btn = (Button) importEmployeeDialogPane.lookupButton(ButtonType.FINISH);
        btn.disableProperty().bind(editModel.getValid().not());
        payFrequencyBox.setItems(FXCollections.observableArrayList(PayPeriod.getDescriptions()));
        filingStatusBox.setItems(FXCollections.observableArrayList(FilingStatus.getFederalFilingStatus()));
        if (!Utils.isEmpty(GLB.COMPANY.getPayFrequency())) {
            payFrequencyBox.setValue(GLB.COMPANY.getPayFrequency());
        }
    }

    @FXML
    void onSelectRecordTypeAction(ActionEvent event) {
        importFileName.setText(null);
        editModel.init();
        fieldMappingTable.setItems(null);
        int idx = recordTypeChoice.getSelectionModel().getSelectedIndex();
        switch (idx) {
            case 0 : {
                editModel.setFieldList(EmployeeFieldEnum.getDescs());
                editModel.setRecordType("Employee");
                break;
            }
            case 1: {
                editModel.setFieldList(EmployeePayTypeFieldEnum.getDescs());
                editModel.setRecordType("EmployeePayType");
                break;
            }
        }
        initMatchedFieldCells();
    }

    /**
     * Static, so it is shared by every dialog instance and the next browse opens where the last
     * file was picked. On first use it defaults to the workspace directory plus the company name.
     */
    private static File lastImportDirectory = null;

    @FXML
    void onBrowseButtonClicked(MouseEvent event) {
        final EmployeeImportDialogController controller = this;
        String filePath = null;
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Time Sheet File");
        if (lastImportDirectory == null) {
            lastImportDirectory = new File(UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.COMPANY.getCompanyName());
        }
        if (!lastImportDirectory.exists()) {
            lastImportDirectory.mkdirs();
        }
        // The initial directory is set only when the path really is a directory, because mkdirs
        // may have failed or the path may name a file.
        if (lastImportDirectory.isDirectory()) {
            fileChooser.setInitialDirectory(lastImportDirectory);
        }
        File selectedFile = fileChooser.showOpenDialog(null);
        if (selectedFile != null && selectedFile.exists()) {
            filePath = selectedFile.getAbsolutePath();
            lastImportDirectory = new File(selectedFile.getParentFile().getAbsolutePath());
            logger.info("Import file selected:[" + filePath + "]");
        }
        // When the chooser is cancelled, filePath is still null, and null is pushed into the text
        // field and the model before loadImportFile runs.
        controller.importFileName.setText(filePath);
        controller.editModel.setImportFileName(filePath);
        loadImportFile();
    }

    @FXML
    void onLeftButtonClicked(MouseEvent event) {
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
            editModel.setExampleValues(currentRow-1);
            fieldMappingTable.refresh();
        }
    }

    @FXML
    void onRightButtonClicked(MouseEvent event) {
        // currentRow > 0 keeps this handler from acting before a file has loaded; the upper bound
        // stops it at getRows().size()-1, where the right button is also disabled.
        if (currentRow > 0 && (currentRow + 1) < editModel.getRows().size()) {
            currentRow++;
            if (currentRow + 1 >= editModel.getRows().size()) {
                rightBtn.setDisable(true);
            }
            leftBtn.setDisable(false);
            editModel.setExampleValues(currentRow-1);
            fieldMappingTable.refresh();
        }
    }

    @FXML
    void onImportFileNameAction(ActionEvent event) {
        String filePath = importFileName.getText();
        if(filePath == null || filePath.isEmpty()) {
            return;
        }
        editModel.setImportFileName(filePath);
        logger.info("Import file name action:[" + filePath + "]");
        loadImportFile();
    }

    private void loadImportFile() {
        // A failed parse sets currentRow back to -1, which disables both navigation handlers, and
        // shows the model's error message.
        if(!editModel.parseCSVImportFile()) {
            currentRow=-1;
            UiService.alert("Error Importing Employees", editModel.getErrorMsg());
            return;
        }
        fieldMappingTable.setItems(editModel.getMappingList());
        // With at least one row, the example view starts at row 1 and the range fields default to
        // 1 through getNumberOfRows(), the values that saveChanges later reads.
        if (editModel.getRows().size() > 0) {
            currentRow = 1;
            firstRowField.setText("1");
            lastRowField.setText("" + editModel.getNumberOfRows());
        }
        // With 2 or fewer rows there is no row after row 1 to step to, so the right button stays
        // disabled.
        rightBtn.setDisable(editModel.getRows().size() <= 2);
    }

    private void initMatchedFieldCells() {
        // Gives each cell its own combo box over the current field list. Cells are reused across
        // rows, so the listener moves the two-way binding from the old row's property to the new
        // one; without the unbind, a reused cell would keep writing its selection into a row it no
        // longer shows.
        matchedField.setCellFactory((column) -> {
            TableCell<ImportColumnMapping, StringProperty> cell = new TableCell<>();
            final ComboBox<String> comboBox = new ComboBox<>(editModel.getFieldList());
            comboBox.setPrefWidth(180.0);
            comboBox.getStyleClass().add("combo-box-table-cell-transparent");
            comboBox.setButtonCell(new ImportMappingListCell(this));

            cell.itemProperty().addListener((observable, oldValue, newValue) -> {
                StringProperty oldProperty = oldValue ;
                StringProperty newProperty = newValue ;
                if (oldProperty != null) {
                    comboBox.valueProperty().unbindBidirectional(oldProperty);
                }
                if (newProperty != null) {
                    comboBox.valueProperty().bindBidirectional(newProperty);
                }
            });
            // Empty cells show no graphic, so combo boxes appear only on rows that hold a mapping.
            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node)null).otherwise(comboBox));
            return cell ;
        });
    }

    @Override
    public void saveChanges() {
        int value = Utils.stringToInt(firstRowField.getText());
        if (value > 0 && value <= editModel.getNumberOfRows()) {
            editModel.setStartRow(value);
        }
        value = Utils.stringToInt(lastRowField.getText());
        if(value >0 && value<= editModel.getNumberOfRows()) {
            editModel.setEndRow(value);
        }
        editModel.setDefaultPayFrequency(payFrequencyBox.getValue());
        editModel.setDefaultFilingStatus(filingStatusBox.getValue());
        final EmployeeImportDialogController controller = this;
        final EmployeeImportTask importTask = new EmployeeImportTask(controller.editModel);
        Stage dlg = UiService.getInstance().runProgressDialog(importTask);
        dlg.setTitle("Importing Employees");
        // The progress dialog is shown only once the task reports that it is running, not when it
        // is created.
        importTask.setOnRunning(e -> {
            dlg.show();
        });
        importTask.setOnSucceeded(e -> {
            logger.debug("task to import employees succeeded!");
            dlg.close();
            controller.results = importTask.getResults();
            controller.showImportResults();
        });
        importTask.setOnCancelled(e -> {
            logger.debug("task to import employees cancelled!");
            dlg.close();
            controller.results = importTask.getResults();
            controller.showImportResults();
        });
        importTask.setOnFailed(e -> {
            logger.debug("task to import employees failed!");
            dlg.close();
            controller.results = importTask.getResults();
            controller.showImportResults();
        });
        Thread thread = new Thread(importTask);
        thread.start();
    }

    /**
     * With no result entries it only shows a notice with the success and failure counts; otherwise
     * it asks whether to review, and a yes opens the results dialog. The table window is reloaded
     * in both cases.
     */
    private void showImportResults() {
        String header = "Employee Import Completed";
        boolean btn = false;
        if(results==null || results.size()==0) {
            UiService.notify(header, "Successfully loaded records: " + editModel.getSuccessRows() + ", failed records: " + editModel.getFailureRows());
        } else {
            btn = UiService.confirm(header, "Successfully loaded records: " + editModel.getSuccessRows() + ", failed records: " + editModel.getFailureRows() + ". Do you want to review results?");
        }
        if(btn) {
            UiService.getInstance().runEditDialog("/view/fxml/ImportResultDialog.fxml", results, "/graphics/icon-import.png");
        }
        UiService.getInstance().reloadTableWin();
    }
}
