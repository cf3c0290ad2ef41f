/*
 * Mutable pair of year-to-date tax and taxable totals, built the same way as EmployeeDeductionYTD.
 */
package dbaccess;

import base.Consts;

import java.math.BigDecimal;

public class EmployeeTaxYTD {
	private BigDecimal taxYTD;
	private BigDecimal taxableYTD;

	/**
	 * Defaults both totals to Consts.ZeroDollar, so a new instance can be added to without null
	 * checks.
	 */
	public EmployeeTaxYTD() {
		this(Consts.ZeroDollar, Consts.ZeroDollar);
	}

	public EmployeeTaxYTD(BigDecimal taxYTD, BigDecimal taxableYTD) {
		this.taxYTD = taxYTD;
		this.taxableYTD = taxableYTD;
	}

	public BigDecimal getTaxYTD() { return taxYTD; }
	public void setTaxYTD(BigDecimal taxYTD) { this.taxYTD = taxYTD; }
	public BigDecimal getTaxableYTD() { return taxableYTD; }
	public void setTaxableYTD(BigDecimal taxableYTD) { this.taxableYTD = taxableYTD; }
}
