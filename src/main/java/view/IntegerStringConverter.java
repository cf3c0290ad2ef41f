/*
 * Converts between Integer values and text for an editable field; typed text that Utils.isInteger
 * rejects becomes 0 rather than raising an error.
 */
package view;

import javafx.util.StringConverter;

import util.Utils;

final class IntegerStringConverter extends StringConverter<Integer> {

    private EmployeeAbstractDialogController dialogController;
    
    IntegerStringConverter(EmployeeAbstractDialogController dialogController) {
        super();
        this.dialogController = dialogController;
    }
    
    @Override
    public Integer fromString(String strVal) {
        // if string not integer, force to 0
        return Utils.isInteger(strVal) ? Utils.stringToInt(strVal) : 0;
    }

    @Override
    public String toString(Integer intVal) {
        // Null stays null instead of becoming empty text; a value such as 42 becomes "42" by
        // string concatenation.
        return (intVal == null) ? null : "" + intVal;
    }
    
}
