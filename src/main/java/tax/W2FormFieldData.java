/*
 * Collects what one employee's W-2 prints. Names, SSN, addresses and the box 15 state data are
 * read once in the constructor from the EmployeeDao and from GLB.COMPANY; the amounts are set
 * afterwards, tips are summed through repeated addSocialSecurityTips calls, and
 * fixSocialSecurityWages then splits box 3 from box 7. The getters hand amounts out as two-decimal
 * strings through money, which W3FormFieldData also uses, and the box 13 marks as booleans.
 */
package tax;

import base.Consts;

import dbaccess.CompanyDao;
import dbaccess.EmployeeDao;
import dbaccess.W2LocalTaxSumDTO;

import java.math.BigDecimal;
import java.util.List;

import model.GLB;

import util.Utils;

// One employee's W-2: employee data from the EmployeeDao, employer and box 15 data from the open company.
public class W2FormFieldData {
	private final String employeeName, ssn, employeeAddress1, employeeAddress2, employeeCityStateZipCode;
	private final String ein, employerName, employerAddress1, employerAddress2, employerCityStateZipCode;
	private final String box15State, box15StateEIN;
	private BigDecimal wages, federalTaxWithheld, socialSecurityWages, socialSecurityTaxWithheld;
	private BigDecimal medicareWages, medicareTaxWithheld, socialSecurityTips;
	// boxes 8, 10 and 11 are not kept by this program and stay blank
	private BigDecimal allocatedTips, dependentCareBenifits, nonqualifiedPlans;
	private BigDecimal stateWages, stateIncomeTax, sutWages;
	private boolean box13RetirementPlan, box13StatutoryEmployee;
	/**
	 * Local tax sums are passed through as given; nothing here totals them.
	 */
	private List<W2LocalTaxSumDTO> localTaxes;

	/**
	 * GLB.COMPANY is read when the object is built, so a company must be open first, and later
	 * changes to it are not picked up.
	 */
	public W2FormFieldData(EmployeeDao employee) {
		CompanyDao company = GLB.COMPANY;
		employeeName = employee.getEmployeeName();
		ssn = employee.getSocialSecurityNumber();
		employeeAddress1 = employee.getAddress1();
		employeeAddress2 = employee.getAddress2();
		// Builds the third address line as city, comma and space, state, space, zip; each part
		// goes through Utils.show first.
		employeeCityStateZipCode = Utils.show(employee.getCity()) + ", " + Utils.show(employee.getState()) + " " + Utils.show(employee.getZipCode());
		ein = company.getFederalEmployerIdNumber();
		employerName = company.getCompanyName();
		employerAddress1 = company.getAddress1();
		employerAddress2 = company.getAddress2();
		employerCityStateZipCode = GLB.getCompanyCityStateZipCode();
		box15State = company.getState();
		box15StateEIN = company.getStateIdNumber();
	}

	public void setWages(BigDecimal wages) { this.wages = wages; }
	public void setFederalTaxWithheld(BigDecimal federalTaxWithheld) { this.federalTaxWithheld = federalTaxWithheld; }
	public void setSocialSecurityWages(BigDecimal socialSecurityWages) { this.socialSecurityWages = socialSecurityWages; }
	public void setSocialSecurityTaxWithheld(BigDecimal socialSecurityTaxWithheld) { this.socialSecurityTaxWithheld = socialSecurityTaxWithheld; }
	public void setMedicareWages(BigDecimal medicareWages) { this.medicareWages = medicareWages; }
	public void setMedicareTaxWithheld(BigDecimal medicareTaxWithheld) { this.medicareTaxWithheld = medicareTaxWithheld; }
	public void setStateWages(BigDecimal stateWages) { this.stateWages = stateWages; }
	public void setStateIncomeTax(BigDecimal stateIncomeTax) { this.stateIncomeTax = stateIncomeTax; }
	public void setSutWages(BigDecimal sutWages) { this.sutWages = sutWages; }
	public void setLocalTaxes(List<W2LocalTaxSumDTO> localTaxes) { this.localTaxes = localTaxes; }
	/**
	 * The box 13 marks arrive as Boolean from the record and are held as primitives through
	 * Utils.bool.
	 */
	public void setBox13RetirementPlan(Boolean value) { box13RetirementPlan = Utils.bool(value); }
	public void setBox13StatutoryEmployee(Boolean value) { box13StatutoryEmployee = Utils.bool(value); }

