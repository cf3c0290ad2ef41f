/*
 * Holds one check's pay and tax amounts for an employee, exported through the @ExportedField marks
 * on its fields. The constructor sets the identity fields and three check totals: income, net pay
 * and deduction. Hours, the tax amounts and count keep their zero defaults until their setters
 * fill them. resetValues zeroes every amount and the count but keeps employee, check, date and
 * names, so one instance can be reused for a new total. employeeId, checkId, payDate, hours and
 * count carry no export mark.
 */
package model.report;

import java.math.BigDecimal;
import java.time.LocalDate;

import base.Consts;
import base.ExportedField;
import base.ExportedFieldType;

public class EmployeeIncomeAndTaxDetailDTO {
	private Integer employeeId;
	private Integer checkId;
	@ExportedField(name = "Check#", type = ExportedFieldType.INTEGER)
	private Integer checkNumber = 0;
	private LocalDate payDate;
	@ExportedField(name = "First Name")
	private String firstName;
	@ExportedField(name = "Last Name")
	private String lastName;
	/**
	 * Amounts start at Consts.ZeroDollar, so an instance made with the no-argument constructor has
	 * no null amounts. The nine-argument constructor can still store null in totalIncome, netPay
	 * and totalDeduction.
	 */
	private BigDecimal hours = Consts.ZeroDollar;
	@ExportedField(name = "Gross Pay", type = ExportedFieldType.CURRENCY)
	private BigDecimal totalIncome = Consts.ZeroDollar;
	@ExportedField(name = "Net Pay", type = ExportedFieldType.CURRENCY)
	private BigDecimal netPay = Consts.ZeroDollar;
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
	/**
	 * Neither constructor sets this; it stays 0 until setCount, and resetValues returns it to 0.
	 */
	private int count;

	public EmployeeIncomeAndTaxDetailDTO() {
	}

	public EmployeeIncomeAndTaxDetailDTO(Integer employeeId, Integer checkId, Integer checkNumber, LocalDate payDate,
			String firstName, String lastName, BigDecimal totalIncome, BigDecimal netPay, BigDecimal totalDeduction) {
		this.employeeId = employeeId;
		this.checkId = checkId;
		// Maps null to 0, so the field exported as Check# is never null.
		this.checkNumber = checkNumber == null ? 0 : checkNumber;
		this.payDate = payDate;
		this.firstName = firstName;
		this.lastName = lastName;
		this.totalIncome = totalIncome;
		this.netPay = netPay;
		this.totalDeduction = totalDeduction;
	}

	public void resetValues() {
		// The chained assignment points every amount at the same Consts.ZeroDollar instance. This
		// does no harm because BigDecimal is immutable and setters replace the reference rather
		// than change the value. Identity fields are left as they were.
		hours = totalIncome = netPay = totalDeduction = Consts.ZeroDollar;
		federalTax = ssTax = medicareTax = stateIncomeTax = localIncomeTax = FICA = FUTA = SUI = Consts.ZeroDollar;
		count = 0;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public Integer getCheckId() {
		return checkId;
	}

	public Integer getCheckNumber() {
		return checkNumber;
	}

	public LocalDate getPayDate() {
		return payDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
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

	public BigDecimal getNetPay() {
		return netPay;
	}

	/**
	 * Writes netPay, the field that getNetPay reads.
	 */
	public void setTotalNetPay(BigDecimal netPay) {
		this.netPay = netPay;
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
