/*
 * Boolean binding that is true while pay frequency, tax state or filing status has no value, as
 * judged by Utils.isEmpty. It recomputes when any of the three choice values changes, so it can
 * drive a disabled state.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class EmployeePayInfoBinding extends BooleanBinding {
	private EmployeeAbstractDialogController controller;

	EmployeePayInfoBinding(EmployeeAbstractDialogController controller) {
		this.controller = controller;

		super.bind( //
				this.controller.payFrequency.valueProperty(), //
				this.controller.taxState.valueProperty(), //
				this.controller.filingStatus.valueProperty() //
		);
	}

	@Override
	protected boolean computeValue() {
		// all 3 of above must be valued
		boolean empty = //
				Utils.isEmpty(this.controller.payFrequency.getValue()) ||
				Utils.isEmpty(this.controller.taxState.getValue()) ||
				Utils.isEmpty(this.controller.filingStatus.getValue());
		return empty;
	}
}
