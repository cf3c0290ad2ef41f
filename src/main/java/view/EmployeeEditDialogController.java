/*
 * Fills the employee form inherited from EmployeeAbstractDialogController from an existing
 * employee record and builds editable pay type, tax and deduction rows. Each row comes from
 * matching the company-wide lists in GLB against the employee's stored assignments. A row with a
 * stored match takes its selection from the company item's active flag, and the four Social
 * Security and Medicare tax rows are always selected. initDialog must run before saveChanges,
 * since it sets employeeDao and the three row lists that saveChanges walks. On save, selected rows
 * are updated, unselected ones deleted, and the main table reloaded.
 */
package view;

import base.TaxBaseCategory;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.EmployeePayTypeDao;
import dbaccess.EmployeeTaxCategoryDao;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.stage.Stage;

import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.StateTaxFactory;

import util.Utils;

public class EmployeeEditDialogController extends EmployeeAbstractDialogController {

    private static Logger logger = LogManager.getLogger(EmployeeEditDialogController.class);

    @Override
    public void initDialog(Object dialogModel) {
        // Unchecked cast, and a null model fails on the next line.
        employeeDao = (EmployeeDao) dialogModel;
        String incomeTaxState = employeeDao.getIncomeTaxState();
        // The state tax agent and its withholding info are set only when the employee has an
        // income tax state and the factory returns an agent; otherwise they are left as they were.
        if (!Utils.isEmpty(incomeTaxState)) {
            stateTaxAgent = StateTaxFactory.getInstance().makeStateTax(incomeTaxState);
            if (stateTaxAgent != null) {
                stateTaxInfo = stateTaxAgent.getStateTaxWithholdInfoImpl(employeeDao);
            }
        }
        firstName.setText(employeeDao.getFirstName());
        middleName.setText(employeeDao.getMiddleName());
        lastName.setText(employeeDao.getLastName());

        address1.setText(employeeDao.getAddress1());
        address2.setText(employeeDao.getAddress2());
        zipCode.setText(employeeDao.getZipCode());
        city.setText(employeeDao.getCity());
        stateChoice.setValue(employeeDao.getState());

        phoneNumber.setText(employeeDao.getPhoneNumber());
        faxNumber.setText(employeeDao.getFaxNumber());
        email.setText(employeeDao.getEmail());

        memo.setText(employeeDao.getEmployeeMemo());

        ssn.setPlainText(employeeDao.getSocialSecurityNumber());
        dateOfBirth.setPlainText(Utils.localDateToString(employeeDao.getDateOfBirth()));

        isDirectDeposit.setSelected(employeeDao.getIsDirectDeposit());
        bankAccountType.setValue(employeeDao.getBankAccountType());
        bankAccountNumber.setText(employeeDao.getBankAccountNumber());
        bankRoutingNumber.setText(employeeDao.getBankRoutingNumber());

        // Any status other than exactly "Active", null included, ticks inactive; for an active
        // employee the checkbox is left unchanged.
        if (!"Active".equals(employeeDao.getEmployeeStatus())) {
            inactive.setSelected(true);
        }

        vacationHoursAccrualRate.setText("" + employeeDao.getVacationHourAccrualRate());
        maxVacationHoursPerYear.setText("" + employeeDao.getVacationHoursMaxPerYear());
        sickHoursAccrualRate.setText("" + employeeDao.getSickHourAccrualRate());
        maxSickHoursPerYear.setText("" + employeeDao.getSickHoursMaxPerYear());

        // A null accrual method selects the first entry, and a stored value is used directly as
        // the list index, so 2 selects the third entry.
        int idx = (employeeDao.getVacationHourAccrualMethod() == null) ? 0 :
                employeeDao.getVacationHourAccrualMethod();
        vacationHourMethod.getSelectionModel().select(idx);
        idx = (employeeDao.getSickHourAccrualMethod() == null) ? 0:
                employeeDao.getSickHourAccrualMethod();
        sickHourMethod.getSelectionModel().select(idx);

        zeroFederal.setSelected(employeeDao.getIsZeroFederalTaxWithholding());
        zeroState.setSelected(employeeDao.getIsZeroStateTaxWithholding());
        zeroSSMEmployee.setSelected(employeeDao.getIsZeroEmployeeFICATaxWithholding());
        zeroSSMEmployer.setSelected(employeeDao.getIsZeroEmployerFICATaxWithholding());

        payFrequency.setValue(employeeDao.getPayFrequency());

        allowance.setValue(employeeDao.getFederalAllowances());
        filingStatus.setValue(employeeDao.getFederalTaxFilingStatus());
        taxState.setValue(employeeDao.getIncomeTaxState());
        additionalFederalWithholding.setText(Utils.BigDecimalToString(employeeDao.getAdditionalFederalWithholding()));
        additionalStateWithholding.setText(Utils.BigDecimalToString(employeeDao.getAdditionalStateWithholding()));

        statutoryEmployee.setSelected(employeeDao.getIsW2StatutoryEmployee());
        retirementPlan.setSelected(employeeDao.getIsW2RetirementPlan());
        w4New.setSelected(employeeDao.getIsW4New());
        w4Step2Checked.setSelected(employeeDao.getIsW4Step2Checked());
        w4Step3Amt.setText(Utils.BigDecimalToString(employeeDao.getW4Step3Amount()));
        w4Step4aAmt.setText(Utils.BigDecimalToString(employeeDao.getW4Step4aAmount()));
        w4Step4bAmt.setText(Utils.BigDecimalToString(employeeDao.getW4Step4bAmount()));
        // Runs after taxState and the state tax info have been set above.
        refreshStateFields();
        initAutoComplete();

        List<EmployeePayTypeDao> payTypeDaos = DbService.getInstance().findEmployeePayTypeDaoList(employeeDao.getEmployeeId());
        payTypeRows = FXCollections.observableArrayList();
        for (CompanyPayTypeDao payTypeDao : GLB.PAYTYPES) {
            // Inactive company pay types get no row, so saving never updates or deletes the
            // employee's stored assignment for them.
            if (!payTypeDao.getIsPayTypeActive()) {
                // only display Active paytypes
                continue;
            }
            EmployeePayTypeModel model = null;
            // Linear search through the stored assignments for each company pay type; the first
            // one with the same pay type id is used.
            for (EmployeePayTypeDao employeePayTypeDao : payTypeDaos) {
                if (employeePayTypeDao.getPayTypeId().equals(payTypeDao.getPayTypeId())) {
                    model = new EmployeePayTypeModel(payTypeDao, employeePayTypeDao);
                    // Only active pay types reach this point, so a stored assignment always starts
                    // selected.
                    model.setSelected(payTypeDao.getIsPayTypeActive());
                    break;
                }
            }
            // With no stored assignment, the row is built from the company pay type alone and
            // given the employee id so a later save can write it.
            if (model == null) {
                model = new EmployeePayTypeModel(payTypeDao);
                model.setEmployeeId(employeeDao.getEmployeeId());
            }
            payTypeRows.add(model);
        }
        payTypeTable.setItems(payTypeRows);
        for (EmployeePayTypeModel payTypeModel : payTypeTable.getItems()) {
            payTypeModel.addListeners();
        }

        List<EmployeeTaxCategoryDao> taxDaos = DbService.getInstance().findEmployeeTaxDaoList(employeeDao.getEmployeeId());
        taxRows = FXCollections.observableArrayList();
        // Unlike pay types, every company tax gets a row, active or not.
        for (CompanyTaxCategoryDao companyTaxDao : GLB.TAXES) {
            EmployeeTaxCategoryModel model = null;
            for (EmployeeTaxCategoryDao employeeTaxDao : taxDaos) {
                // Compares the int values, so two distinct Integer objects with the same id still
                // match.
                if (employeeTaxDao.getTaxId().intValue() == companyTaxDao.getTaxId().intValue()) {
                    model = new EmployeeTaxCategoryModel(companyTaxDao, employeeTaxDao);
                    model.setTaxSelected(companyTaxDao.getIsTaxActive());
                    break;
                }
            }
            if (model == null) {
                model = new EmployeeTaxCategoryModel(companyTaxDao);
                model.setEmployeeId(employeeDao.getEmployeeId());
            }
            // The four Social Security and Medicare ids are forced to selected whatever the stored
            // assignment or active flag, so saving always keeps those rows.
            if (companyTaxDao.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployee.ID
                    || companyTaxDao.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployer.ID
                    || companyTaxDao.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployee.ID
                    || companyTaxDao.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployer.ID) {
                model.setTaxSelected(Boolean.TRUE);
            }
            taxRows.add(model);
        }
        taxesTable.setItems(taxRows);


        List<EmployeeDeductionCategoryDao> deductionDaos = DbService.getInstance().findEmployeeDeductionDaoList(employeeDao.getEmployeeId());
        deductionRows = FXCollections.observableArrayList();
        // Every company deduction gets a row, active or not, matched the same way as the taxes.
        for (CompanyDeductionCategoryDao companyDeductionDao : GLB.DEDUCTIONS) {
            EmployeeDeductionCategoryModel model = null;
            for (EmployeeDeductionCategoryDao employeeDeductionDao : deductionDaos) {
                if (employeeDeductionDao.getDeductionId() == companyDeductionDao.getDeductionId()) {
                    model = new EmployeeDeductionCategoryModel(companyDeductionDao, employeeDeductionDao);
                    model.setSelected(companyDeductionDao.getIsDeductionActive());
                    break;
                }
            }
            if (model == null) {
                model = new EmployeeDeductionCategoryModel(companyDeductionDao);
                model.setEmployeeId(employeeDao.getEmployeeId());
            }
            deductionRows.add(model);
        }
        deductionTable.setItems(deductionRows);

        Stage dialogStage = (Stage) employeeEditPane.getScene().getWindow();
        dialogStage.setTitle("Update Employee Information");
    }


