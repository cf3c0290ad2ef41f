/*
 * Says who bears a tax or deduction; dispName holds both names in order.
 */
package base;

public enum PaidBy {
	Employee,
	Employer;

	public static final String[] dispName = { Employee.name(), Employer.name() };
}
