/*
 * The twelve months as three-letter constants; ordinal 0 is January.
 */
package base;

public enum MonthEnum {
	Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec
}
