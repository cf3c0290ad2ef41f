/*
 * Drives a dialog that turns a spreadsheet time sheet into paychecks. Choosing a file, by browsing
 * or by typing a name, records it in the time sheet template and reads its first and last data
 * rows. It then reads the time entries and opens dialogs to add any company and employee pay types
 * they lack. Loading runs a TimeSheetLoadTask on a separate thread behind a progress dialog.
 * Clicking a summary row whose name matched no employee offers Levenshtein-ranked suggestions,
 * confirming one stores a name mapping and loads again, and saving confirms and runs a
 * TimeSheetSaveTask in the background; initDialog creates the import model and template these
 * steps share, so it must run before any event and after the pane has a window.
 */
package view;

import base.PayTypeBaseEnum;

import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeePayTypeId;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import model.CompanyPayTypeEditModel;
import model.EmployeePayTypeEditModel;
import model.GLB;
import model.TimeEntryModel;
import model.TimeSheetImportEditModel;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.similarity.LevenshteinDistance;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetReader;
import timesheet.TimeSheetTemplate;

import util.ProgressDialog;
import util.UserSettings;
import util.Utils;

/**
 * Controller for TimeSheetImportDialog.fxml: FXML calls initialize after injection, and the
 * IEditDialog methods initDialog and saveChanges supply the setup and save steps.
 */
public class TimeSheetImportDialogController  implements IEditDialog {
	
	static Logger logger = LogManager.getLogger(TimeSheetImportDialogController.class);
	@FXML
	private ResourceBundle resources;
	@FXML
	private URL location;

	@FXML // fx:id="importTimeSheetDialogPane"
	private DialogPane importTimeSheetDialogPane; // Value injected by FXMLLoader
	@FXML  // fx:id="firstRowField"
	TextField firstRowField;
	@FXML  // fx:id="lastRowField"
	TextField lastRowField;

	@FXML // fx:id="payDate"
	private DatePicker payDate; // Value injected by FXMLLoader
	@FXML // fx:id="beginDate"
	private DatePicker beginDate; // Value injected by FXMLLoader
	@FXML // fx:id="endDate"
	private DatePicker endDate; // Value injected by FXMLLoader
	@FXML // fx:id="minNetPayField"
	private TextField minNetPayField; // Value injected by FXMLLoader
	@FXML // fx:id="maxHoursField"
	private TextField maxHoursField; // Value injected by FXMLLoader
	@FXML // fx:id="startingCheckNumberField"
	private TextField startingCheckNumberField; // Value injected by FXMLLoader
	@FXML
	TextField timeSheetFileName;
	@FXML // fx:id="skipHiddenRowsBox"
	private CheckBox skipHiddenRowsBox; // Value injected by FXMLLoader
	@FXML // fx:id="setupMsg"
	private Label setupMsg; // Value injected by FXMLLoader
	
	@FXML
	TableView<TimeSheetPaycheck> summaryTable; 

	@FXML // fx:id="row"
	private TableColumn<TimeSheetPaycheck, Integer> row; // Value injected by FXMLLoader
	@FXML // fx:id="checkNo"
	private TableColumn<TimeSheetPaycheck, String> checkNo; // Value injected by FXMLLoader
	@FXML // fx:id="employeeName"
	private TableColumn<TimeSheetPaycheck, String> employeeName; // Value injected by FXMLLoader
	@FXML // fx:id="grossPay"
	private TableColumn<TimeSheetPaycheck, String> grossPay; // Value injected by FXMLLoader
	@FXML // fx:id="netPay"
	private TableColumn<TimeSheetPaycheck, String> netPay; // Value injected by FXMLLoader
	@FXML // fx:id="tips"
	private TableColumn<TimeSheetPaycheck, String> tips; // Value injected by FXMLLoader
	@FXML // fx:id="totalTax"
	private TableColumn<TimeSheetPaycheck, String> totalTax; // Value injected by FXMLLoader
	@FXML // fx:id="stat"
	private TableColumn<TimeSheetPaycheck, ImageView> stat; // Value injected by FXMLLoader
	@FXML // fx:id="message"
	private TableColumn<TimeSheetPaycheck, String> message; // Value injected by FXMLLoader

	@FXML // fx:id="loadBtn"
	private Button loadBtn;
	@FXML // fx:id="employeeSelected"
	private TextField employeeSelected; // Value injected by FXMLLoader
	@FXML // fx:id="errorDetails"
	private Label errorDetails; // Value injected by FXMLLoader
	@FXML
	ChoiceBox<EmployeeDao> employeeListBox;
	@FXML
    private Button matchBtn;
	
	@FXML // fx:id="showPopupBox"
	private CheckBox showPopupBox; // Value injected by FXMLLoader
	@FXML // fx:id="checkCount"
	private Label checkCount; // Value injected by FXMLLoader
	
