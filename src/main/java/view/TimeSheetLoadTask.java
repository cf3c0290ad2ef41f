/*
 * Loads and checks a time sheet on a JavaFX worker thread, records the outcome or an error message
 * in the dialog controller's import model, and returns whether loading succeeded. On success, the
 * summary table is refilled on the FX application thread.
 */
package view;

import base.PRSException;

import javafx.application.Platform;
import javafx.concurrent.Task;

import timesheet.TimeSheetReader;

final class TimeSheetLoadTask extends Task<Boolean> {
	private TimeSheetImportDialogController controller;
	
	TimeSheetLoadTask(TimeSheetImportDialogController _controller) {
		controller = _controller;
	}

	private Boolean loadTimeSheet() {
		final TimeSheetReader tsReader = new TimeSheetReader();
		try {
			controller.importModel.initTimeSheetList();
			if (!tsReader.readTimeSheetMakeChecks(controller.importModel)) {
				controller.importModel.setErrorMsg(tsReader.getErrorMsg());
		    	return false;
			}
			controller.importModel.setLoaded(true);
			// The table update is queued with Platform.runLater because JavaFX controls may only
			// be changed on the FX application thread, not on this worker.
			Platform.runLater(() -> {
				controller.summaryTable.setItems(controller.importModel.getTimeSheetPaycheckList());
				controller.summaryTable.refresh();
			});
	    	return true;
		} catch (Exception ex) {
			// PRSException supplies its own error details, while other exceptions are reported by
			// class name and message.
			if (ex instanceof PRSException) {
				controller.importModel.setErrorMsg(((PRSException)ex).getErrorDetails());
			} else {
				controller.importModel.setErrorMsg("Caught exception - " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
			}
			TimeSheetImportDialogController.logger.error("failed to load time sheet", ex);
		}
		// Only reached after an exception has been caught.
		return false;
	}
	
	@Override
	protected final Boolean call() throws Exception { //does long time consuming task
		return loadTimeSheet();
	}

} //tsReaderTask
