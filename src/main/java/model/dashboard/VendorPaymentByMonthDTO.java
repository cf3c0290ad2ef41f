/*
 * Holds a month number with an amount. Both are final and stored as given, with no checks.
 */
package model.dashboard;

import java.math.BigDecimal;

public class VendorPaymentByMonthDTO {
	private final Integer month;
	private final BigDecimal amount;

	public VendorPaymentByMonthDTO(Integer month, BigDecimal amount) {
		this.month = month;
		this.amount = amount;
	}

	public Integer getMonth() {
		return month;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
