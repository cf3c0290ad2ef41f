/*
 * Checks the South Carolina withholding agent against hand-worked figures. The factory builds the
 * agent, and allowances go in through the agent's info object. calcStateIncomeTax2 then computes
 * one period's tax from the taxable amount, the pay frequency and the extra withholding.
 */
package tax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import base.Consts;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// Expected amounts worked by hand from the SC formula (WH-1603F, 2025 figures): standard deduction 10% up to $7,300
// and $4,860 per allowance when allowances > 0; 0% to $3,560, 3% to $17,830 (max $428.10), 6.2% above.
class StateTaxSCTest {

	@ParameterizedTest(name = "{0}")
	@CsvSource(delimiter = '|', textBlock = """
		# 52,000 - 5,200 - 2 x 4,860 = 37,080; 428.10 + 6.2% x 19,250 = 1,621.60; / 26 + 5
		two allowances bi-weekly plus extra | Bi-Weekly    | 2000 | 2 | 5 | 67.37
		# 78,000 with no deductions; 428.10 + 6.2% x 60,170 = 4,158.64; / 52
		no allowances weekly                | Weekly       | 1500 | 0 | 0 | 79.97
		# 24,000 - 2,400 - 3 x 4,860 = 7,020; 3% x 3,460 = 103.80; / 12
		three allowances monthly            | Monthly      | 2000 | 3 | 0 | 8.65
		# 120,000 - 7,300 (cap) - 4,860 = 107,840; 428.10 + 6.2% x 90,010 = 6,008.72; / 24
		standard deduction capped           | Semi-Monthly | 5000 | 1 | 0 | 250.36
		""")
	void withholdsBySouthCarolinaFormula(String name, String frequency, String taxable, String allowances, String extra,
			String expected) {
		IStateTaxAgent agent = StateTaxFactory.getInstance().makeStateTax("SC");
		EmployeeDao employee = new EmployeeDao();
		employee.setPayFrequency(frequency);
		employee.setAdditionalStateWithholding(new BigDecimal(extra));
		// Allowances are not set on the DAO directly; they go into field4 of the agent's info
		// object, which saveStateTaxWithholdInfoImpl stores with the employee.
		StateTaxWithholdInfo info = agent.initStateTaxWithholdInfoImpl();
		info.setField4(allowances);
		agent.saveStateTaxWithholdInfoImpl(employee, info);

		StateTaxInput input = new StateTaxInput();
		input.setEmployee(employee);
		input.setTaxableAmt(new BigDecimal(taxable));
		// BigDecimal equals also compares scale, so the result must carry exactly two decimals,
		// e.g. 67.37 and not 67.370.
		assertEquals(new BigDecimal(expected), agent.calcStateIncomeTax2(input));
		// compareTo ignores scale, so a zero local tax of any scale passes.
		assertEquals(0, Consts.ZeroDollar.compareTo(input.getLocalTaxAmt()));
		// A state without an agent gives null rather than an exception.
		assertNull(StateTaxFactory.getInstance().makeStateTax("NC"));
	}
}
