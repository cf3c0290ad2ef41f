/*
 * Runs the dialog's EFW-2 file generation inside a JavaFX Task: any exception is logged and turned
 * into a FALSE result, so the task itself completes normally and its value carries the outcome.
 */
package view.form.federal;

import javafx.concurrent.Task;

final class EFW2GenerateTask extends Task<Boolean> {

	private EFW2DialogController dialogController;

	EFW2GenerateTask(EFW2DialogController dialogController) {
		super();
		this.dialogController = dialogController;
	}

	private Boolean generateW2EFile() {
		Boolean succeeded = Boolean.TRUE;
		try {
			dialogController.formModel.generateEFW2Form();
			EFW2DialogController.logger.info("finished generating EFW-2 file");
		} catch (Exception e) {
			succeeded = Boolean.FALSE;
			EFW2DialogController.logger.error("failed to generate W-2 E-File document", e);
		}

		return succeeded;
	}

	@Override
	protected Boolean call() throws Exception {
		return generateW2EFile();
	}
}
