/*
 * Lists the built-in deductions, each with a fixed ID, title, abbreviation, computation method and
 * two W-2 box flags; the CompanyDeductionCategoryDao constructor copies one constant into a new
 * row.
 */
package base;

// Built-in deductions of a new company; ID is the deductionId of its row.
public enum DeductionBaseCategory {
	/**
	 * Only the 401(k) entry uses Percentage and has the box 12 flag set; box 10 is false for all
	 * three.
	 */
	Retirement401k(1, "401(k) Retirement", "401K", DeductionMethod.Percentage, false, true),
	HealthInsurance(2, "Health Insurance (Section 125)", "HEALTH", DeductionMethod.Fixed, false, false),
	Garnishment(3, "Wage Garnishment", "GARN", DeductionMethod.Fixed, false, false);

	public final int ID;
	public final String TITLE;
	public final String ABBREV;
	public final DeductionMethod method;
	public final boolean isUsedOnW2Box10;
	public final boolean isUsedOnW2Box12;

	DeductionBaseCategory(int id, String title, String abbrev, DeductionMethod method, boolean isUsedOnW2Box10,
			boolean isUsedOnW2Box12) {
		this.ID = id;
		this.TITLE = title;
		this.ABBREV = abbrev;
		this.method = method;
		this.isUsedOnW2Box10 = isUsedOnW2Box10;
		this.isUsedOnW2Box12 = isUsedOnW2Box12;
	}
}
