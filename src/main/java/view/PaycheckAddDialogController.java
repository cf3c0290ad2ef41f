/*
 * Opens the paycheck dialog for a new paycheck for the given employee, using the inherited model,
 * modified flag and refreshView. Saving persists the paycheck and then records follow-up state.
 */
package view;

import base.PRSException;

import dbaccess.EmployeeDao;

import model.PaycheckEditModel;
import model.PaycheckHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PaycheckAddDialogController extends PaycheckAbstractDialogController {
	
	private static Logger logger = LogManager.getLogger(PaycheckAddDialogController.class);

	@Override
	public void initDialog(Object obj) throws PRSException {
		
		if(!(obj instanceof EmployeeDao)) {
			logger.error("invalud model object:" + obj);
		}

		model = new PaycheckEditModel((EmployeeDao)obj);
		
		if(model.getEmployee() == null) {
			logger.info("no employee selected yet.");
			return;
		}
		
		// Runs only when an employee is present, so the view is never drawn without one.
		refreshView("New Paycheck");

		modified = false;
	}

	@Override
	public void saveChanges() {
		// This runs first, so the check number advance and the saved dates follow a persisted
		// paycheck before the table window reloads.
		this.model.persistPaycheck();
		PaycheckHelper.updateNextCheckNumber();
		PaycheckHelper.saveTheDates(model);
		modified = false;

		UiService.getInstance().reloadTableWin();
	}
}
