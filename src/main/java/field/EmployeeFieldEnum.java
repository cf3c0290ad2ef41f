/*
 * Lists the Employee columns a CSV import can map, pairing each with a description, the database
 * field name and alternative header names. Like the other field enums, each constant owns a
 * mutable ImportField.Info, so a mapped column or default set on a constant stays until changed or
 * until resetMappedCols sets every column back to -1. That state belongs to the constants
 * themselves and is shared by every user of the enum.
 */
package field;

import java.util.List;

// columns of the Employee table an employee CSV file can fill
public enum EmployeeFieldEnum implements ImportField {
	/**
	 * EmployeeId also lists "ID" and "Employee Number"; constants given only two arguments get an
	 * empty alternative-name list.
	 */
	EmployeeId("Employee ID", "employeeId", "ID", "Employee Number"),
	FirstName("First Name", "firstName", "First"),
	MiddleName("Middle Name", "middleName", "Middle"),
	LastName("Last Name", "lastName", "Last"),
	SocialSecurityNumber("SSN", "socialSecurityNumber", "Social Security Number", "SS#"),
	Address1("Address Line 1", "address1", "Address", "Street"),
	Address2("Address Line 2", "address2"),
	City("City", "city"),
	State("State", "state"),
	ZipCode("Zip Code", "zipCode", "Zip", "ZIP", "Postal Code"),
	PhoneNumber("Phone Number", "phoneNumber", "Phone"),
	FaxNumber("Fax Number", "faxNumber", "Fax"),
	Email("Email", "email", "E-mail"),
	DateOfBirth("Date Of Birth", "dateOfBirth", "DOB", "Birth Date"),
	EmployeeStatus("Employee Status", "employeeStatus", "Status"),
	EmployeeMemo("Employee Memo", "employeeMemo", "Memo"),
	PayFrequency("Pay Frequency", "payFrequency"),
	FederalTaxFilingStatus("Federal Filing Status", "federalTaxFilingStatus", "Filing Status"),
	FederalAllowances("Federal Allowances", "federalAllowances", "Allowances"),
	AdditionalFederalWithholding("Additional Federal Withholding", "additionalFederalWithholding"),
	IsW4New("New W-4", "isW4New", "2020 W-4"),
	IsW4Step2Checked("W-4 Step 2 Checked", "isW4Step2Checked"),
	W4Step3Amount("W-4 Step 3 Amount", "w4Step3Amount"),
	W4Step4aAmount("W-4 Step 4a Amount", "w4Step4aAmount"),
	W4Step4bAmount("W-4 Step 4b Amount", "w4Step4bAmount"),
	IncomeTaxState("Income Tax State", "incomeTaxState", "Tax State"),
	StateFilingStatus("State Filing Status", "stateFilingStatus"),
	AdditionalStateWithholding("Additional State Withholding", "additionalStateWithholding"),
	IsDirectDeposit("Direct Deposit", "isDirectDeposit"),
	BankRoutingNumber("Bank Routing Number", "bankRoutingNumber", "Routing Number"),
	BankAccountNumber("Bank Account Number", "bankAccountNumber", "Account Number"),
	BankAccountType("Bank Account Type", "bankAccountType", "Account Type"),
	LocalTaxName1("Local Tax Name 1", "localTaxName1"),
	LocalTaxName2("Local Tax Name 2", "localTaxName2"),
	LocalTaxName3("Local Tax Name 3", "localTaxName3"),
	IsZeroFederalTaxWithholding("No Federal Withholding", "isZeroFederalTaxWithholding"),
	IsZeroStateTaxWithholding("No State Withholding", "isZeroStateTaxWithholding"),
	IsZeroEmployeeFICATaxWithholding("No Employee FICA", "isZeroEmployeeFICATaxWithholding"),
	IsZeroEmployerFICATaxWithholding("No Employer FICA", "isZeroEmployerFICATaxWithholding"),
	IsW2StatutoryEmployee("Statutory Employee", "isW2StatutoryEmployee"),
	IsW2RetirementPlan("Retirement Plan", "isW2RetirementPlan"),
	SickHourAccrualRate("Sick Hour Accrual Rate", "sickHourAccrualRate"),
	SickHoursMaxPerYear("Sick Hours Max Per Year", "sickHoursMaxPerYear"),
	VacationHourAccrualRate("Vacation Hour Accrual Rate", "vacationHourAccrualRate"),
	VacationHoursMaxPerYear("Vacation Hours Max Per Year", "vacationHoursMaxPerYear");

	private final Info info;

	/**
	 * Builds the Info once per constant; the descriptions here are all distinct, which valueByDesc
	 * relies on since it returns the first exact match in declaration order.
	 */
	EmployeeFieldEnum(String desc, String dbFieldName, String... otherNames) {
		this.info = new Info(desc, dbFieldName, otherNames);
	}

	@Override
	public Info info() {
		return info;
	}

	/**
	 * Clears only the mapped columns; default values set through setDefaultValue remain.
	 */
	public static void resetMappedCols() {
		ImportField.reset(values());
	}

	/**
	 * Descriptions in declaration order, in a new list on each call, starting with "Employee ID".
	 */
	public static List<String> getDescs() {
		return ImportField.descs(values());
	}

	/**
	 * Exact, case-sensitive match on the description only: "SSN" gives SocialSecurityNumber, but
	 * "SS#" or "ssn" gives null.
	 */
	public static EmployeeFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
