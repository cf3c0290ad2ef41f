/*
 * Drives a dialog that matches federal tax deposits from a 941 Schedule B form model to
 * settlements. initialize wires the table columns and converters, and initDialog must then be
 * given the model. initDialog fills the table, builds the pool of settlements that no deposit uses
 * yet, and registers the selection and pay-date listeners. Selecting a row fills the detail
 * fields. Picking a pay date or pressing update edits the selected deposit in place, and the
 * update moves settlements between that deposit and the choice pool.
 */
package view;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import model.form.Federal941SBFormModel;
import model.form.FederalTaxDeposit;
import model.form.FederalTaxDepositSettlement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("rawtypes")
public class FederalDepositReviewDialogController implements IEditDialog {
	private static Logger log = LogManager.getLogger(FederalDepositReviewDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;
	
    @FXML
    private DialogPane depositReviewDialogPane;
    
    @FXML
    private Label depositCountField;
    
    @FXML
    private TableView<FederalTaxDeposit> depositDetailsTable;

    @SuppressWarnings("unchecked")
	@FXML
    private TableColumn<FederalTaxDeposit, LocalDate> payDate;

    @SuppressWarnings("unchecked")
	@FXML
    private TableColumn<FederalTaxDeposit, BigDecimal> amount;

    @SuppressWarnings("unchecked")
	@FXML
    private TableColumn<FederalTaxDeposit, LocalDate> settlementDate;

    @SuppressWarnings("unchecked")
	@FXML
    private TableColumn<FederalTaxDeposit, LocalDate> dueDate;

    @SuppressWarnings("unchecked")
	@FXML
    private TableColumn<FederalTaxDeposit, String> status;
    
    @FXML
    private Label dayOfWeek1;

    @FXML
    private DatePicker payDateField;

    @FXML
    private Label dueDateField;

    @FXML
    private ChoiceBox<FederalTaxDepositSettlement> settlementDateChoice;

    @FXML
    private Label settlementDateField;

    @FXML
    private Label dayOfWeek2;

    @FXML
    private Label amountField;

    @FXML
    private Label statusField;

    @FXML
    private Button btnUpdate;

    private boolean initialized = false;
    
    private Federal941SBFormModel formModel;
    
    /**
     * After initDialog this holds the same deposit objects that the model returned. Edits made
     * through the detail fields therefore change those objects directly.
     */
    private ObservableList<FederalTaxDeposit> depositList = FXCollections.observableArrayList();
	
    private List<FederalTaxDepositSettlement> settlementList;
	
	/**
	 * Choices for the settlement picker: a null entry meaning no settlement, followed by the
	 * settlements that no deposit currently references. Its size minus one is the count shown in
	 * depositCountField.
	 */
	ObservableList<FederalTaxDepositSettlement> availableSettlements = FXCollections.observableArrayList();
    
    /**
     * The row currently selected in the table, or null. The detail fields and the update button
     * act on it.
     */
    private FederalTaxDeposit selectedDeposit = null;
    
    
    @FXML
    void initialize() {
        assert depositReviewDialogPane != null : "fx:id=\"depositReviewDialogPane\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert depositDetailsTable != null : "fx:id=\"depositDetailsTable\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert payDate != null : "fx:id=\"payDate\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert amount != null : "fx:id=\"amount\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert settlementDate != null : "fx:id=\"settlementDate\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert dueDate != null : "fx:id=\"dueDate\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert status != null : "fx:id=\"status\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert dayOfWeek1 != null : "fx:id=\"dayOfWeek1\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert payDateField != null : "fx:id=\"payDateField\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert dueDateField != null : "fx:id=\"dueDateField\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert settlementDateField != null : "fx:id=\"settlementDateField\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert dayOfWeek2 != null : "fx:id=\"dayOfWeek2\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert amountField != null : "fx:id=\"amountField\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";
        assert statusField != null : "fx:id=\"statusField\" was not injected: check your FXML file 'FederalDepositReviewDialog.fxml'.";

        // Makes FINISH stop being the default button, so pressing Enter in the detail fields does
        // not fire it.
        Button btnOK = (Button)depositReviewDialogPane.lookupButton(ButtonType.FINISH);
        btnOK.setDefaultButton(false);
        FederalDepositReviewDialogController controller = this;
        
        // An empty label replaces the table's default empty-table text.
        depositDetailsTable.setPlaceholder(new Label(""));
        controller.amount.setCellValueFactory(new PropertyValueFactory<FederalTaxDeposit, BigDecimal>("amount"));
        controller.payDate.setCellValueFactory(new PropertyValueFactory<FederalTaxDeposit, LocalDate>("payDate"));
        // Column values are read from deposit properties by name. This column reads
        // depositDueDate, not dueDate.
        controller.dueDate.setCellValueFactory(new PropertyValueFactory<FederalTaxDeposit, LocalDate>("depositDueDate"));
        controller.settlementDate.setCellValueFactory(new PropertyValueFactory<FederalTaxDeposit, LocalDate>("settlementDate"));
        controller.status.setCellValueFactory(new PropertyValueFactory<FederalTaxDeposit, String>("status"));
        controller.settlementDateChoice.setConverter(new SettlementStringConverter(controller));
        controller.payDateField.setConverter(new DateStringConverter(controller));
    }

	@Override
	public void initDialog(Object model) {
		if (!(model instanceof Federal941SBFormModel)) {
			log.error("invalud model object:" + model);
		}
		formModel = (Federal941SBFormModel)model;
		
		//fill model data
		depositList = FXCollections.observableArrayList(formModel.getDepositList());
		settlementList = formModel.getSettlementList();
		depositDetailsTable.setItems(depositList);
		
		initialized =false;
		// Selection drives the detail panel: losing the selection clears and disables the panel,
		// and a new row fills it.
		depositDetailsTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
		    selectedDeposit = newSelection;
		    if (selectedDeposit == null) {
		    	clearDetailFields();
		    } else {
		    	populateDetailFields();
		    }		    
		});
		
