/*
 * Validation flag that is true while the tax dialog's title, type or paid-by value is empty,
 * recomputed whenever one of those three properties changes.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class TaxDialogBaseBinding extends BooleanBinding {

	private TaxDialogController controller;

	TaxDialogBaseBinding(TaxDialogController controller) {
		super();
		this.controller = controller;
		super.bind(controller.title.textProperty(),
				controller.typeChoice.valueProperty(),
				controller.paidByChoice.valueProperty());
	}

	@Override
	protected final boolean computeValue() {
		return Utils.isEmpty(this.controller.title.getText())
				|| Utils.isEmpty(this.controller.typeChoice.getValue())
				|| Utils.isEmpty(this.controller.paidByChoice.getValue());
	}
}
