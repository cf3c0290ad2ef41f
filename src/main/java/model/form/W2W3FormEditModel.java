/*
 * Collects a year's payroll totals and turns them into W-2 data for each employee and W-3 totals
 * for the company. The constructor loads all employees plus pay-type and tax-category sums for the
 * calendar year in year, then drops employees who have no federal income tax row. Both form
 * methods work from those loaded lists; the only further query is the per-employee local tax
 * lookup. The methods can be called in any order, and each call builds a fresh form object.
 */
package model.form;

import base.TaxBaseCategory;

import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeePayTypeSumDTO;
import dbaccess.EmployeeTaxCategorySumDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.W2FormFieldData;
import tax.W3FormFieldData;

import util.Utils;

/**
 * W-2/W-3 form data model
 * 
 *
 */
public class W2W3FormEditModel {

	private static Logger logger = LogManager.getLogger(W2W3FormEditModel.class);
	
	/**
	 * The constructor reads this to build the January 1 to December 31 range; the sums are loaded
	 * only once, so that range stays fixed for the object's life.
	 */
	private String year = "2026"; // tax year

	private List<EmployeePayTypeSumDTO> payTypeSums = null;
	private List<EmployeeTaxCategorySumDTO> taxCategorySums = null;
	private List<EmployeeDao> employees = null;
	private String remark = "";

	private W2FormFieldData w2FormData = null;
	private W3FormFieldData w3FormData = null;

	/**
	 * Default constructor
	 */
	public W2W3FormEditModel() {

		employees = DbService.getInstance().findAllEmployees();

		LocalDate startDate = Utils.stringToLocalDate("01/01/" + year);
		LocalDate endDate = Utils.stringToLocalDate("12/31/" + year);

		payTypeSums = DbService.getInstance().findEmployeePayTypeSum(startDate, endDate);
		taxCategorySums = DbService.getInstance().findEmployeeTaxCategorySum(startDate, endDate);
		logger.info("tax records={} employees={}", (taxCategorySums != null ? taxCategorySums.size() : 0),
				(employees != null ? employees.size() : 0));

		// Keeps an employee only if some tax row has that employee's id, the federal income tax id
		// and a non-null taxable amount; an employee with only Social Security rows, for example,
		// is removed.
		employees.removeIf(e -> {
			int empId = e.getEmployeeId();

			BigDecimal wages = null;
			for (EmployeeTaxCategorySumDTO d : taxCategorySums) {
				if (d.getEmployeeId().intValue() != empId) {
					continue;
				}

				if (d.getTaxId().intValue() == TaxBaseCategory.FederalIncomeTax.ID) {
					wages = d.getTaxableAmount();
					break;
				}
			}

			if (wages == null) {
				return true;  //remove it since the employee has no wages
			}
			return false;
		});
		logger.info("number of employees={}", (employees != null ? employees.size() : 0));
	}

	public List<EmployeeDao> getEmployees() {
		return this.employees;
	}

