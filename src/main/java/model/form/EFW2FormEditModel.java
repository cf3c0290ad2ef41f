/*
 * Writes an SSA EFW2 wage file for the selected employees. initSubmissionData() must run first: it
 * loads, or builds from the company, the EFileDataDao with id 1 and starts a new
 * EFW2SubmissionData. After setFileName, generateEFW2Form streams an RA and an RE record, then an
 * RW per employee plus an RS when the employee has state data, and ends with RT and RF. An
 * EFW2Total collects the RW amounts as they are written, so RT and RF hold the figures of the
 * records actually written. Each record is built field by field in a Rec, which rejects any record
 * that is not 512 characters long.
 */
package model.form;

import base.Consts;
import base.EmployerKind;
import base.EmploymentCode;
import base.StateEnum;
import base.TaxJurisdictionCode;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.EFileDataDao;
import dbaccess.EmployeeDao;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.List;

import javafx.collections.ObservableList;

import model.EmployeeModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.W2FormFieldData;

import util.Utils;

import view.UiService;

// SSA EFW2 file (Publication 42-007, "Specifications for Filing Forms W-2 Electronically", tax year 2026):
// RA, RE, RW (+ RS for a state with data) per employee, RT, RF; 512-character records ending in CR/LF
public class EFW2FormEditModel {
	private static final Logger logger = LogManager.getLogger(EFW2FormEditModel.class);

	/**
	 * Appended raw into the four-character tax-year field, so only a four-digit year keeps the RE
	 * record at 512 characters.
	 */
	private static final String YEAR = String.valueOf(Consts.taxyear);
	private static final int LENGTH = 512;

	private W2W3FormEditModel editModel;
	private ObservableList<EmployeeModel> employees;
	private CompanyDao company;
	/**
	 * Null until initSubmissionData runs; submitterRecord and the final save both dereference it.
	 */
	private EFileDataDao eFileData = null;
	private EFW2SubmissionData submissionData = null;
	private String fileName = null;

	public EFW2FormEditModel(W2W3FormEditModel editModel, ObservableList<EmployeeModel> selectedEmployees) {
		this.editModel = editModel;
		this.employees = selectedEmployees;
		// Taken once here; a later GLB.init() does not change the company this instance writes.
		this.company = GLB.COMPANY;
	}

	public EFileDataDao initSubmissionData() {
		eFileData = DbService.getInstance().findRecordById(EFileDataDao.class, 1);
		if (eFileData == null) {
			// A new record is saved only by the updateRecord call at the end of a successful
			// generateEFW2Form.
			eFileData = new EFileDataDao();
			eFileData.setId(1);
			eFileData.setTransmitterTIN(company.getFederalEmployerIdNumber());
			eFileData.setSubmitterCompanyName(company.getCompanyName());
			// Address2 is the location address and Address1 the delivery address, the same mapping
			// used in the RE record and in the employee block.
			eFileData.setSubmitterCompanyLocationAddress(company.getAddress2());
			eFileData.setSubmitterCompanyDeliveryAddress(company.getAddress1());
			eFileData.setSubmitterCompanyCity(company.getCity());
			eFileData.setSubmitterCompanyState(company.getState());
			eFileData.setSubmitterCompanyZipCode(company.getZipCode());

			eFileData.setSubmitterName(company.getContactName());
			eFileData.setSubmitterLocationAddress(company.getAddress2());
			eFileData.setSubmitterDeliveryAddress(company.getAddress1());
			eFileData.setSubmitterCity(company.getCity());
			eFileData.setSubmitterState(company.getState());
			eFileData.setSubmitterZipCode(company.getZipCode());

			eFileData.setContactName(company.getContactName());
			eFileData.setContactPhone(company.getPhoneNumber());
			eFileData.setContactFax(company.getFaxNumber());
			eFileData.setContactEmail(company.getEmail());
			eFileData.setTerminatingBusiness(Boolean.FALSE);
		}
		// Replaced on every call, so any resubmission or terminating choices made earlier are
		// dropped.
		submissionData = new EFW2SubmissionData();
		return eFileData;
	}

