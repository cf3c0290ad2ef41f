/*
 * Holds the figures of an annual state return and derives its balance. Amounts arrive through
 * BigDecimal setters or through String overloads that parse text. calcTaxBalanceDue then computes
 * taxDue, taxRefundAmt, balance and taxTotal from them. The setters do not update these derived
 * fields, so every input must be set before calcTaxBalanceDue is called, and it must be called
 * again after any change.
 */
package model.form;

import java.math.BigDecimal;

import org.apache.logging.log4j.util.Strings;

public class StateAnnualForm1606Model {
	
	private String year;
	private String companyName;
	private String address1;
	private String address2;
	private String fein;
	private String sein;
	private BigDecimal taxAmt1;
	private BigDecimal taxAmt2;
	private BigDecimal taxAmt3;
	private BigDecimal taxAmt4;
	private BigDecimal taxRefundAmt;
	private BigDecimal taxDepositAmt;
	private BigDecimal taxDue;
	private BigDecimal taxPenalty;
	private BigDecimal taxInterest;
	private BigDecimal balance;
	private BigDecimal taxTotal;
	private BigDecimal incomeTotal;
	/**
	 * Stored as a primitive, so it reads as 0 until set, while the BigDecimal amounts stay null
	 * until set.
	 */
	private int numOfEmployees;
	private String title;

