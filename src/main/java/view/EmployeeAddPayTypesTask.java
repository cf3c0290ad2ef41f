/*
 * Inserts one employee pay type record for each selected edit model and reports progress against
 * the number of selected models. The constructor counts the selected models once, so the total
 * used by updateProgress and getTotalItemCount is fixed at construction. call checks each model's
 * selection again while it runs.
 */
package view;

import dbaccess.DbService;
import dbaccess.EmployeePayTypeDao;

import java.util.List;

import javafx.concurrent.Task;

import model.EmployeePayTypeEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class EmployeeAddPayTypesTask extends Task<Boolean> implements ILongRunningTask {

    private static Logger logger = LogManager.getLogger(EmployeeAddPayTypesTask.class);

    private List<EmployeePayTypeEditModel> payTypeModels;

    /**
     * Number of models selected when the task was built; it is 0 for a null or empty list.
     */
    private int selectedCount = 0;

    public EmployeeAddPayTypesTask(List<EmployeePayTypeEditModel> payTypeModels) {
        this.payTypeModels = payTypeModels;
        if (this.payTypeModels != null) {
            for (EmployeePayTypeEditModel dao : this.payTypeModels) {
                if (dao.getSelected()) {
                    selectedCount++;
                }
            }
        }
    }


    @Override
    protected Boolean call() throws Exception {
        logger.info("started running EmployeeAddPayTypesTask method");

        int processedCount = 0;

        for (EmployeePayTypeEditModel editModel : payTypeModels) {
            // Unselected models are skipped without advancing the progress count.
            if (!editModel.getSelected()) {
                // skip this one
                continue;
            }
            EmployeePayTypeDao dao = new EmployeePayTypeDao();
            dao.setEmployeeId(editModel.getEmployeeId());
            dao.setPayTypeId(editModel.getPayTypeId());
            // Converts the pay-rate text from the edit model to a decimal through Utils before the
            // insert.
            dao.setPayRate(Utils.DecimalFromSubstring(editModel.getPayRate()));
            DbService.getInstance().insertRecord(dao);
            processedCount++;
            // For example, with 3 of 10 models selected, progress goes 1/3, 2/3, 3/3 whatever the
            // positions of the selected models in the list.
            updateProgress(processedCount, this.selectedCount);
        }
        // An exception from any insert ends call and marks the task failed, and records inserted
        // before it stay in place.
        return Boolean.TRUE;
    }

    @Override
    public void updateProgress(long workDone, long max) {
        super.updateProgress(workDone, max);
    }

    @Override
    public int getTotalItemCount() {
        return this.selectedCount;
    }
}
