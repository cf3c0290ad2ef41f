/*
 * Static JavaFX form helpers: directory and file choosers that return an absolute path or null on
 * cancel, required-field marking through an "error" pseudo class kept current by listeners,
 * TextFormatter filters that reject any edit whose resulting text leaves a numeric pattern, and
 * combo box type-ahead wiring. Each setRequired variant registers a listener on the control's text
 * or value and then applies the state once, so the current value is flagged before any edit.
 * isValid reads the same pseudo class back, except for MaskTextField, which reports its own
 * validity.
 */
package view;

import base.InputFieldType;

import java.io.File;
import java.time.LocalDate;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.css.PseudoClass;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

public class UiHelper {
	
	private static Logger log = LogManager.getLogger(UiHelper.class);
	
	/**
	 * Shared by every marking method and read back by isValid; stylesheets can target it as the
	 * :error state.
	 */
	private static final PseudoClass errorPseudoClass = PseudoClass.getPseudoClass("error");
	
	
	public static String promptDirectoryLocation(String title, String initialDirectory, boolean createIfNotExists) {

		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle(title);
		
		// A non-empty start directory is used only if it exists and is a directory; otherwise the
		// chooser keeps its own default. An empty or null argument falls back to the system root
		// instead.
		if (!Utils.isEmpty(initialDirectory)) {
			File defaultDirectory = new File(initialDirectory);
			if (defaultDirectory.exists() && defaultDirectory.isDirectory()) {
				directoryChooser.setInitialDirectory(new File(initialDirectory));
			} 
		} else {
			directoryChooser.setInitialDirectory(new File(Utils.getSystemRootDir()));
		}
		
		// No owner window is passed; a null result means the user cancelled.
		File selectedDirectory = directoryChooser.showDialog(null);
		if (selectedDirectory == null) {
			return null;
		}

		String path = selectedDirectory.getAbsolutePath();
		
		// A confirmation is shown only when the caller asked for creation and the chosen path does
		// not exist yet.
		if (createIfNotExists && !selectedDirectory.exists()) {
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("Confirmation");
			alert.setHeaderText("Directory does not exist: " + path);
			alert.setContentText("Do you want to create the directory?");

			Optional<ButtonType> result = alert.showAndWait();
			// Any answer other than OK aborts with null, and nothing is created.
			if (result.get() != ButtonType.OK) {
				return null;
			}
			
			// mkdirs also creates missing parent directories; on false the user sees an error
			// alert and the caller gets null.
			boolean success = selectedDirectory.mkdirs();
			if (!success) {
				Alert alert2 = new Alert(AlertType.ERROR);
				alert2.setTitle("Error Creating directory");
				alert2.setHeaderText("Directory name: " + path);
				alert2.setContentText("Check your permissions and available disk space!");
				alert2.showAndWait();
				return null;
			}	
		} 
		
		return path;
	}
	
	public static String promptApplicationName(String title, String initialDirectory) {

		log.info("select a program/file to open");
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(title);
		
		if (!Utils.isEmpty(initialDirectory)) {
			File defaultDirectory = new File(initialDirectory);
			if (defaultDirectory.isDirectory()) {
				fileChooser.setInitialDirectory(defaultDirectory);
			} 
		}
		
		File selectedFile = fileChooser.showOpenDialog(null);
		if (selectedFile == null) {
			return null;
		}
		
		String appPath = selectedFile.getAbsolutePath();
		
		log.info("Program selected:[" + appPath + "]");
		
		return appPath;
	}
	
	public static String promptFileNameToSave(String initialDirectory, String initialFileName, String extensionFilter, String extension) {
		// A null title makes the overload below use its default title.
		return promptFileNameToSave(null, initialDirectory, initialFileName, extensionFilter, extension);
	}
	
	public static String promptFileNameToSave(String title, String initialDirectory, String initialFileName, String extensionFilter, String extension) {
		
		FileChooser fileChooser = new FileChooser();
		
		fileChooser.setTitle(title == null ? "Enter a File Name" : title);
		
		log.info("Initial directory=[" + initialDirectory + "]");
		if (!Utils.isEmpty(initialDirectory)) {
			File defaultDirectory = new File(initialDirectory);
			if (defaultDirectory.isDirectory()) {
				fileChooser.setInitialDirectory(defaultDirectory);
			} 
		} 
		
		if (initialFileName != null) {
			fileChooser.setInitialFileName(initialFileName);
		}
		
		// The filter is added only when a description is given; extension is its pattern, for
		// example "*.csv".
		if (extensionFilter != null) {
			ExtensionFilter extension1 = new ExtensionFilter(extensionFilter, extension);
			fileChooser.getExtensionFilters().add(extension1);
		}
		
		File selectedFile = fileChooser.showSaveDialog(null);
		if (selectedFile == null) {
			return null;
		}
		
		// extension.substring(1) drops the leading "*", so extension must be non-null even without
		// a filter. With "*.csv", "report" becomes "report.csv", while "Report.CSV" is kept
		// because the name is lowercased before the check.
		String fileName = selectedFile.getAbsolutePath() + (selectedFile.getName().toLowerCase().endsWith(extension.substring(1)) ? "" : extension.substring(1));
		// The parent directory is only logged.
		String rootDir = selectedFile.getParent();
		
		log.info("File name=[" + fileName + "] parent dir=[" + rootDir + "]");
		
		return fileName;
	}
	
