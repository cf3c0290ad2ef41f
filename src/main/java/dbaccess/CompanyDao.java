/*
 * JPA entity for the Company table: identity, address and contact data, federal and state tax
 * identifiers, W-3 and direct-deposit file settings, paystub options and audit columns, held as
 * plain fields with a getter and setter each. Hibernate reads and writes it through its field
 * annotations. DbService's CSV import also depends on these field names: it looks up each imported
 * column by its database name with getDeclaredField on this class to choose how to parse the text,
 * and it always writes the row with companyId 1.
 */
package dbaccess;

import java.time.LocalDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Mapped to the table named Company with no column annotations, so column names follow the field
 * names under the provider's naming strategy.
 */
@Entity
@Table(name = "Company")
public class CompanyDao {
	/**
	 * The key has no generator, so it must be set before the entity is saved;
	 * DbService.insertRecord looks the row up by this identifier to choose merge over persist, and
	 * findExisting treats a null id as a new row.
	 */
	@Id
	private Integer companyId;
	/**
	 * A column of the row only; the database file is named after the company name passed to
	 * DbService.connectToDatabase, which this field need not match.
	 */
	private String companyName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipCode;
	private String email;
	private String phoneNumber;
	private String faxNumber;
	private String contactFirstName;
	private String contactLastName;
	/**
	 * The tax, filing and deposit settings from here on are stored as raw strings; the entity
	 * itself checks no format, length or allowed value.
	 */
	private String federalCompanyType;
	private String federalEmployerIdNumber;
	private String federalTradeName;
	private String payFrequency;
	private String stateIdNumber;
	private String suiAccountNumber;
	private String stateFirstFiscalMonth;
	/**
	 * These three also hold text only; nothing in this class ties them to an enum, so a stored
	 * value that matches no code is kept as it is.
	 */
	private String kindOfEmployer;
	private String employmentCode;
	private String taxJurisdictionCode;
	private String fedW3ControlNumber;
	private String fedW3EstablishmentNumber;
	private String fedW3OtherEinUsedThisYear;
	private String immediateDestination;
	private String immediateDestinationName;
	private String immediateOrigin;
	private String immediateOriginName;
	private String dd5CompanyId;
	private String dd5CompanyName;
	private String dd5ODFI;
	private String ddOffsetAccountNumber;
	private String ddOffsetDescription;
	private String ddOffsetId;
	private String ddOffsetRoutingNumber;
	/**
	 * The FALSE defaults apply only to objects built with new, so an unsaved company reads as all
	 * options off; a row loaded from the database takes its column value and can carry null where
	 * the column holds NULL.
	 */
	private Boolean ddIsBalancedFile = Boolean.FALSE;
	private Boolean federalDoesRounding = Boolean.FALSE;
	private Boolean stateDoesRounding = Boolean.FALSE;
	private Boolean isSSNOnPaystub = Boolean.FALSE;
	private Boolean isStateIdOnPaystub = Boolean.FALSE;
	/**
	 * Audit stamps and user names are plain columns; nothing in this class fills them, so they
	 * stay null until a caller sets them.
	 */
	private LocalDateTime createTime;
	private LocalDateTime updateTime;
	private String createUser;
	private String updateUser;

	/**
	 * Joins first and last name with one space and trims, reading a null part as empty: "Ann" and
	 * null give "Ann", null and "Lee" give "Lee", and both null give "". Inner spaces are kept, so
	 * "Ann " and "Lee" give "Ann  Lee".
	 */
	public String getContactName() {
		return ((contactFirstName == null ? "" : contactFirstName) + " " + (contactLastName == null ? "" : contactLastName)).trim();
	}

