/*
 * Sets up and saves a brand-new company through a dialog built on CompanyAbstractDialogController.
 * initDialog ties the Finish button's disabled state to the inherited formValidator and fills the
 * form via loadNewCompany, which creates a CompanyDao plus one active pay-type, tax-category and
 * deduction-category row for each enum constant. saveChanges first creates the company database,
 * asking before overwriting an existing one, then writes the company and each row, and finally
 * calls GLB.init.
 */
package view;

import base.Consts;
import base.DeductionBaseCategory;
import base.EmployerKind;
import base.EmploymentCode;
import base.FederalCompanyFilingType;
import base.PRSException;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;
import base.TaxJurisdictionCode;

import dbaccess.CompanyDao;
import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;

import java.time.LocalDateTime;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;

public class CompanyAddDialogController extends CompanyAbstractDialogController {
	
	private static Logger logger = LogManager.getLogger(CompanyAddDialogController.class);

	@FXML
	protected DialogPane companyAddPane;
	
	@Override
	public void initDialog(Object dao) throws PRSException {
		Button finBtn = (Button) this.companyAddPane.lookupButton(ButtonType.FINISH);
		// Not the default button, so pressing Enter does not trigger Finish; the button stays
		// disabled while formValidator is true.
		finBtn.setDefaultButton(false);
		finBtn.disableProperty().bind(this.formValidator);
		
		loadNewCompany();

		UiHelper.setAutoComplete(this.stateChoice);
		super.bindStateListener();
		((Stage) this.companyAddPane.getScene().getWindow()).setTitle("Add New Company");
	}

	private void loadNewCompany() {
		logger.info("loading new company info...");
		this.dao = new CompanyDao();
		// Every new company starts with id 1, and its create and update times and users are
		// identical, the users taken from GLB.user.
		this.dao.setCompanyId(1);
		LocalDateTime now = LocalDateTime.now();
		this.dao.setCreateTime(now);
		this.dao.setUpdateTime(now);
		this.dao.setCreateUser(GLB.user);
		this.dao.setUpdateUser(GLB.user);

		this.payTypeItems = FXCollections.observableArrayList();
		for (PayTypeBaseEnum payType : PayTypeBaseEnum.values()) {
			CompanyPayTypeDao payTypeDao = new CompanyPayTypeDao(payType);
			payTypeDao.setIsPayTypeActive(Boolean.TRUE);
			this.payTypeItems.add(new CompanyPayTypeModel(payTypeDao));
		}

		this.taxCategoryItems = FXCollections.observableArrayList();
		for (TaxBaseCategory taxCategory : TaxBaseCategory.values()) {
			CompanyTaxCategoryDao taxDao = new CompanyTaxCategoryDao(taxCategory);
			taxDao.setIsTaxActive(Boolean.TRUE);
			int taxId = taxDao.getTaxId().intValue();
			// SUTA and SDI start with zero rates and a zero wage base
			if (taxId == TaxBaseCategory.SUTAEmployer.ID || taxId == TaxBaseCategory.SUTAEmployee.ID
					|| taxId == TaxBaseCategory.SDIEmployer.ID || taxId == TaxBaseCategory.SDIEmployee.ID) {
				taxDao.setTaxValueQ1(Consts.ZeroRate);
				taxDao.setTaxValueQ2(Consts.ZeroRate);
				taxDao.setTaxValueQ3(Consts.ZeroRate);
				taxDao.setTaxValueQ4(Consts.ZeroRate);
				taxDao.setWageBase(Consts.ZeroDollar);
			}
			this.taxCategoryItems.add(new CompanyTaxCategoryModel(taxDao));
		}

		this.deductionCategoryItems = FXCollections.observableArrayList();
		for (DeductionBaseCategory deductionCategory : DeductionBaseCategory.values()) {
			CompanyDeductionCategoryDao deductionDao = new CompanyDeductionCategoryDao(deductionCategory);
			deductionDao.setIsDeductionActive(Boolean.TRUE);
			this.deductionCategoryItems.add(new CompanyDeductionCategoryModel(deductionDao));
		}

		// The choice defaults below are applied after setDefaultCompany, so these values win over
		// any it assigns to the same controls.
		super.setDefaultCompany();
		this.companyTypeChoice.setValue(FederalCompanyFilingType.Form941.getDesc());
		this.firstFiscalMonthChoice.setValue("January");
		this.kindOfEmployerChoice.setValue(EmployerKind.N.desc);
		this.employmentCodeChoice.setValue(EmploymentCode.F.desc);
		this.taxJurisdictionCodeChoice.setValue(TaxJurisdictionCode.R.desc);
	}


	@Override
	public void saveChanges() {
		logger.info("saving new company info...");
		
		String compName = this.companyName.getText();
		// A result of 0 from validateCreateDB lets creation proceed without asking; any other
		// result prompts to overwrite, and declining returns without saving anything.
		if (DbService.validateCreateDB(compName) == 0
				|| UiService.confirm("Copying File", 
						"The company - \"" + compName + "\" already exists. Do you want to overwrite?")) {
			if (DbService.createDB(compName)) {
				// The old connection is dropped and the main window reloaded under the new name
				// before any record below is written; a failed create returns before that.
				DbService.getInstance().disconnect();
				UiService.getInstance().reloadMainWin(this.companyName.getText());
			} else {
				UiService.alert("Error creating starter DB in workspace",
					"Please make sure you have write permissions in directory - " + UserSettings.getInstance().getDbDir());
				return;
			}
		} else {
			return;
		}
		
		super.saveCompany();
		DbService.getInstance().insertRecord(this.dao);
		
		for (CompanyPayTypeModel payTypeEdit : this.payTypeItems) {
			// Each row's active flag comes from its selection property, so unselected rows are
			// still stored, just inactive.
			payTypeEdit.getDao().setIsPayTypeActive(payTypeEdit.isPayTypeSelected().getValue());
			// Ids above the number of entries in GLB.PAYTYPES are inserted as new rows and ids
			// within that count are updated; with 5 known pay types, id 3 is updated and id 6
			// inserted.
			if (payTypeEdit.getPayTypeId() > GLB.PAYTYPES.size()) {
				DbService.getInstance().insertRecord(payTypeEdit.getDao());
			} else {
				DbService.getInstance().updateRecord(payTypeEdit.getDao());
			}
		}
		
		for (CompanyTaxCategoryModel taxCategoryEdit : this.taxCategoryItems) {
			taxCategoryEdit.getDao().setIsTaxActive(taxCategoryEdit.isTaxSelected().getValue());
			// The same split for taxes uses TaxBaseCategory.size as the cutoff, and the deduction
			// loop below uses GLB.DEDUCTIONS.size().
			if (taxCategoryEdit.getTaxId() > TaxBaseCategory.size) {
				DbService.getInstance().insertRecord(taxCategoryEdit.getDao());
			} else {
				DbService.getInstance().updateRecord(taxCategoryEdit.getDao());
			}
		}
		
		for (CompanyDeductionCategoryModel deductionCategoryEdit : this.deductionCategoryItems) {
			deductionCategoryEdit.getDao().setIsDeductionActive(deductionCategoryEdit.isDeductionSelected().getValue());
			if (deductionCategoryEdit.getDeductionId() > GLB.DEDUCTIONS.size()) {
				DbService.getInstance().insertRecord(deductionCategoryEdit.getDao());
			} else {
				DbService.getInstance().updateRecord(deductionCategoryEdit.getDao());
			}
		}

		// Runs last, once every company, pay-type, tax and deduction row has been written.
		GLB.init();
	}

}
