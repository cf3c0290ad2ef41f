/*
 * Shows employees in a table that can be sorted and filtered, and drives the add, edit, delete,
 * import and new-paycheck actions on them. initialize loads every employee from DbService into an
 * ObservableList. It wraps that list in a FilteredList, then in a SortedList whose comparator
 * follows the table's, so header clicks sort only the rows that pass the filter. Three listeners
 * (name text, status box, direct deposit box) each install the same combined predicate, which
 * reads all three controls' current values, and each then updates the record-count label. After a
 * delete, reloadTable rebuilds the whole list chain from the database and carries over the active
 * predicate.
 */
package view;

import base.StatusEnum;

import dbaccess.DbService;
import dbaccess.EmployeeDao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class EmployeeWinController implements ITableWin {

    private static Logger logger = LogManager.getLogger(EmployeeWinController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML
    private ChoiceBox<String> employeeStatusBox;

    @FXML
    private ChoiceBox<String> directDepositBox;

    @FXML
    private TextField nameSearchField;

    @FXML
    private Button newPaycheck;

    @FXML
    private Button editEmployee;

    @FXML
    private Button newEmployee;

    @FXML
    private Button delEmployee;

    @FXML
    private Button importEmployee;

    @FXML
    private TableView<EmployeeDao> employeeTable;

    @FXML
    private TableColumn<EmployeeDao, Integer> employeeId;

    @FXML
    private TableColumn<EmployeeDao, String> firstName;

    @FXML
    private TableColumn<EmployeeDao, String> lastName;

    @FXML
    private TableColumn<EmployeeDao, String> ssn;

    @FXML
    private TableColumn<EmployeeDao, String> phone;

    @FXML
    private TableColumn<EmployeeDao, String> address;

	/**
	 * Backing list of all loaded employees; filteredEmployees wraps it and sortedEmployees wraps
	 * that, and only sortedEmployees is given to the table. reloadTable replaces all three
	 * together, so code that holds an old reference keeps seeing stale rows.
	 */
	private ObservableList<EmployeeDao> employees = null;
	private FilteredList<EmployeeDao> filteredEmployees = null;
	private SortedList<EmployeeDao> sortedEmployees = null;

    @FXML
    void initialize() {
        // Java checks these asserts only when assertions are enabled (-ea); without that, a
        // missing fx:id shows up later as a NullPointerException in the setup below.
        assert address != null : "fx:id=\"address\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert delEmployee != null : "fx:id=\"delEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert directDepositBox != null : "fx:id=\"directDepositBox\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert editEmployee != null : "fx:id=\"editEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeId != null : "fx:id=\"employeeId\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeStatusBox != null : "fx:id=\"employeeStatusBox\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeTable != null : "fx:id=\"employeeTable\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert firstName != null : "fx:id=\"firstName\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert importEmployee != null : "fx:id=\"importEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert lastName != null : "fx:id=\"lastName\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert nameSearchField != null : "fx:id=\"nameSearchField\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert newEmployee != null : "fx:id=\"newEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert newPaycheck != null : "fx:id=\"newPaycheck\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert phone != null : "fx:id=\"phone\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert ssn != null : "fx:id=\"ssn\" was not injected: check your FXML file 'EmployeePane.fxml'.";

        
        // Initialize the employee table columns.
    	employeeId.setCellValueFactory(new PropertyValueFactory<EmployeeDao, Integer>("employeeId"));
    	firstName.setCellValueFactory(new PropertyValueFactory<EmployeeDao, String>("firstName"));
    	lastName.setCellValueFactory(new PropertyValueFactory<EmployeeDao, String>("lastName"));
    	// PropertyValueFactory looks up the property on EmployeeDao by this string when cells
    	// render, so "socialSecurityNumber" and "address1" must match EmployeeDao's accessor
    	// names. A misspelling gives empty cells, not a compile error.
    	ssn.setCellValueFactory(new PropertyValueFactory<EmployeeDao, String>("socialSecurityNumber"));
    	phone.setCellValueFactory(new PropertyValueFactory<EmployeeDao, String>("phoneNumber"));
    	address.setCellValueFactory(new PropertyValueFactory<EmployeeDao, String>("address1"));

    	// Add observable list data to the table
    	employees = FXCollections.observableArrayList( 
    				DbService.getInstance().findAllEmployees()
    			);
    	// Wrap the ObservableList in a FilteredList (initially display all data).
    	filteredEmployees = new FilteredList<>(employees, p -> true);
    	
    	// 1. Wrap the FilteredList in a SortedList. 
    	sortedEmployees = new SortedList<>(filteredEmployees);
    	// The table must be given the SortedList rather than employees; otherwise neither the
    	// filter predicate nor column sorting would reach the visible rows.
    	employeeTable.setItems(sortedEmployees);
    	
    	// 2. bind the SortedList comparator to the TableView comparator.
    	// 		Otherwise, sorting the TableView would have no effect
    	sortedEmployees.comparatorProperty().bind(employeeTable.comparatorProperty());

    	// Counts the rows that pass the predicate. At this point it is the always-true one from
    	// construction, so every loaded employee is counted.
    	UiService.getInstance().setCenterLabel(filteredEmployees.size() + " records");

        // The three selection-dependent buttons stay disabled while the selection list is empty,
        // so their handlers normally run with a selected employee.
        newPaycheck.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));
        editEmployee.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));
        delEmployee.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));

        // listen to change in input text values
    	nameSearchField.textProperty().addListener((observable, oldValue, newValue) -> {
    		// Fires on every keystroke, and also when onResetFilters or reloadTable sets the text
    		// to null.
    		logger.debug("name entered [" + newValue + "]");
    		// Setting a new predicate makes the FilteredList re-test every employee. This
    		// predicate is repeated unchanged in the status and direct deposit listeners, so any
    		// change to the filtering rules has to be made in all three copies.
    		filteredEmployees.setPredicate(p->{
    			// status filter
    			String filterValue = employeeStatusBox.getValue();
    			// An empty value or "All" lets every employee pass. Otherwise the box value must
    			// equal getEmployeeStatus ignoring case, so "Active" matches "ACTIVE".
    			boolean passStatusFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()) || 
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()));
    			// direct deposit filter
    			filterValue = directDepositBox.getValue();
    			// && binds tighter than ||, so each named choice is paired with its own flag:
    			// "Enrolled" passes only when getIsDirectDeposit is true, and "Not Enrolled" only
    			// when it is false.
    			boolean passDirectDepositFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase("Enrolled") && p.getIsDirectDeposit() ||
    					filterValue.equalsIgnoreCase("Not Enrolled") && !p.getIsDirectDeposit());
    			
	    		// name filter 
	    		String filterText = nameSearchField.getText();
            	boolean passNameFilter = true;
        		// A null or empty search text leaves passNameFilter true, so the name filter then
        		// excludes no one.
        		if (filterText != null && filterText.length() > 0 ) {
        			// if flipped name (ends with comma), match last name first
        			// otherwise, match as firstname (space) lastname
        			String tokens[] = filterText.split(" ");
        			// split(" ") drops trailing empty strings, so "Smith, " gives ["Smith,"] and
        			// takes this branch. Consecutive spaces give empty middle tokens, e.g. "Jo
        			// Sm" gives ["Jo", "", "Sm"]. Tokens after index 1 are never looked at.
        			if (tokens.length == 1) {
        				// match by last name or the first name
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
            				// A single token ending in a comma is read as a last name: "Smi,"
            				// strips the comma and keeps employees whose last name starts with
            				// "Smi", ignoring case. Otherwise, e.g. "Jo", the token is matched
            				// against the first name.
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1));
        				} else {
            				// regular name, then match with first name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]);
        				}
        			} else if (tokens.length > 1) {
        				// Two or more tokens: "Smith, Jo" needs last name starting "Smith" and
        				// first name starting "Jo", while "Jo Sm" needs first name starting "Jo"
        				// and last name starting "Sm".
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
        					// flipped search, match in order, lastname, comma, firstname
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1)) &&
            						Utils.startsWithIgnoreCase(p.getFirstName(), tokens[1]);
        				} else {
            				// first name last name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]) &&
            						Utils.startsWithIgnoreCase(p.getLastName(), tokens[1]);
                				
        				}
        			}
        		}        			

        		// An employee is shown only when it passes all three filters at once.
        		return (passStatusFilter && passDirectDepositFilter && passNameFilter);
    		});

    		// Updates the label after the predicate is applied, so it shows the number of matching
    		// rows, not the total loaded.
    		UiService.getInstance().setCenterLabel(filteredEmployees.size() + " records");
    	});        
    	
        // The status options are built from StatusEnum names, so the case-insensitive comparison
        // in the predicate works against those names.
        employeeStatusBox.setItems(FXCollections.observableArrayList("All", StatusEnum.Active.name(), StatusEnum.Inactive.name()));
        // "All" is set before the listener is attached, so this initial value does not trigger a
        // filter pass or a log entry.
        employeeStatusBox.setValue("All");
        // Property listeners fire only when the value actually changes, so picking the same entry
        // again does not re-filter.
        employeeStatusBox.valueProperty().addListener((observable, oldValue, newValue) -> {
    		logger.info("employee status filter selected [" + newValue + "]");
        	// set predicate to the filteredList
    		filteredEmployees.setPredicate(p->{
    			// status filter
    			String filterValue = employeeStatusBox.getValue();
    			// Reads the box value at test time, not from newValue, so every copy of the
    			// predicate sees the same current state of all three controls.
    			boolean passStatusFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()) || 
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()));
    			// direct deposit filter
    			filterValue = directDepositBox.getValue();
    			boolean passDirectDepositFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase("Enrolled") && p.getIsDirectDeposit() ||
    					filterValue.equalsIgnoreCase("Not Enrolled") && !p.getIsDirectDeposit());
    			
	    		// name filter 
	    		String filterText = nameSearchField.getText();
            	boolean passNameFilter = true;
        		if (filterText != null && filterText.length() > 0 ) {
        			// if flipped name (ends with comma), match last name first
        			// otherwise, match as firstname (space) lastname
        			String tokens[] = filterText.split(" ");
        			if (tokens.length == 1) {
        				// match by last name or the first name
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1));
        				} else {
            				// regular name, then match with first name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]);
        				}
        			} else if (tokens.length > 1) {
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
        					// flipped search, match in order, lastname, comma, firstname
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1)) &&
            						Utils.startsWithIgnoreCase(p.getFirstName(), tokens[1]);
        				} else {
            				// first name last name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]) &&
            						Utils.startsWithIgnoreCase(p.getLastName(), tokens[1]);
                				
        				}
        			}
        		}        			

        		return (passStatusFilter && passDirectDepositFilter && passNameFilter);
    		});
    		UiService.getInstance().setCenterLabel(filteredEmployees.size() + " records");
        });

        // These option strings must match the "Enrolled" and "Not Enrolled" literals compared in
        // every copy of the predicate.
        directDepositBox.setItems(FXCollections.observableArrayList("All", "Enrolled", "Not Enrolled"));
        directDepositBox.setValue("All");
        // Same combined predicate again, triggered by the direct deposit choice; the other two
        // filters keep their current values.
        directDepositBox.valueProperty().addListener((observable, oldValue, newValue) -> {
    		logger.info("direct deposit filter selected [" + newValue + "]");
        	// set predicate to the filteredList
    		filteredEmployees.setPredicate(p->{
    			// status filter
    			String filterValue = employeeStatusBox.getValue();
    			boolean passStatusFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()) || 
    					filterValue.equalsIgnoreCase(p.getEmployeeStatus()));
    			// direct deposit filter
    			filterValue = directDepositBox.getValue();
    			boolean passDirectDepositFilter = (Utils.isEmpty(filterValue) || filterValue.equals("All") ||
    					filterValue.equalsIgnoreCase("Enrolled") && p.getIsDirectDeposit() ||
    					filterValue.equalsIgnoreCase("Not Enrolled") && !p.getIsDirectDeposit());
    			
	    		// name filter 
	    		String filterText = nameSearchField.getText();
            	boolean passNameFilter = true;
        		if (filterText != null && filterText.length() > 0 ) {
        			// if flipped name (ends with comma), match last name first
        			// otherwise, match as firstname (space) lastname
        			String tokens[] = filterText.split(" ");
        			if (tokens.length == 1) {
        				// match by last name or the first name
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1));
        				} else {
            				// regular name, then match with first name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]);
        				}
        			} else if (tokens.length > 1) {
        				if (tokens[0].length() > 0 && tokens[0].charAt(tokens[0].length()-1) == ',') {
        					// flipped search, match in order, lastname, comma, firstname
            				passNameFilter = Utils.startsWithIgnoreCase(p.getLastName(), tokens[0].substring(0, tokens[0].length()-1)) &&
            						Utils.startsWithIgnoreCase(p.getFirstName(), tokens[1]);
        				} else {
            				// first name last name
            				passNameFilter = Utils.startsWithIgnoreCase(p.getFirstName(), tokens[0]) &&
            						Utils.startsWithIgnoreCase(p.getLastName(), tokens[1]);
                				
        				}
        			}
        		}        			

    			return (passStatusFilter && passDirectDepositFilter && passNameFilter);
    		});
    		UiService.getInstance().setCenterLabel(filteredEmployees.size() + " records");
        });

    }
    
    @FXML
    void onResetFilters(ActionEvent event) {
    	// Each of these three calls can fire its own listener and re-filter, so a reset can cause
    	// up to three passes. The null text is accepted because the predicate checks for null
    	// before splitting.
    	nameSearchField.setText(null);
    	directDepositBox.setValue("All");
    	employeeStatusBox.setValue("All");
    }

    @FXML
    void onClickNewPaycheckButton(MouseEvent event) {
		// The selected employee is passed to the dialog. The disable binding keeps this handler
		// from running without a selection.
		EmployeeDao select = employeeTable.getSelectionModel().getSelectedItem();
    	UiService.getInstance().runEditDialog("/view/fxml/PaycheckAddDialog.fxml", select);            	
    }

    @FXML
    void onClickEditEmployeeButton(MouseEvent event) {
		EmployeeDao select = employeeTable.getSelectionModel().getSelectedItem();
    	UiService.getInstance().runEditDialog("/view/fxml/EmployeeEditDialog.fxml", select);            	
    }
    
    @FXML
    void onClickNewEmployeeButton(MouseEvent event) {
    	// Passes null instead of an employee, because the add dialog starts with no existing
    	// record.
    	UiService.getInstance().runEditDialog("/view/fxml/EmployeeAddDialog.fxml", null);
    }

    @FXML
    void onClickDelEmployeeButton(MouseEvent event) {
        EmployeeDao select = employeeTable.getSelectionModel().getSelectedItem();

    	// Guards against a click that arrives with nothing selected, despite the disable binding.
    	if (select==null) return;

        // check employee paychecks exist in the system, if so, do not allow delete employee
        long cnt = DbService.getInstance().getRecordCountById("query_employee_check_count", select.getEmployeeId());
        // Any paycheck counted by the named query blocks the delete. For example, a count of 1
        // produces "... has 1 paycheck, hence cannot be deleted!", and 2 uses "paychecks".
        if (cnt > 0) {
        	UiService.alert("Employee Deletion Error",  select.getEmployeeName() + " has " + cnt + 
        			(cnt==1?" paycheck":" paychecks") +
        			", hence cannot be deleted!");
        	return;
        }

        // delete the employee record
        boolean result = UiService.confirm("Confirm", "Are you sure you want to delete the employee record for " + select.getEmployeeName());
        // Nothing is deleted unless the user confirms. Declining leaves the table and its data
        // unchanged.
        if( result ) {
            
        	Integer empId = select.getEmployeeId();
            // The employee row is deleted first, then the deduction, tax and pay-type category
            // rows are deleted by the same id.
            DbService.getInstance().deleteRecordsForId("query_delete_employee", empId);

            // cascade delete employeedeductionscategory 
            DbService.getInstance().deleteRecordsForId("query_delete_EmployeeDeductionCategory_for_employee", empId);

            // cascade delete employeetaxcategory 
            DbService.getInstance().deleteRecordsForId("query_delete_EmployeeTaxCategory_for_employee", empId);

            // cascade delete employeepaytype 
            DbService.getInstance().deleteRecordsForId("query_delete_EmployeePayType_for_employee", empId);

            // reload the next employee id 
            GLB.reloadNextEmployeeId();

            // Re-reads all employees so the deleted row disappears. This runs after
            // GLB.reloadNextEmployeeId, so later adds see the refreshed next id.
            reloadTable();
        }
        
    }

    @FXML
    void onClickImportEmployeeButton(MouseEvent event) {
    	// The third argument is the icon resource passed along with the dialog's FXML path.
    	UiService.getInstance().runEditDialog("/view/fxml/EmployeeImportDialog.fxml", null, "/graphics/icon-import.png");    	
    }

	@Override
	public void reloadTable() {
		// Called after a delete here and available through ITableWin for other callers that change
		// employee data.
		logger.info("reloading all employees...");
		employees = FXCollections.observableArrayList( 
				DbService.getInstance().findAllEmployees()
			);
		// Wrap the ObservableList in a FilteredList (keep the current filter predicate).
		filteredEmployees = new FilteredList<EmployeeDao>(employees, filteredEmployees.getPredicate());
		sortedEmployees = new SortedList<EmployeeDao>(filteredEmployees);
		employeeTable.setItems(sortedEmployees);
		// The new SortedList must be bound again, or header clicks would stop sorting the rebuilt
		// list.
		sortedEmployees.comparatorProperty().bind(employeeTable.comparatorProperty());
		
		// reset filter values
		nameSearchField.setText(null);
		// refresh table
    	UiService.getInstance().setCenterLabel(filteredEmployees.size() + " records");
		// The listener lambdas read the filteredEmployees field when they run, so clearing the
		// name field above re-filters the new list rather than the discarded one. refresh then
		// forces the visible cells to redraw.
		employeeTable.refresh();
	}    	
}
