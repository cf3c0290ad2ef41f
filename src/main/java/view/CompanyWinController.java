/*
 * Backs the company window: it shows one company's address, tax, bank and category data, and it
 * routes every change through modal dialogs or record deletes. initialize sets up the three
 * category tables, the state and fiscal-month choices, the selection listeners that enable the
 * Delete and Update buttons, and a ZIP lookup. It then shows GLB.COMPANY, or opens the new-company
 * dialog when there is none. Each handler runs a dialog or a delete, re-runs GLB.init(), and
 * rebuilds the affected observable list from the GLB lists. The company field and the three lists
 * are shared state, and the tax list must be loaded before fillTaxFields, which searches it.
 */
package view;

import base.StateEnum;
import base.TaxBaseCategory;

import dbaccess.CompanyDao;
import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.PostalCode;
import dbaccess.StateDao;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import model.AddressHelper;
import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;
import model.GLB;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

/**
 * The Controller class for the Company window.
 */
public class CompanyWinController {

    /**
     * The FXMLLoader injects the resource bundle here and, below, the URL the FXML was loaded
     * from, just as it injects the annotated controls.
     */
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    // Company Data Tab
    /*------------------*/
    @FXML
    private Button newCompanyButton;

    @FXML
    private Button editCompanyButton;

    @FXML
    private Button importCompanyButton;

    @FXML
    private Button cloneCompanyButton;

    @FXML
    private TextField companyName;

    @FXML
    private TextField address1;

    @FXML
    private TextField address2;

    @FXML
    private TextField zipCode;

    @FXML
    private TextField city;

    @FXML
    private ChoiceBox<String> stateChoice;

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

    // Tax Information Tab
    /*--------------------*/
    @FXML
    private TextField tradeName;

    @FXML
    private ChoiceBox<String> companyTypeChoice;

    /**
     * fillTaxFields fills this field through setPlainText rather than setText, and initialize
     * registers it with UiHelper.setRequired using an extra argument of 9.
     */
    @FXML
    private MaskTextField fein;

    @FXML
    private TextField stateTaxId;

    @FXML
    private TextField payFrequency;

    @FXML
    private TextField w3ControlNumber;

    @FXML
    private TextField w3EstablishmentNumber;

    /**
     * The SDI fields mirror two tax categories: the employee pair shows the SDIEmployee category's
     * wage base and Q1 value, and the employer pair shows the same two values of the SDIEmployer
     * category.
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
    private ChoiceBox<String> kindOfEmployerChoice;

    @FXML
    private ChoiceBox<String> employmentCodeChoice;

    @FXML
    private ChoiceBox<String> taxJurisdictionCodeChoice;

    @FXML
    private ChoiceBox<String> firstFiscalMonthChoice;

    @FXML
    private CheckBox roundingFederalTax;

    @FXML
    private CheckBox roundingStateTax;

    @FXML
    private CheckBox stateIdOnPaystubs;

    @FXML
    private CheckBox hideSsnOnPaystubs;

    @FXML
    private TextField sutAccount;

    /**
     * The four quarterly SUT rate fields and the wage base show values of the SUTAEmployer tax
     * category, while sutAccount comes from the company record itself.
     */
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

    // Pay Types Tab
    /*--------------*/
    @FXML
    private TableView<CompanyPayTypeModel> payTypes;

    /**
     * This editable checkbox column is bound in initialize to each row model's selection property,
     * and it is made unsortable.
     */
    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeSelected;

    @FXML
    private TableColumn<CompanyPayTypeModel, Integer> payTypeIdCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeNameCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeAbbreviationCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, String> payRateCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeW2CodeCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, String> rateTypeCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeIsTipCol;

    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeNotInNetPayCol;

    @FXML
    private Button payTypeDeleteButton;

    @FXML
    private Button payTypeAddButton;

    @FXML
    private Button payTypeUpdateButton;

    // Taxes Tab
    /*----------*/
    @FXML
    private TableView<CompanyTaxCategoryModel> taxCategories;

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
    private Button taxDeleteButton;

    @FXML
    private Button taxAddButton;

    @FXML
    private Button taxUpdateButton;

    // Deductions Tab
    /*---------------*/
    @FXML
    private TableView<CompanyDeductionCategoryModel> deductionCategories;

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

    @FXML
    private Button deductionDeleteButton;

    @FXML
    private Button deductionAddButton;

    @FXML
    private Button deductionUpdateButton;

    // Bank Tab
    /*---------*/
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

    @FXML
    private Label dd1Error;

    @FXML
    private Label dd5Error;

    @FXML
    private Label ddOffsetError;

    // private member variables
    /*-------------------------*/
    private CompanyDao company = null;

