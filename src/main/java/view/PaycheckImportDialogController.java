/*
 * Imports paycheck records of one of four kinds from a CSV file: paycheck, pay detail, tax detail
 * or deduction detail. Choosing a record type resets the model and sets the list of target fields.
 * Choosing a file, by browsing or by typing its name, parses it into column mappings shown in the
 * table. The left and right buttons step through data rows to show example values, and each
 * mapping can be changed with a per-row combo box bound to its field name. saveChanges applies the
 * chosen row range and runs a PaycheckImportTask on a background thread, then reports the counts
 * and offers to review the results.
 */
package view;

import field.PaycheckDeductionDetailFieldEnum;
import field.PaycheckFieldEnum;
import field.PaycheckFieldTypeEnum;
import field.PaycheckPayDetailFieldEnum;
import field.PaycheckTaxDetailFieldEnum;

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
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import model.GLB;
import model.ImportColumnMapping;
import model.PaycheckImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;
import util.Utils;

public class PaycheckImportDialogController implements IEditDialog {
    private static Logger logger=LogManager.getLogger(EmployeeImportDialogController.class);
    @FXML private ResourceBundle resources;
    @FXML private URL location;
    @FXML private TableView<ImportColumnMapping> fieldMappingTable;
    @FXML private TableColumn<ImportColumnMapping, Integer> colNumber;
    @FXML private TableColumn<ImportColumnMapping, String> fileColumn;
    @FXML private TableColumn<ImportColumnMapping, StringProperty> matchedField;
    @FXML private TableColumn<ImportColumnMapping, String> exampleValue1;
    @FXML private TableColumn<ImportColumnMapping, String> exampleValue2;

    @FXML Label errorDetails;

    @FXML private ComboBox<String> recordTypeChoice;
    @FXML private TextField firstRowField;
    @FXML private TextField importFileName;
    @FXML private TextField lastRowField;
    @FXML private Button leftBtn;
    @FXML private DialogPane paycheckImportDialogPane;
    @FXML private Button rightBtn;


    /**
     * Static, so the last folder used is remembered across dialog instances; it stays null until
     * the first browse.
     */
    public static File initDir=null;
    // 1-based row whose values are shown as examples; -1 when nothing is loaded
    private int currentRow=-1;
    /**
     * Created in initDialog; the handlers and the combo box cell factory all read this field.
     */
    PaycheckImportEditModel editModel;

    /**
     * Filled by the task's completion handlers and read by showImportResults.
     */
    private List<ImportResult> results;

    @FXML
    void onBrowseButtonClicked(MouseEvent event) {
        // Stays null if the chooser is cancelled, which clears the text field and the model's file
        // name before parsing is attempted again.
        String fName=null;
        FileChooser fileChooser=new FileChooser();
        fileChooser.setTitle("Paycheck File");
        if (initDir==null){
            // The default folder is the workspace directory plus the company name, and it is
            // created if it does not exist.
            initDir=new File(UserSettings.getInstance().getWorkspaceDir()+ File.separator+GLB.COMPANY.getCompanyName());
        }
        if (!initDir.exists()){
            initDir.mkdirs();
        }
        // The initial directory is set only if it really is a directory, since mkdirs may fail or
        // the path may name a file.
        if (initDir.isDirectory()){
            fileChooser.setInitialDirectory(initDir);
        }
        File inputFile=fileChooser.showOpenDialog(null);
        if (inputFile!=null&&inputFile.exists()){
            fName=inputFile.getAbsolutePath();
            // The parent folder of the chosen file becomes the starting point for the next browse.
            initDir=new File(inputFile.getParentFile().getAbsolutePath());
            logger.info("Import file selected={}, path={}",fName,inputFile.getPath());
        }
        importFileName.setText(fName);
        editModel.setImportFileName(fName);
        parseImportFile();
    }

    @FXML
    void onImportFileNameAction(ActionEvent event) {
        String fName=importFileName.getText();
        // Empty input is ignored; any other text replaces the model's file name and triggers a
        // reparse.
        if (fName==null||fName.isEmpty()){
            return;
        }
        editModel.setImportFileName(fName);
        logger.info("Import file name action:["+fName+"]");
        parseImportFile();

    }

