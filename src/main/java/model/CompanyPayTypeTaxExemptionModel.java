/*
 * Links one pay type to one tax category for an exemption list: the DAO holds the pay type and tax
 * ids, and the model adds display names and an observable selected flag that is not stored on the
 * DAO.
 */
package model;

import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyPayTypeTaxExemptionDao;
import dbaccess.CompanyTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyPayTypeTaxExemptionModel {
	private CompanyPayTypeTaxExemptionDao dao;
	private String taxTitle;
	private String payTypeName;
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	public CompanyPayTypeTaxExemptionModel() {
		this.dao = new CompanyPayTypeTaxExemptionDao();
		this.taxTitle = "";
		this.payTypeName = "";
	}

	/**
	 * Built from a tax category: the tax title is filled and the pay type name left empty.
	 */
	public CompanyPayTypeTaxExemptionModel(int payTypeId,
			CompanyTaxCategoryDao ctc) {
		this.dao = new CompanyPayTypeTaxExemptionDao(payTypeId, ctc.getTaxId());
		this.taxTitle = ctc.getTaxTitle();
		this.payTypeName = "";
	}

	/**
	 * Built from a pay type: its name is filled and the tax title left empty. Java chooses between
	 * this and the constructor above by the type of the second argument.
	 */
	public CompanyPayTypeTaxExemptionModel(int taxId,
			CompanyPayTypeDao cptd) {
		this.dao = new CompanyPayTypeTaxExemptionDao(cptd.getPayTypeId(), taxId);
		this.payTypeName = cptd.getPayTypeName();
		this.taxTitle = "";
	}
	
	public CompanyPayTypeTaxExemptionModel(CompanyPayTypeTaxExemptionDao dao,
			String payTypeName, String taxTitle) {
		this.dao = dao;
		this.payTypeName = payTypeName;
		this.taxTitle = taxTitle;
	}

	public CompanyPayTypeTaxExemptionDao getDao() {
		return dao;
	}

	public void setDao(CompanyPayTypeTaxExemptionDao dao) {
		this.dao = dao;
	}

	public Integer getPayTypeId() {
		return dao.getPayTypeId();
	}

	/**
	 * Writes only when the ids differ or either is null.
	 */
	public void setPayTypeId(Integer payTypeId) {
		Integer id = dao.getPayTypeId();
		if (id == null || payTypeId == null || !payTypeId.equals(id)) {
			dao.setPayTypeId(payTypeId);
		}
	}

	public String getTaxTitle() {
		return taxTitle;
	}

	public void setTaxTitle(String taxTitle) {
		this.taxTitle = taxTitle;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public ObservableBooleanValue isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected.set(selected);
	}

	@Override
	public String toString() {
		// Shows only the tax title, not the pay type name.
		return dao.toString() + ", tax=" + this.taxTitle;
	}
}
