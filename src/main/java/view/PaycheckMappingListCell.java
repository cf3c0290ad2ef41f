/*
 * List cell for paycheck import column mappings: entries reading "Unmapped" are drawn in dark
 * orange, and each non-empty redraw revalidates the dialog's mapping model and shows its error
 * text.
 */
package view;

import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;

final class PaycheckMappingListCell extends ListCell<String> {

    private PaycheckImportDialogController dialogController;
    
    PaycheckMappingListCell(PaycheckImportDialogController dialogController) {
        super();
        this.dialogController = dialogController;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            // Clears the text and inline style so a reused empty cell shows nothing.
            setStyle("");
        }
        else {
            setText(item);
            if ("Unmapped".equals(item))
                setTextFill(Color.DARKORANGE);
            else
                setTextFill(Color.BLACK);
            // Nothing is validated until the dialog has an edit model; from then on, every redraw
            // of a mapping cell triggers validation.
            if (dialogController.editModel != null) {
                dialogController.editModel.validateMapping();
                dialogController.errorDetails.setText(dialogController.editModel.getErrorMsg());
            }
        }
    }

}
