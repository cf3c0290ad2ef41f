package view.form.federal;

import javafx.concurrent.Task;

final class Federal940InitTask extends Task<Boolean> {

	private FormFederal940Controller dialogController;

	Federal940InitTask(FormFederal940Controller formVacor) {
		super();
		this.dialogController = formVacor;
	}

	private Boolean runInitUI() {
		Boolean err = Boolean.TRUE;
		try {
			dialogController.bindControls();
			FormFederal940Controller.logger.info("finished initUI()");
		} catch (Exception e) {
			err = Boolean.FALSE;
			FormFederal940Controller.logger.error("failed to call initUI()", e);
		}

		return err;
	}

	@Override
	protected Boolean call() throws Exception {
		return runInitUI();
	}
}
