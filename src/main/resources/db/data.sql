-- Reference data of a new company database (run after schema.sql). No Company row: the Add Company dialog inserts company 1.
-- Built-in rows match base.PayTypeBaseEnum, base.TaxBaseCategory and base.DeductionBaseCategory and the Dao constructors built from them.

INSERT INTO CompanyPayType (payTypeId, payTypeName, payTypeAbbreviation, rateType, payRate, isPayTypeActive, isReportedTips, isOmittedFromNetPay) VALUES
	(1, 'Regular Pay', 'Regular', 'Per Hour', 0.0000, TRUE, FALSE, FALSE),
	(2, 'Salary', 'Salary', 'Per Year', 0.0000, TRUE, FALSE, FALSE),
	(3, 'Cash Tips', 'CashTips', 'Variable', 0.0000, TRUE, TRUE, TRUE),
	(4, 'Paycheck Tips', 'PaycheckTips', 'Variable', 0.0000, TRUE, TRUE, FALSE),
	(5, 'Sick Pay', 'Sick', 'Per Hour', 0.0000, TRUE, FALSE, FALSE),
	(6, 'Vacation Pay', 'Vacation', 'Per Hour', 0.0000, TRUE, FALSE, FALSE),
	(7, 'Fringe Benefits', 'Fringe', 'Variable', 0.0000, TRUE, FALSE, FALSE),
	(8, 'Group-Term Life Insurance', 'LifeIns', 'Variable', 0.0000, TRUE, FALSE, TRUE);

