/*
 * JPA entity for the EmployeeDeductionCategory table, one row per employee and deduction id pair,
 * holding a single BigDecimal deduction value.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "EmployeeDeductionCategory")
@IdClass(EmployeeDeductionCategoryId.class)
public class EmployeeDeductionCategoryDao {
	@Id
	private Integer employeeId;
	@Id
	private Integer deductionId;
	private BigDecimal deductionValueQ1;

	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public Integer getDeductionId() { return deductionId; }
	public void setDeductionId(Integer deductionId) { this.deductionId = deductionId; }
	public BigDecimal getDeductionValueQ1() { return deductionValueQ1; }
	public void setDeductionValueQ1(BigDecimal deductionValueQ1) { this.deductionValueQ1 = deductionValueQ1; }
}
