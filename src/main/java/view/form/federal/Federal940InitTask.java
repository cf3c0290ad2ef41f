/*
 * Runs the 940 form controller's bindControls in a JavaFX Task and logs the outcome. An exception
 * yields FALSE instead of failing the task, so callers read success from the task value.
 */
package view.form.federal;

import javafx.concurrent.Task;

final class Federal940InitTask extends Task<Boolean> {

	private FormFederal940Controller dialogController;

	Federal940InitTask(FormFederal940Controller dialogController) {
		super();
		this.dialogController = dialogController;
	}

	private Boolean runInitUI() {
		Boolean succeeded = Boolean.TRUE;
		try {
			dialogController.bindControls();
			FormFederal940Controller.logger.info("finished initUI()");
		} catch (Exception e) {
			succeeded = Boolean.FALSE;
			FormFederal940Controller.logger.error("failed to call initUI()", e);
		}

		return succeeded;
	}

	@Override
	protected Boolean call() throws Exception {
		return runInitUI();
	}
}
