package field;

import java.util.List;

// record type of a paycheck import; dispName follows the constant order (the dialog maps by index)
public enum PaycheckFieldTypeEnum {
	Paycheck,
	PaycheckPayDetail,
	PaycheckTaxDetail,
	PaycheckDeductionDetail;

	public static final List<String> dispName = List.of("Paycheck", "Paycheck Pay Detail", "Paycheck Tax Detail",
			"Paycheck Deduction Detail");
}
