/*
 * Maps one row of the EFileData table to a mutable Java object through JPA, holding transmitter
 * identifiers, postal addresses for a submitter and a submitter company, contact details and one
 * Boolean flag. The @Id annotation sits on a field, so the provider reads and writes the fields
 * directly, and the getter and setter pairs serve application code rather than the persistence
 * layer. No constructor is declared, so JPA builds instances from query results with the implicit
 * public no-argument constructor.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "EFileData")
public class EFileDataDao {
	@Id
	private Integer id;
	/**
	 * Like every String field here, it has no length or format check in this class, so whatever
	 * the setter receives, including null or an empty string, is what gets stored.
	 */
	private String transmitterTIN;
	private String transmitterControlCode;
	private String bsoUserId;
	private String submitterName;
	private String submitterLocationAddress;
	private String submitterDeliveryAddress;
	private String submitterCity;
	private String submitterState;
	/**
	 * Zip codes are kept as strings, so leading zeros survive: "02134" stays five characters
	 * instead of becoming the number 2134.
	 */
	private String submitterZipCode;
	private String submitterZipCodeExt;
	private String submitterCompanyName;
	private String submitterCompanyLocationAddress;
	private String submitterCompanyDeliveryAddress;
	private String submitterCompanyCity;
	private String submitterCompanyState;
	private String submitterCompanyZipCode;
	private String submitterCompanyZipCodeExt;
	private String contactName;
	private String contactPhone;
	private String contactPhoneExt;
	private String contactEmail;
	private String contactFax;
	/**
	 * FALSE is only the default for objects created with new. When an entity is loaded, the stored
	 * column value replaces it, and a null column yields null here.
	 */
	private Boolean terminatingBusiness = Boolean.FALSE;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getTransmitterTIN() { return transmitterTIN; }
	public void setTransmitterTIN(String transmitterTIN) { this.transmitterTIN = transmitterTIN; }
	public String getTransmitterControlCode() { return transmitterControlCode; }
	public void setTransmitterControlCode(String transmitterControlCode) { this.transmitterControlCode = transmitterControlCode; }
	public String getBsoUserId() { return bsoUserId; }
	public void setBsoUserId(String bsoUserId) { this.bsoUserId = bsoUserId; }
	public String getSubmitterName() { return submitterName; }
	public void setSubmitterName(String submitterName) { this.submitterName = submitterName; }
	public String getSubmitterLocationAddress() { return submitterLocationAddress; }
	public void setSubmitterLocationAddress(String submitterLocationAddress) { this.submitterLocationAddress = submitterLocationAddress; }
	public String getSubmitterDeliveryAddress() { return submitterDeliveryAddress; }
	public void setSubmitterDeliveryAddress(String submitterDeliveryAddress) { this.submitterDeliveryAddress = submitterDeliveryAddress; }
	public String getSubmitterCity() { return submitterCity; }
	public void setSubmitterCity(String submitterCity) { this.submitterCity = submitterCity; }
	public String getSubmitterState() { return submitterState; }
	public void setSubmitterState(String submitterState) { this.submitterState = submitterState; }
	public String getSubmitterZipCode() { return submitterZipCode; }
	public void setSubmitterZipCode(String submitterZipCode) { this.submitterZipCode = submitterZipCode; }
	public String getSubmitterZipCodeExt() { return submitterZipCodeExt; }
	public void setSubmitterZipCodeExt(String submitterZipCodeExt) { this.submitterZipCodeExt = submitterZipCodeExt; }
	public String getSubmitterCompanyName() { return submitterCompanyName; }
	public void setSubmitterCompanyName(String submitterCompanyName) { this.submitterCompanyName = submitterCompanyName; }
	public String getSubmitterCompanyLocationAddress() { return submitterCompanyLocationAddress; }
	public void setSubmitterCompanyLocationAddress(String submitterCompanyLocationAddress) { this.submitterCompanyLocationAddress = submitterCompanyLocationAddress; }
	public String getSubmitterCompanyDeliveryAddress() { return submitterCompanyDeliveryAddress; }
	public void setSubmitterCompanyDeliveryAddress(String submitterCompanyDeliveryAddress) { this.submitterCompanyDeliveryAddress = submitterCompanyDeliveryAddress; }
	public String getSubmitterCompanyCity() { return submitterCompanyCity; }
	public void setSubmitterCompanyCity(String submitterCompanyCity) { this.submitterCompanyCity = submitterCompanyCity; }
	public String getSubmitterCompanyState() { return submitterCompanyState; }
	public void setSubmitterCompanyState(String submitterCompanyState) { this.submitterCompanyState = submitterCompanyState; }
	public String getSubmitterCompanyZipCode() { return submitterCompanyZipCode; }
	public void setSubmitterCompanyZipCode(String submitterCompanyZipCode) { this.submitterCompanyZipCode = submitterCompanyZipCode; }
	public String getSubmitterCompanyZipCodeExt() { return submitterCompanyZipCodeExt; }
	public void setSubmitterCompanyZipCodeExt(String submitterCompanyZipCodeExt) { this.submitterCompanyZipCodeExt = submitterCompanyZipCodeExt; }
	public String getContactName() { return contactName; }
	public void setContactName(String contactName) { this.contactName = contactName; }
	public String getContactPhone() { return contactPhone; }
	public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
	public String getContactPhoneExt() { return contactPhoneExt; }
	public void setContactPhoneExt(String contactPhoneExt) { this.contactPhoneExt = contactPhoneExt; }
	public String getContactEmail() { return contactEmail; }
	public void setContactEmail(String contactEmail) { this.contactEmail = contactEmail; }
	public String getContactFax() { return contactFax; }
	public void setContactFax(String contactFax) { this.contactFax = contactFax; }
	public Boolean getTerminatingBusiness() { return terminatingBusiness; }
	/**
	 * The setter accepts null, so callers must not unbox the result of getTerminatingBusiness
	 * without a null check. Boolean.TRUE.equals(value) tests the flag without risking a
	 * NullPointerException.
	 */
	public void setTerminatingBusiness(Boolean terminatingBusiness) { this.terminatingBusiness = terminatingBusiness; }
}
