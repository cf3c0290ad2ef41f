/*
 * Background task that connects to the database file named by its argument and then marks the main
 * window's company as loaded.
 */
package view;

import dbaccess.DbService;

import util.TaskWithArgument;

final class DbConnectTask extends TaskWithArgument<Boolean> {

    private MainWinController mainWinController;
    
    DbConnectTask(MainWinController mainWinController, Object argument) {
        super(argument);
        this.mainWinController = mainWinController;
    }

    @Override
    public Boolean call() throws Exception {
        MainWinController.logger.info("connecting to DB file: " + argument);
        // The argument must be a String path, or the cast throws.
        DbService.getInstance().connectToDatabase((String)argument);
        // Set only after the connection call returns; an exception from it leaves the flag
        // unchanged.
        mainWinController.companyLoaded = true;
        return true;
    }

}
