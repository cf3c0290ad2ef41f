/*
 * Whether a record is Active or Inactive.
 */
package base;

public enum StatusEnum {
	Active,
	Inactive
}
