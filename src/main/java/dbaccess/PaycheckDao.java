/*
 * JPA entity for one row of the Paycheck table, keyed by checkId, recording the employee paid, pay
 * and period dates, gross and net pay with total tax and deduction, quantities worked, leave hours
 * earned and used, and a taxable income base per tax kind. The annotations sit on fields, so the
 * provider accesses fields directly. The get and set pairs store values as given, with no
 * validation and no derived totals.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * No relation annotations link employeeId or directDepositId to other entities; both are plain
 * Integer columns, so loading a paycheck never loads the employee, and nothing in this class
 * checks that either id exists.
 */
@Entity
@Table(name = "Paycheck")
public class PaycheckDao {
	@Id
	private Integer checkId;
	private Integer checkNumber;
	private Integer employeeId;
	/**
	 * Nullable Integer; keeping it consistent with isDirectDeposit is left to the code that sets
	 * them.
	 */
	private Integer directDepositId;
	/**
	 * Three LocalDate fields with no time part; nothing here checks that beginDate is on or before
	 * endDate or where payDate falls.
	 */
	private LocalDate payDate;
	private LocalDate beginDate;
	private LocalDate endDate;
	/**
	 * The only field with a default: Boolean.FALSE for a new instance, though a loaded row or a
	 * setter can make it null.
	 */
	private Boolean isDirectDeposit = Boolean.FALSE;
	/**
	 * Amounts are stored, not computed: the class never derives netPay from grossPay, totalTax and
	 * totalDeduction, so whatever sets them must keep the figures consistent.
	 */
	private BigDecimal grossPay;
	private BigDecimal netPay;
	private BigDecimal totalTax;
	private BigDecimal totalDeduction;
	/**
	 * Hours, miles and pieces are BigDecimal, so fractional quantities such as 7.5 keep exact
	 * values.
	 */
	private BigDecimal hoursWorked;
	private BigDecimal milesWorked;
	private BigDecimal piecesWorked;
	/**
	 * Leave hours earned and used on this check are only held here; the class does not enforce the
	 * yearly maxima kept on EmployeeDao.
	 */
	private BigDecimal sickHoursEarned;
	private BigDecimal sickHoursUsed;
	private BigDecimal vacationHoursEarned;
	private BigDecimal vacationHoursUsed;
	private BigDecimal socialSecurityTips;
	private BigDecimal advanceEICPayment;
	/**
	 * Each taxable income base is set separately from grossPay; futa and sutaEmployer each have a
	 * GrossTaxable and a TaxableIncome field, while sutaEmployee has only TaxableIncome.
	 */
	private BigDecimal federalTaxableIncome;
	private BigDecimal stateTaxableIncome;
	private BigDecimal localTaxableIncome;
	private BigDecimal medicareTaxableIncome;
	private BigDecimal socialSecurityTaxableIncome;
	private BigDecimal futaGrossTaxable;
	private BigDecimal futaTaxableIncome;
	private BigDecimal sutaEmployeeTaxableIncome;
	private BigDecimal sutaEmployerGrossTaxable;
	private BigDecimal sutaEmployerTaxableIncome;
	/**
	 * Audit fields; nothing in this class sets them automatically.
	 */
	private LocalDateTime updateTime;
	private String updateUser;

