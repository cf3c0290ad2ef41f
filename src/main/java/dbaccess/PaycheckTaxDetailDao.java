/*
 * JPA entity for one row of PaycheckTaxDetail: the amount of one tax on one paycheck, alongside
 * the income it was applied to. Keyed by the check id and tax id pair through @IdClass, so a check
 * carries at most one row per tax; employeeId is a plain column outside the key.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "PaycheckTaxDetail")
@IdClass(PaycheckTaxDetailId.class)
public class PaycheckTaxDetailDao {
	@Id
	private Integer checkId;
	@Id
	private Integer taxId;
	private Integer employeeId;
	private String taxTitle;
	private BigDecimal taxAmount;
	private BigDecimal taxableIncome;

	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public String getTaxTitle() { return taxTitle; }
	public void setTaxTitle(String taxTitle) { this.taxTitle = taxTitle; }
	public BigDecimal getTaxAmount() { return taxAmount; }
	public void setTaxAmount(BigDecimal taxAmount) { this.taxAmount = taxAmount; }
	public BigDecimal getTaxableIncome() { return taxableIncome; }
	public void setTaxableIncome(BigDecimal taxableIncome) { this.taxableIncome = taxableIncome; }
}
