/*
 * Boolean binding for a table row that recomputes when the row's item changes, giving whether that
 * row's tax may be removed according to EmployeeAbstractDialogController.canRemoveTax.
 */
package view;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.TableRow;

final class RowItemBinding extends BooleanBinding {
    
    private EmployeeAbstractDialogController dialogController;
    private TableRow row;
    
    RowItemBinding(EmployeeAbstractDialogController dialogController, TableRow row) {
        super();
        this.dialogController = dialogController;
        this.row = row;
        // Binding to the item property marks this binding invalid on each change, so computeValue
        // runs again on the next read.
        super.bind(new Observable[]{this.row.itemProperty()});
    }
    
    @Override
    protected final boolean computeValue() {
        return EmployeeAbstractDialogController.canRemoveTax(row.itemProperty());
    }
}