    /**
     * loadPayTypes replaces this with a brand new list on every reload, so the table must be
     * pointed at the new instance with setItems each time. It stays null until the first load.
     */
    private ObservableList<CompanyPayTypeModel> payTypeList = null;
    /**
     * loadTaxCategories rebuilds this list. findTaxDaoById searches it, so it must be loaded
     * before fillTaxFields runs.
     */
    private ObservableList<CompanyTaxCategoryModel> taxCategoryList = null;
    /**
     * loadDeductionCategories rebuilds this list on each reload, and the deduction table is then
     * re-pointed at it.
     */
    private ObservableList<CompanyDeductionCategoryModel> deductionCategoryList = null;

    /**
     * initialize fills this list once, from the database states or from StateEnum names, and
     * stateChoice uses it directly as its items list.
     */
    private ObservableList<String> stateList = FXCollections.observableArrayList();

    /**
     * The FXMLLoader calls this after injection. Order matters here: columns, choices and
     * listeners are set up before any data is loaded, and the company data comes last, either from
     * GLB.COMPANY or through the new-company dialog.
     */
    @FXML
    void initialize() {
        // These checks run only when the JVM is started with assertions enabled (-ea). Otherwise a
        // missing fx:id shows up later as a NullPointerException at first use.
        assert newCompanyButton != null : "fx:id=\"newCompany\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert editCompanyButton != null : "fx:id=\"editCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert importCompanyButton != null : "fx:id=\"importCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert cloneCompanyButton != null : "fx:id=\"cloneCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactFirstName != null : "fx:id=\"contactFirstName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactLastName != null : "fx:id=\"contactLastName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert tradeName != null : "fx:id=\"tradeName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert companyTypeChoice != null : "fx:id=\"companyTypeChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateTaxId != null : "fx:id=\"stateId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payFrequency != null : "fx:id=\"payFrequency\" was not injected: check your FXML file 'CompanyPane.fxml'.";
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
        assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeIsTipCol != null : "fx:id=\"payTypeIsTipCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeNotInNetPayCol != null : "fx:id=\"payTypeNotInNetPayCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeDeleteButton != null : "fx:id=\"payTypeDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeAddButton != null : "fx:id=\"payTypeAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeUpdateButton != null : "fx:id=\"payTypeUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxCategories != null : "fx:id=\"taxCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxIdCol != null : "fx:id=\"taxIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxTitleCol != null : "fx:id=\"taxTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxPaidByCol != null : "fx:id=\"taxPaidByCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxW2Box19Col != null : "fx:id=\"taxW2Box19Col\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxDeleteButton != null : "fx:id=\"taxDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxAddButton != null : "fx:id=\"taxAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxUpdateButton != null : "fx:id=\"taxUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionCategories != null : "fx:id=\"deductionCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionIdCol != null : "fx:id=\"deductionIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionAbbreviationCol != null : "fx:id=\"deductionAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTypeCol != null : "fx:id=\"deductionTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionDeleteButton != null : "fx:id=\"deductionDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionAddButton != null : "fx:id=\"deductionAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionUpdateButton != null : "fx:id=\"deductionUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateDestination != null : "fx:id=\"immediateDestination\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateDestinationName != null : "fx:id=\"immediateDestinationName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateOrigin != null : "fx:id=\"immediateOrigin\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateOriginName != null : "fx:id=\"immediateOriginName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5CompanyId != null : "fx:id=\"dd5CompanyId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5CompanyName != null : "fx:id=\"dd5CompanyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5ODFI != null : "fx:id=\"dd5ODFI\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetAccountNumber != null : "fx:id=\"offsetAccountNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetDescription != null : "fx:id=\"offsetDescription\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetId != null : "fx:id=\"offsetId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetRoutingNumber != null : "fx:id=\"offsetRoutingNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd1Error != null : "fx:id=\"dd1Error\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5Error != null : "fx:id=\"dd5Error\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert ddOffsetError != null : "fx:id=\"ddOffsetError\" was not injected: check your FXML file 'CompanyPane.fxml'.";

        // This is a local alias for this, used below and inside the lambdas to reach the
        // controller's fields.
        CompanyWinController controller = this;

        // The value factory returns the row model's own selection observable rather than a copy,
        // so a CheckBoxTableCell can write a toggled box back into the model. The boxes respond to
        // clicks only when the column, and the TableView itself, are editable.
        controller.payTypeSelected
                .setCellValueFactory(pt -> pt.getValue().isPayTypeSelected());
        controller.payTypeSelected
                .setCellFactory(CheckBoxTableCell.forTableColumn(controller.payTypeSelected));
        controller.payTypeSelected
                .setEditable(true);
        controller.payTypeSelected
                .setSortable(false);

        // PropertyValueFactory resolves each name by reflection, looking first for a
        // payTypeIdProperty() method and then for a getPayTypeId() getter on the model. A name
        // that matches neither leaves the column blank with no error, so these strings must follow
        // any rename in the model classes.
        controller.payTypeIdCol
                .setCellValueFactory(new PropertyValueFactory<>("payTypeId"));
        controller.payTypeNameCol
                .setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        controller.payRateCol
                .setCellValueFactory(new PropertyValueFactory<>("payRate"));
        controller.payTypeAbbreviationCol
                .setCellValueFactory(new PropertyValueFactory<>("payTypeAbbreviation"));
        controller.payTypeW2CodeCol
                .setCellValueFactory(new PropertyValueFactory<>("payTypeW2Code"));
        controller.rateTypeCol
                .setCellValueFactory(new PropertyValueFactory<>("rateType"));
        controller.payTypeIsTipCol
                .setCellValueFactory(new PropertyValueFactory<>("isReportedTips"));
        controller.payTypeNotInNetPayCol
                .setCellValueFactory(new PropertyValueFactory<>("isOmittedFromNetPay"));
        // Inline CSS aligns the pay rate cells to the right and the rate type and two flag columns
        // to the centre.
        controller.payRateCol.setStyle("-fx-alignment: CENTER-RIGHT;");
        controller.rateTypeCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeIsTipCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeNotInNetPayCol.setStyle("-fx-alignment: CENTER;");

        // This follows the pay type checkbox column: the model's own observable backs each box, so
        // a toggle reaches the tax model.
        controller.taxSelected
                .setCellValueFactory(ct -> ct.getValue().isTaxSelected());
        controller.taxSelected
                .setCellFactory(CheckBoxTableCell.forTableColumn(controller.taxSelected));
        controller.taxSelected
                .setEditable(true);
        controller.taxSelected
                .setSortable(false);

        // These names must match accessors on CompanyTaxCategoryModel. For example,
        // "isUsedOnW2Box19" resolves to isUsedOnW2Box19Property() or getIsUsedOnW2Box19().
        controller.taxIdCol
                .setCellValueFactory(new PropertyValueFactory<>("taxId"));
        controller.taxTitleCol
                .setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
        controller.taxPaidByCol
                .setCellValueFactory(new PropertyValueFactory<>("paidBy"));
        controller.taxW2Box19Col
                .setCellValueFactory(new PropertyValueFactory<>("isUsedOnW2Box19"));

        // This is the same checkbox setup again, this time writing into each deduction model's
        // selection property.
        controller.deductionSelected
                .setCellValueFactory(dc -> dc.getValue().isDeductionSelected());
        controller.deductionSelected
                .setCellFactory(CheckBoxTableCell.forTableColumn(controller.deductionSelected));
        controller.deductionSelected
                .setEditable(true);
        controller.deductionSelected
                .setSortable(false);

        // These names must match accessors on CompanyDeductionCategoryModel. "deductionMethod"
        // fills the type column and "abbreviation" fills the abbreviation column.
        controller.deductionIdCol
                .setCellValueFactory(new PropertyValueFactory<>("deductionId"));
        controller.deductionTitleCol
                .setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));
        controller.deductionAbbreviationCol
                .setCellValueFactory(new PropertyValueFactory<>("abbreviation"));
        controller.deductionTypeCol
                .setCellValueFactory(new PropertyValueFactory<>("deductionMethod"));

        // The three company types are fixed strings. fillTaxFields later sets the stored federal
        // company type as the value, so a stored value lines up with a listed entry only when it
        // equals one of these strings exactly.
        controller.companyTypeChoice
                .getItems()
                .addAll("Regular (Form 941)","Annual (Form 941)","Agricultural (Form 943)");

        // State abbreviations come from the database when a connection exists. Without one, the
        // StateEnum constant names fill the list, so the choice box still offers states. Either
        // way the entries are appended to stateList, which starts empty for each controller
        // instance.
        if (DbService.getInstance().isConnected()) {
            List<StateDao> stateDaos = DbService.getInstance().findStates();
            stateDaos.forEach(state -> {
                controller.stateList.add(state.getStateAbbrev());
            });
            controller.stateChoice.setItems(controller.stateList);
        }
        else {
            for(StateEnum se : StateEnum.values())
            {
                controller.stateList.add(se.name());
            }
            controller.stateChoice.setItems(controller.stateList);
        }

        // January is the default so that a new form has a first fiscal month. fillTaxFields
        // overwrites it with the stored month when a company is loaded.
        controller.firstFiscalMonthChoice
                .getItems()
                .addAll("January","February","March","April","May","June",
                        "July","August","September","October","November","December");
        controller.firstFiscalMonthChoice
                .setValue("January");

        // Delete and Update are enabled only for a pay type whose id is greater than the number of
        // entries in GLB.PAYTYPES. For example, with 20 pay types loaded, selecting id 25 enables
        // both buttons, while selecting id 12 or clearing the selection disables them. The delete
        // handler applies its own separate check against 1000.
        controller.payTypes
                .getSelectionModel()
                .selectedItemProperty()
                .addListener( (observable, oldValue, newValue) -> {
                    CompanyPayTypeModel model = (CompanyPayTypeModel) newValue;
                    if (model != null && model.getPayTypeId() > GLB.PAYTYPES.size())
                    {
                        controller.payTypeDeleteButton.setDisable(false);
                        controller.payTypeUpdateButton.setDisable(false);
                    }
                    else
                    {
                        controller.payTypeDeleteButton.setDisable(true);
                        controller.payTypeUpdateButton.setDisable(true);
                    }
                });

        // The tax buttons use the same gating, but the threshold is TaxBaseCategory.size rather
        // than the length of the loaded list, so adding custom taxes does not move it.
        controller.taxCategories
                .getSelectionModel()
                .selectedItemProperty()
                .addListener( (observable, oldValue, newValue) -> {
                    CompanyTaxCategoryModel model = (CompanyTaxCategoryModel) newValue;
                    if (model != null && model.getTaxId() > TaxBaseCategory.size)
                    {
                        controller.taxDeleteButton.setDisable(false);
                        controller.taxUpdateButton.setDisable(false);
                    }
                    else
                    {
                        controller.taxDeleteButton.setDisable(true);
                        controller.taxUpdateButton.setDisable(true);
                    }
                });

        // The deduction buttons use the count of GLB.DEDUCTIONS as the threshold, as the pay types
        // do, so the threshold grows as deductions are added.
        controller.deductionCategories
                .getSelectionModel()
                .selectedItemProperty()
                .addListener( (observable, oldValue, newValue) -> {
                    CompanyDeductionCategoryModel model = (CompanyDeductionCategoryModel) newValue;
                    if (model != null && model.getDeductionId() > GLB.DEDUCTIONS.size())
                    {
                        controller.deductionDeleteButton.setDisable(false);
                        controller.deductionUpdateButton.setDisable(false);
                    }
                    else
                    {
                        controller.deductionDeleteButton.setDisable(true);
                        controller.deductionUpdateButton.setDisable(true);
                    }
                });

        // Every Delete and Update button starts disabled, because the listeners above fire only
        // when the selection changes and nothing is selected yet.
        controller.payTypeDeleteButton.setDisable(true);
        controller.payTypeUpdateButton.setDisable(true);
        controller.taxDeleteButton.setDisable(true);
        controller.taxUpdateButton.setDisable(true);
        controller.deductionDeleteButton.setDisable(true);
        controller.deductionUpdateButton.setDisable(true);

        // These controls are registered with UiHelper.setRequired. They cover the company name,
        // address, state, ZIP and the federal and state tax identifiers, plus pay frequency and
        // fiscal month.
        UiHelper.setRequired(controller.companyTypeChoice);
        UiHelper.setRequired(controller.companyName);
        UiHelper.setRequired(controller.address1);
        UiHelper.setRequired(controller.city);
        UiHelper.setRequired(controller.stateChoice);
        UiHelper.setRequired(controller.zipCode);
        UiHelper.setRequired(controller.fein, 9);
        UiHelper.setRequired(controller.stateTaxId);
        UiHelper.setRequired(controller.payFrequency);
        UiHelper.setRequired(controller.firstFiscalMonthChoice);

        // Zip code: digits only, up to five; a full code fills in city and state
        controller.zipCode.textProperty().addListener((observable, oldValue, newValue) -> {
            // This returns early on null text, so the match and length checks below never
            // dereference null.
            if (newValue == null) return;
            // matches() must consume the whole text, so the reluctant {0,5}? still accepts exactly
            // 0 to 5 digits. Text such as "12a" or a sixth digit is undone by writing oldValue
            // back, and that write fires this listener again with the earlier text.
            if (!newValue.matches("\\d{0,5}?")) {
                zipCode.setText(oldValue);
            }
            // The lookup runs on the five-character text as typed. For "12345",
            // AddressHelper.findPostalCode is asked for that code. A known code sets both city and
            // state, and a null result leaves both fields untouched.
            if (newValue.length() == 5) {
                PostalCode pc = AddressHelper.getInstance().findPostalCode(newValue);
                if (pc != null) {
                    city.setText(pc.getCity());
                    stateChoice.setValue(pc.getState());
                }
            }
        });
        // The lists must be loaded before bindTableItems, because fillTaxFields looks up tax
        // categories in taxCategoryList. Without a company, the new-company dialog opens at once,
        // and its reload fills the window if a company exists afterwards.
        controller.company = GLB.COMPANY;
        if (this.company != null) {
            loadTaxCategories();
            loadPayTypes();
            loadDeductionCategories();
            bindTableItems();
        }
        else {
            onClickNewCompanyButton(null);
        }
    }

    /**
     * This fills the form fields from company and then points each table at the freshly built
     * lists. All three load methods must have run first, or the tables receive null or stale
     * lists.
     */
    private void bindTableItems() {
        fillCompanyFields();
        fillBankFields();
        fillTaxFields();
        payTypes.setItems(payTypeList);
        taxCategories.setItems(taxCategoryList);
        deductionCategories.setItems(deductionCategoryList);
    }

    /**
     * This copies the address and contact data from the company record. It also sets the four
     * immediate destination and origin values, which fillBankFields sets again right after.
     */
    private void fillCompanyFields() {
        companyName.setText(company.getCompanyName());
        address1.setText(company.getAddress1());
        address2.setText(company.getAddress2());
        city.setText(company.getCity());
        stateChoice.setValue(company.getState());
        zipCode.setText(company.getZipCode());
        email.setText(company.getEmail());
        contactFirstName.setText(company.getContactFirstName());
        contactLastName.setText(company.getContactLastName());
        phoneNumber.setText(company.getPhoneNumber());
        faxNumber.setText(company.getFaxNumber());
        immediateDestination.setText(company.getImmediateDestination());
        immediateDestinationName.setText(company.getImmediateDestinationName());
        immediateOrigin.setText(company.getImmediateOrigin());
        immediateOriginName.setText(company.getImmediateOriginName());
    }

    /**
     * This copies the direct deposit settings from the company record, including the balanced-file
     * flag and the offset routing, account, description and id values.
     */
    private void fillBankFields() {
        immediateDestination.setText(company.getImmediateDestination());
        immediateDestinationName.setText(company.getImmediateDestinationName());
        immediateOrigin.setText(company.getImmediateOrigin());
        immediateOriginName.setText(company.getImmediateOriginName());
        dd5CompanyId.setText(company.getDd5CompanyId());
        dd5CompanyName.setText(company.getDd5CompanyName());
        dd5ODFI.setText(company.getDd5ODFI());
        isBalancedFile.setSelected(company.getDdIsBalancedFile());
        offsetRoutingNumber.setText(company.getDdOffsetRoutingNumber());
        offsetAccountNumber.setText(company.getDdOffsetAccountNumber());
        offsetDescription.setText(company.getDdOffsetDescription());
        offsetId.setText(company.getDdOffsetId());
    }

    /**
     * This requires taxCategoryList to contain the SUTAEmployer, SDIEmployee and SDIEmployer
     * categories. findTaxDaoById returns null for a missing id, and its results below are used
     * without a null check.
     */
    private void fillTaxFields() {

        companyTypeChoice.setValue(company.getFederalCompanyType());
        fein.setPlainText(company.getFederalEmployerIdNumber());
        stateTaxId.setText(company.getStateIdNumber());
        payFrequency.setText(company.getPayFrequency());
        tradeName.setText(company.getFederalTradeName());
        w3ControlNumber.setText(company.getFedW3ControlNumber());
        w3EstablishmentNumber.setText(company.getFedW3EstablishmentNumber());
        otherEin.setText(company.getFedW3OtherEinUsedThisYear());
        employmentCodeChoice.setValue(company.getEmploymentCode());
        kindOfEmployerChoice.setValue(company.getKindOfEmployer());
        taxJurisdictionCodeChoice.setValue(company.getTaxJurisdictionCode());
        firstFiscalMonthChoice.setValue(company.getStateFirstFiscalMonth());
        roundingFederalTax.setSelected(company.getFederalDoesRounding());
        roundingStateTax.setSelected(company.getStateDoesRounding());
        stateIdOnPaystubs.setSelected(company.getIsStateIdOnPaystub());
        // The checkbox is worded as hiding, so the stored flag is inverted: a company that does
        // not show the SSN on paystubs gets a checked box.
        hideSsnOnPaystubs.setSelected(!company.getIsSSNOnPaystub());

        // SUT rates are kept per quarter, with one field for each of Q1 to Q4, whereas the SDI
        // fields below show only the Q1 value and the wage base of their categories.
        // Utils.BigDecimalToString turns each stored decimal into field text.
        CompanyTaxCategoryDao tax = findTaxDaoById(TaxBaseCategory.SUTAEmployer.ID);
        sutAccount.setText(company.getSuiAccountNumber());
        sutRateQ1.setText(Utils.BigDecimalToString(tax.getTaxValueQ1()));
        sutRateQ2.setText(Utils.BigDecimalToString(tax.getTaxValueQ2()));
        sutRateQ3.setText(Utils.BigDecimalToString(tax.getTaxValueQ3()));
        sutRateQ4.setText(Utils.BigDecimalToString(tax.getTaxValueQ4()));
        sutWageBase.setText(Utils.BigDecimalToString(tax.getWageBase()));

        CompanyTaxCategoryDao taxEmp = findTaxDaoById(TaxBaseCategory.SDIEmployee.ID);
        sdiWageBaseEmployee.setText(Utils.BigDecimalToString(taxEmp.getWageBase()));
        sdiRateEmployee.setText(Utils.BigDecimalToString(taxEmp.getTaxValueQ1()));

        CompanyTaxCategoryDao taxEmployer = findTaxDaoById(TaxBaseCategory.SDIEmployer.ID);
        sdiWageBaseEmployer.setText(Utils.BigDecimalToString(taxEmployer.getWageBase()));
        sdiRateEmployer.setText(Utils.BigDecimalToString(taxEmployer.getTaxValueQ1()));
    }

    /**
     * This re-runs GLB.init(), re-reads GLB.COMPANY, then rebuilds all three lists and refills
     * every field. If no company exists afterwards, nothing is reloaded and the window keeps what
     * it showed before.
     */
    private void reloadCompany() {
        GLB.init();
        company = GLB.COMPANY;
        if (this.company != null) {
            loadTaxCategories();
            loadPayTypes();
            loadDeductionCategories();
            bindTableItems();
        }
    }

    /**
     * This opens the add dialog with no record to edit and reloads once runEditDialog returns.
     * initialize also calls it with a null event when no company is loaded, so it must not rely on
     * the event.
     */
    @FXML
    void onClickNewCompanyButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/CompanyAddDialog.fxml",null);
        reloadCompany();
    }

    /**
     * This opens the clone dialog, then does a full reload so the window shows whatever company
     * GLB.COMPANY holds afterwards.
     */
    @FXML
    void onClickCloneCompanyButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/CompanyCloneDialog.fxml", null);
        reloadCompany();
    }

    /**
     * This opens the company edit dialog with no record argument, then does a full reload so the
     * edited values appear in every tab.
     */
    @FXML
    void onClickEditCompanyButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/CompanyEditDialog.fxml", null);
        reloadCompany();
    }

    /**
     * Besides the usual reload, a successful import also reloads the main window with the company
     * name, but only when a company is present after the reload.
     */
    @FXML
    void onClickImportCompanyButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/CompanyImportDialog.fxml", null);
        reloadCompany();
        if (company != null) {
            UiService.getInstance()
                    .reloadMainWin(company.getCompanyName());
        }
    }

    /**
     * After the dialog, GLB.init() runs again because loadPayTypes copies from GLB.PAYTYPES.
     * setItems is needed because loadPayTypes replaces payTypeList with a new list instead of
     * changing the one the table holds.
     */
    @FXML
    void onClickAddPayTypeButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/PayTypeDialog.fxml", null);
        /* reload */
        GLB.init();
        loadPayTypes();
        payTypes.setItems(payTypeList);
        payTypes.refresh();
    }

    /**
     * The guards run in order: no selection, a built-in id below 1000, use in paychecks counted by
     * a named query, then user confirmation. Rows are removed only after all of them pass. A null
     * pay type id skips the built-in test and goes on to the count query.
     */
    @FXML
    void onClickDeletePayTypeButton(MouseEvent event) {
        CompanyPayTypeModel model = (CompanyPayTypeModel) payTypes.getSelectionModel().getSelectedItem();
        if ( model == null) {
            UiService.alert("Delete Pay Type", "No Pay Type record selected");
            return;
        }
        if (model.getPayTypeId() != null && model.getPayTypeId()<1000) {
            UiService.alert("Delete Pay Type", "You cannot delete a builtin pay type record");
            return;
        }
        // getRecordCountById runs the named query for this id, and any count above zero blocks the
        // delete.
        long pickListCount = DbService.getInstance().getRecordCountById("query_check_pay_type_count", model.getPayTypeId());
        if (pickListCount>0) {
            UiService.alert("Delete pay type", "You cannot delete a pay type used in paychecks");
            return;
        }
        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Pay Type - \"" + model.getPayTypeName() + "\"?")) {
            return;
        }
        // Rows that refer to this pay type are deleted before the pay type row itself, so no
        // remaining row points at the removed id. These are its deduction and tax exemptions, its
        // aliases and its employee assignments.
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeDeductionExemption_for_payType", model.getPayTypeId());
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeTaxExemption_for_payType", model.getPayTypeId());
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeAlias_for_payType", model.getPayTypeId());
        DbService.getInstance().deleteRecordsForId("query_delete_EmployeePayType_for_payType", model.getPayTypeId());
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayType", model.getPayTypeId());
        /* reload */
        GLB.init();
        loadPayTypes();
        payTypes.setItems(payTypeList);
        payTypes.refresh();
    }

    /**
     * This assumes a row is selected, because model is used without a check. The Update button is
     * enabled only by the selection listener, and only for a non-null row above the built-in
     * threshold. The dialog receives that row's dao to edit.
     */
    @FXML
    void onClickUpdatePayTypeButton(MouseEvent event) {
        CompanyPayTypeModel model = (CompanyPayTypeModel) payTypes.getSelectionModel().getSelectedItem();
        UiService.getInstance()
                .runEditDialog("/view/fxml/PayTypeDialog.fxml", model.getDao());
        /* reload */
        GLB.init();
        loadPayTypes();
        payTypes.setItems(payTypeList);
        payTypes.refresh();
    }

    /**
     * This uses the same reload sequence as the pay type handlers: run the dialog, re-run
     * GLB.init(), rebuild taxCategoryList and re-point the table at it.
     */
    @FXML
    void onClickAddTaxButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/TaxDialog.fxml", null);
        /* reload */
        GLB.init();
        loadTaxCategories();
        taxCategories.setItems(taxCategoryList);
        taxCategories.refresh();
    }

    /**
     * The guards follow the pay type deletion order: selection, built-in id below 1000, a paycheck
     * usage count, then confirmation.
     */
    @FXML
    void onClickDeleteTaxButton(MouseEvent event) {
        CompanyTaxCategoryModel model = (CompanyTaxCategoryModel) taxCategories.getSelectionModel().getSelectedItem();
        if ( model == null) {
            UiService.alert("Delete Tax", "No tax record selected");
            return;
        }
        if (model.getTaxId()<1000) {
            UiService.alert("Delete Tax", "You cannot delete a builtin tax");
            return;
        }
        long emps = DbService.getInstance().getRecordCountById("query_check_tax_count", model.getTaxId());
        if (emps>0) {
            UiService.alert("Delete Tax", "You cannot delete a tax category used in paychecks");
            return;
        }
        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Tax - \"" + model.getTaxTitle() + "\"?")) {
            return;
        }
        // The deduction and pay type exemptions and the employee links tied to this tax are
        // removed first. The tax itself is then deleted through its dao with deleteRecord rather
        // than by a named query.
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyDeductionTaxExemption_for_tax", model.getTaxId());
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeTaxExemption_for_tax", model.getTaxId());
        DbService.getInstance().deleteRecordsForId("query_delete_EmployeeTaxCategory_for_tax", model.getTaxId());
        DbService.getInstance().deleteRecord(model.getDao());
        /* reload */
        GLB.init();
        loadTaxCategories();
        taxCategories.setItems(taxCategoryList);
        taxCategories.refresh();
    }

    /**
     * As with pay types, this relies on a selected row, since model.getDao() is called without a
     * null check, and then it reloads the tax list.
     */
    @FXML
    void onClickUpdateTaxButton(MouseEvent event) {
        CompanyTaxCategoryModel model = (CompanyTaxCategoryModel) taxCategories.getSelectionModel().getSelectedItem();
        UiService.getInstance()
                .runEditDialog("/view/fxml/TaxDialog.fxml", model.getDao());
        /* reload */
        GLB.init();
        loadTaxCategories();
        taxCategories.setItems(taxCategoryList);
        taxCategories.refresh();
    }

    /**
     * Deductions follow the same sequence: selection check, built-in id below 1000, usage count in
     * paychecks, confirmation, then dependent rows before the record.
     */
    @FXML
    void onClickDeleteDeductionButton(MouseEvent event) {
        CompanyDeductionCategoryModel model = (CompanyDeductionCategoryModel) deductionCategories.getSelectionModel().getSelectedItem();
        if ( model == null) {
            UiService.alert("Delete Deduction", "No deduction record selected");
            return;
        }
        if (model.getDeductionId()<1000) {
            UiService.alert("Delete Deduction", "You cannot delete a builtin deduction");
            return;
        }
        long emps = DbService.getInstance().getRecordCountById("query_check_deduction_count", model.getDeductionId());
        if (emps>0) {
            UiService.alert("Delete Deduction Category", "You cannot delete a deduction category used in paychecks");
            return;
        }
        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Deduction - \"" + model.getDeductionTitle() + "\"?")) {
            return;
        }
        // The tax and pay type exemptions and the employee assignments for this deduction go
        // first, then the deduction itself through deleteRecord on its dao.
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyDeductionTaxExemption_for_deduction", model.getDeductionId());
        DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeDeductionExemption_for_deduction", model.getDeductionId());
        DbService.getInstance().deleteRecordsForId("query_delete_EmployeeDeductionCategory_for_deduction", model.getDeductionId());
        DbService.getInstance().deleteRecord(model.getDao());
        /* reload */
        GLB.init();
        loadDeductionCategories();
        deductionCategories.setItems(deductionCategoryList);
        deductionCategories.refresh();
    }

    /**
     * This adds a deduction through the dialog, then rebuilds deductionCategoryList from the
     * refreshed GLB.DEDUCTIONS and re-points the table at it.
     */
    @FXML
    void onClickAddDeductionButton(MouseEvent event) {
        UiService.getInstance()
                .runEditDialog("/view/fxml/DeductionDialog.fxml", null);
        /* reload */
        GLB.init();
        loadDeductionCategories();
        deductionCategories.setItems(deductionCategoryList);
        deductionCategories.refresh();
    }

    /**
     * This needs a selected row, because model is used without a check, and it passes that row's
     * dao to the deduction dialog for editing.
     */
    @FXML
    void onClickUpdateDeductionButton(MouseEvent event) {
        CompanyDeductionCategoryModel model = (CompanyDeductionCategoryModel) deductionCategories.getSelectionModel().getSelectedItem();
        UiService.getInstance()
                .runEditDialog("/view/fxml/DeductionDialog.fxml", model.getDao());
        /* reload */
        GLB.init();
        loadDeductionCategories();
        deductionCategories.setItems(deductionCategoryList);
        deductionCategories.refresh();
    }

    /**
     * Each dao in GLB.TAXES is wrapped in a new model, and taxCategoryList is replaced with a new
     * observable list. The cast through a raw List is what the unchecked suppression covers, and a
     * ClassCastException is thrown in the loop if an element is not a CompanyTaxCategoryDao.
     */
    @SuppressWarnings("unchecked")
    private void loadTaxCategories() {
        List<CompanyTaxCategoryModel> modelList = new ArrayList<>();
        List<CompanyTaxCategoryDao> taxList = (List<CompanyTaxCategoryDao>) (List) GLB.TAXES;
        for (CompanyTaxCategoryDao dao : taxList) {
            modelList.add(new CompanyTaxCategoryModel(dao));
        }
        taxCategoryList = FXCollections.observableArrayList( modelList );
    }

    /**
     * This builds a new payTypeList from GLB.PAYTYPES, one CompanyPayTypeModel per dao in the same
     * order. The raw List cast is checked only as each element is read in the loop.
     */
    @SuppressWarnings("unchecked")
    private void loadPayTypes() {
        List<CompanyPayTypeModel> modelList = new ArrayList<>();
        List<CompanyPayTypeDao> payTypeDaos = (List<CompanyPayTypeDao>) (List) GLB.PAYTYPES;
        for (CompanyPayTypeDao dao : payTypeDaos) {
            modelList.add(new CompanyPayTypeModel(dao));
        }
        payTypeList = FXCollections.observableArrayList( modelList );
    }

    /**
     * This builds a new deductionCategoryList from GLB.DEDUCTIONS, one model per dao in the same
     * order, using the same raw List cast as the other loaders.
     */
    @SuppressWarnings("unchecked")
    private void loadDeductionCategories() {
        List<CompanyDeductionCategoryModel> modelList = new ArrayList<>();
        List<CompanyDeductionCategoryDao> deductionList = (List<CompanyDeductionCategoryDao>) (List) GLB.DEDUCTIONS;
        for (CompanyDeductionCategoryDao dao : deductionList) {
            modelList.add(new CompanyDeductionCategoryModel(dao));
        }
        deductionCategoryList = FXCollections.observableArrayList( modelList );
    }

    /**
     * This searches taxCategoryList from the start and returns the dao of the first model with the
     * given id, or null when none matches. taxCategoryList must already be loaded, since a null
     * list throws in the for loop.
     */
    private CompanyTaxCategoryDao findTaxDaoById(int id) {
        for(CompanyTaxCategoryModel model : this.taxCategoryList) {
            if (id == model.getTaxId()) {
                return model.getDao();
            }
        }
        return null;
    }

}
