/*
 * Drives a screen for year-end wage forms: it lists employees, shows one employee's W-2 box values
 * when a row is picked, shows company-wide W-3 totals, and produces PDF or electronic W-2 output.
 * A W2W3FormEditModel created in initialize supplies the employees, each employee's W-2 data, the
 * W-3 totals and the year. The employee rows flow from an observable list through a filter driven
 * by the name search field and then a sort bound to the table headers. The W-2 save, print and
 * select-all handlers act only on the filtered list, so rows hidden by the search are never
 * included or changed. The save and print paths first put the chosen employees in
 * selectedEmployees, then run a background task that is handed this controller. When the task ends
 * they save or print the inherited document on success and close it in every case.
 */
package view.form.federal;

import base.PRSException;

import dbaccess.EmployeeDao;
import dbaccess.W2LocalTaxSumDTO;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import model.EmployeeModel;
import model.GLB;
import model.form.EFW2FormEditModel;
import model.form.W2W3FormEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.W2FormFieldData;
import tax.W3FormFieldData;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class FormW2W3FormController extends AbstractDocumentWin {
	/**
	 * Used only by the name search listener, which logs each search text as it is typed.
	 */
	static Logger logger2 = LogManager.getLogger(FormW2W3FormController.class);
	
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TabPane tabPane;

    @FXML
    private TextField name_search_fld;

    @FXML
    private TableView<EmployeeModel> employees;

    @FXML
    private TableColumn<EmployeeModel, Boolean> employeeSelected;

    @FXML
    private TableColumn<EmployeeModel, String> employeeName;

    @FXML
    private CheckBox box13_chkbox1;

    @FXML
    private CheckBox box13_chkbox2;

    @FXML
    private CheckBox box13_chkbox3;
	
	@FXML
	private TextField box1_fld;

	@FXML
	private TextField box2_fld;

	@FXML
	private TextField box3_fld;

	@FXML
	private TextField box4_fld;

	@FXML
	private TextField box5_fld;

	@FXML
	private TextField box6_fld;

	@FXML
	private TextField box7_fld;

	@FXML
	private TextField box8_fld;

	@FXML
	private TextField box10_fld;

	@FXML
	private TextField box11_fld;
	
	@FXML
	private TextField box12a_code_fld;

	@FXML
	private TextField box12a_amt_fld;

	@FXML
	private TextField box12b_code_fld;

	@FXML
	private TextField box12c_code_fld;

	@FXML
	private TextField box12d_code_fld;

	@FXML
	private TextField box12b_amt_fld;

	@FXML
	private TextField box12c_amt_fld;

	@FXML
	private TextField box12d_amt_fld;
	
	@FXML
	private TextField box14a_code_fld;

	@FXML
	private TextField box14a_amt_fld;

	@FXML
	private TextField box14b_code_fld;

	@FXML
	private TextField box14b_amt_fld;
	
	@FXML
	private TextField box14c_code_fld;

	@FXML
	private TextField box14c_amt_fld;

	@FXML
	private TextField box15_state1_fld;

	@FXML
	private TextField box15_state2_fld;

	@FXML
	private TextField box15_state1_id_fld;

	@FXML
	private TextField box16_fld1;

	@FXML
	private TextField box17_fld1;

	@FXML
	private TextField box17_fld2;

	@FXML
	private TextField box15_state2_id_fld;

	@FXML
	private TextField box16_fld2;
    
    @FXML
    private Label employee_name_lbl;
    
    @FXML
    private TableView<W2LocalTaxSumDTO> localTaxTable;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, BigDecimal> localWageCol;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, BigDecimal> localTaxCol;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, String> localityNameCol;
    
    @FXML
    private TextField w3_box1_fld;

    @FXML
    private TextField w3_box2_fld;

    @FXML
    private TextField w3_box3_fld;

    @FXML
    private TextField w3_box4_fld;

    @FXML
    private TextField w3_box5_fld;

    @FXML
    private TextField w3_box6_fld;

    @FXML
    private TextField w3_box7_fld;

    @FXML
    private TextField w3_box8_fld;

    @FXML
    private TextField w3_box10_fld;

    @FXML
    private TextField w3_box11_fld;

    @FXML
    private TextField w3_box12a_fld;

    @FXML
    private TextField w3_box14_fld;

    @FXML
    private TextField w3_box15_state_fld;

    @FXML
    private TextField w3_box15_state_id_fld;

    @FXML
    private TextField w3_box16_fld;

    @FXML
    private TextField w3_box17_fld;

    @FXML
    private TextField w3_box18_fld;

    @FXML
    private TextField w3_box19_fld;

    @FXML
    private TextField w3_w2_count_fld;
	
	/**
	 * Created in initialize and used for the rest of the screen's life as the source of employees,
	 * W-2 and W-3 data, and the year that goes into the saved file name. It is passed on to the
	 * EFW2 dialog model.
	 */
	W2W3FormEditModel editModel = null;
	/**
	 * Holds the W-2 data of the employee most recently picked in the table; it is replaced on each
	 * new selection and never cleared.
	 */
	private W2FormFieldData w2FormData = null;
	/**
	 * Loaded once in initialize; onSaveW3Form hands this same object to the preview dialog, so the
	 * preview shows the totals as they were when the screen opened.
	 */
	private W3FormFieldData w3FormData = null;
	private ObservableList<EmployeeModel> employeeList = null;
	/**
	 * Wraps employeeList and is the list that every handler iterates. Its predicate is replaced on
	 * each keystroke in the search field.
	 */
	private FilteredList<EmployeeModel> filteredEmployees = null; 
	/**
	 * Not private, and rebuilt by each save and print handler just before a task is created or the
	 * EFW2 model is built. The tasks receive the controller rather than a list.
	 */
	ObservableList<EmployeeModel> selectedEmployees = null;
	/**
	 * Sits on top of the filter so that sorting never changes which rows match. Its comparator
	 * follows the table's, so clicking a column header reorders the rows.
	 */
	private SortedList<EmployeeModel> sortedEmployees = null;

    /**
     * Called by the FXML loader after all fields are injected. The order matters: the edit model
     * must exist before the employee list and W-3 fields are filled, and both listeners must be
     * added last because they read the lists built above.
     */
    @FXML
    void initialize() {
        // These checks run only when the JVM has assertions enabled, so a missing fx:id otherwise
        // shows up later as a NullPointerException. The messages name FormW2FormPane.fxml for the
        // W-2 controls and FormW2W3FormPane.fxml for the rest.
        assert name_search_fld != null : "fx:id=\"name_search_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert employees != null : "fx:id=\"employees\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox1 != null : "fx:id=\"box13_chkbox1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox2 != null : "fx:id=\"box13_chkbox2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox3 != null : "fx:id=\"box13_chkbox3\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box1_fld != null : "fx:id=\"box1_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box2_fld != null : "fx:id=\"box2_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box3_fld != null : "fx:id=\"box3_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box4_fld != null : "fx:id=\"box4_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box5_fld != null : "fx:id=\"box5_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box6_fld != null : "fx:id=\"box6_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box7_fld != null : "fx:id=\"box7_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box8_fld != null : "fx:id=\"box8_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box10_fld != null : "fx:id=\"box10_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box11_fld != null : "fx:id=\"box11_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12a_code_fld != null : "fx:id=\"box12a_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12a_amt_fld != null : "fx:id=\"box12a_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12b_code_fld != null : "fx:id=\"box12b_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12c_code_fld != null : "fx:id=\"box12c_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12d_code_fld != null : "fx:id=\"box12d_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12b_amt_fld != null : "fx:id=\"box12b_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12c_amt_fld != null : "fx:id=\"box12c_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12d_amt_fld != null : "fx:id=\"box12d_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14a_code_fld != null : "fx:id=\"box14a_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14a_amt_fld != null : "fx:id=\"box14a_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14b_code_fld != null : "fx:id=\"box14b_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14b_amt_fld != null : "fx:id=\"box14b_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14c_code_fld != null : "fx:id=\"box14c_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14c_amt_fld != null : "fx:id=\"box14c_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state1_fld != null : "fx:id=\"box15_state1_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state2_fld != null : "fx:id=\"box15_state2_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state1_id_fld != null : "fx:id=\"box15_state1_id_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box16_fld1 != null : "fx:id=\"box16_fld1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box17_fld1 != null : "fx:id=\"box17_fld1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state2_id_fld != null : "fx:id=\"box15_state2_id_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box17_fld2 != null : "fx:id=\"box17_fld2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box16_fld2 != null : "fx:id=\"box16_fld2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert employee_name_lbl != null : "fx:id=\"employee_name_lbl\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert localTaxCol != null : "fx:id=\"localTaxCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localTaxTable != null : "fx:id=\"localTaxTable\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localWageCol != null : "fx:id=\"localWageCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localityNameCol != null : "fx:id=\"localityNameCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert tabPane != null : "fx:id=\"tabPane\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box10_fld != null : "fx:id=\"w3_box10_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box11_fld != null : "fx:id=\"w3_box11_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box12a_fld != null : "fx:id=\"w3_box12a_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box14_fld != null : "fx:id=\"w3_box14_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box15_state_fld != null : "fx:id=\"w3_box15_state_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box15_state_id_fld != null : "fx:id=\"w3_box15_state_id_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box16_fld != null : "fx:id=\"w3_box16_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box17_fld != null : "fx:id=\"w3_box17_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box18_fld != null : "fx:id=\"w3_box18_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box19_fld != null : "fx:id=\"w3_box19_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box1_fld != null : "fx:id=\"w3_box1_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box2_fld != null : "fx:id=\"w3_box2_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box3_fld != null : "fx:id=\"w3_box3_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box4_fld != null : "fx:id=\"w3_box4_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box5_fld != null : "fx:id=\"w3_box5_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box6_fld != null : "fx:id=\"w3_box6_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box7_fld != null : "fx:id=\"w3_box7_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box8_fld != null : "fx:id=\"w3_box8_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_w2_count_fld != null : "fx:id=\"w3_w2_count_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        
        // Every later step reads from this model, so it must be created before anything is loaded.
        this.editModel = new W2W3FormEditModel();
        
        // get all the employees into a filterable and sortable list
        employeeList = FXCollections.observableArrayList();
        // Each dao from the model gets its own EmployeeModel, and that object also carries the
        // checkbox state used by the save and print handlers.
        for (EmployeeDao dao : editModel.getEmployees()) {
        	EmployeeModel employeeModel  = new EmployeeModel(dao);
        	employeeList.add(employeeModel);
        }
        
        // The initial predicate accepts every employee, so the table starts with the full list.
        filteredEmployees = new FilteredList<EmployeeModel>(employeeList, e -> true);
        sortedEmployees = new SortedList<EmployeeModel>(filteredEmployees); 
        this.employees.setItems(sortedEmployees);
        // Binding instead of setting keeps the list order in step with header clicks without any
        // extra listener code.
        sortedEmployees.comparatorProperty().bind(employees.comparatorProperty());
        
        // get the consolidated W3 data
		w3FormData = editModel.getherW3FormData();
		// The W-3 fields are filled once here and are not refreshed when an employee is selected
		// or filtered.
		w3_box1_fld.setText(w3FormData.getWages());
		w3_box2_fld.setText(w3FormData.getFederalTaxWithheld());
		w3_box3_fld.setText(w3FormData.getSocialSecurityWages());
		w3_box4_fld.setText(w3FormData.getSocialSecurityTaxWithheld());
		w3_box5_fld.setText(w3FormData.getMedicareWages());
		w3_box6_fld.setText(w3FormData.getMedicareTaxWithheld());
		w3_box7_fld.setText(w3FormData.getSocialSecurityTips());
		w3_box8_fld.setText(w3FormData.getAllocatedTips());
		w3_box10_fld.setText(w3FormData.getDependentCareBenifits());
		w3_box11_fld.setText(w3FormData.getNonqualifiedPlans());
		w3_box15_state_fld.setText(w3FormData.getBox15State());
		w3_box15_state_id_fld.setText(w3FormData.getBox15StateEIN());
		w3_box16_fld.setText(w3FormData.getStateWages());
		w3_box17_fld.setText(w3FormData.getStateIncomeTax());
		w3_box18_fld.setText(w3FormData.getLocalWages());
		w3_box19_fld.setText(w3FormData.getLocalIncomeTax());
		// Number of W-2s, turned into text by string concatenation.
		w3_w2_count_fld.setText(""+ w3FormData.getNumberOfW2s());

		// set column values for the local tax table
		localityNameCol.setCellValueFactory(new PropertyValueFactory<>("taxJurisdiction"));
		// PropertyValueFactory finds a property or getter on W2LocalTaxSumDTO by these names
		// through reflection. If a name does not match, the cell is left blank and no error is
		// raised.
		localTaxCol.setCellValueFactory(new PropertyValueFactory<>("taxAmount"));
		localWageCol.setCellValueFactory(new PropertyValueFactory<>("taxableAmount"));
		// set the column values for the employee table view
		employeeSelected.setCellValueFactory(e -> e.getValue().isSelected());
		employeeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(employeeSelected));
		employeeSelected.setEditable(true);
		// Sorting is turned off for the checkbox column, so the sort comparator bound above is
		// only ever built from the name column.
		employeeSelected.setSortable(false);
		employeeName.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
		
		// listen to employee selection 
		employees.getSelectionModel().selectedItemProperty().addListener(
	            (observable, oldValue, newValue) -> {
	            // newValue is null when the selection is cleared, for example when the selected
	            // row is filtered out. In that case nothing changes and the fields keep showing
	            // the previous employee.
	            EmployeeModel employee = (EmployeeModel)newValue;
	            	if (employee != null ) {
	            		// The W-2 data is fetched again from the edit model each time an employee
	            		// is picked; no result is cached.
	            		w2FormData = editModel.getherW2FormData(employee.getDao());
	            		// Switches to the first tab so the freshly filled W-2 fields are visible.
	            		tabPane.getSelectionModel().select(0);
	        			employee_name_lbl.setText(w2FormData.getEmployeeName());
	        			box1_fld.setText(w2FormData.getWagesStr());
	        			box2_fld.setText(w2FormData.getFederalTaxWithheldStr());
	        			box3_fld.setText(w2FormData.getSocialSecurityWagesStr());
	        			box4_fld.setText(w2FormData.getSocialSecurityTaxWithheldStr());
	        			box5_fld.setText(w2FormData.getMedicareWagesStr());
	        			box6_fld.setText(w2FormData.getMedicareTaxWithheldStr());
	        			box7_fld.setText(w2FormData.getSocialSecurityTipsStr());
	        			box8_fld.setText(w2FormData.getAllocatedTipsStr());
	        			box10_fld.setText(w2FormData.getDependentCareBenifitsStr());
	        			box11_fld.setText(w2FormData.getNonqualifiedPlansStr());
	        			box13_chkbox1.setSelected(w2FormData.getBox13StatutoryEmployee());
	        			box13_chkbox2.setSelected(w2FormData.getBox13RetirementPlan());
	        			box13_chkbox3.setSelected(w2FormData.getBox13ThirdPartySickPay());
	        			box15_state1_fld.setText(w2FormData.getBox15State());
	        			box15_state1_id_fld.setText(w2FormData.getBox15StateEIN());
	        			box16_fld1.setText((w2FormData.getStateWagesStr()));
	        			box17_fld1.setText(w2FormData.getStateIncomeTaxStr());
	        			// Clearing before adding stops local tax rows from the previous employee
	        			// from piling up in the table.
	        			localTaxTable.getItems().clear();
	        			localTaxTable.getItems().addAll(w2FormData.getLocalTaxes());
	            	}
	        });

	
    	// Each change in the search text installs a new predicate, and the FilteredList then
    	// checks every employee against it again.
    	name_search_fld.textProperty().addListener((observable, oldValue, newValue) -> {
        	logger2.info("name entered [" + newValue + "]");
        	filteredEmployees.setPredicate(employee -> {
                // A null text matches everyone.
                if (newValue == null)
                    return true;

                String []nameparts = null;
                // Splitting on single spaces controls how the text is matched. For example, "jo"
                // keeps employees whose first name starts with jo, and "jo sm" also requires the
                // last name to start with sm. Any parts after the second are ignored.
                nameparts = newValue.split(" ");
            	// A single part is compared with the first name only, so typing a last name alone
            	// does not find anyone by surname.
            	if (nameparts.length == 1){
            		return Utils.startsWithIgnoreCase(employee.getDao().getFirstName(), nameparts[0]);
            	}else if (nameparts.length > 1){
            		if ( Utils.startsWithIgnoreCase(employee.getDao().getFirstName(), nameparts[0]) &&
            				Utils.startsWithIgnoreCase(employee.getDao().getLastName(), nameparts[1])){
            			return true;
            		}else{
            			return false;
            		}
            	}else{
            		// Reached when splitting returns no parts at all, as with text made only of
            		// spaces; such text shows every employee.
            		return true;
            	}
        	});
        });
		

    }

    /**
     * Clears the checkbox on each row that is visible now. Employees hidden by the search keep
     * whatever state they had.
     */
    @FXML
    void onDeselectAllEmployees(MouseEvent event) {
    	for (EmployeeModel employee: filteredEmployees) {
    		employee.setSelected(false);
    	}
    }
 
    @FXML
    void onSaveAllW2Forms(MouseEvent event) {
    	// Copies the filtered list, not the full employee list, so "save all" means every employee
    	// that matches the current search, whether or not it is ticked.
    	this.selectedEmployees = FXCollections.observableArrayList(filteredEmployees);
    	// If the search hides every row, the user gets an alert and no task starts.
    	if (selectedEmployees.size() == 0){
    		UiService.alert("Empty List", "No W-2 forms to be saved!");
    		return;
    	}
    	generateW2Forms();
    }
    
    @FXML
    void onSaveEFW2(MouseEvent event) {
    	// As with saving all W-2s, the EFW2 output covers every employee that matches the current
    	// search, whatever its checkbox says.
    	this.selectedEmployees = FXCollections.observableArrayList(filteredEmployees);
    	if (selectedEmployees.size() == 0){
    		UiService.alert("Empty List", "No EFW2 file to be saved!");
    		return;
    	}
    	// The model takes the shared edit model and the list copied just above. The dialog then
    	// does the file creation, using the given FXML and icon.
    	EFW2FormEditModel efw2Model = new EFW2FormEditModel(this.editModel, this.selectedEmployees);
    	UiService.getInstance().runEditDialog("/view/fxml/W2EFileSubmitDialog.fxml", efw2Model, "/graphics/icon-preview.png");
    }


    @FXML
    void onSaveSelectedW2Forms(MouseEvent event) {
    	// A new list is built each time, so an earlier selection never carries over.
    	this.selectedEmployees = FXCollections.observableArrayList();
    	// Only visible rows are checked, so an employee who is ticked but hidden by the search is
    	// left out. For example, with A and B ticked and a search that hides B, only A is saved.
    	for (EmployeeModel employee: filteredEmployees) {
    		if (employee.isSelected().getValue()) {
    			this.selectedEmployees.add(employee);
    		}
    	}
    	if (selectedEmployees.size() == 0){
    		UiService.alert("Empty List", "No employees are selected to be saved!");
    		return;
    	}
    	generateW2Forms();
    }

    @FXML
    void onSelectAllEmployees(MouseEvent event) {
    	// Ticks only the rows that pass the current search, so employees hidden by it are not
    	// selected.
    	for (EmployeeModel employee: filteredEmployees) {
    		employee.setSelected(true);
    	}
    }

    @FXML
    void onSaveW3Form(MouseEvent event) throws PRSException {
    	// Opens the preview dialog on the W-3 data loaded in initialize; this method itself writes
    	// no file.
    	UiService.getInstance().runEditDialog("/view/fxml/form/federal/FormW3PreviewDialog.fxml", w3FormData, "/graphics/icon-preview.png");
    }

    /**
     * Positions 0, 1, 4 and 5 are enabled and the other five are disabled. The array must keep
     * nine entries in the same order the base window reads them.
     */
    @Override
    public boolean[] getEnabledToolbarControls() {
        // enabled state of each toolbar control, in toolbar order
        return new boolean[]{
                true,
                true,
                false,
                false,
                true,
                true,
                false,
                false,
				false};
    }
	
	@Override
	public void printDocument() {
		// Takes the ticked employees among the visible rows, in the same way as saving selected
		// W-2 forms, before the build task is created.
		this.selectedEmployees = FXCollections.observableArrayList();
		for (EmployeeModel employee: filteredEmployees) {
			if (employee.isSelected().getValue()) {
				this.selectedEmployees.add(employee);
			}
		}
        FormW2W3FormController controller = this; 
        // The task receives the controller itself, so selectedEmployees has to be filled before
        // this line.
        final Task<Boolean> task = new W2FormsBuildTask(controller);
        // AlertType.NONE gives a message box with no buttons, so the user cannot close it. Setting
        // a result is what allows close() in the handlers to dismiss it, because JavaFX will not
        // close a dialog that has neither a button nor a result.
        Alert alert = new Alert(AlertType.NONE, "Operation in progress, please wait....");
        alert.setResult(ButtonType.OK);
        alert.setTitle("Info");
        alert.setHeaderText("Generating W2 Forms");
        // Task event handlers run on the JavaFX application thread, so showing and closing the
        // alert and using the document here is done on the UI thread.
        task.setOnRunning((e)->alert.show());
        task.setOnSucceeded((e)->{
        	alert.close();
        	// Printing happens only after the task succeeds, and the document is closed right
        	// after printing.
        	document.printDocument();
        	document.closeDocument();
        });        
        // On failure the alert is closed and the document is closed without printing; nothing is
        // shown to the user about the error.
        task.setOnFailed((e)->{
        	alert.close();
        	document.closeDocument();
        });        
        // The task runs on a plain new thread, so the UI stays responsive while forms are built.
        // Only the handlers above touch the UI.
        new Thread(task).start();	
	
	}
	
	/**
	 * Shared by both W-2 save handlers, which fill selectedEmployees and check that it is not
	 * empty before calling this. The task receives the controller to read that list from.
	 */
	private void generateW2Forms() {
        Task<Boolean> task = new W2FormsCreateTask(this);
        Alert alert = new Alert(AlertType.NONE, "Operation in progress, please wait....");
        alert.setResult(ButtonType.OK);
        alert.setTitle("Info");
        alert.setHeaderText("Generating W2 Forms");
        task.setOnRunning((e)->alert.show());
        task.setOnSucceeded((e)->{
        	alert.close();
	    	String companyName =GLB.COMPANY.getCompanyName();
	    	// The suggested name is the company name, "-W2-" and the edit model's year; for
	    	// example, company C and year Y give "C-W2-Y".
	    	String fileName = companyName +"-W2"+ "-" + editModel.getYear();
	    	// The default folder is built as workspace/company/Forms/Federal using the platform's
	    	// path separator.
	    	String folderName = UserSettings.getInstance().getWorkspaceDir()+File.separator+companyName+File.separator+"Forms"+ File.separator+"Federal";
	    	File folder= new File(folderName);
	    	if (!folder.exists()) {
	    		// Missing parent folders are created so the save prompt can open in this folder;
	    		// the result of mkdirs is not checked.
	    		folder.mkdirs();
	    	}
	    	String selectedPath = UiHelper.promptFileNameToSave(folderName, fileName, "PDF Document (*.pdf)", "*.pdf");
	    	// A null or empty path means the user cancelled, so nothing is written. The document
	    	// is still closed on the next line in either case.
	    	if (selectedPath != null && !selectedPath.isEmpty()) {
	    		document.saveDocumentAs(new File(selectedPath));
	    	}
	    	document.closeDocument();
        });        
        // When the task fails, no save dialog appears; the alert and document are only closed.
        task.setOnFailed((e)->{
        	alert.close();
        	document.closeDocument();
        });        
        new Thread(task).start();	

	}


}
