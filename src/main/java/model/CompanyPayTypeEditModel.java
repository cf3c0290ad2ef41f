/*
 * Holds one pay type row for an edit table. Rate type, pay rate, action and matched pay type are
 * StringProperty objects, whose getters and setters unwrap them and whose property accessors let
 * table cells bind to them; the other fields are plain values.
 */
package model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CompanyPayTypeEditModel {
	/**
	 * -1 means no id has been assigned.
	 */
	private int id = -1;
	private String payTypeName;
	/**
	 * Read and written through the property, so anything bound via rateTypeProperty sees each
	 * change.
	 */
	private StringProperty rateType = new SimpleStringProperty();
	private StringProperty payRate = new SimpleStringProperty();
	private String w2Code;
	private String w2Box14Code;
	private StringProperty action = new SimpleStringProperty();
	private StringProperty matchedPayType = new SimpleStringProperty();
	private String notes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getRateType() {
		return rateType.get();
	}

	public StringProperty rateTypeProperty() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType.set(rateType);
	}

	public StringProperty actionProperty() {
		return action;
	}

	public String getAction() {
		return action.get();
	}

	public void setAction(String action) {
		this.action.set(action);
	}

	public String getPayRate() {
		return payRate.get();
	}

	public void setPayRate(String payRate) {
		this.payRate.set(payRate);
	}

	public StringProperty payRateProperty() {
		return payRate;
	}

	public String getW2Box14Code() {
		return w2Box14Code;
	}

	public String getW2Code() {
		return w2Code;
	}

	public void setW2Code(String w2Code) {
		this.w2Code = w2Code;
	}

	public void setW2Box14Code(String w2Box14Code) {
		this.w2Box14Code = w2Box14Code;
	}

	public StringProperty matchedPayTypeProperty() {
		return matchedPayType;
	}

	public String getMatchedPayType() {
		return matchedPayType.get();
	}

	public void setMatchedPayType(String matchedPayType) {
		this.matchedPayType.set(matchedPayType);
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * The property fields print through the JavaFX property's own toString, which wraps the value,
	 * rather than as bare strings.
	 */
	@Override
	public String toString() {
		return "CompanyPayTypeEditModel [id=" + id + ", payTypeName=" + payTypeName + ", rateTypeProperty=" + rateType
				+ ", payRateProperty=" + payRate + ", w2Code=" + w2Code + ", w2Box14Code=" + w2Box14Code
				+ ", actionProperty=" + action + ", matchedPayTypeProperty=" + matchedPayType + ", notes=" + notes
				+ "]";
	}

}
