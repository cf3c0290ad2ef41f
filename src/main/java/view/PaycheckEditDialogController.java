/*
 * Edits one existing paycheck. initDialog wraps the given paycheck in a PaycheckEditModel and
 * stops early if that model has no employee; otherwise it fills the view and clears the modified
 * flag. saveChanges stamps the update time and user on the model's check, persists it through the
 * model, then reloads the table window.
 */
package view;

import base.PRSException;

import dbaccess.EmployeeDao;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;

import java.time.LocalDateTime;

import model.GLB;
import model.PaycheckEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog controller class for editing a single paycheck
 */
public class PaycheckEditDialogController extends PaycheckAbstractDialogController {
    private static Logger logger=LogManager.getLogger(PaycheckEditDialogController.class);

    @Override
    public void initDialog(Object modelObj) throws PRSException {
        if (modelObj instanceof PaycheckDTO){
        }else {
            logger.error("invalud model object:"+modelObj);
        }
        model=new PaycheckEditModel((PaycheckDTO)modelObj);
        EmployeeDao emp=model.getEmployee();
        if (emp==null){
            logger.info("no employee selected yet.");
            return;
        }

        // The view is filled only when an employee is present, so a paycheck without one opens
        // with its fields left unfilled.
        refreshView("Edit Paycheck");
        // Reset after refreshView so the dialog starts unmodified, whatever filling the view did
        // to the flag.
        modified=false;
    }

    /**
     * Update paycheck object with user inputs from dialog
     */
    @Override
    public void saveChanges(){
        PaycheckDao paycheck=model.getCheck();
        // The audit fields are set before persistPaycheck so they are written together with the
        // user's changes.
        paycheck.setUpdateTime(LocalDateTime.now());
        paycheck.setUpdateUser(GLB.user);

        // save to database
        model.persistPaycheck();
        modified=false;
        // Reloaded after the save so the table window shows the persisted values.
        UiService.getInstance().reloadTableWin();

    }

}
