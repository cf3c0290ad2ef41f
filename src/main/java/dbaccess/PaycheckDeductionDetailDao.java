/*
 * JPA entity mapping one row of the PaycheckDeductionDetail table: one deduction taken on one
 * paycheck, with its title, category version, amount and base. The row is keyed by the pair of
 * check id and deduction id, declared through @IdClass, so a check holds at most one row per
 * deduction. All state is plain fields with getters and setters, and the persistence provider
 * fills them directly because the @Id annotations sit on the fields.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "PaycheckDeductionDetail")
@IdClass(PaycheckDeductionDetailId.class)
public class PaycheckDeductionDetailDao {
	@Id
	private Integer checkId;
	@Id
	private Integer deductionId;
	private Integer employeeId;
	private String deductionTitle;
	private String deductionCategoryVersion;
	private BigDecimal deductionAmount;
	private BigDecimal deductionBase;

	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getDeductionId() { return deductionId; }
	public void setDeductionId(Integer deductionId) { this.deductionId = deductionId; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public String getDeductionTitle() { return deductionTitle; }
	public void setDeductionTitle(String deductionTitle) { this.deductionTitle = deductionTitle; }
	public String getDeductionCategoryVersion() { return deductionCategoryVersion; }
	public void setDeductionCategoryVersion(String deductionCategoryVersion) { this.deductionCategoryVersion = deductionCategoryVersion; }
	public BigDecimal getDeductionAmount() { return deductionAmount; }
	public void setDeductionAmount(BigDecimal deductionAmount) { this.deductionAmount = deductionAmount; }
	public BigDecimal getDeductionBase() { return deductionBase; }
	public void setDeductionBase(BigDecimal deductionBase) { this.deductionBase = deductionBase; }
}
