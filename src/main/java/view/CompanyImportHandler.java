/*
 * Opens the company import dialog, then reloads the main window with the name of the company
 * GLB.COMPANY holds afterwards, or with null when none is set.
 */
package view;

import dbaccess.CompanyDao;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import model.GLB;

final class CompanyImportHandler implements EventHandler<ActionEvent> {

    private MainWinController controller;
    
    CompanyImportHandler(MainWinController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(ActionEvent event) {
        UiService.getInstance().runEditDialog("/view/fxml/CompanyImportDialog.fxml", null);
        // Read only after the dialog call returns, so a company set during the import is picked
        // up.
        CompanyDao company = GLB.COMPANY;
        controller.reloadMainWin(company != null ?
                company.getCompanyName() : null);
    }

}
