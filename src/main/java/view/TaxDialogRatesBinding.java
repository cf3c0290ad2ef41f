/*
 * Validation flag that is true while the tax dialog's title, type or paid-by value, or any of its
 * four quarterly rate fields, is empty.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class TaxDialogRatesBinding extends BooleanBinding {
	private TaxDialogController controller;

	TaxDialogRatesBinding(TaxDialogController controller) {
		super();
		this.controller = controller;
		super.bind(controller.title.textProperty(),
				controller.typeChoice.valueProperty(),
				controller.paidByChoice.valueProperty(),
				controller.rateQ1.textProperty(),
				controller.rateQ2.textProperty(),
				controller.rateQ3.textProperty(),
				controller.rateQ4.textProperty());
	}

	@Override
	protected final boolean computeValue() {
		// All seven checks must find text for the result to be false; a single blank rate, say
		// rateQ3, makes the whole binding true.
		return Utils.isEmpty(this.controller.title.getText())
				|| Utils.isEmpty(this.controller.typeChoice.getValue())
				|| Utils.isEmpty(this.controller.paidByChoice.getValue())
				|| Utils.isEmpty(this.controller.rateQ1.getText())
				|| Utils.isEmpty(this.controller.rateQ2.getText())
				|| Utils.isEmpty(this.controller.rateQ3.getText())
				|| Utils.isEmpty(this.controller.rateQ4.getText());
	}
}
