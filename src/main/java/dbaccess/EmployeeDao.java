/*
 * JPA entity for one row of the Employee table, keyed by employeeId, holding identity, contact,
 * payroll tax, bank, leave accrual settings and the last update time and user. Thirteen fields
 * carry an ExportedField annotation that pairs a column label with an ExportedFieldType.
 * getEmployeeName derives a display name from first and last name. Everything else is get and set
 * pairs that store and return values unchanged, with no validation, so any field, including the
 * key, can hold null.
 */
package dbaccess;

import base.ExportedField;
import base.ExportedFieldType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * The annotations sit on fields, so the persistence provider reads and writes the fields directly,
 * and getEmployeeName, which has no backing field, is not mapped to a column.
 */
@Entity
@Table(name = "Employee")
public class EmployeeDao {
	// exported columns first, in report order: ExportUtils walks the declared fields
	@ExportedField(name = "First Name", type = ExportedFieldType.STRING)
	private String firstName;
	@ExportedField(name = "Last Name", type = ExportedFieldType.STRING)
	private String lastName;
	@ExportedField(name = "SSN", type = ExportedFieldType.STRING)
	private String socialSecurityNumber;
	@ExportedField(name = "State", type = ExportedFieldType.STRING)
	private String state;
	@ExportedField(name = "Tax State", type = ExportedFieldType.STRING)
	private String incomeTaxState;
	@ExportedField(name = "Pay Frequency", type = ExportedFieldType.STRING)
	private String payFrequency;
	@ExportedField(name = "Filing Status", type = ExportedFieldType.STRING)
	private String federalTaxFilingStatus;
	/**
	 * Allowances is the only INTEGER column; the exported BigDecimal fields are all CURRENCY and
	 * the String fields all STRING, so each Java type lines up with its declared
	 * ExportedFieldType.
	 */
	@ExportedField(name = "Allowances", type = ExportedFieldType.INTEGER)
	private Integer federalAllowances;
	@ExportedField(name = "Additional Federal Withholding", type = ExportedFieldType.CURRENCY)
	private BigDecimal additionalFederalWithholding;
	@ExportedField(name = "Additional State Withholding", type = ExportedFieldType.CURRENCY)
	private BigDecimal additionalStateWithholding;
	/**
	 * This flag and the next carry no ExportedField annotation although they are declared among
	 * the annotated fields. Both start as Boolean.FALSE, so a new instance reads false rather than
	 * null; a loaded row or a setter call can still replace that with null.
	 */
	private Boolean isW4New = Boolean.FALSE;
	private Boolean isW4Step2Checked = Boolean.FALSE;
	/**
	 * The three W-4 step amounts, like every BigDecimal here, have no default and stay null until
	 * set or loaded.
	 */
	@ExportedField(name = "W-4 Step 3", type = ExportedFieldType.CURRENCY)
	private BigDecimal w4Step3Amount;
	@ExportedField(name = "W-4 Step 4a", type = ExportedFieldType.CURRENCY)
	private BigDecimal w4Step4aAmount;
	@ExportedField(name = "W-4 Step 4b", type = ExportedFieldType.CURRENCY)
	private BigDecimal w4Step4bAmount;
	/**
	 * Sole primary key, so the class needs no IdClass, unlike the composite-key entities in this
	 * package. There is no generated-value annotation, so the value must be assigned before the
	 * entity is persisted.
	 */
	@Id
	private Integer employeeId;
	private String middleName;
	private String address1;
	private String address2;
	private String city;
	private String zipCode;
	private String phoneNumber;
	private String faxNumber;
	private String email;
	private String employeeStatus;
	private String employeeMemo;
	/**
	 * Date only, with no time part.
	 */
	private LocalDate dateOfBirth;
	/**
	 * Routing and account numbers are Strings, which keeps any leading zeros that a numeric type
	 * would drop.
	 */
	private String bankRoutingNumber;
	private String bankAccountNumber;
	private String bankAccountType;
	private String stateFilingStatus;
	private String stateInfo1;
	private String stateInfo2;
	private String localTaxName1;
	private String localTaxName2;
	private String localTaxName3;
	/**
	 * These seven flags all start as Boolean.FALSE for a fresh instance; a caller that unboxes a
	 * getter result can still get a NullPointerException if a stored row held null.
	 */
	private Boolean isDirectDeposit = Boolean.FALSE;
	private Boolean isW2RetirementPlan = Boolean.FALSE;
	private Boolean isW2StatutoryEmployee = Boolean.FALSE;
	private Boolean isZeroEmployeeFICATaxWithholding = Boolean.FALSE;
	private Boolean isZeroEmployerFICATaxWithholding = Boolean.FALSE;
	private Boolean isZeroFederalTaxWithholding = Boolean.FALSE;
	private Boolean isZeroStateTaxWithholding = Boolean.FALSE;
	/**
	 * The accrual methods are Integer codes; this class attaches no meaning to the values and
	 * checks none of them.
	 */
	private Integer sickHourAccrualMethod;
	private Integer vacationHourAccrualMethod;
	/**
	 * Rates and yearly maxima are BigDecimal, so fractional hours such as 0.5 keep exact decimal
	 * values.
	 */
	private BigDecimal sickHourAccrualRate;
	private BigDecimal sickHoursMaxPerYear;
	private BigDecimal vacationHourAccrualRate;
	private BigDecimal vacationHoursMaxPerYear;
	/**
	 * Only an update time and user are kept, with no create time; nothing in the class sets them
	 * automatically.
	 */
	private LocalDateTime updateTime;
	private String updateUser;