	/**
	 * Built once in initDialog from PayInfoValidationPane.fxml and null until then; a row click
	 * uses it to show pay details beneath the row.
	 */
	private Popup payInfoPopup = null;
	/**
	 * Controller of the popup content; fillContents receives the clicked row's paycheck.
	 */
	private PayInfoValidationController payInfoController = null;

	/**
	 * Finish button of the dialog pane; its disabled state follows a SummaryEmptyBinding built
	 * over this controller.
	 */
	private Button finishButton;
	
	/**
	 * Holds the pay dates, starting check number, template, name mappings and loaded paycheck
	 * list; a fresh model is created on each initDialog call.
	 */
	TimeSheetImportEditModel importModel;
	/**
	 * loadTemplate can replace this object, and the field listeners read this field when they
	 * fire, so edits always go to whichever template is current.
	 */
	TimeSheetTemplate template = null;
	/**
	 * Filled by setupPayTypes; the pay type collectors and linkPayTypes all work on this list.
	 */
	private List<TimeEntryModel> timeEntries;
	/**
	 * All employees, read once in initialize; employees added later are not offered as matches
	 * until the dialog is built again.
	 */
	private List<EmployeeDao> employees = null;
	/**
	 * Suggestions shown in the employee choice box; a new list is made on every qualifying row
	 * click.
	 */
	private ObservableList<EmployeeDao> matchingEmployees;
	
	/**
	 * Paychecks with check info after the last load; saveChanges does nothing when it is zero.
	 */
	private int paycheckCount = 0;
	/**
	 * Set by any date edit. Only a begin-date change made while it is false fills the pay and end
	 * dates; those two setValue calls fire their own listeners, which set the flag, so later
	 * begin-date edits change only the begin date.
	 */
	private boolean datesChanged = false;
	/**
	 * A full-name distance above this value triggers the prefix comparison, and it also bounds the
	 * length of the suggestion list.
	 */
	private int maxSuggestions = 5;



    /**
     * Opens the file chooser; see importDialog.
     */
    @FXML
    void onBrowseButtonClicked(MouseEvent event) {
    	importDialog();
    }

    /**
     * Uses the typed path; an existing file is handled like a browsed one, with the old summary
     * cleared and pay types set up again.
     */
    @FXML
    void onImportFileAction(ActionEvent event) {
    	File timesheetFile = new File(timeSheetFileName.getText());
    	if (timesheetFile.exists()) {
    		selectTimeSheetFile(timesheetFile);
    		summaryTable.getItems().clear();
    		summaryTable.refresh();
        	setupPayTypes();
    	}else {
    		UiService.alert("Not a Valid File Name", "Please enter a valid file name.");
    	}
    }
	
	/**
	 * Pay types are set up first so time entries are linked to company pay types before the load
	 * task reads them.
	 */
	@FXML
    void onLoadButtonClicked(MouseEvent event) {
		setupPayTypes();
		loadTimeSheet();
    }

    /**
     * A mapping is stored only when both a time sheet name and an employee are present; the reload
     * applies it, and the picker is reset afterward in every case.
     */
    @FXML
    void onMatchButtonClicked(MouseEvent event) {
    	String timeSheetName = employeeSelected.getText();
    	EmployeeDao selectedEmployee = employeeListBox.getValue();
    	if (!Utils.isEmpty(timeSheetName) && selectedEmployee != null) {
    		importModel.putEmployeeNameMapping(timeSheetName, selectedEmployee);
    		loadTimeSheet();
    	}
    	employeeListBox.setDisable(true);
    	employeeSelected.setText("");
    	employeeListBox.setValue(null);
    	
    }

    @FXML
    void onSetupButtonClicked(MouseEvent event) {
    	UiService.getInstance().runEditDialog("/view/fxml/TimeSheetSetupDialog.fxml",template,"/graphics/icon-setup.png");
    	
    	// The setup dialog edits the current template; loadTemplate then reads the template
    	// through TimeSheetHelper again and rebinds the load button and setup message to that
    	// object.
    	loadTemplate();
    	template.validateTemplate();
    	logger.debug("template is valid? {}" + template.isValid());
    	String fileName = timeSheetFileName.getText();
    	// An empty file field falls back to the template's stored file name; a name found either
    	// way is selected again, which resets and re-reads the first and last rows.
    	if (Utils.isEmpty(fileName)) {
    		fileName = template.getTimeSheetFileName();
    		timeSheetFileName.setText(fileName);
    	}
    	if (!Utils.isEmpty(fileName)) {
    		selectTimeSheetFile(new File(fileName));
    	}
    }

