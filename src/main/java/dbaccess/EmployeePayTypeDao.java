/*
 * JPA entity for the EmployeePayType table, storing one pay rate per employee and pay type pair.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "EmployeePayType")
@IdClass(EmployeePayTypeId.class)
public class EmployeePayTypeDao {
	/**
	 * Composite key of employeeId and payTypeId, matching the two fields EmployeePayTypeId returns
	 * from key().
	 */
	@Id
	private Integer employeeId;
	@Id
	private Integer payTypeId;
	private BigDecimal payRate;

	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public BigDecimal getPayRate() { return payRate; }
	public void setPayRate(BigDecimal payRate) { this.payRate = payRate; }
}
