/*
 * Holds one row of a time sheet being entered: the employee's names, a row number, pay type, rate
 * type and pay rate as strings, two tip flags, an error text, a TimeSheetStats value, and
 * references to a CompanyPayTypeDao and an EmployeeDao. Only the selection flag is an observable
 * JavaFX property, so a view can react when it changes; every other field is a plain value that
 * callers read and write through getters and setters.
 */
package model;

import dbaccess.CompanyPayTypeDao;
import dbaccess.EmployeeDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import timesheet.TimeSheetStats;

public class TimeEntryModel {
	private CompanyPayTypeDao cidao;

	private EmployeeDao edao;

	private String firstName;

	private String lastName;
	
	/**
	 * fullName is stored on its own and is not rebuilt from firstName and lastName, so the setters
	 * can leave the three values out of step unless callers keep them in agreement.
	 */
	private String fullName;
	
	private int rowNo;

	private String payTypeName;

	private String rateType;

	private String payRate;

	private boolean hasCashTips;

	private boolean hasPaycheckTips;

	/**
	 * Starts unchecked. getSelected hands out the property object itself rather than its boolean
	 * value, so callers bind to it or call get and set on it directly.
	 */
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	private TimeSheetStats stat;

	private String errorDetails;
	
	/**
	 * Only the three pay strings start as empty strings, so their getters return "" rather than
	 * null until a setter passes null; names, error details, stats and both DAO references start
	 * null, and rowNo and the tip flags start at 0 and false.
	 */
	public TimeEntryModel() {
		payTypeName = "";
		rateType = "";
		payRate = "";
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

	public String getPayRate() {
		return payRate;
	}

	public void setPayRate(String payRate) {
		this.payRate = payRate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getRowNo() {
		return rowNo;
	}

	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	public CompanyPayTypeDao getCidao() {
		return cidao;
	}

	public void setCidao(CompanyPayTypeDao cidao) {
		this.cidao = cidao;
	}

	public EmployeeDao getEdao() {
		return edao;
	}

	public void setEdao(EmployeeDao edao) {
		this.edao = edao;
	}

	public TimeSheetStats getStat() {
		return stat;
	}

	public void setStat(TimeSheetStats stat) {
		this.stat = stat;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public BooleanProperty getSelected() {
		return selected;
	}

	public boolean isHasCashTips() {
		return hasCashTips;
	}

	public void setHasCashTips(boolean hasCashTips) {
		this.hasCashTips = hasCashTips;
	}

	public boolean isHasPaycheckTips() {
		return hasPaycheckTips;
	}

	public void setHasPaycheckTips(boolean hasPaycheckTips) {
		this.hasPaycheckTips = hasPaycheckTips;
	}

	/**
	 * The selection property and the DAO and stats objects are printed through their own toString
	 * methods.
	 */
	@Override
	public String toString() {
		return "TimeEntryModel [cidao=" + cidao + ", edao=" + edao
				+ ", firstName=" + firstName + ", lastName=" + lastName
				+ ", fullName=" + fullName + ", rowNo=" + rowNo
				+ ", payTypeName=" + payTypeName + ", rateType=" + rateType
				+ ", payRate=" + payRate + ", hasCashTips=" + hasCashTips
				+ ", hasPaycheckTips=" + hasPaycheckTips + ", selected="
				+ selected + ", stat=" + stat + ", errorDetails="
				+ errorDetails + "]";
	}
	
}
