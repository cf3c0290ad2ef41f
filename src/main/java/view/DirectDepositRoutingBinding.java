/*
 * Boolean binding that is true only when direct deposit is checked and the routing number fails
 * Utils.isValidRoutingNumber. With direct deposit off, any routing text counts as valid.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class DirectDepositRoutingBinding extends BooleanBinding {
	private EmployeeAbstractDialogController controller;

	DirectDepositRoutingBinding(EmployeeAbstractDialogController controller) {
		this.controller = controller;

		super.bind( //
				this.controller.bankRoutingNumber.textProperty(),
				this.controller.isDirectDeposit.selectedProperty()
		);
	}

	@Override
	protected boolean computeValue() {
		boolean invalid = this.controller.isDirectDeposit.isSelected() && !Utils.isValidRoutingNumber(this.controller.bankRoutingNumber.getText());
		return invalid; 
	}
}
