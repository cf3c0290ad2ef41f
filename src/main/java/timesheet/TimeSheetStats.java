/*
 * Defines the fixed set of import status codes, each pairing a number with a display message. Both
 * constructors are private, so only these constants exist, and TimeSheetPaycheck can compare
 * statuses with == or equals by identity. SUCCESS has code 0 and an empty message.
 */
package timesheet;

public class TimeSheetStats {
	public static final TimeSheetStats SUCCESS = new TimeSheetStats( 0, "");
	public static final TimeSheetStats NOPAY = new TimeSheetStats( 1, "No Pay");
	public static final TimeSheetStats NOEMP = new TimeSheetStats( 2, "Employee not found");
	public static final TimeSheetStats DUPEMP = new TimeSheetStats( 3, "Duplicate employees");
	public static final TimeSheetStats MISSINGPAY = new TimeSheetStats( 4, "Missing pay");
	public static final TimeSheetStats NONETPAY = new TimeSheetStats( 5, "Invalid net pay");
	public static final TimeSheetStats NEGATIVENETPAY = new TimeSheetStats( 6, "Negative net pay");
	public static final TimeSheetStats UNREPORTEDTIPS = new TimeSheetStats( 7, "No Pay - unreported tips");
	public static final TimeSheetStats OVERTIMENEEDED = new TimeSheetStats( 8, "Overtime Pay Needed");
	public static final TimeSheetStats INVALIDAMT = new TimeSheetStats( 9, "Invalid Amount");
	public static final TimeSheetStats TOOLARGE = new TimeSheetStats( 10, "Value Too Large");
	public static final TimeSheetStats DEDUCTIONERR = new TimeSheetStats( 11, "Deduction Error");
	/**
	 * This constant shares code 11 with DEDUCTIONERR, so checks based on the code, such as
	 * setStat's icon choice or getStatValue, see them as the same.
	 */
	public static final TimeSheetStats DEDUCTIONLOST = new TimeSheetStats( 11, "Deduction Lost");
	
	private Integer value;
	private String errorMsg;
	
	private TimeSheetStats() {};
	private TimeSheetStats(Integer value, String errorMsg) {
		this.value = value;
		this.errorMsg = errorMsg;
	}
	public Integer getValue() {
		return value;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	
}
