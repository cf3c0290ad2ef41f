/*
 * A boolean binding that is true while the setup columns cannot describe a row. That happens when
 * pay rate or pay quantity is empty, or when full name is empty along with first or last name. It
 * recomputes whenever any of the five column values changes.
 */
package view;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class InvalidRowBinding extends BooleanBinding {
	private TimeSheetSetupDialogController controller;
	
	InvalidRowBinding(TimeSheetSetupDialogController selfReference) {
		controller = selfReference;
		super.bind(new Observable[] {
			controller.fullNameColumn.valueProperty(), 
			controller.firstNameColumn.valueProperty(), 
			controller.lastNameColumn.valueProperty(), 
			controller.payRateColumn.valueProperty(), 
			controller.payQtyColumn.valueProperty()
		});
	}

	@Override
	protected final boolean computeValue() {
		// For example, choosing first and last name together with rate and quantity gives false
		// even when no full-name column is chosen.
		if ((Utils.isEmpty(controller.fullNameColumn.getValue()) && (Utils.isEmpty(controller.firstNameColumn.getValue())
				|| Utils.isEmpty(controller.lastNameColumn.getValue()))) || Utils.isEmpty(controller.payRateColumn.getValue())
				|| Utils.isEmpty(controller.payQtyColumn.getValue())) {
			return true;
		} else {
			return false;
		}
	}
	
}
