/*
 * Adapts a CompanyTaxCategoryDao for a selectable list: accessors pass through to the DAO, and an
 * observable selected flag is read from the DAO's active flag when built from a DAO and written
 * back by setTaxSelected.
 */
package model;

import dbaccess.CompanyTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyTaxCategoryModel {
	private CompanyTaxCategoryDao dao;
	private BooleanProperty taxSelected = new SimpleBooleanProperty(false);

	/**
	 * The selected flag starts false; the blank DAO's active flag is not set.
	 */
	public CompanyTaxCategoryModel() {
		this.dao = new CompanyTaxCategoryDao();
	}

	public CompanyTaxCategoryModel(CompanyTaxCategoryDao dao) {
		this.dao = dao;
		this.taxSelected.setValue(dao.getIsTaxActive());
	}

	public CompanyTaxCategoryDao getDao() {
		return dao;
	}

	public void setDao(CompanyTaxCategoryDao dao) {
		this.dao = dao;
	}

	public Integer getTaxId() {
		return dao.getTaxId();
	}

	/**
	 * Writes only when the ids differ or either is null.
	 */
	public void setTaxId(Integer taxId) {
		Integer id = dao.getTaxId();

		if (id == null || taxId == null || !taxId.equals(id)) {
			dao.setTaxId(taxId);
		}
	}

	public String getTaxTitle() {
		return dao.getTaxTitle();
	}

	public void setTaxTitle(String taxTitle) {
		dao.setTaxTitle(taxTitle);
	}

	public String getPaidBy() {
		return dao.getPaidBy();
	}

	public void setPaidBy(String paidBy) {
		dao.setPaidBy(paidBy);
	}

	public Boolean getIsUsedOnW2Box19() {
		return dao.getIsUsedOnW2Box19();
	}

	public void setIsUsedOnW2Box19(Boolean isUsedOnW2Box19) {
		dao.setIsUsedOnW2Box19(isUsedOnW2Box19);
	}

	public ObservableBooleanValue isTaxSelected() {
		return taxSelected;
	}

	/**
	 * Sets both the observable flag and the DAO's active flag so they stay equal.
	 */
	public void setTaxSelected(Boolean selected) {
		this.taxSelected.set(selected);
		dao.setIsTaxActive(selected);
	}

	@Override
	public String toString() {
		return dao.toString() + ", selected=" + this.taxSelected;
	}

}