	/**
	 * Setters accept null for every field, including checkId.
	 */
	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getCheckNumber() { return checkNumber; }
	public void setCheckNumber(Integer checkNumber) { this.checkNumber = checkNumber; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public Integer getDirectDepositId() { return directDepositId; }
	public void setDirectDepositId(Integer directDepositId) { this.directDepositId = directDepositId; }
	public LocalDate getPayDate() { return payDate; }
	public void setPayDate(LocalDate payDate) { this.payDate = payDate; }
	public LocalDate getBeginDate() { return beginDate; }
	public void setBeginDate(LocalDate beginDate) { this.beginDate = beginDate; }
	public LocalDate getEndDate() { return endDate; }
	public void setEndDate(LocalDate endDate) { this.endDate = endDate; }
	public Boolean getIsDirectDeposit() { return isDirectDeposit; }
	public void setIsDirectDeposit(Boolean isDirectDeposit) { this.isDirectDeposit = isDirectDeposit; }
	public BigDecimal getGrossPay() { return grossPay; }
	public void setGrossPay(BigDecimal grossPay) { this.grossPay = grossPay; }
	public BigDecimal getNetPay() { return netPay; }
	public void setNetPay(BigDecimal netPay) { this.netPay = netPay; }
	public BigDecimal getTotalTax() { return totalTax; }
	public void setTotalTax(BigDecimal totalTax) { this.totalTax = totalTax; }
	public BigDecimal getTotalDeduction() { return totalDeduction; }
	public void setTotalDeduction(BigDecimal totalDeduction) { this.totalDeduction = totalDeduction; }
	public BigDecimal getHoursWorked() { return hoursWorked; }
	public void setHoursWorked(BigDecimal hoursWorked) { this.hoursWorked = hoursWorked; }
	public BigDecimal getMilesWorked() { return milesWorked; }
	public void setMilesWorked(BigDecimal milesWorked) { this.milesWorked = milesWorked; }
	public BigDecimal getPiecesWorked() { return piecesWorked; }
	public void setPiecesWorked(BigDecimal piecesWorked) { this.piecesWorked = piecesWorked; }
	public BigDecimal getSickHoursEarned() { return sickHoursEarned; }
	public void setSickHoursEarned(BigDecimal sickHoursEarned) { this.sickHoursEarned = sickHoursEarned; }
	public BigDecimal getSickHoursUsed() { return sickHoursUsed; }
	public void setSickHoursUsed(BigDecimal sickHoursUsed) { this.sickHoursUsed = sickHoursUsed; }
	public BigDecimal getVacationHoursEarned() { return vacationHoursEarned; }
	public void setVacationHoursEarned(BigDecimal vacationHoursEarned) { this.vacationHoursEarned = vacationHoursEarned; }
	public BigDecimal getVacationHoursUsed() { return vacationHoursUsed; }
	public void setVacationHoursUsed(BigDecimal vacationHoursUsed) { this.vacationHoursUsed = vacationHoursUsed; }
	public BigDecimal getSocialSecurityTips() { return socialSecurityTips; }
	public void setSocialSecurityTips(BigDecimal socialSecurityTips) { this.socialSecurityTips = socialSecurityTips; }
	public BigDecimal getAdvanceEICPayment() { return advanceEICPayment; }
	public void setAdvanceEICPayment(BigDecimal advanceEICPayment) { this.advanceEICPayment = advanceEICPayment; }
	public BigDecimal getFederalTaxableIncome() { return federalTaxableIncome; }
	public void setFederalTaxableIncome(BigDecimal federalTaxableIncome) { this.federalTaxableIncome = federalTaxableIncome; }
	public BigDecimal getStateTaxableIncome() { return stateTaxableIncome; }
	public void setStateTaxableIncome(BigDecimal stateTaxableIncome) { this.stateTaxableIncome = stateTaxableIncome; }
	public BigDecimal getLocalTaxableIncome() { return localTaxableIncome; }
	public void setLocalTaxableIncome(BigDecimal localTaxableIncome) { this.localTaxableIncome = localTaxableIncome; }
	public BigDecimal getMedicareTaxableIncome() { return medicareTaxableIncome; }
	public void setMedicareTaxableIncome(BigDecimal medicareTaxableIncome) { this.medicareTaxableIncome = medicareTaxableIncome; }
	public BigDecimal getSocialSecurityTaxableIncome() { return socialSecurityTaxableIncome; }
	public void setSocialSecurityTaxableIncome(BigDecimal socialSecurityTaxableIncome) { this.socialSecurityTaxableIncome = socialSecurityTaxableIncome; }
	public BigDecimal getFutaGrossTaxable() { return futaGrossTaxable; }
	public void setFutaGrossTaxable(BigDecimal futaGrossTaxable) { this.futaGrossTaxable = futaGrossTaxable; }
	public BigDecimal getFutaTaxableIncome() { return futaTaxableIncome; }
	public void setFutaTaxableIncome(BigDecimal futaTaxableIncome) { this.futaTaxableIncome = futaTaxableIncome; }
	public BigDecimal getSutaEmployeeTaxableIncome() { return sutaEmployeeTaxableIncome; }
	public void setSutaEmployeeTaxableIncome(BigDecimal sutaEmployeeTaxableIncome) { this.sutaEmployeeTaxableIncome = sutaEmployeeTaxableIncome; }
	public BigDecimal getSutaEmployerGrossTaxable() { return sutaEmployerGrossTaxable; }
	public void setSutaEmployerGrossTaxable(BigDecimal sutaEmployerGrossTaxable) { this.sutaEmployerGrossTaxable = sutaEmployerGrossTaxable; }
	public BigDecimal getSutaEmployerTaxableIncome() { return sutaEmployerTaxableIncome; }
	public void setSutaEmployerTaxableIncome(BigDecimal sutaEmployerTaxableIncome) { this.sutaEmployerTaxableIncome = sutaEmployerTaxableIncome; }
	public LocalDateTime getUpdateTime() { return updateTime; }
	public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
