/*
 * JPA entity for one row of the Vendor table, holding a payee's name or company, tax id, domestic
 * and foreign address, contact details and 1099 form settings. Besides the column accessors it
 * builds two display names from the name parts and the company, and defines equality by vendorId
 * alone, so two instances loaded separately for the same row compare equal and hash alike.
 */
package dbaccess;

import java.util.Objects;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "Vendor")
public class VendorDao {
	@Id
	private Integer vendorId;
	private String firstName;
	private String lastName;
	private String companyName;
	private String vendorTaxId;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipCode;
	private String foreignAddress1;
	private String foreignAddress2;
	private String foreignCountry;
	private String phoneNumber;
	private String faxNumber;
	private String email;
	private String form1099;
	private String form1099Box;
	private String vendorMemo;

	// person's name, or the company name when no person is named
	public String getVendorFullName() {
		// Nulls become empty strings before joining, then trim drops the space: first "Ann" with
		// last null gives "Ann", and both null gives "".
		String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
		// The company name is used only when no person part exists; if both are missing the empty
		// string is returned, so the result is never null.
		return name.isEmpty() && companyName != null ? companyName : name;
	}

	/**
	 * Puts the company in parentheses after the name, e.g. first "Ann", last "Lee", company "Lee
	 * Tools" gives "Ann Lee (Lee Tools)". The company is left off when it is null or empty, or
	 * when the full name already equals it, which is the case whenever no person is named, so the
	 * company never appears twice.
	 */
	public String getVendorDisplayName() {
		String name = getVendorFullName();
		return companyName == null || companyName.isEmpty() || name.equals(companyName) ? name : name + " (" + companyName + ")";
	}

	// by id: the vendor list keeps its selection when it is reloaded with fresh instances
	@Override
	public boolean equals(Object o) {
		// An instance whose vendorId is null equals no other instance, so new unsaved vendors
		// never match each other.
		return o instanceof VendorDao v && vendorId != null && vendorId.equals(v.vendorId);
	}

	/**
	 * Hashes the single field equals compares, keeping equal vendors in the same bucket; a null id
	 * hashes to 0.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(vendorId);
	}

	public Integer getVendorId() { return vendorId; }
	public void setVendorId(Integer vendorId) { this.vendorId = vendorId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getVendorTaxId() { return vendorTaxId; }
	public void setVendorTaxId(String vendorTaxId) { this.vendorTaxId = vendorTaxId; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public String getForeignAddress1() { return foreignAddress1; }
	public void setForeignAddress1(String foreignAddress1) { this.foreignAddress1 = foreignAddress1; }
	public String getForeignAddress2() { return foreignAddress2; }
	public void setForeignAddress2(String foreignAddress2) { this.foreignAddress2 = foreignAddress2; }
	public String getForeignCountry() { return foreignCountry; }
	public void setForeignCountry(String foreignCountry) { this.foreignCountry = foreignCountry; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getFaxNumber() { return faxNumber; }
	public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getForm1099() { return form1099; }
	public void setForm1099(String form1099) { this.form1099 = form1099; }
	public String getForm1099Box() { return form1099Box; }
	public void setForm1099Box(String form1099Box) { this.form1099Box = form1099Box; }
	public String getVendorMemo() { return vendorMemo; }
	public void setVendorMemo(String vendorMemo) { this.vendorMemo = vendorMemo; }
}
