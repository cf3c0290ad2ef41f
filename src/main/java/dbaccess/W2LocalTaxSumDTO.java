/*
 * Immutable total of local tax and taxable wages for one jurisdiction, with the jurisdiction name
 * cut down to fit a W-2 form field.
 */
package dbaccess;

import java.math.BigDecimal;

public class W2LocalTaxSumDTO {
	private final String taxJurisdiction;
	private final BigDecimal taxAmount;
	private final BigDecimal taxableAmount;

	public W2LocalTaxSumDTO(String taxJurisdiction, BigDecimal taxAmount, BigDecimal taxableAmount) {
		this.taxJurisdiction = taxJurisdiction;
		this.taxAmount = taxAmount;
		this.taxableAmount = taxableAmount;
	}

	// W-2 box 20 holds at most 13 characters
	public String getName13() {
		// A 20-character name keeps its first 13; a null or shorter name passes through unchanged.
		return taxJurisdiction == null || taxJurisdiction.length() <= 13 ? taxJurisdiction : taxJurisdiction.substring(0, 13);
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public BigDecimal getTaxableAmount() {
		return taxableAmount;
	}
}
