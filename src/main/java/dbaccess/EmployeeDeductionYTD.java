/*
 * Mutable, non-entity holder for an employee's year-to-date deduction total and year-to-date
 * deduction base.
 */
package dbaccess;

import base.Consts;

import java.math.BigDecimal;

public class EmployeeDeductionYTD {
	private BigDecimal deductionYTD;
	private BigDecimal deductionBaseYTD;

	/**
	 * Starts both totals at Consts.ZeroDollar rather than null, so callers can add to them
	 * straight away.
	 */
	public EmployeeDeductionYTD() {
		this(Consts.ZeroDollar, Consts.ZeroDollar);
	}

	public EmployeeDeductionYTD(BigDecimal deductionYTD, BigDecimal deductionBaseYTD) {
		this.deductionYTD = deductionYTD;
		this.deductionBaseYTD = deductionBaseYTD;
	}

	public BigDecimal getDeductionYTD() { return deductionYTD; }
	public void setDeductionYTD(BigDecimal deductionYTD) { this.deductionYTD = deductionYTD; }
	public BigDecimal getDeductionBaseYTD() { return deductionBaseYTD; }
	public void setDeductionBaseYTD(BigDecimal deductionBaseYTD) { this.deductionBaseYTD = deductionBaseYTD; }
}
