/*
 * Converts dates to and from yyyy-MM-dd text for a date field, mapping a null date to empty text
 * and blank text back to null.
 */
package view;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.util.StringConverter;

final class DateStringConverter extends StringConverter<LocalDate> {

    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private FederalDepositReviewDialogController dialogController;
    
    DateStringConverter(FederalDepositReviewDialogController dialogController) {
        super();
        this.dialogController = dialogController;
    }
    
    @Override
    public String toString(LocalDate obj) {
        if (obj == null)
            return "";
        return formatter.format(obj);
    }

    @Override
    public LocalDate fromString(String obj) {
        // Whitespace-only text counts as blank, but non-blank text is parsed untrimmed, so text
        // not matching the pattern makes LocalDate.parse throw a DateTimeParseException.
        if (obj != null && !obj.trim().isEmpty())
            return LocalDate.parse(obj, formatter);
        return null;
    }
    
}
