/*
 * Pairs a pay type with a deduction category for an exemption list: the DAO holds the two ids,
 * while the deduction title and the observable selected flag live only on this model.
 */
package model;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDeductionExemptionDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyPayTypeDeductionExemptionModel {
	private CompanyPayTypeDeductionExemptionDao dao;
	private String deductionTitle;
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	public CompanyPayTypeDeductionExemptionModel() {
		this.dao = new CompanyPayTypeDeductionExemptionDao();
		this.deductionTitle = "";
	}

	/**
	 * Takes the deduction id and title from the category record; the pay type id is passed in.
	 */
	public CompanyPayTypeDeductionExemptionModel(int payTypeId, CompanyDeductionCategoryDao cda) {
		this.dao = new CompanyPayTypeDeductionExemptionDao(payTypeId, cda.getDeductionId());
		this.deductionTitle = cda.getDeductionTitle();
	}

	public CompanyPayTypeDeductionExemptionModel(CompanyPayTypeDeductionExemptionDao dao, String deductionTitle) {
		this.dao = dao;
		this.deductionTitle = deductionTitle;
	}

	public CompanyPayTypeDeductionExemptionDao getDao() {
		return dao;
	}

	public void setDao(CompanyPayTypeDeductionExemptionDao dao) {
		this.dao = dao;
	}

	public Integer getPayTypeId() {
		return dao.getPayTypeId();
	}

	/**
	 * Writes through only when the ids differ or either is null, so setting the same non-null id
	 * leaves the DAO untouched.
	 */
	public void setPayTypeId(Integer payTypeId) {
		Integer id = dao.getPayTypeId();
		if (id == null || payTypeId == null || !payTypeId.equals(id)) {
			dao.setPayTypeId(payTypeId);
		}
	}

	public String getDeductionTitle() {
		return deductionTitle;
	}

	public void setDeductionTitle(String deductionTitle) {
		this.deductionTitle = deductionTitle;
	}

	public ObservableBooleanValue isSelected() {
		return selected;
	}

	/**
	 * Updates only the observable flag; the DAO is not changed.
	 */
	public void setSelected(Boolean selected) {
		this.selected.set(selected);
	}

	@Override
	public String toString() {
		return dao.toString() + ", deduction=" + this.deductionTitle;
	}
}