		// Applies a picked pay date only if it is not after the selected deposit's matched
		// settlement date; an equal date is accepted. For example, a settlement on the 10th
		// rejects a pay date of the 12th with an alert and leaves the deposit unchanged. Null
		// values, such as the one clearDetailFields sets, are ignored.
		payDateField.valueProperty().addListener((obs, oldRate, newRate) -> {
		    if (newRate == null || selectedDeposit == null) {
		    	// nothing to apply
		    } else {
		    	LocalDate settlementDate = selectedDeposit.getSettlementDate();
		    	if (settlementDate != null && settlementDate.isBefore(newRate)) {
		    		log.error("settlement date [{}] before pay date [{}]- not allowed", settlementDate, newRate);
		    		UiService.alert("Invalid Date", "the matched settlement date is ahead of the pay date - not allowed");
		    	} else {
			    	selectedDeposit.setPayDate(newRate);
			    	populateDetailFields();
			    	depositDetailsTable.refresh();
		    	}
		    }
		    log.debug("first row changed to " + newRate);
		});

		FederalDepositReviewDialogController controller = this; 
		
		controller.availableSettlements = FXCollections.observableArrayList(settlementList);
		controller.availableSettlements = FXCollections.observableArrayList();
		// The null entry lets the user pick no settlement, which unassigns the deposit on update.
		controller.availableSettlements.add(null); //blank choice for no settlement
		
		FederalTaxDepositSettlement settlement;
		boolean found = false;
		// Adds each settlement that no deposit references, compared with equals, scanning every
		// deposit for each settlement. For example, with settlements A, B and C and one deposit
		// settled by B, the choices become null, A, C and the count shows 2.
		ListIterator<FederalTaxDepositSettlement> it = controller.settlementList.listIterator();
		while (it.hasNext()) {
			settlement = it.next();
			
			ListIterator<FederalTaxDeposit> dit = controller.depositList.listIterator();
			found = false;
			while(dit.hasNext()) {
				FederalTaxDeposit deposit = dit.next();
				if (deposit.getSettlement() != null && settlement.equals(deposit.getSettlement())) {
					found = true; //found a deposit settled with this settlemnt - skip it
					break;
				}
			}
			if (found == false) {
				controller.availableSettlements.add(settlement);
			}
		}
		
