/*
 * Base controller for the employee add and edit dialogs: it wires the injected controls, checks
 * input as it is typed, and copies the finished form into an EmployeeDao. initialize sets up every
 * tab. It marks required controls, binds warning icons that disable the Finish button, and sets up
 * the pay type, tax and deduction tables, the state lists, the direct deposit switches and the
 * hours filters. The shared state is employeeDao, stateTaxAgent and stateTaxInfo, so a subclass
 * must set employeeDao before calling initAutoComplete or saveFormToEmployee, because both write
 * to it. Picking a tax state builds a state agent and info object, and refreshStateFields then
 * shows only the extra fields that info labels; saveFormToEmployee copies the visible ones back
 * and has the agent store them in the dao.
 */
package view;

import base.FilingStatus;
import base.PayPeriod;
import base.PayTypeEnum;
import base.TaxBaseCategory;

import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.PostalCode;
import dbaccess.StateDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.util.converter.DefaultStringConverter;

import model.AddressHelper;
import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sbm.javafx.scene.control.MaskTextField;
import sbm.javafx.scene.control.cell.SbmEditCell;

import tax.IStateTaxAgent;
import tax.StateTaxFactory;
import tax.StateTaxWithholdInfo;

import util.Utils;

public abstract class EmployeeAbstractDialogController implements IEditDialog {
	private static Logger logger = LogManager.getLogger(EmployeeAbstractDialogController.class);

	// general controls
    @FXML
    protected ResourceBundle resources;

    @FXML
    protected URL location;

    @FXML
    protected DialogPane employeeEditPane;

    @FXML
    protected TextField firstName;

    @FXML
    protected TextField middleName;

    @FXML
    protected TextField lastName;

    @FXML
    protected TextField address1;

    @FXML
    protected TextField address2;

    @FXML
    protected TextField city;

    @FXML
    protected TextField zipCode;

    @FXML
    protected ComboBox<String> stateChoice;

    @FXML
    protected MaskTextField ssn;

    @FXML
    protected MaskTextField dateOfBirth;

    @FXML
    protected TextField phoneNumber;

    @FXML
    protected TextField faxNumber;

    @FXML
    protected TextField email;

    @FXML
    protected TextArea memo;

    @FXML
    protected CheckBox inactive;

    // Employee confidential info
    @FXML
	protected ChoiceBox<String> filingStatus;

    @FXML
	protected ComboBox<Integer> allowance;

    @FXML
	protected ChoiceBox<String> payFrequency;

    @FXML
	protected TextField additionalFederalWithholding;

    @FXML
	protected CheckBox statutoryEmployee;

    @FXML
    protected CheckBox retirementPlan;

    @FXML
    protected CheckBox w4New;

    @FXML	// form W-4 Step 2 Multiple Jobs Worksheet
    protected CheckBox w4Step2Checked;

    @FXML
    protected TextField w4Step3Amt;

    @FXML
    protected TextField w4Step4aAmt;

    @FXML
    protected TextField w4Step4bAmt;

    @FXML
    protected ComboBox<String> taxState;

    @FXML
    protected TextField additionalStateWithholding;

    // These fields appear when the state departs from the standard
	@FXML
    protected Label label3;

	/**
	 * field3, field6 and field9 are combo boxes filled from an option list and a selected value in
	 * stateTaxInfo. The other numbered fields are text fields whose input type, prompt and text
	 * also come from stateTaxInfo.
	 */
	@FXML
	protected ComboBox<String> field3;

	@FXML
    protected Label label4;

	@FXML
    protected TextField field4;

	@FXML
    protected Label label5;

	@FXML
    protected TextField field5;

	@FXML
    protected Label label6;

	@FXML
    protected ComboBox<String> field6;

	@FXML
    protected Label label7;

	@FXML
    protected TextField field7;

	@FXML
    protected Label label8;

	@FXML
    protected TextField field8;

	/**
	 * Unlike slots 3 to 8, label9, field9, label10 and field10 are private, so subclasses reach
	 * them only through refreshStateFields and saveFormToEmployee.
	 */
	@FXML
    private Label label9;

	@FXML
    private ComboBox<String> field9;

	@FXML
    private Label label10;

	@FXML
    private TextField field10;

	/**
	 * The four zero-withholding boxes together drive the visibility of taxMsg, and each is copied
	 * to its own dao flag when saving.
	 */
	@FXML
	protected CheckBox zeroFederal;

	@FXML
	protected CheckBox zeroState;

	@FXML
	protected CheckBox zeroSSMEmployee;

	@FXML
	protected CheckBox zeroSSMEmployer;

	// tab Pay Info controls
	@FXML
	protected TableView<EmployeePayTypeModel> payTypeTable;

	/**
	 * This column uses PayRateCheckCell, and its value factory also recomputes the pay rate
	 * warning.
	 */
	@FXML
	protected TableColumn<EmployeePayTypeModel, Boolean> payTypeSelected;

