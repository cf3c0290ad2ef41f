/*
 * Validation flag that is true while the tax dialog's title, type, paid-by or amount field is
 * empty, recomputed whenever any of those four properties changes.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class TaxDialogAmountBinding extends BooleanBinding {

	private TaxDialogController controller;

	TaxDialogAmountBinding(TaxDialogController controller) {
		super();
		this.controller = controller;
		super.bind(controller.title.textProperty(),
				controller.typeChoice.valueProperty(),
				controller.paidByChoice.valueProperty(),
				controller.amount.textProperty());
	}

	@Override
	protected final boolean computeValue() {
		return Utils.isEmpty(this.controller.title.getText())
				|| Utils.isEmpty(this.controller.typeChoice.getValue())
				|| Utils.isEmpty(this.controller.paidByChoice.getValue())
				|| Utils.isEmpty(this.controller.amount.getText());
	}
}
