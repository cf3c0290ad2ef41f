package dbaccess;

import java.math.BigDecimal;

/**
 * Immutable per-employee, per-tax pair of amounts: the tax and the taxable amount. Both are final
 * BigDecimal values set once by the constructor, with no null checks.
 */
public class EmployeeTaxCategorySumDTO {
	private final Integer employeeId;
	private final Integer taxId;
	private final BigDecimal taxAmount;
	private final BigDecimal taxableAmount;

	public EmployeeTaxCategorySumDTO(Integer employeeId, Integer taxId, BigDecimal taxAmount, BigDecimal taxableAmount) {
		this.employeeId = employeeId;
		this.taxId = taxId;
		this.taxAmount = taxAmount;
		this.taxableAmount = taxableAmount;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getTaxId() {
		return taxId;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public BigDecimal getTaxableAmount() {
		return taxableAmount;
	}
}
