/*
 * Converter that shows an expense category by its name in the vendor payment add dialog. A null
 * category gives null text, and fromString always returns null, so text never maps back to a
 * category.
 */
package view;

import dbaccess.ExpenseCategoryDao;

import javafx.util.StringConverter;

final class ExpenseCategoryAddConverter extends StringConverter<ExpenseCategoryDao> {
	@SuppressWarnings("unused")
	private VendorPaymentAddDialogController controller;

	ExpenseCategoryAddConverter(VendorPaymentAddDialogController controller) {
		this.controller = controller;
	}
	
	@Override
	public ExpenseCategoryDao fromString(String str) {
		return null;
	}

	@Override
	public String toString(ExpenseCategoryDao cat) {
		if( cat == null )
			return null;
		return cat.getExpenseCategoryName();
	}
}
