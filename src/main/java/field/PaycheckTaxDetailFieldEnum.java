/*
 * Lists the importable tax-line columns of a paycheck. Each constant carries an Info of
 * description, database field name and optional further names, and the static helpers pass
 * values() to ImportField's reset, descs and byDesc.
 */
package field;

import java.util.List;

// columns of the PaycheckTaxDetail table
public enum PaycheckTaxDetailFieldEnum implements ImportField {
	CheckId("Check ID", "checkId"),
	EmployeeId("Employee ID", "employeeId"),
	TaxId("Tax ID", "taxId"),
	TaxTitle("Tax Title", "taxTitle", "Tax"),
	TaxAmount("Tax Amount", "taxAmount", "Amount"),
	TaxableIncome("Taxable Income", "taxableIncome", "Taxable");

	private final Info info;

	PaycheckTaxDetailFieldEnum(String desc, String dbFieldName, String... otherNames) {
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

	public static PaycheckTaxDetailFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