	@FXML
	protected TableColumn<EmployeePayTypeModel, String> payTypeName;

	@FXML
	protected TableColumn<EmployeePayTypeModel, String> rateType;

	@FXML
	protected TableColumn<EmployeePayTypeModel, String> payRate;

	// tab Taxes controls
	@FXML
	protected TableView<EmployeeTaxCategoryModel> taxesTable;

	@FXML
	protected TableColumn<EmployeeTaxCategoryModel, Boolean> taxSelected;

	@FXML
	protected TableColumn<EmployeeTaxCategoryModel, String> taxTitle;

	// tab Deductions controls
	@FXML
	protected TableView<EmployeeDeductionCategoryModel> deductionTable;

	@FXML
	protected TableColumn<EmployeeDeductionCategoryModel, Boolean> deductionSelected;

	@FXML
	protected TableColumn<EmployeeDeductionCategoryModel, String> deductionTitle;

	@FXML
	protected TableColumn<EmployeeDeductionCategoryModel, String> deductionType;

	@FXML
	protected TableColumn<EmployeeDeductionCategoryModel, String> deductionAmount;

	// tab Direct Deposit Info controls
	@FXML
	protected CheckBox isDirectDeposit;

	@FXML
	protected ChoiceBox<String> bankAccountType;

	@FXML
	protected TextField bankRoutingNumber;

	@FXML
	protected TextField bankAccountNumber;

	@FXML
	protected Label errorMsg;

	@FXML
	private Label taxMsg;	// Employee taxes not collected

	// tab Hours controls
	@FXML
	protected ComboBox<String> sickHourMethod;

	@FXML
	protected TextField sickHoursAccrualRate;

	@FXML
	protected TextField maxSickHoursPerYear;

	@FXML
	protected ComboBox<String> vacationHourMethod;

	@FXML
	protected TextField vacationHoursAccrualRate;

	@FXML
	protected TextField maxVacationHoursPerYear;

	/**
	 * The tab icons are warning markers, and the Finish button stays disabled while any of them is
	 * visible. tab1icon, tab2icon and tab6icon are bound to binding objects, but tab3icon is left
	 * unbound because updatePayRateWarning sets it directly, and setting a bound property would
	 * throw.
	 */
	@FXML
	protected ImageView tab1icon;

	@FXML
	protected ImageView tab2icon;

	@FXML
	protected ImageView tab3icon;

	@FXML			// direct deposit
	private ImageView tab6icon;

	/**
	 * Stays null until a subclass supplies it. The zip code listener uses the null check as a
	 * condition, while initAutoComplete and saveFormToEmployee dereference it.
	 */
	protected EmployeeDao employeeDao = null;
	protected ObservableList<EmployeePayTypeModel> payTypeRows = FXCollections.observableArrayList();
	protected ObservableList<EmployeeTaxCategoryModel> taxRows = FXCollections.observableArrayList();
	protected ObservableList<EmployeeDeductionCategoryModel> deductionRows = FXCollections.observableArrayList();
	/**
	 * The same list instance is given to both taxState and stateChoice, so both combo boxes always
	 * offer the same abbreviations.
	 */
	private ObservableList<String> stateAbbrevs = FXCollections.observableArrayList();
	/**
	 * Replaced each time a non-empty tax state is selected. It stays null if StateTaxFactory
	 * returns no agent for that state, and stateTaxInfo is then null as well.
	 */
	protected IStateTaxAgent stateTaxAgent = null;
	protected StateTaxWithholdInfo stateTaxInfo = null;
	/**
	 * The accrual method is saved as the selected index, so the order matters: "" is 0, "Per Hour
	 * Worked" 1, "Fixed Per Paycheck" 2 and "Variable" 3. Both hours combo boxes share this one
	 * list.
	 */
	private ObservableList<String> rateMethodOptions = FXCollections.observableArrayList("",
			"Per Hour Worked",
			"Fixed Per Paycheck",
			"Variable");

