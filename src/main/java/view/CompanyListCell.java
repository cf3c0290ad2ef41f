/*
 * Renders company names in a list cell, showing the company list's prompt text in empty cells and
 * in cells whose item is null.
 */
package view;

import javafx.scene.control.ListCell;

final class CompanyListCell extends ListCell<String> {
    
    private MainWinController controller;
    
    CompanyListCell(MainWinController controller) {
        super();
        this.controller = controller;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        // Called first so the cell's item and empty state are up to date before its text is
        // chosen.
        super.updateItem(item, empty);
        if (item == null || empty) {
            this.setText(controller.companyList.getPromptText());
        }
        else {
            this.setText(item);
        }
    }

}