	public static void setNotRequired(TextField field) {
		field.pseudoClassStateChanged(errorPseudoClass, false);
	}
	
	public static void setRequired(TextField field) {
		setRequired(field, 1);
	}
	
	/**
	 * Each call adds one more listener, so calling it twice on a field registers two. A
	 * MaskTextField is also flagged as required on itself.
	 */
	public static void setRequired(TextField field, int minLength) {
		if (field instanceof MaskTextField) {
			((MaskTextField) field).setIsRequired(true);
		} 
		
		field.textProperty().addListener(new TextFieldChangeListener(field, minLength));

		// Applies the state now so text already in the field is judged before the first edit.
		applyMinLengthState(field, minLength);
	}

	/**
	 * Same as the single-bound overload, but text longer than the maximum is also flagged.
	 */
	public static void setRequired(TextField field, int minLength, int maxLenght) {
		if (field instanceof MaskTextField) {
			((MaskTextField) field).setIsRequired(true);
		} 
		
		field.textProperty().addListener(new TextFieldRangeChangeListener(field, minLength, maxLenght));

		applyLengthRangeState(field, minLength, maxLenght);
	}
	
	static void applyRequiredState(Control node) {
		applyMinLengthState(node, 1);
	}
	
	/**
	 * Reads the control's current value as text. Masked fields use their plain text and text
	 * fields are trimmed; choice and combo values use toString. A DatePicker gives its ISO date
	 * string or null, and any other control keeps "", so it is always flagged. With minLength 3, "
	 * ab " trims to "ab", which has length 2 and is flagged.
	 */
	static void applyMinLengthState(Control node, int minLength) {
		
		String text =  ""; 
		
		if (node instanceof MaskTextField) {
			text = ((MaskTextField) node).getPlainText().trim();
		} else if ((node instanceof TextField) && (((TextField) node).getText() != null)) {
			text = ((TextField) node).getText().trim();
		} else if (node instanceof ChoiceBox) {
			Object choiceObj = ((ChoiceBox<?>) node).getValue();
			if (choiceObj instanceof String) {
				text = (String) choiceObj;
			} else if (choiceObj != null) {
				text = choiceObj.toString();
			}
		} else if (node instanceof ComboBox) {
			Object choiceObj = ((ComboBox<?>) node).getValue();
			if (choiceObj instanceof String) {
				text = (String) choiceObj;
			} else if (choiceObj != null) {
				text = choiceObj.toString();
			}
		} else if (node instanceof DatePicker) {
			LocalDate date = ((DatePicker) node).getValue();
			text = date == null ? null : date.toString();
		}
		
		// empty or too short input is flagged with the error pseudo class
		if (Utils.isEmpty(text) 
				|| (text.length() < minLength)) {
			node.pseudoClassStateChanged(errorPseudoClass, true);
		} else {
			node.pseudoClassStateChanged(errorPseudoClass, false);
		}
	}
	
	/**
	 * Only text fields are read here; other controls keep "" and end up flagged. With range 2..5,
	 * "abcdef" has length 6 and is flagged, while "abc" clears the flag.
	 */
	static void applyLengthRangeState(Control node, int minLength, int maxLength) {
		
		String text =  ""; 
		
		if (node instanceof MaskTextField) {
			text = ((MaskTextField) node).getPlainText().trim();
		} else if ((node instanceof TextField) && (((TextField) node).getText() != null)) {
			text = ((TextField) node).getText().trim();
		} 

		// empty input or input outside the length range is flagged with the error pseudo class
		if (Utils.isEmpty(text) 
				|| (text.length() < minLength)
				|| (text.length() > maxLength)) {
			node.pseudoClassStateChanged(errorPseudoClass, true);
		} else {
			node.pseudoClassStateChanged(errorPseudoClass, false);
		}
	}
	
	
	/**
	 * A control never marked with the error state counts as valid.
	 */
	public static boolean isValid(Control node) {
		boolean valid = true;
		if (node instanceof MaskTextField) {
			valid = ((MaskTextField) node).isValid();
		} else if (node.getPseudoClassStates().contains(errorPseudoClass)) {
			valid = false;
		}
		
		return valid;
	}
	
	public static void setRequired(ChoiceBox<?> node) {
		node.valueProperty().addListener(new ChoiceBoxChangeListener(node));
	
		applyRequiredState(node);
	}
	
