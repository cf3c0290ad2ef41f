package view;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;

import util.Utils;

/**
 * used with {@link TimeSheetImportDialogController} as a disable binding
 *
 */
final class TimeSheetImportValidBinding extends BooleanBinding {

	private TimeSheetImportDialogController controller;
	
	TimeSheetImportValidBinding(TimeSheetImportDialogController controller) {
		this.controller = controller;
		// The binding is recomputed only when one of these four values changes. A field read in
		// computeValue but not listed here would not update the disabled state.
		super.bind(new Observable[] {
			this.controller.template.validProperty(),
			this.controller.timeSheetFileName.textProperty(), 
			this.controller.firstRowField.textProperty(), 
			this.controller.lastRowField.textProperty()
		});
	}
	
	@Override
	protected final boolean computeValue() {
		// disabled unless the template is valid and the timesheet filename and row fields have values
		return !( controller.template.isValid() && 
				!Utils.isEmpty(controller.timeSheetFileName.getText()) && 
				!Utils.isEmpty(controller.firstRowField.getText()) && 
				!Utils.isEmpty(controller.lastRowField.getText()) 
			);
	}
	
}
