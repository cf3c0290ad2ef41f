/*
 * Renders each string of an import mapping list, showing "Unmapped" in dark orange and any other
 * item in black. Each time a non-empty cell updates, it revalidates the controller's edit model,
 * when one is set, and copies its error message into the error details field.
 */
package view;

import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;

final class CompanyImportCell extends ListCell<String> {
	
	private CompanyImportDialogController controller;
	
	CompanyImportCell(CompanyImportDialogController controller) {
		this.controller = controller;
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
        if( empty || item == null ) {
            setText(null);
            setStyle("");
            return;
        }
        
		setText(item);
		if( "Unmapped".equals(item) ) {
			setTextFill(Color.DARKORANGE);
		}
		else {
			setTextFill(Color.BLACK);
		}
		
		if( controller.editModel != null ) {
			controller.editModel.validateMapping();
			controller.errorDetails.setText(controller.editModel.getErrorMsg());
		}
	}
	
}
