/*
 * Four earning kinds; getNames returns the same shared array of their names, in declaration order.
 */
package timesheet;

public enum EarningTypeEnum {
	Hourly,
	Salary,
	CashTip,
	PaycheckTip;
	private static String[] names = new String[] {Hourly.name(),
		Salary.name(), CashTip.name(), PaycheckTip.name() };
	/**
	 * @return the names
	 */
	public static String[] getNames() {
		return names;
	}
}
