/*
 * Holds the shared tax-year number, zero values at fixed scales, and the federal payroll rates and
 * limits as immutable BigDecimal constants; the class cannot be instantiated.
 */
package base;

import java.math.BigDecimal;

// Constants of the 2026 tax year (SSA wage base and IRS FICA/FUTA rates for 2026).
public final class Consts {
	public static final int taxyear = 2026;

	public static final BigDecimal Zero = BigDecimal.ZERO;
	/**
	 * Zero at scale 2 for money, unlike Zero at scale 0. BigDecimal.equals compares scale, so
	 * Zero.equals(ZeroDollar) is false and amounts should be compared with compareTo.
	 */
	public static final BigDecimal ZeroDollar = new BigDecimal("0.00");
	/**
	 * Zeros at scale 4 for quantities and rates; the DAO constructors seed rate fields with
	 * ZeroRate.
	 */
	public static final BigDecimal ZeroQty = new BigDecimal("0.0000");
	public static final BigDecimal ZeroRate = new BigDecimal("0.0000");

	public static final BigDecimal ssWageBase = new BigDecimal("184500.00");
	public static final BigDecimal ssTaxRateEmployee = new BigDecimal("0.062");
	/**
	 * Combined rate: the employee share 0.062 taken twice gives 0.124.
	 */
	public static final BigDecimal ssTaxRate = new BigDecimal("0.124");
	public static final BigDecimal mcThreshold = new BigDecimal("200000.00");
	public static final BigDecimal mcTaxRateEmployee = new BigDecimal("0.0145");
	/**
	 * Combined rate: 0.0145 taken twice gives 0.029.
	 */
	public static final BigDecimal mcTaxRate = new BigDecimal("0.029");
	public static final BigDecimal mcTaxRateExcess = new BigDecimal("0.009");
	public static final BigDecimal futaRate = new BigDecimal("0.006");
	// FUTA tax on the $7,000 wage base at 0.6%
	public static final BigDecimal futaMaxAmt = new BigDecimal("42.00");

	/**
	 * Private, so the class only holds statics.
	 */
	private Consts() {
	}
}
