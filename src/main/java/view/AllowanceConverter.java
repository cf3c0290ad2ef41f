package view;

import javafx.util.StringConverter;

import util.Utils;

// federal W-4 allowances (0..10) of the employee dialog's allowance combo box
final class AllowanceConverter extends StringConverter<Integer> {

	AllowanceConverter(EmployeeAbstractDialogController dialogController) {
	}

	@Override
	public String toString(Integer allowances) {
		return allowances == null ? "" : allowances.toString();
	}

	@Override
	public Integer fromString(String text) {
		return Utils.isInteger(text) ? Utils.stringToInt(text) : 0;
	}
}
