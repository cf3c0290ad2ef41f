/*
 * Per-tax summary whose id, title, paid-by and taxable amount are fixed at construction. taxAmount
 * alone is non-final and has a setter, so it can be replaced after the object is built while the
 * taxable amount stays as it was.
 */
package dbaccess;

import java.math.BigDecimal;

public class PayPeriodTaxCategorySumDTO {
	private final Integer taxId;
	private final String taxTitle;
	private final String paidBy;
	private BigDecimal taxAmount;
	private final BigDecimal taxableAmount;

	public PayPeriodTaxCategorySumDTO(Integer taxId, String taxTitle, String paidBy, BigDecimal taxAmount,
			BigDecimal taxableAmount) {
		this.taxId = taxId;
		this.taxTitle = taxTitle;
		this.paidBy = paidBy;
		this.taxAmount = taxAmount;
		this.taxableAmount = taxableAmount;
	}

	public Integer getTaxId() {
		return taxId;
	}

	public String getTaxTitle() {
		return taxTitle;
	}

	public String getPaidBy() {
		return paidBy;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public BigDecimal getTaxableAmount() {
		return taxableAmount;
	}

	/**
	 * Debug text of the form id title paidBy tax/taxable, for example 3 Federal Employee
	 * 12.50/250.00; null fields print as null.
	 */
	@Override
	public String toString() {
		return taxId + " " + taxTitle + " " + paidBy + " " + taxAmount + "/" + taxableAmount;
	}
}
