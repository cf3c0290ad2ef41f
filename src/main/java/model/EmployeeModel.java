/*
 * Wraps an EmployeeDao with an observable selection flag and a display name built as first name, a
 * space, then last name; a null dao gives an empty name.
 */
package model;

import dbaccess.EmployeeDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class EmployeeModel {
	private EmployeeDao dao;
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	public EmployeeModel() {
		this.dao = new EmployeeDao();
	}

	public EmployeeModel(EmployeeDao dao) {
		this.dao = dao;
	}

	public EmployeeDao getDao() {
		return dao;
	}

	public void setDao(EmployeeDao dao) {
		this.dao = dao;
	}

	public String getEmployeeName() {
		if (dao == null) return "";
		return dao.getFirstName() + " " + dao.getLastName();
	}

	
	public ObservableBooleanValue isSelected() {
		return selected;
	}

	/**
	 * Unboxes its argument, so passing null throws.
	 */
	public void setSelected(Boolean selected) {
		this.selected.set(selected.booleanValue());
	}

	
}
