/*
 * Holds running gross and FUTA-taxable totals for a quarter number fixed at construction; both
 * start at Consts.ZeroDollar, and their setters replace the value rather than add to it.
 */
package model.form;

import java.math.BigDecimal;

import base.Consts;

public class FutaQuarterlySumDTO {
	private final Integer quarter;
	private BigDecimal totalGrossPay = Consts.ZeroDollar;
	private BigDecimal totalFutaTaxable = Consts.ZeroDollar;

	public FutaQuarterlySumDTO(int quarter) {
		this.quarter = quarter;
	}

	public Integer getQuarter() {
		return quarter;
	}

	public BigDecimal getTotalGrossPay() {
		return totalGrossPay;
	}

	public void setTotalGrossPay(BigDecimal totalGrossPay) {
		this.totalGrossPay = totalGrossPay;
	}

	public BigDecimal getTotalFutaTaxable() {
		return totalFutaTaxable;
	}

	public void setTotalFutaTaxable(BigDecimal totalFutaTaxable) {
		this.totalFutaTaxable = totalFutaTaxable;
	}
}
