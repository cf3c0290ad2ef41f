/*
 * Immutable pair of a deduction title and its amount, identifying the deduction by title rather
 * than by any id.
 */
package dbaccess;

import java.math.BigDecimal;

public class PayPeriodDeductionCategorySumDTO {
	private final String deductionTitle;
	private final BigDecimal deductionAmount;

	public PayPeriodDeductionCategorySumDTO(String deductionTitle, BigDecimal deductionAmount) {
		this.deductionTitle = deductionTitle;
		this.deductionAmount = deductionAmount;
	}

	public String getDeductionTitle() {
		return deductionTitle;
	}

	public BigDecimal getDeductionAmount() {
		return deductionAmount;
	}
}
