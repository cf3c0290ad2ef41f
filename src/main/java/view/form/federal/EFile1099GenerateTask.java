/*
 * Wraps the dialog's 1099 e-file generation in a JavaFX Task. generateEF1099Form runs on whatever
 * thread executes the task, and any exception is logged and reported as a FALSE value rather than
 * as a failed task.
 */
package view.form.federal;

import javafx.concurrent.Task;

final class EFile1099GenerateTask extends Task<Boolean> {
	private EFile1099DialogController dialogController;

	EFile1099GenerateTask(EFile1099DialogController editDialogController) {
		super();
		this.dialogController = editDialogController;
	}

	private Boolean generateEFile1099() {
		Boolean succeeded = Boolean.TRUE;
		try {
			dialogController.editModel.generateEF1099Form();
			EFile1099DialogController.logger.info("finished generating 1099 E-File document");
		} catch (Exception e) {
			succeeded = Boolean.FALSE;
			EFile1099DialogController.logger.error("failed to generate 1099 E-File document", e);
		}

		return succeeded;
	}

	@Override
	protected Boolean call() throws Exception {
		return generateEFile1099();
	}
}
