/*
 * Immutable summary for one pay type, named with its rate type, holding a quantity and a money
 * amount, both BigDecimal so fractional values stay exact.
 */
package dbaccess;

import java.math.BigDecimal;

public class PayPeriodPayTypeSumDTO {
	private final String payTypeName;
	private final String rateType;
	private final BigDecimal qty;
	private final BigDecimal amount;

	public PayPeriodPayTypeSumDTO(String payTypeName, String rateType, BigDecimal qty, BigDecimal amount) {
		this.payTypeName = payTypeName;
		this.rateType = rateType;
		this.qty = qty;
		this.amount = amount;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public String getRateType() {
		return rateType;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
