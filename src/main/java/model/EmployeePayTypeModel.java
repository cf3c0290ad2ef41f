/*
 * Adapts an EmployeePayTypeDao for editing alongside a company pay type's name and rate type. The
 * rate is held twice: as the text property rate and as a BigDecimal on the dao. setPayRate writes
 * both. For hourly rate types, addListeners copies each text change into the dao and zeroes or
 * restores the rate as the selection toggles. The constructors either start a fresh dao at the
 * shared default rate, seed one from a company pay type, or wrap an existing dao and show its
 * rate.
 */
package model;

import base.Consts;
import base.PayTypeEnum;

import dbaccess.CompanyPayTypeDao;
import dbaccess.EmployeePayTypeDao;

import java.math.BigDecimal;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;

import util.Utils;

public class EmployeePayTypeModel {
	private EmployeePayTypeDao dao;
	private String payTypeName;
	private String rateType;
	/**
	 * Static, so shared by every instance as the starting dao rate.
	 */
	private static BigDecimal defaultRate = Consts.ZeroDollar;
	private String prevRate = "0.00";
	
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	private StringProperty rate = new SimpleStringProperty("0.00");
	
	/**
	 * Needs rateType set first and does nothing for other rate types; each call adds another pair
	 * of listeners. On uncheck, the dao rate is saved before rate is set, because the rate
	 * listener then overwrites the dao with zero. With 12.50: uncheck saves "12.50" and zeroes the
	 * dao; check sets rate and dao back to 12.50.
	 */
	public void addListeners() {
		if (rateType != null && rateType.equals(PayTypeEnum.PerHour.desc)) {
			// hourly pay type: zero the rate when unchecked, restore the previous rate when checked again
			this.rate.addListener((value, oldValue, newValue) -> {
				this.dao.setPayRate(Utils.stringToBigDecimal(newValue));
			});
			this.selected.addListener((value, oldValue, newValue) -> {
				if (newValue == false) {
					prevRate = this.dao.getPayRate() == null ? "0.00" : this.dao.getPayRate().toString();
					this.rate.set("0.0000");
				} else {
					this.rate.set(prevRate);
				}
			});
		}
	}
	
	public EmployeePayTypeModel() {
		this.dao = new EmployeePayTypeDao();
		dao.setPayRate(defaultRate);
		this.payTypeName = "";
		this.rateType = "";
	}

	/**
	 * The rate property keeps its initial 0.00 while the dao holds the default rate.
	 */
	public EmployeePayTypeModel(CompanyPayTypeDao dao) {
		this.dao = new EmployeePayTypeDao();
		this.dao.setPayTypeId(dao.getPayTypeId());
		this.dao.setPayRate(defaultRate);
		this.payTypeName = dao.getPayTypeName();
		this.rateType = dao.getRateType();
	}

	public EmployeePayTypeModel(CompanyPayTypeDao cdao, EmployeePayTypeDao edao) {
		this.dao = edao;
		this.payTypeName = cdao.getPayTypeName();
		this.rateType = cdao.getRateType();
		this.rate.set(this.dao.getPayRate() == null ? "0.00" : this.dao.getPayRate().toString());
	}

	public EmployeePayTypeDao getDao() {
		return dao;
	}

	public void setDao(EmployeePayTypeDao dao) {
		this.dao = dao;
	}

	public Integer getPayTypeId() {
		return dao.getPayTypeId();
	}


	/**
	 * Writes unless both ids are equal and non-null.
	 */
	public void setPayTypeId(Integer payTypeId) {
		Integer pId = dao.getPayTypeId();
		if (pId == null || payTypeId == null || !payTypeId.equals(pId))
			dao.setPayTypeId(payTypeId);
	}

	public Integer getEmployeeId() {
		return dao.getEmployeeId();
	}

	public void setEmployeeId(Integer employeeId) {
		Integer eid = dao.getEmployeeId();
		if (eid == null || employeeId == null || !employeeId.equals(eid))
			dao.setEmployeeId(employeeId);
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getRateType() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}

	/**
	 * Returns the property; text written through it reaches the dao only once addListeners has run
	 * for an hourly type.
	 */
	public StringProperty getPayRate() {
		return rate;
	}

	public void setPayRate(String rate) {
		this.rate.set(rate);
		this.dao.setPayRate((Utils.stringToBigDecimal(rate)));
	}

	public ObservableBooleanValue isSelected() {
		return selected;
	}

	public Boolean getSelected() {
		return selected.getValue();
	}

	public void setSelected(Boolean selected) {
		this.selected.set(selected.booleanValue());
	}

	@Override
	public String toString() {
		return "EmployeePayTypeModel [dao=" + dao + ", payTypeName=" + payTypeName + ", rateType=" + rateType
				+ ", prevRate=" + prevRate + ", selected=" + selected + ", rate=" + rate + "]";
	}

	

}
