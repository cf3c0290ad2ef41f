/*
 * Pins the Utils conversions between text and dates or amounts, their display forms, and routing
 * number validation.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void datesRoundTripInMonthDayYear() {
		LocalDate d = Utils.stringToLocalDate("03/07/2026");
		assertEquals(LocalDate.of(2026, 3, 7), d);
		assertEquals("03/07/2026", Utils.localDateToString(d));
		assertEquals("", Utils.localDateToString(null));

		// Blank text and a day that does not exist in its month both give null rather than an
		// exception or a rolled-over date.
		assertNull(Utils.stringToLocalDate(""));
		assertNull(Utils.stringToLocalDate("02/30/2026"));
	}

	@Test
	void typedAmountsAcceptDollarSignAndCommas() {
		assertEquals(new BigDecimal("1234.50"), Utils.stringToAmount("$1,234.5"));
		// Amounts round half up to two decimals: 0.125 becomes 0.13.
		assertEquals(new BigDecimal("0.13"), Utils.stringToAmount("0.125"));
		// Rates keep four decimals.
		assertEquals(new BigDecimal("15.2500"), Utils.stringToRate("15.25"));
		assertNull(Utils.stringToAmount(""));
		assertNull(Utils.stringToAmount("12a"));
		assertTrue(Utils.isNumeric("12.50"));
		assertFalse(Utils.isNumeric("$12.50"));
	}

	@Test
	void amountsShownOnReportsAndForms() {
		assertEquals("1,234,567.89", Utils.BigDecimalToString3(new BigDecimal("1234567.891")));
		assertEquals("12.35", Utils.BigDecimalToString(new BigDecimal("12.345"), 2));

		BigDecimal wages = new BigDecimal("12345.678");
		assertEquals("12,345", Utils.IntegerPartString(wages));
		assertEquals("68", Utils.DecimalPartString(wages));
		// Both parts are taken after rounding to cents, so 99.999 becomes 100.00 and splits into
		// 100 and 00.
		assertEquals("100", Utils.IntegerPartString(new BigDecimal("99.999")));
		assertEquals("00", Utils.DecimalPartString(new BigDecimal("99.999")));
	}

	@Test
	void irsFileAmountsAreZeroPaddedCents() {
		// Gives the amount in cents, left-padded with zeros to the width: 1234.56 becomes 123456
		// in 12 digits, and null gives all zeros.
		assertEquals("000000123456", Utils.CurrencyToIntString(new BigDecimal("1234.56"), 12));
		assertEquals("000000000000000000", Utils.CurrencyToIntString(null, 18));
	}

	@Test
	void routingNumbersNeedNineDigitsAndAbaChecksum() {
		assertTrue(Utils.isValidRoutingNumber("011000015"));
		assertFalse(Utils.isValidRoutingNumber("021000022"));
		assertFalse(Utils.isValidRoutingNumber("02100002"));
		assertFalse(Utils.isValidRoutingNumber(null));
	}
}
