/*
 * Sets up the add-employee dialog and saves its result. initDialog creates an EmployeeDao with the
 * next id from GLB and fills the pay type, tax and deduction tables with one row per active
 * company entry, each stamped with that id; saveChanges then inserts the employee and one record
 * per ticked row. By default pay types with low ids and every tax are ticked, and no deduction is.
 * The tables, row lists and form fields come from EmployeeAbstractDialogController.
 */
package view;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;

import javafx.collections.FXCollections;
import javafx.stage.Stage;

import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EmployeeAddDialogController extends EmployeeAbstractDialogController {

	private static Logger logger = LogManager.getLogger(EmployeeAddDialogController.class);
		
	@Override
	public void initDialog(Object object) {
		employeeDao = new EmployeeDao();
		
		// The id is fixed before any row is built, since every row model copies it.
		employeeDao.setEmployeeId(GLB.getNextEmployeeId());
		
		payTypeRows = FXCollections.observableArrayList();
		for (CompanyPayTypeDao ptr : GLB.PAYTYPES) {
			if (ptr.getIsPayTypeActive()) {
				EmployeePayTypeModel model = new EmployeePayTypeModel();
				model.setEmployeeId(employeeDao.getEmployeeId());
				model.setPayTypeId(ptr.getPayTypeId());
				model.setPayTypeName(ptr.getPayTypeName());
				model.setRateType(ptr.getRateType());
				boolean checkInitSelect = (ptr.getPayTypeId() < 2) ? true : false;//pay types with id below 2 are selected by default
				model.setSelected(checkInitSelect);
				payTypeRows.add(model);
			}
    	}
		payTypeTable.setItems(payTypeRows);
		
		taxRows = FXCollections.observableArrayList();
		for (CompanyTaxCategoryDao ctr : GLB.TAXES) {
			if (ctr.getIsTaxActive()) {
				EmployeeTaxCategoryModel model = new EmployeeTaxCategoryModel();
				model.setEmployeeId(employeeDao.getEmployeeId());
				model.setTaxId(ctr.getTaxId());
				model.setTaxTitle(ctr.getTaxTitle());
				model.setTaxSelected(Boolean.TRUE);
				taxRows.add(model);
			}
		}
		taxesTable.setItems(taxRows);

		deductionRows =	FXCollections.observableArrayList();
    	for (CompanyDeductionCategoryDao dr : GLB.DEDUCTIONS) {
    		if (dr.getIsDeductionActive()) {
    			EmployeeDeductionCategoryModel model = new EmployeeDeductionCategoryModel();
    			model.setEmployeeId(employeeDao.getEmployeeId());
    			model.setDeductionId(dr.getDeductionId());
    			model.setDeductionTitle(dr.getDeductionTitle());
    			model.setSelected(Boolean.FALSE);
    			deductionRows.add(model);
    		}
    	}
    	deductionTable.setItems(deductionRows);
    			
		initAutoComplete();

		// The pane must already sit in a scene whose window is a Stage, or this lookup or cast
		// fails.
		Stage stage = (Stage) employeeEditPane.getScene().getWindow();
		stage.setTitle("Add New Employee");
	}

	@Override
	public void saveChanges() {
		logger.info("save changes");
		// Form values are copied into employeeDao before it is inserted, and the employee goes in
		// ahead of its pay type, tax and deduction rows.
		saveFormToEmployee();
		DbService.getInstance().insertRecord(employeeDao);
		for (EmployeePayTypeModel model : payTypeRows) {
    		if (model.isSelected().getValue()) {
    			// The id is set again from employeeDao right before each insert, so every row
    			// carries the id the employee holds after its own insert; unticked rows are
    			// skipped.
    			model.setEmployeeId(employeeDao.getEmployeeId());
    			DbService.getInstance().insertRecord(model.getDao());
    		}
    	}
    	for (EmployeeTaxCategoryModel model : taxRows) {
    		if (model.isTaxSelected().get()) {
    			model.setEmployeeId(employeeDao.getEmployeeId());
    			DbService.getInstance().insertRecord(model.getDao());
    		}
    	}
    	for (EmployeeDeductionCategoryModel model : deductionRows) {
    		if (model.isSelected().get()) {
    			model.setEmployeeId(employeeDao.getEmployeeId());
    			DbService.getInstance().insertRecord(model.getDao());
    		}
    	}
		// The table window is reloaded only after all inserts have run.
		UiService.getInstance().reloadTableWin();
	}
	
}
