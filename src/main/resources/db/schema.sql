-- Schema of a company database (H2). Tables and columns match the dbaccess entities: table = class name without "Dao", column = property name.

CREATE TABLE Company (
	companyId INTEGER NOT NULL,
	companyName VARCHAR(255),
	address1 VARCHAR(255),
	address2 VARCHAR(255),
	city VARCHAR(255),
	state VARCHAR(255),
	zipCode VARCHAR(255),
	email VARCHAR(255),
	phoneNumber VARCHAR(255),
	faxNumber VARCHAR(255),
	contactFirstName VARCHAR(255),
	contactLastName VARCHAR(255),
	federalCompanyType VARCHAR(255),
	federalEmployerIdNumber VARCHAR(255),
	federalTradeName VARCHAR(255),
	payFrequency VARCHAR(255),
	stateIdNumber VARCHAR(255),
	suiAccountNumber VARCHAR(255),
	stateFirstFiscalMonth VARCHAR(255),
	kindOfEmployer VARCHAR(255),
	employmentCode VARCHAR(255),
	taxJurisdictionCode VARCHAR(255),
	fedW3ControlNumber VARCHAR(255),
	fedW3EstablishmentNumber VARCHAR(255),
	fedW3OtherEinUsedThisYear VARCHAR(255),
	immediateDestination VARCHAR(255),
	immediateDestinationName VARCHAR(255),
	immediateOrigin VARCHAR(255),
	immediateOriginName VARCHAR(255),
	dd5CompanyId VARCHAR(255),
	dd5CompanyName VARCHAR(255),
	dd5ODFI VARCHAR(255),
	ddOffsetAccountNumber VARCHAR(255),
	ddOffsetDescription VARCHAR(255),
	ddOffsetId VARCHAR(255),
	ddOffsetRoutingNumber VARCHAR(255),
	ddIsBalancedFile BOOLEAN NOT NULL DEFAULT FALSE,
	federalDoesRounding BOOLEAN NOT NULL DEFAULT FALSE,
	stateDoesRounding BOOLEAN NOT NULL DEFAULT FALSE,
	isSSNOnPaystub BOOLEAN NOT NULL DEFAULT FALSE,
	isStateIdOnPaystub BOOLEAN NOT NULL DEFAULT FALSE,
	createTime TIMESTAMP,
	updateTime TIMESTAMP,
	createUser VARCHAR(255),
	updateUser VARCHAR(255),
	PRIMARY KEY (companyId)
);

CREATE TABLE CompanyPayType (
	payTypeId INTEGER NOT NULL,
	payTypeName VARCHAR(255),
	payTypeAbbreviation VARCHAR(255),
	rateType VARCHAR(255),
	payTypeW2Code VARCHAR(255),
	payTypeW2Box14Code VARCHAR(255),
	payRate DECIMAL(19,4),
	isPayTypeActive BOOLEAN NOT NULL DEFAULT FALSE,
	isReportedTips BOOLEAN NOT NULL DEFAULT FALSE,
	isOmittedFromNetPay BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (payTypeId)
);

CREATE TABLE CompanyTaxCategory (
	taxId INTEGER NOT NULL,
	taxTitle VARCHAR(255),
	taxAbbreviation VARCHAR(255),
	paidBy VARCHAR(255),
	taxMethod VARCHAR(255),
	taxW2Code VARCHAR(255),
	w2Box14Code VARCHAR(255),
	taxValueQ1 DECIMAL(19,4),
	taxValueQ2 DECIMAL(19,4),
	taxValueQ3 DECIMAL(19,4),
	taxValueQ4 DECIMAL(19,4),
	wageBase DECIMAL(19,2),
	maxAmountPerPaycheck DECIMAL(19,2),
	taxIdOfPercentageChoice INTEGER,
	isTaxActive BOOLEAN NOT NULL DEFAULT FALSE,
	isUsedOnW2Box19 BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (taxId)
);

CREATE TABLE CompanyDeductionCategory (
	deductionId INTEGER NOT NULL,
	deductionTitle VARCHAR(255),
	abbreviation VARCHAR(255),
	deductionMethod VARCHAR(255),
	paidBy VARCHAR(255),
	cutoff VARCHAR(255),
	valueQuat1 DECIMAL(19,4),
	valueQuat2 DECIMAL(19,4),
	valueQuat3 DECIMAL(19,4),
	valueQuat4 DECIMAL(19,4),
	isDeductionActive BOOLEAN NOT NULL DEFAULT FALSE,
	isUsedOnW2Box10 BOOLEAN NOT NULL DEFAULT FALSE,
	isUsedOnW2Box12 BOOLEAN NOT NULL DEFAULT FALSE,
	isUsedOnW2Box14 BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (deductionId)
);

