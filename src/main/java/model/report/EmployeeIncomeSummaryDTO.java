/*
 * Holds one employee's identity, a single formatted address and wage totals for export. The
 * constructor uses nz to fold four address parts into one address string and stores the wage and
 * deduction amounts as given. Hours and count are not constructor arguments and start at zero.
 * Only the amounts, hours and count have setters, so names, SSN and address are fixed after
 * construction.
 */
package model.report;

import java.math.BigDecimal;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import base.Consts;
import base.ExportedField;
import base.ExportedFieldType;

public class EmployeeIncomeSummaryDTO {
	private Integer employeeId;
	@ExportedField(name = "First Name")
	private String firstName;
	@ExportedField(name = "Last Name")
	private String lastName;
	@ExportedField(name = "SSN")
	private String ssn;
	@ExportedField(name = "Address")
	private String address;
	@ExportedField(name = "Federal Taxable Wages", type = ExportedFieldType.CURRENCY)
	private BigDecimal federalTaxableWages = Consts.ZeroDollar;
	@ExportedField(name = "Net Pay", type = ExportedFieldType.CURRENCY)
	private BigDecimal netPay = Consts.ZeroDollar;
	@ExportedField(name = "Social Security Wages", type = ExportedFieldType.CURRENCY)
	private BigDecimal ssWages = Consts.ZeroDollar;
	@ExportedField(name = "Social Security Tips", type = ExportedFieldType.CURRENCY)
	private BigDecimal ssTips = Consts.ZeroDollar;
	@ExportedField(name = "Medicare Wages", type = ExportedFieldType.CURRENCY)
	private BigDecimal medicareWages = Consts.ZeroDollar;
	@ExportedField(name = "Deduction", type = ExportedFieldType.CURRENCY)
	private BigDecimal totalDeduction = Consts.ZeroDollar;
	/**
	 * Not exported and not set by the constructor; it starts at Consts.ZeroDollar and changes only
	 * through setHours, as count does only through setCount.
	 */
	private BigDecimal hours = Consts.ZeroDollar;
	private int count;

	public EmployeeIncomeSummaryDTO() {
	}

	/**
	 * Address parts may be null or padded with spaces; every other argument is stored unchanged.
	 */
	public EmployeeIncomeSummaryDTO(Integer employeeId, String firstName, String lastName, String ssn, String address1,
			String city, String state, String zipCode, BigDecimal federalTaxableWages, BigDecimal netPay,
			BigDecimal ssWages, BigDecimal ssTips, BigDecimal medicareWages, BigDecimal totalDeduction) {
		this.employeeId = employeeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.ssn = ssn;
		// Trims each part and drops empty ones. State and zip are joined with one space and then
		// trimmed, so a missing one leaves no stray space. Example: address1 "12 Main St ", city
		// null, state "OH" and zip "" give "12 Main St", "" and "OH"; the empty city is dropped,
		// giving "12 Main St, OH". If all four are null the result is an empty string, never null.
		this.address = Stream.of(nz(address1), nz(city), (nz(state) + " " + nz(zipCode)).trim())
				.filter(s -> !s.isEmpty()).collect(Collectors.joining(", "));
		this.federalTaxableWages = federalTaxableWages;
		this.netPay = netPay;
		this.ssWages = ssWages;
		this.ssTips = ssTips;
		this.medicareWages = medicareWages;
		this.totalDeduction = totalDeduction;
	}

	/**
	 * Maps null to an empty string and trims, so every missing or blank part reaches the filter as
	 * an empty string.
	 */
	private static String nz(String s) {
		return s == null ? "" : s.trim();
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

	public String getSsn() {
		return ssn;
	}

	public String getAddress() {
		return address;
	}

	public BigDecimal getFederalTaxableWages() {
		return federalTaxableWages;
	}

	public void setFederalTaxableWages(BigDecimal federalTaxableWages) {
		this.federalTaxableWages = federalTaxableWages;
	}

	public BigDecimal getNetPay() {
		return netPay;
	}

	public void setNetPay(BigDecimal netPay) {
		this.netPay = netPay;
	}

	public BigDecimal getSsWages() {
		return ssWages;
	}

	public void setSsWages(BigDecimal ssWages) {
		this.ssWages = ssWages;
	}

	public BigDecimal getSsTips() {
		return ssTips;
	}

	public void setSsTips(BigDecimal ssTips) {
		this.ssTips = ssTips;
	}

	public BigDecimal getMedicareWages() {
		return medicareWages;
	}

	public void setMedicareWages(BigDecimal medicareWages) {
		this.medicareWages = medicareWages;
	}

	public BigDecimal getTotalDeduction() {
		return totalDeduction;
	}

	public void setTotalDeduction(BigDecimal totalDeduction) {
		this.totalDeduction = totalDeduction;
	}

	public BigDecimal getHours() {
		return hours;
	}

	public void setHours(BigDecimal hours) {
		this.hours = hours;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
