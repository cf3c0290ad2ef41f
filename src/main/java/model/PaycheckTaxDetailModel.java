/*
 * Wraps one stored PaycheckTaxDetailDao. Tax amount and taxable income read and write the dao
 * directly, so edits reach the persisted row. Who pays the tax, and the YTD and previous-YTD
 * figures, are held only in this model, start at zero or null, and are set by the caller.
 */
package model;

import base.Consts;

import dbaccess.PaycheckTaxDetailDao;

import java.math.BigDecimal;

import util.Utils;

// One tax line of a paycheck: the persisted row plus who pays it and YTD values
public class PaycheckTaxDetailModel {
	private final PaycheckTaxDetailDao dao;
	/**
	 * Not part of the dao; the caller fills it in, and it stays null until then.
	 */
	private String paidBy;
	private BigDecimal taxYTD = Consts.ZeroDollar;
	private BigDecimal taxYTDPrev = Consts.ZeroDollar;
	private BigDecimal taxableYTD = Consts.ZeroDollar;
	private BigDecimal taxableYTDPrev = Consts.ZeroDollar;

	public PaycheckTaxDetailModel(PaycheckTaxDetailDao dao) {
		this.dao = dao;
	}

	public PaycheckTaxDetailDao getDao() { return dao; }

	public Integer getTaxId() { return dao.getTaxId(); }
	public String getTaxTitle() { return dao.getTaxTitle(); }
	public BigDecimal getTaxAmount() { return dao.getTaxAmount(); }
	public void setTaxAmount(BigDecimal taxAmount) { dao.setTaxAmount(taxAmount); }
	/**
	 * Read and written straight on the dao, the same as the amount.
	 */
	public BigDecimal getTaxableIncome() { return dao.getTaxableIncome(); }
	public void setTaxableIncome(BigDecimal taxableIncome) { dao.setTaxableIncome(taxableIncome); }
	// text of the editable amount cell
	public String getTaxAmountStr() { return Utils.BigDecimalToString(getTaxAmount()); }

	public String getPaidBy() { return paidBy; }
	public void setPaidBy(String paidBy) { this.paidBy = paidBy; }
	public BigDecimal getTaxYTD() { return taxYTD; }
	public void setTaxYTD(BigDecimal taxYTD) { this.taxYTD = taxYTD; }
	public BigDecimal getTaxYTDPrev() { return taxYTDPrev; }
	public void setTaxYTDPrev(BigDecimal taxYTDPrev) { this.taxYTDPrev = taxYTDPrev; }
	public void setTaxableYTD(BigDecimal taxableYTD) { this.taxableYTD = taxableYTD; }
	public BigDecimal getTaxableYTDPrev() { return taxableYTDPrev; }
	public void setTaxableYTDPrev(BigDecimal taxableYTDPrev) { this.taxableYTDPrev = taxableYTDPrev; }
}
