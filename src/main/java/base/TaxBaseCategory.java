/*
 * Lists the built-in tax categories, each with a fixed ID, title, abbreviation and payer. The
 * CompanyTaxCategoryDao constructor turns one constant into a row, and byId maps a stored ID back
 * to its constant.
 */
package base;

// Built-in tax categories of a new company; ID is the taxId of its row (custom taxes are above 1000).
public enum TaxBaseCategory {
	FederalIncomeTax(1, "Federal Income Tax", "FIT", PaidBy.Employee),
	SSTaxEmployee(2, "Social Security Tax - Employee", "SS-EE", PaidBy.Employee),
	SSTaxEmployer(3, "Social Security Tax - Employer", "SS-ER", PaidBy.Employer),
	MedicareTaxEmployee(4, "Medicare Tax - Employee", "MC-EE", PaidBy.Employee),
	MedicareTaxEmployer(5, "Medicare Tax - Employer", "MC-ER", PaidBy.Employer),
	FUT(6, "Federal Unemployment Tax", "FUTA", PaidBy.Employer),
	SUTAEmployee(7, "State Unemployment Tax - Employee", "SUTA-EE", PaidBy.Employee),
	SUTAEmployer(8, "State Unemployment Tax - Employer", "SUTA-ER", PaidBy.Employer),
	SDIEmployee(9, "State Disability Insurance - Employee", "SDI-EE", PaidBy.Employee),
	SDIEmployer(10, "State Disability Insurance - Employer", "SDI-ER", PaidBy.Employer),
	StateIncomeTax(11, "State Income Tax", "SIT", PaidBy.Employee),
	LocalIncomeTax(12, "Local Income Tax", "LIT", PaidBy.Employee);

	/**
	 * Number of constants, twelve, computed once when the class loads.
	 */
	public static final int size = values().length;

	public final int ID;
	public final String title;
	public final String abbrev;
	public final PaidBy paidBy;

	TaxBaseCategory(int id, String title, String abbrev, PaidBy paidBy) {
		this.ID = id;
		this.title = title;
		this.abbrev = abbrev;
		this.paidBy = paidBy;
	}

	/**
	 * Linear scan over the constants. Any ID other than 1 through 12, such as a custom tax above
	 * 1000, returns null, so callers must handle null.
	 */
	public static TaxBaseCategory byId(int id) {
		for (TaxBaseCategory t : values()) {
			if (t.ID == id) {
				return t;
			}
		}
		return null;
	}
}
