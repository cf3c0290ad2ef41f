/*
 * Immutable pair of an employee id and that employee's gross pay total; both values are fixed by
 * the constructor and may be null.
 */
package model.form;

import java.math.BigDecimal;

public class EmployeeGrossPaySumDTO {
	private final Integer employeeId;
	private final BigDecimal grossPaySum;

	public EmployeeGrossPaySumDTO(Integer employeeId, BigDecimal grossPaySum) {
		this.employeeId = employeeId;
		this.grossPaySum = grossPaySum;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public BigDecimal getGrossPaySum() {
		return grossPaySum;
	}
}
