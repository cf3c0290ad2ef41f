/*
 * Checkbox table cell for employee pay types that, on each update, normalises the row's pay rate
 * for per-hour and per-year types: deselected rows get "0.00", and selected rows with a missing or
 * zero-looking rate get "0.0000".
 */
package view;

import base.PayTypeEnum;

import javafx.scene.control.cell.CheckBoxTableCell;

import model.EmployeePayTypeModel;

final class PayRateCheckCell extends CheckBoxTableCell<EmployeePayTypeModel, Boolean> {

    private EmployeeAbstractDialogController dialogController;
    
    PayRateCheckCell(EmployeeAbstractDialogController dialogController) {
        super();
        this.dialogController = dialogController;
    }

    @Override
    public final void updateItem(final Boolean selected, final boolean empty){
        super.updateItem(selected, empty);
        EmployeePayTypeModel rowItem;
        // Cells whose row has no item are left unchanged.
        if ((rowItem = (EmployeePayTypeModel)this.getTableRow().getItem()) == null)
            return;
        // Other rate types, such as the variable one, keep whatever rate they already have.
        if (rowItem.getRateType().equals(PayTypeEnum.PerHour.desc) ||
                rowItem.getRateType().equals(PayTypeEnum.PerYear.desc)) {
            // Any rate starting with "0.00" counts as zero, so "0.00" and "0.005" both become
            // "0.0000", while "1.50" is kept.
            if (!rowItem.getSelected()) {
                // unselected pay type: reset pay-rate
                rowItem.setPayRate("0.00");
            }
            else {
                // force empty or zero pay-rate to "0.0000", edit criteria will determine if not valid
                if (rowItem.getPayRate().get() == null ||
                        rowItem.getPayRate().get().startsWith("0.00"))
                    rowItem.setPayRate("0.0000");
            }
        }
    }

}
