/*
 * Provides the shared JavaFX controller base for the company dialogs. initialize wires table
 * columns, fills choice lists, marks required fields and installs listeners for zip lookup,
 * routing-number checks and offset-field enabling. A subclass supplies dao and the three
 * observable item lists, then calls loadCompany to copy a saved company into the controls, or
 * setDefaultCompany to show starting tax values. saveCompany copies the controls back. The SUTA
 * and SDI text fields map to the CompanyTaxCategoryDao inside the matching tax-category row, found
 * by tax id in taxCategoryItems, rather than to CompanyDao. When bindStateListener is called, it
 * rewrites the employee SUTA row on each state change.
 */
package view;

import base.Consts;
import base.EmployerKind;
import base.EmploymentCode;
import base.FederalCompanyFilingType;
import base.PayPeriod;
import base.StateEnum;
import base.TaxBaseCategory;
import base.TaxJurisdictionCode;

import dbaccess.CompanyDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.PostalCode;
import dbaccess.TaxSutaDao;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

import model.AddressHelper;
import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

/**
 * A subclass must assign payTypeItems, taxCategoryItems and deductionCategoryItems before calling
 * loadCompany, setDefaultCompany or saveCompany, and must also assign dao before loadCompany or
 * saveCompany, since those methods dereference them directly.
 */
@SuppressWarnings("restriction")
public abstract class CompanyAbstractDialogController implements IEditDialog {

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	protected TextField companyName;

	@FXML
	TextField address1;

	@FXML
	private TextField address2;

	@FXML
	TextField zipCode;

	@FXML
	TextField city;

	@FXML
	protected ComboBox<String> stateChoice;

	@FXML
	private TextField phoneNumber;

	@FXML
	private TextField faxNumber;

	@FXML
	private TextField email;

	@FXML
	private TextField contactFirstName;

	@FXML
	private TextField contactLastName;

	@FXML
	private TextField tradeName;

	@FXML
	protected ChoiceBox<String> companyTypeChoice;

	@FXML
	private ChoiceBox<String> payFrequencyChoice;

	/**
	 * Federal EIN entry; loadCompany fills it with setPlainText, saveCompany reads it with
	 * getText, and initialize marks it required with a length of 9.
	 */
	@FXML
	MaskTextField fein;

	@FXML
	TextField stateTaxId;

	@FXML
	private TextField w3ControlNumber;

	@FXML
	private TextField w3EstablishmentNumber;

	/**
	 * The employee and employer SDI fields map to the wage base and Q1 value of the SDI employee
	 * and SDI employer tax-category rows; the other quarters of those rows are never touched here.
	 */
	@FXML
	private TextField sdiWageBaseEmployee;

	@FXML
	private TextField sdiRateEmployer;

	@FXML
	private TextField sdiRateEmployee;

	@FXML
	private TextField sdiWageBaseEmployer;

	@FXML
	private TextField otherEin;

	@FXML
	protected ChoiceBox<String> kindOfEmployerChoice;

	@FXML
	protected ChoiceBox<String> employmentCodeChoice;

	@FXML
	protected ChoiceBox<String> taxJurisdictionCodeChoice;

	@FXML
	protected ChoiceBox<String> firstFiscalMonthChoice;

	@FXML
	private CheckBox roundingFederalTax;

	@FXML
	private CheckBox roundingStateTax;

	@FXML
	private CheckBox stateIdOnPaystubs;

	/**
	 * Stored inverted: a checked box means the dao's isSSNOnPaystub is false, both on load and on
	 * save.
	 */
	@FXML
	private CheckBox hideSsnOnPaystubs;

	/**
	 * State unemployment fields; the account number lives on CompanyDao, while the four quarterly
	 * rates and the wage base are read from and written to the SUTA employer tax-category row.
	 */
	@FXML
	private TextField sutAccount;

	@FXML
	private TextField sutRateQ1;

	@FXML
	private TextField sutRateQ2;

	@FXML
	private TextField sutRateQ3;

	@FXML
	private TextField sutRateQ4;

	@FXML
	private TextField sutWageBase;

	/**
	 * The three tables get their items only in loadCompany or setDefaultCompany, and each has a
	 * check-box column bound to the row model's selected property, so ticking a cell writes
	 * straight into that model.
	 */
	@FXML
	protected TableView<CompanyPayTypeModel> payTypes;