	/**
	 * Called by FXMLLoader once the fields are injected, before initDialog.
	 */
	@FXML
	void initialize() {
		assert beginDate != null : "fx:id=\"beginDate\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert checkCount != null : "fx:id=\"checkCount\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert checkNo != null : "fx:id=\"checkNo\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert employeeListBox != null : "fx:id=\"employeeListBox\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert employeeName != null : "fx:id=\"employeeName\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert employeeSelected != null : "fx:id=\"employeeSelected\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert grossPay != null : "fx:id=\"grossPay\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert importTimeSheetDialogPane != null : "fx:id=\"importTimeSheetDialogPane\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert loadBtn != null : "fx:id=\"loadBtn\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert matchBtn != null : "fx:id=\"matchBtn\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert maxHoursField != null : "fx:id=\"maxHoursField\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert message != null : "fx:id=\"message\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert minNetPayField != null : "fx:id=\"minNetPayField\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert netPay != null : "fx:id=\"netPay\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert payDate != null : "fx:id=\"payDate\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert row != null : "fx:id=\"row\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert setupMsg != null : "fx:id=\"setupMsg\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert showPopupBox != null : "fx:id=\"showPopupBox\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert skipHiddenRowsBox != null : "fx:id=\"skipHiddenRowsBox\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert startingCheckNumberField != null : "fx:id=\"startingCheckNumberField\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert stat != null : "fx:id=\"stat\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert summaryTable != null : "fx:id=\"summaryTable\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert timeSheetFileName != null : "fx:id=\"timeSheetFileName\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert tips != null : "fx:id=\"tips\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";
		assert totalTax != null : "fx:id=\"totalTax\" was not injected: check your FXML file 'TimeSheetImportDialog.fxml'.";

		// Initialize your logic here: all @FXML variables will have been injected

		TimeSheetImportDialogController form = this;
		UiHelper.setRequired(this.payDate);
		UiHelper.setRequired(this.beginDate);
		UiHelper.setRequired(this.endDate);
		UiHelper.setRequired(this.timeSheetFileName);

		UiHelper.setRequired(this.startingCheckNumberField);
		UiHelper.setRequired(this.firstRowField);
		UiHelper.setRequired(this.lastRowField);
		
		UiHelper.setIntegerField(this.startingCheckNumberField);
		UiHelper.setCurrencyField(this.minNetPayField);
		UiHelper.setIntegerField(this.maxHoursField);
		UiHelper.setIntegerField(this.firstRowField);
		UiHelper.setIntegerField(this.lastRowField);
		
		
		form.employeeListBox.setConverter(new EmployeeNameConverter(form));
		employees = DbService.getInstance().findAllEmployees();
		
		// Match stays disabled while the choice box has no selection, including after a row click
		// leaves the value null.
		form.matchBtn.disableProperty().bind(form.employeeListBox.getSelectionModel().selectedItemProperty().isNull());
	}