    @FXML
    void onSelectRecordTypeAction(ActionEvent event) {
        // Switching the record type discards the loaded file and its mappings, because the target
        // field list changes.
        importFileName.setText(null);
        editModel.init();
        fieldMappingTable.setItems(null);

        int index=recordTypeChoice.getSelectionModel().getSelectedIndex();
        // The index follows the order of PaycheckFieldTypeEnum.dispName loaded in initialize; any
        // other index leaves the model's field list unchanged.
        switch (index){
            case 0:
                editModel.setFieldList(PaycheckFieldEnum.getDescs());
                editModel.setRecordType(PaycheckFieldTypeEnum.Paycheck);
                break;
            case 1:
                editModel.setFieldList(PaycheckPayDetailFieldEnum.getDescs());
                editModel.setRecordType(PaycheckFieldTypeEnum.PaycheckPayDetail);
                break;
            case 2:
                editModel.setFieldList(PaycheckTaxDetailFieldEnum.getDescs());
                editModel.setRecordType(PaycheckFieldTypeEnum.PaycheckTaxDetail);
                break;
            case 3:
                editModel.setFieldList(PaycheckDeductionDetailFieldEnum.getDescs());
                editModel.setRecordType(PaycheckFieldTypeEnum.PaycheckDeductionDetail);
                break;
        }
        // Installing a new cell factory makes the table rebuild its cells, so the new combo boxes
        // offer the new field list.
        setupMatchedFieldCells();
    }

    /**
     * On failure, currentRow drops back to -1 and the model's error message is shown. On success,
     * the mappings are displayed, the first example row is selected and the row range defaults to
     * 1 through the number of rows.
     */
    private void parseImportFile(){
        if (!editModel.parseCSVImportFile()){
            currentRow=-1;
            UiService.alert("Error Importing Paychecks",editModel.getErrorMsg());
            return;
        }
        fieldMappingTable.setItems(editModel.getMappingList());
        if (editModel.getRows().size()>0){
            currentRow=1;
            firstRowField.setText("1");
            lastRowField.setText(""+editModel.getNumberOfRows());
        }
        // Stepping right needs currentRow+1 < rows size. Starting from row 1, that needs more than
        // two rows: with 3 rows you can move from 1 to 2 and then stop.
        rightBtn.setDisable(editModel.getRows().size()<=2);
    }

    @FXML
    void onLeftButtonClicked(MouseEvent event) {
        // Nothing happens at row 1 or when no file is loaded (-1).
        if (currentRow>1){
            currentRow--;
            if (currentRow==1){
                leftBtn.setDisable(true);
            }
            // The right button is re-enabled while another step forward is still possible, using
            // the same test as onRightButtonClicked.
            if (currentRow+1 <editModel.getRows().size()){
                rightBtn.setDisable(false);
            }else {
                rightBtn.setDisable(true);
            }
            // The model takes a 0-based index, so row 1 shows example index 0.
            editModel.setExampleValues(currentRow-1);
            fieldMappingTable.refresh();
        }
    }

    @FXML
    void onRightButtonClicked(MouseEvent event) {
        // A currentRow of -1 means no file is parsed, so the button does nothing.
        if (currentRow>0){
            if (currentRow+1<editModel.getRows().size()){
                currentRow++;
                // This disables the button on reaching the last reachable row, size-1. For
                // example, with 4 rows, moving to 3 makes 3+1>=4 true.
                if (currentRow+1>=editModel.getRows().size()){
                    rightBtn.setDisable(true);
                }
                leftBtn.setDisable(false);
                editModel.setExampleValues(currentRow-1);
                fieldMappingTable.refresh();
            }
        }
    }

    @FXML
    void initialize() {
        assert colNumber != null : "fx:id=\"colNumber\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert exampleValue1 != null : "fx:id=\"exampleValue1\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert exampleValue2 != null : "fx:id=\"exampleValue2\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert fieldMappingTable != null : "fx:id=\"fieldMappingTable\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert fileColumn != null : "fx:id=\"fileColumn\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert importFileName != null : "fx:id=\"importFileName\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert leftBtn != null : "fx:id=\"leftBtn\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert matchedField != null : "fx:id=\"matchedField\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert paycheckImportDialogPane != null : "fx:id=\"paycheckImportDialogPane\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";
        assert rightBtn != null : "fx:id=\"rightBtn\" was not injected: check your FXML file 'PaycheckImportDialog.fxml'.";


        // PropertyValueFactory reads ImportColumnMapping properties by these names, so renaming
        // them there breaks these columns silently.
        colNumber.setCellValueFactory(new PropertyValueFactory<>("colNo"));
        fileColumn.setCellValueFactory(new PropertyValueFactory<>("columnName"));

        exampleValue1.setCellValueFactory(new PropertyValueFactory<>("exampleValue1"));
        exampleValue2.setCellValueFactory(new PropertyValueFactory<>("exampleValue2"));

        // The cell value is the row's own StringProperty, wrapped in a constant binding, so each
        // cell receives the property itself and can bind to it two ways.
        matchedField.setCellValueFactory(features->{
            StringProperty fLName=features.getValue().getFieldName();
            return Bindings.createObjectBinding(()->fLName);
        });
        setupMatchedFieldCells();
        // Both navigation buttons stay disabled until a file has been parsed.
        leftBtn.setDisable(true);
        rightBtn.setDisable(true);

        recordTypeChoice.setItems(FXCollections.observableArrayList(PaycheckFieldTypeEnum.dispName));
        recordTypeChoice.getSelectionModel().selectFirst();
    }

