/*
 * Four constants naming the kinds of content a text field may take.
 */
package view;

public enum TextFieldType {
    INTEGER,
    CURRENCY,
    DECIMAL,
    TEXT
}
