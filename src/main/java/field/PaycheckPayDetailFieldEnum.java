/*
 * Lists the importable pay-line columns of a paycheck. Each constant carries an Info of
 * description, database field name and further names, and the static helpers hand values() to
 * ImportField.
 */
package field;

import java.util.List;

// columns of the PaycheckPayTypeDetail table
public enum PaycheckPayDetailFieldEnum implements ImportField {
	CheckId("Check ID", "checkId"),
	EmployeeId("Employee ID", "employeeId"),
	PayTypeId("Pay Type ID", "payTypeId"),
	PayTypeName("Pay Type Name", "payTypeName", "Pay Type"),
	RateType("Rate Type", "rateType"),
	PayRate("Pay Rate", "payRate", "Rate"),
	/**
	 * Its description is "Quantity", yet it maps to the hoursWorked database field; "Hours" and
	 * "Qty" are accepted as further names.
	 */
	HoursWorked("Quantity", "hoursWorked", "Hours", "Qty"),
	PayValue("Amount", "payValue", "Pay Amount");

	private final Info info;

	PaycheckPayDetailFieldEnum(String desc, String dbFieldName, String... otherNames) {
		this.info = new Info(desc, dbFieldName, otherNames);
	}

	@Override
	public Info info() {
		return info;
	}

	public static void resetMappedCols() {
		ImportField.reset(values());
	}

	public static List<String> getDescs() {
		return ImportField.descs(values());
	}

	public static PaycheckPayDetailFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