	/**
	 * Builds the W-2 for one employee by scanning every tax row for that id; if two rows share a
	 * tax id, the later row's amounts replace the earlier ones.
	 */
	public W2FormFieldData getherW2FormData(EmployeeDao employee) {
		 w2FormData = new W2FormFieldData(employee);

		int empId = employee.getEmployeeId();

		// craft on tax info
		for (EmployeeTaxCategorySumDTO d : taxCategorySums) {
			if (d.getEmployeeId().intValue() != empId) {
				continue;
			}

			int taxId = d.getTaxId().intValue();
			if (taxId == TaxBaseCategory.FederalIncomeTax.ID) {
				w2FormData.setFederalTaxWithheld(d.getTaxAmount());
				w2FormData.setWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.SSTaxEmployee.ID) {
				w2FormData.setSocialSecurityTaxWithheld(d.getTaxAmount());
				w2FormData.setSocialSecurityWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.MedicareTaxEmployee.ID) {
				w2FormData.setMedicareTaxWithheld(d.getTaxAmount());
				w2FormData.setMedicareWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
				w2FormData.setStateIncomeTax(d.getTaxAmount());
				w2FormData.setStateWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.LocalIncomeTax.ID) {
				// local taxes are filled in from the local tax sums below
			} else if (taxId == TaxBaseCategory.SUTAEmployer.ID) {
				// The SUTAEmployer row supplies only its taxable amount; its tax amount is not put
				// on the form.
				w2FormData.setSutWages(d.getTaxableAmount());
			}
		}

		// This is the only database query made after construction, so each W-2 call reads the
		// current local tax sums.
		w2FormData.setLocalTaxes(DbService.getInstance().findEmployeeLocalTaxSum(empId));

		// majority come from taxed items, but tips is not taxed
		empId = employee.getEmployeeId();
		for (EmployeePayTypeSumDTO d : payTypeSums) {
			if (d.getEmployeeId().intValue() != empId) {
				continue;
			}

			// Each flagged pay-type row adds to the Social Security tips, so several tip pay types
			// for one employee accumulate.
			if (GLB.isReportedTips(d.getPayTypeId())) {
				w2FormData.addSocialSecurityTips(d.getAmount());
			}
		}

		// Runs after the tips are added, so its adjustment sees the final tip total.
		w2FormData.fixSocialSecurityWages();
		w2FormData.setBox13RetirementPlan(employee.getIsW2RetirementPlan());
		w2FormData.setBox13StatutoryEmployee(employee.getIsW2StatutoryEmployee());

		return w2FormData;
	}

	/**
	 * Sums every loaded tax row into the W-3 regardless of employee, while the W-2 count is the
	 * size of the employee list after the constructor's filter.
	 */
	public W3FormFieldData getherW3FormData() {
		w3FormData = new W3FormFieldData();
		w3FormData.setNumberOfW2s(this.employees.size());

		// craft on tax info
		for (EmployeeTaxCategorySumDTO d : taxCategorySums) {
			int taxId = d.getTaxId().intValue();
			if (taxId == TaxBaseCategory.FederalIncomeTax.ID) {
				w3FormData.addFederalTaxWithheld(d.getTaxAmount());
				w3FormData.addWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.SSTaxEmployee.ID) {
				w3FormData.addSocialSecurityTaxWithheld(d.getTaxAmount());
				w3FormData.addSocialSecurityWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.MedicareTaxEmployee.ID) {
				w3FormData.addMedicareTaxWithheld(d.getTaxAmount());
				w3FormData.addMedicareWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
				w3FormData.addStateIncomeTax(d.getTaxAmount());
				w3FormData.addStateWages(d.getTaxableAmount());
			} else if (taxId == TaxBaseCategory.LocalIncomeTax.ID) {
				w3FormData.addLocalIncomeTax(d.getTaxAmount());
				w3FormData.addLocalWages(d.getTaxableAmount());
			} else if (taxId > 1000) {
				// might be a local income tax
				CompanyTaxCategoryDao ctdao = GLB.getTaxById(taxId);
				// Only a tax that GLB finds and that is flagged for W-2 box 19 adds to the local
				// totals; an unknown id or an unflagged tax is skipped.
				if (ctdao != null && ctdao.getIsUsedOnW2Box19() == true) {
					w3FormData.addLocalIncomeTax(d.getTaxAmount());
					w3FormData.addLocalWages(d.getTaxableAmount());
				}
			}
		}
		
		// majority come from taxed items, but tips is not taxed
		for (EmployeePayTypeSumDTO d : payTypeSums) {
			// Unlike the W-2 loop, this adds tips for every pay-type row in the year, with no
			// employee filter.
			if (GLB.isReportedTips(d.getPayTypeId())) {
				w3FormData.addSocialSecurityTips(d.getAmount());
			}
		}

		return w3FormData;
	}

	public String getYear() {
		return this.year;
	}
}
