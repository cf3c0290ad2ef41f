/*
 * JPA entity for the TaxSuta table: one employee rate and one wage base per state, keyed by the
 * state string. Only storage is here; no tax is computed from the rate or base.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "TaxSuta")
public class TaxSutaDao {
	@Id
	private String state;
	private BigDecimal employeeRate;
	private BigDecimal wageBase;

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public BigDecimal getEmployeeRate() { return employeeRate; }
	public void setEmployeeRate(BigDecimal employeeRate) { this.employeeRate = employeeRate; }
	public BigDecimal getWageBase() { return wageBase; }
	public void setWageBase(BigDecimal wageBase) { this.wageBase = wageBase; }
}
