/*
 * Kinds of numeric input a field accepts: currency, decimal or integer.
 */
package base;

public enum InputFieldType {
	CURRENCY,
	DECIMAL,
	INTEGER
}