    private void setupMatchedFieldCells(){
        matchedField.setCellFactory(p->{
            TableCell<ImportColumnMapping, StringProperty> cell=new TableCell<>();
            // The combo box takes the model's field list at the moment the cell is created, which
            // is why setupMatchedFieldCells is rerun after the field list changes.
            ComboBox<String> cb=new ComboBox<>(editModel.getFieldList());
            cb.setPrefWidth(180);
            cb.getStyleClass().add("combo-box-table-cell-transparent");
            cb.setButtonCell(new PaycheckMappingListCell(this));

            // keep the combo box bound to the field name of the row currently shown in the cell
            cell.itemProperty().addListener((obs,old,nv)->{
                // The old row's property is unbound first; otherwise a reused cell would keep
                // writing its selection into a row it no longer shows.
                if (old!=null){
                    cb.valueProperty().unbindBidirectional(old);
                }
                if (nv!=null){
                    cb.valueProperty().bindBidirectional(nv);
                }
            });

            // The combo box is shown only in non-empty cells, and blank rows below the data show
            // nothing.
            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node)null).otherwise(cb));
            return cell;
        });

    }

    @Override
    public void initDialog(Object modelObj) {
        // The stage comes from the dialog pane's scene, so this must run after the pane is
        // attached to a window.
        Stage stage=(Stage) paycheckImportDialogPane.getScene().getWindow();
        stage.setTitle("Import Paychecks");
        editModel=new PaycheckImportEditModel();

        Button btnFinish=(Button) paycheckImportDialogPane.lookupButton(ButtonType.FINISH);
        // Finish stays disabled while the model's valid property is false.
        btnFinish.disableProperty().bind(editModel.getValid().not());
    }

    @Override
    public void saveChanges() {
        // Values outside 1 to the number of rows leave the model's start and end rows as they
        // were.
        int val1=Utils.stringToInt(firstRowField.getText());
        if (val1>0&&val1<=editModel.getNumberOfRows()){
            editModel.setStartRow(val1);
        }
        int val2=Utils.stringToInt(lastRowField.getText());
        if (val2>0&&val2<=editModel.getNumberOfRows()){
            editModel.setEndRow(val2);
        }

        PaycheckImportTask task=new PaycheckImportTask(editModel);
        Stage diag=UiService.getInstance().runProgressDialog(task);
        diag.setTitle("Importing Paychecks");
        // The progress dialog is shown only once the task reports that it is running.
        task.setOnRunning(e->diag.show());
        // JavaFX runs these handlers on the FX application thread. All three outcomes close the
        // progress dialog and show whatever results the task holds.
        task.setOnSucceeded(e->{
            logger.debug("task to import paychecks succeeded!");
            diag.close();
            results=task.getResults();
            showImportResults();
        });
        task.setOnCancelled(e->{
            logger.debug("task to generate paychecks cancelled!");
            diag.close();
            results=task.getResults();
            showImportResults();
        });
        task.setOnFailed(e->{
            logger.debug("task to generate paychecks failed!");
            diag.close();
            results=task.getResults();
            showImportResults();
        });

        // A plain new thread runs the task so the UI stays responsive; progress and completion
        // come back through the task's handlers.
        new Thread(task).start();
    }

    private void showImportResults(){
        String title="Paycheck Import Completed";
        boolean reviewResult=false;
        // With no results there is nothing to review, so only the success and failure counts are
        // shown.
        if (results==null||results.size()==0){
            UiService.notify(title,"Successfully loaded records: "
                    +editModel.getSuccessRows()+", failed records: "+editModel.getFailureRows());
        }else {
            reviewResult=UiService.confirm(title,"Successfully loaded records: "
                    +editModel.getSuccessRows()+", failed records: "+editModel.getFailureRows()
                    +". Do you want to review results?");
        }
        if (reviewResult){
            UiService.getInstance().runEditDialog("/view/fxml/ImportResultDialog.fxml", results,
                    "/graphics/icon-import.png");
        }
        // The table is reloaded in every case, whether or not the user reviews the results.
        UiService.getInstance().reloadTableWin();
    }
}
