/*
 * Immutable row holding one summed amount for an employee and pay type; the constructor sets all
 * three final fields and nothing changes them afterwards.
 */
package dbaccess;

import java.math.BigDecimal;

public class EmployeePayTypeSumDTO {
	private final Integer employeeId;
	private final Integer payTypeId;
	private final BigDecimal amount;

	public EmployeePayTypeSumDTO(Integer employeeId, Integer payTypeId, BigDecimal amount) {
		this.employeeId = employeeId;
		this.payTypeId = payTypeId;
		this.amount = amount;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getPayTypeId() {
		return payTypeId;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