	@FXML
	void initialize() {
		assert employeeEditPane != null : "fx:id=\"employeeEditPane\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert firstName != null : "fx:id=\"firstName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert middleName != null : "fx:id=\"middleName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert lastName != null : "fx:id=\"lastName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert ssn != null : "fx:id=\"ssn\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert dateOfBirth != null : "fx:id=\"dateOfBirth\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert memo != null : "fx:id=\"memo\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert filingStatus != null : "fx:id=\"filingStatus\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert allowance != null : "fx:id=\"allowance\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert payFrequency != null : "fx:id=\"payFrequency\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert additionalFederalWithholding != null : "fx:id=\"additionalFederalWithholding\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert statutoryEmployee != null : "fx:id=\"statutoryEmployee\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert retirementPlan != null : "fx:id=\"retirementPlan\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert taxState != null : "fx:id=\"taxState\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert additionalStateWithholding != null : "fx:id=\"additionalStateWithholding\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert field3 != null : "fx:id=\"field3\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label3 != null : "fx:id=\"label3\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label4 != null : "fx:id=\"label4\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert field4 != null : "fx:id=\"field4\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label5 != null : "fx:id=\"label5\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert field5 != null : "fx:id=\"field5\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label6 != null : "fx:id=\"label6\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert field6 != null : "fx:id=\"field6\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label7 != null : "fx:id=\"label7\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert field7 != null : "fx:id=\"field7\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert label8 != null : "fx:id=\"label8\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert field8 != null : "fx:id=\"field8\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert label9 != null : "fx:id=\"label9\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
		assert field9 != null : "fx:id=\"field9\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
		assert label10 != null : "fx:id=\"label10\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
		assert field10 != null : "fx:id=\"field10\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
		assert zeroFederal != null : "fx:id=\"zeroFederal\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert zeroState != null : "fx:id=\"zeroState\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert zeroSSMEmployee != null : "fx:id=\"zeroSSMEmployee\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert zeroSSMEmployer != null : "fx:id=\"zeroSSMEmployer\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert payTypeTable != null : "fx:id=\"payTypeTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert payTypeSelected != null : "fx:id=\"payTypeSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert taxesTable != null : "fx:id=\"taxexTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert deductionTable != null : "fx:id=\"deductionTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert deductionType != null : "fx:id=\"deductionType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert deductionAmount != null : "fx:id=\"deductionAmount\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert isDirectDeposit != null : "fx:id=\"isDirectDeposit\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert bankAccountType != null : "fx:id=\"bankAccountType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert bankRoutingNumber != null : "fx:id=\"bankRoutingNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert bankAccountNumber != null : "fx:id=\"bankAccountNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert errorMsg != null : "fx:id=\"errorMsg\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert taxMsg != null : "fx:id=\"taxMsg\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
		assert tab1icon != null : "fx:id=\"tab1icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert tab2icon != null : "fx:id=\"tab2icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert tab3icon != null : "fx:id=\"tab3icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert tab6icon != null : "fx:id=\"tab6icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert maxVacationHoursPerYear != null : "fx:id=\"maxVacationHoursPerYear\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert maxSickHoursPerYear != null : "fx:id=\"maxSickHoursPerYear\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
		assert sickHoursAccrualRate != null : "fx:id=\"sickHoursAccrualRate\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert vacationHoursAccrualRate != null : "fx:id=\"vacationHoursAccrualRate\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert sickHourMethod != null : "fx:id=\"sickHourMethod\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
		assert vacationHourMethod != null : "fx:id=\"vacationHourMethod\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";

		// dialog, form, and later payTypeDialog, detailDialog, stateFields and hoursDialog are all
		// aliases of this same controller.
		final EmployeeAbstractDialogController dialog = this;

		final EmployeeAbstractDialogController form = this;

		// Employee information tab fields
		Button button = (Button) employeeEditPane.lookupButton(ButtonType.FINISH);
		// With the Finish button no longer the default button, pressing Enter in a text field does
		// not fire it.
		button.setDefaultButton(false);
		button.getStyleClass().add("button_sbm_action");

		UiHelper.setRequired(form.firstName);
		UiHelper.setRequired(form.lastName);
		UiHelper.setRequired(form.ssn, 9);

		// Pay Info tab fields
		UiHelper.setRequired(form.payFrequency);

		// Taxes tab fields
		UiHelper.setRequired(form.taxState);
		UiHelper.setRequired(form.filingStatus);

		// Deductions tab are checkboxes that come from the DeductionCategoryDao table, there are no required controls

		// Direct Deposit tab fields
		UiHelper.setRequired(form.address1);
		UiHelper.setRequired(form.city);
		UiHelper.setRequired(form.stateChoice);
		UiHelper.setRequired(form.zipCode);

		// The button is disabled when any of the four icons is visible. For example, a selected
		// hourly pay type with rate 0.0000 makes tab3icon visible, which disables Finish until the
		// rate is changed.
		button.disableProperty().bind(form.tab1icon.visibleProperty()
				.or(form.tab2icon.visibleProperty())
				.or(form.tab3icon.visibleProperty())
				.or(form.tab6icon.visibleProperty()));
		EmployeeNameRequiredBinding tab1Binding = new EmployeeNameRequiredBinding(form);
		form.tab1icon.visibleProperty().bind(tab1Binding);

		EmployeePayInfoBinding tab2Binding = new EmployeePayInfoBinding(form);
		form.tab2icon.visibleProperty().bind(tab2Binding);

		DirectDepositRoutingBinding tab6Binding = new DirectDepositRoutingBinding(form);
		form.tab6icon.visibleProperty().bind(tab6Binding);

		// The routing number is checked on every keystroke. The message is updated only for
		// non-empty text, so clearing the field leaves the last message in place.
		form.bankRoutingNumber.textProperty().addListener((value, oldValue, newValue) -> {
			if (Utils.isEmpty(newValue) == false) {
				if (Utils.isValidRoutingNumber(bankRoutingNumber.getText()) == false) {
					errorMsg.setText("Invalid Routing Number");
				} else {
					errorMsg.setText("");
				}
			}
		});

		UiHelper.setCurrencyField(form.additionalFederalWithholding);
		UiHelper.setCurrencyField(form.additionalStateWithholding);
		UiHelper.setCurrencyField(form.w4Step3Amt);
		UiHelper.setCurrencyField(form.w4Step4aAmt);
		UiHelper.setCurrencyField(form.w4Step4bAmt);

		UiHelper.setIntegerField(form.zipCode, 5);
		// Postal lookup runs only once the text reaches exactly five characters, the limit set on
		// the line above. A match fills city and stateChoice; taxState is filled too, but only
		// when it is empty and no employeeDao has been set.
		dialog.zipCode.textProperty().addListener((value, oldValue, newValue) -> {
			if (newValue == null) {
				return;	// unlikely
			}
			if (newValue.length() == 5) {
				PostalCode postalCode;
				if ((postalCode = AddressHelper.getInstance().findPostalCode(newValue)) != null) {
					city.setText(postalCode.getCity());
					stateChoice.setValue(postalCode.getState());
					if (Utils.isEmpty(taxState.getValue()) && employeeDao == null) {
						taxState.setValue(postalCode.getState());
					}
				}
			}
		});


		// Pay Info tab setup
		final EmployeeAbstractDialogController payTypeDialog = dialog;
		// The value factory runs whenever a cell asks for its value, so the tab3 warning is
		// recomputed as rows render. It returns the model's own property, so checkbox edits write
		// straight back to the model.
		dialog.payTypeSelected.setCellValueFactory(features -> {
			updatePayRateWarning();
		    return features.getValue().isSelected();
		});
		payTypeDialog.payTypeSelected.setCellFactory(column -> {
			return new PayRateCheckCell(this); });
		payTypeDialog.payTypeSelected.setEditable(true);
		payTypeDialog.payTypeSelected.setSortable(false);
		payTypeDialog.payTypeName.setCellValueFactory(new PropertyValueFactory<EmployeePayTypeModel, String>("payTypeName"));
		payTypeDialog.rateType.setCellValueFactory(new PropertyValueFactory<EmployeePayTypeModel, String>("rateType"));
		payTypeDialog.payRate.setCellValueFactory(features -> {
			updatePayRateWarning();
		    return features.getValue().getPayRate();
		});
		payTypeDialog.payRate.setCellFactory(column -> {
			return new RateEditCell(this, new DefaultStringConverter()); });
		// A committed rate is first checked by Utils.isNumeric and then rounded to four places
		// with HALF_UP, so "12.5" becomes "12.5000" and "3.14159" becomes "3.1416". Non-numeric
		// input puts back the old value. The warning and the table are then refreshed so the
		// stored text is what gets displayed.
		payTypeDialog.payRate.setOnEditCommit(
			(TableColumn.CellEditEvent<EmployeePayTypeModel, String> event) -> {
					String newValue = event.getNewValue();
					String rate;
					EmployeePayTypeModel payType = event.getTableView().getItems()
							.get(event.getTablePosition()
							.getRow());
					if (Utils.isNumeric(newValue)) {
						rate = new BigDecimal(newValue).setScale(4, RoundingMode.HALF_UP).toString();	// keep four decimal places
					} else {
						rate = event.getOldValue();
					}
					payType.setPayRate(rate);
					updatePayRateWarning();
					payTypeTable.refresh();
				}
			);

		// Taxes tab setup
		payTypeDialog.taxSelected.setCellValueFactory(features -> {
		    return features.getValue().isTaxSelected();
		});
		payTypeDialog.taxSelected.setCellFactory(CheckBoxTableCell.forTableColumn(payTypeDialog.taxSelected));
		payTypeDialog.taxSelected.setEditable(true);
		payTypeDialog.taxSelected.setSortable(false);
		payTypeDialog.taxTitle.setCellValueFactory(new PropertyValueFactory<EmployeeTaxCategoryModel, String>("taxTitle"));

		// Each tax row's disabled state is bound to a RowItemBinding built for that row and this
		// controller.
		payTypeDialog.taxesTable.setRowFactory(tv -> {
			TableRow<EmployeeTaxCategoryModel> row = new TableRow<>();
			RowItemBinding rowBinding = new RowItemBinding(this, row);
			row.disableProperty().bind(rowBinding);
			return row ;
		});

		// Deductions tab setup
		payTypeDialog.deductionSelected.setCellValueFactory(features -> {
			return features.getValue().isSelected();
		});
		payTypeDialog.deductionSelected.setCellFactory(CheckBoxTableCell.forTableColumn(payTypeDialog.deductionSelected));
		payTypeDialog.deductionSelected.setEditable(true);
		payTypeDialog.deductionSelected.setSortable(false);
		payTypeDialog.deductionTitle.setCellValueFactory(new PropertyValueFactory<EmployeeDeductionCategoryModel, String>("deductionTitle"));
		payTypeDialog.deductionType.setCellValueFactory(new PropertyValueFactory<EmployeeDeductionCategoryModel, String>("deductionType"));
		payTypeDialog.deductionAmount.setCellValueFactory(new PropertyValueFactory<EmployeeDeductionCategoryModel, String>("deductionValue"));
		payTypeDialog.deductionAmount.setCellFactory(SbmEditCell.forTableColumn());
		// A committed deduction value is kept as typed if Utils.isNumeric accepts it, otherwise
		// the old value is restored. Unlike pay rates, no rounding or scale is applied.
		payTypeDialog.deductionAmount.setOnEditCommit((TableColumn.CellEditEvent<EmployeeDeductionCategoryModel, String> t) -> {
			EmployeeDeductionCategoryModel deduction = ((EmployeeDeductionCategoryModel) t.getTableView().getItems().get(t.getTablePosition().getRow()));
			String newValue;
			if (Utils.isNumeric(newValue = t.getNewValue()) == false) {
				newValue = t.getOldValue();
			}
			deduction.setDeductionValue(newValue);
			deductionTable.refresh();
		});

		// Tax Info tab fields
		final EmployeeAbstractDialogController detailDialog = dialog;
		// The defaults are Single filing status, one allowance picked from 0 to 10, and the
		// company's pay frequency. Subclasses can overwrite these after initialize.
		dialog.filingStatus.setItems(FXCollections.observableArrayList(FilingStatus.getFederalFilingStatus()));
		detailDialog.filingStatus.setValue(FilingStatus.Single.getDesc());
		detailDialog.allowance.setEditable(false);
		detailDialog.allowance.setConverter(new AllowanceConverter(detailDialog));
		detailDialog.allowance.setItems(
			FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		detailDialog.allowance.setValue(1);
		detailDialog.payFrequency.setItems(
			FXCollections.observableArrayList(PayPeriod.getDescriptions()));
		detailDialog.payFrequency.setValue(GLB.COMPANY.getPayFrequency());
		// The notice shows while any one of the four zero-withholding boxes is checked.
		detailDialog.taxMsg.visibleProperty().bind(
			detailDialog.zeroFederal.selectedProperty()
				.or(detailDialog.zeroState.selectedProperty())
				.or(detailDialog.zeroSSMEmployee.selectedProperty())
				.or(detailDialog.zeroSSMEmployer.selectedProperty()));
		// Each record from findStates is cast to StateDao for its abbreviation, and the resulting
		// list feeds both state combo boxes.
		DbService.getInstance().findStates().forEach(data -> {
			stateAbbrevs.add(((StateDao)data).getStateAbbrev());
		});
		detailDialog.taxState.setItems(stateAbbrevs);
		detailDialog.stateChoice.setItems(stateAbbrevs);
		EmployeeAbstractDialogController stateFields = detailDialog;
		// Every state-specific slot starts blank and hidden, and additional state withholding
		// stays disabled. refreshStateFields reveals slots and enables that field once a state tax
		// info exists.
		detailDialog.label3.setText(null);
		stateFields.field3.setVisible(false);
		stateFields.label4.setText(null);
		stateFields.field4.setText(null);
		stateFields.field4.setVisible(false);
		stateFields.label5.setText(null);
		stateFields.field5.setText(null);
		stateFields.field5.setVisible(false);
		stateFields.label6.setText(null);
		stateFields.field6.setValue(null);
		stateFields.field6.setVisible(false);
		stateFields.label7.setText(null);
		stateFields.field7.setText(null);
		stateFields.field7.setVisible(false);
		stateFields.label8.setText(null);
		stateFields.field8.setText(null);
		stateFields.field8.setVisible(false);
		stateFields.label9.setText(null);
		stateFields.field9.setValue(null);
		stateFields.field9.setVisible(false);
		stateFields.label10.setText(null);
		stateFields.field10.setText(null);
		stateFields.field10.setVisible(false);
		stateFields.additionalStateWithholding.setText(null);
		stateFields.additionalStateWithholding.setDisable(true);

		// Direct Deposit tab
		dialog.bankAccountType.setItems(
				FXCollections.observableArrayList("Checking", "Savings"));
		// The three bank controls are enabled only while the direct deposit box is checked.
		dialog.bankAccountNumber.disableProperty().bind(dialog.isDirectDeposit.selectedProperty().not());
		dialog.bankAccountType.disableProperty().bind(dialog.isDirectDeposit.selectedProperty().not());
		dialog.bankRoutingNumber.disableProperty().bind(dialog.isDirectDeposit.selectedProperty().not());

		// Hours tab
		EmployeeAbstractDialogController hoursDialog = dialog;
		// An edit that fails the pattern is undone by putting back the old text. The pattern
		// allows digits with an optional point and up to four decimals, so "1.2345" is kept and
		// "1.23456" is rejected; an empty string also matches.
		dialog.vacationHoursAccrualRate.textProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                vacationHoursAccrualRate.setText(oldValue);
            }
        });
		// The yearly maximums allow only two decimal places, so "40.25" is kept and "40.255" is
		// rejected.
		hoursDialog.maxVacationHoursPerYear.textProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,2})?")) {
                maxVacationHoursPerYear.setText(oldValue);
            }
        });
		hoursDialog.sickHoursAccrualRate.textProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                sickHoursAccrualRate.setText(oldValue);
            }
        });
		hoursDialog.maxSickHoursPerYear.textProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,2})?")) {
                maxSickHoursPerYear.setText(oldValue);
            }
        });
		hoursDialog.vacationHourMethod.setItems(rateMethodOptions);
		hoursDialog.sickHourMethod.setItems(rateMethodOptions);
	}

	/**
	 * Returns false when nothing is selected, the row has no tax id or GLB knows no tax for that
	 * id. Otherwise it returns true for an inactive tax, or for any of the five federal income,
	 * Social Security and Medicare ids whether active or not. An active tax with any other id
	 * gives false.
	 */
	static boolean canRemoveTax(ObjectProperty<EmployeeTaxCategoryModel> selectedProp) {
		if (selectedProp == null || selectedProp.get() == null) {
			return false;
		}
		Integer taxId = selectedProp.get().getTaxId();
		CompanyTaxCategoryDao taxCategoryDao = GLB.getTaxById(taxId);
		if (taxId == null || taxCategoryDao == null) {
			return false;
		}
		// only active taxes that are not required federal/FICA taxes yield false
		if (taxCategoryDao.getIsTaxActive()
				&& taxId.intValue() != TaxBaseCategory.FederalIncomeTax.ID
				&& taxId.intValue() != TaxBaseCategory.SSTaxEmployee.ID
				&& taxId.intValue() != TaxBaseCategory.SSTaxEmployer.ID
				&& taxId.intValue() != TaxBaseCategory.MedicareTaxEmployee.ID
				&& taxId.intValue() != TaxBaseCategory.MedicareTaxEmployer.ID) {
			return false;
		}
		return true;
	}

	/**
	 * The warning shows when any selected row paid per hour or per year has a null rate or a rate
	 * starting with "0.00". For example, "0.0000" or "0.0050" trigger it, while "0.5000" and
	 * "10.00" do not. The loop stops at the first such row; if none is found the icon is hidden.
	 */
	private void updatePayRateWarning() {
		for (EmployeePayTypeModel model : payTypeTable.getItems()) {
			if (model.isSelected().get() && (model.getRateType().equals(PayTypeEnum.PerHour.desc)
				|| model.getRateType().equals(PayTypeEnum.PerYear.desc))
				&& (model.getPayRate().get() == null
					|| model.getPayRate().get().startsWith("0.00"))) {
				tab3icon.visibleProperty().set(true);
				return;
			}
		}
		tab3icon.visibleProperty().set(false);
	}

	/**
	 * Must run after employeeDao is set, because the listener writes to it. On a real state change
	 * it follows a fixed order. It clears the old state's filing status and info fields, builds a
	 * new agent and info object for a non-empty state, records the state, lets the agent write its
	 * initial info into the dao, and then redraws the state slots.
	 */
	protected final void initAutoComplete() {
		taxState.getSelectionModel().selectedItemProperty().addListener(
			(ObservableValue<? extends String> prop, String oldState, String newState) -> {

				// This is a reference comparison, so only the very same String object ends the
				// call early; equal text held in different objects still goes through.
				if (oldState == newState) {
					return;
				}
				// The old state's details are cleared only when a previous state was chosen and
				// both an agent and an info object exist for it.
				if (oldState != null && this.stateTaxInfo != null && this.stateTaxAgent != null) {
					// changing state, delete previous state tax info from employeeDao
					this.employeeDao.setStateFilingStatus(null);
					this.employeeDao.setStateInfo1(null);
					this.employeeDao.setStateInfo2(null);
				}

				if (!Utils.isEmpty(newState)) {
					logger.info("state="+newState);
					this.stateTaxInfo = null;
					this.stateTaxAgent = StateTaxFactory.getInstance().makeStateTax(newState);
					if (this.stateTaxAgent != null) {
						this.stateTaxInfo = this.stateTaxAgent.initStateTaxWithholdInfoImpl();
					}
				}
				// The state is written even when it is empty, and in that case the agent and info
				// from the earlier state are left as they were.
				this.employeeDao.setIncomeTaxState(newState);
				if (this.stateTaxAgent != null) {
					this.stateTaxAgent.saveStateTaxWithholdInfoImpl(this.employeeDao, this.stateTaxInfo);
				}

				this.refreshStateFields();
			}
		);
		UiHelper.setAutoComplete(taxState);
		UiHelper.setAutoComplete(stateChoice);
		UiHelper.setAutoComplete(field6, "\\d* %s.*");
		UiHelper.setAutoComplete(field9, "\\d* %s.*");
	}

	/** Configure employee state tax screen elements based on the values of StateTaxInfo. */
	protected final void refreshStateFields() {
		// Each slot is shown only when stateTaxInfo is non-null and that slot's label is non-null;
		// otherwise the label is cleared and the field hidden. Hidden text fields keep their last
		// text, but saveFormToEmployee ignores hidden slots.
		additionalStateWithholding.setDisable(this.stateTaxInfo == null);
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel3() != null) {
			label3.setText(this.stateTaxInfo.getLabel3());
			field3.setVisible(true);
			field3.setItems(FXCollections.observableArrayList(this.stateTaxInfo.getField3()));
			field3.setValue(this.stateTaxInfo.getField3Value());
		} else {
			label3.setText(null);
			field3.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel4() != null) {
			label4.setText(this.stateTaxInfo.getLabel4());
			// The field type is applied before the prompt and text are set.
			UiHelper.setFieldType(this.stateTaxInfo.getField4Type(), field4);
			field4.setVisible(true);
			field4.setPromptText(this.stateTaxInfo.getPrompt4());
			field4.setText(this.stateTaxInfo.getField4());
		} else {
			label4.setText(null);
			field4.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel5() != null) {
			label5.setText(this.stateTaxInfo.getLabel5());
			UiHelper.setFieldType(this.stateTaxInfo.getField5Type(), field5);
			field5.setVisible(true);
			field5.setPromptText(this.stateTaxInfo.getPrompt5());
			field5.setText(this.stateTaxInfo.getField5());
		} else {
			label5.setText(null);
			field5.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel6() != null) {
			label6.setText(this.stateTaxInfo.getLabel6());
			field6.setVisible(true);
			// A new observable list is built from the info's options on each refresh, so field6
			// always shows the current state's choices.
			field6.setItems(FXCollections.observableArrayList(this.stateTaxInfo.getField6()));
			field6.setValue(this.stateTaxInfo.getField6Value());
		} else {
			label6.setText(null);
			field6.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel7() != null) {
			label7.setText(this.stateTaxInfo.getLabel7());
			UiHelper.setFieldType(this.stateTaxInfo.getField7Type(), field7);
			field7.setVisible(true);
			field7.setPromptText(this.stateTaxInfo.getPrompt7());
			field7.setText(this.stateTaxInfo.getField7());
		} else {
			label7.setText(null);
			field7.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel8() != null) {
			label8.setText(this.stateTaxInfo.getLabel8());
			UiHelper.setFieldType(this.stateTaxInfo.getField8Type(), field8);
			field8.setVisible(true);
			field8.setPromptText(this.stateTaxInfo.getPrompt8());
			field8.setText(this.stateTaxInfo.getField8());
		} else {
			label8.setText(null);
			field8.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel9() != null) {
			label9.setText(this.stateTaxInfo.getLabel9());
			field9.setVisible(true);
			field9.setItems(FXCollections.observableArrayList(this.stateTaxInfo.getField9()));
			field9.setValue(this.stateTaxInfo.getField9Value());
		} else {
			label9.setText(null);
			field9.setVisible(false);
		}
		if (this.stateTaxInfo != null && this.stateTaxInfo.getLabel10() != null) {
			label10.setText(this.stateTaxInfo.getLabel10());
			UiHelper.setFieldType(this.stateTaxInfo.getField10Type(), field10);
			field10.setVisible(true);
			field10.setPromptText(this.stateTaxInfo.getPrompt10());
			field10.setText(this.stateTaxInfo.getField10());
		} else {
			label10.setText(null);
			field10.setVisible(false);
		}
	}

	/** Transfer form field data into the employee dao object */
	protected final void saveFormToEmployee() {
		this.employeeDao.setFirstName(firstName.getText());
		this.employeeDao.setMiddleName(middleName.getText());
		this.employeeDao.setLastName(lastName.getText());
		this.employeeDao.setAddress1(address1.getText());
		this.employeeDao.setAddress2(address2.getText());
		this.employeeDao.setCity(city.getText());
		this.employeeDao.setState(stateChoice.getValue());
		this.employeeDao.setZipCode(zipCode.getText());
		this.employeeDao.setSocialSecurityNumber(ssn.getText());
		this.employeeDao.setEmail(email.getText());
		this.employeeDao.setPhoneNumber(phoneNumber.getText());
		this.employeeDao.setFaxNumber(faxNumber.getText());
		this.employeeDao.setEmployeeMemo(memo.getText());
		// Status is stored as the text "Inactive" or "Active", depending on the checkbox.
		this.employeeDao.setEmployeeStatus(inactive.isSelected() ? "Inactive" : "Active");
		this.employeeDao.setIsDirectDeposit(this.isDirectDeposit.isSelected());
		this.employeeDao.setBankAccountType(bankAccountType.getValue());
		this.employeeDao.setBankAccountNumber(bankAccountNumber.getText());
		this.employeeDao.setBankRoutingNumber(bankRoutingNumber.getText());
		// A selected index is stored as the method: 0 for the blank option and 1 to 3 for the
		// named ones. getSelectedIndex gives -1 when nothing is selected.
		this.employeeDao.setVacationHourAccrualMethod(this.vacationHourMethod.getSelectionModel().getSelectedIndex());
		this.employeeDao.setVacationHourAccrualRate(Utils.stringToRate(this.vacationHoursAccrualRate.getText()));
		this.employeeDao.setVacationHoursMaxPerYear(Utils.stringToRate(this.maxVacationHoursPerYear.getText()));
		this.employeeDao.setSickHourAccrualMethod(this.sickHourMethod.getSelectionModel().getSelectedIndex());
		this.employeeDao.setSickHourAccrualRate(Utils.stringToRate(this.sickHoursAccrualRate.getText()));
		this.employeeDao.setSickHoursMaxPerYear(Utils.stringToRate(this.maxSickHoursPerYear.getText()));
		this.employeeDao.setIsZeroEmployeeFICATaxWithholding(zeroSSMEmployee.isSelected());
		this.employeeDao.setIsZeroEmployerFICATaxWithholding(zeroSSMEmployer.isSelected());
		this.employeeDao.setIsZeroFederalTaxWithholding(zeroFederal.isSelected());
		this.employeeDao.setIsZeroStateTaxWithholding(zeroState.isSelected());
		// The date of birth is set only when the unmasked text is non-empty, so an untouched mask
		// field leaves the dao's existing date unchanged.
		if (!Utils.isEmpty(dateOfBirth.getPlainText())) {
			this.employeeDao.setDateOfBirth(Utils.stringToLocalDate(dateOfBirth.getText()));
		}
		this.employeeDao.setPayFrequency(payFrequency.getValue());
		this.employeeDao.setFederalAllowances(allowance.getValue());
		this.employeeDao.setFederalTaxFilingStatus(filingStatus.getValue());
		// This again records the tax state on the dao, taking the combo box value as it stands
		// when the form is saved.
		this.employeeDao.setIncomeTaxState(taxState.getValue());
		this.employeeDao.setAdditionalFederalWithholding(Utils.stringToBigDecimal(additionalFederalWithholding.getText()));
		this.employeeDao.setAdditionalStateWithholding(Utils.stringToBigDecimal(additionalStateWithholding.getText()));
		this.employeeDao.setIsW2StatutoryEmployee(statutoryEmployee.isSelected());
		this.employeeDao.setIsW2RetirementPlan(retirementPlan.isSelected());
		this.employeeDao.setIsW4New(w4New.isSelected());
		this.employeeDao.setIsW4Step2Checked(w4Step2Checked.isSelected());
		this.employeeDao.setW4Step3Amount(Utils.stringToBigDecimal(w4Step3Amt.getText()));
		this.employeeDao.setW4Step4aAmount(Utils.stringToBigDecimal(w4Step4aAmt.getText()));
		this.employeeDao.setW4Step4bAmount(Utils.stringToBigDecimal(w4Step4bAmt.getText()));
		// The update time and user are stamped on every save, whether or not any field changed.
		this.employeeDao.setUpdateTime(LocalDateTime.now());
		this.employeeDao.setUpdateUser(GLB.user);
		EmployeeDao dao = this.employeeDao;
		EmployeeAbstractDialogController dlg = this;
		// Values are copied back only from visible slots. refreshStateFields makes a slot visible
		// only while stateTaxInfo is non-null, which is why these dereferences assume the info
		// exists.
		if (dlg.field3.isVisible()) {
			dlg.stateTaxInfo.setField3Value(dlg.field3.getValue());
		}
		if (dlg.field4.isVisible()) {
			dlg.stateTaxInfo.setField4(dlg.field4.getText());
		}
		if (dlg.field5.isVisible()) {
			dlg.stateTaxInfo.setField5(dlg.field5.getText());
		}
		if (dlg.field6.isVisible()) {
			dlg.stateTaxInfo.setField6Value(dlg.field6.getValue());
		}
		if (dlg.field7.isVisible()) {
			dlg.stateTaxInfo.setField7(dlg.field7.getText());
		}
		if (dlg.field8.isVisible()) {
			dlg.stateTaxInfo.setField8(dlg.field8.getText());
		}
		if (dlg.field9.isVisible()) {
			dlg.stateTaxInfo.setField9Value(dlg.field9.getValue());
		}
		if (dlg.field10.isVisible()) {
			dlg.stateTaxInfo.setField10(dlg.field10.getText());
		}
		// The agent writes the updated state info into the dao. With no agent, the values in
		// stateTaxInfo are not stored in the dao.
		if (dlg.stateTaxAgent != null) {
			dlg.stateTaxAgent.saveStateTaxWithholdInfoImpl(dao, dlg.stateTaxInfo);
		}

	}

}
