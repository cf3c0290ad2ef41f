/*
 * On every text change, re-checks one text field against the minimum length given at construction
 * by delegating to UiHelper.applyMinLengthState. The old and new values passed in are not used.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

final class TextFieldChangeListener implements ChangeListener<String> {
    private TextField textField;
    private int length;

    TextFieldChangeListener(final TextField textField, final int length) {
        this.textField = textField;
        this.length = length;
    }

    @Override public final void changed( ObservableValue<? extends String> observable, String oldValue, String newValue) {
        UiHelper.applyMinLengthState(textField, length);
    }
}
