/*
 * Drives the paycheck pane: it loads paycheck summaries from DbService into an observable list and
 * shows them through a FilteredList whose predicate is rebuilt by matchesFilters whenever a filter
 * control changes. The date filters live in the fields rangeStart, rangeEnd and payDateFilter,
 * which the predicate reads each time it runs, while the other filters are passed in as captured
 * strings. Selecting a paycheck fills the labels and three detail tables, each with year-to-date
 * totals built from a prior-YTD lookup plus this check's amounts. Save and preview run a
 * PaycheckTask over the filtered checks on a background thread and then handle the PDF document it
 * produces. initialize must run before reloadTable, because reloadTable reuses the existing list's
 * predicate.
 */
package view;

import base.Consts;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDeductionYTD;
import dbaccess.EmployeeTaxYTD;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDeductionDetailDao;
import dbaccess.PaycheckPayTypeDetailDao;
import dbaccess.PaycheckTaxDetailDao;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import model.CheckPreviewEditModel;
import model.GLB;
import model.PaycheckDeductionDetailModel;
import model.PaycheckHelper;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

/**
 * Besides the FXML handlers, its only ITableWin member is reloadTable, which re-reads the list
 * from the database while keeping the current filter.
 */
public class PaycheckWinController implements ITableWin {

	private static Logger logger = LogManager.getLogger(PaycheckWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private ChoiceBox<String> payPeriodBox;

	@FXML
	private DatePicker payDateBox;

	@FXML
	private ChoiceBox<String> netPayBox;

	@FXML
	private TextField nameSearchField;

	@FXML
	private ChoiceBox<String> directDepositBox;

	@FXML
	private ListView<PaycheckDTO> paycheckList;

	@FXML
	private Label empNameLabel;

	@FXML
	private Label checkNoLabel;

	@FXML
	private Label payPeriodLabel;

	@FXML
	private Label payDateLabel;

	@FXML
	private Label netPayLabel;

	@FXML
	private Label grossPayLabel;
	
	@FXML
	private Label directDepositLbl;

	@FXML
	private Button saveCheckBtn;

	@FXML
	private Button checkPreviewBtn;
	
	@FXML
	private Button editCheckBtn;

	@FXML
	private Button deleteCheckBtn;

	@FXML
	private TableView<PaycheckPayTypeDetailModel> payTypeDetailsTable;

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

	@FXML
	private TableColumn<PaycheckPayTypeDetailModel, String> payTypeYTD;

	@FXML
	private TableView<PaycheckTaxDetailModel> taxDetailsTable;

	@FXML
	private TableColumn<PaycheckTaxDetailModel, String> taxTitle;

	@FXML
	private TableColumn<PaycheckTaxDetailModel, String> taxAmt;

	@FXML
	private TableColumn<PaycheckTaxDetailModel, String> taxYTD;

	@FXML
	private TableColumn<PaycheckTaxDetailModel, String> paidBy;

	@FXML
	private TableView<PaycheckDeductionDetailModel> deducttionDetailsTable;

	@FXML
	private TableColumn<PaycheckDeductionDetailModel, String> deductionTitle;

	@FXML
	private TableColumn<PaycheckDeductionDetailModel, String> deductionAmt;

	@FXML
	private TableColumn<PaycheckDeductionDetailModel, String> deductionYTD;

	@FXML
	void initialize() {
		// These asserts only run when the JVM has assertions enabled; each one checks that FXML
		// injected a field that the code below uses.
		assert checkNoLabel != null : "fx:id=\"checkNoLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert checkPreviewBtn != null : "fx:id=\"checkPreviewBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert deductionAmt != null : "fx:id=\"deductionAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert deductionYTD != null : "fx:id=\"deductionYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert deducttionDetailsTable != null : "fx:id=\"deducttionDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert deleteCheckBtn != null : "fx:id=\"deleteCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert directDepositBox != null : "fx:id=\"directDepositBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert editCheckBtn != null : "fx:id=\"editCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert empNameLabel != null : "fx:id=\"empNameLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert grossPayLabel != null : "fx:id=\"grossPayLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payTypeDetailsTable != null : "fx:id=\"payTypeDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payTypeYTD != null : "fx:id=\"payTypeYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert nameSearchField != null : "fx:id=\"nameSearchField\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert netPayBox != null : "fx:id=\"netPayBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert netPayLabel != null : "fx:id=\"netPayLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert paidBy != null : "fx:id=\"paidBy\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payPeriodBox != null : "fx:id=\"payPeriodBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payDateBox != null : "fx:id=\"payDateBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payDateLabel != null : "fx:id=\"payDateLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert payPeriodLabel != null : "fx:id=\"payPeriodLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert paycheckList != null : "fx:id=\"paycheckList\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert saveCheckBtn != null : "fx:id=\"saveCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert taxAmt != null : "fx:id=\"taxAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert taxDetailsTable != null : "fx:id=\"taxDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
		assert taxYTD != null : "fx:id=\"taxYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";

		// 
		// initialize the year range
		//
		rangeStart = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
		// The range must be set before any predicate runs, because matchesFilters reads rangeStart
		// and rangeEnd with no null check; both ends are inclusive and cover the Consts tax year.
		rangeEnd = Utils.stringToLocalDate("12/31/" + Consts.taxyear);
		// These option strings are matched literally in matchesFilters and in the payPeriodBox
		// listener, so renaming one here means changing it there too.
		payPeriodBox.setItems(FXCollections.observableArrayList("All", "Current Week", "Current Month", "Current Quarter"));
		netPayBox.setItems(FXCollections.observableArrayList("All", "Zero", "Nonzero", "Positive", "Negative"));
		directDepositBox.setItems(FXCollections.observableArrayList("All","Direct Deposit Only", "Non Direct Deposit"));
		// load paychecks (as dto)
		List<PaycheckDTO> paychecks = DbService.getInstance().findPaycheckList();
		logger.info("paycheck count:" + paychecks.size());
		// allPaychecks holds every loaded paycheck, and filteredPaychecks is a live view over it
		// that the list shows.
		allPaychecks = FXCollections.observableArrayList(paychecks);
		// The first predicate accepts everything, so the tax-year range only takes effect once
		// some filter control changes and a predicate built on matchesFilters replaces this one.
		filteredPaychecks = new FilteredList<PaycheckDTO>(allPaychecks, dto->true); 
		paycheckList.setItems(filteredPaychecks);
		paycheckList.setCellFactory(new PaycheckListCellFactory());
		// The record count always shows the filtered size, so each predicate change below repeats
		// this call.
		UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");
		// The listener receives this controller so that selection changes can update the detail
		// area.
		paycheckList.getSelectionModel().selectedItemProperty()
		.addListener(new PaycheckChangeListener(this));

//
// filters
//
		nameSearchField.textProperty().addListener((obs,oldVal,newVal)->{
			logger.info("name entered [" + newVal + "]");
			// Each listener passes the changed value as newVal and reads the other filters from
			// their controls right now. The new lambda captures those strings, and setPredicate
			// with a new lambda re-tests every item.
			filteredPaychecks.setPredicate(dto->matchesFilters(dto,netPayBox.getValue(),
					directDepositBox.getValue(),newVal));
			UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");
		});
		netPayBox.valueProperty().addListener((obs,oldVal,newVal)->{
			logger.info("net pay option selected [" + newVal + "]");
			filteredPaychecks.setPredicate(dto->matchesFilters(dto,newVal,
					directDepositBox.getValue(),nameSearchField.getText()));
			UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");			
		});
		directDepositBox.valueProperty().addListener((obs,oldVal,newVal)->{
			logger.info("direct deposit filter selected [" + newVal + "]");
			filteredPaychecks.setPredicate(dto->matchesFilters(dto,netPayBox.getValue(),
					newVal,nameSearchField.getText()));
			UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");			
		});
		payDateBox.valueProperty().addListener((obs,oldVal,newVal)->{
			logger.info("payDateBox selected:" + newVal);
			// The pay date is kept in a field, not passed as an argument, so it has to be stored
			// before the predicate is rebuilt.
			payDateFilter = newVal;
			filteredPaychecks.setPredicate(dto->matchesFilters(dto,netPayBox.getValue(),
					directDepositBox.getValue(),nameSearchField.getText()));
			UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");			
		});
		payPeriodBox.valueProperty().addListener((obs,oldVal,newVal)->{
			logger.info("payPeriodBox selected: {}",newVal);
			// An empty selection, which the reset or a cleared box can produce, is treated the
			// same as All and restores the full tax-year range.
			if (Utils.isEmpty(newVal) || "All".equals(newVal)) {
				rangeStart = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
				rangeEnd = Utils.stringToLocalDate("12/31/" + Consts.taxyear);	   	
			}
			else if ("Current Week".equals(newVal)) {
				// set date range for week
				rangeStart = LocalDate.now().with(DayOfWeek.MONDAY);
				// This runs from Monday of the current week through the Sunday six days later; on
				// a Thursday, the range starts three days back and ends three days ahead.
				rangeEnd = rangeStart.plusDays(6);				
			}
			else if ("Current Month".equals(newVal)) {
				rangeStart = LocalDate.now().withDayOfMonth(1);
				// This runs from the first day of the current month through its last day, using
				// lengthOfMonth so that shorter months and leap-year February end correctly.
				rangeEnd = rangeStart.withDayOfMonth(rangeStart.lengthOfMonth());
			}
			else if ("Current Quarter".equals(newVal)) {
				// Setting DAY_OF_QUARTER to 1 gives the first day of the current quarter, and two
				// months on, adjusted to month end, closes it; a day in May gives the first of
				// April through the last of June.
				rangeStart = LocalDate.now().with(IsoFields.DAY_OF_QUARTER, 1);
				rangeEnd   = rangeStart.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
			}
			logger.debug("date range [" + rangeStart + "," + rangeEnd +"]");
			// The range fields are updated first, so the rebuilt predicate reads the new bounds
			// when it re-tests the items.
			filteredPaychecks.setPredicate(dto->matchesFilters(dto,netPayBox.getValue(),
					directDepositBox.getValue(),nameSearchField.getText()));
			UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");		
		});
//
// bind pay details table to PaycheckDetailModel data
//
		payTypeName.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("payTypeName"));
		rateType.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("rateType"));
		payRate.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("payRate"));
		payQty.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("payQty"));
		// PropertyValueFactory finds the named property on the model by reflection, and here the
		// column id payAmt reads payValue. If a model getter is renamed without updating this
		// string, the column is left blank.
		payAmt.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("payValue"));
		payTypeYTD.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel,String>("payTypeYTD"));