	@FXML
	private TableColumn<CompanyPayTypeModel, Boolean> payTypeSelected;

	@FXML
	private TableColumn<CompanyPayTypeModel, Integer> payTypeIdCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, String> payTypeNameCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, String> payTypeAbbreviationCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, String> payTypeW2CodeCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, String> rateTypeCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, String> payRateCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, Boolean> payTypeIsTipCol;

	@FXML
	private TableColumn<CompanyPayTypeModel, Boolean> payTypeNotInNetPayCol;

	@FXML
	protected TableView<CompanyTaxCategoryModel> taxCategories;

	@FXML
	private TableColumn<CompanyTaxCategoryModel, Boolean> taxSelected;

	@FXML
	private TableColumn<CompanyTaxCategoryModel, Integer> taxIdCol;

	@FXML
	private TableColumn<CompanyTaxCategoryModel, String> taxTitleCol;

	@FXML
	private TableColumn<CompanyTaxCategoryModel, String> taxPaidByCol;

	@FXML
	private TableColumn<CompanyTaxCategoryModel, String> taxW2Box19Col;

	@FXML
	protected TableView<CompanyDeductionCategoryModel> deductionCategories;

	@FXML
	private TableColumn<CompanyDeductionCategoryModel, Boolean> deductionSelected;

	@FXML
	private TableColumn<CompanyDeductionCategoryModel, Integer> deductionIdCol;

	@FXML
	private TableColumn<CompanyDeductionCategoryModel, String> deductionTitleCol;

	@FXML
	private TableColumn<CompanyDeductionCategoryModel, String> deductionAbbreviationCol;

	@FXML
	private TableColumn<CompanyDeductionCategoryModel, String> deductionTypeCol;

	/**
	 * Direct-deposit header fields; immediateDestination, dd5ODFI and offsetRoutingNumber each get
	 * a focus-loss routing-number check in initialize that writes to the matching error label
	 * below.
	 */
	@FXML
	private TextField immediateDestination;

	@FXML
	private TextField immediateDestinationName;

	@FXML
	private TextField immediateOrigin;

	@FXML
	private TextField immediateOriginName;

	@FXML
	private TextField dd5CompanyId;

	@FXML
	private TextField dd5CompanyName;

	@FXML
	private TextField dd5ODFI;

	/**
	 * When unchecked, the four offset fields are disabled through the bindings set at the end of
	 * initialize.
	 */
	@FXML
	private CheckBox isBalancedFile;

	@FXML
	private TextField offsetAccountNumber;

	@FXML
	private TextField offsetDescription;

	@FXML
	private TextField offsetId;

	@FXML
	private TextField offsetRoutingNumber;

    /**
     * These labels are written only by the focus listeners; setting an empty string clears the
     * message.
     */
    @FXML
    private Label dd1Error;

    @FXML
    private Label dd5Error;

    @FXML
    private Label ddOffsetError;


	/**
	 * Company record being edited; null until a subclass assigns it. In loadCompany,
	 * setDefaultCompany and saveCompany a local CompanyTaxCategoryDao named dao shadows it, so
	 * those methods reach the company through this.dao.
	 */
	protected CompanyDao dao = null;
	protected ObservableList<CompanyPayTypeModel> payTypeItems = null;
	/**
	 * Rows of the tax table and also the lookup source for findTaxCategoryDao and the state
	 * listener, so the SUTA and SDI fields depend on it holding rows with those tax ids.
	 */
	protected ObservableList<CompanyTaxCategoryModel> taxCategoryItems = null;
	protected ObservableList<CompanyDeductionCategoryModel> deductionCategoryItems = null;
	/**
	 * Filled once in initialize and handed to stateChoice as its item list, so any later change to
	 * this list shows in the combo box.
	 */
	private ObservableList<String> stateAbbreviations = FXCollections.observableArrayList();
	/**
	 * Created at the end of the required-field block in initialize from this controller.
	 */
	protected CompanyRequiredBinding formValidator;

