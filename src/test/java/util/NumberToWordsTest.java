/*
 * Checks that getWords spells whole numbers in lower case, with hyphenated tens and empty
 * thousands groups left out.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberToWordsTest {

	@Test
	void checkAmountsInWords() {
		assertEquals("zero", NumberToWords.getWords(0));
		assertEquals("one thousand two hundred thirty-four", NumberToWords.getWords(1234));
		assertEquals("twelve thousand five", NumberToWords.getWords(12005));
		assertEquals("one million forty thousand", NumberToWords.getWords(1040000));
	}
}