	public EFW2SubmissionData getSubmissionData() {
		return submissionData;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void generateEFW2Form() throws IOException {
		// With no file name the user is alerted and nothing is written or saved.
		if (Utils.isEmpty(fileName)) {
			logger.info("User did not select a valid file name.");
			UiService.alert2("Aborting", "No file name selected, exiting now!");
			return;
		}

		EFW2Total total = new EFW2Total();
		// try-with-resources closes the file on every path. If a write fails the exception
		// propagates, a partial file stays on disk and eFileData is not saved.
		try (Writer writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.US_ASCII)) {
			write(writer, submitterRecord());
			write(writer, employerRecord());
			for (EmployeeModel employeeModel : employees) {
				EmployeeDao employee = employeeModel.getDao();
				W2FormFieldData w2 = editModel.getherW2FormData(employee);
				write(writer, wageRecord(employee, w2, total));
				String state = w2.getBox15State();
				// An RS is written only when the box 15 state maps to a non-empty code and
				// Utils.isEmpty is false for the state wages or the state income tax.
				if (!StateEnum.getCode(state).isEmpty()
						&& (!Utils.isEmpty(amount(w2.getStateWagesStr())) || !Utils.isEmpty(amount(w2.getStateIncomeTaxStr())))) {
					write(writer, stateRecord(employee, w2, state));
				}
			}
			// Written after the loop so the totals cover every RW. RF receives the same RW count.
			write(writer, totalRecord(total));
			write(writer, finalRecord(total.getNumberOfW2s()));
		}
		logger.info("EFW2 file {} written with {} RW records", fileName, total.getNumberOfW2s());
		// Reached only after the writer has closed without an exception.
		DbService.getInstance().updateRecord(eFileData);
	}

	// RA: submitter
	private String submitterRecord() {
		EFileDataDao d = eFileData;
		Rec r = new Rec("RA");
		// num keeps the rightmost 9 digits and left-fills shorter values with zeros.
		r.num(Utils.filterDigits(d.getTransmitterTIN()), 9);			// 3-11 submitter EIN
		r.text(d.getBsoUserId(), 8);									// 12-19 BSO user ID
		r.blank(4);														// 20-23 software vendor code
		r.blank(5);														// 24-28
		r.raw(submissionData.isResubmit() ? "1" : "0");					// 29 resub indicator
		// Blanks fill the WFID field unless this is a resubmission.
		r.text(submissionData.isResubmit() ? submissionData.getWfid() : "", 6);	// 30-35 resub WFID
		r.raw("98");													// 36-37 software code: in-house program
		r.text(d.getSubmitterCompanyName(), 57);						// 38-94 company name
		r.text(d.getSubmitterCompanyLocationAddress(), 22);				// 95-116
		r.text(d.getSubmitterCompanyDeliveryAddress(), 22);				// 117-138
		r.text(d.getSubmitterCompanyCity(), 22);						// 139-160
		r.text(d.getSubmitterCompanyState(), 2);						// 161-162
		r.zip(d.getSubmitterCompanyZipCode(), d.getSubmitterCompanyZipCodeExt());	// 163-171
		r.blank(5 + 23 + 15 + 2);										// 172-216 blank, foreign address, country
		r.text(d.getSubmitterName(), 57);								// 217-273 submitter name
		r.text(d.getSubmitterLocationAddress(), 22);					// 274-295
		r.text(d.getSubmitterDeliveryAddress(), 22);					// 296-317
		r.text(d.getSubmitterCity(), 22);								// 318-339
		r.text(d.getSubmitterState(), 2);								// 340-341
		r.zip(d.getSubmitterZipCode(), d.getSubmitterZipCodeExt());		// 342-350
		r.blank(5 + 23 + 15 + 2);										// 351-395
		r.text(d.getContactName(), 27);									// 396-422
		r.text(Utils.filterDigits(d.getContactPhone()), 15);			// 423-437
		r.text(Utils.filterDigits(d.getContactPhoneExt()), 5);			// 438-442
		r.blank(3);														// 443-445
		// mail drops spaces and non-ASCII characters and keeps the letter case, unlike text.
		r.mail(d.getContactEmail(), 40);								// 446-485
		r.blank(3);														// 486-488
		r.text(Utils.filterDigits(d.getContactFax()), 10);				// 489-498
		r.blank(1);														// 499
		r.raw("L");														// 500 preparer code: self-prepared
		r.blank(12);													// 501-512
		return r.done();
	}