	@Override
	public void initDialog(Object object) {

		// The model is created first because loadTemplate hands the template to it; widgets get
		// their initial values before any listener exists, so these calls neither mark
		// datesChanged nor write back into the model.
		importModel = new TimeSheetImportEditModel();
		payDate.setValue(importModel.getPayDate());
		beginDate.setValue(importModel.getBeginDate());
		endDate.setValue(importModel.getEndDate());
		startingCheckNumberField.setText("" + importModel.getStartingCheckNumber());
		loadTemplate(); //listeners to template will be added after this
		TimeSheetImportDialogController form = this;
		payDate.valueProperty().addListener((observable, oldValue, newValue) -> {
			importModel.setPayDate(newValue);
			logger.debug("pay date changed to " + newValue);
			datesChanged = true;
		}); 
		beginDate.valueProperty().addListener((observable, oldValue, newValue) -> {
			importModel.setBeginDate(newValue);
			logger.debug("pay period begin date changed to " + newValue);
			if (!datesChanged) {
				// initPaycheckDates fills the model's pay and end dates from the begin date;
				// copying them into the pickers fires those pickers' listeners, which store the
				// same values back.
				importModel.initPaycheckDates(newValue);
				payDate.setValue(importModel.getPayDate());
				endDate.setValue(importModel.getEndDate());
			}
			datesChanged = true;
		}); 
		endDate.valueProperty().addListener((observable, oldValue, newValue) -> {
			importModel.setEndDate(newValue);
			logger.debug("check pay period end date changed to " + newValue);
			datesChanged = true;
		});
		startingCheckNumberField.textProperty().addListener((observable, oldValue, newValue) -> {
			// Empty text is ignored, so clearing the field keeps the last number; a decimal entry
			// is truncated by intValue, e.g. "1200.7" gives 1200.
			if (!Utils.isEmpty(newValue)) {
				importModel.setStartingCheckNumber(Utils.stringToBigDecimal(newValue).intValue());
			}
			logger.debug("starting check number changed to " + newValue);
		});
		
		// These listeners write raw text into the current template, so the setText calls in
		// selectTimeSheetFile copy the parsed rows straight back into it.
		firstRowField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setFirstRow(newValue);
			logger.debug("first row changed to " + newValue);
		});
		lastRowField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setLastRow(newValue);
			logger.debug("last row changed to " + newValue);
		});
		minNetPayField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setMinNetPay(newValue);
			logger.debug("min net pay changed to " + newValue);
		});
		maxHoursField.textProperty().addListener((observable, oldValue, newValue) -> {
			template.setMaxHours(newValue);
			logger.debug("maxhours changed to " + newValue);
		});
		skipHiddenRowsBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
			template.setSkipHiddenRows(newValue);
			logger.debug("skip hidden rows to [" + newValue + "]");
		});
		
		// Each row gets a click handler. A click on a paycheck with no employee loads suggestions
		// into the choice box, and a click on any other paycheck clears the picker. Every
		// non-empty row then shows its error details, and a right-click or the popup checkbox
		// opens the pay info popup.
		summaryTable.setRowFactory( tv -> {
		    TableRow<TimeSheetPaycheck> row = new TableRow<>();
		    row.setOnMouseClicked(event -> {
		        if (! row.isEmpty() ) {
		        	TimeSheetPaycheck paycheck = row.getItem();
		            if (paycheck!= null && paycheck.getEmployee() == null) {
		            	form.employeeSelected.setText(paycheck.getFullName());
		            	form.employeeListBox.setDisable(false);

		            	String paycheckName = paycheck.getFullName();
		            	
		            	List<Pair<EmployeeDao, Integer>> results = new ArrayList<>();
		        		if (!Utils.isEmpty(paycheckName)) {
		        			
		        	        // Names are compared upper-cased so letter case does not add to the
		        	        // distance.
		        	        int timesheetNameLength = paycheckName.length(); 
		        	        paycheckName = paycheckName.toUpperCase();
		        	        
		        			// The default instance has no threshold, so it always returns the full
		        			// edit distance.
		        			LevenshteinDistance instance = LevenshteinDistance.getDefaultInstance();
		        			//loop through employees not yet matched to a paycheck to find matches
		        			for (EmployeeDao empl : form.employees) {
		        				// Employees already assigned to any loaded paycheck are skipped,
		        				// compared by employee id, so one employee is not suggested for
		        				// two sheet names.
		        				boolean found = false;
		        				for (TimeSheetPaycheck p : form.importModel.getTimeSheetPaycheckList()) {
		        					EmployeeDao importedEmpl = p.getEmployee();
		        					if (importedEmpl != null && empl.getEmployeeId() == importedEmpl.getEmployeeId()) {
		        						found = true;
		        						break;
		        					}
		        				}
		        				if (!found) {
		        					String emplFirstLast = (empl.getFirstName() + " " + empl.getLastName()).toUpperCase();
		        					String emplLastFirst = (empl.getLastName() + " " + empl.getFirstName()).toUpperCase();
			        				// Both name orders are scored and the smaller distance kept: a
			        				// sheet name "SMITH JOHN" scores poorly against "JOHN SMITH"
			        				// but 0 against "SMITH JOHN" for employee John Smith.
			        				Integer firstLastDist = instance.apply(paycheckName, emplFirstLast);
			        				Integer lastFirstDist = instance.apply(paycheckName, emplLastFirst);
			        				Integer dist = Math.min(firstLastDist.intValue(), lastFirstDist.intValue());
			        						
			        				
			        				// a shorter time sheet name is also compared against the
			        				// leading part of the employee name
			        				if (emplFirstLast.length() > timesheetNameLength && dist.intValue() > form.maxSuggestions
			        						&& timesheetNameLength > 1
			        						&& (emplFirstLast.charAt(0) == paycheckName.charAt(0)
													|| emplLastFirst.charAt(0) == paycheckName.charAt(0))) { //same start character
			        					// Both orderings have the same length, so both cuts stay
			        					// in range. The cut keeps one character fewer than the
			        					// sheet name: "JOHN" (4) against "JOHN SMITHSON" has full
			        					// distance 9, the prefix "JOH" scores 1, and 1 replaces 9.
			        					String emplFirst = emplFirstLast.substring(0, timesheetNameLength - 1);
			        					String emplLast = emplLastFirst.substring(0, timesheetNameLength - 1);
				        				Integer firstLastDist0 = instance.apply(paycheckName, emplFirst);
				        				Integer lastFirstDist0 = instance.apply(paycheckName, emplLast);
				        				Integer dist0 = Math.min(firstLastDist0.intValue(), lastFirstDist0.intValue());
				        				dist = dist.intValue() > dist0.intValue() ? dist0 : dist;
			        				}
			        				
					    			// Kept only when the distance is below the sheet name's
					    			// length, e.g. at most 3 for "JOHN", so a suggestion must
					    			// share most of its characters.
					    			if (dist.intValue() < timesheetNameLength) {
					    				//return the best matches
					    				results.add(new ImmutablePair(empl, dist));
					    			}
		        				}
		        			}
		        			
		        			//sort by distance, best match first
		        			Collections.sort(results, 
		        					( Pair<EmployeeDao, Integer> a1, Pair<EmployeeDao, Integer>  a2) -> {
		        						// Ascending distance, so the closest match comes first.
		        						return a1.getRight() - a2.getRight(); 
		        			});
		        			
		        			form.matchingEmployees = FXCollections.<EmployeeDao>observableArrayList();
		        			int i = 0;
		        			for (Pair<EmployeeDao, Integer> result: results) {
		        				form.matchingEmployees.add(result.getLeft());
		        				i++;
		        				// The counter is checked after each add, so with maxSuggestions at
		        				// 5 up to six suggestions are listed.
		        				if (i > maxSuggestions) {
		        					break;
		        				}
		        			}
		            		form.employeeListBox.setItems(form.matchingEmployees);
		            		
		        			//set first option to default value, if score is good
		            		Pair<EmployeeDao, Integer> bestResult = results.size() == 0 ? null : results.get(0);
		            		// A best distance of 0 to 3 preselects the top suggestion, which also
		            		// enables Match through its binding; otherwise the value stays null
		            		// and Match stays disabled.
		            		if (bestResult != null && bestResult.getRight() < 4) {
		            			form.employeeListBox.setValue(form.matchingEmployees.get(0));
		            		} else {
			            		form.employeeListBox.setValue(null);
		            		}

		        		} else {
		        			//paycheck name is empty, just list all employee without a time sheet entry
		        			form.matchingEmployees = FXCollections.<EmployeeDao>observableArrayList();
		        			// With no name to compare, every employee not yet on a paycheck is
		        			// listed, and the box is left disabled.
		        			for (EmployeeDao empl : form.employees) {
		        				boolean found = false;
		        				for (TimeSheetPaycheck p : form.importModel.getTimeSheetPaycheckList()) {
		        					EmployeeDao importedEmpl = p.getEmployee();
		        					if (importedEmpl != null && empl.getEmployeeId() == importedEmpl.getEmployeeId()) {
		        						found = true;
		        						break;
		        					}
		        				}
		        				if (!found) {
		        					form.matchingEmployees.add(empl);
		        				}
		        			}
		            		form.employeeListBox.setItems(form.matchingEmployees);
		            		form.employeeListBox.setDisable(true);

		        		}
		            } else {
	            		// A paycheck that already has an employee needs no match, so the picker is
	            		// reset.
	            		form.employeeListBox.setDisable(true);
		            	form.employeeSelected.setText("");
		            	form.employeeListBox.setValue(null);
		            }
		            if (paycheck != null) {
		            	form.errorDetails.setText(paycheck.getErrorDetails());
		            } else {
		            	form.errorDetails.setText(null);
		            }
		            
					// The popup is placed in screen coordinates at the row's left edge, 2 pixels
					// below its bottom edge.
					if (event.getButton() == MouseButton.SECONDARY || showPopupBox.isSelected()) {
			    		logger.info("show popup for: " + row);
			    		form.payInfoController.fillContents(row.getItem());
			    		Bounds bounds = row.localToScreen(row.getBoundsInLocal());
			    		form.payInfoPopup.show(form.importTimeSheetDialogPane, bounds.getMinX(), bounds.getMaxY() + 2);	
					}
		        }
		    });
		    return row ;
		});

		// A filter on the dialog window sees clicks before their targets do. While the popup's
		// window is focused, any click hides the popup, except a click whose target sits directly
		// inside the popup's root pane.
		summaryTable.getScene().getWindow().addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
			if (payInfoPopup != null && payInfoPopup.isShowing() && payInfoPopup.getScene().getWindow().isFocused()) {
		        Node node = (Node) event.getTarget();
		        if (node != null && node.getParent() != null && node.getParent().equals(payInfoPopup.getContent().get(0))) {
		        	return;
		        }
				payInfoPopup.hide();
			}
		});
		
		// Stays blank until a load sets the count.
		checkCount.setText("");
		//summary table
		row.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, Integer>("row"));
		// Each PropertyValueFactory looks up the named property on TimeSheetPaycheck, such as
		// fullName through a fullNameProperty or getFullName method, so these names must match the
		// paycheck's accessors.
		checkNo.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("checkNo"));
		employeeName.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("fullName"));
		grossPay.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("grossPay"));
		netPay.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("netPay"));
		tips.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("tips"));
		totalTax.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("totalTax"));
		stat.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, ImageView>("statImage"));
		message.setCellValueFactory(new PropertyValueFactory<TimeSheetPaycheck, String>("errorMsg"));
		
		//dialog button var bindings
        finishButton = (Button)importTimeSheetDialogPane.lookupButton(ButtonType.FINISH);
		// Not the default button, so pressing Enter in a field does not fire Finish.
		finishButton.setDefaultButton(false);
		
        SummaryEmptyBinding contentEmpty = new SummaryEmptyBinding(this);
        finishButton.disableProperty().bind(contentEmpty);
        
		((Stage)importTimeSheetDialogPane.getScene().getWindow()).setTitle("Import Time Sheet");

			// The popup and its controller are built once; if the FXML fails to load, the error is
			// logged and the method returns with the popup empty and payInfoController still null.
			String fxml = "/view/fxml/PayInfoValidationPane.fxml";
			if (payInfoPopup == null) {
				payInfoPopup = new Popup();
		    	FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
		        Pane content;
				try {
					content = (Pane)loader.load();
					payInfoPopup.getContent().add(content);
				} catch (IOException e) {
					logger.error("failed to load pay info validation win: " + fxml, e);
					return;
				}
				payInfoController= (PayInfoValidationController)loader.getController();
			}
	}

	private void loadTemplate() {
		// Uses the saved template when one can be read, otherwise a new one; only a read template
		// copies max hours, minimum net pay and skip-hidden-rows into the fields. The setup
		// message shows while the template's valid property is false.
		if (TimeSheetHelper.getInstance().isTimeSheetTemplateExist()) {
			template = TimeSheetHelper.getInstance().readTimeSheetTemplate();
			if (template != null) {
				maxHoursField.setText(template.getMaxHours());
				minNetPayField.setText(template.getMinNetPay());
				skipHiddenRowsBox.setSelected(template.isSkipHiddenRows());
			} else {
				//no template yet
				template = new TimeSheetTemplate();
			}
		} else { 
			template = new TimeSheetTemplate();
		}
		// Needs importModel to exist, which is why initDialog creates the model first; binding
		// again replaces any binding made by an earlier call.
		importModel.setTemplate(template);
		TimeSheetImportValidBinding valid = new TimeSheetImportValidBinding(this);
		loadBtn.disableProperty().bind(valid);
		setupMsg.visibleProperty().bind(template.validProperty().not());
	}

	/** 
	 * open file dialog, then load the pay types
	 * of the chosen time sheet file
	 */
	private void importDialog() {
		
		
    	FileChooser fileChooser = new FileChooser();
        
        fileChooser.setTitle("Time Sheet File");
        // The chooser opens in the company's "Time Sheet" folder under the workspace directory,
        // creating that folder when it is missing.
        File dataDir = new File(UserSettings.getInstance().getWorkspaceDir() + File.separator
        		+ GLB.COMPANY.getCompanyName() + File.separator + "Time Sheet");
        if (!dataDir.exists()) {
        	dataDir.mkdirs();
        }
        if (dataDir.isDirectory()) {
        	fileChooser.setInitialDirectory(dataDir);
        }

		File file;
		// Cancelling, or choosing a file that does not exist, leaves the template and the summary
		// untouched.
		if ((file = fileChooser.showOpenDialog(null)) == null || !file.exists()) {
			return;
		} else {
			selectTimeSheetFile(file);
		}

		// Old results are cleared because they belong to the previous file.
		summaryTable.getItems().clear();
		summaryTable.refresh();
    	setupPayTypes();
	}

	private void selectTimeSheetFile(File timeSheetFile) {
		if (timeSheetFile != null && timeSheetFile.exists()) {
			// The rows are reset before parsing so values from the previous file do not carry
			// over; the reader fills them on the template, and they are then shown in the row
			// fields.
			String excelFilePath = timeSheetFile.getAbsolutePath(); 
			logger.info("Time sheet file selected:[" + excelFilePath + "]");
			template.setTimeSheetFileName(excelFilePath);
			template.setFirstRow("");
			template.setLastRow("");
	    	timeSheetFileName.setText(excelFilePath);

			//read first row and last row 
			TimeSheetReader timeSheetReader = new TimeSheetReader();
			timeSheetReader.parseTimeSheetFile(template, false);
	    	firstRowField.setText(template.getFirstRow());
	    	lastRowField.setText(template.getLastRow());
		} else {
			// A null or missing file clears the file name and both rows.
			template.setTimeSheetFileName(null);
			template.setFirstRow("");
			template.setLastRow("");
	    	timeSheetFileName.setText(null);
		}
		
		importModel.setTemplate(template);

	}

	/**
	 * show progress dialog and load time sheet
	 */
	private void loadTimeSheet() {
		logger.debug("starting loading time sheet......");
		
		summaryTable.getItems().clear();
		summaryTable.refresh();
		
		
		TimeSheetLoadTask task = createLoadTask();
		
		ProgressDialog progressDialog = new ProgressDialog(task);
		progressDialog.initStyle(StageStyle.TRANSPARENT);
		progressDialog.setGraphic(null);
		progressDialog.initStyle(StageStyle.UTILITY);
		progressDialog.setContentText("Loading Time Sheet File, Please Wait.....");
		progressDialog.setTitle("Import Time Sheet");
		progressDialog.setHeaderText(null);

		// The task runs on its own thread while showAndWait blocks this handler; the check count
		// and error check below run only after the progress dialog closes.
		new Thread(task).start();
		progressDialog.showAndWait();
		
		updateCheckCount();
		// When the model reports no successful load, its error message is logged and shown.
		if (!importModel.isLoaded()) {

			logger.error("Error loading time sheet: " + importModel.getErrorMsg());
			UiService.alert("Error Loading Time Sheet",  importModel.getErrorMsg() );
		}
		logger.debug("finishing loading time sheet......");
		
	}

	private TimeSheetLoadTask createLoadTask()  {
		// The task receives this controller.
		TimeSheetLoadTask task = new TimeSheetLoadTask(this);
		
		return task;
	}

	private void updateCheckCount() {
		// Recounted from zero each time; paychecks with a null check info model are not counted,
		// so 8 rows of which 2 lack check info give 6.
		paycheckCount = 0;
		for (TimeSheetPaycheck p : importModel.getTimeSheetPaycheckList()) {
			paycheckCount = p.getCheckInfoEditModel() != null ? paycheckCount + 1 : paycheckCount;
		}
		checkCount.setText("" + paycheckCount);
		
	}
	
	@Override
	public void saveChanges() {
		logger.debug("starting saving time sheet......");
		// Nothing is saved, and no message is shown, when the last load produced no countable
		// checks.
		if (paycheckCount > 0) {
		    // The message uses the singular "check" only when the count text is exactly "1".
		    if (UiService.confirm("Please Confirm:",  "Are you sure you want to save "
		    		+ checkCount.getText() + ("1".equals(checkCount.getText()) ? " check?" : " checks?"))) {
				TimeSheetSaveTask task = new TimeSheetSaveTask(importModel);
				Stage stage = UiService.getInstance().runProgressDialog(task);
				stage.setTitle("Generating Paychecks");
				// Cancel is disabled and close requests are consumed, so the progress window stays
				// open until one of the task handlers closes it.
				UiService.getInstance().getTaskProgressDialogController().setDisableCancelButton(Boolean.TRUE);
				stage.setOnCloseRequest(event -> event.consume());
				// Handlers are attached before the thread starts, so no state change is missed and
				// the stage appears only once the task is running.
				task.setOnRunning(e -> {
					stage.show();
				});
				task.setOnSucceeded(e -> {
					logger.debug("task to save time sheet succeeded!");
					stage.close();
					// On success the main table window is reloaded.
					UiService.getInstance().reloadTableWin();
					
				});
				task.setOnCancelled(e -> {
					logger.debug("task to save time sheet cancelled!");
					stage.close();
				});
				task.setOnFailed(e -> {
					logger.error("task to save time sheet failed!", task.getException());
					stage.close();
					UiService.alert("Save time sheet failed", String.valueOf(task.getException()));
				});
		    	
		        // Returns at once; the save finishes on the background thread and reports through
		        // the handlers above.
		        new Thread(task).start();
				return;
		    } else {
		    	logger.info("User choose to cancel without saving the checks, exiting......");
				return;
		    }
		} else {
			logger.warn("no checks to save, returning...");

			return;
		}
	}

	private void setupPayTypes() {
		// Entries are read through the model, which carries the current template.
		this.timeEntries = new TimeSheetReader().readTimeEntries(importModel);

		// Company pay types are offered and linked first, because the employee step only considers
		// entries that already have a company pay type.
		List<CompanyPayTypeEditModel> companyPayTypes = collectCompanyPayTypes();
		if (!Utils.isEmpty(companyPayTypes)) {
			UiService.getInstance().runEditDialog("/view/fxml/CompanyAddPayTypesDialog.fxml", companyPayTypes, "/graphics/icon-setup.png", true);
		}

		// After the company dialog, entries still lacking a company pay type are looked up again
		// by name through GLB.
		linkPayTypes();
		
		List<EmployeePayTypeEditModel> employeePayTypes = collectEmployeePayTypes();
		if (!Utils.isEmpty(employeePayTypes)) {
			UiService.getInstance().runEditDialog("/view/fxml/EmployeeAddPayTypesDialog.fxml", employeePayTypes, "/graphics/icon-setup.png", true);
		}
	}
	
	private List<CompanyPayTypeEditModel> collectCompanyPayTypes() {
		List<CompanyPayTypeEditModel> companyPayTypes = null;
		// Returns null rather than an empty list when there are no entries. Each distinct
		// non-empty pay type name without a company pay type yields one "Add" proposal, so three
		// rows named "Overtime" give one.
		if (timeEntries != null && timeEntries.size() != 0) {
			companyPayTypes = new ArrayList<>();
			for (TimeEntryModel entry : timeEntries) {
				if (entry.getCidao() == null) {
					boolean exist = false;
					for (CompanyPayTypeEditModel payTypeEdit : companyPayTypes) {
						if (payTypeEdit.getPayTypeName().equals(entry.getPayTypeName())) {
							exist = true;
							break;
						}
					}
					if (!exist && !Utils.isEmpty(entry.getPayTypeName())) {
						CompanyPayTypeEditModel payType = new CompanyPayTypeEditModel();

						payType.setPayTypeName(entry.getPayTypeName());
						payType.setRateType(entry.getRateType());
						payType.setPayRate(Utils.DecimalSubstringFromString(entry.getPayRate()));
						payType.setAction("Add");
						companyPayTypes.add(payType);
					}
				}
			}
		}
		return companyPayTypes;
	}	
	
	
	private void linkPayTypes() {
		for (TimeEntryModel entry : timeEntries) {
			// Only entries still without a company pay type are looked up, by their pay type name.
			if (entry.getCidao() == null) {
				entry.setCidao(GLB.getPayTypeByName(entry.getPayTypeName()));
			}
		}
	}
	
	

	private List<EmployeePayTypeEditModel> collectEmployeePayTypes() {
		List<EmployeePayTypeEditModel> employeePayTypes = null;
		// Returns null when there are no entries. Each entry with both an employee and a company
		// pay type proposes that pay type for the employee, plus the cash tips and paycheck tips
		// types when the entry has those tips; tip proposals carry an empty rate.
		if (timeEntries != null && timeEntries.size() != 0) {
			employeePayTypes = new ArrayList<>();
			for (TimeEntryModel entry : timeEntries) {
				if (entry.getCidao() != null && entry.getEdao() != null) {//both company payType and employee should exist 
					EmployeePayTypeEditModel epayType = new EmployeePayTypeEditModel();
					epayType.setRow(entry.getRowNo());
					epayType.setEmployeeId(entry.getEdao().getEmployeeId());
					epayType.setEmployeeName(entry.getEdao().getEmployeeName());
					epayType.setPayTypeId(entry.getCidao().getPayTypeId());
					epayType.setPayTypeName(entry.getPayTypeName());
					epayType.setPayRate(Utils.DecimalSubstringFromString(entry.getPayRate()));
					epayType.setSelected(true);
					// Each proposal is kept only when neither the list nor the database already
					// has it.
					addEmployeePayTypeIfMissing(employeePayTypes, epayType);

					if (entry.isHasCashTips()) {
						epayType = new EmployeePayTypeEditModel();
						epayType.setRow(entry.getRowNo());
						epayType.setEmployeeId(entry.getEdao().getEmployeeId());
						epayType.setEmployeeName(entry.getEdao().getEmployeeName());
						epayType.setPayTypeId(PayTypeBaseEnum.CashTips.ID);
						epayType.setPayTypeName(PayTypeBaseEnum.CashTips.TITLE);
						epayType.setPayRate("");
						epayType.setSelected(true);
						addEmployeePayTypeIfMissing(employeePayTypes, epayType);
					}
					if (entry.isHasPaycheckTips()) {
						epayType = new EmployeePayTypeEditModel();
						epayType.setRow(entry.getRowNo());
						epayType.setEmployeeId(entry.getEdao().getEmployeeId());
						epayType.setEmployeeName(entry.getEdao().getEmployeeName());
						epayType.setPayTypeId(PayTypeBaseEnum.PaycheckTips.ID);
						epayType.setPayTypeName(PayTypeBaseEnum.PaycheckTips.TITLE);
						epayType.setPayRate("");
						epayType.setSelected(true);
						addEmployeePayTypeIfMissing(employeePayTypes, epayType);
					}
				}
			}
		}
		return employeePayTypes;
	}

	/**
	 * A proposal is added only when no listed proposal has the same employee and pay type ids and
	 * the database has no EmployeePayTypeDao for that pair; two sheet rows with the same pay type
	 * for one employee therefore give one proposal.
	 */
	private static void addEmployeePayTypeIfMissing(List<EmployeePayTypeEditModel> employeePayTypes, EmployeePayTypeEditModel epayType) {
		boolean exist = false;
		for (EmployeePayTypeEditModel epayTypeEdit : employeePayTypes) {
			if (epayTypeEdit.getEmployeeId().intValue() == epayType.getEmployeeId().intValue() 
					&& epayTypeEdit.getPayTypeId().intValue() == epayType.getPayTypeId().intValue()) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			//check database
			EmployeePayTypeId id = new EmployeePayTypeId(epayType.getEmployeeId(), epayType.getPayTypeId());
			EmployeePayTypeDao findById = (EmployeePayTypeDao)DbService.getInstance().findRecordById(EmployeePayTypeDao.class, id);
			if (findById == null) {
				employeePayTypes.add(epayType);
			}
		}
	}



}
