/*
 * Immutable holder of one tax amount that is set once in the constructor and afterwards only read.
 */
package dbaccess;

import java.math.BigDecimal;

public class PayPeriodTaxSumByMonthDTO {
	private final BigDecimal amount;

	public PayPeriodTaxSumByMonthDTO(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
