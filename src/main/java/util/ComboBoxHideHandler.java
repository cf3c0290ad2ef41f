/*
 * Hides the combo box popup on every key press; AutoCompleteComboBoxListener installs this handler
 * and reopens the popup on key release when filtered matches remain.
 */
package util;

import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyEvent;

final class ComboBoxHideHandler implements EventHandler<KeyEvent> {
    private ComboBox comboBox;
    private AutoCompleteComboBoxListener listener;

    ComboBoxHideHandler(AutoCompleteComboBoxListener listener, ComboBox comboBox) {
        this.listener = listener;
        this.comboBox = comboBox;
    }

    @Override
    public final void handle(KeyEvent e) {
        this.comboBox.hide();
    }
}
