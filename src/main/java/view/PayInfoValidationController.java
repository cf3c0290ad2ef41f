/*
 * Shows one timesheet paycheck in two read-only tables: its timesheet entry rows, and the pay-type
 * detail lines that carry a pay value. It also shows the paycheck's error details in a label.
 * initialize binds every column to a row property by name. After that, each fillContents call
 * empties both tables and refills them from the given paycheck. The label is set only when the
 * paycheck and its edit model are both present, so otherwise it keeps its earlier text.
 */
package view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetRow;

import util.Utils;

public class PayInfoValidationController {

	/**
	 * Used only to log how many pay detail rows survive the filter in fillContents.
	 */
	private static Logger logger = LogManager.getLogger(PayInfoValidationController.class);
	
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private Label msg;

    @FXML
    private TableView<TimeSheetRow> timesheetEntryTable;

    @FXML
    private TableColumn<TimeSheetRow, String> col1;

    @FXML
    private TableColumn<TimeSheetRow, String> col2;

    @FXML
    private TableColumn<TimeSheetRow, String> col3;

    @FXML
    private TableColumn<TimeSheetRow, String> col4;

    @FXML
    private TableColumn<TimeSheetRow, String> col5;

    @FXML
    private TableColumn<TimeSheetRow, String> col6;

    @FXML
    private TableColumn<TimeSheetRow, String> col7;

    @FXML
    private TableColumn<TimeSheetRow, String> col8;

    @FXML
    private TableView<PaycheckPayTypeDetailModel> payDetailsTable;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeName;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> rateType;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payRate;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payQty;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payAmt;

    /**
     * Starts empty and is replaced with a new list on every fillContents call that gets a
     * paycheck, so it always matches the table's current items.
     */
    private ObservableList<TimeSheetRow> timesheetRows = FXCollections.observableArrayList();
    /**
     * Rebuilt from scratch in fillContents, so rows never pile up across calls.
     */
    private ObservableList<PaycheckPayTypeDetailModel> payDetailRows= FXCollections.observableArrayList();
    
    /**
     * Called by the FXML loader after field injection. The asserts fire only when the JVM runs
     * with assertions enabled.
     */
    @FXML
	void initialize() {
		assert msg != null : "fx:id=\"msg\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert timesheetEntryTable != null : "fx:id=\"timesheetEntryTable\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col1 != null : "fx:id=\"col1\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col2 != null : "fx:id=\"col2\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col3 != null : "fx:id=\"col3\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col4 != null : "fx:id=\"col4\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col5 != null : "fx:id=\"col5\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col6 != null : "fx:id=\"col6\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col7 != null : "fx:id=\"col7\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert col8 != null : "fx:id=\"col8\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert payDetailsTable != null : "fx:id=\"payDetailsTable\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
		assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";

    	
		//pay type table
        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        rateType.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        payRate.setCellValueFactory(new PropertyValueFactory<>("payRate"));
        payQty.setCellValueFactory(new PropertyValueFactory<>("payQty"));
        // The amount column reads the payValue property, which is the same value fillContents uses
        // to decide whether a detail row is listed at all.
        payAmt.setCellValueFactory(new PropertyValueFactory<>("payValue"));

    	//time sheet table
        col1.setCellValueFactory(new PropertyValueFactory<>("col1"));
        col2.setCellValueFactory(new PropertyValueFactory<>("col2"));
        col3.setCellValueFactory(new PropertyValueFactory<>("col3"));
        col4.setCellValueFactory(new PropertyValueFactory<>("col4"));
        col5.setCellValueFactory(new PropertyValueFactory<>("col5"));
        col6.setCellValueFactory(new PropertyValueFactory<>("col6"));
        col7.setCellValueFactory(new PropertyValueFactory<>("col7"));
        col8.setCellValueFactory(new PropertyValueFactory<>("col8"));

        
    }

	/**
	 * Clears and refills both tables for the given paycheck. A null paycheck leaves both tables
	 * empty, and a paycheck without an edit model fills only the timesheet table.
	 */
	public void fillContents(TimeSheetPaycheck paycheck) {
		// clear the tableview data rows;
		
		timesheetEntryTable.getItems().clear();
		payDetailsTable.getItems().clear();

		timesheetEntryTable.refresh();
		payDetailsTable.refresh();

		if (paycheck == null) {
			return;
		}
		
		// A fresh observable list is built from the paycheck's rows, so the clear on the next call
		// empties this list and not the paycheck's own row list.
		this.timesheetRows = FXCollections.observableArrayList(paycheck.getTimesheetRows());

		timesheetEntryTable.setItems(timesheetRows);
		timesheetEntryTable.refresh();
		
		PaycheckEditModel checkInfoEditModel;

		// Without an edit model there are no pay details or error text to show, so the pay table
		// stays empty and the label is left unchanged.
		if ((checkInfoEditModel = paycheck.getCheckInfoEditModel()) == null) {
			return;
		}
		
		//fill the pay detail table, only pay types with a value are listed
		payDetailRows = FXCollections.observableArrayList();

	    // Entries whose pay value Utils.isEmpty reports as empty are skipped. For example, five
	    // detail entries where only regular and overtime hold values produce two table rows.
	    for (PaycheckPayTypeDetailModel elem: checkInfoEditModel.getPayDetailList()) {
	    	PaycheckPayTypeDetailModel elem2 = elem;
	    	if(!Utils.isEmpty(elem2.getPayValue())) {
	    		payDetailRows.add(elem2);
	    	}
	    }
	    logger.info("list size: " + payDetailRows.size());

	    payDetailsTable.setItems(payDetailRows);
		payDetailsTable.refresh();
		
		// Reached only when the paycheck and its edit model both exist.
		msg.setText(paycheck.getErrorDetails());
	}

}
