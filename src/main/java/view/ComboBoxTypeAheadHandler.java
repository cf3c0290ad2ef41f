/*
 * Gives a combo box of strings type-ahead selection. A key press picks the first item whose text
 * begins with the typed character in upper case, scrolls the popup list to that item and opens the
 * popup.
 */
package view;

import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyEvent;

final class ComboBoxTypeAheadHandler implements EventHandler<KeyEvent> {
    private ComboBox comboBox;

    ComboBoxTypeAheadHandler(final ComboBox comboBox) {
        this.comboBox = comboBox;
    }

    @Override public final void handle( KeyEvent event) {
        String txt = event.getText().toUpperCase();
        // Keys that produce no text, such as arrows, give an empty string and are ignored here.
        if (txt == null || txt.length() == 0) {
            return;
        }
        for (int idx = 0; idx < comboBox.getItems().size(); idx++) {
            String s = (String) comboBox.getItems().get(idx);
            // The comparison is case-sensitive against the upper-cased key, so typing "a" matches
            // an item "Apple" but not "apple".
            if (s.startsWith(txt)) {
                comboBox.setValue(s);
                // The cast requires the combo box to use the list-view skin, whose popup content
                // is the ListView that is scrolled.
                ComboBoxListViewSkin skin = (ComboBoxListViewSkin) comboBox.getSkin();
                ListView listView = (ListView) skin.getPopupContent();
                listView.scrollTo(idx);
                comboBox.show();
                return;
            }
        }
    }
}
