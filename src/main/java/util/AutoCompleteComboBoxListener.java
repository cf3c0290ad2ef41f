/*
 * Turns an editable ComboBox into a type-to-filter box. The key-press handler set in the
 * constructor hides the popup, and then this key-release handler narrows the items to those whose
 * text starts with what was typed, ignoring case, and reopens the popup when any match remains.
 * The full item list is captured once at construction, so each filter pass starts from every
 * original item, even after the box's items have been replaced. The caret goes to the end of the
 * text unless a Backspace or Delete is in progress, in which case it stays where it was.
 */
package util;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class AutoCompleteComboBoxListener<T> implements EventHandler<KeyEvent> {
    private ComboBox<T> comboBox;
    /**
     * The box's list at construction; because setItems later swaps in filtered lists, this
     * reference keeps the unfiltered items.
     */
    private ObservableList<T> items;
    private boolean deleting = false;
    /**
     * The value -1 means place the caret at the end of the text; any other value is a position
     * saved during a delete.
     */
    private int savedCaretPosition;

    public AutoCompleteComboBoxListener(final ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        this.items = comboBox.getItems();
        comboBox.setEditable(true);
        comboBox.setOnKeyPressed(new ComboBoxHideHandler(this, comboBox));
        comboBox.setOnKeyReleased(AutoCompleteComboBoxListener.this);
    }

    @Override
    public void handle(KeyEvent event) {
        if(event.getCode() == KeyCode.UP) {
            // The arrow keys return before filtering, so moving through the popup never changes
            // the shown items.
            savedCaretPosition = -1;
            placeCaret(comboBox.getEditor().getText().length());
            return;
        } else if(event.getCode() == KeyCode.DOWN) {
            if(!comboBox.isShowing()) {
                comboBox.show();
            }
            savedCaretPosition = -1;
            placeCaret(comboBox.getEditor().getText().length());
            return;
        } else if(event.getCode() == KeyCode.BACK_SPACE) {
            deleting = true;
            savedCaretPosition = comboBox.getEditor().getCaretPosition();
        } else if(event.getCode() == KeyCode.DELETE) {
            deleting = true;
            savedCaretPosition = comboBox.getEditor().getCaretPosition();
        }
        // Caret movement, Ctrl shortcuts and Tab return without filtering; a delete key still
        // filters because it is not one of these keys.
        if(event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                || event.isControlDown() || event.getCode() == KeyCode.HOME || event.getCode() == KeyCode.END
                || event.getCode() == KeyCode.TAB) {
            return;
        }
        ObservableList<T> list = FXCollections.observableArrayList();
        // For example typing "ap" with items Apple, Banana and apricot keeps Apple and apricot.
        for(int i=0; i<items.size(); i++) {
            if(items.get(i).toString().toLowerCase().
                    startsWith(comboBox.getEditor().getText().toLowerCase())) {
                list.add(items.get(i));
            }
        }
        // The editor text is read before setItems and written back after it, so the typed text
        // survives the swap of items.
        String t = comboBox.getEditor().getText();

        comboBox.setItems(list);
        comboBox.getEditor().setText(t);
        if(!deleting) {
            savedCaretPosition = -1;
        }
        placeCaret(t.length());
        if(!list.isEmpty()) {
            comboBox.show();
        }
    }

    private void placeCaret(int len) {
        if (savedCaretPosition == -1) {
            comboBox.getEditor().positionCaret(len);
        } else {
            comboBox.getEditor().positionCaret(savedCaretPosition);
        }
        // Clearing the flag here means only the key that set it keeps its caret position.
        deleting = false; //stop deleting till the user performs another delete
    }
}