	public static void setNotRequired(ChoiceBox<?> node) {
		node.pseudoClassStateChanged(errorPseudoClass, false);
	}
	
	public static void setRequired(ComboBox<String> node) {
		node.valueProperty().addListener(new ComboBoxChangeListener(node));
	
		applyRequiredState(node);
	}
	
	public static void setNotRequired(ComboBox<?> node) {
		node.pseudoClassStateChanged(errorPseudoClass, false);
	}
	
	public static void setRequired(DatePicker node) {
		// Re-checks on every value change, including a change to null, which sets the flag.
		node.valueProperty().addListener((obsVal, oldVal, newVal) -> {
			applyRequiredState(node);
		});
	
		applyRequiredState(node);
	}
	
	public static void setNotRequired(DatePicker node) {
		node.pseudoClassStateChanged(errorPseudoClass, false);
	}
	
	//------------------------- numeric text field ------------------------------
	public static TextFormatter<String> decimalFormatter() {
		return new TextFormatter<String>(c -> {
		    // Optional minus, digits, optional point, digits. Empty, "-" and "." all match, so
		    // partial numbers can be typed; returning null rejects the edit and the text stays as
		    // it was.
		    if(c.getControlNewText().matches("-?\\d*\\.?\\d*")) {
		        return c ;
		    } else {
		        return null ;
		    }
		});
	}
	
	public static TextFormatter<String> decimalFormatter(int maxDigits, int decimals) {
		
		// With maxDigits 5 and decimals 2, "12345.67" passes and "123456" is rejected. This
		// pattern has no minus sign.
		String regEx = "\\d{0," + maxDigits + "}\\.?\\d{0," + decimals + "}";
		
		return new TextFormatter<String>(c -> {
		    if(c.getControlNewText().matches(regEx)) {
		        return c ;
		    } else {
		        return null ;
		    }
		});
	}
	
	public static TextFormatter<String> currencyFormatter() {
		return new TextFormatter<String>(c -> {
		    // Like decimalFormatter() but limited to two decimals: "-12.34" passes and "-12.345"
		    // is rejected.
		    if(c.getControlNewText().matches("-?\\d*\\.?\\d{0,2}")) {
		        return c ;
		    } else {
		        return null ;
		    }
		});
	}
	 
	public static TextFormatter<String> integerFormatter() {
		return new TextFormatter<String>(c -> {
		    // Digits only, with no sign; empty text is allowed.
		    if(c.getControlNewText().matches("[0-9]*")) {
		        return c ;
		    } else {
		        return null ;
		    }
		});
	}	

	public static TextFormatter<String> integerFormatter(int maxDigits) {
		
		// With maxDigits 3, "123" passes and "1234" is rejected.
		String regEx = "\\d{0," + maxDigits + "}";
		
		return new TextFormatter<String>(c -> {
			String text = c.getControlNewText();
		    if(text.matches(regEx)) {
		        return c ;
		    } else {
		        return null ;
		    }
		});
	}	
	
	public static void setDecimalField(TextField field) {
		field.setTextFormatter(decimalFormatter());
	}
	
	public static void setDecimalField(TextField field, int maxNumbers, int decimals) {
		field.setTextFormatter(decimalFormatter(maxNumbers, decimals));
	}
	
	public static void setCurrencyField(TextField field) {
		field.setTextFormatter(currencyFormatter());
	}
	
	public static void setIntegerField(TextField field) {
		field.setTextFormatter(integerFormatter());
	}
	
	public static void setIntegerField(TextField field, int maxDigits) {
		field.setTextFormatter(integerFormatter(maxDigits));
	}
	
	public static void setFieldType(InputFieldType fieldType, TextField field) {
		
		if (fieldType == null) {
			log.warn("TextField type not set:[" + field + "]");
			return;
		}

		// Drops the previous formatter and text so the field starts empty under the new type; a
		// type other than the three handled leaves the field with no formatter.
		field.setTextFormatter(null);
		field.setText(null);
		
		switch(fieldType) {
		case CURRENCY:
			setCurrencyField(field);
			break;
		case DECIMAL:
			setDecimalField(field);
			break;
		case INTEGER:
			setIntegerField(field);
			break;
		default:
		}
	}
	
	//----------------------------- combo box helpers ---------------------------
	public static void setAutoComplete(ComboBox<String> comboBox) {
		// Runs the handler on each key release in the combo box.
		comboBox.setOnKeyReleased(new ComboBoxTypeAheadHandler(comboBox));
	}
	
	public static void setAutoComplete(ComboBox<String> comboBox, String format) {
		
		// Same wiring, but the handler also receives the format string.
		comboBox.setOnKeyReleased(new ComboBoxTypeAheadHandler2(format, comboBox));
	}
	
	
}