	@SuppressWarnings("unchecked")
	@FXML
	void initialize() {
	    // These asserts run only when the JVM has assertions enabled; otherwise a missing fx:id
	    // surfaces later as a NullPointerException in the setup below.
	    assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payFrequencyChoice != null : "fx:id=\"payFrequencyChoice\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert contactFirstName != null : "fx:id=\"contactFirstName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert contactLastName != null : "fx:id=\"contactLastName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert tradeName != null : "fx:id=\"tradeName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert companyTypeChoice != null : "fx:id=\"companyTypeChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert stateTaxId != null : "fx:id=\"stateId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert w3ControlNumber != null : "fx:id=\"w3ControlNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sdiWageBaseEmployee != null : "fx:id=\"sdiWageBaseEmployee\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sdiRateEmployer != null : "fx:id=\"sdiRateEmployer\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sdiRateEmployee != null : "fx:id=\"sdiRateEmployee\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sdiWageBaseEmployer != null : "fx:id=\"sdiWageBaseEmployer\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert w3EstablishmentNumber != null : "fx:id=\"w3EstablishmentNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert otherEin != null : "fx:id=\"otherEin\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert firstFiscalMonthChoice != null : "fx:id=\"firstFiscalMonthChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert roundingFederalTax != null : "fx:id=\"roundingFederalTax\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert roundingStateTax != null : "fx:id=\"roundingStateTax\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutAccount != null : "fx:id=\"sutAccount\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutRateQ1 != null : "fx:id=\"sutRateQ1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutRateQ2 != null : "fx:id=\"sutRateQ2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutRateQ3 != null : "fx:id=\"sutRateQ3\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutRateQ4 != null : "fx:id=\"sutRateQ4\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert sutWageBase != null : "fx:id=\"sutWageBase\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert stateIdOnPaystubs != null : "fx:id=\"stateIdOnPaystubs\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert hideSsnOnPaystubs != null : "fx:id=\"hideSsnOnPaystubs\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeSelected != null : "fx:id=\"payTypeSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypes != null : "fx:id=\"payTypes\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeIdCol != null : "fx:id=\"payTypeIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeAbbreviationCol != null : "fx:id=\"payTypeAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeW2CodeCol != null : "fx:id=\"payTypeW2CodeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert rateTypeCol != null : "fx:id=\"rateTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert payTypeIsTipCol != null : "fx:id=\"payTypeIsTipCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert payTypeNotInNetPayCol != null : "fx:id=\"payTypeNotInNetPayCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxCategories != null : "fx:id=\"taxCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxIdCol != null : "fx:id=\"taxIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxTitleCol != null : "fx:id=\"taxTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxPaidByCol != null : "fx:id=\"taxPaidByCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert taxW2Box19Col != null : "fx:id=\"taxW2Box19Col\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionCategories != null : "fx:id=\"deductionCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionIdCol != null : "fx:id=\"deductionIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionAbbreviationCol != null : "fx:id=\"deductionAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert deductionTypeCol != null : "fx:id=\"deductionTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
	    assert immediateDestination != null : "fx:id=\"immediateDestination\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
	    assert immediateDestinationName != null : "fx:id=\"immediateDestinationName\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
	    assert immediateOrigin != null : "fx:id=\"immediateOrigin\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
	    assert immediateOriginName != null : "fx:id=\"immediateOriginName\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
	    assert dd5CompanyId != null : "fx:id=\"dd5CompanyId\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert dd5CompanyName != null : "fx:id=\"dd5CompanyName\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert dd5ODFI != null : "fx:id=\"dd5ODFI\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert offsetAccountNumber != null : "fx:id=\"offsetAccountNumber\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert offsetDescription != null : "fx:id=\"offsetDescription\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert offsetId != null : "fx:id=\"offsetId\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert offsetRoutingNumber != null : "fx:id=\"offsetRoutingNumber\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert dd1Error != null : "fx:id=\"dd1Error\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert dd5Error != null : "fx:id=\"dd5Error\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    assert ddOffsetError != null : "fx:id=\"ddOffsetError\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
	    
		// The selected column reads the model's observable Boolean property directly instead of
		// using a PropertyValueFactory, so CheckBoxTableCell toggles write back into the row;
		// editing also needs the table itself to be editable.
		payTypeSelected.setCellValueFactory(p -> ((CompanyPayTypeModel) p.getValue()).isPayTypeSelected());
		payTypeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(payTypeSelected));
		payTypeSelected.setEditable(true);
		payTypeSelected.setSortable(false);
		// PropertyValueFactory finds the matching property or getter method by this name through
		// reflection, so renaming a model accessor leaves the column blank without any compile
		// error.
		payTypeIdCol.setCellValueFactory(new PropertyValueFactory<>("payTypeId"));
		payTypeNameCol.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
		payTypeAbbreviationCol.setCellValueFactory(new PropertyValueFactory<>("payTypeAbbreviation"));
		payTypeW2CodeCol.setCellValueFactory(new PropertyValueFactory<>("payTypeW2Code"));
		rateTypeCol.setCellValueFactory(new PropertyValueFactory<>("rateType"));
		payRateCol.setCellValueFactory(new PropertyValueFactory<>("payRate"));
		payTypeIsTipCol.setCellValueFactory(new PropertyValueFactory<>("isReportedTips"));
		payTypeNotInNetPayCol.setCellValueFactory(new PropertyValueFactory<>("isOmittedFromNetPay"));
		
