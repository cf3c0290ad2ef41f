/*
 * Lists the built-in pay types with a fixed ID, title, abbreviation, rate type and two flags; the
 * CompanyPayTypeDao constructor copies one constant into a new company's row.
 */
package base;

// Built-in pay types of a new company; ID is the payTypeId of its row.
public enum PayTypeBaseEnum {
	Regular(1, "Regular Pay", "Regular", PayTypeEnum.PerHour, false, false),
	Salary(2, "Salary", "Salary", PayTypeEnum.PerYear, false, false),
	/**
	 * Both tip types are reported tips. Only cash tips and group-term life insurance are omitted
	 * from net pay.
	 */
	CashTips(3, "Cash Tips", "CashTips", PayTypeEnum.Variable, true, true),
	PaycheckTips(4, "Paycheck Tips", "PaycheckTips", PayTypeEnum.Variable, true, false),
	SickPayHourly(5, "Sick Pay", "Sick", PayTypeEnum.PerHour, false, false),
	VacationPayHourly(6, "Vacation Pay", "Vacation", PayTypeEnum.PerHour, false, false),
	FringeBenefit(7, "Fringe Benefits", "Fringe", PayTypeEnum.Variable, false, false),
	LifeInsurance(8, "Group-Term Life Insurance", "LifeIns", PayTypeEnum.Variable, false, true);

	public final int ID;
	public final String TITLE;
	public final String ABBREV;
	/**
	 * The constructor of CompanyPayTypeDao stores this constant's desc text, e.g. "Per Hour", not
	 * its name.
	 */
	public final PayTypeEnum rateType;
	public final boolean isReportedTips;
	public final boolean isOmittedFromNetPay;

	PayTypeBaseEnum(int id, String title, String abbrev, PayTypeEnum rateType, boolean isReportedTips,
			boolean isOmittedFromNetPay) {
		this.ID = id;
		this.TITLE = title;
		this.ABBREV = abbrev;
		this.rateType = rateType;
		this.isReportedTips = isReportedTips;
		this.isOmittedFromNetPay = isOmittedFromNetPay;
	}
}
