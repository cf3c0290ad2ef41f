/*
 * A TableView cell that edits its value in a TextField and commits the typed text on Enter, focus
 * loss, Up or Down, or any cancel that is not an unchanged or Escape cancel. The static factories
 * return callbacks that build one cell per call, all sharing the given converter and currency
 * flag. startEdit installs the editor from createEditor as the graphic and records the table's
 * editing position, which commitEdit uses to fire the commit event before it ends editing and
 * redisplays the value. The escPressed flag, set by the editor's key handler, is state shared with
 * cancelEdit. The inline style strings all derive from one default, so a text or border color can
 * be swapped in.
 */
package sbm.javafx.scene.control.cell;

import javafx.event.Event;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import view.UiHelper;

/**
 * Customized Table Edit Cell. Automatically creates an editor TextField in
 * order to check the input value matches certain display formats
 */
public class SbmEditCell<S, T> extends TextFieldTableCell<S, T> {
	private static Logger logger = LogManager.getLogger(SbmEditCell.class);
	/**
	 * Editor shown as the graphic while editing; null until the first startEdit creates it, then
	 * reused by later edits.
	 */
	private TextField textField;
	/**
	 * Reset by each startEdit and updated by the editor's key-pressed handler; cancelEdit discards
	 * the input when this is true.
	 */
	private boolean escPressed = false;
	/**
	 * When true, createEditor passes each new field to UiHelper.setCurrencyField.
	 */
	private boolean currencyField = false;
	/**
	 * Taken from the table at the end of startEdit; commitEdit builds its event from this, so it
	 * must be set before any commit.
	 */
	private TablePosition<S, ?> editingPosition = null;
	/**
	 * Every setStyle call in this class uses this string or one of the two variants derived from
	 * it below.
	 */
	private String defaultStyle = "-fx-background-color: -fx-shadow-highlight-color, -fx-text-box-border, -fx-control-inner-background;-fx-background-insets: 0, 1, 2;-fx-padding: 0.25em 0.416667em  0.333333em 0.416667em;-fx-text-fill: -fx-text-inner-color;-fx-prompt-text-fill: derive(-fx-control-inner-background,-30%);-fx-alignment: CENTER-RIGHT;-fx-cursor: text;";
	/**
	 * Default style with the text fill replaced by the placeholder text_color, which setTextColor
	 * fills in.
	 */
	private String textColorStyle = defaultStyle.replaceFirst("-fx-text-fill: -fx-text-inner-color;", "-fx-text-fill: text_color;");
	/**
	 * Default style with a border-color declaration holding the placeholder border_color inserted
	 * before the cursor rule.
	 */
	private String borderColorStyle = defaultStyle.replaceFirst(";-fx-cursor: text;", ";-fx-border-color: border_color;-fx-cursor: text;");

	public SbmEditCell() {
		this.setStyle(defaultStyle);
	}

	public SbmEditCell(StringConverter<T> converter) {
		super(converter);
		this.setStyle(defaultStyle);
	}

	public SbmEditCell(StringConverter<T> converter, boolean currencyField) {
		super(converter);
		this.currencyField = currencyField;
		this.setStyle(defaultStyle);
	}

	public void setTextColor(String color) {
		// Example: setTextColor("red") gives the default style with "-fx-text-fill: red;", and
		// null restores the default; each call replaces the whole style, so a border color set
		// earlier is lost.
		this.setStyle(color == null ? defaultStyle : textColorStyle.replaceFirst("text_color", color));
	}

	/**
	 * The color is a replaceFirst replacement string, so a '$' or '\' in it is interpreted rather
	 * than copied.
	 */
	public void setBorderColor(String color) {
		this.setStyle(color == null ? defaultStyle : borderColorStyle.replaceFirst("border_color", color));
	}

	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn() {
		// DefaultStringConverter makes this a String column, and the currency flag stays false.
		return forTableColumn(new DefaultStringConverter());
	}

	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn(
			boolean isCurrencyField) {
		return forTableColumn(new DefaultStringConverter(), isCurrencyField);
	}

	public static <S, T> Callback<TableColumn<S, T>, TableCell<S, T>> forTableColumn(
			final StringConverter<T> converter, final boolean isCurrencyField) {
		// The converter instance is captured once and shared by every cell the callback creates.
		return list -> new SbmEditCell<S, T>(converter, isCurrencyField);
	}

