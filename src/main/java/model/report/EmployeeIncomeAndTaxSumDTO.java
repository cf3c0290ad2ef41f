/*
 * Holds one employee's totals across checks for export, with the same tax fields as the per-check
 * detail plus a Checks column. The constructor fills names, income, net pay, deduction and the
 * check count. Hours and the tax amounts stay at zero until their setters are called. Every setter
 * overwrites its field, so callers must add amounts up themselves before storing them.
 */
package model.report;

import java.math.BigDecimal;

import base.Consts;
import base.ExportedField;
import base.ExportedFieldType;

public class EmployeeIncomeAndTaxSumDTO {
	private Integer employeeId;
	@ExportedField(name = "First Name")
	private String firstName;
	@ExportedField(name = "Last Name")
	private String lastName;
	/**
	 * Number of checks summed into this row; it is exported as an INTEGER column named Checks.
	 */
	@ExportedField(name = "Checks", type = ExportedFieldType.INTEGER)
	private int count;
	/**
	 * Starts at Consts.ZeroDollar and changes only through setHours; like employeeId, it carries
	 * no export mark.
	 */
	private BigDecimal hours = Consts.ZeroDollar;
	@ExportedField(name = "Gross Pay", type = ExportedFieldType.CURRENCY)
	private BigDecimal totalIncome = Consts.ZeroDollar;
	@ExportedField(name = "Net Pay", type = ExportedFieldType.CURRENCY)
	private BigDecimal totalNetPay = Consts.ZeroDollar;
	@ExportedField(name = "Deduction", type = ExportedFieldType.CURRENCY)
	private BigDecimal totalDeduction = Consts.ZeroDollar;
	@ExportedField(name = "Federal Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal federalTax = Consts.ZeroDollar;
	@ExportedField(name = "Social Security Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal ssTax = Consts.ZeroDollar;
	@ExportedField(name = "Medicare Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal medicareTax = Consts.ZeroDollar;
	@ExportedField(name = "State Income Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal stateIncomeTax = Consts.ZeroDollar;
	@ExportedField(name = "Local Income Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal localIncomeTax = Consts.ZeroDollar;
	@ExportedField(name = "FICA", type = ExportedFieldType.CURRENCY)
	private BigDecimal FICA = Consts.ZeroDollar;
	@ExportedField(name = "Federal Unemployment Tax", type = ExportedFieldType.CURRENCY)
	private BigDecimal FUTA = Consts.ZeroDollar;
	@ExportedField(name = "State Unemployment Insurance", type = ExportedFieldType.CURRENCY)
	private BigDecimal SUI = Consts.ZeroDollar;

	public EmployeeIncomeAndTaxSumDTO() {
	}

	/**
	 * Takes the count as a Long and narrows it in the body; hours and the tax fields are not
	 * parameters and stay zero.
	 */
	public EmployeeIncomeAndTaxSumDTO(Integer employeeId, String firstName, String lastName, BigDecimal totalIncome,
			BigDecimal totalNetPay, BigDecimal totalDeduction, Long count) {
		this.employeeId = employeeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.totalIncome = totalIncome;
		this.totalNetPay = totalNetPay;
		this.totalDeduction = totalDeduction;
		// intValue unboxes, so a null count throws NullPointerException. It keeps only the low 32
		// bits, so 3L becomes 3, but a count above Integer.MAX_VALUE would not survive intact.
		this.count = count.intValue();
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Replaces the count that the constructor narrowed from a Long.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getHours() {
		return hours;
	}

	public void setHours(BigDecimal hours) {
		this.hours = hours;
	}

	public BigDecimal getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(BigDecimal totalIncome) {
		this.totalIncome = totalIncome;
	}

	public BigDecimal getTotalNetPay() {
		return totalNetPay;
	}

	public void setTotalNetPay(BigDecimal totalNetPay) {
		this.totalNetPay = totalNetPay;
	}

	public BigDecimal getTotalDeduction() {
		return totalDeduction;
	}

	public void setTotalDeduction(BigDecimal totalDeduction) {
		this.totalDeduction = totalDeduction;
	}

	public BigDecimal getFederalTax() {
		return federalTax;
	}

	public void setFederalTax(BigDecimal federalTax) {
		this.federalTax = federalTax;
	}

	public BigDecimal getSsTax() {
		return ssTax;
	}

	public void setSsTax(BigDecimal ssTax) {
		this.ssTax = ssTax;
	}

	public BigDecimal getMedicareTax() {
		return medicareTax;
	}

	public void setMedicareTax(BigDecimal medicareTax) {
		this.medicareTax = medicareTax;
	}

	public BigDecimal getStateIncomeTax() {
		return stateIncomeTax;
	}

	public void setStateIncomeTax(BigDecimal stateIncomeTax) {
		this.stateIncomeTax = stateIncomeTax;
	}

	public BigDecimal getLocalIncomeTax() {
		return localIncomeTax;
	}

	public void setLocalIncomeTax(BigDecimal localIncomeTax) {
		this.localIncomeTax = localIncomeTax;
	}

	public BigDecimal getFICA() {
		return FICA;
	}

	public void setFICA(BigDecimal fica) {
		this.FICA = fica;
	}

	public BigDecimal getFUTA() {
		return FUTA;
	}

	public void setFUTA(BigDecimal futa) {
		this.FUTA = futa;
	}

	public BigDecimal getSUI() {
		return SUI;
	}

	public void setSUI(BigDecimal sui) {
		this.SUI = sui;
	}
}