	/**
	 * Treats a null first or last name as empty, joins the two with one space and trims. For
	 * example "Ann" and null give "Ann " which trims to "Ann"; null and null give " " which trims
	 * to an empty string, never null. The middle name is left out, and spaces stored at the outer
	 * ends of the names are trimmed as well.
	 */
	public String getEmployeeName() {
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}

	/**
	 * Setters store the argument as given, including null.
	 */
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getSocialSecurityNumber() { return socialSecurityNumber; }
	public void setSocialSecurityNumber(String socialSecurityNumber) { this.socialSecurityNumber = socialSecurityNumber; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getIncomeTaxState() { return incomeTaxState; }
	public void setIncomeTaxState(String incomeTaxState) { this.incomeTaxState = incomeTaxState; }
	public String getPayFrequency() { return payFrequency; }
	public void setPayFrequency(String payFrequency) { this.payFrequency = payFrequency; }
	public String getFederalTaxFilingStatus() { return federalTaxFilingStatus; }
	public void setFederalTaxFilingStatus(String federalTaxFilingStatus) { this.federalTaxFilingStatus = federalTaxFilingStatus; }
	public Integer getFederalAllowances() { return federalAllowances; }
	public void setFederalAllowances(Integer federalAllowances) { this.federalAllowances = federalAllowances; }
	public BigDecimal getAdditionalFederalWithholding() { return additionalFederalWithholding; }
	public void setAdditionalFederalWithholding(BigDecimal additionalFederalWithholding) { this.additionalFederalWithholding = additionalFederalWithholding; }
	public BigDecimal getAdditionalStateWithholding() { return additionalStateWithholding; }
	public void setAdditionalStateWithholding(BigDecimal additionalStateWithholding) { this.additionalStateWithholding = additionalStateWithholding; }
	/**
	 * Boolean accessors keep the is prefix inside the property name, so getIsW4New describes a
	 * bean property named isW4New.
	 */
	public Boolean getIsW4New() { return isW4New; }
	public void setIsW4New(Boolean isW4New) { this.isW4New = isW4New; }
	public Boolean getIsW4Step2Checked() { return isW4Step2Checked; }
	public void setIsW4Step2Checked(Boolean isW4Step2Checked) { this.isW4Step2Checked = isW4Step2Checked; }
	public BigDecimal getW4Step3Amount() { return w4Step3Amount; }
	public void setW4Step3Amount(BigDecimal w4Step3Amount) { this.w4Step3Amount = w4Step3Amount; }
	public BigDecimal getW4Step4aAmount() { return w4Step4aAmount; }
	public void setW4Step4aAmount(BigDecimal w4Step4aAmount) { this.w4Step4aAmount = w4Step4aAmount; }
	public BigDecimal getW4Step4bAmount() { return w4Step4bAmount; }
	public void setW4Step4bAmount(BigDecimal w4Step4bAmount) { this.w4Step4bAmount = w4Step4bAmount; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public String getMiddleName() { return middleName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getFaxNumber() { return faxNumber; }
	public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getEmployeeStatus() { return employeeStatus; }
	public void setEmployeeStatus(String employeeStatus) { this.employeeStatus = employeeStatus; }
	public String getEmployeeMemo() { return employeeMemo; }
	public void setEmployeeMemo(String employeeMemo) { this.employeeMemo = employeeMemo; }
	public LocalDate getDateOfBirth() { return dateOfBirth; }
	public void setDateOfBirth(LocalDate dateOfBirth) { this.dateOfBirth = dateOfBirth; }
	public String getBankRoutingNumber() { return bankRoutingNumber; }
	public void setBankRoutingNumber(String bankRoutingNumber) { this.bankRoutingNumber = bankRoutingNumber; }
	public String getBankAccountNumber() { return bankAccountNumber; }
	public void setBankAccountNumber(String bankAccountNumber) { this.bankAccountNumber = bankAccountNumber; }
	public String getBankAccountType() { return bankAccountType; }
	public void setBankAccountType(String bankAccountType) { this.bankAccountType = bankAccountType; }
	public String getStateFilingStatus() { return stateFilingStatus; }
	public void setStateFilingStatus(String stateFilingStatus) { this.stateFilingStatus = stateFilingStatus; }
	public String getStateInfo1() { return stateInfo1; }
	public void setStateInfo1(String stateInfo1) { this.stateInfo1 = stateInfo1; }
	public String getStateInfo2() { return stateInfo2; }
	public void setStateInfo2(String stateInfo2) { this.stateInfo2 = stateInfo2; }
	public String getLocalTaxName1() { return localTaxName1; }
	public void setLocalTaxName1(String localTaxName1) { this.localTaxName1 = localTaxName1; }
	public String getLocalTaxName2() { return localTaxName2; }
	public void setLocalTaxName2(String localTaxName2) { this.localTaxName2 = localTaxName2; }
	public String getLocalTaxName3() { return localTaxName3; }
	public void setLocalTaxName3(String localTaxName3) { this.localTaxName3 = localTaxName3; }
	public Boolean getIsDirectDeposit() { return isDirectDeposit; }
	public void setIsDirectDeposit(Boolean isDirectDeposit) { this.isDirectDeposit = isDirectDeposit; }
	public Boolean getIsW2RetirementPlan() { return isW2RetirementPlan; }
	public void setIsW2RetirementPlan(Boolean isW2RetirementPlan) { this.isW2RetirementPlan = isW2RetirementPlan; }
	public Boolean getIsW2StatutoryEmployee() { return isW2StatutoryEmployee; }
	public void setIsW2StatutoryEmployee(Boolean isW2StatutoryEmployee) { this.isW2StatutoryEmployee = isW2StatutoryEmployee; }
	public Boolean getIsZeroEmployeeFICATaxWithholding() { return isZeroEmployeeFICATaxWithholding; }
	public void setIsZeroEmployeeFICATaxWithholding(Boolean isZeroEmployeeFICATaxWithholding) { this.isZeroEmployeeFICATaxWithholding = isZeroEmployeeFICATaxWithholding; }
	public Boolean getIsZeroEmployerFICATaxWithholding() { return isZeroEmployerFICATaxWithholding; }
	public void setIsZeroEmployerFICATaxWithholding(Boolean isZeroEmployerFICATaxWithholding) { this.isZeroEmployerFICATaxWithholding = isZeroEmployerFICATaxWithholding; }
	public Boolean getIsZeroFederalTaxWithholding() { return isZeroFederalTaxWithholding; }
	public void setIsZeroFederalTaxWithholding(Boolean isZeroFederalTaxWithholding) { this.isZeroFederalTaxWithholding = isZeroFederalTaxWithholding; }
	public Boolean getIsZeroStateTaxWithholding() { return isZeroStateTaxWithholding; }
	public void setIsZeroStateTaxWithholding(Boolean isZeroStateTaxWithholding) { this.isZeroStateTaxWithholding = isZeroStateTaxWithholding; }
	public Integer getSickHourAccrualMethod() { return sickHourAccrualMethod; }
	public void setSickHourAccrualMethod(Integer sickHourAccrualMethod) { this.sickHourAccrualMethod = sickHourAccrualMethod; }
	public Integer getVacationHourAccrualMethod() { return vacationHourAccrualMethod; }
	public void setVacationHourAccrualMethod(Integer vacationHourAccrualMethod) { this.vacationHourAccrualMethod = vacationHourAccrualMethod; }
	public BigDecimal getSickHourAccrualRate() { return sickHourAccrualRate; }
	public void setSickHourAccrualRate(BigDecimal sickHourAccrualRate) { this.sickHourAccrualRate = sickHourAccrualRate; }
	public BigDecimal getSickHoursMaxPerYear() { return sickHoursMaxPerYear; }
	public void setSickHoursMaxPerYear(BigDecimal sickHoursMaxPerYear) { this.sickHoursMaxPerYear = sickHoursMaxPerYear; }
	public BigDecimal getVacationHourAccrualRate() { return vacationHourAccrualRate; }
	public void setVacationHourAccrualRate(BigDecimal vacationHourAccrualRate) { this.vacationHourAccrualRate = vacationHourAccrualRate; }
	public BigDecimal getVacationHoursMaxPerYear() { return vacationHoursMaxPerYear; }
	public void setVacationHoursMaxPerYear(BigDecimal vacationHoursMaxPerYear) { this.vacationHoursMaxPerYear = vacationHoursMaxPerYear; }
	public LocalDateTime getUpdateTime() { return updateTime; }
	public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
