/*
 * Immutable row that ties one check to an employee and the hours worked on it; the constructor
 * fixes all three values and may store null.
 */
package model.report;

import java.math.BigDecimal;

public class EmployeeHoursWorkedDetailDTO {
	private final Integer employeeId;
	private final Integer checkId;
	private final BigDecimal hoursWorked;

	public EmployeeHoursWorkedDetailDTO(Integer employeeId, Integer checkId, BigDecimal hoursWorked) {
		this.employeeId = employeeId;
		this.checkId = checkId;
		this.hoursWorked = hoursWorked;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getCheckId() {
		return checkId;
	}

	public BigDecimal getHoursWorked() {
		return hoursWorked;
	}
}
