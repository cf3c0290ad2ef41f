/*
 * Converter that shows an expense category by its name in the vendor payment edit dialog. A null
 * category yields null text, and fromString returns null for every input, so typed text is never
 * turned into a category.
 */
package view;

import dbaccess.ExpenseCategoryDao;

import javafx.util.StringConverter;

final class ExpenseCategoryEditConverter extends StringConverter<ExpenseCategoryDao> {
	@SuppressWarnings("unused")
	private VendorPaymentEditDialogController controller;

	ExpenseCategoryEditConverter(VendorPaymentEditDialogController controller) {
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
