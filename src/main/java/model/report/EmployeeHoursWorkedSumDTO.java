/*
 * Immutable total of hours worked for one employee, set once by the constructor with no validation
 * or null checks.
 */
package model.report;

import java.math.BigDecimal;

public class EmployeeHoursWorkedSumDTO {
	private final Integer employeeId;
	private final BigDecimal hoursWorked;

	public EmployeeHoursWorkedSumDTO(Integer employeeId, BigDecimal hoursWorked) {
		this.employeeId = employeeId;
		this.hoursWorked = hoursWorked;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public BigDecimal getHoursWorked() {
		return hoursWorked;
	}
}