	/**
	 * Accessors get and set the fields as they are, with no copying or checks; renaming a field
	 * changes the mapped column and also the name DbService.convert looks up during import, where
	 * an unknown name makes the value parse as text.
	 */
	public Integer getCompanyId() { return companyId; }
	public void setCompanyId(Integer companyId) { this.companyId = companyId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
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
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getFaxNumber() { return faxNumber; }
	public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }
	public String getContactFirstName() { return contactFirstName; }
	public void setContactFirstName(String contactFirstName) { this.contactFirstName = contactFirstName; }
	public String getContactLastName() { return contactLastName; }
	public void setContactLastName(String contactLastName) { this.contactLastName = contactLastName; }
	public String getFederalCompanyType() { return federalCompanyType; }
	public void setFederalCompanyType(String federalCompanyType) { this.federalCompanyType = federalCompanyType; }
	public String getFederalEmployerIdNumber() { return federalEmployerIdNumber; }
	public void setFederalEmployerIdNumber(String federalEmployerIdNumber) { this.federalEmployerIdNumber = federalEmployerIdNumber; }
	public String getFederalTradeName() { return federalTradeName; }
	public void setFederalTradeName(String federalTradeName) { this.federalTradeName = federalTradeName; }
	public String getPayFrequency() { return payFrequency; }
	public void setPayFrequency(String payFrequency) { this.payFrequency = payFrequency; }
	public String getStateIdNumber() { return stateIdNumber; }
	public void setStateIdNumber(String stateIdNumber) { this.stateIdNumber = stateIdNumber; }
	public String getSuiAccountNumber() { return suiAccountNumber; }
	public void setSuiAccountNumber(String suiAccountNumber) { this.suiAccountNumber = suiAccountNumber; }
	public String getStateFirstFiscalMonth() { return stateFirstFiscalMonth; }
	public void setStateFirstFiscalMonth(String stateFirstFiscalMonth) { this.stateFirstFiscalMonth = stateFirstFiscalMonth; }
	public String getKindOfEmployer() { return kindOfEmployer; }
	public void setKindOfEmployer(String kindOfEmployer) { this.kindOfEmployer = kindOfEmployer; }
	public String getEmploymentCode() { return employmentCode; }
	public void setEmploymentCode(String employmentCode) { this.employmentCode = employmentCode; }
	public String getTaxJurisdictionCode() { return taxJurisdictionCode; }
	public void setTaxJurisdictionCode(String taxJurisdictionCode) { this.taxJurisdictionCode = taxJurisdictionCode; }
	public String getFedW3ControlNumber() { return fedW3ControlNumber; }
	public void setFedW3ControlNumber(String fedW3ControlNumber) { this.fedW3ControlNumber = fedW3ControlNumber; }
	public String getFedW3EstablishmentNumber() { return fedW3EstablishmentNumber; }
	public void setFedW3EstablishmentNumber(String fedW3EstablishmentNumber) { this.fedW3EstablishmentNumber = fedW3EstablishmentNumber; }
	public String getFedW3OtherEinUsedThisYear() { return fedW3OtherEinUsedThisYear; }
	public void setFedW3OtherEinUsedThisYear(String fedW3OtherEinUsedThisYear) { this.fedW3OtherEinUsedThisYear = fedW3OtherEinUsedThisYear; }
	public String getImmediateDestination() { return immediateDestination; }
	public void setImmediateDestination(String immediateDestination) { this.immediateDestination = immediateDestination; }
	public String getImmediateDestinationName() { return immediateDestinationName; }
	public void setImmediateDestinationName(String immediateDestinationName) { this.immediateDestinationName = immediateDestinationName; }
	public String getImmediateOrigin() { return immediateOrigin; }
	public void setImmediateOrigin(String immediateOrigin) { this.immediateOrigin = immediateOrigin; }
	public String getImmediateOriginName() { return immediateOriginName; }
	public void setImmediateOriginName(String immediateOriginName) { this.immediateOriginName = immediateOriginName; }
	public String getDd5CompanyId() { return dd5CompanyId; }
	public void setDd5CompanyId(String dd5CompanyId) { this.dd5CompanyId = dd5CompanyId; }
	public String getDd5CompanyName() { return dd5CompanyName; }
	public void setDd5CompanyName(String dd5CompanyName) { this.dd5CompanyName = dd5CompanyName; }
	public String getDd5ODFI() { return dd5ODFI; }
	public void setDd5ODFI(String dd5ODFI) { this.dd5ODFI = dd5ODFI; }
	public String getDdOffsetAccountNumber() { return ddOffsetAccountNumber; }
	public void setDdOffsetAccountNumber(String ddOffsetAccountNumber) { this.ddOffsetAccountNumber = ddOffsetAccountNumber; }
	public String getDdOffsetDescription() { return ddOffsetDescription; }
	public void setDdOffsetDescription(String ddOffsetDescription) { this.ddOffsetDescription = ddOffsetDescription; }
	public String getDdOffsetId() { return ddOffsetId; }
	public void setDdOffsetId(String ddOffsetId) { this.ddOffsetId = ddOffsetId; }
	public String getDdOffsetRoutingNumber() { return ddOffsetRoutingNumber; }
	public void setDdOffsetRoutingNumber(String ddOffsetRoutingNumber) { this.ddOffsetRoutingNumber = ddOffsetRoutingNumber; }
	/**
	 * Boolean getters return the wrapper, which may be null for a loaded row, so callers that
	 * unbox it need a null check.
	 */
	public Boolean getDdIsBalancedFile() { return ddIsBalancedFile; }
	public void setDdIsBalancedFile(Boolean ddIsBalancedFile) { this.ddIsBalancedFile = ddIsBalancedFile; }
	public Boolean getFederalDoesRounding() { return federalDoesRounding; }
	public void setFederalDoesRounding(Boolean federalDoesRounding) { this.federalDoesRounding = federalDoesRounding; }
	public Boolean getStateDoesRounding() { return stateDoesRounding; }
	public void setStateDoesRounding(Boolean stateDoesRounding) { this.stateDoesRounding = stateDoesRounding; }
	public Boolean getIsSSNOnPaystub() { return isSSNOnPaystub; }
	public void setIsSSNOnPaystub(Boolean isSSNOnPaystub) { this.isSSNOnPaystub = isSSNOnPaystub; }
	public Boolean getIsStateIdOnPaystub() { return isStateIdOnPaystub; }
	public void setIsStateIdOnPaystub(Boolean isStateIdOnPaystub) { this.isStateIdOnPaystub = isStateIdOnPaystub; }
	public LocalDateTime getCreateTime() { return createTime; }
	public void setCreateTime(LocalDateTime createTime) { this.createTime = createTime; }
	public LocalDateTime getUpdateTime() { return updateTime; }
	public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