-- wage bases for 2026: Social Security $184,500 (SSA), FUTA $7,000 (IRC 3306(b)(1)). SUTA and SDI start at zero (set in the company dialog)
INSERT INTO CompanyTaxCategory (taxId, taxTitle, taxAbbreviation, paidBy, taxMethod, taxValueQ1, taxValueQ2, taxValueQ3, taxValueQ4, wageBase, maxAmountPerPaycheck, isTaxActive, isUsedOnW2Box19) VALUES
	(1, 'Federal Income Tax', 'FIT', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(2, 'Social Security Tax - Employee', 'SS-EE', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 184500.00, 0.00, TRUE, FALSE),
	(3, 'Social Security Tax - Employer', 'SS-ER', 'Employer', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 184500.00, 0.00, TRUE, FALSE),
	(4, 'Medicare Tax - Employee', 'MC-EE', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(5, 'Medicare Tax - Employer', 'MC-ER', 'Employer', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(6, 'Federal Unemployment Tax', 'FUTA', 'Employer', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 7000.00, 0.00, TRUE, FALSE),
	(7, 'State Unemployment Tax - Employee', 'SUTA-EE', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(8, 'State Unemployment Tax - Employer', 'SUTA-ER', 'Employer', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(9, 'State Disability Insurance - Employee', 'SDI-EE', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(10, 'State Disability Insurance - Employer', 'SDI-ER', 'Employer', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(11, 'State Income Tax', 'SIT', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE),
	(12, 'Local Income Tax', 'LIT', 'Employee', 'Percentage', 0.0000, 0.0000, 0.0000, 0.0000, 0.00, 0.00, TRUE, FALSE);

INSERT INTO CompanyDeductionCategory (deductionId, deductionTitle, abbreviation, deductionMethod, paidBy, cutoff, valueQuat1, valueQuat2, valueQuat3, valueQuat4, isDeductionActive, isUsedOnW2Box10, isUsedOnW2Box12, isUsedOnW2Box14) VALUES
	(1, '401(k) Retirement', '401K', 'Percentage', 'Employee', '', 0.0000, 0.0000, 0.0000, 0.0000, TRUE, FALSE, TRUE, FALSE),
	(2, 'Health Insurance (Section 125)', 'HEALTH', 'Fixed', 'Employee', '', 0.0000, 0.0000, 0.0000, 0.0000, TRUE, FALSE, FALSE, FALSE),
	(3, 'Wage Garnishment', 'GARN', 'Fixed', 'Employee', '', 0.0000, 0.0000, 0.0000, 0.0000, TRUE, FALSE, FALSE, FALSE);

-- a row = the pay type is taxable by the tax. Regular, salary, paycheck tips, sick and vacation pay: every tax. Cash tips: FIT, SS, Medicare,
-- FUTA, state and local income tax. Fringe benefits: FIT, SS, Medicare, state and local (not FUTA/SUTA: Form 940 exempt payments).
-- Group-term life insurance: SS and Medicare only
INSERT INTO CompanyPayTypeTaxExemption (payTypeId, taxId) VALUES
	(1, 1), (1, 2), (1, 3), (1, 4), (1, 5), (1, 6), (1, 7), (1, 8),
	(1, 9), (1, 10), (1, 11), (1, 12), (2, 1), (2, 2), (2, 3), (2, 4),
	(2, 5), (2, 6), (2, 7), (2, 8), (2, 9), (2, 10), (2, 11), (2, 12),
	(3, 1), (3, 2), (3, 3), (3, 4), (3, 5), (3, 6), (3, 11), (3, 12),
	(4, 1), (4, 2), (4, 3), (4, 4), (4, 5), (4, 6), (4, 7), (4, 8),
	(4, 9), (4, 10), (4, 11), (4, 12), (5, 1), (5, 2), (5, 3), (5, 4),
	(5, 5), (5, 6), (5, 7), (5, 8), (5, 9), (5, 10), (5, 11), (5, 12),
	(6, 1), (6, 2), (6, 3), (6, 4), (6, 5), (6, 6), (6, 7), (6, 8),
	(6, 9), (6, 10), (6, 11), (6, 12), (7, 1), (7, 2), (7, 3), (7, 4),
	(7, 5), (7, 11), (7, 12), (8, 2), (8, 3), (8, 4), (8, 5);

-- a row = the deduction applies to the pay type (regular, salary, sick and vacation pay)
INSERT INTO CompanyPayTypeDeductionExemption (payTypeId, deductionId) VALUES
	(1, 1), (1, 2), (1, 3), (2, 1), (2, 2), (2, 3), (5, 1), (5, 2),
	(5, 3), (6, 1), (6, 2), (6, 3);

-- a row = the deduction is pre-tax for the tax: 401(k) for FIT and state income tax. Section 125 health insurance for FIT, SS, Medicare,
-- FUTA, SUTA, state and local income tax. Garnishment for none
INSERT INTO CompanyDeductionTaxExemption (deductionId, taxId) VALUES
	(1, 1), (1, 11), (2, 1), (2, 2), (2, 3), (2, 4), (2, 5), (2, 6),
	(2, 7), (2, 8), (2, 11), (2, 12);

-- one row per base.StateEnum constant
INSERT INTO State (stateAbbrev) VALUES
	('AL'), ('AK'), ('AZ'), ('AR'), ('CA'), ('CO'), ('CT'), ('DE'), ('DC'), ('FL'),
	('GA'), ('HI'), ('ID'), ('IL'), ('IN'), ('IA'), ('KS'), ('KY'), ('LA'), ('ME'),
	('MD'), ('MA'), ('MI'), ('MN'), ('MS'), ('MO'), ('MT'), ('NE'), ('NV'), ('NH'),
	('NJ'), ('NM'), ('NY'), ('NC'), ('ND'), ('OH'), ('OK'), ('OR'), ('PA'), ('RI'),
	('SC'), ('SD'), ('TN'), ('TX'), ('UT'), ('VT'), ('VA'), ('WA'), ('WV'), ('WI'),
	('WY'), ('AS'), ('GU'), ('MP'), ('PR'), ('VI');

-- employee unemployment contributions (employeeRate in percent, wageBase 0.00 = no limit):
-- NJ 2026: worker UI/WF contribution 0.3825% of the first $44,800 (NJ Dept. of Labor and Workforce Development 2026 figures)
-- AK: 0.50% of the first $51,700 (Alaska DOLWD 2025 experience-rate table, the 2026 base was not at hand)
-- PA 2026: 0.07% of all wages, no limit (PA UC law, employee withholding rate)
INSERT INTO TaxSuta (state, employeeRate, wageBase) VALUES
	('AK', 0.5000, 51700.00),
	('NJ', 0.3825, 44800.00),
	('PA', 0.0700, 0.00);

-- ZIP codes offered to the address fields (South Carolina, state capitals and some large cities)
INSERT INTO PostalCode (zip, city, state) VALUES
	('29201', 'Columbia', 'SC'),
	('29203', 'Columbia', 'SC'),
	('29205', 'Columbia', 'SC'),
	('29210', 'Columbia', 'SC'),
	('29223', 'Columbia', 'SC'),
	('29169', 'West Columbia', 'SC'),
	('29063', 'Irmo', 'SC'),
	('29072', 'Lexington', 'SC'),
	('29401', 'Charleston', 'SC'),
	('29403', 'Charleston', 'SC'),
	('29407', 'Charleston', 'SC'),
	('29405', 'North Charleston', 'SC'),
	('29464', 'Mount Pleasant', 'SC'),
	('29483', 'Summerville', 'SC'),
	('29445', 'Goose Creek', 'SC'),
	('29601', 'Greenville', 'SC'),
	('29607', 'Greenville', 'SC'),
	('29615', 'Greenville', 'SC'),
	('29650', 'Greer', 'SC'),
	('29681', 'Simpsonville', 'SC'),
	('29301', 'Spartanburg', 'SC'),
	('29302', 'Spartanburg', 'SC'),
	('29306', 'Spartanburg', 'SC'),
	('29730', 'Rock Hill', 'SC'),
	('29732', 'Rock Hill', 'SC'),
	('29715', 'Fort Mill', 'SC'),
	('29577', 'Myrtle Beach', 'SC'),
	('29572', 'Myrtle Beach', 'SC'),
	('29526', 'Conway', 'SC'),
	('29501', 'Florence', 'SC'),
	('29150', 'Sumter', 'SC'),
	('29801', 'Aiken', 'SC'),
	('29621', 'Anderson', 'SC'),
	('29631', 'Clemson', 'SC'),
	('29646', 'Greenwood', 'SC'),
	('29115', 'Orangeburg', 'SC'),
	('29902', 'Beaufort', 'SC'),
	('29928', 'Hilton Head Island', 'SC'),
	('36104', 'Montgomery', 'AL'),
	('99801', 'Juneau', 'AK'),
	('85004', 'Phoenix', 'AZ'),
	('72201', 'Little Rock', 'AR'),
	('95814', 'Sacramento', 'CA'),
	('90012', 'Los Angeles', 'CA'),
	('80202', 'Denver', 'CO'),
	('06103', 'Hartford', 'CT'),
	('19901', 'Dover', 'DE'),
	('20001', 'Washington', 'DC'),
	('32301', 'Tallahassee', 'FL'),
	('33130', 'Miami', 'FL'),
	('30303', 'Atlanta', 'GA'),
	('30901', 'Augusta', 'GA'),
	('96813', 'Honolulu', 'HI'),
	('83702', 'Boise', 'ID'),
	('62701', 'Springfield', 'IL'),
	('60601', 'Chicago', 'IL'),
	('46204', 'Indianapolis', 'IN'),
	('50309', 'Des Moines', 'IA'),
	('66603', 'Topeka', 'KS'),
	('40601', 'Frankfort', 'KY'),
	('70801', 'Baton Rouge', 'LA'),
	('04330', 'Augusta', 'ME'),
	('21401', 'Annapolis', 'MD'),
	('02108', 'Boston', 'MA'),
	('48933', 'Lansing', 'MI'),
	('55101', 'Saint Paul', 'MN'),
	('39201', 'Jackson', 'MS'),
	('65101', 'Jefferson City', 'MO'),
	('59601', 'Helena', 'MT'),
	('68508', 'Lincoln', 'NE'),
	('89701', 'Carson City', 'NV'),
	('03301', 'Concord', 'NH'),
	('08608', 'Trenton', 'NJ'),
	('87501', 'Santa Fe', 'NM'),
	('12207', 'Albany', 'NY'),
	('10001', 'New York', 'NY'),
	('27601', 'Raleigh', 'NC'),
	('28202', 'Charlotte', 'NC'),
	('58501', 'Bismarck', 'ND'),
	('43215', 'Columbus', 'OH'),
	('73102', 'Oklahoma City', 'OK'),
	('97301', 'Salem', 'OR'),
	('17101', 'Harrisburg', 'PA'),
	('19102', 'Philadelphia', 'PA'),
	('02903', 'Providence', 'RI'),
	('57501', 'Pierre', 'SD'),
	('37201', 'Nashville', 'TN'),
	('78701', 'Austin', 'TX'),
	('77002', 'Houston', 'TX'),
	('84111', 'Salt Lake City', 'UT'),
	('05602', 'Montpelier', 'VT'),
	('23219', 'Richmond', 'VA'),
	('98501', 'Olympia', 'WA'),
	('98101', 'Seattle', 'WA'),
	('25301', 'Charleston', 'WV'),
	('53703', 'Madison', 'WI'),
	('82001', 'Cheyenne', 'WY'),
	('96799', 'Pago Pago', 'AS'),
	('96910', 'Hagatna', 'GU'),
	('96950', 'Saipan', 'MP'),
	('00901', 'San Juan', 'PR'),
	('00802', 'Charlotte Amalie', 'VI');

-- vendor payment categories (IRS Schedule C expense lines)
INSERT INTO ExpenseCategory (expenseCategoryId, expenseCategoryName) VALUES
	(1, 'Advertising'),
	(2, 'Car and Truck Expenses'),
	(3, 'Commissions and Fees'),
	(4, 'Contract Labor'),
	(5, 'Insurance'),
	(6, 'Legal and Professional Services'),
	(7, 'Office Expense'),
	(8, 'Rent or Lease'),
	(9, 'Repairs and Maintenance'),
	(10, 'Supplies'),
	(11, 'Travel'),
	(12, 'Utilities'),
	(13, 'Other');

-- next paycheck id, next check number, next ACH trace number
INSERT INTO SequenceNumber (id, checkId, checkNumber, directDepositTrace) VALUES (1, 1, 1001, 1);
