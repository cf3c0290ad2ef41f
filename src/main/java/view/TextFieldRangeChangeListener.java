/*
 * On every text change, re-applies a length check with a minimum and a maximum to one text field
 * through UiHelper.applyLengthRangeState. The bounds are fixed at construction, and the old and
 * new values passed in are not used.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

final class TextFieldRangeChangeListener implements ChangeListener<String> {
    private TextField textField;
    private int minLength;
    private int maxLength;

    TextFieldRangeChangeListener(final TextField textField, final int minLen, final int maxLen) {
        this.textField = textField;
        minLength = minLen;
        maxLength = maxLen;
    }

    @Override public final void changed( ObservableValue<? extends String> observable, String oldValue, String newValue) {
        UiHelper.applyLengthRangeState(textField, minLength, maxLength);
    }
}
