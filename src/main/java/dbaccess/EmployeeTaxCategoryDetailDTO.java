/*
 * Immutable row with one tax amount for a given employee, check and tax id; unlike
 * EmployeeTaxCategorySumDTO it carries the check id. No setters, so values come only from the
 * constructor.
 */
package dbaccess;

import java.math.BigDecimal;

public class EmployeeTaxCategoryDetailDTO {
	private final Integer employeeId;
	private final Integer checkId;
	private final Integer taxId;
	private final BigDecimal taxAmount;

	public EmployeeTaxCategoryDetailDTO(Integer employeeId, Integer checkId, Integer taxId, BigDecimal taxAmount) {
		this.employeeId = employeeId;
		this.checkId = checkId;
		this.taxId = taxId;
		this.taxAmount = taxAmount;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getCheckId() {
		return checkId;
	}

	public Integer getTaxId() {
		return taxId;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}
}