	/**
	 * Default constructor
	 */
	public StateAnnualForm1606Model() {

	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getFein() {
		return fein;
	}

	public void setFein(String fein) {
		this.fein = fein;
	}

	public String getSein() {
		return sein;
	}

	public void setSein(String sein) {
		this.sein = sein;
	}

	public BigDecimal getTaxAmt1() {
		return taxAmt1;
	}

	public void setTaxAmt1(BigDecimal taxAmt1) {
		this.taxAmt1 = taxAmt1;
	}

	public BigDecimal getTaxAmt2() {
		return taxAmt2;
	}

	public void setTaxAmt2(BigDecimal taxAmt2) {
		this.taxAmt2 = taxAmt2;
	}

	public BigDecimal getTaxAmt3() {
		return taxAmt3;
	}

	public void setTaxAmt3(BigDecimal taxAmt3) {
		this.taxAmt3 = taxAmt3;
	}

	public BigDecimal getTaxAmt4() {
		return taxAmt4;
	}

	public void setTaxAmt4(BigDecimal taxAmt4) {
		this.taxAmt4 = taxAmt4;
	}

	public BigDecimal getTaxRefundAmt() {
		return taxRefundAmt;
	}

	public void setTaxRefundAmt(BigDecimal taxRefundAmt) {
		this.taxRefundAmt = taxRefundAmt;
	}

	public BigDecimal getTaxDepositAmt() {
		return taxDepositAmt;
	}

	public void setTaxDepositAmt(BigDecimal taxDepositAmt) {
		this.taxDepositAmt = taxDepositAmt;
	}

	public BigDecimal getTaxDue() {
		return taxDue;
	}

	public void setTaxDue(BigDecimal taxDue) {
		this.taxDue = taxDue;
	}

	public BigDecimal getTaxPenalty() {
		return taxPenalty;
	}

	public void setTaxPenalty(BigDecimal taxPenalty) {
		this.taxPenalty = taxPenalty;
	}

	public BigDecimal getTaxInterest() {
		return taxInterest;
	}

	public void setTaxInterest(BigDecimal taxInterest) {
		this.taxInterest = taxInterest;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getTaxTotal() {
		return taxTotal;
	}

	public void setTaxTotal(BigDecimal taxTotal) {
		this.taxTotal = taxTotal;
	}

	public BigDecimal getIncomeTotal() {
		return incomeTotal;
	}

	public void setIncomeTotal(BigDecimal incomeTotal) {
		this.incomeTotal = incomeTotal;
	}

	public int getNumOfEmployees() {
		return numOfEmployees;
	}

	public void setNumOfEmployees(int numOfEmployees) {
		this.numOfEmployees = numOfEmployees;
	}

	/**
	 * Blank or null text clears the amount to null. Other text must be a plain decimal number, or
	 * the BigDecimal constructor throws NumberFormatException: "1,250.00" fails while "1250.00"
	 * parses. Because a BigDecimal overload also exists, a bare null argument does not compile
	 * without a cast.
	 */
	public void setTaxAmt1(String value) {
		if (Strings.isNotBlank(value)) {
			taxAmt1 = new BigDecimal(value);
		} else {
			taxAmt1 = null;
		}
	}

	public void setTaxAmt2(String value) {
		if (Strings.isNotBlank(value)) {
			taxAmt2 = new BigDecimal(value);
		} else {
			taxAmt2 = null;
		}
	}

	public void setTaxAmt3(String value) {
		if (Strings.isNotBlank(value)) {
			taxAmt3 = new BigDecimal(value);
		} else {
			taxAmt3 = null;
		}
	}

	public void setTaxAmt4(String value) {
		if (Strings.isNotBlank(value)) {
			taxAmt4 = new BigDecimal(value);
		} else {
			taxAmt4 = null;
		}
	}

	/**
	 * Parses the same way as setTaxAmt1(String); taxRefundAmt and taxDue have no String overload
	 * and are set only directly or by calcTaxBalanceDue.
	 */
	public void setTaxDepositAmt(String value) {
		if (Strings.isNotBlank(value)) {
			taxDepositAmt = new BigDecimal(value);
		} else {
			taxDepositAmt = null;
		}
	}

	public void setTaxPenalty(String value) {
		if (Strings.isNotBlank(value)) {
			taxPenalty = new BigDecimal(value);
		} else {
			taxPenalty = null;
		}
	}

	public void setTaxInterest(String value) {
		if (Strings.isNotBlank(value)) {
			taxInterest = new BigDecimal(value);
		} else {
			taxInterest = null;
		}
	}

	public void setIncomeTotal(String value) {
		if (Strings.isNotBlank(value)) {
			incomeTotal = new BigDecimal(value);
		} else {
			incomeTotal = null;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Nets the tax in taxAmt4 against deposits, then adds penalty and interest. Example: taxAmt4
	 * 500, deposit 300, penalty 10 and interest 5 give taxDue 200 and balance 215; with a deposit
	 * of 600 instead, taxDue is 0, taxRefundAmt is 100 and balance is 15.
	 */
	public void calcTaxBalanceDue() {
		// With no taxAmt4 the method returns before touching any derived field, so taxDue, balance
		// and taxTotal keep their earlier values.
		if (taxAmt4 == null) {
			// no tax withhold, nothing to do
			return;
		}
		// start from the bottom
		taxDue = taxAmt4;
		
		// A missing deposit leaves taxDue equal to taxAmt4; an equal deposit gives taxDue 0
		// through the subtraction branch.
		if (taxDepositAmt != null) {
			if (taxAmt4.compareTo(taxDepositAmt) >= 0) {
				taxDue = taxAmt4.subtract(taxDepositAmt);
			} else {
				taxDue = BigDecimal.ZERO;
				taxRefundAmt = taxDepositAmt.subtract(taxAmt4);
			}
		}
		
		balance = taxDue;
		if (taxPenalty != null) {
			balance = balance.add(taxPenalty);
		}
		if (taxInterest != null) {
			balance = balance.add(taxInterest);
		}
		
		// Sums whichever of taxAmt1 to taxAmt4 are set and treats missing ones as zero; for
		// example 100, null, 200 and 300 total 600.
		taxTotal = taxAmt1 == null ? BigDecimal.ZERO : taxAmt1;
		taxTotal = taxAmt2 == null ? taxTotal : taxTotal.add(taxAmt2);
		taxTotal = taxAmt3 == null ? taxTotal : taxTotal.add(taxAmt3);
		taxTotal = taxAmt4 == null ? taxTotal : taxTotal.add(taxAmt4);
	}
}
