/*
 * Runs the paycheck import from PaycheckImportEditModel on a background thread. The task passes
 * itself to the model as ILongRunningTask, so the model can report progress and read the total
 * item count. The results are kept in a field so the dialog's handlers can read them after
 * success, cancellation or failure.
 */
package view;

import java.util.List;

import javafx.concurrent.Task;

import model.PaycheckImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PaycheckImportTask extends Task<List<ImportResult>> implements ILongRunningTask {
    private static Logger logger=LogManager.getLogger(PaycheckImportTask.class);

    private PaycheckImportEditModel editModel;
    /**
     * Stays null if the model throws before it returns.
     */
    private List<ImportResult> results;

    public PaycheckImportTask(PaycheckImportEditModel editModel){
        this.editModel=editModel;
    }

    public List<ImportResult> getResults(){
        return results;
    }

    /**
     * Task.updateProgress is protected, and this override makes it public so the model can report
     * progress through the interface.
     */
    @Override
    public void updateProgress(long workDone, long max) {
        super.updateProgress(workDone,  max);
    }

    @Override
    public int getTotalItemCount() {
        return editModel.getNumberOfRows();
    }

    @Override
    protected List<ImportResult> call() throws Exception {
        logger.info("started running task method");
        results=editModel.updateDBForPaycheckImport(this);
        return results;
    }
}
