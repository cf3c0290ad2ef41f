/*
 * Spells a whole-dollar amount in lower-case words by cutting it into three-digit groups, naming
 * each with belowThousand and adding its scale word; e.g. 1,005,021 gives groups 21, 5 and 1,
 * hence one million five thousand twenty-one, with zero groups skipped.
 */
package util;

// Dollar amount of a check in lower-case English words
public final class NumberToWords {
	private static final String[] ONES = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
			"nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
			"nineteen" };
	private static final String[] TENS = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
			"ninety" };
	/**
	 * Four entries cover every int, whose largest value reaches only the billions group.
	 */
	private static final String[] GROUPS = { "", " thousand", " million", " billion" };

	private NumberToWords() {
	}

	public static String getWords(int dollars) {
		if (dollars < 0) {
			// Widens to long before negating, so the lowest int value can be negated without
			// overflow.
			return "minus " + getWords(-(long) dollars);
		}
		return getWords((long) dollars);
	}

	private static String getWords(long n) {
		if (n == 0) {
			return ONES[0];
		}
		String words = "";
		for (int g = 0; n > 0; g++, n /= 1000) {
			int part = (int) (n % 1000);
			if (part != 0) {
				words = belowThousand(part) + GROUPS[g] + (words.isEmpty() ? "" : " " + words);
			}
		}
		return words;
	}

	private static String belowThousand(int n) {
		String words = n >= 100 ? ONES[n / 100] + " hundred" : "";
		n %= 100;
		if (n == 0) {
			return words;
		}
		// Numbers from 20 to 99 are hyphenated, e.g. 45 gives forty-five and 40 just forty.
		String rest = n < 20 ? ONES[n] : TENS[n / 10] + (n % 10 == 0 ? "" : "-" + ONES[n % 10]);
		return words.isEmpty() ? rest : words + " " + rest;
	}
}
