/*
 * Lists the Company columns a CSV import can map, each with a description, the column's field name
 * and alternative header names. Every constant wraps its own ImportField.Info, so a chosen CSV
 * column or default value set on a constant is mutable state seen by all code that uses that
 * constant until it is changed. resetMappedCols puts every column choice back to -1, and the
 * static helpers simply hand values() to the shared ImportField routines.
 */
package field;

import java.util.List;

// columns of the Company table a company CSV file can fill
public enum CompanyFieldEnum implements ImportField {
	/**
	 * Constructor arguments in order: description, which valueByDesc matches, the database field
	 * name, then zero or more alternative names, e.g. CompanyName also lists "Company" and "Name".
	 */
	CompanyName("Company Name", "companyName", "Company", "Name"),
	Address1("Address Line 1", "address1", "Address", "Street"),
	Address2("Address Line 2", "address2"),
	City("City", "city"),
	State("State", "state"),
	ZipCode("Zip Code", "zipCode", "Zip", "ZIP", "Postal Code"),
	PhoneNumber("Phone Number", "phoneNumber", "Phone"),
	FaxNumber("Fax Number", "faxNumber", "Fax"),
	Email("Email", "email", "E-mail"),
	ContactFirstName("Contact First Name", "contactFirstName"),
	ContactLastName("Contact Last Name", "contactLastName"),
	PayFrequency("Pay Frequency", "payFrequency"),
	FederalCompanyType("Federal Filing Type", "federalCompanyType"),
	FederalEmployerIdNumber("Federal EIN", "federalEmployerIdNumber", "EIN", "FEIN"),
	FederalTradeName("Trade Name", "federalTradeName"),
	StateIdNumber("State ID Number", "stateIdNumber", "State ID"),
	SuiAccountNumber("SUI Account Number", "suiAccountNumber"),
	StateFirstFiscalMonth("State First Fiscal Month", "stateFirstFiscalMonth"),
	KindOfEmployer("Kind Of Employer", "kindOfEmployer"),
	EmploymentCode("Employment Code", "employmentCode"),
	TaxJurisdictionCode("Tax Jurisdiction Code", "taxJurisdictionCode"),
	FedW3ControlNumber("W-3 Control Number", "fedW3ControlNumber"),
	FedW3EstablishmentNumber("W-3 Establishment Number", "fedW3EstablishmentNumber"),
	FedW3OtherEinUsedThisYear("W-3 Other EIN Used This Year", "fedW3OtherEinUsedThisYear"),
	FederalDoesRounding("Federal Does Rounding", "federalDoesRounding"),
	StateDoesRounding("State Does Rounding", "stateDoesRounding"),
	IsSSNOnPaystub("SSN On Paystub", "isSSNOnPaystub"),
	IsStateIdOnPaystub("State ID On Paystub", "isStateIdOnPaystub"),
	ImmediateDestination("Immediate Destination", "immediateDestination"),
	ImmediateDestinationName("Immediate Destination Name", "immediateDestinationName"),
	ImmediateOrigin("Immediate Origin", "immediateOrigin"),
	ImmediateOriginName("Immediate Origin Name", "immediateOriginName"),
	Dd5CompanyId("Batch Company ID", "dd5CompanyId"),
	Dd5CompanyName("Batch Company Name", "dd5CompanyName"),
	Dd5ODFI("Originating DFI", "dd5ODFI"),
	DdIsBalancedFile("Balanced ACH File", "ddIsBalancedFile"),
	DdOffsetAccountNumber("Offset Account Number", "ddOffsetAccountNumber"),
	DdOffsetDescription("Offset Description", "ddOffsetDescription"),
	DdOffsetId("Offset ID", "ddOffsetId"),
	DdOffsetRoutingNumber("Offset Routing Number", "ddOffsetRoutingNumber");

	private final Info info;

	/**
	 * Each constant builds its Info once at class load; the mapped column starts at -1 and the
	 * default value at null.
	 */
	CompanyFieldEnum(String desc, String dbFieldName, String... otherNames) {
		this.info = new Info(desc, dbFieldName, otherNames);
	}

	@Override
	public Info info() {
		return info;
	}

	public static void resetMappedCols() {
		ImportField.reset(values());
	}

	public static List<String> getDescs() {
		return ImportField.descs(values());
	}

	/**
	 * Matches the description exactly and case-sensitively, never the alternative names; an
	 * unknown description returns null, e.g. "Zip" gives null while "Zip Code" gives ZipCode.
	 */
	public static CompanyFieldEnum valueByDesc(String desc) {
		return ImportField.byDesc(values(), desc);
	}
}
