/*
 * Holds one employee's totals for one quarter: gross pay and FUTA gross-taxable pay are fixed at
 * construction. Only totalFutaTaxable can change, so it stays null until a caller works it out and
 * stores it through setTotalFutaTaxable.
 */
package model.form;

import java.math.BigDecimal;

public class FutaEmployeeQuarterlySumDTO {
	private final Integer employeeId;
	private final Integer quarter;
	private final BigDecimal totalGrossPay;
	private final BigDecimal totalFutaGrossTaxable;
	/**
	 * Not set by the constructor, so it is null until setTotalFutaTaxable is called.
	 */
	private BigDecimal totalFutaTaxable;

	public FutaEmployeeQuarterlySumDTO(Integer employeeId, Integer quarter, BigDecimal totalGrossPay,
			BigDecimal totalFutaGrossTaxable) {
		this.employeeId = employeeId;
		this.quarter = quarter;
		this.totalGrossPay = totalGrossPay;
		this.totalFutaGrossTaxable = totalFutaGrossTaxable;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getQuarter() {
		return quarter;
	}

	public BigDecimal getTotalGrossPay() {
		return totalGrossPay;
	}

	public BigDecimal getTotalFutaGrossTaxable() {
		return totalFutaGrossTaxable;
	}

	public BigDecimal getTotalFutaTaxable() {
		return totalFutaTaxable;
	}

	public void setTotalFutaTaxable(BigDecimal totalFutaTaxable) {
		this.totalFutaTaxable = totalFutaTaxable;
	}
}
