/*
 * Boolean binding that is true while the tax form is incomplete: title, type, paid-by or amount is
 * empty, or no percentage is chosen. It binds those five controls' properties, so it recomputes
 * whenever any of them changes.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class TaxFormIncompleteBinding extends BooleanBinding {
	private TaxDialogController controller;

	TaxFormIncompleteBinding(TaxDialogController controller) {
		super();
		this.controller = controller;
		super.bind(controller.title.textProperty(), controller.typeChoice.valueProperty(),
				controller.paidByChoice.valueProperty(), controller.amount.textProperty(),
				controller.percentageChoice.valueProperty());
	}
	
	@Override
	protected final boolean computeValue() {
		return Utils.isEmpty(controller.title.getText()) ||
				Utils.isEmpty(controller.typeChoice.getValue()) ||
				Utils.isEmpty(controller.paidByChoice.getValue()) ||
				Utils.isEmpty(controller.amount.getText()) ||
				controller.percentageChoice.getValue() == null;
	}

}
