/*
 * Plain holder for the fields of another annual state form: identity, address and contact details
 * plus tax, wage and employee-count values. Every field is a String with a simple getter and
 * setter, and none is parsed, validated or derived from another.
 */
package model.form;

public class StateAnnualForm1612Model {
	
	private String year;
	private String companyName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipcode;
	private String email;
	private String phone;
	private String contactName;
	private String fein;
	private String sein;
	/**
	 * Amounts and the employee count are kept as text exactly as given, so any formatting or
	 * numeric check must happen where they are set or read.
	 */
	private String taxAmt;
	private String wageAmt;
	private String numOfEmployees;
	
	/**
	 * Constructor
	 */
	public StateAnnualForm1612Model() {
		
	}

	/**
	 * The year is free text and is not checked against any format.
	 */
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getFein() {
		return fein;
	}

	public void setFein(String fein) {
		this.fein = fein;
	}

	public String getSein() {
		return sein;
	}

	public void setSein(String sein) {
		this.sein = sein;
	}

	public String getTaxAmt() {
		return taxAmt;
	}

	public void setTaxAmt(String taxAmt) {
		this.taxAmt = taxAmt;
	}

	public String getWageAmt() {
		return wageAmt;
	}

	public void setWageAmt(String wageAmt) {
		this.wageAmt = wageAmt;
	}

	public String getNumOfEmployees() {
		return numOfEmployees;
	}

	public void setNumOfEmployees(String numOfEmployees) {
		this.numOfEmployees = numOfEmployees;
	}
}
