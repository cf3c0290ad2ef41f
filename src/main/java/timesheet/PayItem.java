/*
 * A mutable holder for one pay entry: a pay type name with rate, quantity, value and maximum
 * hours, each a BigDecimal that may be null. Each value is stored exactly as set. Value is not
 * computed from rate and quantity here, and nothing is checked against maxHours. toString prints
 * all five fields.
 */
package timesheet;

import java.math.BigDecimal;

public class PayItem
{
    private BigDecimal maxHours;
    private String payTypeName;
    private BigDecimal rate;
    private BigDecimal qty;
    private BigDecimal value;

	public BigDecimal getMaxHours() {
		return maxHours;
	}
	public void setMaxHours(BigDecimal maxHours) {
		this.maxHours = maxHours;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName(String payType) {
		this.payTypeName = payType;
	}
	public BigDecimal getRate() {
		return rate;
	}
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	public BigDecimal getQty() {
		return qty;
	}
	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
	public BigDecimal getValue() {
		return value;
	}
	public void setValue(BigDecimal value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return "PayItem [maxHours=" + maxHours + ", payTypeName=" + payTypeName + ", rate=" + rate + ", qty=" + qty
				+ ", value=" + value + "]";
	}
 
}
