/*
 * Holds one editable pairing of an employee with a pay type: plain id and name fields, plus JavaFX
 * properties for the selection flag and for the pay rate. The rate is kept as text, starting at
 * 0.00, and nothing here parses or checks it.
 */
package model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// an edit model for employee pay type setup
public class EmployeePayTypeEditModel {
	private String employeeName;
	private Integer employeeId;
	private Integer payTypeId;
	private String payTypeName;
	private Integer row;
	
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	private StringProperty payRate = new SimpleStringProperty("0.00");

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public Integer getPayTypeId() {
		return payTypeId;
	}

	public void setPayTypeId(Integer payTypeId) {
		this.payTypeId = payTypeId;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	/**
	 * Returns the property itself so callers can bind to it or listen on it; getSelected gives
	 * only its current value.
	 */
	public BooleanProperty isSelected() {
		return selected;
	}

	public Boolean getSelected() {
		return selected.getValue();
	}

	/**
	 * Unboxes its argument, so passing null throws.
	 */
	public void setSelected(Boolean selected) {
		this.selected.set(selected.booleanValue());
	}

	public StringProperty payRateProperty() {
		return payRate;
	}

	public String getPayRate() {
		return payRate.get();
	}

	public void setPayRate(String payRate) {
		this.payRate.set(payRate);
	}
	
	public Integer getRow() {
		return row;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	/**
	 * Prints the property objects rather than their bare values.
	 */
	@Override
	public String toString() {
		return "EmployeePayTypeEditModel [employeeName=" + employeeName + ", employeeId=" + employeeId + ", payTypeId="
				+ payTypeId + ", payTypeName=" + payTypeName + ", row=" + row + ", selected=" + selected + ", payRate="
				+ payRate + "]";
	}
	
	

}
