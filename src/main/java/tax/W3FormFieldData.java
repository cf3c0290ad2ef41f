/*
 * Accumulates the W-3 totals over all W-2s. The constructor reads employer, contact and box 15
 * data once from GLB.COMPANY and fixes the year from Consts.taxyear; every totalled amount starts
 * at zero and grows through one add call per W-2, while the W-2 count is set separately and is not
 * derived from those calls. Getters return two-decimal strings through W2FormFieldData.money, so
 * the W-3 prints its amounts like the W-2s.
 */
package tax;

import base.Consts;

import dbaccess.CompanyDao;

import java.math.BigDecimal;

import model.GLB;

import util.Utils;

// W-3 totals of the W-2s; employer data from the open company.
public class W3FormFieldData {
	private final String ein, employerName, employerAddress1, employerAddress2, employerCityStateZipCode;
	private final String employerContactName, employerPhoneNumber, employerFaxNumber, employerEmail;
	private final String companyType, box15State, box15StateEIN;
	/**
	 * Fixed at construction from Consts.taxyear, not from any amount added later.
	 */
	private final String year = String.valueOf(Consts.taxyear);
	/**
	 * Set by the caller; the add methods do not count W-2s.
	 */
	private int numberOfW2s;
	/**
	 * Totals start at zero so an employer with no W-2s still has a value in every totalled box.
	 */
	private BigDecimal wages = Consts.ZeroDollar, federalTaxWithheld = Consts.ZeroDollar;
	private BigDecimal socialSecurityWages = Consts.ZeroDollar, socialSecurityTaxWithheld = Consts.ZeroDollar;
	private BigDecimal medicareWages = Consts.ZeroDollar, medicareTaxWithheld = Consts.ZeroDollar;
	private BigDecimal socialSecurityTips = Consts.ZeroDollar;
	private BigDecimal stateWages = Consts.ZeroDollar, stateIncomeTax = Consts.ZeroDollar;
	/**
	 * Local totals are kept as two single sums here, while each W-2 carries a list of local taxes.
	 */
	private BigDecimal localWages = Consts.ZeroDollar, localIncomeTax = Consts.ZeroDollar;
	// boxes 8, 10 and 11 are not kept by this program and stay blank
	private BigDecimal allocatedTips, dependentCareBenifits, nonqualifiedPlans;

	public W3FormFieldData() {
		CompanyDao company = GLB.COMPANY;
		ein = company.getFederalEmployerIdNumber();
		employerName = company.getCompanyName();
		employerAddress1 = company.getAddress1();
		employerAddress2 = company.getAddress2();
		employerCityStateZipCode = GLB.getCompanyCityStateZipCode();
		// Contact name, phone, fax and email are read here but not by W2FormFieldData, which
		// prints none of them.
		employerContactName = company.getContactName();
		employerPhoneNumber = company.getPhoneNumber();
		employerFaxNumber = company.getFaxNumber();
		employerEmail = company.getEmail();
		companyType = company.getFederalCompanyType();
		box15State = company.getState();
		box15StateEIN = company.getStateIdNumber();
	}

	public int getNumberOfW2s() { return numberOfW2s; }
	public void setNumberOfW2s(int numberOfW2s) { this.numberOfW2s = numberOfW2s; }

	/**
	 * Call each add method once per W-2 with that W-2's amount.
	 */
	public void addWages(BigDecimal v) { wages = Utils.add(wages, v); }
	public void addFederalTaxWithheld(BigDecimal v) { federalTaxWithheld = Utils.add(federalTaxWithheld, v); }
	/**
	 * Expects social security wages that still include tips, since the box 3 getter takes the tip
	 * total off.
	 */
	public void addSocialSecurityWages(BigDecimal v) { socialSecurityWages = Utils.add(socialSecurityWages, v); }
	public void addSocialSecurityTaxWithheld(BigDecimal v) { socialSecurityTaxWithheld = Utils.add(socialSecurityTaxWithheld, v); }
	public void addMedicareWages(BigDecimal v) { medicareWages = Utils.add(medicareWages, v); }
	public void addMedicareTaxWithheld(BigDecimal v) { medicareTaxWithheld = Utils.add(medicareTaxWithheld, v); }
	public void addSocialSecurityTips(BigDecimal v) { socialSecurityTips = Utils.add(socialSecurityTips, v); }
	public void addStateWages(BigDecimal v) { stateWages = Utils.add(stateWages, v); }
	public void addStateIncomeTax(BigDecimal v) { stateIncomeTax = Utils.add(stateIncomeTax, v); }
	public void addLocalWages(BigDecimal v) { localWages = Utils.add(localWages, v); }
	public void addLocalIncomeTax(BigDecimal v) { localIncomeTax = Utils.add(localIncomeTax, v); }

	public String getWages() { return W2FormFieldData.money(wages); }
	public String getFederalTaxWithheld() { return W2FormFieldData.money(federalTaxWithheld); }
	// box 3 leaves out the tips of box 7, as on the W-2s
	public String getSocialSecurityWages() { return W2FormFieldData.money(socialSecurityWages.subtract(socialSecurityTips).max(Consts.ZeroDollar)); }
	public String getSocialSecurityTaxWithheld() { return W2FormFieldData.money(socialSecurityTaxWithheld); }
	public String getMedicareWages() { return W2FormFieldData.money(medicareWages); }
	public String getMedicareTaxWithheld() { return W2FormFieldData.money(medicareTaxWithheld); }
	public String getSocialSecurityTips() { return W2FormFieldData.money(socialSecurityTips); }
	public String getAllocatedTips() { return W2FormFieldData.money(allocatedTips); }
	public String getDependentCareBenifits() { return W2FormFieldData.money(dependentCareBenifits); }
	public String getNonqualifiedPlans() { return W2FormFieldData.money(nonqualifiedPlans); }
	public String getStateWages() { return W2FormFieldData.money(stateWages); }
	public String getStateIncomeTax() { return W2FormFieldData.money(stateIncomeTax); }
	public String getLocalWages() { return W2FormFieldData.money(localWages); }
	public String getLocalIncomeTax() { return W2FormFieldData.money(localIncomeTax); }

	public String getBox15State() { return box15State; }
	public String getBox15StateEIN() { return box15StateEIN; }
	public String getEIN() { return ein; }
	public String getEmployerName() { return employerName; }
	public String getEmployerAddress1() { return employerAddress1; }
	public String getEmployerAddress2() { return employerAddress2; }
	public String getEmployerCityStateZipCode() { return employerCityStateZipCode; }
	public String getEmployerContactName() { return employerContactName; }
	public String getEmployerPhoneNumber() { return employerPhoneNumber; }
	public String getEmployerFaxNumber() { return employerFaxNumber; }
	public String getEmployerEmail() { return employerEmail; }
	/**
	 * Federal company type as stored on the company record, passed through unchanged.
	 */
	public String getCompanyType() { return companyType; }
	public String getYear() { return year; }
}
