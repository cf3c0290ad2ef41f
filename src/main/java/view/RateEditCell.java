/*
 * Editable table cell for pay rates that outlines itself in red when its row is selected, is not
 * the variable pay type, and has a null rate or one starting with "0.00".
 */
package view;

import base.PayTypeEnum;

import javafx.util.StringConverter;

import model.EmployeePayTypeModel;

import sbm.javafx.scene.control.cell.SbmEditCell;

final class RateEditCell extends SbmEditCell<EmployeePayTypeModel, String> {

    private EmployeeAbstractDialogController dialogController;
    
    RateEditCell(EmployeeAbstractDialogController dialogController, StringConverter<String> converter) {
        super(converter);
        this.dialogController = dialogController;
    }

    @Override
    public final void updateItem(final String value, final boolean empty){
        super.updateItem(value, empty);
        // Text is set directly from the value after the superclass update.
        this.setText(value);
        EmployeePayTypeModel rowItem = (EmployeePayTypeModel)this.getTableRow().getItem();
        // For example, a selected per-hour row holding "0.0000" is flagged, while "12.50", an
        // unselected row or a variable-type row clears the border.
        if (rowItem != null && rowItem.getSelected() && !rowItem.getRateType().equals(PayTypeEnum.Variable.desc) &&
                (value == null || value.startsWith("0.00"))) {
            this.setBorderColor("red");
        }
        else {
            this.setBorderColor(null);
        }
    }

}