CREATE TABLE CompanyPayTypeTaxExemption (
	payTypeId INTEGER NOT NULL,
	taxId INTEGER NOT NULL,
	PRIMARY KEY (payTypeId, taxId)
);

CREATE TABLE CompanyPayTypeDeductionExemption (
	payTypeId INTEGER NOT NULL,
	deductionId INTEGER NOT NULL,
	PRIMARY KEY (payTypeId, deductionId)
);

CREATE TABLE CompanyDeductionTaxExemption (
	deductionId INTEGER NOT NULL,
	taxId INTEGER NOT NULL,
	PRIMARY KEY (deductionId, taxId)
);

CREATE TABLE CompanyPayTypeAlias (
	payTypeId INTEGER NOT NULL,
	payTypeAlias VARCHAR(255) NOT NULL,
	PRIMARY KEY (payTypeId, payTypeAlias)
);

CREATE TABLE Employee (
	firstName VARCHAR(255),
	lastName VARCHAR(255),
	socialSecurityNumber VARCHAR(255),
	state VARCHAR(255),
	incomeTaxState VARCHAR(255),
	payFrequency VARCHAR(255),
	federalTaxFilingStatus VARCHAR(255),
	federalAllowances INTEGER,
	additionalFederalWithholding DECIMAL(19,2),
	additionalStateWithholding DECIMAL(19,2),
	isW4New BOOLEAN NOT NULL DEFAULT FALSE,
	isW4Step2Checked BOOLEAN NOT NULL DEFAULT FALSE,
	w4Step3Amount DECIMAL(19,2),
	w4Step4aAmount DECIMAL(19,2),
	w4Step4bAmount DECIMAL(19,2),
	employeeId INTEGER NOT NULL,
	middleName VARCHAR(255),
	address1 VARCHAR(255),
	address2 VARCHAR(255),
	city VARCHAR(255),
	zipCode VARCHAR(255),
	phoneNumber VARCHAR(255),
	faxNumber VARCHAR(255),
	email VARCHAR(255),
	employeeStatus VARCHAR(255) DEFAULT 'Active',
	employeeMemo VARCHAR(2000),
	dateOfBirth DATE,
	bankRoutingNumber VARCHAR(255),
	bankAccountNumber VARCHAR(255),
	bankAccountType VARCHAR(255),
	stateFilingStatus VARCHAR(255),
	stateInfo1 VARCHAR(255),
	stateInfo2 VARCHAR(255),
	localTaxName1 VARCHAR(255),
	localTaxName2 VARCHAR(255),
	localTaxName3 VARCHAR(255),
	isDirectDeposit BOOLEAN NOT NULL DEFAULT FALSE,
	isW2RetirementPlan BOOLEAN NOT NULL DEFAULT FALSE,
	isW2StatutoryEmployee BOOLEAN NOT NULL DEFAULT FALSE,
	isZeroEmployeeFICATaxWithholding BOOLEAN NOT NULL DEFAULT FALSE,
	isZeroEmployerFICATaxWithholding BOOLEAN NOT NULL DEFAULT FALSE,
	isZeroFederalTaxWithholding BOOLEAN NOT NULL DEFAULT FALSE,
	isZeroStateTaxWithholding BOOLEAN NOT NULL DEFAULT FALSE,
	sickHourAccrualMethod INTEGER,
	vacationHourAccrualMethod INTEGER,
	sickHourAccrualRate DECIMAL(19,4),
	sickHoursMaxPerYear DECIMAL(19,4),
	vacationHourAccrualRate DECIMAL(19,4),
	vacationHoursMaxPerYear DECIMAL(19,4),
	updateTime TIMESTAMP,
	updateUser VARCHAR(255),
	PRIMARY KEY (employeeId)
);

CREATE TABLE EmployeePayType (
	employeeId INTEGER NOT NULL,
	payTypeId INTEGER NOT NULL,
	payRate DECIMAL(19,4),
	PRIMARY KEY (employeeId, payTypeId)
);

CREATE TABLE EmployeeTaxCategory (
	employeeId INTEGER NOT NULL,
	taxId INTEGER NOT NULL,
	PRIMARY KEY (employeeId, taxId)
);

