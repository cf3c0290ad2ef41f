/*
 * Selects a combo box item from a single key press. Each key's text is upper-cased and tried
 * against every item, both as a prefix and through a regular expression built from the format
 * pattern. The first item that passes becomes the value, and the popup list is scrolled to it and
 * shown.
 */
package view;

import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyEvent;

final class ComboBoxTypeAheadHandler2 implements EventHandler<KeyEvent> {
    private String format;
    private ComboBox comboBox;

    ComboBoxTypeAheadHandler2(String format, ComboBox comboBox) {
        this.format   = format;
        this.comboBox = comboBox;
    }

    @Override public final void handle(KeyEvent keyEvent) {
        String   input;

        // Keys that produce no character, such as arrows, give empty text and are ignored.
        if (((input = keyEvent.getText().toUpperCase()) == null) || (input.length() == 0)) {
            return;
        }

        // The typed text is substituted into the format string, and the result is used below as a
        // regular expression.
        String p = String.format(format, input);

        for (int i = 0; i < comboBox.getItems().size(); i++) {
            String item;

            // Items are cast to String, so the combo box must hold strings. The prefix test is
            // case-sensitive against the upper-cased input.
            if (((item = (String) comboBox.getItems().get(i)).startsWith(input) || item.matches(p)) == false) {
                continue;
            }

            comboBox.setValue(item);

            // Assumes the default list-view skin, whose popup content is the ListView to scroll.
            ComboBoxListViewSkin skin = (ComboBoxListViewSkin) comboBox.getSkin();
            ListView             v    = (ListView) skin.getPopupContent();

            v.scrollTo(i);
            comboBox.show();

            break;
        }
    }
}
