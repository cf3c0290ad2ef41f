/*
 * Carries the data one direct-deposit payment needs: the check and employee, the employee's name,
 * bank account, account type and routing number, the pay date and the net amount. Values are set
 * once through the full constructor and only read back through getters, since the class has no
 * setters.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;

public class PaycheckDirectDepositDTO {
	private Integer checkId;
	private Integer employeeId;
	private String firstName;
	private String lastName;
	private String bankAccountNumber;
	private String bankAccountType;
	private String bankRoutingNumber;
	private LocalDate payDate;
	private BigDecimal netPay;

	/**
	 * A no-argument instance keeps every field null and has no way to gain values afterwards.
	 */
	public PaycheckDirectDepositDTO() {
	}

	public PaycheckDirectDepositDTO(Integer checkId, Integer employeeId, String firstName, String lastName,
			String bankAccountNumber, String bankAccountType, String bankRoutingNumber, LocalDate payDate,
			BigDecimal netPay) {
		this.checkId = checkId;
		this.employeeId = employeeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.bankAccountNumber = bankAccountNumber;
		this.bankAccountType = bankAccountType;
		this.bankRoutingNumber = bankRoutingNumber;
		this.payDate = payDate;
		this.netPay = netPay;
	}

	public Integer getCheckId() {
		return checkId;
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

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public String getBankAccountType() {
		return bankAccountType;
	}

	public String getBankRoutingNumber() {
		return bankRoutingNumber;
	}

	public LocalDate getPayDate() {
		return payDate;
	}

	public BigDecimal getNetPay() {
		return netPay;
	}

	/**
	 * Prints only the ids, pay date and net pay, never the names or bank fields; a null part
	 * appears as the text null.
	 */
	@Override
	public String toString() {
		return "check " + checkId + " employee " + employeeId + " " + payDate + " " + netPay;
	}
}