	public static <S, T> Callback<TableColumn<S, T>, TableCell<S, T>> forTableColumn(
			final StringConverter<T> converter) {
		return list -> new SbmEditCell<S, T>(converter);
	}
	/**
	 * Make the cell editable
	 */
	@Override
	public void startEdit() {
	    // Nothing happens unless the cell, its table and its column are all editable.
	    if (!isEditable()
	            || !getTableView().isEditable()
	            || !getTableColumn().isEditable()) {
	        return;
	    }
	    
	    TextField tmpTxtFld = createEditor() ;
	    super.startEdit();
	    // super.startEdit can leave the cell not editing, in which case no editor is set up.
	    if (isEditing()) {
	        if (textField == null) {
	            textField = createEditor() ;
	        }
	        if ( textField != null )
	            textField.setText(tmpTxtFld.getText());
	        	escPressed = false ;
	        	// setup the text field:
	        	if (textField != null) {
	        		textField.setText(displayText());
	        	}
	        	// The field replaces the text as the graphic, and selectAll makes typing overwrite
	        	// the shown value.
	        	setText(null);
	        	setGraphic(textField);
	        	textField.selectAll();
	        	textField.requestFocus();
	        	// Read after super.startEdit, when the table reports this cell as its editing
	        	// cell.
	        	editingPosition = getTableView().getEditingCell();
	    }
	}
	/**
	 * Commit changes to the model
	 */
	@Override
	public void commitEdit(T newValue) {
		// Later calls, such as the focus loss that follows an Enter commit, return here, so only
		// the first one fires an event.
		if (!isEditing())
			return;
		TableView<S> table = getTableView();
		if (table != null) {
			// The event is fired at the column, where its edit-commit handler receives the
			// position and the new value.
			TableColumn.CellEditEvent<S, T> event = new TableColumn.CellEditEvent<>(table, (TablePosition<S, T>) editingPosition,
						TableColumn.editCommitEvent(), newValue);
			Event.fireEvent(getTableColumn(), event);
		}
		// we need to setEditing(false):
		super.cancelEdit(); // this fires an invalid EditCancelEvent.
		// update the item within this cell, so that it displays its new value:
		updateItem(newValue, false);
		if (table != null) {
			// reset the editing cell on the TableView
			table.edit(-1, null);
		}
	}
	/**
	 * Discard the input on Esc key hit, otherwise commit changes to the model
	 */
	@Override
	public void cancelEdit() {
		// Example: the cell shows "10" and the user types "12" and then clicks elsewhere; the text
		// differs and Escape was not pressed, so "12" is converted and committed instead of
		// dropped.
		if (escPressed || textField.getText().equals(displayText())) {
			super.cancelEdit();
			setText(displayText());
		} else {
			String newString = textField.getText();
			commitEdit((T)this.getConverter().fromString(newString));
		}
		// The graphic is cleared on both paths, because the editor must not stay visible once
		// editing ends.
		setGraphic(null);
	}

	@Override
	public void updateItem(T item, boolean empty) {
		// While editing, the field is refilled with the current display text and kept as the
		// graphic; otherwise the cell shows plain text.
		super.updateItem(item, empty);
		if (isEmpty()) {
			setText(null);
			setGraphic(null);
		} else {
			if (isEditing()) {
				if (textField != null) {
					textField.setText(displayText());
				}
				setText(null);
				setGraphic(textField);
			} else {
				setText(displayText());
				setGraphic(null);
			}
		}
	}
	/**
	 * Create the editor
	 */
	private TextField createEditor() {
	    // A new field starts out holding the current display text with no padding.
	    TextField newField = new TextField(displayText()) ;
	    newField.setStyle("-fx-padding: 0 0 0 0;") ;
	    
	    if (this.currencyField) {
	    	UiHelper.setCurrencyField(newField);  // check format
	    }
	    
	    // Enter converts and commits the text, and fails when no converter is set.
	    newField.setOnAction(event -> {
	            if (getConverter() == null) {
	                throw new IllegalStateException(
	                    "StringConverter is null.");
	            }
	            commitEdit(getConverter().fromString(
	                newField.getText()));
	            event.consume();
	        });
	    
	    // Losing focus commits the text through FocusLostCommitListener.
	    newField.focusedProperty().addListener(
	            new FocusLostCommitListener(this, newField));
	    
	    newField.setOnKeyPressed(event -> {
	            // remember whether Esc was pressed, so cancelEdit discards the input
	            if (event.getCode() == KeyCode.ESCAPE) {
	                escPressed = true;
	            } else {
	                escPressed = false;
	            }
	        });
	    
	    newField.setOnKeyReleased(event -> {
	            if (event.getCode() == KeyCode.ESCAPE) {
	            	logger.error("did not expect esc key releases here.");
	                throw new IllegalArgumentException(
	                    "did not expect esc key releases here.");
	            }
	        });
	    
	    // The filter runs before the field handles the key and consumes the keys it acts on.
	    // Right, Tab and Left only move the selection, while Up and Down commit first and then
	    // move.
	    newField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
	            if (event.getCode() == KeyCode.ESCAPE) {
	                // With the text reset to the item's converted value, it equals displayText, so
	                // cancelEdit takes its discard path.
	                newField.setText(getConverter().toString(getItem()));
	                cancelEdit();
	                event.consume();
	            } else if (event.getCode() == KeyCode.RIGHT
                || event.getCode() == KeyCode.TAB) {
                getTableView().getSelectionModel().selectNext();
                event.consume();
	            } else if (event.getCode() == KeyCode.LEFT) {
                getTableView().getSelectionModel().selectPrevious();
                event.consume();
	            } else if (event.getCode() == KeyCode.UP) {
	            	// The commit comes before the move, so the value is stored for the cell being
	            	// edited before commitEdit clears the table's editing cell.
	            	commitEdit(getConverter().fromString(newField.getText()));
	            	getTableView().getSelectionModel().selectAboveCell();
	                event.consume();
	            } else if (event.getCode() == KeyCode.DOWN) {
	            	commitEdit(getConverter().fromString(newField.getText()));
	            	getTableView().getSelectionModel().selectBelowCell();
	                event.consume();
	            }
	        });
	    
	    return newField;
	}
	/**
	 * display the nicer text not simply the item
	 */
	private String displayText() {
		// With no converter, a null item shows as "" and any other item as its toString; with a
		// converter, converter.toString(item) is used.
		if (getConverter() == null) {
	        return getItem() == null ? "" : getItem().toString();
	    }
	    return getConverter().toString(getItem());
	}
}
