/*
 * Boolean binding that is true while a required company field is blank, for use in disabling a
 * control. It recomputes whenever one of the bound properties of the company dialog controller
 * changes.
 */
package view;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class CompanyRequiredBinding extends BooleanBinding {
	private CompanyAbstractDialogController controller;

	CompanyRequiredBinding(CompanyAbstractDialogController controller) {
		this.controller = controller;

		super.bind( //
				controller.companyTypeChoice.valueProperty(), //
				controller.companyName.textProperty(), //
				controller.address1.textProperty(),
				controller.city.textProperty(),
				controller.zipCode.textProperty(),
				controller.stateChoice.valueProperty(),
				controller.fein.textProperty(),
				controller.stateTaxId.textProperty()
		);
	}

	/**
	 * Returns true at the first empty field found. The FEIN is checked through getPlainText()
	 * rather than through its text property.
	 */
	@Override
	protected boolean computeValue() {
		// all these must be valued
		return Utils.isEmpty(controller.companyTypeChoice.getValue())
				|| Utils.isEmpty(controller.companyName.getText())
				|| Utils.isEmpty(controller.address1.getText())
				|| Utils.isEmpty(controller.city.getText())
				|| Utils.isEmpty(controller.stateChoice.getValue())
				|| Utils.isEmpty(controller.fein.getPlainText())
				|| Utils.isEmpty(controller.stateTaxId.getText());
	}
}
