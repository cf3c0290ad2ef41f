/*
 * Immutable view of one paycheck: ids, check number, employee first and last name, pay and period
 * dates, gross and net pay, and the direct deposit flag. All eleven fields are final and come from
 * the single constructor. It holds a subset of PaycheckDao's columns plus the two name fields,
 * which PaycheckDao does not have.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;

public class PaycheckDTO {
	private final Integer checkId;
	private final Integer checkNumber;
	private final Integer employeeId;
	private final String firstName;
	private final String lastName;
	private final LocalDate payDate;
	private final LocalDate beginDate;
	private final LocalDate endDate;
	private final BigDecimal grossPay;
	private final BigDecimal netPay;
	private final Boolean isDirectDeposit;

	public PaycheckDTO(Integer checkId, Integer checkNumber, Integer employeeId, String firstName, String lastName,
			LocalDate payDate, LocalDate beginDate, LocalDate endDate, BigDecimal grossPay, BigDecimal netPay,
			Boolean isDirectDeposit) {
		this.checkId = checkId;
		this.checkNumber = checkNumber;
		this.employeeId = employeeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.payDate = payDate;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.grossPay = grossPay;
		this.netPay = netPay;
		this.isDirectDeposit = isDirectDeposit;
	}

	public Integer getCheckId() {
		return checkId;
	}

	public Integer getCheckNumber() {
		return checkNumber;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	/**
	 * Joins first and last name with one space, without the null handling or trimming of
	 * EmployeeDao.getEmployeeName, so a null last name gives text ending in " null".
	 */
	public String getEmployeeName() {
		return firstName + " " + lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public LocalDate getPayDate() {
		return payDate;
	}

	public LocalDate getBeginDate() {
		return beginDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public BigDecimal getGrossPay() {
		return grossPay;
	}

	public BigDecimal getNetPay() {
		return netPay;
	}

	public Boolean getIsDirectDeposit() {
		return isDirectDeposit;
	}

	/**
	 * Short log text with check id, check number, employee id and the pay date in LocalDate's ISO
	 * form.
	 */
	@Override
	public String toString() {
		return "check " + checkId + " #" + checkNumber + " employee " + employeeId + " " + payDate;
	}
}
