/*
 * Lists the importable paycheck deduction-detail columns. Each constant carries an Info built from
 * a display description, a database field name and any further names. The static helpers pass
 * values(), in declaration order, to the matching ImportField helper.
 */
package field;

import java.util.List;

// columns of the PaycheckDeductionDetail table
public enum PaycheckDeductionDetailFieldEnum implements ImportField {
	CheckId("Check ID", "checkId"),
	EmployeeId("Employee ID", "employeeId"),
	DeductionId("Deduction ID", "deductionId"),
	/**
	 * Besides its description, a column named "Deduction" also stands for this field.
	 */
	DeductionTitle("Deduction Title", "deductionTitle", "Deduction"),
	DeductionAmount("Deduction Amount", "deductionAmount", "Amount"),
	DeductionBase("Deduction Base", "deductionBase");

	private final Info info;

	PaycheckDeductionDetailFieldEnum(String desc, String dbFieldName, String... otherNames) {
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

	public static PaycheckDeductionDetailFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