    /**
     * Save employee information
     */
    @Override
    public void saveChanges() {
        logger.info("save changes");
        // saveFormToEmployee is called before updateRecord, so the employee record written is
        // employeeDao as that call leaves it.
        saveFormToEmployee();

        DbService.getInstance().updateRecord(employeeDao);
        // Each row is either updated or deleted by its selection alone, including rows built with
        // no stored assignment, so DbService handles records that do not exist yet.
        for (EmployeePayTypeModel model: payTypeRows) {
            if (model.isSelected().get()) {
                // The employee id is set again on each selected row just before its record is
                // written.
                model.setEmployeeId(employeeDao.getEmployeeId());
                DbService.getInstance().updateRecord(model.getDao());
            } else {
                DbService.getInstance().deleteRecord(model.getDao());
            }
        }
        for (EmployeeTaxCategoryModel model: taxRows) {
            if (model.isTaxSelected().get()) {
                model.setEmployeeId(employeeDao.getEmployeeId());
                DbService.getInstance().updateRecord(model.getDao());
            } else {
                DbService.getInstance().deleteRecord(model.getDao());
            }
        }
        for (EmployeeDeductionCategoryModel model: deductionRows) {
            if (model.isSelected().get()) {
                model.setEmployeeId(employeeDao.getEmployeeId());
                DbService.getInstance().updateRecord(model.getDao());
            } else {
                DbService.getInstance().deleteRecord(model.getDao());
            }
        }
        // The main table reloads only after the employee, pay type, tax and deduction writes have
        // all been issued.
        UiService.getInstance().reloadTableWin();
    }
}