		// Inline CSS alignment: the pay rate is right-aligned, while rate type and the two flag
		// columns are centered.
		payRateCol.setStyle("-fx-alignment: CENTER-RIGHT;");
		rateTypeCol.setStyle("-fx-alignment: CENTER;");
		payTypeIsTipCol.setStyle("-fx-alignment: CENTER;");
		payTypeNotInNetPayCol.setStyle("-fx-alignment: CENTER;");
		
		// Same check-box pattern as the pay-type column, bound to the tax row's selected property.
		taxSelected.setCellValueFactory(p -> ((CompanyTaxCategoryModel) p.getValue()).isTaxSelected());
		taxSelected.setCellFactory(CheckBoxTableCell.forTableColumn(taxSelected));
		taxSelected.setEditable(true);
		taxSelected.setSortable(false);
		taxIdCol.setCellValueFactory(new PropertyValueFactory<>("taxId"));
		taxTitleCol.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
		taxPaidByCol.setCellValueFactory(new PropertyValueFactory<>("paidBy"));
		taxW2Box19Col.setCellValueFactory(new PropertyValueFactory<>("isUsedOnW2Box19"));
		
		// Same check-box pattern again for deduction rows.
		deductionSelected.setCellValueFactory(p -> ((CompanyDeductionCategoryModel) p.getValue()).isDeductionSelected());
		deductionSelected.setCellFactory(CheckBoxTableCell.forTableColumn(deductionSelected));
		deductionSelected.setEditable(true);
		deductionSelected.setSortable(false);
		deductionIdCol.setCellValueFactory(new PropertyValueFactory<>("deductionId"));
		deductionTitleCol.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));
		deductionAbbreviationCol.setCellValueFactory(new PropertyValueFactory<>("abbreviation"));
		deductionTypeCol.setCellValueFactory(new PropertyValueFactory<>("deductionMethod"));
		
		// customize company
		companyTypeChoice.getItems().addAll(FederalCompanyFilingType.getFederalCompanyFilingType());
		payFrequencyChoice.getItems().addAll(PayPeriod.getDescriptions());
		// States come from the database when it is connected, otherwise from the StateEnum
		// constant names, so the list depends on the connection state at the time the dialog is
		// created.
		if (DbService.getInstance().isConnected()) {
			DbService.getInstance().findStates()
				.forEach(s -> stateAbbreviations.add(s.getStateAbbrev()));
		}
		else {
			for (StateEnum se : StateEnum.values()) {
				stateAbbreviations.add(se.name());
			}
		}
		stateChoice.setItems(stateAbbreviations);
		
		// These choice lists hold description strings, and saveCompany stores the chosen text
		// itself in dao rather than a code.
		kindOfEmployerChoice.getItems().addAll(EmployerKind.getDescriptions());
		employmentCodeChoice.getItems().addAll(EmploymentCode.getDescriptions());
		taxJurisdictionCodeChoice.getItems().addAll(TaxJurisdictionCode.getDescriptions());
		firstFiscalMonthChoice.getItems().addAll(
				"January", "February", "March",
				"April", "May", "June",
				"July", "August", "September",
				"October", "November", "December");
		
		// Default for a new company; loadCompany overwrites it with the stored month name.
		firstFiscalMonthChoice.setValue("January");
		
		// Thirteen controls are marked required; address2, email, fax, trade name and the
		// direct-deposit fields are left optional.
		UiHelper.setRequired(companyTypeChoice);
		UiHelper.setRequired(companyName);
		UiHelper.setRequired(address1);
		UiHelper.setRequired(city);
		UiHelper.setRequired(stateChoice);
		UiHelper.setRequired(zipCode);
		UiHelper.setRequired(contactFirstName);
		UiHelper.setRequired(contactLastName);
		UiHelper.setRequired(phoneNumber);
		UiHelper.setRequired(fein, 9);	// 9 numbers
		UiHelper.setRequired(stateTaxId);
		UiHelper.setRequired(payFrequencyChoice);
		UiHelper.setRequired(firstFiscalMonthChoice);
		formValidator = new CompanyRequiredBinding(this);
		
		// Allows at most five digits: any other text, such as a letter or a sixth digit, is
		// replaced by the previous value, and that replacement fires this listener again. Once the
		// text has exactly five characters, AddressHelper looks the code up and, if it finds it,
		// overwrites city and stateChoice.
		zipCode.textProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) return;
			if (!newValue.matches("\\d{0,5}?")) {
				zipCode.setText(oldValue);
			}
			if (newValue.length() == 5) {
				PostalCode code = AddressHelper.getInstance().findPostalCode(newValue);
				if (code != null) {
					city.setText(code.getCity());
					stateChoice.setValue(code.getState());
				}
			}
		});
		
		// Runs only on focus loss (newValue false): the destination routing number is checked and
		// the label is set or cleared. The text is still saved as typed, because saveCompany does
		// not read these labels.
		immediateDestination.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				if (!Utils.isValidRoutingNumber(immediateDestination.getText())) {
					dd1Error.setText("Invalid Routing Number");
				}
				else
					dd1Error.setText("");
			}
		});
		
		// Unlike the other two checks, an ODFI is flagged only when it is non-empty, exactly nine
		// characters long and rejected by the validator; for example, an empty field or an
		// eight-digit entry clears the label.
		dd5ODFI.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				String odfi = dd5ODFI.getText();
				if (!Utils.isValidRoutingNumber(odfi) && !Utils.isEmpty(odfi) && odfi.length() == 9) {
					dd5Error.setText("Invalid Routing Number");
				}
				else
					dd5Error.setText("");
			}
		});
		
		// Same check as for the destination field; this field can only take focus while it is
		// enabled, which the bindings below tie to the balanced-file box.
		offsetRoutingNumber.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				if (!Utils.isValidRoutingNumber(offsetRoutingNumber.getText())) {
					ddOffsetError.setText("Invalid Routing Number");
				}
				else
					ddOffsetError.setText("");
			}
		});
				   
		// Because disableProperty is bound, calling setDisable on these fields elsewhere throws an
		// exception. Text typed before the box is unchecked stays in the fields and is still saved
		// by saveCompany.
		offsetRoutingNumber.disableProperty().bind(isBalancedFile.selectedProperty().not());
		offsetAccountNumber.disableProperty().bind(isBalancedFile.selectedProperty().not());
		offsetDescription.disableProperty().bind(isBalancedFile.selectedProperty().not());
		offsetId.disableProperty().bind(isBalancedFile.selectedProperty().not());	
	}
	
	/**
	 * Populate UI with saved data.
	 */
	protected final void loadCompany() {
		// Requires dao and taxCategoryItems to be set. City and state are set before the zip code,
		// so the zip listener's lookup replaces the saved city and state whenever the code is
		// found.
		companyName.setText(dao.getCompanyName());
		address1.setText(dao.getAddress1());
		address2.setText(dao.getAddress2());
		city.setText(dao.getCity());
		stateChoice.setValue(dao.getState());
		
		zipCode.setText(dao.getZipCode());
		email.setText(dao.getEmail());
		contactFirstName.setText(dao.getContactFirstName());
		contactLastName.setText(dao.getContactLastName());
		phoneNumber.setText(dao.getPhoneNumber());
		faxNumber.setText(dao.getFaxNumber());
		payFrequencyChoice.setValue(dao.getPayFrequency());
		
		immediateDestination.setText(dao.getImmediateDestination());
		immediateDestinationName.setText(dao.getImmediateDestinationName());
		immediateOrigin.setText(dao.getImmediateOrigin());
		
		// An empty origin name defaults to the company name and is written into dao itself, so a
		// later saveCompany keeps it even if the user never touches the field; for example, a
		// blank origin name with company name X shows and saves X.
		if (Utils.isEmpty(dao.getImmediateOriginName()))
			dao.setImmediateOriginName(dao.getCompanyName());
		immediateOriginName.setText(dao.getImmediateOriginName());
		dd5CompanyId.setText(dao.getDd5CompanyId());
		// Same defaulting for the batch-header company name.
		if (Utils.isEmpty(dao.getDd5CompanyName()))
			dao.setDd5CompanyName(dao.getCompanyName());
		dd5CompanyName.setText(dao.getDd5CompanyName());
		dd5ODFI.setText(dao.getDd5ODFI());
		isBalancedFile.setSelected(Utils.bool(dao.getDdIsBalancedFile()));
		offsetRoutingNumber.setText(dao.getDdOffsetRoutingNumber());
		offsetAccountNumber.setText(dao.getDdOffsetAccountNumber());
		offsetDescription.setText(dao.getDdOffsetDescription());
		offsetId.setText(dao.getDdOffsetId());
		
		companyTypeChoice.setValue(dao.getFederalCompanyType());
		fein.setPlainText(dao.getFederalEmployerIdNumber());
		stateTaxId.setText(dao.getStateIdNumber());
		tradeName.setText(dao.getFederalTradeName());
		w3ControlNumber.setText(dao.getFedW3ControlNumber());
		w3EstablishmentNumber.setText(dao.getFedW3EstablishmentNumber());
		otherEin.setText(dao.getFedW3OtherEinUsedThisYear());
		kindOfEmployerChoice.setValue(dao.getKindOfEmployer());
		employmentCodeChoice.setValue(dao.getEmploymentCode());
		taxJurisdictionCodeChoice.setValue(dao.getTaxJurisdictionCode());
		firstFiscalMonthChoice.setValue(dao.getStateFirstFiscalMonth());
		roundingFederalTax.setSelected(dao.getFederalDoesRounding());
		roundingStateTax.setSelected(dao.getStateDoesRounding());
		stateIdOnPaystubs.setSelected(dao.getIsStateIdOnPaystub());
		hideSsnOnPaystubs.setSelected(!dao.getIsSSNOnPaystub());
		
		// From here on the local dao shadows the CompanyDao field, hence this.dao on the next
		// line. A row with this id must exist, because findTaxCategoryDao returns null when none
		// matches and the getters below would then throw a NullPointerException.
		CompanyTaxCategoryDao dao = findTaxCategoryDao(TaxBaseCategory.SUTAEmployer.ID);
		sutAccount.setText(this.dao.getSuiAccountNumber());
		sutRateQ1.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));
		sutRateQ2.setText(Utils.BigDecimalToString(dao.getTaxValueQ2()));
		sutRateQ3.setText(Utils.BigDecimalToString(dao.getTaxValueQ3()));
		sutRateQ4.setText(Utils.BigDecimalToString(dao.getTaxValueQ4()));
		sutWageBase.setText(Utils.BigDecimalToString(dao.getWageBase()));
		
		// SDI rows use only Q1 as their rate, unlike the four quarterly SUTA rates above.
		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployee.ID);
		sdiWageBaseEmployee.setText(Utils.BigDecimalToString(dao.getWageBase()));
		sdiRateEmployee.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));

		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployer.ID);
		sdiWageBaseEmployer.setText(Utils.BigDecimalToString(dao.getWageBase()));
		sdiRateEmployer.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));
		
		// Tables receive their lists last; their rows are the same objects the tax fields above
		// were read from.
		payTypes.setItems(payTypeItems);
		taxCategories.setItems(taxCategoryItems);
		deductionCategories.setItems(deductionCategoryItems);
	}
	
	/**
	 * Show the starting SUTA/SDI values and categories of a new company.
	 */
	protected final void setDefaultCompany() {
		// Same tax-row reads as loadCompany but without any CompanyDao fields or the SUI account,
		// so it needs only the item lists. Rows for the SUTA employer, SDI employee and SDI
		// employer ids must exist.
		CompanyTaxCategoryDao dao = findTaxCategoryDao(TaxBaseCategory.SUTAEmployer.ID);
		sutRateQ1.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));
		sutRateQ2.setText(Utils.BigDecimalToString(dao.getTaxValueQ2()));
		sutRateQ3.setText(Utils.BigDecimalToString(dao.getTaxValueQ3()));
		sutRateQ4.setText(Utils.BigDecimalToString(dao.getTaxValueQ4()));
		sutWageBase.setText(Utils.BigDecimalToString(dao.getWageBase()));
		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployee.ID);
		sdiWageBaseEmployee.setText(Utils.BigDecimalToString(dao.getWageBase()));
		sdiRateEmployee.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));
		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployer.ID);
		sdiWageBaseEmployer.setText(Utils.BigDecimalToString(dao.getWageBase()));
		sdiRateEmployer.setText(Utils.BigDecimalToString(dao.getTaxValueQ1()));

		payTypes.setItems(payTypeItems);
		taxCategories.setItems(taxCategoryItems);
		deductionCategories.setItems(deductionCategoryItems);
	}

	/**
	 * Refresh data from UI to dao.
	 */
	protected final void saveCompany() {
		// Copies every control into dao and into the SUTA and SDI tax rows; nothing is persisted
		// here and the error labels are not consulted, so values go through as typed.
		dao.setCompanyName(companyName.getText());
		dao.setAddress1(address1.getText());
		dao.setAddress2(address2.getText());
		dao.setCity(city.getText());
		dao.setState(stateChoice.getValue());
		dao.setZipCode(zipCode.getText());
		dao.setEmail(email.getText());
		dao.setContactFirstName(contactFirstName.getText());
		dao.setContactLastName(contactLastName.getText());
		dao.setPhoneNumber(phoneNumber.getText());
		dao.setFaxNumber(faxNumber.getText());
		dao.setPayFrequency(payFrequencyChoice.getValue());
		
		dao.setImmediateDestination(immediateDestination.getText());
		dao.setImmediateDestinationName(immediateDestinationName.getText());
		dao.setImmediateOrigin(immediateOrigin.getText());
		dao.setImmediateOriginName(immediateOriginName.getText());
		dao.setDd5CompanyId(dd5CompanyId.getText());
		dao.setDd5CompanyName(dd5CompanyName.getText());
		dao.setDd5ODFI(dd5ODFI.getText());
		dao.setDdIsBalancedFile(isBalancedFile.isSelected());
		dao.setDdOffsetRoutingNumber(offsetRoutingNumber.getText());
		dao.setDdOffsetAccountNumber(offsetAccountNumber.getText());
		dao.setDdOffsetDescription(offsetDescription.getText());
		dao.setDdOffsetId(offsetId.getText());
		
		dao.setFederalCompanyType(companyTypeChoice.getValue());
		dao.setFederalEmployerIdNumber(fein.getText());
		dao.setStateIdNumber(stateTaxId.getText());
		dao.setFederalTradeName(tradeName.getText());
		dao.setFedW3ControlNumber(w3ControlNumber.getText());
		dao.setFedW3EstablishmentNumber(w3EstablishmentNumber.getText());
		dao.setFedW3OtherEinUsedThisYear(otherEin.getText());
		dao.setStateFirstFiscalMonth(firstFiscalMonthChoice.getValue());
		dao.setKindOfEmployer(kindOfEmployerChoice.getValue());
		dao.setEmploymentCode(employmentCodeChoice.getValue());
		dao.setTaxJurisdictionCode(taxJurisdictionCodeChoice.getValue());
		dao.setFederalDoesRounding(roundingFederalTax.isSelected());
		dao.setStateDoesRounding(roundingStateTax.isSelected());
		dao.setIsSSNOnPaystub(!hideSsnOnPaystubs.isSelected());
		dao.setIsStateIdOnPaystub(stateIdOnPaystubs.isSelected());

		// this.dao refers to the company record again here, because the local dao now holds the
		// SUTA employer row; Utils.stringToBigDecimal converts the typed rates back.
		CompanyTaxCategoryDao dao = findTaxCategoryDao(TaxBaseCategory.SUTAEmployer.ID);
		this.dao.setSuiAccountNumber(sutAccount.getText());
		dao.setTaxValueQ1(Utils.stringToBigDecimal(sutRateQ1.getText()));
		dao.setTaxValueQ2(Utils.stringToBigDecimal(sutRateQ2.getText()));
		dao.setTaxValueQ3(Utils.stringToBigDecimal(sutRateQ3.getText()));
		dao.setTaxValueQ4(Utils.stringToBigDecimal(sutRateQ4.getText()));
		dao.setWageBase(Utils.stringToBigDecimal(sutWageBase.getText()));

		// Only the wage base and Q1 are written for the two SDI rows.
		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployee.ID);
		dao.setWageBase(Utils.stringToBigDecimal(sdiWageBaseEmployee.getText()));
		dao.setTaxValueQ1(Utils.stringToBigDecimal(sdiRateEmployee.getText()));
		
		dao = findTaxCategoryDao(TaxBaseCategory.SDIEmployer.ID);
		dao.setWageBase(Utils.stringToBigDecimal(sdiWageBaseEmployer.getText()));
		dao.setTaxValueQ1(Utils.stringToBigDecimal(sdiRateEmployer.getText()));
	}
	
	/**
	 * Linear search of taxCategoryItems by tax id that returns the first matching row's dao; it
	 * returns null when the list is null or no row has that id.
	 */
	private CompanyTaxCategoryDao findTaxCategoryDao(int taxId) {
		if (taxCategoryItems == null) return null;
		for (CompanyTaxCategoryModel m : taxCategoryItems) {
			if (taxId == m.getTaxId()) {
				return m.getDao();
			}
		}
		return null;
	}
	
	/**
	 * Setup state listeners.
	 */
	protected final void bindStateListener() {
		// add state event listener
		stateChoice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Fires for every selection change, including those made by loadCompany or the zip
			// lookup once this listener is bound, and taxCategoryItems must be non-null by then.
			// Each call to bindStateListener adds another listener, so the update would then run
			// once per call.
			String newState = newValue, oldState = oldValue;

			// ignore an unchanged or cleared selection
			if (oldState == newState || newState == null) return;

			// Substring test against the comma-separated text; for example, "NJ" gives true and
			// "NY" gives false.
			boolean isNewStateSUTA = ("AK,NJ,PA".contains(newState));
			
			// update the employee SUTA category for the selected state
			for (CompanyTaxCategoryModel m : taxCategoryItems) {
				// Only the row with the employee SUTA tax id is changed, and the loop stops after
				// the first such row.
				if (m.getTaxId() != TaxBaseCategory.SUTAEmployee.ID) continue;
				m.setTaxSelected(isNewStateSUTA);
				// Starting values: zero rate and zero wage base for the listed states, null for
				// all others, so choosing another state clears the row's Q1 value and wage base.
				BigDecimal rate = isNewStateSUTA ? Consts.ZeroRate : null;
				BigDecimal wage = isNewStateSUTA ? Consts.ZeroDollar : null;
				if (isNewStateSUTA) {
					// Looks up the state's SUTA record by its abbreviation; when none exists, the
					// zero values stay.
					TaxSutaDao dao = (TaxSutaDao) DbService.getInstance().findRecordById(TaxSutaDao.class, newState);
					if (dao != null) {
						// The stored rate is a percentage, so it is divided by 100 (for example,
						// 0.425 becomes 0.00425); a missing rate becomes ZeroRate.
						rate = dao.getEmployeeRate();
						if (rate == null) 
							rate = Consts.ZeroRate;
						else
							rate = rate.divide(BigDecimal.valueOf(100d));
						// The wage base is taken as stored and may be null.
						wage = dao.getWageBase();
					}
				}
				// Writes only into the row's dao; the SUTA employer fields on screen are left
				// unchanged.
				m.getDao().setTaxValueQ1(rate);
				m.getDao().setWageBase(wage);
				break;
			}
		});		
	}
	
}
