/*
 * Immutable total payment amount for one vendor together with a 1099 box, carrying the vendor's
 * tax id, first address line, city, state, zip and name parts needed to print the payee. Values
 * come in through the constructor and are read through getters; getVendorOfficialName is the only
 * derived value.
 */
package dbaccess;

import java.math.BigDecimal;

public class VendorPaymentSumDTO {
	private final Integer vendorId;
	private final String firstName;
	private final String lastName;
	private final String companyName;
	private final String vendorTaxId;
	private final String addressLine1;
	private final String city;
	private final String state;
	private final String zipCode;
	private final String form1099Box;
	private final BigDecimal totalAmount;

	public VendorPaymentSumDTO(Integer vendorId, String firstName, String lastName, String companyName,
			String vendorTaxId, String addressLine1, String city, String state, String zipCode, String form1099Box,
			BigDecimal totalAmount) {
		this.vendorId = vendorId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.companyName = companyName;
		this.vendorTaxId = vendorTaxId;
		this.addressLine1 = addressLine1;
		this.city = city;
		this.state = state;
		this.zipCode = zipCode;
		this.form1099Box = form1099Box;
		this.totalAmount = totalAmount;
	}

	public Integer getVendorId() {
		return vendorId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	// payee name of the IRS record: the person's name, else the business name
	public String getVendorOfficialName() {
		// Nulls turn into empty strings and trim removes the joining space, e.g. first null and
		// last "Lee" gives "Lee".
		String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
		// Unlike VendorDao.getVendorFullName, the company name is returned even when null, so with
		// no name parts and no company this gives null rather than an empty string.
		return name.isEmpty() ? companyName : name;
	}

	public String getVendorTaxId() {
		return vendorTaxId;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getForm1099Box() {
		return form1099Box;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
}
