package model.form;

import base.Consts;
import base.StateEnum;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.EFileDataDao;
import dbaccess.VendorPaymentSumDTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.Form1099MiscBoxEnum;

import util.Utils;

import view.UiService;

/**
 * Builds a fixed-width 1099 electronic filing: one T record, then for each non-empty payment list
 * an A, its B records, a C and a K record, and finally one F record.
 */
public class EFile1099EditModel {
	private static Logger logger = LogManager.getLogger(W2W3FormEditModel.class);

	private List<VendorPaymentSumDTO> miscPayments = null;
	private List<VendorPaymentSumDTO> necPayments = null;
	private EFileDataDao eFileData = null;
	private EFW2SubmissionData submissionData = null;
	private CompanyDao company = null;
	private String fileName = null;
	private PrintWriter writer = null;
	/**
	 * Running control totals for the current payer group, one slot per amount position and the
	 * same length as the per-payee amounts array. They are reset before each A record, so the C
	 * and K records carry only that group's sums.
	 */
	private BigDecimal[] totals = {
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar,
			Consts.ZeroDollar
	};
	private int miscCount = 0;
	private int necCount = 0;

	public EFile1099EditModel() {
		company = GLB.COMPANY;
	}

	/**
	 * Must run before generateEF1099Form, which returns early while the lists or submission data
	 * are null. Record id 1 is reused if stored; otherwise defaults are copied from the company
	 * but not saved here.
	 */
	public EFileDataDao initSubmissionData() {
		this.eFileData = (EFileDataDao) DbService.getInstance()
				.findRecordById(EFileDataDao.class, 1);
		if (this.eFileData == null) {
			eFileData = new EFileDataDao();
			eFileData.setId(1);
			eFileData.setTransmitterTIN(company.getFederalEmployerIdNumber());
			eFileData.setSubmitterCompanyName(company.getCompanyName());
			eFileData.setSubmitterCompanyLocationAddress(company.getAddress2());
			eFileData.setSubmitterCompanyDeliveryAddress(company.getAddress1());
			eFileData.setSubmitterCompanyCity(company.getCity());
			eFileData.setSubmitterCompanyState(company.getState());
			eFileData.setSubmitterCompanyZipCode(company.getZipCode());
			eFileData.setContactEmail(company.getEmail());

			eFileData.setSubmitterName(company.getContactName());
			eFileData.setSubmitterLocationAddress(company.getAddress2());
			eFileData.setSubmitterDeliveryAddress(company.getAddress1());
			eFileData.setSubmitterCity(company.getCity());
			eFileData.setSubmitterState(company.getState());
			eFileData.setSubmitterZipCode(company.getZipCode());
			eFileData.setContactEmail(company.getEmail());

			eFileData.setContactName(company.getContactName());
			eFileData.setContactPhone(company.getPhoneNumber());
			eFileData.setContactFax(company.getFaxNumber());
			eFileData.setTerminatingBusiness(Boolean.FALSE);
		}
		this.submissionData = new EFW2SubmissionData();
		// Payments are summed over the whole tax year, 01/01 through 12/31 of Consts.taxyear.
		LocalDate begin = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
		LocalDate end = Utils.stringToLocalDate("12/31/" + Consts.taxyear);

		miscPayments = DbService.getInstance().findVendorPaymentSumMISC(begin, end);
		necPayments = DbService.getInstance().findVendorPaymentSumNEC(begin, end);
		return eFileData;
	}

	public EFileDataDao getEfData() {
		return eFileData;
	}

