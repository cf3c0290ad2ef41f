/*
 * Holds one quarter of a state withholding return and keeps its derived amounts current. Each
 * setter for withholding, deposit, penalty or interest, in BigDecimal or String form, stores the
 * value and then calls recalculateBalance. That method rewrites taxDue, balance and refundAmt,
 * which have getters only. The name and address getters turn null into an empty string, while the
 * other getters may return null.
 */
package model.form;

import base.Consts;

import java.math.BigDecimal;

import org.apache.logging.log4j.util.Strings;

public class StateQuarterlyFormModel {

	private String year;
	private String companyName;
	private String address1;
	private String address2;
	private String address3;
	private String fein;
	private String sein;
	/**
	 * Kept as a plain int with no range check; it reads 0 until setQuarter is called.
	 */
	private int quarter;
	private BigDecimal withholdAmt;
	private BigDecimal depositAmt;
	private BigDecimal refundAmt;
	private BigDecimal penaltyAmt;
	private BigDecimal interestAmt;
	private BigDecimal taxDue;
	private BigDecimal balance;
	private String title;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCompanyName() {
		if (companyName == null) {
			return "";
		}
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAddress1() {
		if (address1 == null) {
			return "";
		}
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		if (address2 == null) {
			return "";
		}
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		if (address3 == null) {
			return "";
		}
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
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

	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

	public BigDecimal getWithholdAmt() {
		return withholdAmt;
	}

	public void setWithholdAmt(BigDecimal withholdAmt) {
		this.withholdAmt = withholdAmt;
		recalculateBalance();
	}

	/**
	 * Blank or null text stores null, which the balance step then treats as zero. Non-numeric text
	 * throws NumberFormatException before recalculateBalance runs, which leaves the earlier amount
	 * and derived values in place.
	 */
	public void setWithholdAmt(String value) {
		if (Strings.isNotBlank(value)) {
			this.withholdAmt = new BigDecimal(value);
		} else {
			this.withholdAmt = null;
		}
		recalculateBalance();
	}

	public BigDecimal getDepositAmt() {
		return depositAmt;
	}

	public void setDepositAmt(BigDecimal depositAmt) {
		this.depositAmt = depositAmt;
		recalculateBalance();
	}

	public void setDepositAmt(String value) {
		if (Strings.isNotBlank(value)) {
			this.depositAmt = new BigDecimal(value);
		} else {
			this.depositAmt = null;
		}
		recalculateBalance();
	}

	public void setPenaltyAmt(BigDecimal penaltyAmt) {
		this.penaltyAmt = penaltyAmt;
		recalculateBalance();
	}

	public void setPenaltyAmt(String value) {
		if (Strings.isNotBlank(value)) {
			this.penaltyAmt = new BigDecimal(value);
		} else {
			this.penaltyAmt = null;
		}
		recalculateBalance();
	}

	public void setInterestAmt(BigDecimal interestAmt) {
		this.interestAmt = interestAmt;
		recalculateBalance();
	}

	public void setInterestAmt(String value) {
		if (Strings.isNotBlank(value)) {
			this.interestAmt = new BigDecimal(value);
		} else {
			this.interestAmt = null;
		}
		recalculateBalance();
	}

	public BigDecimal getRefundAmt() {
		return refundAmt;
	}

	public BigDecimal getPenaltyAmt() {
		return penaltyAmt;
	}

	public BigDecimal getInterestAmt() {
		return interestAmt;
	}

	/**
	 * Adds whichever of penalty and interest are set and returns null only when both are missing;
	 * penalty 20 with no interest gives 20, and penalty 20 with interest 5 gives 25.
	 */
	public BigDecimal getPenaltyAndInterestAmt() {
		if (penaltyAmt == null && interestAmt == null) {
			return null;
		}

		if (penaltyAmt == null) {
			return interestAmt;
		} else if (interestAmt == null) {
			return penaltyAmt;
		}
		return penaltyAmt.add(interestAmt);
	}

	public BigDecimal getTaxDue() {
		return taxDue;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// Either tax is due (with penalty and interest added to the balance) or the deposit is refunded
	private void recalculateBalance() {
		// Missing amounts count as Consts.ZeroDollar, so the result depends only on the four
		// values held, not on the order in which the setters were called.
		BigDecimal tmpWithhold = (this.withholdAmt == null) ? Consts.ZeroDollar : this.withholdAmt;
		BigDecimal tmpDeposit = (this.depositAmt == null) ? Consts.ZeroDollar : this.depositAmt;
		BigDecimal tmpPenalty = (this.penaltyAmt == null) ? Consts.ZeroDollar : this.penaltyAmt;
		BigDecimal tmpInterest = (this.interestAmt == null) ? Consts.ZeroDollar : this.interestAmt;

		// Withholding 1000 and deposit 800 with penalty 20 and interest 5 give taxDue 200, balance
		// 225 and no refund; equal amounts give taxDue 0 and a balance of just penalty plus
		// interest.
		if (tmpWithhold.compareTo(tmpDeposit) >= 0) {
			this.refundAmt = null;
			this.taxDue = tmpWithhold.subtract(tmpDeposit);
			this.balance = this.taxDue.add(tmpInterest).add(tmpPenalty);
		} else {
			// When deposits exceed withholding, for example 800 against 500, refundAmt becomes 300
			// and taxDue and balance are cleared to null, so penalty and interest appear in no
			// derived field.
			this.refundAmt = tmpDeposit.subtract(tmpWithhold);
			this.taxDue = null;
			this.balance = null;
		}
	}
}
