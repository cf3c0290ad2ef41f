/*
 * Deduction computation methods; dispName lists their names in declaration order.
 */
package base;

public enum DeductionMethod {
	Percentage,
	Fixed,
	Variable;

	public static final String[] dispName = { Percentage.name(), Fixed.name(), Variable.name() };
}
