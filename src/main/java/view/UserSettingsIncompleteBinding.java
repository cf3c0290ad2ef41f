/*
 * Boolean binding that is true while the user-settings dialog's workspace directory, email or
 * license text is empty.
 */
package view;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class UserSettingsIncompleteBinding extends BooleanBinding {
	private UserSettingsDialogController controller;

	UserSettingsIncompleteBinding(UserSettingsDialogController controller) {
		this.controller = controller;
		// Binding the three text properties invalidates this value whenever any of them changes.
		super.bind(new Observable[] { controller.workspaceDir.textProperty(),
				controller.email.textProperty(),
				controller.license.textProperty() });
	}

	@Override
	protected final boolean computeValue() {
		boolean incomplete = Utils.isEmpty(controller.workspaceDir.getText())
				|| Utils.isEmpty(controller.email.getText())
				|| Utils.isEmpty(controller.license.getText());
		
		return incomplete;
	}
}
