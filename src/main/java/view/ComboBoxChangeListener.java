/*
 * Re-applies the required-field state of one combo box through UiHelper.applyRequiredState each
 * time its observed text changes. The old and new values passed in are not used.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;

final class ComboBoxChangeListener implements ChangeListener<String> {
    private ComboBox comboBox;

    ComboBoxChangeListener(final ComboBox comboBox) {
        this.comboBox = comboBox;
    }

    @Override public final void changed( ObservableValue<? extends String> observable, String oldValue, String newValue) {
        UiHelper.applyRequiredState(comboBox);
    }
}
