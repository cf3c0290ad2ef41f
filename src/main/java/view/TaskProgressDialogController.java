/*
 * Backs a progress dialog for a JavaFX Task. setTask binds the bar to the task's progress, wires
 * the cancel button to task.cancel, and updates a "done/total" label on every progress change. The
 * total comes from ILongRunningTask when the task implements it.
 */
package view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class TaskProgressDialogController {
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane taskProgressDialogPane;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private Button cancelBtn;

    @FXML
    private Label progressLbl;

    /**
     * Used when the task does not implement ILongRunningTask, so the label then counts out of 100.
     */
    private long totalItems = 100;

    @FXML
    void initialize() {
        assert taskProgressDialogPane != null : "fx:id=\"taskProgressDialogPane\" was not injected: check your FXML file 'TaskProgressDialog.fxml'.";
        assert progressBar != null : "fx:id=\"progressBar\" was not injected: check your FXML file 'TaskProgressDialog.fxml'.";
    }

    public void setTask(Task<?> task) {
        // A bound property cannot be set directly, so the bar follows only the task from now on.
        progressBar.progressProperty().bind(task.progressProperty());
        cancelBtn.setOnMouseClicked(event -> {
            task.cancel();
        });

        if (task instanceof ILongRunningTask) {
            totalItems = ((ILongRunningTask)task).getTotalItemCount();
        }

        progressBar.progressProperty().addListener(observable -> {
            // Progress 0.3 with 8 items gives ceil(2.4) = 3, shown as "3/8"; rounding up makes any
            // partial progress count as an item.
            int v = (int)Math.ceil(progressBar.getProgress() * totalItems);
            progressLbl.setText(v + "/" + totalItems);
        });
    }

    public void setDisableCancelButton(Boolean disable) {
        cancelBtn.setDisable(disable);
    }
}
