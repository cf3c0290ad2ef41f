/*
 * Shows a progress bar that fills the width of the pane and is centered vertically, and opens or
 * closes its ProgressDialog as the bound Worker's state changes. bindWorker attaches a
 * WorkerStateListener and schedules the dialog on the FX thread; that listener writes dialogShown
 * and closePending and calls back into showDialogLater and unbindWorker. A worker that ends before
 * the scheduled show runs sets closePending, which stops the dialog from appearing.
 */
package util;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Region;

/**
 * A progress pane that binds to a JavaFX Worker instance.
 */
final class WorkerProgressPane extends Region {
    private Worker<?> worker;
    /**
     * Package-private so WorkerStateListener can read and set them; they record whether the dialog
     * is open and whether a scheduled show should be dropped.
     */
    boolean dialogShown = false;
    boolean closePending = false;
    private WorkerStateListener stateListener = new WorkerStateListener(this);
    private final ProgressDialog dialog;
    private final ProgressBar progressBar;

    public final void bindWorker(Worker<?> worker) {
        // Binding the same worker again does nothing; switching workers detaches the old listener
        // and closes the dialog before the new worker is attached.
        if (worker != this.worker) {
            if (this.worker != null) {
                this.worker.stateProperty().removeListener(stateListener);
                unbindWorker();
            }
            this.worker = worker;
            if (worker != null) {
                worker.stateProperty().addListener(stateListener);
                // The listener only reacts to later changes, so a worker that is already active
                // needs its show scheduled here.
                if (worker.getState() == Worker.State.RUNNING ||
                        worker.getState() == Worker.State.SCHEDULED) {
                    showDialogLater();
                }
            }
        }
    }

    public WorkerProgressPane(ProgressDialog dialog) {
        this.dialog=dialog;
        progressBar = new ProgressBar();
        progressBar.setMaxWidth(Double.MAX_VALUE);
        getChildren().add(progressBar);
        // The worker field is still null during construction, so the progress binding actually
        // happens in showDialogLater.
        if (worker != null) {
            progressBar.progressProperty().bind(worker.progressProperty());
        }
    }

    /**
     * For example, a worker that goes from SCHEDULED to SUCCEEDED before this runnable runs makes
     * the listener set closePending, and the runnable then skips the bind and the show.
     */
    final void showDialogLater() {
        closePending = false;
        Platform.runLater(() -> {
            if (!closePending) {
                progressBar.progressProperty().bind(worker.progressProperty());
                dialogShown = true;
                dialog.show();
            }
        });
    }

    /**
     * Also resets dialogShown, so a later showDialogLater can open the dialog again.
     */
    final void unbindWorker() {
        progressBar.progressProperty().unbind();
        dialogShown = false;
        ProgressDialogCloser.closeDialog(dialog);
    }

    /**
     * The bar takes the full inner width, so the horizontal offset is always 0, and its preferred
     * height is centered; for example with zero insets, a height of 100 and a bar height of 20,
     * the bar sits at y = 40.
     */
    @Override protected final void layoutChildren() {
        if (progressBar == null) {
            return;
        }
        Insets insets = getInsets();
        final double availableWidth = getWidth() - insets.getLeft() - insets.getRight();
        final double availableHeight = getHeight() - insets.getTop() - insets.getBottom();

        final double progressHeight = progressBar.prefHeight(-1);
        final double progressWidth = availableWidth;
        final double progressOffsetX = (availableWidth - progressWidth) / 2;
        final double progressOffsetY = (availableHeight - progressHeight) / 2;

        progressBar.resizeRelocate(insets.getLeft() + progressOffsetX, insets.getTop() + progressOffsetY,
                progressWidth, progressHeight);
    }
}
