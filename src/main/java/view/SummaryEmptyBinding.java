/*
 * True while the import dialog's summary table has no items; it recomputes only when the table's
 * items list is replaced, not when that list's contents change.
 */
package view;

import javafx.beans.binding.BooleanBinding;

final class SummaryEmptyBinding extends BooleanBinding {
	    
	private TimeSheetImportDialogController dialogController;
	    
	SummaryEmptyBinding(TimeSheetImportDialogController controller) {
		super();
		dialogController = controller;
		super.bind(dialogController.summaryTable.itemsProperty());
	}
	    
	@Override
	protected final boolean computeValue() {
		return (dialogController.summaryTable.getItems().isEmpty());
	}

}
