/*
 * Computes South Carolina withholding per pay: the period's taxable amount is annualized by the
 * number of pays, reduced by the standard deduction and allowances, run through the three-rate
 * schedule, divided back per pay, and the employee's extra withholding is added. The allowance
 * count lives as text in the employee's stateInfo1; getStateTaxWithholdInfoImpl shows it as field
 * 4 of the dialog, starting from the defaults of initStateTaxWithholdInfoImpl, and
 * saveStateTaxWithholdInfoImpl writes it back.
 */
package tax;

import base.Consts;
import base.InputFieldType;
import base.PayPeriod;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

// South Carolina withholding by the SCDOR formula (WH-1603F). The 2026 WH-1603F could not be found here, so
// the figures are those of the 2025 WH-1603F (latest found): $4,860 per allowance; standard deduction 10% of
// annual wages up to $7,300 when one or more allowances are claimed; 0% up to $3,560, 3% to $17,830, 6.2% above.
// The SC W-4 allowances are kept in EmployeeDao.stateInfo1; SC needs no filing status.
class StateTaxSC implements IStateTaxAgent {
	private static final Logger logger = LogManager.getLogger(StateTaxSC.class);

	private static final BigDecimal ALLOWANCE = new BigDecimal("4860");
	private static final BigDecimal STD_RATE = new BigDecimal("0.10");
	private static final BigDecimal STD_MAX = new BigDecimal("7300");
	private static final BigDecimal[] BRACKETS = { new BigDecimal("3560"), new BigDecimal("17830") };
	private static final BigDecimal[] RATES = { BigDecimal.ZERO, new BigDecimal("0.03"), new BigDecimal("0.062") };

	@Override
	public BigDecimal calcStateIncomeTax2(StateTaxInput input) {
		EmployeeDao employee = input.getEmployee();
		PayPeriod period = PayPeriod.valueOf2(employee.getPayFrequency());
		if (period == null) {
			logger.error("Unknown pay frequency [{}] of {}", employee.getPayFrequency(), employee.getEmployeeName());
			// Without a known frequency there is no number of pays to annualize by, so nothing is
			// computed.
			return null;
		}
		BigDecimal pays = period.getNumberOfPays();
		BigDecimal annual = input.getTaxableAmt().multiply(pays);
		BigDecimal taxable = annual;
		// A negative allowance count is treated as zero.
		int allowances = Math.max(0, Utils.stringToInt(employee.getStateInfo1()));
		// With zero allowances neither the standard deduction nor any allowance is taken off, so
		// the whole annual amount is taxed.
		if (allowances > 0) {
			taxable = taxable.subtract(annual.multiply(STD_RATE).min(STD_MAX)).subtract(ALLOWANCE.multiply(BigDecimal.valueOf(allowances)));
		}
		BigDecimal tax = BigDecimal.ZERO;
		BigDecimal lower = BigDecimal.ZERO;
		// Example with 26 pays, 1000 taxable and 2 allowances: annual 26000 less a 2600 deduction
		// and 9720 for allowances gives 13680; the first 3560 is taxed at 0%, then 3% of 10120 =
		// 303.60, and the loop stops because 13680 is below 17830. If the deductions exceed the
		// wages, taxable is not above zero and the tax stays zero.
		for (int i = 0; i < RATES.length && taxable.compareTo(lower) > 0; i++) {
			// Past the last bracket the upper end is taxable itself, so the top rate has no
			// ceiling.
			BigDecimal upper = i < BRACKETS.length ? BRACKETS[i] : taxable;
			tax = tax.add(taxable.min(upper).subtract(lower).multiply(RATES[i]));
			lower = upper;
		}
		BigDecimal extra = employee.getAdditionalStateWithholding() == null ? Consts.ZeroDollar : employee.getAdditionalStateWithholding();
		// The tax per pay is rounded to cents before the extra is added, e.g. 303.60 / 26 = 11.68;
		// the final setScale keeps two decimals whatever the scale of the extra.
		return tax.divide(pays, 2, RoundingMode.HALF_UP).add(extra).setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public StateTaxWithholdInfo initStateTaxWithholdInfoImpl() {
		StateTaxWithholdInfo info = new StateTaxWithholdInfo();
		info.label4 = "SC W-4 Allowances";
		info.field4Type = InputFieldType.INTEGER;
		info.prompt4 = "Number of allowances";
		info.field4 = "0";
		return info;
	}

	@Override
	public StateTaxWithholdInfo getStateTaxWithholdInfoImpl(EmployeeDao employee) {
		StateTaxWithholdInfo info = initStateTaxWithholdInfoImpl();
		// A stored value that is not an integer leaves the default 0 in field 4.
		if (Utils.isInteger(employee.getStateInfo1())) {
			info.field4 = employee.getStateInfo1().trim();
		}
		return info;
	}

	@Override
	public void saveStateTaxWithholdInfoImpl(EmployeeDao employee, StateTaxWithholdInfo info) {
		// Clamps a negative entry to zero before storing it as text for calcStateIncomeTax2 to
		// read.
		employee.setStateInfo1(String.valueOf(Math.max(0, Utils.stringToInt(info.field4))));
	}
}
