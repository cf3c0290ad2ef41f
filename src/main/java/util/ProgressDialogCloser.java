package util;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

final class ProgressDialogCloser
{

    /**
     * A JavaFX Dialog only closes when its pane has a cancel-close button. When none exists,
     * CANCEL is added just long enough to hide the dialog.
     */
    static void closeDialog(ProgressDialog dialog) {
        DialogPane dlgPane = dialog.getDialogPane();
        boolean hasCancelClose = dialog.getDialogPane().getButtonTypes().stream().
                anyMatch(bt->bt.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE);
        if(hasCancelClose) {
            // hide the dialog via the cancel_close button
            dialog.hide();
        } else {
            dlgPane.getButtonTypes().add(ButtonType.CANCEL);
            dialog.hide();
            // Remove to avoid multiple instances of CANCEL button being added
            dlgPane.getButtonTypes().remove(ButtonType.CANCEL);
        }
    }
}
