/*
 * Boolean binding that becomes true when first name, last name, SSN or date of birth fails
 * UiHelper.isValid. It listens to those four text properties, so every keystroke in them
 * recomputes the value.
 */
package view;

import javafx.beans.binding.BooleanBinding;

final class EmployeeNameRequiredBinding extends BooleanBinding {
	private EmployeeAbstractDialogController controller;

	EmployeeNameRequiredBinding(EmployeeAbstractDialogController controller) {
		this.controller = controller;

		super.bind( //
				this.controller.firstName.textProperty(), //
				this.controller.lastName.textProperty(), //
				this.controller.ssn.textProperty(), //
				this.controller.dateOfBirth.textProperty() //
		);
	}

	@Override
	protected boolean computeValue() {
		// all 4 of above must be valid
		boolean empty = //
				!UiHelper.isValid(this.controller.firstName) || //
				!UiHelper.isValid(this.controller.lastName) || //
				!UiHelper.isValid(this.controller.ssn) || //
				!UiHelper.isValid(this.controller.dateOfBirth);
		return empty;
	}
}