	/**
	 * Adds to the running tip total, so all tip amounts must be added before
	 * fixSocialSecurityWages runs.
	 */
	public void addSocialSecurityTips(BigDecimal tips) {
		socialSecurityTips = Utils.add(socialSecurityTips, tips);
	}

	// The social security taxable wages include the reported tips: box 3 = wages without tips, box 7 = tips,
	// and box 3 + box 7 may not exceed the social security wage base.
	public void fixSocialSecurityWages() {
		// Nothing is split unless both totals are known; box 3 and box 7 then stay as they were
		// set.
		if (socialSecurityTips == null || socialSecurityWages == null) {
			return;
		}
		// Tips are capped at the wage base first, so the box 3 cap below is never figured from
		// more tips than the base allows.
		socialSecurityTips = socialSecurityTips.min(Consts.ssWageBase);
		// Box 3 becomes wages minus tips, held to base minus tips and floored at zero; e.g. wages
		// of 50,000 that include 5,000 tips give 45,000 whenever the base is at least 50,000,
		// while wages above the base give base minus tips, so boxes 3 and 7 add up to the base.
		socialSecurityWages = socialSecurityWages.subtract(socialSecurityTips)
			.min(Consts.ssWageBase.subtract(socialSecurityTips)).max(Consts.ZeroDollar);
	}

	public String getWagesStr() { return money(wages); }
	public String getFederalTaxWithheldStr() { return money(federalTaxWithheld); }
	public String getSocialSecurityWagesStr() { return money(socialSecurityWages); }
	public String getSocialSecurityTaxWithheldStr() { return money(socialSecurityTaxWithheld); }
	public String getMedicareWagesStr() { return money(medicareWages); }
	public String getMedicareTaxWithheldStr() { return money(medicareTaxWithheld); }
	public String getSocialSecurityTipsStr() { return money(socialSecurityTips); }
	public String getAllocatedTipsStr() { return money(allocatedTips); }
	public String getDependentCareBenifitsStr() { return money(dependentCareBenifits); }
	public String getNonqualifiedPlansStr() { return money(nonqualifiedPlans); }
	public String getStateWagesStr() { return money(stateWages); }
	public String getStateIncomeTaxStr() { return money(stateIncomeTax); }

	public boolean getBox13StatutoryEmployee() { return box13StatutoryEmployee; }
	public boolean getBox13RetirementPlan() { return box13RetirementPlan; }
	/**
	 * Third-party sick pay is not kept, so this box is never checked.
	 */
	public boolean getBox13ThirdPartySickPay() { return false; }
	public String getBox15State() { return box15State; }
	public String getBox15StateEIN() { return box15StateEIN; }
	public String getEIN() { return ein; }
	public String getSSN() { return ssn; }
	public String getEmployeeName() { return employeeName; }
	public String getEmployeeAddress1() { return employeeAddress1; }
	public String getEmployeeAddress2() { return employeeAddress2; }
	public String getEmployeeCityStateZipCode() { return employeeCityStateZipCode; }
	public String getEmployerName() { return employerName; }
	public String getEmployerAddress1() { return employerAddress1; }
	public String getEmployerAddress2() { return employerAddress2; }
	public String getEmployerCityStateZipCode() { return employerCityStateZipCode; }
	public List<W2LocalTaxSumDTO> getLocalTaxes() { return localTaxes; }

	// W-2 amounts: plain, two decimals, blank when not kept
	static String money(BigDecimal value) {
		// Package-visible so W3FormFieldData formats its totals the same way the W-2 does.
		return Utils.BigDecimalToString(value, 2);
	}
}
