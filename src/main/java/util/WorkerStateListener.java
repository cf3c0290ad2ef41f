package util;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

/**
 * Handles state transitions of a Worker instance in a WorkerProgressPane instance.
 */
final class WorkerStateListener implements ChangeListener<Worker.State> {
    private WorkerProgressPane pane;
    WorkerStateListener(WorkerProgressPane pane) {
        this.pane=pane;
    }
    /**
     * SCHEDULED requests the dialog and any terminal state closes it. READY and RUNNING need no
     * action.
     */
    @Override public final void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
        switch (newState) {
            case READY:
            case RUNNING:
                // ignore
                break;
            case SCHEDULED:
                pane.showDialogLater();
                break;
            case FAILED:
            case CANCELLED:
            case SUCCEEDED:
                // Setting closePending first makes the queued show skip, so a worker that ends
                // quickly never flashes the dialog.
                if (!pane.dialogShown) {
                    pane.closePending = true;
                    // the dialog has not been shown yet, so cancel the pending show and unbind
                    pane.unbindWorker();
                } else if (oldState == Worker.State.SCHEDULED ||
                        oldState == Worker.State.RUNNING) {
                    // dialog is shown and the worker left an active state,
                    // so we need to close the box
                    pane.unbindWorker();
                }
                break;
        }
    }
}