//
// bind tax details table 
//
		taxTitle.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel,String>("taxTitle"));
		// The taxAmt column reads the taxAmount property, and its name does not match the column
		// id.
		taxAmt.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel,String>("taxAmount"));
		taxYTD.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel,String>("taxYTD"));
		paidBy.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel,String>("paidBy"));
//
// bind deduction details table
//
		deductionTitle.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel,String>("deductionTitle"));
		// The deductionAmt column reads deductionAmount, following the same mismatch between
		// column ids and property names.
		deductionAmt.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel,String>("deductionAmount"));
		deductionYTD.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel,String>("deductionYTD"));
//
// dump css style class entered by fxml builder
//
		for (String styleClass : nameSearchField.getStyleClass()) {
			// This only logs the style classes on the search field and does not affect behaviour.
			logger.info("text field style class [" + styleClass +"]");
		}
		
//
// disable/enable paycheck edit/delete based on selected paycheck
//
		editCheckBtn.disableProperty().bind(                                      
                paycheckList.getSelectionModel().selectedItemProperty().isNull()
        );
		// Both bindings follow the selection, so edit and delete stay disabled while nothing is
		// selected; the null checks in their handlers are a second guard.
		deleteCheckBtn.disableProperty().bind(                                      
                paycheckList.getSelectionModel().selectedItemProperty().isNull()
        );
	}

	// filters
	private ObservableList<PaycheckDTO> allPaychecks=null;
	/**
	 * reloadTable replaces this list with a new FilteredList and copies over the old predicate, so
	 * the filter survives a reload.
	 */
	private FilteredList<PaycheckDTO> filteredPaychecks=null;
	/**
	 * These are inclusive date bounds: a check dated exactly on rangeStart or rangeEnd passes.
	 */
	private LocalDate rangeStart;
	private LocalDate rangeEnd;
	/**
	 * A null value means any pay date; otherwise only checks with exactly this pay date pass.
	 */
	private LocalDate payDateFilter;
	
	/**
	 * A paycheck passes only when all four tests hold. A null option for net pay or direct deposit
	 * counts as All, and a null name counts as a match.
	 */
	private boolean matchesFilters(PaycheckDTO dto, String netPayOption, 
			String directDepositOption,String nameFilter) {
		// Both conditions are required: an exact pay date that falls outside the period range
		// still fails. For example, a picked date in March with Current Month set while it is May
		// shows nothing.
		boolean dateFilterOK = (payDateFilter==null || payDateFilter.isEqual(dto.getPayDate())) &&
					!rangeStart.isAfter(dto.getPayDate()) &&
					!rangeEnd.isBefore(dto.getPayDate());
		BigDecimal netPay = dto.getNetPay();
		// compareTo ignores scale, so a net pay of 0.00 counts as Zero and fails Nonzero, even
		// though equals would treat it differently from BigDecimal.ZERO.
		boolean netPayOK = netPayOption == null || netPayOption.equals("All") ||
				(netPayOption.equals("Zero") && netPay.compareTo(BigDecimal.ZERO) == 0) ||
				(netPayOption.equals("Nonzero") && netPay.compareTo(BigDecimal.ZERO) != 0) ||
				(netPayOption.equals("Positive") && netPay.compareTo(BigDecimal.ZERO) > 0) ||
				(netPayOption.equals("Negative") && netPay.compareTo(BigDecimal.ZERO) < 0); 
				
		Boolean isDirectDeposit = dto.getIsDirectDeposit();
		// The Boolean flag is unboxed in the two specific options; All or a null option skips it.
		boolean directDepositOK = directDepositOption == null|| directDepositOption.equals("All") ||
		        (directDepositOption.equals("Direct Deposit Only") && isDirectDeposit) ||
		        (directDepositOption.equals("Non Direct Deposit") && !isDirectDeposit); 
		
		boolean nameOK = true;
		if (nameFilter == null) {
			nameOK = true;
		}
		else {
			// The first word is a last-name prefix and the second a first-name prefix, and any
			// further words are ignored. For example, "smi jo" matches Smith, John; "smi" alone
			// matches every Smith.
			String[] names = nameFilter.split(" ");
			if (names.length == 1) {
				nameOK = Utils.startsWithIgnoreCase(dto.getLastName(),names[0]);
			}
			else if (names.length > 1) {
				nameOK =  Utils.startsWithIgnoreCase(dto.getLastName(),names[0]) &&
						  Utils.startsWithIgnoreCase(dto.getFirstName(),names[1]);
			}
		}
		
		// The result is true only if the date, net pay, direct deposit and name tests all pass.
		if (dateFilterOK && netPayOK && directDepositOK && nameOK) {
			return true;
		}
		else {
			return false;
		}
	}
	//
	// when paycheck changes show details in lists below
	//
	final void showPaycheck(PaycheckDTO paycheck) {
		// A null selection, for example after the list is reloaded, clears every label and
		// installs new empty lists so the tables show no stale rows.
		if (paycheck == null) {
			checkNoLabel.setText(null);
			empNameLabel.setText(null);
			payDateLabel.setText(null);
			payPeriodLabel.setText(null);
			netPayLabel.setText(null);
			grossPayLabel.setText(null);
			directDepositLbl.setText(null);
			payTypeDetails = FXCollections.observableArrayList();
			taxDetails = FXCollections.observableArrayList();
			deductionDetails = FXCollections.observableArrayList();
			payTypeDetailsTable.setItems(payTypeDetails);
			taxDetailsTable.setItems(taxDetails);
			deducttionDetailsTable.setItems(deductionDetails);
		}
		else {
			// populate labels 
			checkNoLabel.setText(paycheck.getCheckNumber() + "");
			empNameLabel.setText(paycheck.getEmployeeName());
			payDateLabel.setText(Utils.localDateToString(paycheck.getPayDate()));
			payPeriodLabel.setText(Utils.localDateToString(paycheck.getBeginDate())
			  +" - "+Utils.localDateToString(paycheck.getEndDate()));
			netPayLabel.setText(paycheck.getNetPay().toString());
			grossPayLabel.setText(paycheck.getGrossPay().toString());
			directDepositLbl.setText(paycheck.getIsDirectDeposit() ? "Yes" : "No");
			//
			// populate pay type detail table
			//
			payTypeDetails = setupPayTypeDetails(paycheck);
			payTypeDetailsTable.setItems(payTypeDetails);
			//
			// populate tax detail table
			//
			taxDetails = setupTaxDetails(paycheck);
			taxDetailsTable.setItems(taxDetails);
			//
			// populate deduction detail table
			//			
			deductionDetails = setupDeductionDetails(paycheck);
			deducttionDetailsTable.setItems(deductionDetails);
		}

	}
	/**
	 * These hold the rows of the currently shown paycheck and are replaced, not cleared, on every
	 * selection.
	 */
	private ObservableList<PaycheckPayTypeDetailModel> payTypeDetails=null;
	private ObservableList<PaycheckTaxDetailModel> taxDetails=null;
	private ObservableList<PaycheckDeductionDetailModel> deductionDetails=null;
	
	/**
	 * Builds one row per pay type on the check, adding this check's amount to the YTD that
	 * findEmployeePayTypeYTD returns for that pay type id. The query is given the check's end date
	 * and id.
	 */
	private ObservableList<PaycheckPayTypeDetailModel> setupPayTypeDetails(PaycheckDTO paycheck) {
		ObservableList<PaycheckPayTypeDetailModel> result = FXCollections.observableArrayList();
		
		List<PaycheckPayTypeDetailDao> payTypeDetails = DbService.getInstance().findCheckPayTypeDetails(paycheck.getCheckId(),paycheck.getEmployeeId());
		// The YTD query runs only when the check has pay lines; otherwise an empty list is
		// returned.
		if (payTypeDetails != null && !payTypeDetails.isEmpty()) {
			// get Pay Type YTD
			Hashtable<Long,BigDecimal> payTypeYTD = DbService.getInstance().findEmployeePayTypeYTD(paycheck.getEmployeeId(),
					paycheck.getEndDate(),paycheck.getCheckId());
			logger.debug("Pay YTD records:"+payTypeYTD.size());
			for (PaycheckPayTypeDetailDao dao : payTypeDetails) {
				PaycheckPayTypeDetailModel pdetailModel = new PaycheckPayTypeDetailModel(dao);
				// If the pay type has no entry in the YTD table, its previous YTD is zero. For
				// example, a previous 1200.00 plus this check's 300.00 sets a YTD of 1500.00, and
				// a missing entry gives 300.00.
				BigDecimal ptYTD = payTypeYTD.get(dao.getPayTypeId());
				if (ptYTD == null) {
					ptYTD = BigDecimal.ZERO;
				}
				pdetailModel.setPayTypeYTDPrev(ptYTD);
				// A null pay value leaves the YTD equal to the previous figure, so YTD is set on
				// every row.
				if (dao.getPayValue() != null) {
					ptYTD = ptYTD.add(dao.getPayValue());
				}
				pdetailModel.setPayTypeYTD(ptYTD);
				result.add(pdetailModel);
			}

		}
		return result;
	}

	/**
	 * Follows the same pattern as the pay types, but tracks two running totals per tax: the tax
	 * amount and the taxable income, each keyed by tax id.
	 */
	private ObservableList<PaycheckTaxDetailModel> setupTaxDetails(PaycheckDTO paycheck) {
		ObservableList<PaycheckTaxDetailModel> result = FXCollections.observableArrayList();
		
		List<PaycheckTaxDetailDao> taxDetails = DbService.getInstance().findCheckTaxDetails(paycheck.getCheckId(), paycheck.getEmployeeId());
		if (taxDetails != null && !taxDetails.isEmpty()) {
			Hashtable<Long,EmployeeTaxYTD> taxYTDTable = DbService.getInstance().findEmployeeTaxYTD(paycheck.getEmployeeId(), paycheck.getEndDate(), paycheck.getCheckId());
			logger.debug("Tax YTD records:"+taxYTDTable.size());
			for (PaycheckTaxDetailDao dao : taxDetails) {
				PaycheckTaxDetailModel taxModel = new PaycheckTaxDetailModel(dao);
				// find associated tax to get paidBy field
				CompanyTaxCategoryDao companyTaxDao = GLB.getTaxById(dao.getTaxId());
				if (companyTaxDao != null) {
					taxModel.setPaidBy(companyTaxDao.getPaidBy());
				}
				// A missing YTD record is replaced by a freshly constructed EmployeeTaxYTD, so the
				// getters below are called on an object rather than on null.
				EmployeeTaxYTD taxYTD = taxYTDTable.get(dao.getTaxId());
				if (taxYTD == null) {
					taxYTD = new EmployeeTaxYTD();
				}
				taxModel.setTaxYTDPrev(taxYTD.getTaxYTD());
				taxModel.setTaxableYTDPrev(taxYTD.getTaxableYTD());
				// Unlike the pay type rows, a null tax amount or taxable income leaves that YTD
				// setter uncalled, so the model keeps its constructed value.
				if (dao.getTaxAmount() != null) {
					taxModel.setTaxYTD(taxYTD.getTaxYTD().add(dao.getTaxAmount()));
				}
				if (dao.getTaxableIncome() != null) {
					taxModel.setTaxableYTD(taxYTD.getTaxableYTD().add(dao.getTaxableIncome()));
				}
				result.add(taxModel);
			}
		}
		return result;
	}

	/**
	 * Mirrors setupTaxDetails for deductions, tracking the deduction amount and its base as
	 * separate running totals keyed by deduction id.
	 */
	private ObservableList<PaycheckDeductionDetailModel> setupDeductionDetails(PaycheckDTO paycheck) {
		ObservableList<PaycheckDeductionDetailModel> result = FXCollections.observableArrayList();
		
		List<PaycheckDeductionDetailDao> deductionDetails = DbService.getInstance().findCheckDeductionDetails(paycheck.getCheckId(), paycheck.getEmployeeId());
		if (deductionDetails != null && !deductionDetails.isEmpty()) {
			Hashtable<Long,EmployeeDeductionYTD> deductionYTDTable = DbService.getInstance().findEmployeeDeductionYTD(paycheck.getEmployeeId(), paycheck.getEndDate(), paycheck.getCheckId());
			logger.info("Deduction YTD records:"+deductionYTDTable.size());
			for (PaycheckDeductionDetailDao dao : deductionDetails) {
				PaycheckDeductionDetailModel deductionModel = new PaycheckDeductionDetailModel(dao);
				EmployeeDeductionYTD deductionYTD = deductionYTDTable.get(dao.getDeductionId());
				if (deductionYTD == null) {
					deductionYTD = new EmployeeDeductionYTD(); // give it a zero value if not found
				}
				deductionModel.setDeductionYTDPrev(deductionYTD.getDeductionYTD());
				deductionModel.setDeductionBaseYTDPrev(deductionYTD.getDeductionBaseYTD());
				// Each total is set only when this check supplies the matching value; the previous
				// YTD values are set in every case.
				if (dao.getDeductionAmount() != null) {
					deductionModel.setDeductionYTD(deductionYTD.getDeductionYTD().add(dao.getDeductionAmount()));
				}
				if (dao.getDeductionBase() != null) {
					deductionModel.setDeductionBaseYTD(deductionYTD.getDeductionBaseYTD().add(dao.getDeductionBase()));
				}
				result.add(deductionModel);
			}
		}
		return result;
	}

	@FXML
	void onResetFilters(ActionEvent event) {
		// Each setValue fires that control's listener, which rebuilds the predicate. A null net
		// pay counts as All, "All" resets the period to the tax year, and a null date clears
		// payDateFilter. No listener fires for a value that is already current.
		nameSearchField.setText(null);
		netPayBox.setValue(null);
		directDepositBox.setValue("All");
		payPeriodBox.setValue("All");
		payDateBox.setValue(null);
	}
	@FXML
	void onEditSelectedCheck(MouseEvent event) {
		// The selection is read again here rather than taken from the event, because the button's
		// binding already ties it to the selection.
		PaycheckDTO selected = paycheckList.getSelectionModel().getSelectedItem();
		if (selected == null) {
			logger.info("no paycheck selected:");
			return; // edit button is disabled when no paycheck is selected
		}
		// The selected DTO is handed to the edit dialog as its model.
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckEditDialog.fxml", selected);
		logger.info("finished editing check");
	}
	@FXML
	void onDeleteSelectedCheck(MouseEvent event) {
		PaycheckDTO selected = paycheckList.getSelectionModel().getSelectedItem();
		if (selected == null) {
			logger.info("no paycheck selected:");
			return; // delete button is disabled when no paycheck is selected
		}
		// The prompt shows employee, check number, gross pay and net pay so the user can tell
		// which check they are deleting.
		boolean ok = UiService.confirm("Warning:", "Are you sure you want to delete the following check?\n"
				+ "Employee: " + selected.getEmployeeName()+"\n" 
				+ "Check No: " +selected.getCheckNumber()+"\n"
				+ "Gross Pay: " + selected.getGrossPay() + " Net Pay:" + selected.getNetPay());
		if (ok) {
			// After deleting, reloadTable re-reads the list and keeps the current filter; only a
			// confirmed delete changes anything.
			PaycheckHelper.deletePaycheck(selected.getCheckId());
			reloadTable(); // refresh
		}
	}

	/**
	 * These fields hold the document and preview model from the most recent generate task, and
	 * each task handler reassigns them.
	 */
	private PdfModel pdfModel;
	private CheckPreviewEditModel checkPreviewModel=null;


	@FXML
	void onSaveAllChecks(MouseEvent event) {

		// Generation works on the filtered view, so an empty filter result stops here with an
		// alert instead of starting a task.
		if (filteredPaychecks == null || filteredPaychecks.size() == 0) {
			UiService.alert("Empty List", "There are no checks to save...");
			return;
		}

		// run the task and show a progress bar

		PaycheckWinController controller = this;
		// The task gets the filtered list, so only the checks currently visible are generated.
		PaycheckTask task = new PaycheckTask(controller.filteredPaychecks);
		Stage dialog = UiService.getInstance().runProgressDialog(task);
		dialog.setTitle("Generating Paychecks");
		// JavaFX Task runs these state handlers on the FX application thread, so they can touch
		// controls and open dialogs directly.
		task.setOnRunning(s->{
			dialog.show();
		});
		task.setOnSucceeded(s->{
			logger.debug("task to generate paychecks succeeded!");
			dialog.close();

			pdfModel = task.getPdfModel();

			String companyName = GLB.COMPANY.getCompanyName();
			DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			DateTimeFormatter txtfmt = DateTimeFormatter.ofPattern("MM.yyyy");
			LocalDate checkDate = LocalDate.now();
			// The pay date filter, if set, dates the file and the month folder; otherwise today's
			// date is used.
			if (payDateBox.getValue() != null) {
				checkDate = payDateBox.getValue();
			}
			String choice = netPayBox.getValue();

			// The name is the company name, the date as yyyy-MM-dd, and, when a net pay option is
			// chosen, that option, all joined by hyphens; for example, the company name followed
			// by -2024-05-31-Positive.
			String defaultFileName = companyName + '-'+ checkDate.format(df);
			if (!Utils.isEmpty(choice)) {
				defaultFileName += '-' + choice;
			}
			// The default folder is the workspace, then the company name, then Payroll, then the
			// month as MM.yyyy, and it is created if absent.
			String wsDir = UserSettings.getInstance().getWorkspaceDir();
			// checks are saved below the company's payroll folder for the check month
			String pdfFolder = wsDir + File.separator + companyName + File.separator
					+ "Payroll"+File.separator+checkDate.format(txtfmt);
			File pdFolder = new File(pdfFolder);
			if (!pdFolder.exists()) { // create pdf folder (month folder)
				pdFolder.mkdirs();
			}
			// allows user to enter destination and filename for checks
			String fullPath = UiHelper.promptFileNameToSave(pdfFolder, defaultFileName, "PDF Document (*.pdf)", "*.pdf");
			// A null or empty path means nothing is saved, but the document is still closed on the
			// next line.
			if (fullPath != null && !fullPath.isEmpty()) {
				pdfModel.saveDocumentAs(new File(fullPath));
			}
			pdfModel.closeDocument(); // done with document
		});
		// Cancelled and failed tasks may not have produced a document, hence the null check before
		// closing.
		task.setOnCancelled(c->{
			logger.debug("task to generate paychecks cancelled!");
			dialog.close();
			pdfModel = task.getPdfModel();
			if (pdfModel != null) {
				pdfModel.closeDocument();
			}
		});
		task.setOnFailed(f->{
			logger.debug("task to generate paychecks failed!");
			dialog.close();
			pdfModel = task.getPdfModel();
			if (pdfModel != null) {
				pdfModel.closeDocument();
			}
		});

		// The task runs on a plain thread, and showAndWait blocks this handler until one of the
		// three terminal handlers closes the dialog.
		Thread t = new Thread(task);
		t.start();
		dialog.showAndWait();

	}

	@FXML
	void onPreviewAllChecks(MouseEvent event) {

		if (filteredPaychecks == null || filteredPaychecks.size() == 0) {
			UiService.alert("Empty List", "There are no checks to preview...");
			return;
		}

		// run the task and show a progress bar

		PaycheckWinController controller = this;
		// Preview generates exactly as save does, then hands the result to a preview dialog
		// instead of a file prompt.
		PaycheckTask task = new PaycheckTask(controller.filteredPaychecks);
		Stage dialog = UiService.getInstance().runProgressDialog(task);
		dialog.setTitle("Generating Paychecks");
		task.setOnRunning(s->{
			dialog.show();
		});
		task.setOnSucceeded(s->{
			logger.debug("task to generate paychecks succeeded!");
			dialog.close();

			pdfModel = task.getPdfModel();

			// The preview model carries the same net pay choice and pay date that save uses for
			// naming.
			checkPreviewModel = new CheckPreviewEditModel(pdfModel);
			checkPreviewModel.setNetPayChoice(netPayBox.getValue());
			checkPreviewModel.setPayDate(payDateBox.getValue());
			
			UiService.getInstance().runEditDialog("/view/fxml/PaycheckPreviewDialog.fxml",
					checkPreviewModel,"/graphics/icon-preview.png");
			// The document is closed once runEditDialog returns.
			pdfModel.closeDocument(); // done with document
		});
		task.setOnCancelled(c->{
			logger.debug("task to generate paychecks cancelled!");
			dialog.close();
			pdfModel = task.getPdfModel();
			if (pdfModel != null) {
				pdfModel.closeDocument();
			}
		});
		task.setOnFailed(f->{
			logger.debug("task to generate paychecks failed!");
			dialog.close();
			pdfModel = task.getPdfModel();
			if (pdfModel != null) {
				pdfModel.closeDocument();
			}
		});

		Thread t = new Thread(task);
		// Unlike save, this handler returns at once; the success handler opens the preview later
		// on the FX thread.
		t.start(); // don't wait for it...

	}

	@FXML
	void onPaycheckLayout(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckLayoutSetupDialog.fxml",
				null, "/graphics/icon-setup.png",true);
	}

	@FXML
	void onTimeSheetImport(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/TimeSheetImportDialog.fxml",
				null, "/graphics/icon-import.png");
		logger.info("loaded time sheet import dialog");
		// The list is reloaded after the import dialog returns, so any paychecks it created show
		// up under the current filter.
		reloadTable();
	}

	@FXML
	void onTimeSheetSetup(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/TimeSheetSetupDialog.fxml",
				null, "/graphics/icon-setup.png");
	}
	@FXML
	void onPaycheckImport(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckImportDialog.fxml", 
				null, "/graphics/icon-import.png");
	}

	@Override
	public void reloadTable() {
		// This re-reads every paycheck from the database, because deletes and imports change rows
		// that the old list still holds.
		List<PaycheckDTO> paychecks = DbService.getInstance().findPaycheckList();
		logger.info("reloading check list - paycheck count:" + paychecks.size());
		allPaychecks = FXCollections.observableArrayList(paychecks);
		// This reads the old list's predicate, so filteredPaychecks must already exist; initialize
		// creates it.
		filteredPaychecks = new FilteredList<PaycheckDTO>(allPaychecks, filteredPaychecks.getPredicate()); 
		paycheckList.setItems(filteredPaychecks);
		// refresh redraws cells whose items were replaced by equal objects, which setItems alone
		// may not repaint.
		paycheckList.refresh(); // this refreshes listview
		UiService.getInstance().setCenterLabel(filteredPaychecks.size() +" records");
	}
}