	public EFW2SubmissionData getSubmissionData() {
		return submissionData;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void generateEF1099Form() {

		// The run is skipped only when both lists are null; an empty list just yields no A/B/C/K
		// group.
		if ((necPayments == null && miscPayments == null) || (submissionData == null) || (eFileData == null)) {
			logger.warn("model for field data empty {} {} {}", necPayments, miscPayments, submissionData);
			return;
		}

		try {
			if (fileName != null && ! fileName.isEmpty()) {
				writer = new PrintWriter(fileName, StandardCharsets.US_ASCII);
			}
		} catch (IOException ioException) {
			logger.error("file not selected/created.");
		}
		
		
		// Also reached when opening the file throws, since writer is then never assigned.
		if (writer == null) {
			logger.info("User did not select a valid file name.");
			UiService.alert2("Aborting", "No file name selected, exiting now!");
			return;
		}

		//	Write Tranmitter T record
		writer.print("T");													//	1. Record Type
		writeField("2026", 4, true);									//	2. Payment year
		writeField(" ", 1, true);								//	3. Prior year data indicator
		writeField(Utils.filterDigits(eFileData.getTransmitterTIN()), 9, true);//	4. Transmitters TIN
		writeField(eFileData.getTransmitterControlCode(), 5, true);		//	5. Transmitters Control Code
		writeField(" ", 7, true);								//	6. Blank
		writeField(submissionData.isTest() ? "T" : " ", 1, true);//	7. Test file indicator
		writeField(" ", 1, true);								//	8. Foreign entity indicator

		writeField(eFileData.getSubmitterName(), 80, true);			//	9. 	First payer name line
		writeField(eFileData.getSubmitterCompanyName(), 80, true);	//	10. Second payer name line
		writeField(eFileData.getSubmitterCompanyDeliveryAddress(),40, true);//	11. Transmitter address line 1
		writeField(eFileData.getSubmitterCompanyCity(), 40, true);		//	12. Transmitter city name
		writeField(eFileData.getSubmitterCompanyState(), 2, true);		//	13. Transmitter state code
		writeField(Utils.filterDigits(eFileData.getSubmitterCompanyZipCode() + eFileData.getSubmitterCompanyZipCodeExt()), 9, true);//	14. Transmitter ZIP Code

		writeField(" ", 15, true);									//	15. Blank

		writeField(" ", 8, true);									//	16. Blank
		writeField(eFileData.getContactName(), 40, true);				//	17. Contact name
		writeField(Utils.formatPhoneNumber(eFileData.getContactPhone()), 15, true);//	18. Contact Phone
		writeField(eFileData.getContactEmail(), 50, false);				//	19. Contact email
		writeField(" ", 91, true);									//	20. Blank
		writeField("00000001", 8, true);							//	21. Record sequence number
		writeField(" ", 10, true);									//	22. Blank
		writeField("I", 1, true);									//	23. Name control
		writeField(" ", 40, true);									//	24. Blank
		writeField(" ", 40, true);									//	25. Foreign entity irs tin
		writeField(" ", 40, true);									//	26. Foreign governmental entity
		writeField(" ", 2, true);									//	27. Foreign entity country code
		writeField(" ", 9, true);									//	28. Foreign entity postal code
		writeField(" ", 40, true);									//	29. Foreign entity mailing address
		writeField(" ", 15, true);									//	30. Foreign entity phone number
		writeField(" ", 35, true);									//	31. Blank
		writeField(" ", 1, true);									//	32. Extension of time
		writeField(" ", 8, true);									//	33. Blank

		writer.println();

		// The T record took sequence 1. Each record takes the current value and post-increments
		// it, so after the last K record this holds the next unused number, which the F record
		// uses.
		int sequenceNumber = 2;
		if (miscPayments != null && miscPayments.size() > 0) {
			// Clears the sums so this group's C and K records do not include amounts from an
			// earlier group.
			for (int i = 0; i < totals.length; i++) {
				totals[i] = Consts.ZeroDollar;
			}
			writePayerRecord(Option.A, sequenceNumber++);

			int idx = 0;
			miscCount = 0;

			while (idx < miscPayments.size()) {
				// One call can consume several consecutive rows of the same vendor, so idx
				// advances by the returned row count. The counter therefore counts B records, not
				// rows.
				idx += writePayeeRecord(Option.A, idx, sequenceNumber++);
				miscCount++;
			}

			writeTotalRecord(miscCount, sequenceNumber++);
			writeFooterRecord(miscCount, sequenceNumber++);
		}

		if (necPayments != null && necPayments.size() > 0) {
			for (int i = 0; i < totals.length; i++) {
				totals[i] = Consts.ZeroDollar;
			}
			writePayerRecord(Option.NE, sequenceNumber++);

			int idx = 0;
			necCount = 0;

			while (idx < necPayments.size()) {
				idx += writePayeeRecord(Option.NE, idx, sequenceNumber++);
				necCount++;
			}

			writeTotalRecord(necCount, sequenceNumber++);
			writeFooterRecord(necCount, sequenceNumber++);
		}

		//	Write Final Record
		writeRaw("F");																//	01 Record Type
		// Counts A records written: 0, 1 or 2 depending on which lists had rows.
		writeRaw(Utils.IntToString((miscPayments != null && miscPayments.size() > 0 ? 1 : 0) + (necPayments != null && necPayments.size() > 0 ? 1 : 0), 8));	//	02 Total payees reporting
		writeRaw("000000000000000000000");											//	03 Zeroes
		writeField(" ", 19, true);													//	04 Blanks
		// Total number of B records across both groups.
		writeRaw(Utils.IntToString(miscCount + necCount, 8));						//	05 Return count
		writeField(" ", 442, true);													//	06 Blanks
		writeRaw(Utils.IntToString(sequenceNumber, 8));								//	07 Record sequence number
		writeField(" ", 241, true);													//	08 Blanks
		writer.println();

		writer.close();
	}

	/*
	 * Writes Payer 'A' record.
	 */
	private void writePayerRecord(Option option, int sequenceNumber) {

		writer.print("A");																//	01 Record Type
		writer.print("2026");															//	02 Payment Year
		writer.print(" ");																//	03
		writeField(" ", 5, true);														//	04 Blank
		writeField(Utils.filterDigits(company.getFederalEmployerIdNumber()), 9, true);	//	05 Business Tax Id Number
		writeField(toNameControl(company.getContactLastName()), 4, true);				//	06 Name Control
		writer.print( submissionData.isTerminating() ? "1" : " " );						//	07 Last Filing Indicator
		writeField(option.name(), 2, true);												//	08 Type of Return Primary
		writeField(getTypeCodes(option), 18, true);										//	09 Amount Codes
		writeField(" ", 6, true);														//	10 Blanks
		writeField(" ", 1, true);														//	11 Foreign Entity Indicator
		writeField(company.getCompanyName(),80, true);									//	12 Payer Name
		writeField("0", 1, true);														//	13 Transfer Agent Indicator
		writeField(company.getAddress1(),40, true);										//	14 Payer Address (AddressLine1) 1B
		writeField(company.getCity(),40, true);											//	15 Payer Address (City) 1C
		writeField(company.getState(),2, true);											//	16 Payer Address (State) 1D
		writeField(Utils.formatZipCode(company.getZipCode()) + Utils.formatZipCodeExt(company.getZipCode()),9, true);//	17. Payer ZIP Code

		writeField(Utils.formatPhoneNumber(company.getPhoneNumber()), 15, true);		//	20. Payer Contact Phone
		writeField(" ", 260, true);														//	21. blank

		writeRaw(Utils.IntToString(sequenceNumber, 8));									//	22. Record Sequence Number
		writeField(" ", 241, true);														//	23. blank

		writer.println();
	}


	/*
	 * Writes Payee "B" record.
	 */
	private int writePayeeRecord(Option option, int index, int sequenceNumber) {

		List<VendorPaymentSumDTO> list;
		if (option == Option.A) {
			list = miscPayments;
		} else {
			list = necPayments;
		}
		VendorPaymentSumDTO payment = list.get(index);

		writer.print("B");											//	01 Record Type
		writer.print("2026");										//	02 Payment year
		writeField(" ", 1, true);							//	03 Corrected return indicator
		writeField(toNameControl(payment.getLastName()), 4, true);	//	04 Name Control
		writeField(" ", 1, true);							//	05 Type of TIN
		writeField(Utils.filterDigits(payment.getVendorTaxId()), 9, true);//	06 Payee TIN
		writeField(Utils.filterDigits(payment.getVendorTaxId() + payment.getVendorId()), 20, true); //07 Payee account number (optional)
		writeField(company.getFedW3EstablishmentNumber(), 4, true);	//	08 Payer rec office code (optional = FedW3EstablishmentNumber)
		writeField(" ", 10, true);							//	09 Blank

		BigDecimal[] amounts = {
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar,
				Consts.ZeroDollar
		};

		int count = 0;
		int pos;
		// Box positions outside 0..17 are dropped, so such a row adds nothing to the record or the
		// totals but is still counted as consumed.
		if ((pos = Form1099MiscBoxEnum.valueOf2(payment.getForm1099Box()).pos) >= 0 && pos < amounts.length) {
			amounts[pos] = payment.getTotalAmount();
		}
		count++;
		//	Collect the following rows of the same vendor into this payee record
		for (int i = index + 1; i < list.size(); i++) {
			VendorPaymentSumDTO dto = list.get(i);
			if (! Objects.equals(payment.getVendorId(), dto.getVendorId())) {
				break;
			}
			if ((pos = Form1099MiscBoxEnum.valueOf2(dto.getForm1099Box()).pos) >= 0 && pos < amounts.length) {
				amounts[pos] = dto.getTotalAmount();
			}
			count++;
		}
		// Emits all 18 amounts as 12-character strings and adds each to the matching slot of the
		// group totals.
		for (int i = 0; i < amounts.length; i++) {
			writeRaw(Utils.CurrencyToIntString(amounts[i], 12));//	PaymentAmounts
			totals[i] = totals[i].add(amounts[i]);
		}

		writeField(" ", 16, true);											//	Blanks
		writeField(" ", 1, true);										//	Foreign Entity Indicator
		writeField(payment.getVendorOfficialName(), 40, true);			//	Payee Name
		writeField(payment.getCompanyName(), 40, true);					//	Payee Second Name or Business
		writeField(payment.getAddressLine1(), 40, true);				//	Payee Address AddressLine1
		writeField(" ", 40, true);										//	Payee Second Address - Blank
		writeField(payment.getCity(), 40, true);						//	Payee Address City
		writeField(payment.getState(), 2, true);						//	Payee State
		writeField(Utils.formatZipCode(payment.getZipCode()), 9, true);	//	Payee Zip Code
		writeField(" ", 1, true);										//	Blank

		writeRaw(Utils.IntToString(sequenceNumber, 8));					//	RecordSequenceNumber
		writeField(" ", 36, true);										//	Blanks

		// The two branches differ only in the direct sales flag: A spends 1 + 114 characters where
		// NE uses 115 blanks, so both records keep the same length.
		if (option == Option.A) {
			writeField(" ", 1, true);										//	Blank (termination)
			writeField(" ", 2, true);										//	country code
			writeField(" ", 1, true);										//	Second TIN notice received (optional)
			writeField(" ", 1, true);										//	Direct sales >$5000
			writeField(" ", 114, true);										//	Blanks
			writeField(" ", 60, true);										//	special data
			writeField("000000000000", 12, true);							//	Foreign Country Tax Withheld
			writeField("000000000000", 12, true);							//	Local Tax Withheld
			writeField(StateEnum.getCode(company.getState()), 2, true);		//	State
		} else {
			writeField(" ", 1, true);										//	Blank (termination)
			writeField(" ", 2, true);										//	country code
			writeField(" ", 1, true);										//	Second TIN notice received (optional)
			writeField(" ", 115, true);										//	Blanks
			writeField(" ", 60, true);										//	Blanks
			writeField("000000000000", 12, true);							//	Foreign Country Tax Withheld
			writeField("000000000000", 12, true);							//	Local Tax Withheld
			writeField(StateEnum.getCode(company.getState()), 2, true);		//	State
		}

		writer.println();

		return count;
	}

	/*
	 * Writes Total "C" record.
	 */
	private void writeTotalRecord(int count, int sequenceNumber) {

		writeRaw("C");													//	01 Record Type
		writeRaw(Utils.IntToString(count, 8));							//	02 Number of payees (optional)
		writeField(" ", 6, true);						//	03 Blanks

		for (int i = 0; i < totals.length; i++) {
			writeRaw(Utils.CurrencyToIntString(totals[i], 18));//	Control Totals
		}

		writeField(" ", 160, true);										//	Blanks
		
		writeRaw(Utils.IntToString(sequenceNumber, 8));				//	RecordSequenceNumber
		writeField(" ", 241, true);										//	Blanks

		writer.println();
	}

	/*
	 * Writes Footer "K" record.
	 */
	private void writeFooterRecord(int count, int sequenceNumber) {

		writeRaw("K");													//	01 Record Type
		writeRaw(Utils.IntToString(count, 8));							//	02 Number of payees
		writeField(" ", 6, true);						//	03 Blanks

		for (int i = 0; i < totals.length; i++) {
			writeRaw(Utils.CurrencyToIntString(totals[i], 18));//	Control Totals
		}

		writeField(" ", 160, true);										//	Blanks
		writeRaw(Utils.IntToString(sequenceNumber, 8));				//	RecordSequenceNumber
		writeField(" ", 199, true);										//	Blanks
		writeRaw("000000000000000000");									//	Foreign Total
		writeRaw("000000000000000000");									//	State Total
		writeField(" ", 4, true);										//	Blanks
		writeField(StateEnum.getCode(company.getState()), 2, true);		//	State
		
		writer.println();
	}
	
	private void writeRaw(String text) {
		writer.print(text);
	}

	/**
	 * Writes exactly len characters: "%-N.Ns" left-justifies, pads with spaces and truncates. For
	 * example ("abc", 5) gives "ABC  " and ("abcdef", 4) gives "ABCD". Null becomes all blanks.
	 * The uppercasing only applies when format is true.
	 */
	private void writeField(String text, int len, boolean format) {
		if (text == null) {
			text = "";
		}
		if (format) {
			text = text.toUpperCase();
		}
		String value = String.format("%-"+len+"."+len+"s", text);
		writer.print(value);
	}

	/**
	 * Drops characters outside the bracketed class and returns the first four that remain. Null,
	 * empty or anything shorter than four characters after filtering gives a single blank, which
	 * writeField pads to four blanks.
	 */
	private static String toNameControl(String lastName) {
		if (Utils.isEmpty(lastName)) {
			return " ";
		}
		lastName = lastName.replaceAll("[^a-z,A-Z,0-9\\-]", "");
		if (lastName.length() >= 4) {
			return lastName.substring(0, 4);
		}
		return " ";
	}

	/**
	 * Amount code string for the A record, left-justified into its 18-character field by
	 * writeField.
	 */
	private static String getTypeCodes(Option option) {
		if (Objects.equals(option, Option.A)) {
			return "1234568ABCDEFG";
		} else if (Objects.equals(option, Option.NE)) {
			return "14";
		} else {
			return " ";
		}
	}
}