		controller.settlementDateChoice.setItems(controller.availableSettlements);
		controller.settlementDateChoice.setValue(null);
		controller.depositCountField.setText("" + (controller.availableSettlements.size() - 1)); 
		
		// Leaves the detail fields empty and disabled until a row is selected.
		clearDetailFields();
	}
	
	private void clearDetailFields() {
		payDateField.setValue(null);
		dueDateField.setText(null);
		settlementDateField.setText(null);
		amountField.setText(null);
		dayOfWeek1.setText(null);
		dayOfWeek2.setText(null);
		statusField.setText(null);
		
		payDateField.setDisable(true);
		dueDateField.setDisable(true);
		settlementDateChoice.setDisable(true);
		
		btnUpdate.setDisable(true);
	}
	
	/**
	 * Dereferences the selected deposit's pay date, due date and amount, so all three must be
	 * non-null. Setting the pay picker here fires its listener, which writes the same date back to
	 * the deposit. Because the value is then equal, the listener does not fire again.
	 */
	private void populateDetailFields() {
		payDateField.setDisable(false);
		dueDateField.setDisable(false);
		settlementDateChoice.setDisable(false);
		
		btnUpdate.setDisable(false);
		
		payDateField.setValue(selectedDeposit.getPayDate());
		dueDateField.setText(selectedDeposit.getDepositDueDate().toString());
		LocalDate settlementDate = selectedDeposit.getSettlementDate();
		settlementDateField.setText(settlementDate == null ? null : settlementDate.toString());
		amountField.setText(selectedDeposit.getAmount().toString());
		
		dayOfWeek1.setText(selectedDeposit.getPayDate().getDayOfWeek().toString());
		dayOfWeek2.setText(selectedDeposit.getDepositDueDate().getDayOfWeek().toString());
		statusField.setText(selectedDeposit.getStatus());
		
		// Minus one leaves out the null choice.
		depositCountField.setText("" + (availableSettlements.size() - 1)); 
	}

    @FXML
    void onUpdateBtnClicked(MouseEvent event) {
    	if (selectedDeposit == null) {
    		return;
    	}
    	FederalTaxDepositSettlement selectedSettlement = settlementDateChoice.getValue();
    	
    	// Rejects a settlement dated before the deposit's pay date; the same day is allowed. On
    	// rejection nothing is changed.
    	if (selectedSettlement != null && selectedDeposit.getPayDate().isAfter(selectedSettlement.getSettlementDate())) {
    		log.error("settlement date [{}] before pay date [{}]- not allowed", selectedSettlement.getSettlementDate(), selectedDeposit.getPayDate());
    		UiService.alert("Invalid Date", "the matched settlement date is ahead of the pay date - not allowed");    		
    		return;
    	}
    	
    	if (selectedDeposit.getSettlement() != null) { //existing set - add it to the list for candidate selection
    		availableSettlements.add(selectedDeposit.getSettlement());
    	}
    	
    	selectedDeposit.setSettlement(selectedSettlement); //set the new settlement - could be null
    	// The old settlement goes back into the pool before the new one is removed. So if the same
    	// settlement is chosen again, it is added and then removed, and the pool ends up as it
    	// was.
    	if (selectedSettlement != null) { //remove the selected from the list for candidate selection
    		availableSettlements.remove(selectedSettlement);
    	}
    	
    	populateDetailFields();
    	depositDetailsTable.refresh();
    	
    	// Re-sorts the pool with SettlementDateComparator because a returned settlement was
    	// appended at the end.
    	Collections.sort(availableSettlements, new SettlementDateComparator(this));

    	// Resets the picker to the blank choice after every update.
    	settlementDateChoice.setValue(null);
    }

	/**
	 * Does nothing; the dialog's edits have already changed the deposit objects returned by the
	 * model.
	 */
	@Override
	public void saveChanges() {
	}

}