CREATE TABLE EmployeeDeductionCategory (
	employeeId INTEGER NOT NULL,
	deductionId INTEGER NOT NULL,
	deductionValueQ1 DECIMAL(19,4),
	PRIMARY KEY (employeeId, deductionId)
);

CREATE TABLE EmployeeChosenName (
	firstName VARCHAR(255) NOT NULL,
	lastName VARCHAR(255) NOT NULL,
	employeeId INTEGER,
	createTime TIMESTAMP,
	updateTime TIMESTAMP,
	PRIMARY KEY (firstName, lastName)
);

CREATE TABLE Paycheck (
	checkId INTEGER NOT NULL,
	checkNumber INTEGER,
	employeeId INTEGER,
	directDepositId INTEGER,
	payDate DATE,
	beginDate DATE,
	endDate DATE,
	isDirectDeposit BOOLEAN NOT NULL DEFAULT FALSE,
	grossPay DECIMAL(19,2),
	netPay DECIMAL(19,2),
	totalTax DECIMAL(19,2),
	totalDeduction DECIMAL(19,2),
	hoursWorked DECIMAL(19,4),
	milesWorked DECIMAL(19,4),
	piecesWorked DECIMAL(19,4),
	sickHoursEarned DECIMAL(19,4),
	sickHoursUsed DECIMAL(19,4),
	vacationHoursEarned DECIMAL(19,4),
	vacationHoursUsed DECIMAL(19,4),
	socialSecurityTips DECIMAL(19,2),
	advanceEICPayment DECIMAL(19,2),
	federalTaxableIncome DECIMAL(19,2),
	stateTaxableIncome DECIMAL(19,2),
	localTaxableIncome DECIMAL(19,2),
	medicareTaxableIncome DECIMAL(19,2),
	socialSecurityTaxableIncome DECIMAL(19,2),
	futaGrossTaxable DECIMAL(19,2),
	futaTaxableIncome DECIMAL(19,2),
	sutaEmployeeTaxableIncome DECIMAL(19,2),
	sutaEmployerGrossTaxable DECIMAL(19,2),
	sutaEmployerTaxableIncome DECIMAL(19,2),
	updateTime TIMESTAMP,
	updateUser VARCHAR(255),
	PRIMARY KEY (checkId)
);

CREATE TABLE PaycheckPayTypeDetail (
	checkId INTEGER NOT NULL,
	payTypeId INTEGER NOT NULL,
	employeeId INTEGER,
	payTypeName VARCHAR(255),
	rateType VARCHAR(255),
	payRate DECIMAL(19,4),
	hoursWorked DECIMAL(19,4),
	payValue DECIMAL(19,2),
	isReportedTips BOOLEAN NOT NULL DEFAULT FALSE,
	isSubjectToSocialSecurityTax BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (checkId, payTypeId)
);

CREATE TABLE PaycheckTaxDetail (
	checkId INTEGER NOT NULL,
	taxId INTEGER NOT NULL,
	employeeId INTEGER,
	taxTitle VARCHAR(255),
	taxAmount DECIMAL(19,2),
	taxableIncome DECIMAL(19,2),
	PRIMARY KEY (checkId, taxId)
);

CREATE TABLE PaycheckDeductionDetail (
	checkId INTEGER NOT NULL,
	deductionId INTEGER NOT NULL,
	employeeId INTEGER,
	deductionTitle VARCHAR(255),
	deductionCategoryVersion VARCHAR(255),
	deductionAmount DECIMAL(19,2),
	deductionBase DECIMAL(19,2),
	PRIMARY KEY (checkId, deductionId)
);

CREATE TABLE PaycheckTaxJurisdictionDetail (
	checkId INTEGER NOT NULL,
	taxId INTEGER NOT NULL,
	taxJurisdiction VARCHAR(255) NOT NULL,
	employeeId INTEGER,
	state VARCHAR(255),
	taxAmount DECIMAL(19,2),
	taxableIncome DECIMAL(19,2),
	PRIMARY KEY (checkId, taxId, taxJurisdiction)
);

