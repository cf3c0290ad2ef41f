/*
 * Controls a dialog that lists import outcomes in a table, with one row per result showing its row
 * number, record and message. FXML injection runs initialize first, which binds each column to a
 * property of ImportResult. initDialog then receives the result list and fills the table. Nothing
 * is written back, because saveChanges does nothing.
 */
package view;

import base.PRSException;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class ImportResultsDialogController implements IEditDialog {

    //---------------------
    // FXML controls
    //---------------------
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;
    
    @FXML
    private DialogPane importResultDialogPane;
    

    @FXML
    private TableColumn<ImportResult, String> msgCol;

    @FXML
    private TableColumn<ImportResult, String> recordCol;

    @FXML
    private TableView<ImportResult> resultsTable;

    @FXML
    private TableColumn<ImportResult, Integer> rowNoCol;
    
    @FXML
    //-------------------------
    // Initialize controls
    //--------------------------
    void initialize() {
        assert importResultDialogPane != null : "fx:id=\"importResultDialogPane\" was not injected: check your FXML file 'ImportResultDialog.fxml'.";
        assert msgCol != null : "fx:id=\"msgCol\" was not injected: check your FXML file 'ImportResultDialog.fxml'.";
        assert recordCol != null : "fx:id=\"recordCol\" was not injected: check your FXML file 'ImportResultDialog.fxml'.";
        assert resultsTable != null : "fx:id=\"resultsTable\" was not injected: check your FXML file 'ImportResultDialog.fxml'.";
        assert rowNoCol != null : "fx:id=\"rowNoCol\" was not injected: check your FXML file 'ImportResultDialog.fxml'.";
        // PropertyValueFactory finds rowProperty or getRow, and likewise for rec and msg, on each
        // ImportResult by reflection. Renaming those members leaves the matching cells empty
        // without any error.
        rowNoCol.setCellValueFactory(new PropertyValueFactory<>("row"));
        recordCol.setCellValueFactory(new PropertyValueFactory<>("rec"));
        msgCol.setCellValueFactory(new PropertyValueFactory<>("msg"));
        
    }
    
    @Override
    public void initDialog( Object obj) throws PRSException {
    	// obj must be the List of ImportResult built by the caller. Any other object fails here or
    	// when the table reads a row.
    	List<ImportResult> list = (List<ImportResult>) obj;
        // Clearing default status from the FINISH button means that pressing Enter in the dialog
        // does not fire it.
        Button cancelButton = (Button) importResultDialogPane.lookupButton(ButtonType.FINISH);
        cancelButton.setDefaultButton(false);

        // The results are copied into a new observable list, so later changes to the caller's list
        // do not reach the table.
        resultsTable.setItems(FXCollections.observableArrayList(list));

    }
    @Override
    public void saveChanges() {
    
    }
}
