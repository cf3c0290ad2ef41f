/*
 * Lists the three EmployeePayType columns an import can map, employee id, pay type id and pay
 * rate, and reuses the shared ImportField helpers for descriptions, lookup by description and
 * clearing mapped columns.
 */
package field;

import java.util.List;

// columns of the EmployeePayType table
public enum EmployeePayTypeFieldEnum implements ImportField {
	EmployeeId("Employee ID", "employeeId", "ID"),
	PayTypeId("Pay Type ID", "payTypeId", "Pay Type"),
	PayRate("Pay Rate", "payRate", "Rate");

	private final Info info;

	EmployeePayTypeFieldEnum(String desc, String dbFieldName, String... otherNames) {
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

	public static EmployeePayTypeFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
