/*
 * JPA entity for one row of PaycheckTaxJurisdictionDetail: a tax amount and taxable income on one
 * paycheck, split out by jurisdiction. Its key has three parts, check id, tax id and jurisdiction
 * name, so the same tax on the same check can appear once per jurisdiction; state and employeeId
 * are ordinary columns outside the key.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "PaycheckTaxJurisdictionDetail")
@IdClass(PaycheckTaxJurisdictionDetailId.class)
public class PaycheckTaxJurisdictionDetailDao {
	@Id
	private Integer checkId;
	@Id
	private Integer taxId;
	@Id
	private String taxJurisdiction;
	private Integer employeeId;
	private String state;
	private BigDecimal taxAmount;
	private BigDecimal taxableIncome;

	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
	public String getTaxJurisdiction() { return taxJurisdiction; }
	public void setTaxJurisdiction(String taxJurisdiction) { this.taxJurisdiction = taxJurisdiction; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public BigDecimal getTaxAmount() { return taxAmount; }
	public void setTaxAmount(BigDecimal taxAmount) { this.taxAmount = taxAmount; }
	public BigDecimal getTaxableIncome() { return taxableIncome; }
	public void setTaxableIncome(BigDecimal taxableIncome) { this.taxableIncome = taxableIncome; }
}
