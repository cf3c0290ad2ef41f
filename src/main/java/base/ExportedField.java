package base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks a report row field as a column of the Excel and CSV exports (util.ExportUtils).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExportedField {
	String name();

	ExportedFieldType type() default ExportedFieldType.STRING;
}
