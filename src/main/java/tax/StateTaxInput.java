/*
 * Bundles one pay period's inputs for a state agent's calcStateIncomeTax2: the employee, the
 * period's taxable amount, federal, social security and Medicare figures, and up to three local
 * tax amounts that getLocalTaxAmt sums.
 */
package tax;

import base.Consts;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;

public class StateTaxInput {
	private EmployeeDao employee;
	/**
	 * Taxable wages of this one pay period; StateTaxSC annualizes it by multiplying it by the
	 * number of pays.
	 */
	private BigDecimal taxableAmt;
	// federal, social security and Medicare amounts are given for states whose formula uses them (SC does not)
	private BigDecimal federalTaxAmt;
	private BigDecimal socialSecurityTaxAmt;
	private BigDecimal socialSecurityTaxAmtYTD;
	private BigDecimal medicareTaxAmt;
	private BigDecimal medicareTaxAmtYTD;
	/**
	 * The three local amounts start at zero so getLocalTaxAmt can add them when only some are set;
	 * none of them may be set to null, since the sum adds them without a check.
	 */
	private BigDecimal localTaxAmt1 = Consts.ZeroDollar;
	private BigDecimal localTaxAmt2 = Consts.ZeroDollar;
	private BigDecimal localTaxAmt3 = Consts.ZeroDollar;

	public EmployeeDao getEmployee() { return employee; }
	public void setEmployee(EmployeeDao employee) { this.employee = employee; }
	public BigDecimal getTaxableAmt() { return taxableAmt; }
	public void setTaxableAmt(BigDecimal taxableAmt) { this.taxableAmt = taxableAmt; }
	public void setFederalTaxAmt(BigDecimal federalTaxAmt) { this.federalTaxAmt = federalTaxAmt; }
	public void setSocialSecurityTaxAmt(BigDecimal socialSecurityTaxAmt) { this.socialSecurityTaxAmt = socialSecurityTaxAmt; }
	public void setSocialSecurityTaxAmtYTD(BigDecimal socialSecurityTaxAmtYTD) { this.socialSecurityTaxAmtYTD = socialSecurityTaxAmtYTD; }
	public void setMedicareTaxAmt(BigDecimal medicareTaxAmt) { this.medicareTaxAmt = medicareTaxAmt; }
	public void setMedicareTaxAmtYTD(BigDecimal medicareTaxAmtYTD) { this.medicareTaxAmtYTD = medicareTaxAmtYTD; }
	public BigDecimal getLocalTaxAmt1() { return localTaxAmt1; }
	public void setLocalTaxAmt1(BigDecimal localTaxAmt1) { this.localTaxAmt1 = localTaxAmt1; }
	public BigDecimal getLocalTaxAmt2() { return localTaxAmt2; }
	public void setLocalTaxAmt2(BigDecimal localTaxAmt2) { this.localTaxAmt2 = localTaxAmt2; }
	public BigDecimal getLocalTaxAmt3() { return localTaxAmt3; }
	public void setLocalTaxAmt3(BigDecimal localTaxAmt3) { this.localTaxAmt3 = localTaxAmt3; }

	/**
	 * Plain BigDecimal sum with no rounding, e.g. 1.50 + 0.25 + 0.00 = 1.75.
	 */
	public BigDecimal getLocalTaxAmt() {
		return localTaxAmt1.add(localTaxAmt2).add(localTaxAmt3);
	}
}
