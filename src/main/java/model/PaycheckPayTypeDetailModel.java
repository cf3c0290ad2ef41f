package model;

import base.Consts;

import dbaccess.PaycheckPayTypeDetailDao;

import java.math.BigDecimal;

import util.Utils;

// One pay line of a paycheck: the persisted row plus display and YTD values
public class PaycheckPayTypeDetailModel {
	/**
	 * Wraps one stored PaycheckPayTypeDetailDao. Rate, quantity and amount accessors read and
	 * write the dao directly, so table edits change the persisted row. The abbreviation, net-pay
	 * omission flag and YTD figures are held only here and are set by the caller. The quantity in
	 * this model is the dao's hoursWorked column.
	 */
	private final PaycheckPayTypeDetailDao dao;
	private String abbreviation;
	private Boolean isOmittedFromNetPay = Boolean.FALSE;
	private BigDecimal payTypeYTD = Consts.ZeroDollar;
	private BigDecimal payTypeYTDPrev = Consts.ZeroDollar;

	public PaycheckPayTypeDetailModel(PaycheckPayTypeDetailDao dao) {
		this.dao = dao;
	}

	public PaycheckPayTypeDetailDao getDao() { return dao; }

	public Integer getPayTypeId() { return dao.getPayTypeId(); }
	public String getPayTypeName() { return dao.getPayTypeName(); }
	public String getRateType() { return dao.getRateType(); }
	public BigDecimal getPayRate() { return dao.getPayRate(); }
	public void setPayRate(BigDecimal payRate) { dao.setPayRate(payRate); }
	/**
	 * "Quantity" is stored in the dao's hoursWorked field, for hours and other units alike.
	 */
	public BigDecimal getPayQty() { return dao.getHoursWorked(); }
	public void setPayQty(BigDecimal payQty) { dao.setHoursWorked(payQty); }
	public BigDecimal getPayValue() { return dao.getPayValue(); }
	public void setPayValue(BigDecimal payValue) { dao.setPayValue(payValue); }
	/**
	 * The dao's flag is turned into a primitive through Utils.bool.
	 */
	public boolean getIsReportedTips() { return Utils.bool(dao.getIsReportedTips()); }

	// text of the editable rate and quantity cells
	public String getPayRateStr() { return Utils.BigDecimalToString(getPayRate()); }
	public String getPayQtyStr() { return Utils.BigDecimalToString(getPayQty()); }

	public String getAbbreviation() { return abbreviation; }
	public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
	public Boolean getIsOmittedFromNetPay() { return isOmittedFromNetPay; }
	/**
	 * The stored value is whatever Utils.bool returns for the argument, not the argument itself.
	 */
	public void setIsOmittedFromNetPay(Boolean value) { isOmittedFromNetPay = Utils.bool(value); }
	public BigDecimal getPayTypeYTD() { return payTypeYTD; }
	public void setPayTypeYTD(BigDecimal payTypeYTD) { this.payTypeYTD = payTypeYTD; }
	public BigDecimal getPayTypeYTDPrev() { return payTypeYTDPrev; }
	public void setPayTypeYTDPrev(BigDecimal payTypeYTDPrev) { this.payTypeYTDPrev = payTypeYTDPrev; }
}