CREATE TABLE DirectDeposit (
	directDepositId INTEGER NOT NULL,
	beginPayDate DATE,
	endPayDate DATE,
	fileCreationDate DATE,
	checkCount INTEGER,
	traceNo INTEGER,
	creditAmount DECIMAL(19,2),
	debitAmount DECIMAL(19,2),
	ddIsBalancedFile BOOLEAN NOT NULL DEFAULT FALSE,
	ddIsPrenoteFile BOOLEAN NOT NULL DEFAULT FALSE,
	fileModifier VARCHAR(255),
	filePath VARCHAR(2000),
	dd5CompanyId VARCHAR(255),
	dd5CompanyName VARCHAR(255),
	dd5ODFI VARCHAR(255),
	ddOffsetAccountNumber VARCHAR(255),
	ddOffsetDescription VARCHAR(255),
	ddOffsetId VARCHAR(255),
	ddOffsetRoutingNumber VARCHAR(255),
	immediateDestination VARCHAR(255),
	immediateDestinationName VARCHAR(255),
	immediateOrigin VARCHAR(255),
	immediateOriginName VARCHAR(255),
	PRIMARY KEY (directDepositId)
);

CREATE TABLE Vendor (
	vendorId INTEGER NOT NULL,
	firstName VARCHAR(255),
	lastName VARCHAR(255),
	companyName VARCHAR(255),
	vendorTaxId VARCHAR(255),
	address1 VARCHAR(255),
	address2 VARCHAR(255),
	city VARCHAR(255),
	state VARCHAR(255),
	zipCode VARCHAR(255),
	foreignAddress1 VARCHAR(255),
	foreignAddress2 VARCHAR(255),
	foreignCountry VARCHAR(255),
	phoneNumber VARCHAR(255),
	faxNumber VARCHAR(255),
	email VARCHAR(255),
	form1099 VARCHAR(255),
	form1099Box VARCHAR(255),
	vendorMemo VARCHAR(2000),
	PRIMARY KEY (vendorId)
);

CREATE TABLE VendorPayment (
	paymentId INTEGER NOT NULL,
	vendorId INTEGER,
	expenseCategoryId INTEGER,
	checkNumber INTEGER,
	paymentDate DATE,
	paymentAmount DECIMAL(19,2),
	form1099 VARCHAR(255),
	form1099Box VARCHAR(255),
	vendorInvoiceNumber VARCHAR(255),
	paymentMemo VARCHAR(2000),
	PRIMARY KEY (paymentId)
);

CREATE TABLE ExpenseCategory (
	expenseCategoryId INTEGER NOT NULL,
	expenseCategoryName VARCHAR(255),
	PRIMARY KEY (expenseCategoryId)
);

CREATE TABLE SequenceNumber (
	id INTEGER NOT NULL,
	checkId INTEGER,
	checkNumber INTEGER,
	directDepositTrace INTEGER,
	PRIMARY KEY (id)
);

CREATE TABLE State (
	stateAbbrev VARCHAR(255) NOT NULL,
	PRIMARY KEY (stateAbbrev)
);

CREATE TABLE TaxSuta (
	state VARCHAR(255) NOT NULL,
	employeeRate DECIMAL(19,4),
	wageBase DECIMAL(19,2),
	PRIMARY KEY (state)
);

CREATE TABLE PostalCode (
	zip VARCHAR(255) NOT NULL,
	city VARCHAR(255),
	state VARCHAR(255),
	PRIMARY KEY (zip)
);

CREATE TABLE EFileData (
	id INTEGER NOT NULL,
	transmitterTIN VARCHAR(255),
	transmitterControlCode VARCHAR(255),
	bsoUserId VARCHAR(255),
	submitterName VARCHAR(255),
	submitterLocationAddress VARCHAR(255),
	submitterDeliveryAddress VARCHAR(255),
	submitterCity VARCHAR(255),
	submitterState VARCHAR(255),
	submitterZipCode VARCHAR(255),
	submitterZipCodeExt VARCHAR(255),
	submitterCompanyName VARCHAR(255),
	submitterCompanyLocationAddress VARCHAR(255),
	submitterCompanyDeliveryAddress VARCHAR(255),
	submitterCompanyCity VARCHAR(255),
	submitterCompanyState VARCHAR(255),
	submitterCompanyZipCode VARCHAR(255),
	submitterCompanyZipCodeExt VARCHAR(255),
	contactName VARCHAR(255),
	contactPhone VARCHAR(255),
	contactPhoneExt VARCHAR(255),
	contactEmail VARCHAR(255),
	contactFax VARCHAR(255),
	terminatingBusiness BOOLEAN NOT NULL DEFAULT FALSE,
	PRIMARY KEY (id)
);
