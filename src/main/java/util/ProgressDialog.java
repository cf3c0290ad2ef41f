package util;

import javafx.concurrent.Worker;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Shows a Worker's message and progress. The pane shows the dialog when the worker is scheduled or
 * running and closes it when the worker ends.
 */
public class ProgressDialog extends Dialog<Void> {

    /**
     * Construct a new ProgressDialog, binding its ProgressBar and message label to the given {@link Worker}.
     */
    public ProgressDialog(final Worker<?> worker) {


        // A finished worker leaves the dialog empty and never shown. A null worker passes this
        // check yet is dereferenced below, so callers must pass one.
        if (worker != null && (worker.getState() == Worker.State.CANCELLED ||
                worker.getState() == Worker.State.FAILED ||
                worker.getState() == Worker.State.SUCCEEDED)) {
            // no need to do anything - the worker has already terminated
            return;
        }

        // A Dialog<Void> has no result, so every button maps to null.
        setResultConverter(dialogButton -> null);

        DialogPane dialogPane = getDialogPane();
        dialogPane.getStyleClass().add("progress-dialog");
        dialogPane.getStylesheets().add(ProgressDialog.class.getResource("/css/dialogs.css").toExternalForm());

        // set up the UI components before we set the worker

        // create label for displaying the message
        Label messageLabel = new Label();
        messageLabel.textProperty().bind(worker.messageProperty());

        // create progress bar
        WorkerProgressPane progressPane = new WorkerProgressPane(this);
        progressPane.setMaxWidth(Double.MAX_VALUE);
        // Binding comes after the pane exists, since it may schedule the dialog to show at once.
        progressPane.bindWorker(worker);

        // progress pane
        VBox progressContent = new VBox(10, messageLabel, progressPane);
        progressContent.setMaxWidth(Double.MAX_VALUE);
        progressContent.setPrefSize(300, 100);

        // content text, shown above the message
        Label contentText = new Label();
        contentText.setWrapText(true);
        // Index 0 puts the content text above the message label.
        progressContent.getChildren().add(0, contentText);
        contentText.textProperty().bind(dialogPane.contentTextProperty());
        dialogPane.setContent(progressContent);
    }
}
