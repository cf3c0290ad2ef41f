/*
 * Runs when the user picks from an empty company list: it opens the add-company dialog, reloads
 * the list from saved user settings, and, when exactly one company then exists, selects it and
 * runs the normal selection action.
 */
package view;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import util.UserSettings;

final class EmptyCompanyListHandler implements EventHandler<ActionEvent> {

    private MainWinController controller;
    
    EmptyCompanyListHandler(MainWinController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(ActionEvent event) {
        MainWinController.logger.info("User tried to select a company, but list is empty");
        // show dialog to create company
        UiService.getInstance().runEditDialog("/view/fxml/CompanyAddDialog.fxml", null);
        // Replaces the list's items rather than adding to them, so the list matches the saved
        // settings after the dialog.
        controller.companyList.setItems(FXCollections.observableArrayList(UserSettings.loadCompanyList()));
        if (controller.companyList.getItems().size() == 1) {
            // auto-select the only company which exists
            controller.companyList.getSelectionModel().select(0);
            // A null event is passed because the selection was made in code.
            controller.onSelectCompanyAction(null);
        }
    }

}
