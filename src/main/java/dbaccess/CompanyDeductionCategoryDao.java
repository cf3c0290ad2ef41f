/*
 * JPA entity for one row of CompanyDeductionCategory, keyed by deductionId. The no-argument
 * constructor is for JPA and leaves every field null except the four W-2 and active flags, which
 * start FALSE. The second constructor seeds a built-in deduction from a DeductionBaseCategory
 * constant. The accessors read and write columns unchanged.
 */
package dbaccess;

import base.Consts;
import base.DeductionBaseCategory;
import base.PaidBy;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyDeductionCategory")
public class CompanyDeductionCategoryDao {
	/**
	 * No generation strategy is declared, so the key must be set before persisting; the seeding
	 * constructor copies the enum ID, giving the built-in rows 1 to 3.
	 */
	@Id
	private Integer deductionId;
	private String deductionTitle;
	private String abbreviation;
	private String deductionMethod;
	private String paidBy;
	private String cutoff;
	/**
	 * One value per quarter, all seeded as ZeroRate at scale 4.
	 */
	private BigDecimal valueQuat1;
	private BigDecimal valueQuat2;
	private BigDecimal valueQuat3;
	private BigDecimal valueQuat4;
	/**
	 * Boolean objects start FALSE, so a new row has no null flags until a setter or JPA loading
	 * replaces them.
	 */
	private Boolean isDeductionActive = Boolean.FALSE;
	private Boolean isUsedOnW2Box10 = Boolean.FALSE;
	private Boolean isUsedOnW2Box12 = Boolean.FALSE;
	private Boolean isUsedOnW2Box14 = Boolean.FALSE;

	public CompanyDeductionCategoryDao() {
	}

	public CompanyDeductionCategoryDao(DeductionBaseCategory deduction) {
		this.deductionId = deduction.ID;
		this.deductionTitle = deduction.TITLE;
		this.abbreviation = deduction.ABBREV;
		// Stored as the enum constant name, e.g. "Percentage" for the 401(k) row.
		this.deductionMethod = deduction.method.name();
		// Every built-in deduction is paid by the employee.
		this.paidBy = PaidBy.Employee.name();
		// Empty string rather than null, so reading the cutoff of a seeded row gives "".
		this.cutoff = "";
		// The chained assignment gives all four quarters the same ZeroRate instance. BigDecimal is
		// immutable and each setter replaces only its own field, so changing one quarter leaves
		// the others at zero.
		this.valueQuat1 = this.valueQuat2 = this.valueQuat3 = this.valueQuat4 = Consts.ZeroRate;
		this.isDeductionActive = Boolean.TRUE;
		this.isUsedOnW2Box10 = deduction.isUsedOnW2Box10;
		// The box 14 flag is not copied and keeps its FALSE initial value.
		this.isUsedOnW2Box12 = deduction.isUsedOnW2Box12;
	}

	public Integer getDeductionId() { return deductionId; }
	public void setDeductionId(Integer deductionId) { this.deductionId = deductionId; }
	public String getDeductionTitle() { return deductionTitle; }
	public void setDeductionTitle(String deductionTitle) { this.deductionTitle = deductionTitle; }
	public String getAbbreviation() { return abbreviation; }
	public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
	public String getDeductionMethod() { return deductionMethod; }
	public void setDeductionMethod(String deductionMethod) { this.deductionMethod = deductionMethod; }
	public String getPaidBy() { return paidBy; }
	public void setPaidBy(String paidBy) { this.paidBy = paidBy; }
	public String getCutoff() { return cutoff; }
	public void setCutoff(String cutoff) { this.cutoff = cutoff; }
	public BigDecimal getValueQuat1() { return valueQuat1; }
	public void setValueQuat1(BigDecimal valueQuat1) { this.valueQuat1 = valueQuat1; }
	public BigDecimal getValueQuat2() { return valueQuat2; }
	public void setValueQuat2(BigDecimal valueQuat2) { this.valueQuat2 = valueQuat2; }
	public BigDecimal getValueQuat3() { return valueQuat3; }
	public void setValueQuat3(BigDecimal valueQuat3) { this.valueQuat3 = valueQuat3; }
	public BigDecimal getValueQuat4() { return valueQuat4; }
	public void setValueQuat4(BigDecimal valueQuat4) { this.valueQuat4 = valueQuat4; }
	public Boolean getIsDeductionActive() { return isDeductionActive; }
	public void setIsDeductionActive(Boolean isDeductionActive) { this.isDeductionActive = isDeductionActive; }
	public Boolean getIsUsedOnW2Box10() { return isUsedOnW2Box10; }
	public void setIsUsedOnW2Box10(Boolean isUsedOnW2Box10) { this.isUsedOnW2Box10 = isUsedOnW2Box10; }
	public Boolean getIsUsedOnW2Box12() { return isUsedOnW2Box12; }
	public void setIsUsedOnW2Box12(Boolean isUsedOnW2Box12) { this.isUsedOnW2Box12 = isUsedOnW2Box12; }
	public Boolean getIsUsedOnW2Box14() { return isUsedOnW2Box14; }
	public void setIsUsedOnW2Box14(Boolean isUsedOnW2Box14) { this.isUsedOnW2Box14 = isUsedOnW2Box14; }
}
