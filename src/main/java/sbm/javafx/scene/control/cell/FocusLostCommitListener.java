/*
 * Listens to a text field's focus property and, when focus turns false, commits the field's text,
 * converted by the cell's converter, to the owning SbmEditCell; commitEdit returns early if the
 * cell is no longer editing, so a focus loss after Enter commits nothing.
 */
package sbm.javafx.scene.control.cell;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/*
 *  Commits the cell's edit when the text field loses focus.
 */
final class FocusLostCommitListener implements ChangeListener {
	private TextField textField;
	private SbmEditCell cell;

	FocusLostCommitListener(SbmEditCell cell, TextField textField) {
		this.cell = cell;
		this.textField = textField;
	}

    @SuppressWarnings("unchecked")
    @Override
    public final void changed(ObservableValue value, Object oldValue, Object newValue) {
        Boolean oldFocus = (Boolean)oldValue;
        Boolean focused = (Boolean)newValue;
        if (! focused){
        	cell.commitEdit(cell.getConverter().fromString(textField.getText()));
        }
	}
}
