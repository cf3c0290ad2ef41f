/*
 * Shows the stored direct deposit file records and the paychecks available for direct deposit,
 * both loaded from DbService, and builds a new file from the paychecks the user leaves visible and
 * selected. initialize wires the columns and calls loadData, which rebuilds the lists, installs
 * the filter listeners and resets selection and dates. The filter predicate reads startDate,
 * endDate and the negative-pay box when it runs, so each listener stores its value before swapping
 * the predicate. Generating picks today's next modifier, asks for a file name, runs a
 * DirectDepositTask on its own thread behind a progress dialog, then reloads everything.
 */
package view;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.DirectDepositDao;
import dbaccess.PaycheckDirectDepositDTO;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;

import model.DirectDepositEditModel;
import model.GLB;
import model.PaycheckDirectDepositModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ProgressDialog;
import util.UserSettings;

public class DirectDepositWinController {
	
	static Logger logger = LogManager.getLogger(DirectDepositWinController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TableColumn<DirectDepositDao, Integer> recordIdCol;

    @FXML
    private TableColumn<DirectDepositDao, LocalDate> beginDateCol;

    @FXML
    private TableColumn<DirectDepositDao, LocalDate> endDateCol;

    @FXML
    private TableColumn<DirectDepositDao, Integer> checkCountCol;

    @FXML
    private TableColumn<DirectDepositDao, LocalDate> createDateCol;

    @FXML
    private TableColumn<DirectDepositDao, BigDecimal> creditAmountCol;

    @FXML
    private TableColumn<DirectDepositDao, BigDecimal> debitAmountCol;

    @FXML
    private TableColumn<DirectDepositDao, String> fileModifierCol;

    @FXML
    private TableColumn<DirectDepositDao, Boolean> isPrenoteCol;

    @FXML
    private TableView<DirectDepositDao> directDepositTable;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, Integer> checkIdCol;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, Integer> employeeIdCol;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, String> employeeNameCol;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, BigDecimal> netPayCol;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, LocalDate> payDateCol;

    @FXML
    private TableColumn<PaycheckDirectDepositModel, Boolean> selectedCol;

    @FXML
    private TableView<PaycheckDirectDepositModel> transactionsTable;

    @FXML
    private Button selectAllButton;

    @FXML
    private DatePicker payDateEnd;

    @FXML
    private DatePicker payDateStart;

    @FXML
    private CheckBox excludeNegativeBox;

    @FXML
    private CheckBox isBalancedFile;

    @FXML
    private CheckBox isPrenoteFile;

    @FXML
    private Button generateFileButton;
    
    /**
     * Taken from GLB.COMPANY in initialize; here it only presets the balanced-file box.
     */
    private CompanyDao company = null;
    
    private ObservableList<DirectDepositDao> directDeposits = null;

    private ObservableList<PaycheckDirectDepositModel> paychecks = null;
    
    /**
     * View over paychecks that feeds transactionsTable; the listeners in loadData replace its
     * predicate, and creating a file only looks at what this list currently holds.
     */
    private FilteredList<PaycheckDirectDepositModel> filteredPaychecks = null;
    
    DirectDepositEditModel editModel = null;

    private LocalDate startDate = null;

    private LocalDate endDate = null;

    /**
     * Value the next select-all click applies to every paycheck; flipped after each click so the
     * button alternates between selecting and clearing.
     */
    private boolean selectAll = true;

    private String fileName = null;

    /**
     * One-character modifier chosen for the file being generated, passed to the edit model so
     * files created on the same day can be told apart.
     */
    private String fileModifier = null;
    
    /**
     * Supplies the six date digits of the default file name.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyMMdd");
    
    /**
     * Order in which modifiers are handed out: after A comes B, after Z comes 0, and 9 is the last
     * one.
     */
    private String modifierChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    
    @FXML
    void initialize() {
        assert beginDateCol != null : "fx:id=\"beginDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert checkCountCol != null : "fx:id=\"checkCountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert checkIdCol != null : "fx:id=\"checkIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert createDateCol != null : "fx:id=\"createDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert creditAmountCol != null : "fx:id=\"creditAmountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert debitAmountCol != null : "fx:id=\"debitAmountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isPrenoteCol != null : "fx:id=\"isPrenoteCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert directDepositTable != null : "fx:id=\"directDepositTable\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert employeeIdCol != null : "fx:id=\"employeeIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert employeeNameCol != null : "fx:id=\"employeeNameCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert endDateCol != null : "fx:id=\"endDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert excludeNegativeBox != null : "fx:id=\"excludeNegativeBox\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert fileModifierCol != null : "fx:id=\"fileModifierCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert generateFileButton != null : "fx:id=\"generateFileButton\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isPrenoteFile != null : "fx:id=\"isPrenoteFile\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert netPayCol != null : "fx:id=\"netPayCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateCol != null : "fx:id=\"payDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateEnd != null : "fx:id=\"payDateEnd\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateStart != null : "fx:id=\"payDateStart\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert recordIdCol != null : "fx:id=\"recordIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert selectAllButton != null : "fx:id=\"selectAllButton\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert selectedCol != null : "fx:id=\"selectedCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert transactionsTable != null : "fx:id=\"transactionsTable\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        
        // PropertyValueFactory finds each named property by reflection on the row class, through a
        // ...Property() method or a getter; a name matching neither leaves the column empty
        // without any compile error.
        recordIdCol.setCellValueFactory(new PropertyValueFactory<>("directDepositId"));
        beginDateCol.setCellValueFactory(new PropertyValueFactory<>("beginPayDate"));
        endDateCol.setCellValueFactory(new PropertyValueFactory<>("endPayDate"));
        createDateCol.setCellValueFactory(new PropertyValueFactory<>("fileCreationDate"));
        checkCountCol.setCellValueFactory(new PropertyValueFactory<>("checkCount"));
        creditAmountCol.setCellValueFactory(new PropertyValueFactory<>("creditAmount"));
        debitAmountCol.setCellValueFactory(new PropertyValueFactory<>("debitAmount"));
        fileModifierCol.setCellValueFactory(new PropertyValueFactory<>("fileModifier"));
        isPrenoteCol.setCellValueFactory(new PropertyValueFactory<>("ddIsPrenoteFile"));
        
        checkIdCol.setCellValueFactory(new PropertyValueFactory<>("checkId"));
        employeeIdCol.setCellValueFactory(new PropertyValueFactory<>("employeeId"));
        employeeNameCol.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
        payDateCol.setCellValueFactory(new PropertyValueFactory<>("payDate"));
        netPayCol.setCellValueFactory(new PropertyValueFactory<>("netPay"));
        
        // CheckBoxTableCell writes a toggle back through the observable value it is given, so the
        // column returns the model's own selected property and a tick lands on the paycheck
        // itself.
        selectedCol.setCellValueFactory(features -> features.getValue().isSelected());
        selectedCol.setCellFactory(CheckBoxTableCell.forTableColumn(selectedCol));
        selectedCol.setEditable(true);
        selectedCol.setSortable(false);
     
        company = GLB.COMPANY;
        // The balanced-file box is only switched on here, from the company setting; a null company
        // leaves it as loaded.
        if (company != null && company.getDdIsBalancedFile()) {
        	isBalancedFile.setSelected(true);
        }
        loadData();
        
        // Done after loadData so that, when this changes the box, the listener registered there
        // fires and installs the combined filter in place of the pass-all predicate.
        excludeNegativeBox.setSelected(true);//default excluding pay with negative net pay
    }
    
    /**
     * Rebuilds both tables from the database; it runs at startup and after every generate attempt,
     * so selections and date filters do not survive that attempt.
     */
    private void loadData() {
    	directDeposits = FXCollections.observableArrayList(DbService.getInstance().findAllDirectDeposits());
    	directDepositTable.setItems(directDeposits);
    	
    	List<PaycheckDirectDepositDTO> payList = DbService.getInstance().findPaycheckListForDirectDeposit();
    	paychecks = FXCollections.observableArrayList();
    	for (PaycheckDirectDepositDTO dto : payList) {
    		paychecks.add(new PaycheckDirectDepositModel(dto));
    	}
    	
    	// Starts with every paycheck visible; the listeners below swap in the real predicate once
    	// a filter value changes.
    	filteredPaychecks = new FilteredList<>(paychecks, p -> true);
    	// filter listeners: pay date range and negative net pay
    	payDateStart.valueProperty().addListener((obs, oldDate, newDate) -> {
    		logger.info("payDateStart selected:"+newDate);
    		startDate = newDate;
    		filteredPaychecks.setPredicate(paycheck -> {
                // A paycheck passes when its pay date lies in the closed range from startDate to
                // endDate, a null bound leaving that side open, and, while the exclude box is
                // ticked, its net pay is present and above zero. Example: with both bounds on the
                // same day, only checks paid that day pass, and one of those with net pay 0.00
                // shows only once the box is cleared.
                boolean beforeStartDate = !(startDate == null || startDate.isEqual(paycheck.getPayDate()) || startDate.isBefore(paycheck.getPayDate()));
                boolean afterEndDate = !(endDate == null || endDate.isEqual(paycheck.getPayDate()) || endDate.isAfter(paycheck.getPayDate()));
                BigDecimal netPay = paycheck.getNetPay();
            	boolean notNegativeCheck = !(excludeNegativeBox.isSelected() && (netPay == null || netPay.compareTo(BigDecimal.ZERO) <=0));
                return !(beforeStartDate || afterEndDate || !notNegativeCheck);
            });
    	});
    	// Same predicate as the start-date listener, rebuilt here because endDate changed.
    	payDateEnd.valueProperty().addListener((obs, oldDate, newDate) -> {
    		logger.info("payDateEnd selected:"+newDate);
    		endDate = newDate;
    		filteredPaychecks.setPredicate(paycheck -> {
                boolean beforeStartDate = !(startDate == null || startDate.isEqual(paycheck.getPayDate()) || startDate.isBefore(paycheck.getPayDate()));
                boolean afterEndDate = !(endDate == null || endDate.isEqual(paycheck.getPayDate()) || endDate.isAfter(paycheck.getPayDate()));
                BigDecimal netPay = paycheck.getNetPay();
            	boolean notNegativeCheck = !(excludeNegativeBox.isSelected() && (netPay == null || netPay.compareTo(BigDecimal.ZERO) <=0));

                return !(beforeStartDate || afterEndDate || !notNegativeCheck);
            });
    	});
    	// Replacing the predicate is what makes the new box state take effect, since the predicate
    	// reads isSelected() only when it is evaluated.
    	excludeNegativeBox.selectedProperty().addListener((obs, oldValue, newValue) -> {
    		logger.info("excludeNegativeBox selected:"+newValue);
    		filteredPaychecks.setPredicate(paycheck -> {
                boolean beforeStartDate = !(startDate == null || startDate.isEqual(paycheck.getPayDate()) || startDate.isBefore(paycheck.getPayDate()));
                boolean afterEndDate = !(endDate == null || endDate.isEqual(paycheck.getPayDate()) || endDate.isAfter(paycheck.getPayDate()));
                BigDecimal netPay = paycheck.getNetPay();
            	boolean notNegativeCheck = !(excludeNegativeBox.isSelected() && (netPay == null || netPay.compareTo(BigDecimal.ZERO) <=0));
                return !(beforeStartDate || afterEndDate || !notNegativeCheck);
            });
    	});
    	transactionsTable.setItems(filteredPaychecks);
    	// The generate button stays disabled while the filters leave no paycheck visible.
    	generateFileButton.disableProperty().bind(Bindings.size(filteredPaychecks).isEqualTo(0));
    	
    	// Resetting to true before the call makes the toggle select every paycheck and leave the
    	// button reading Deselect All Transactions.
    	selectAll = true;
    	onClickSelectAllTransactionsButton(null);
    	// Setting the pickers to null fires their listeners only if they held a date.
    	onClearFilters(null);
    	UiService.getInstance().setCenterLabel(directDeposits.size()+" direct deposit record(s)");
    }
    
    @FXML
    void onClickSelectAllTransactionsButton(MouseEvent event) {
    	// Applies to the whole paycheck list, so rows hidden by the current filter are selected or
    	// cleared as well.
    	for (PaycheckDirectDepositModel paycheck : paychecks) {
    		paycheck.setIsSelected(selectAll);
    	}
    	selectAll = !selectAll;
    	selectAllButton.setText((selectAll?"Select":"Deselect")+" All Transactions");
    }

    @FXML
    void onClickCreateDirectDepositButton(MouseEvent event) {
    	// Also covers a call while the list is empty, even though the button binding disables it
    	// then.
    	if (filteredPaychecks.size() == 0) {
    		logger.warn("empty list");
    		return;
    	}
    	boolean noRecordSelected = true;
    	// Only visible rows count; a selected paycheck hidden by the filter does not satisfy this
    	// check.
    	for (PaycheckDirectDepositModel paycheck : filteredPaychecks) {
    		if (paycheck.isSelected().get()) {
    			noRecordSelected = false;
    			break;
    		}
    	}
    	if (noRecordSelected) {
    		logger.warn("no record selected");
    		UiService.alert("No record selected", "Please select records to be included in direct deposit file");
    		return;
    	}
    	logger.debug("number of records in filtered list={}",filteredPaychecks.size());
    	final String companyName = GLB.COMPANY.getCompanyName();
    	final LocalDate today = LocalDate.now();
    	String maxFileId = null;
    	// Finds the greatest modifier, by String comparison, among records created today; records
    	// lacking a creation date or modifier are ignored.
    	for (DirectDepositDao ddr : directDeposits) {
    		if (ddr.getFileCreationDate() != null && ddr.getFileModifier() != null && today.isEqual(ddr.getFileCreationDate())) {
    			if (maxFileId == null || ddr.getFileModifier().compareTo(maxFileId) > 0) {
    				maxFileId = ddr.getFileModifier();
    			}
    		}
    	}
    	logger.debug("existing modifier found:{}", maxFileId);
    	// Example: today's records carry A and B, so maxFileId is B at index 1 and the new
    	// modifier is C; with no record today it starts at A. A value not found in modifierChars,
    	// or equal to its last character, is reused as it stands.
    	if (maxFileId == null) {
    		this.fileModifier = "A";
    	} else {
    		int index = this.modifierChars.indexOf(maxFileId);
    		if (index >= 0 && index < this.modifierChars.length()-1) {
    			this.fileModifier = this.modifierChars.substring(index+1,index+2);
    		} else {
    			logger.error("file id modifier may be invalid!?");
    			this.fileModifier = maxFileId;
    		}
    	}
    	// The default name is the company name, -Direct-Deposit-, the yyMMdd date and the
    	// modifier.
    	String defaultFileName = companyName + "-Direct-Deposit-"+
    							today.format(dateFormatter)+this.fileModifier;

    	String home = UserSettings.getInstance().getWorkspaceDir();  
    	// Files go under the workspace, then the company name, then Direct Deposit; missing
    	// directories are created before the save prompt opens there.
    	final String fileLocation = home+File.separator+companyName+File.separator+"Direct Deposit";    	
    	File fl = new File(fileLocation);
    	if (!fl.exists()) {
    		fl.mkdirs();
    	}
    	
    	this.fileName = UiHelper.promptFileNameToSave(fileLocation, defaultFileName, "Text File (*.txt)", "*.txt");
    	// A null name means the prompt was dismissed; nothing is generated, but the data is still
    	// reloaded below.
    	if (fileName != null) {
        	// The edit model is built from the visible rows, selected or not, and fully populated
        	// before the task is created with this controller.
        	editModel = new DirectDepositEditModel(filteredPaychecks);
    		editModel.setFileName(this.fileName);
    		editModel.setFileModifier(this.fileModifier);
    		editModel.setIsBalancedFile(isBalancedFile.isSelected());
    		editModel.setIsPreNoteFile(isPrenoteFile.isSelected());
    	logger.debug("starting generating Direct Deposit File ......");
		final DirectDepositTask task = new DirectDepositTask(this);
		ProgressDialog pd = new ProgressDialog(task);
		pd.initStyle(StageStyle.TRANSPARENT);
		pd.setGraphic(null);
		pd.initStyle(StageStyle.UTILITY);
		pd.setContentText("Generating Direct Deposit File, Please Wait.....");//text during processing task
		pd.setTitle("Generate Direct Deposit File");
		pd.setHeaderText(null);
		
		// The task runs on its own thread while showAndWait keeps the dialog modal, so the log
		// line below runs only after the dialog has closed.
		new Thread(task).start();
		pd.showAndWait();
		
    	logger.debug("Finished Generating Direct Deposit File......");
    	}
   		// Re-reads the stored direct deposit records, so any record saved for the new file shows
   		// in the upper table and counts when the next modifier is chosen.
   		loadData();
    }

    @FXML
    void onClickViewDetailsButton(MouseEvent event) {

    }
    
    @FXML
    void onClearFilters(ActionEvent event) {
    	// Clears both date bounds; the listeners then rebuild the predicate with open ends.
    	payDateStart.setValue(null);
    	payDateEnd.setValue(null);
    }

}
