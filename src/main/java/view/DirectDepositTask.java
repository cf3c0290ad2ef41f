/*
 * Background task that asks the controller's edit model to generate the direct deposit file and
 * logs the outcome. Any exception is caught and logged, so the task yields FALSE instead of
 * failing.
 */
package view;

import javafx.concurrent.Task;

final class DirectDepositTask extends Task<Boolean> {

	private DirectDepositWinController controller;

	DirectDepositTask(DirectDepositWinController controller) {
		this.controller = controller;
	}

	@Override
    protected Boolean call() throws Exception {
		// create file
		try {
    		controller.editModel.generateDirectDepositFile();
    		DirectDepositWinController.logger.info("finished generating Direct Deposit File");
			return Boolean.TRUE;
		} catch (Exception e) {
			DirectDepositWinController.logger.error("failed to generate Direct Deposit File", e);
			return Boolean.FALSE;
		}
	}
}
