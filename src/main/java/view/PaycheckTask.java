/*
 * Builds the paycheck PDF off the UI thread. call hands the filtered paycheck list and this task
 * to PdfFormPaycheck.makeChecks, which can report progress through the public updateProgress. The
 * finished model is returned as the task value and also kept for getPdfModel. getTotalItemCount
 * gives the list size so a progress dialog can show item counts.
 */
package view;

import dbaccess.PaycheckDTO;

import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.PdfFormPaycheck;
import pdf.PdfModel;

public class PaycheckTask extends Task<PdfModel> implements ILongRunningTask {
    private static Logger logger = LogManager.getLogger(PaycheckTask.class);
    private FilteredList<PaycheckDTO> paycheckList;
    /**
     * Stays null until makeChecks returns.
     */
    private PdfModel pdfModel = null;

    public PaycheckTask(FilteredList<PaycheckDTO> paycheckList) {
        this.paycheckList = paycheckList;
    }

    private PdfModel buildPdfModel() throws Exception {
        PdfFormPaycheck paycheck = new PdfFormPaycheck();

        try {
            pdfModel = paycheck.makeChecks(paycheckList, this);
            logger.info("finished running task method");
        } catch (Exception e) {
            logger.error("Exception Caught:", e);
            // The exception is rethrown so the Task ends in the failed state instead of succeeding
            // with a null model.
            throw e;
        }

        return pdfModel;
    }

    public PdfModel getPdfModel() {
        return pdfModel;
    }

    /**
     * Makes Task's protected updateProgress callable by the PDF builder this task is passed to.
     */
    @Override
    public void updateProgress(long workDone, long max) {
        super.updateProgress(workDone, max);
    }

    @Override
    public int getTotalItemCount() {
        return paycheckList.size();
    }

    @Override
    protected PdfModel call() throws Exception {
        return buildPdfModel();
    }
}
