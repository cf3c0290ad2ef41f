/*
 * Adapts an EmployeeTaxCategoryDao for editing, alongside the company tax category's title and an
 * observable selection flag. The constructors give an empty dao, a new dao seeded with the company
 * category's tax id, or an existing employee dao paired with the company title. The ids are read
 * from and written to the dao itself.
 */
package model;

import dbaccess.CompanyTaxCategoryDao;
import dbaccess.EmployeeTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class EmployeeTaxCategoryModel {
	private EmployeeTaxCategoryDao dao;
	private String taxTitle;
	
	private BooleanProperty taxSelected = new SimpleBooleanProperty(false);
	
	
	public EmployeeTaxCategoryModel() {
		this.dao = new EmployeeTaxCategoryDao();
		this.taxTitle = "";
	}

	
	public EmployeeTaxCategoryModel(CompanyTaxCategoryDao dao) {
		this.dao = new EmployeeTaxCategoryDao();
		this.dao.setTaxId(dao.getTaxId());
		this.taxTitle = dao.getTaxTitle();
	}

	public EmployeeTaxCategoryModel(CompanyTaxCategoryDao cdao, EmployeeTaxCategoryDao edao) {
		this.dao = edao;
		this.taxTitle = cdao.getTaxTitle();
	}

	public EmployeeTaxCategoryDao getDao() {
		return dao;
	}

	public void setDao(EmployeeTaxCategoryDao dao) {
		this.dao = dao;
	}

	
	public Integer getTaxId() {
		return dao.getTaxId();
	}

	/**
	 * Writes unless both ids are equal and non-null.
	 */
	public void setTaxId(Integer taxId) {
		Integer tId = dao.getTaxId();
		if (tId == null || taxId == null || !taxId.equals(tId))
			dao.setTaxId(taxId);
	}

	
	public Integer getEmployeeId() {
		return dao.getEmployeeId();
	}

	public void setEmployeeId(Integer employeeId) {
		Integer eid = dao.getEmployeeId();
		if (eid == null || employeeId == null || !employeeId.equals(eid))
			dao.setEmployeeId(employeeId);
	}

	
	public String getTaxTitle() {
		return taxTitle;
	}

	public void setTaxTitle(String taxTitle) {
		this.taxTitle = taxTitle;
	}

	
	public ObservableBooleanValue isTaxSelected() {
		return taxSelected;
	}

	/**
	 * Unboxes its argument, so passing null throws.
	 */
	public void setTaxSelected(Boolean selected) {
		taxSelected.set(selected.booleanValue());
	}

	@Override
	public String toString() {
		return dao.toString() + ", " + taxTitle;
	}
	
}
