/*
 * Runs federal percentage-method withholding over a table of hand-worked cases. Each row fills an
 * EmployeeDao with W-4 data, passes one pay period's taxable wages to
 * FederalIncomeTax.calcWithhold and compares the result. Rows cover the newer W-4 (Step 2 box,
 * Step 3 credits, Step 4a/4b amounts, extra withholding) and the older allowance-based W-4. They
 * span weekly, bi-weekly, semi-monthly and monthly pay.
 */
package tax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.FilingStatus;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// Expected amounts worked by hand from Pub. 15-T (2026) Worksheet 1A with the 2026 annual schedules
// (Rev. Proc. 2025-32 brackets; standard deduction $16,100 / $32,200 / $24,150; line 1g $8,600 / $12,900; $4,300 per allowance).
class FederalIncomeTaxTest {

	/**
	 * The first column only names the case; lines starting with # are text-block comments, and the
	 * columns map in order onto the parameters.
	 */
	@ParameterizedTest(name = "{0}")
	@CsvSource(delimiter = '|', textBlock = """
		# 52,000 - 8,600 = 43,400; 1,240 + 12% x (43,400 - 19,900) = 4,060; / 26
		new W-4 single bi-weekly          | true  | Single          | Bi-Weekly    | 2000 | false | 0    | 0    | 0    | 0 | 0  | 156.15
		# Step 2 table (MFJ: 16,100 + half brackets): 78,000 -> 5,800 + 22% x (78,000 - 66,500) = 8,330; (8,330 - 2,200) / 52 + 10
		new W-4 married weekly step 2     | true  | Married         | Weekly       | 1500 | true  | 2200 | 0    | 0    | 0 | 10 | 127.88
		# 60,000 + 1,200 - 3,000 - 8,600 = 49,600; HoH: 1,770 + 12% x (49,600 - 33,250) = 3,732; / 12
		new W-4 head of household monthly | true  | HeadOfHousehold | Monthly      | 5000 | false | 0    | 1200 | 3000 | 0 | 0  | 311.00
		# 26,000 - 8,600 = 17,400; 10% x (17,400 - 7,500) = 990 < Step 3 4,000, so 0; + 5 extra
		new W-4 credits exceed tax        | true  | Single          | Bi-Weekly    | 1000 | false | 4000 | 0    | 0    | 0 | 5  | 5.00
		# 96,000 - 2 x 4,300 = 87,400; MFJ: 2,480 + 12% x (87,400 - 44,100) = 7,676; / 24 + 25
		old W-4 married semi-monthly      | false | Married         | Semi-Monthly | 4000 | false | 0    | 0    | 0    | 2 | 25 | 344.83
		# 15,600 - 4,300 = 11,300; 10% x (11,300 - 7,500) = 380; / 52
		old W-4 single weekly             | false | Single          | Weekly       | 300  | false | 0    | 0    | 0    | 1 | 0  | 7.31
		""")
	void withholdsByPercentageMethod(String name, boolean w4New, String status, String frequency, double taxable,
			boolean step2, String step3, String step4a, String step4b, int allowances, String extra, double expected) {
		EmployeeDao employee = new EmployeeDao();
		employee.setIsW4New(w4New);
		// The table holds FilingStatus constant names, and the DAO takes the status description,
		// so valueOf then getDesc converts one to the other.
		employee.setFederalTaxFilingStatus(FilingStatus.valueOf(status).getDesc());
		employee.setPayFrequency(frequency);
		employee.setIsW4Step2Checked(step2);
		employee.setW4Step3Amount(new BigDecimal(step3));
		employee.setW4Step4aAmount(new BigDecimal(step4a));
		employee.setW4Step4bAmount(new BigDecimal(step4b));
		employee.setFederalAllowances(allowances);
		employee.setAdditionalFederalWithholding(new BigDecimal(extra));

		// The 0.005 delta accepts any double that rounds to the expected cents.
		assertEquals(expected, FederalIncomeTax.calcWithhold(employee, taxable), 0.005);
	}
}
