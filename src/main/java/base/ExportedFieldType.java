/*
 * Value kinds an exported column can take; ExportedField defaults to STRING.
 */
package base;

public enum ExportedFieldType {
	INTEGER,
	STRING,
	CURRENCY
}
