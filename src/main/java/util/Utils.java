/*
 * Static helpers used across the program: license checks that read the current user settings,
 * null-tolerant tests on text and BigDecimal values, parsing of typed numbers and dates, and
 * formatting of amounts, phone numbers, ZIP codes and SSNs for display, forms and fixed-width
 * records. Most methods treat null as empty and return false, zero, null or an empty string
 * instead of throwing. Parsers return null or 0 for bad text, so callers must check what they get
 * back.
 */
package util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import licensing.LicenseServer;

public final class Utils {
	/**
	 * STRICT with uuuu rejects impossible days such as 2/30 while one-digit months and days are
	 * still accepted.
	 */
	private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("M/d/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	/**
	 * Accepts 12, -3.5, 4. and .25, but not commas, spaces or exponents.
	 */
	private static final Pattern NUMERIC = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	/**
	 * Allows thousands commas inside the digits, as in 1,234.50, and only a minus sign, not a
	 * plus.
	 */
	private static final Pattern DECIMAL_IN_TEXT = Pattern.compile("-?(\\d[\\d,]*(\\.\\d+)?|\\.\\d+)");

	private Utils() {
	}

	// --- licence: 0 ok, 1 workspace not set, 2 licence not accepted

	public static int licenseStatus() {
		UserSettings settings = UserSettings.getInstance();
		String ws = settings.getWorkspaceDir();
		// A workspace path that is stored but no longer a directory counts the same as an unset
		// one.
		if (ws == null || !new File(ws).isDirectory()) {
			return 1;
		}
		return LicenseServer.isAccepted(settings.getEmail(), settings.getLicense()) ? 0 : 2;
	}

	public static boolean isTrialLicense() {
		UserSettings settings = UserSettings.getInstance();
		return LicenseServer.isTrial(settings.getEmail(), settings.getLicense());
	}

	public static boolean isFullLicense() {
		UserSettings settings = UserSettings.getInstance();
		return LicenseServer.isFull(settings.getEmail(), settings.getLicense());
	}

	// --- emptiness and text

	public static boolean isEmpty(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isEmpty(BigDecimal value) {
		return value == null || value.signum() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean bool(Boolean b) {
		return Boolean.TRUE.equals(b);
	}

	public static String show(Object o) {
		return o == null ? "" : o.toString();
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		// prefix must not be null; a null s simply gives false.
		return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static String filterDigits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	public static <E extends Enum<E>> List<String> getNameList(Class<E> enumClass) {
		List<String> names = new ArrayList<>();
		for (E e : enumClass.getEnumConstants()) {
			names.add(e.name());
		}
		return names;
	}

	public static <E extends Enum<E>> String[] getNames(Class<E> enumClass) {
		return getNameList(enumClass).toArray(new String[0]);
	}

	// --- numbers

	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}

	public static boolean isInteger(String s) {
		// The pattern rejects text like 1.0 or 1e3, and parseInt then rejects digit strings beyond
		// int range such as 3000000000, so both checks are needed.
		if (s == null || !INTEGER.matcher(s.trim()).matches()) {
			return false;
		}
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isPositiveInteger(String s) {
		return isInteger(s) && Integer.parseInt(s.trim()) > 0;
	}

	public static int stringToInt(String s) {
		return isInteger(s) ? Integer.parseInt(s.trim()) : 0;
	}

	// accepts "$1,234.50"; null on blank or invalid text
	public static BigDecimal stringToBigDecimal(String s) {
		if (isEmpty(s)) {
			return null;
		}
		// Strips dollar signs, commas and whitespace before the numeric check: "$ 2,000" becomes
		// 2000.
		String plain = s.replaceAll("[$,\\s]", "");
		return isNumeric(plain) ? new BigDecimal(plain) : null;
	}

	public static BigDecimal stringToAmount(String s) {
		return scaled(stringToBigDecimal(s), 2);
	}

	public static BigDecimal stringToRate(String s) {
		return scaled(stringToBigDecimal(s), 4);
	}

	public static BigDecimal stringToQty(String s) {
		return scaled(stringToBigDecimal(s), 4);
	}

	private static BigDecimal scaled(BigDecimal value, int scale) {
		// HALF_UP rounding: 1.005 at scale 2 becomes 1.01, 2.00005 at scale 4 becomes 2.0001.
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	public static BigDecimal decimalToScale4(BigDecimal value) {
		return (value == null ? BigDecimal.ZERO : value).setScale(4, RoundingMode.HALF_UP);
	}

	public static BigDecimal add(BigDecimal a, BigDecimal b) {
		if (a == null) {
			return b;
		}
		// A null operand is ignored, so the result is null only when both operands are null.
		return b == null ? a : a.add(b);
	}

	public static double BigDecimalToDouble(BigDecimal value) {
		return value == null ? 0 : value.doubleValue();
	}

	// first number inside text such as "$15.00 per hour"
	public static String DecimalSubstringFromString(String s) {
		if (s == null) {
			return "";
		}
		Matcher m = DECIMAL_IN_TEXT.matcher(s);
		// Commas are removed so the match can be parsed: "pay 1,250.75 now" gives 1250.75.
		return m.find() ? m.group().replace(",", "") : "";
	}

	public static BigDecimal DecimalFromSubstring(String s) {
		String number = DecimalSubstringFromString(s);
		return number.isEmpty() ? null : new BigDecimal(number);
	}

	// --- number to text

	public static String BigDecimalToString(BigDecimal value) {
		return value == null ? "" : value.toPlainString();
	}

	public static String BigDecimalToString(BigDecimal value, int scale) {
		return value == null ? "" : value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	// money for display: "1,234.50"
	public static String BigDecimalToString3(BigDecimal value) {
		return new DecimalFormat("#,##0.00").format(value == null ? BigDecimal.ZERO : value);
	}

	// dollars of an amount for split form fields: "1,234"
	public static String IntegerPartString(BigDecimal value) {
		if (value == null) {
			return "";
		}
		// Rounds to cents first, so 9.999 shows 10 dollars here and 00 cents in DecimalPartString,
		// which keeps the two fields consistent.
		BigDecimal cents = value.setScale(2, RoundingMode.HALF_UP);
		String dollars = new DecimalFormat("#,##0").format(cents.abs().toBigInteger());
		// The number is formatted without its sign, which is added back: -1234.5 gives "-1,234".
		return cents.signum() < 0 ? "-" + dollars : dollars;
	}

	// cents of an amount for split form fields: "05"
	public static String DecimalPartString(BigDecimal value) {
		if (value == null) {
			return "";
		}
		String cents = value.setScale(2, RoundingMode.HALF_UP).abs().toPlainString();
		// The last two characters of the rounded absolute value: 12.3 becomes 12.30, giving 30;
		// the sign is left to IntegerPartString.
		return cents.substring(cents.length() - 2);
	}

	// amount in cents, zero-padded, for IRS fixed-width records
	public static String CurrencyToIntString(BigDecimal value, int width) {
		// 12.345 with width 8 rounds to 12.35, moves to 1235 cents and prints as 00001235.
		long cents = value == null ? 0 : value.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
		return String.format("%0" + width + "d", cents);
	}

	public static String IntToString(int value, int width) {
		return String.format("%0" + width + "d", value);
	}

	public static boolean isValidRoutingNumber(String s) {
		if (s == null || !s.matches("\\d{9}")) {
			return false;
		}
		int[] weights = { 3, 7, 1, 3, 7, 1, 3, 7, 1 };
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += weights[i] * (s.charAt(i) - '0');
		}
		// Digits are weighted 3, 7, 1 repeating, and the sum must be a multiple of 10: 123456780
		// sums to 150 and passes.
		return sum % 10 == 0;
	}

	public static String formatZipCode(String zip) {
		String digits = filterDigits(zip);
		// Longer input keeps its first five digits; formatZipCodeExt returns the other four only
		// when exactly nine digits are present.
		return digits.length() > 5 ? digits.substring(0, 5) : digits;
	}

	public static String formatZipCodeExt(String zip) {
		String digits = filterDigits(zip);
		return digits.length() == 9 ? digits.substring(5) : "";
	}

	public static String formatPhoneNumber(String phone) {
		return filterDigits(phone);
	}

	public static String formatPhoneForDisplay(String phone) {
		String d = filterDigits(phone);
		// A leading 1 is dropped from 11 digits; anything that is not 10 digits after that comes
		// back as the original text.
		if (d.length() == 11 && d.charAt(0) == '1') {
			d = d.substring(1);
		}
		if (d.length() != 10) {
			return show(phone);
		}
		return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
	}

	public static String maskSSN(String ssn) {
		String d = filterDigits(ssn);
		// Only the last four digits are kept; fewer than four digits give an empty string.
		return d.length() < 4 ? "" : "XXX-XX-" + d.substring(d.length() - 4);
	}

	// --- dates and system

	public static LocalDate stringToLocalDate(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			// Unparseable or impossible dates give null instead of an exception.
			return LocalDate.parse(s.trim(), DATE_IN);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	public static String localDateToString(LocalDate date) {
		return date == null ? "" : date.format(DATE_OUT);
	}

	public static String getCurrentTime() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
	}

	public static String getSystemRootDir() {
		return File.listRoots()[0].getAbsolutePath();
	}
}