	// RE: employer
	private String employerRecord() {
		Rec r = new Rec("RE");
		r.raw(YEAR);													// 3-6 tax year
		r.blank(1);														// 7 agent indicator
		r.num(Utils.filterDigits(company.getFederalEmployerIdNumber()), 9);	// 8-16 EIN
		r.blank(9);														// 17-25 agent for EIN
		r.raw(submissionData.isTerminating() ? "1" : "0");				// 26 terminating business
		// text upper-cases the value and cuts or blank-fills it to 4.
		r.text(company.getFedW3EstablishmentNumber(), 4);				// 27-30 establishment number
		r.text(Utils.filterDigits(company.getFedW3OtherEinUsedThisYear()), 9);	// 31-39 other EIN
		r.text(company.getCompanyName(), 57);							// 40-96
		r.text(company.getAddress2(), 22);								// 97-118 location address
		r.text(company.getAddress1(), 22);								// 119-140 delivery address
		r.text(company.getCity(), 22);									// 141-162
		r.text(company.getState(), 2);									// 163-164
		r.zip(company.getZipCode(), null);								// 165-173
		// The company stores the description; code() maps it back to the letter, with "N" when
		// nothing matches.
		r.raw(code(EmployerKind.values(), EmployerKind.getDescriptions(), company.getKindOfEmployer(), "N"));	// 174
		r.blank(4 + 23 + 15 + 2);										// 175-218 blank, foreign address, country
		r.raw(code(EmploymentCode.values(), EmploymentCode.getDescriptions(), company.getEmploymentCode(), "R"));	// 219
		String jurisdiction = code(TaxJurisdictionCode.values(), TaxJurisdictionCode.getDescriptions(), company.getTaxJurisdictionCode(), "R");
		// The letter R is written as a blank, and any other jurisdiction letter is written as is.
		r.raw(jurisdiction.equals(TaxJurisdictionCode.R.name()) ? " " : jurisdiction);	// 220 blank for Form W-2
		r.raw("0");														// 221 third-party sick pay
		r.text(company.getContactName(), 27);							// 222-248
		r.text(Utils.filterDigits(company.getPhoneNumber()), 15);		// 249-263
		r.blank(5);														// 264-268 phone extension
		r.text(Utils.filterDigits(company.getFaxNumber()), 10);			// 269-278
		r.mail(company.getEmail(), 40);									// 279-318
		r.blank(194);													// 319-512
		return r.done();
	}

	// RW: one employee's W-2
	private String wageRecord(EmployeeDao employee, W2FormFieldData w2, EFW2Total total) {
		// Each amount is parsed from the W-2 display text, and a blank or unparseable value
		// becomes zero.
		BigDecimal wages = amount(w2.getWagesStr());
		BigDecimal fedTax = amount(w2.getFederalTaxWithheldStr());
		BigDecimal ssWages = amount(w2.getSocialSecurityWagesStr());
		BigDecimal ssTax = amount(w2.getSocialSecurityTaxWithheldStr());
		BigDecimal mcWages = amount(w2.getMedicareWagesStr());
		BigDecimal mcTax = amount(w2.getMedicareTaxWithheldStr());
		BigDecimal ssTips = amount(w2.getSocialSecurityTipsStr());
		BigDecimal depCare = amount(w2.getDependentCareBenifitsStr());
		BigDecimal nonQualified = amount(w2.getNonqualifiedPlansStr());

		// The totals are updated before the record is built; a failure in done() aborts the whole
		// file anyway.
		total.addNumberOfW2s();
		total.addWages(wages);
		total.addFederalTaxWithheld(fedTax);
		total.addSocialSecurityWages(ssWages);
		total.addSocialSecurityTaxWithheld(ssTax);
		total.addMedicareWages(mcWages);
		total.addMedicareTaxWithheld(mcTax);
		total.addSocialSecurityTips(ssTips);
		// The running total is read back through amount(), so an unset total counts as zero before
		// depCare is added.
		total.setDependentCareBenifits(amount(total.getDependentCareBenifits()).add(depCare));
		total.setNonqualifiedPlans(amount(total.getNonqualifiedPlans()).add(nonQualified));

		Rec r = new Rec("RW");
		employee(r, employee);											// 3-187
		r.money(wages, 11);												// 188-198
		r.money(fedTax, 11);											// 199-209
		r.money(ssWages, 11);											// 210-220
		r.money(ssTax, 11);												// 221-231
		r.money(mcWages, 11);											// 232-242
		r.money(mcTax, 11);												// 243-253
		r.money(ssTips, 11);											// 254-264
		r.blank(11);													// 265-275
		r.money(depCare, 11);											// 276-286
		// zeros(5, 11) writes 55 zeros, five 11-character fields.
		r.zeros(5, 11);													// 287-341 codes D, E, F, G, H
		r.blank(11);													// 342-352
		r.zeros(2, 11);													// 353-374 section 457 plans, code W
		r.money(nonQualified, 11);										// 375-385 nonqualified plans not section 457
		r.zeros(1, 11);													// 386-396 code Q
		r.blank(11);													// 397-407
		r.zeros(7, 11);													// 408-484 codes C, V, Y, AA, BB, DD, FF
		r.blank(1);														// 485
		// The box 13 checkboxes become "1" or "0".
		r.raw(w2.getBox13StatutoryEmployee() ? "1" : "0");				// 486
		r.blank(1);														// 487
		r.raw(w2.getBox13RetirementPlan() ? "1" : "0");					// 488
		r.raw(w2.getBox13ThirdPartySickPay() ? "1" : "0");				// 489
		r.blank(23);													// 490-512
		return r.done();
	}

