/*
 * Runs the model's database update for the import on a background thread, giving the model this
 * task so it can report progress, and keeps the returned results for the dialog's completion
 * handlers.
 */
package view;

import java.util.List;

import javafx.concurrent.Task;

import model.EmployeeImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EmployeeImportTask extends Task<List<ImportResult>> implements ILongRunningTask {
    private static Logger logger = LogManager.getLogger(EmployeeImportTask.class);
    private EmployeeImportEditModel editModel;
    private List<ImportResult> results;

    public EmployeeImportTask(EmployeeImportEditModel model) {
        this.editModel = model;
    }

    public List<ImportResult> getResults() {
        return results;
    }

    @Override
    public void updateProgress(long workDone, long max) {
        super.updateProgress(workDone, max);
    }

    @Override
    public int getTotalItemCount() {
        return editModel.getNumberOfRows();
    }

    @Override
    protected List<ImportResult> call() throws Exception {
        logger.info("started running task method");
        results = editModel.updateDBForEmployeeImport(this);
        return results;
    }
}
