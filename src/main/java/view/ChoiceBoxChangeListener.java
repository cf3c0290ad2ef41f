/*
 * Re-applies the required-field state of one choice box through UiHelper.applyRequiredState each
 * time its observed value changes. The old and new values passed in are not used.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

final class ChoiceBoxChangeListener implements ChangeListener<Object> {
    private ChoiceBox choiceBox;

    ChoiceBoxChangeListener(final ChoiceBox choiceBox) {
        this.choiceBox = choiceBox;
    }

    @Override public final void changed( ObservableValue<?> observable, Object oldValue, Object newValue) {
        UiHelper.applyRequiredState(choiceBox);
    }
}