	// RS: state income tax data of one employee
	private String stateRecord(EmployeeDao employee, W2FormFieldData w2, String state) {
		// The caller has already checked that this code is non-empty. It is appended raw twice, so
		// it has to be two characters.
		String stateCode = StateEnum.getCode(state);
		Rec r = new Rec("RS");
		r.raw(stateCode);												// 3-4 state code
		r.blank(5);														// 5-9 taxing entity code
		employee(r, employee);											// 10-194
		r.blank(2 + 6);													// 195-202 optional code, reporting period
		r.zeros(2, 11);													// 203-224 unemployment wages
		r.blank(2 + 8 + 8 + 5);											// 225-247 weeks, dates, blank
		// Everything except letters and digits is stripped before text() upper-cases and pads,
		// e.g. "12-345/6" becomes "123456".
		r.text(Utils.show(w2.getBox15StateEIN()).replaceAll("[^A-Za-z0-9]", ""), 20);	// 248-267 state employer account number
		r.blank(6);														// 268-273
		r.raw(stateCode);												// 274-275
		r.money(amount(w2.getStateWagesStr()), 11);						// 276-286
		r.money(amount(w2.getStateIncomeTaxStr()), 11);					// 287-297
		r.blank(10 + 1);												// 298-308 other state data, tax type code
		r.zeros(2, 11);													// 309-330 local wages and tax
		r.blank(7 + 75 + 75 + 25);										// 331-512
		return r.done();
	}

	// RT: totals of the RW records
	private String totalRecord(EFW2Total total) {
		Rec r = new Rec("RT");
		// The RW count is zero-filled to 7 digits, e.g. 42 becomes "0000042".
		r.num(String.valueOf(total.getNumberOfW2s()), 7);				// 3-9
		// RT money fields are 15 wide, where the RW fields are 11.
		r.money(amount(total.getWages()), 15);							// 10-24
		r.money(amount(total.getFederalTaxWithheld()), 15);				// 25-39
		r.money(amount(total.getSocialSecurityWages()), 15);			// 40-54
		r.money(amount(total.getSocialSecurityTaxWithheld()), 15);		// 55-69
		r.money(amount(total.getMedicareWages()), 15);					// 70-84
		r.money(amount(total.getMedicareTaxWithheld()), 15);			// 85-99
		r.money(amount(total.getSocialSecurityTips()), 15);				// 100-114
		r.blank(15);													// 115-129
		r.money(amount(total.getDependentCareBenifits()), 15);			// 130-144
		r.zeros(5, 15);													// 145-219 codes D, E, F, G, H
		r.blank(15);													// 220-234
		r.zeros(2, 15);													// 235-264 section 457 plans, code W
		r.money(amount(total.getNonqualifiedPlans()), 15);				// 265-279
		r.zeros(9, 15);													// 280-414 Q, DD, C, sick pay tax, V, Y, AA, BB, FF
		r.blank(98);													// 415-512
		return r.done();
	}

	// RF: final
	private static String finalRecord(int numberOfRW) {
		Rec r = new Rec("RF");
		r.blank(5);														// 3-7
		// The same RW count is written again, here 9 digits wide.
		r.num(String.valueOf(numberOfRW), 9);							// 8-16
		r.blank(496);													// 17-512
		return r.done();
	}

