/*
 * Controller for editing the currently selected company (GLB.COMPANY) together with its pay types,
 * tax categories and deduction categories. initDialog throws PRSException code 101 when no company
 * is selected. It binds FINISH to formValidator and adds selection listeners that enable Update
 * and Delete only for rows whose id is above a threshold. Each add, update or delete handler opens
 * a sub-dialog or deletes rows, then calls GLB.init(), rebuilds its model list from the GLB lists
 * and swaps it into the table. saveChanges writes the company and then the active flags. dao,
 * formValidator, the tables and their item lists come from CompanyAbstractDialogController.
 */
package view;

import base.PRSException;
import base.TaxBaseCategory;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompanyEditDialogController extends CompanyAbstractDialogController {
	private static Logger logger = LogManager.getLogger(CompanyEditDialogController.class);
	
	@FXML
	protected DialogPane companyEditPane;
	
	/**
	 * Update and Delete buttons start disabled and are toggled by the selection listeners; the Add
	 * buttons are never disabled here.
	 */
	@FXML
    private Button payTypeDeleteButton;

    @FXML
    private Button payTypeAddButton;

    @FXML
    private Button payTypeUpdateButton;

    @FXML
    private Button taxDeleteButton;

    @FXML
    private Button taxAddButton;

    @FXML
    private Button taxUpdateButton;

    @FXML
    private Button deductionDeleteButton;

    @FXML
    private Button deductionAddButton;

    @FXML
    private Button deductionUpdateButton;

	@Override
	public void initDialog(Object param) throws PRSException {
		// The inherited dao is the shared GLB.COMPANY object itself, so saving writes through that
		// same instance.
		dao = GLB.COMPANY;
		if(dao == null) {
			throw new PRSException("Error Editing Company", "Company not selected yet.", 101);
		}
		
		Button okButton = (Button)companyEditPane.lookupButton(ButtonType.FINISH);
		
		Stage dialogStage = (Stage)companyEditPane.getScene().getWindow();
		dialogStage.setTitle("Update Company Information");

		okButton.setDefaultButton(false);
		
		// binding disable property of OK button
		okButton.disableProperty().bind(formValidator);
		
		// bind selection listener for edit button
		payTypes.getSelectionModel().selectedItemProperty().addListener(
			(option, oldValue, newValue) -> {
				CompanyPayTypeModel ptModel = newValue;
				// Buttons are enabled when the id exceeds the number of loaded pay types. With 20
				// pay types in GLB.PAYTYPES, id 21 enables them and id 5 does not. The delete
				// handler still applies its own check for ids below 1000.
				if(ptModel != null && ptModel.getPayTypeId().intValue() > GLB.PAYTYPES.size()) {
					payTypeDeleteButton.setDisable(false);
					payTypeUpdateButton.setDisable(false);
				} else { // disable buttons
					payTypeDeleteButton.setDisable(true);
					payTypeUpdateButton.setDisable(true);
				}
		});
		
		taxCategories.getSelectionModel().selectedItemProperty().addListener(
			(option, oldValue, newValue) -> {
				CompanyTaxCategoryModel taxModel = newValue;
				// Tax rows use the fixed TaxBaseCategory.size as the threshold rather than the
				// list size.
				if(taxModel != null && taxModel.getTaxId() > TaxBaseCategory.size) {
					taxDeleteButton.setDisable(false);
					taxUpdateButton.setDisable(false);
				} else { // disable buttons
					taxDeleteButton.setDisable(true);
					taxUpdateButton.setDisable(true);
				}
		});

		deductionCategories.getSelectionModel().selectedItemProperty().addListener(
			(option, oldValue, newValue) -> {
				CompanyDeductionCategoryModel deductionModel = newValue;
				// Deduction rows compare against the current size of GLB.DEDUCTIONS.
				if(deductionModel != null && deductionModel.getDeductionId().intValue() > GLB.DEDUCTIONS.size()) {
					deductionDeleteButton.setDisable(false);
					deductionUpdateButton.setDisable(false);
				} else { // disable buttons
					deductionDeleteButton.setDisable(true);
					deductionUpdateButton.setDisable(true);
				}
		});

		// set delete/update buttons disabled
		payTypeDeleteButton.setDisable(true);
		payTypeUpdateButton.setDisable(true);
		taxDeleteButton.setDisable(true);
		taxUpdateButton.setDisable(true);
		deductionDeleteButton.setDisable(true);
		deductionUpdateButton.setDisable(true);

		// These loaders only replace the item lists, which is why each handler below also calls
		// setItems after reloading.
		loadTaxCategories();
		loadPayTypes();
		loadDeductions();
		loadCompany();

		// The auto-complete is attached before bindStateListener runs.
		UiHelper.setAutoComplete(stateChoice);
		bindStateListener();		
	}

	/**
	 * Builds a new list with one model per GLB.TAXES entry. The table keeps showing the old list
	 * until setItems is called with the new one.
	 */
	private void loadTaxCategories() {
		List<CompanyTaxCategoryModel> taxModelList = new ArrayList<CompanyTaxCategoryModel>();
		List<CompanyTaxCategoryDao> taxes = GLB.TAXES;
		for(CompanyTaxCategoryDao tax : taxes) {
			CompanyTaxCategoryModel model = new CompanyTaxCategoryModel(tax);
			taxModelList.add(model);
		}
		taxCategoryItems = FXCollections.observableArrayList(taxModelList);
	}

	private void loadPayTypes() {
		List<CompanyPayTypeModel> payTypeModelList = new ArrayList<CompanyPayTypeModel>();
		List<CompanyPayTypeDao> payTypes = GLB.PAYTYPES;
		for(CompanyPayTypeDao payType : payTypes) {
			CompanyPayTypeModel model = new CompanyPayTypeModel(payType);
			payTypeModelList.add(model);
		}
		payTypeItems = FXCollections.observableArrayList(payTypeModelList);		
	}

	private void loadDeductions() {
		List<CompanyDeductionCategoryModel> deductionModelList = new ArrayList<CompanyDeductionCategoryModel>();
		List<CompanyDeductionCategoryDao> deductions = GLB.DEDUCTIONS;
		for(CompanyDeductionCategoryDao deduction : deductions) {
			CompanyDeductionCategoryModel model = new CompanyDeductionCategoryModel(deduction);
			deductionModelList.add(model);
		}
		deductionCategoryItems = FXCollections.observableArrayList(deductionModelList);
	}

    @SuppressWarnings("unused")
	@FXML
    void onClickAddPayTypeButton(MouseEvent event) {
		UiService uiService = UiService.getInstance();
		
		// load add pay type dialog
		uiService.runEditDialog("/view/fxml/PayTypeDialog.fxml", null);

		// Refresh sequence shared by every handler: reinitialize GLB, rebuild the models from it,
		// give the table the new list, then refresh.
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
    }

    @SuppressWarnings("unused")
	@FXML
    void onClickDeletePayTypeButton(MouseEvent event) {
    	CompanyPayTypeModel model = (CompanyPayTypeModel)payTypes.getSelectionModel().getSelectedItem();
		if(model == null) {
			UiService.alert("Delete Pay Type", "No pay type record selected");
			return;
		}
		
		// Ids below 1000 count as builtin and are refused. A null id passes this check.
		if(model.getPayTypeId() != null && model.getPayTypeId().intValue() < 1000) {
			UiService.alert("Delete Pay Type", "You cannot delete a builtin pay type record");
			return;
		}
		
		// A pay type is refused while any record counted by this query uses its id, such as a
		// paycheck.
		if(DbService.getInstance().getRecordCountById("query_check_pay_type_count", model.getPayTypeId()) > 0) {
			UiService.alert("Delete Pay Type", "You cannot delete a pay type category used in paychecks");
			return;
		}
		
		if(!UiService.confirm("Warning:", "Are you sure you want to delete the Pay Type - \"" + model.getPayTypeName() + "\"?")) {
			return;
		}

		// delete dependent records and the pay type
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeDeductionExemption_for_payType", model.getPayTypeId());
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeTaxExemption_for_payType", model.getPayTypeId());
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeAlias_for_payType", model.getPayTypeId());
		DbService.getInstance().deleteRecordsForId("query_delete_EmployeePayType_for_payType", model.getPayTypeId());
		// The pay type row is deleted only after its exemption, alias and employee rows have been
		// removed.
		DbService.getInstance().deleteRecord(model.getDao());
		
		// refresh payTypes
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
    }

    @SuppressWarnings("unused")
	@FXML
    void onClickUpdatePayTypeButton(MouseEvent event) {
		// Relies on a selection; the listener keeps this button disabled while nothing is
		// selected.
		CompanyPayTypeModel ptModel = (CompanyPayTypeModel)payTypes.getSelectionModel().getSelectedItem();

		UiService uiService = UiService.getInstance();
		
		// load edit pay type dialog
		uiService.runEditDialog("/view/fxml/PayTypeDialog.fxml", ptModel.getDao());
		
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
    }
    
    @SuppressWarnings("unused")
	@FXML
    void onClickAddTaxButton(MouseEvent event) {
		UiService uiService = UiService.getInstance();
		
		// load add tax dialog
		uiService.runEditDialog("/view/fxml/TaxDialog.fxml", null);
		
		// refresh tax categories
		GLB.init();
		loadTaxCategories();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
    }
    
    @SuppressWarnings("unused")
	@FXML
    void onClickDeleteTaxButton(MouseEvent event) {
		CompanyTaxCategoryModel taxModel = (CompanyTaxCategoryModel)taxCategories.getSelectionModel().getSelectedItem();
		if(taxModel == null) {
			UiService.alert("Delete Tax", "No tax record selected");
			return;
		}
		
		// The same builtin rule as pay types: tax ids below 1000 cannot be deleted.
		if(taxModel.getTaxId() < 1000) {
			UiService.alert("Delete Tax", "You cannot delete a builtin tax");
			return;
		}
		
		if(DbService.getInstance().getRecordCountById("query_check_tax_count", taxModel.getTaxId()) > 0) {
			UiService.alert("Delete Tax", "You cannot delete a tax category used in paychecks");
			return;
		}

		if(!UiService.confirm("Warning:", "Are you sure you want to delete the Tax - \"" + taxModel.getTaxTitle() + "\"?")) {
			return;
		}

		// delete dependent records and the tax
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyDeductionTaxExemption_for_tax", taxModel.getTaxId());
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeTaxExemption_for_tax", taxModel.getTaxId());
		DbService.getInstance().deleteRecordsForId("query_delete_EmployeeTaxCategory_for_tax", taxModel.getTaxId());
		// The tax row goes last, after deduction exemptions, pay type exemptions and employee
		// links for it are removed.
		DbService.getInstance().deleteRecord(taxModel.getDao());
		
		// refresh taxes
		GLB.init();
		loadTaxCategories();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
    }
    
    @SuppressWarnings("unused")
	@FXML
    void onClickUpdateTaxButton(MouseEvent event) {
		CompanyTaxCategoryModel taxModel = (CompanyTaxCategoryModel)taxCategories.getSelectionModel().getSelectedItem();

		UiService uiService = UiService.getInstance();
		
		// load edit tax dialog
		uiService.runEditDialog("/view/fxml/TaxDialog.fxml", taxModel.getDao());
		
		// refresh tax categories
		GLB.init();
		loadTaxCategories();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
    }

    @SuppressWarnings("unused")
	@FXML
    void onClickDeleteDeductionButton(MouseEvent event) {
		CompanyDeductionCategoryModel deductionModel = (CompanyDeductionCategoryModel)deductionCategories.getSelectionModel().getSelectedItem();
		if(deductionModel == null) {
			UiService.alert("Delete Deduction", "No deduction record selected");
			return;
		}
		
		// Deduction ids below 1000 are builtin and refused.
		if(deductionModel.getDeductionId() < 1000) {
			UiService.alert("Delete Deduction", "You cannot delete a builtin deduction");
			return;
		}
		
		if(DbService.getInstance().getRecordCountById("query_check_deduction_count", deductionModel.getDeductionId()) > 0) {
			UiService.alert("Delete Deduction", "You cannot delete a deduction category used in paychecks");
			return;
		}

		if(!UiService.confirm("Warning:", "Are you sure you want to delete the Deduction - \"" + deductionModel.getDeductionTitle() + "\"?")) {
			return;
		}

		// delete dependent records and the deduction
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyDeductionTaxExemption_for_deduction", deductionModel.getDeductionId());
		DbService.getInstance().deleteRecordsForId("query_delete_CompanyPayTypeDeductionExemption_for_deduction", deductionModel.getDeductionId());
		DbService.getInstance().deleteRecordsForId("query_delete_EmployeeDeductionCategory_for_deduction", deductionModel.getDeductionId());
		// The deduction row is removed after its tax exemptions, pay type exemptions and employee
		// links.
		DbService.getInstance().deleteRecord(deductionModel.getDao());
		
		// refresh deductions
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();
    }

    @SuppressWarnings("unused")
	@FXML
    void onClickAddDeductionButton(MouseEvent event) {
		UiService uiService = UiService.getInstance();
	
		// load add deduction dialog
		uiService.runEditDialog("/view/fxml/DeductionDialog.fxml", null);
	
		// refresh deduction categories
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();
    }

    @SuppressWarnings("unused")
	@FXML
    void onClickUpdateDeductionButton(MouseEvent event) {
    	// As with pay types and taxes, this runs only with a selection, since the listener
    	// disables the button otherwise.
    	CompanyDeductionCategoryModel deductionModel = (CompanyDeductionCategoryModel)deductionCategories.getSelectionModel().getSelectedItem();

		UiService uiService = UiService.getInstance();
	
		// load edit deduction dialog
		uiService.runEditDialog("/view/fxml/DeductionDialog.fxml", deductionModel.getDao());
	
		// refresh deductions  categories
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();
    }

	@Override
	public void saveChanges() {
		logger.info("saving updated company info...");

		// save company info
		saveCompany();
		// saveCompany() runs before the company dao is written.
		DbService.getInstance().updateRecord(dao);
	
		// save changed pay type active flags
		for(CompanyPayTypeModel payTypeModel : payTypeItems) {
			CompanyPayTypeDao record = payTypeModel.getDao();
			
			// Only pay types whose checkbox differs from the stored flag are written. Unchanged
			// rows cause no update.
			if(record.getIsPayTypeActive().booleanValue() != payTypeModel.isPayTypeSelected().get()) {
				record.setIsPayTypeActive(payTypeModel.isPayTypeSelected().get());
				DbService.getInstance().updateRecord(record);
			}
		}
	
		// save tax category active flags
		for(CompanyTaxCategoryModel taxModel : taxCategoryItems) {
			CompanyTaxCategoryDao record = taxModel.getDao();
			// Unlike pay types and deductions, every tax row is written, whether or not its flag
			// changed.
			record.setIsTaxActive(taxModel.isTaxSelected().get());
			DbService.getInstance().updateRecord(record);
		}
	
		// save changed deduction category active flags
		for(CompanyDeductionCategoryModel deductionModel : deductionCategoryItems) {
			CompanyDeductionCategoryDao record = deductionModel.getDao();
			// Deductions follow the pay type rule and are written only when the flag changed.
			if(record.getIsDeductionActive().booleanValue() != deductionModel.isDeductionSelected().get()) {
				record.setIsDeductionActive(deductionModel.isDeductionSelected().get());
				DbService.getInstance().updateRecord(record);
			}
		}
	}
}
