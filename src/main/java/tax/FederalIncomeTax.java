package tax;

import base.FilingStatus;
import base.PayPeriod;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

// 2026 federal income tax withholding: IRS Pub. 15-T (2026), Worksheet 1A, percentage method for automated payroll.
// The annual rate schedules are built the way Pub. 15-T builds them from the 2026 brackets and standard
// deductions of Rev. Proc. 2025-32: STANDARD schedule = brackets shifted by (standard deduction - line 1g amount);
// Step 2 checkbox schedule = half the brackets shifted by half the standard deduction.
public final class FederalIncomeTax {
	private static final Logger logger = LogManager.getLogger(FederalIncomeTax.class);

	private static final double[] RATES = { 0.10, 0.12, 0.22, 0.24, 0.32, 0.35, 0.37 };
	// upper ends of the 10% .. 35% brackets, Rev. Proc. 2025-32
	private static final double[] SINGLE = { 12400, 50400, 105700, 201775, 256225, 640600 };
	private static final double[] MARRIED = { 24800, 100800, 211400, 403550, 512450, 768700 };
	private static final double[] HEAD = { 17700, 67450, 105700, 201750, 256200, 640600 };
	private static final double STD_SINGLE = 16100, STD_MARRIED = 32200, STD_HEAD = 24150;
	// Worksheet 1A line 1g (2020+ W-4, Step 2 box not checked)
	private static final double LINE1G_MARRIED = 12900, LINE1G_OTHER = 8600;
	// Worksheet 1A line 1k: per allowance on a pre-2020 W-4 (Pub. 15-T 2026)
	private static final double ALLOWANCE = 4300;

	private FederalIncomeTax() {
	}

	public static double calcWithhold(EmployeeDao employee, double taxableThisPeriod) {
		PayPeriod period = PayPeriod.valueOf2(employee.getPayFrequency());
		if (period == null) {
			logger.error("Unknown pay frequency [{}] of {}", employee.getPayFrequency(), employee.getEmployeeName());
			return 0;
		}
		double pays = period.getNumberOfPays().doubleValue();
		double annual = taxableThisPeriod * pays;
		FilingStatus status = filingStatus(employee.getFederalTaxFilingStatus());
		double annualTax;
		if (Utils.bool(employee.getIsW4New())) {
			boolean step2 = Utils.bool(employee.getIsW4Step2Checked());
			double line1g = step2 ? 0 : (status == FilingStatus.Married ? LINE1G_MARRIED : LINE1G_OTHER);
			double adjusted = Math.max(0, annual + amt(employee.getW4Step4aAmount()) - amt(employee.getW4Step4bAmount()) - line1g);
			annualTax = scheduleTax(adjusted, status, step2) - amt(employee.getW4Step3Amount());
		} else {
			// pre-2020 W-4: Married uses the married schedule, everything else the single one
			int allowances = employee.getFederalAllowances() == null ? 0 : employee.getFederalAllowances();
			double adjusted = Math.max(0, annual - allowances * ALLOWANCE);
			annualTax = scheduleTax(adjusted, status == FilingStatus.Married ? FilingStatus.Married : FilingStatus.Single, false);
		}
		return Math.max(0, annualTax / pays) + amt(employee.getAdditionalFederalWithholding());
	}

	private static double scheduleTax(double wage, FilingStatus status, boolean step2) {
		double[] brackets = status == FilingStatus.Married ? MARRIED : status == FilingStatus.HeadOfHousehold ? HEAD : SINGLE;
		double std = status == FilingStatus.Married ? STD_MARRIED : status == FilingStatus.HeadOfHousehold ? STD_HEAD : STD_SINGLE;
		double scale = step2 ? 0.5 : 1;
		double lower = step2 ? std / 2 : std - (status == FilingStatus.Married ? LINE1G_MARRIED : LINE1G_OTHER);
		double offset = lower;
		double tax = 0;
		for (int i = 0; i < RATES.length && wage > lower; i++) {
			double upper = i < brackets.length ? offset + brackets[i] * scale : Double.MAX_VALUE;
			tax += (Math.min(wage, upper) - lower) * RATES[i];
			lower = upper;
		}
		return tax;
	}

	private static FilingStatus filingStatus(String desc) {
		for (FilingStatus f : FilingStatus.values()) {
			if (f.getDesc().equalsIgnoreCase(desc) || f.name().equalsIgnoreCase(desc)) {
				return f;
			}
		}
		return FilingStatus.Single;
	}

	private static double amt(BigDecimal value) {
		return value == null ? 0 : value.doubleValue();
	}
}
