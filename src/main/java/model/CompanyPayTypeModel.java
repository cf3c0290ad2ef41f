/*
 * Adapts a CompanyPayTypeDao for selection lists. Getters and setters pass straight to the DAO,
 * and the pay rate can also be read and written as text. An observable selected flag is read from
 * the DAO's active flag only by the DAO constructor, and setPayTypeSelected writes both.
 */
package model;

import dbaccess.CompanyPayTypeDao;

import java.math.BigDecimal;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

import util.Utils;

public class CompanyPayTypeModel {
	private CompanyPayTypeDao dao;
	private BooleanProperty payTypeSelected = new SimpleBooleanProperty(false);

	/**
	 * Creates a blank DAO; the selected flag starts false and the DAO's active flag is not set.
	 */
	public CompanyPayTypeModel() {
		super();
		this.dao = new CompanyPayTypeDao();
	}

	public CompanyPayTypeModel(CompanyPayTypeDao dao) {
		super();
		this.dao = dao;
		this.payTypeSelected.setValue(dao.getIsPayTypeActive());
	}

	public CompanyPayTypeDao getDao() {
		return dao;
	}

	/**
	 * Swapping the DAO leaves payTypeSelected at its old value.
	 */
	public void setDao(CompanyPayTypeDao dao) {
		this.dao = dao;
	}

	public Integer getPayTypeId() {
		return dao.getPayTypeId();
	}

	public void setPayTypeId(Integer payTypeId) {
		Integer id = dao.getPayTypeId();
		if (id == null || payTypeId == null || !payTypeId.equals(id)) {
			dao.setPayTypeId(payTypeId);
		}
	}

	public String getPayTypeName() {
		return dao.getPayTypeName();
	}

	public void setPayTypeName(String payTypeName) {
		dao.setPayTypeName(payTypeName);
	}

	public String getPayTypeAbbreviation() {
		return dao.getPayTypeAbbreviation();
	}

	public void setPayTypeAbbreviation(String payTypeAbbreviation) {
		dao.setPayTypeAbbreviation(payTypeAbbreviation);
	}

	public BigDecimal getPayRate() {
		return dao.getPayRate();
	}

	/**
	 * Writes only when the value differs or either side is null; BigDecimal.equals also compares
	 * scale, so setting 10.00 over a stored 10.0 still writes.
	 */
	public void setPayRate(BigDecimal payRate) {
		BigDecimal payRate_;
		if ((payRate_ = dao.getPayRate()) == null || payRate == null || !payRate.equals(payRate_)) {
			dao.setPayRate(payRate);
		}
	}

	public String getPayRateStr() {
		return Utils.BigDecimalToString(dao.getPayRate());
	}

	/**
	 * Parses the text with Utils.stringToAmount, then applies the same change check as setPayRate.
	 */
	public void setPayRateStr(String payRateStr) {
		BigDecimal payRate = Utils.stringToAmount(payRateStr);
		BigDecimal payRate_;
		if ((payRate_ = dao.getPayRate()) == null || payRate == null || !payRate.equals(payRate_)) {
			dao.setPayRate(payRate);
		}
	}

	public String getRateType() {
		return dao.getRateType();
	}

	public void setPayTypeW2Code(String payTypeW2Code) {
		dao.setPayTypeW2Code(payTypeW2Code);
	}

	public String getPayTypeW2Code() {
		return dao.getPayTypeW2Code();
	}

	public void setRateType(String rateType) {
		dao.setRateType(rateType);
	}

	public Boolean getIsReportedTips() {
		return dao.getIsReportedTips();
	}

	public void setIsReportedTips(Boolean isReportedTips) {
		dao.setIsReportedTips(isReportedTips);
	}

	public Boolean getIsOmittedFromNetPay() {
		return dao.getIsOmittedFromNetPay();
	}

	public void setIsOmittedFromNetPay(Boolean isOmittedFromNetPay) {
		dao.setIsOmittedFromNetPay(isOmittedFromNetPay);
	}

	public ObservableBooleanValue isPayTypeSelected() {
		return payTypeSelected;
	}

	/**
	 * Keeps the observable flag and the DAO's active flag equal.
	 */
	public void setPayTypeSelected(Boolean selected) {
		payTypeSelected.set(selected);
		dao.setIsPayTypeActive(selected);
	}

	@Override
	public String toString() {
		return dao.toString() + ", selected=" + this.payTypeSelected;
	}
}