	// SSN, name and address block shared by RW (3-187) and RS (10-194)
	private static void employee(Rec r, EmployeeDao e) {
		String ssn = Utils.filterDigits(e.getSocialSecurityNumber());
		// An SSN that does not have exactly 9 digits after filtering is written as nine zeros. For
		// example, "12345" becomes "000000000".
		r.raw(ssn.length() == 9 ? ssn : "000000000");
		r.text(e.getFirstName(), 15);
		r.text(e.getMiddleName(), 15);
		r.text(e.getLastName(), 20);
		r.blank(4);														// suffix
		r.text(e.getAddress2(), 22);									// location address
		r.text(e.getAddress1(), 22);									// delivery address
		r.text(e.getCity(), 22);
		r.text(e.getState(), 2);
		r.zip(e.getZipCode(), null);
		r.blank(5 + 23 + 15 + 2);										// blank, foreign address, country
	}

	/**
	 * Every record ends with CR/LF.
	 */
	private static void write(Writer writer, String record) throws IOException {
		writer.write(record);
		writer.write("\r\n");
	}

	// amount text of the W-2 data ("1,234.50" or "$1,234.50"); blank is zero
	private static BigDecimal amount(String text) {
		// Utils.stringToAmount returning null, as for blank text, becomes ZeroDollar.
		BigDecimal value = Utils.stringToAmount(text);
		return value == null ? Consts.ZeroDollar : value;
	}

	// code letter (enum name) of a company setting stored as its description
	private static String code(Enum<?>[] values, List<String> descriptions, String stored, String dflt) {
		// descriptions and values must be in the same order, because an index into one selects the
		// other.
		int i = descriptions.indexOf(stored);
		if (i >= 0) {
			return values[i].name();
		}
		for (Enum<?> e : values) {
			// Falls back to the trimmed stored text read as an enum name ignoring case, e.g. "r"
			// gives "R". With no match the default is returned.
			if (e.name().equalsIgnoreCase(Utils.show(stored).trim())) {
				return e.name();
			}
		}
		return dflt;
	}

	/**
	 * Builds one record by appending fields in order, with no positions. Changing a width shifts
	 * every later field, and done() catches a wrong total length.
	 */
	private static final class Rec {
		private final StringBuilder sb = new StringBuilder(LENGTH);

		Rec(String id) {
			sb.append(id);
		}

		void raw(String s) {
			sb.append(s);
		}

		void blank(int len) {
			sb.append(" ".repeat(len));
		}

		// left-justified upper-case ASCII, cut or blank-filled to len
		void text(String s, int len) {
			// NFD splits accented letters and \p{M} removes the marks, so "José" becomes "JOSE"
			// once upper-cased.
			String t = Normalizer.normalize(Utils.show(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
			// Any remaining character outside printable ASCII becomes a space, so the field keeps
			// its width.
			pad(t.replaceAll("[^\\x20-\\x7E]", " ").toUpperCase(), len);
		}

		void mail(String s, int len) {
			pad(Utils.show(s).replaceAll("[^\\x21-\\x7E]", ""), len);
		}

		// right-justified, zero-filled digits
		void num(String digits, int len) {
			// Keeps the rightmost len characters, e.g. "1234567890" at length 9 gives "234567890".
			// It does not filter non-digits itself.
			String d = digits.length() > len ? digits.substring(digits.length() - len) : digits;
			sb.append("0".repeat(len - d.length())).append(d);
		}

		// cents, right-justified, zero-filled
		void money(BigDecimal value, int len) {
			// Delegates to Utils.CurrencyToIntString with the field width.
			sb.append(Utils.CurrencyToIntString(value, len));
		}

		void zeros(int fields, int len) {
			// Fills several adjacent fields of the same width, i.e. fields × len zeros.
			sb.append("0".repeat(fields * len));
		}

		void zip(String zip, String ext) {
			pad(Utils.formatZipCode(zip), 5);
			// An explicit extension wins, reduced to digits; otherwise the extension comes from
			// the zip itself. Either way it is cut or filled to 4.
			pad(Utils.isEmpty(ext) ? Utils.formatZipCodeExt(zip) : Utils.filterDigits(ext), 4);
		}

		private void pad(String s, int len) {
			// "%-5.5s" left-justifies and truncates, e.g. "ABCDEFG" gives "ABCDE" and "AB" gives
			// "AB" plus three blanks.
			sb.append(String.format("%-" + len + "." + len + "s", s));
		}

		String done() {
			if (sb.length() != LENGTH) {
				// The message names the record by its first two characters, e.g. "RW record has
				// 511 characters".
				throw new IllegalStateException(sb.substring(0, 2) + " record has " + sb.length() + " characters");
			}
			return sb.toString();
		}
	}
}
