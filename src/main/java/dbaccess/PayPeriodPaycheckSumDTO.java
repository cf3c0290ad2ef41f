/*
 * Immutable wrapper around a single BigDecimal, ssTips, set once by the constructor.
 */
package dbaccess;

import java.math.BigDecimal;

public class PayPeriodPaycheckSumDTO {
	private final BigDecimal ssTips;

	public PayPeriodPaycheckSumDTO(BigDecimal ssTips) {
		this.ssTips = ssTips;
	}

	public BigDecimal getSsTips() {
		return ssTips;
	}
}
