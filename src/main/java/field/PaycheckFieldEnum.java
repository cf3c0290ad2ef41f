/*
 * Lists the importable columns of a paycheck header row. Each constant wraps one Info, built once
 * from a display description, a database field name and optional further names. The static methods
 * pass every constant of this enum to ImportField's reset, descs and byDesc helpers, which answer
 * from the constants' info(). values() yields the constants in declaration order, so reordering
 * them changes the order the helpers see.
 */
package field;

import java.util.List;

// columns of the Paycheck table
public enum PaycheckFieldEnum implements ImportField {
	CheckId("Check ID", "checkId"),
	/**
	 * "Check No" and "Check #" are extra names for the same column, on top of the "Check Number"
	 * description.
	 */
	CheckNumber("Check Number", "checkNumber", "Check No", "Check #"),
	EmployeeId("Employee ID", "employeeId"),
	PayDate("Pay Date", "payDate"),
	/**
	 * The description is "Period Begin Date"; the shorter "Begin Date" is kept as a further name.
	 */
	BeginDate("Period Begin Date", "beginDate", "Begin Date"),
	EndDate("Period End Date", "endDate", "End Date"),
	IsDirectDeposit("Direct Deposit", "isDirectDeposit"),
	GrossPay("Gross Pay", "grossPay"),
	NetPay("Net Pay", "netPay"),
	TotalTax("Total Tax", "totalTax"),
	TotalDeduction("Total Deduction", "totalDeduction"),
	HoursWorked("Hours Worked", "hoursWorked", "Hours"),
	MilesWorked("Miles Worked", "milesWorked"),
	PiecesWorked("Pieces Worked", "piecesWorked"),
	SickHoursEarned("Sick Hours Earned", "sickHoursEarned"),
	SickHoursUsed("Sick Hours Used", "sickHoursUsed"),
	VacationHoursEarned("Vacation Hours Earned", "vacationHoursEarned"),
	VacationHoursUsed("Vacation Hours Used", "vacationHoursUsed"),
	SocialSecurityTips("Social Security Tips", "socialSecurityTips"),
	FederalTaxableIncome("Federal Taxable Income", "federalTaxableIncome"),
	StateTaxableIncome("State Taxable Income", "stateTaxableIncome"),
	LocalTaxableIncome("Local Taxable Income", "localTaxableIncome"),
	SocialSecurityTaxableIncome("Social Security Taxable Income", "socialSecurityTaxableIncome"),
	MedicareTaxableIncome("Medicare Taxable Income", "medicareTaxableIncome"),
	FutaGrossTaxable("FUTA Gross Taxable", "futaGrossTaxable"),
	FutaTaxableIncome("FUTA Taxable Income", "futaTaxableIncome"),
	SutaEmployeeTaxableIncome("SUTA Employee Taxable Income", "sutaEmployeeTaxableIncome"),
	SutaEmployerGrossTaxable("SUTA Employer Gross Taxable", "sutaEmployerGrossTaxable"),
	SutaEmployerTaxableIncome("SUTA Employer Taxable Income", "sutaEmployerTaxableIncome"),
	AdvanceEICPayment("Advance EIC Payment", "advanceEICPayment");

	/**
	 * Built in the constructor and never replaced; any per-column state that ImportField keeps is
	 * reached through this one object.
	 */
	private final Info info;

	PaycheckFieldEnum(String desc, String dbFieldName, String... otherNames) {
		this.info = new Info(desc, dbFieldName, otherNames);
	}

	@Override
	public Info info() {
		return info;
	}

	/**
	 * Acts on all constants of this enum at once, not on a single column.
	 */
	public static void resetMappedCols() {
		ImportField.reset(values());
	}

	public static List<String> getDescs() {
		return ImportField.descs(values());
	}

	public static PaycheckFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
