/*
 * JPA entity for one row of PaycheckPayTypeDetail: the earnings of one pay type on one paycheck.
 * The check id and pay type id together form the key through @IdClass, so each pay type appears at
 * most once per check. Rate, hours and resulting value are separate BigDecimal columns; this class
 * does no arithmetic between them, so payValue holds whatever the caller sets.
 */
package dbaccess;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "PaycheckPayTypeDetail")
@IdClass(PaycheckPayTypeDetailId.class)
public class PaycheckPayTypeDetailDao {
	@Id
	private Integer checkId;
	@Id
	private Integer payTypeId;
	private Integer employeeId;
	private String payTypeName;
	private String rateType;
	private BigDecimal payRate;
	private BigDecimal hoursWorked;
	private BigDecimal payValue;
	/**
	 * Both flags start as FALSE rather than null, so a row built in code and saved without setting
	 * them stores false; a setter can still put null back.
	 */
	private Boolean isReportedTips = Boolean.FALSE;
	private Boolean isSubjectToSocialSecurityTax = Boolean.FALSE;

	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public String getPayTypeName() { return payTypeName; }
	public void setPayTypeName(String payTypeName) { this.payTypeName = payTypeName; }
	public String getRateType() { return rateType; }
	public void setRateType(String rateType) { this.rateType = rateType; }
	public BigDecimal getPayRate() { return payRate; }
	public void setPayRate(BigDecimal payRate) { this.payRate = payRate; }
	public BigDecimal getHoursWorked() { return hoursWorked; }
	public void setHoursWorked(BigDecimal hoursWorked) { this.hoursWorked = hoursWorked; }
	public BigDecimal getPayValue() { return payValue; }
	public void setPayValue(BigDecimal payValue) { this.payValue = payValue; }
	public Boolean getIsReportedTips() { return isReportedTips; }
	public void setIsReportedTips(Boolean isReportedTips) { this.isReportedTips = isReportedTips; }
	public Boolean getIsSubjectToSocialSecurityTax() { return isSubjectToSocialSecurityTax; }
	public void setIsSubjectToSocialSecurityTax(Boolean isSubjectToSocialSecurityTax) { this.isSubjectToSocialSecurityTax = isSubjectToSocialSecurityTax; }
}
