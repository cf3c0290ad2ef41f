/*
 * Saves an imported time sheet in a background task. The template and employee-name mapping are
 * saved first, then one paycheck is persisted for each row that has a check edit model. Each of
 * those paychecks gets the sheet's begin, end and pay dates. The constructor counts those rows in
 * advance, so the total shown by a progress dialog matches the progress reported during call.
 */
package view;

import javafx.concurrent.Task;

import model.PaycheckEditModel;
import model.PaycheckHelper;
import model.TimeSheetImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetPaycheck;

public class TimeSheetSaveTask extends Task<Boolean> implements ILongRunningTask {
    private static Logger               logger = LogManager.getLogger(TimeSheetSaveTask.class);
    private TimeSheetImportEditModel    timeSheetModel;
    private int                         checkCount;

    public TimeSheetSaveTask(TimeSheetImportEditModel timeSheetModel) {
        this.timeSheetModel = timeSheetModel;

        // Rows without a check edit model are skipped both here and in call, keeping the total and
        // the progress steps equal.
        int count = 0;

        for (TimeSheetPaycheck tp : this.timeSheetModel.getTimeSheetPaycheckList()) {
            count = (tp.getCheckInfoEditModel() != null) ? count + 1 : count;
        }

        checkCount = count;
    }

    @Override
    public int getTotalItemCount() {
        return checkCount;
    }

    @Override
    protected Boolean call() throws Exception {
        TimeSheetHelper.getInstance().saveTimeSheetTemplate(timeSheetModel.getTemplate());
        timeSheetModel.saveEmployeeNameMapping();
        int count = 0;

        for (TimeSheetPaycheck timeSheetPaycheck : timeSheetModel.getTimeSheetPaycheckList()) {
            PaycheckEditModel m = timeSheetPaycheck.getCheckInfoEditModel();

            if (m != null) {
                logger.info("save paycheck for :[" + timeSheetPaycheck.getFullName() + "]");
                // The sheet-level dates overwrite whatever dates the paycheck model held before it
                // is persisted.
                m.setBeginDate(timeSheetModel.getBeginDate());
                m.setEndDate(timeSheetModel.getEndDate());
                m.setPayDate(timeSheetModel.getPayDate());
                m.persistPaycheck();
                // After the second of five checks, progress is 2/5 = 0.4, which the progress
                // dialog shows as "2/5".
                this.updateProgress(++count, this.checkCount);
            }
        }

        // The next check number advances by the number of paychecks saved, for example 3 after
        // three, and is left unchanged when none were saved.
        if (count > 0) {
            PaycheckHelper.updateNextCheckNumber(count);
        }

        return Boolean.TRUE;
    }
}
