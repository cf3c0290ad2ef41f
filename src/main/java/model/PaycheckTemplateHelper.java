/*
 * Stores one paycheck layout per company as indented JSON under the workspace's company Payroll
 * folder, and turns that layout into positioned check text for a PDF. readPaycheckTemplate falls
 * back to a top-of-page default, writing it out, when no file exists. savePaycheckTemplate writes
 * only when the model's unsaved flag is set, and clears the flag afterwards. setCHKITEM then
 * copies the model's coordinates, together with employee, paycheck and current-company data, onto
 * the statically reached CHKITEM entries; those entries keep that state until the next call and
 * are not drawn here.
 */
package model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import dbaccess.CompanyDao;
import dbaccess.EmployeeDao;
import dbaccess.PaycheckDao;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;

import pdf.CHKITEM;

import util.NumberToWords;
import util.UserSettings;
import util.Utils;

/**
 * Singleton class that reads, saves and lays out the paycheck template
 */
public class PaycheckTemplateHelper {
	private static PaycheckTemplateHelper instance = null;
	private static Logger logger = LogManager.getLogger(PaycheckTemplateHelper.class);
	
	private PaycheckTemplateHelper() {
		
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call; the private constructor leaves no other way to build one.
	 */
	public static PaycheckTemplateHelper getInstance() {
		if(instance == null ) {
			instance = new PaycheckTemplateHelper();
		} 
			
		return instance;
	}
	
	/**
	 * The path is <workspace>/<company name>/Payroll/paycheck_template.json, so each company in
	 * GLB.COMPANY gets its own template. It must stay in step with getPaycheckTemplateDir, which
	 * savePaycheckTemplate creates before writing.
	 */
	public String getPaycheckTemplateFileName() {
		return UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.COMPANY.getCompanyName() + File.separator +
				"Payroll" + File.separator +
				"paycheck_template.json";
		
	}
	
	public String getPaycheckTemplateDir() {
		return UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.COMPANY.getCompanyName() + File.separator +
				"Payroll";
		
	}
	
	/**
	 * True only for an existing regular file; a directory at that path counts as absent, so the
	 * default template is used.
	 */
	public boolean isPaycheckTemplateExist() {
	      File file = new File(getPaycheckTemplateFileName());
		  return file.isFile();
	}
	
	/**
	 * Returns the stored template, or a freshly saved top default when none exists, or null if the
	 * file cannot be read or parsed.
	 */
	public PaycheckTemplateModel readPaycheckTemplate() {
		if (!isPaycheckTemplateExist()) {
			PaycheckTemplateModel model = createDefaultTemplateTop();
			// The default's coordinate setters have already raised its unsaved flag, so this save
			// actually writes the file.
			savePaycheckTemplate(model);
			return model;			
		} 
		
		ObjectMapper mapper = new ObjectMapper();
		boolean isOk = true;
		// Lets files that carry properties this class lacks still load instead of failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			PaycheckTemplateModel model = mapper.readValue(new File(getPaycheckTemplateFileName()), PaycheckTemplateModel.class);
			// The width must lie in (0, 612], the letter page width in points; for example, a
			// stored 0 or 700 is replaced by 500.
			if (model.getAmtLineWidth() <= 0 || model.getAmtLineWidth() > PDRectangle.LETTER.getWidth()) {
				model.setAmtLineWidth(500);
				isOk = false;
			}
			// Deserialization runs the flag-raising setters for coordinates present in the file.
			// The flag is cleared only when nothing was corrected, so a repaired width still
			// counts as a pending change for the next save.
			if (isOk)
				model.setUnsaved(false);
			return model;
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}
		return null;
	}
	
	/**
	 * Writes only a non-null model flagged unsaved. Returns true after a successful write, and
	 * false when the write is skipped or fails; after a failure the flag stays set.
	 */
	public boolean savePaycheckTemplate(PaycheckTemplateModel model) {
		if (model == null || !model.isUnsaved()) {
			logger.info("Nothing to save - null or unchanged template");
			return false;
		}
		// Creates the Payroll folder and any missing parents so the write below has a directory to
		// land in.
		File file = new File(getPaycheckTemplateDir());
		if (!file.exists()) {
			file.mkdirs();
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		
		try {
			mapper.writeValue(new File(getPaycheckTemplateFileName()), model);
			// Cleared only after a successful write, so a failed attempt leaves the model eligible
			// for another save.
			model.setUnsaved(false);
			
		} catch (IOException e) {
			logger.error("Error writting paycheck template to file: " , e);
			return false;
		}
		return true;
	}
	
	/**
	 * Layout for a check at the top of a letter page, in PDF points counted up from the bottom
	 * edge. It also fills fixed bank, fractional, account and routing strings.
	 */
	public PaycheckTemplateModel createDefaultTemplateTop() {
		PaycheckTemplateModel model = new PaycheckTemplateModel();

		model.setAmtLineWidth(500);
		model.setPayDateX(501f); model.setPayDateY(725f);
		model.setNameX(84f); model.setNameY(690f);
		model.setNetPayX(490f); model.setNetPayY(692f);
		model.setDollarSignX(479); model.setDollarSignY(692f);
		model.setAmtLineX(35); model.setAmtLineY(667f);
		model.setDollarsX(542); model.setDollarsY(667f);
		model.setAddressX(70); model.setAddressY(640f);
		model.setPayPeriodX(81.5f); model.setPayPeriodY(579.5f);
		model.setSignatureFileName(null);
		model.setPosition("top");
		model.setSignatureX(450f); model.setSignatureY(600f);
		model.setSignatureHeight(28f); model.setSignatureWidth(76);
		model.setBankX(378f); model.setBankY(761f);
		model.setFractionalX(389f); model.setFractionalY(754f);
		model.setCheckNoX(560f); model.setCheckNoY( 757f);
		model.setMicrX(9f); model.setMicrY(561f);
		model.setPayerX(119f); model.setPayerY(755f);
		model.setPayerAddrX(125f); model.setPayerAddrY(746f);
		model.setPayToTheOrderX(26f); model.setPayToTheOrderY(695f);
		model.setVoidLineX(453f); model.setVoidLineY(640f);
		model.setSignLineX( 445f); model.setSignLineY( 594f);
		model.setMemoX(41.5f); model.setMemoY(579.5f);
		model.setBank("BANK OF AMERICA");
		model.setFractional("xx-xx/xxx");
		model.setAccountNo("1234567890");
		model.setRoutingNo("026009593");

		
		return model;
		
	}
	
	/**
	 * Keeps the X positions of the top layout and lowers every Y by 540 points; for example, pay
	 * date 725 becomes 185 and MICR 561 becomes 21. Apart from that, only the position string
	 * differs.
	 */
	public PaycheckTemplateModel createDefaultTemplateBottom() {
		PaycheckTemplateModel model = new PaycheckTemplateModel();

		model.setAmtLineWidth(500);
		model.setPayDateX(501f); model.setPayDateY(185);
		model.setNameX(84f); model.setNameY(150);
		model.setNetPayX(490f); model.setNetPayY(152);
		model.setDollarSignX(479); model.setDollarSignY(152);
		model.setAmtLineX(35); model.setAmtLineY(127);
		model.setDollarsX(542); model.setDollarsY(127);
		model.setAddressX(70); model.setAddressY(100);
		model.setPayPeriodX(81.5f); model.setPayPeriodY(39.5f);
		model.setSignatureFileName(null);
		model.setPosition("bottom");
		model.setSignatureX(450f); model.setSignatureY(60f);
		model.setSignatureHeight(28f); model.setSignatureWidth(76);
		model.setBankX(378f); model.setBankY(221f);
		model.setFractionalX(389f); model.setFractionalY(214f);
		model.setCheckNoX(560f); model.setCheckNoY( 217f);
		model.setMicrX(9f); model.setMicrY(21f);
		model.setPayerX(119f); model.setPayerY(215);
		model.setPayerAddrX(125f); model.setPayerAddrY(206);
		model.setPayToTheOrderX(26f); model.setPayToTheOrderY(155f);
		model.setVoidLineX(453f); model.setVoidLineY(100f);
		model.setSignLineX( 445f); model.setSignLineY( 54f);
		model.setMemoX(41.5f); model.setMemoY(39.5f);
		model.setBank("BANK OF AMERICA");
		model.setFractional("xx-xx/xxx");
		model.setAccountNo("1234567890");
		model.setRoutingNo("026009593");
		return model;
		
	}

	/**
	 * Fills the CHKITEM entries with text, fonts and positions for one paycheck and draws nothing.
	 * Fonts and sizes are fixed here rather than taken from the model's font-size fields. It
	 * throws IOException when the MICR font cannot be loaded.
	 */
	public void setCHKITEM(PaycheckTemplateModel model, EmployeeDao emp, PaycheckDao p, PDDocument doc) throws IOException {
		CompanyDao company = GLB.COMPANY;
		PDType1Font font = PDType1Font.COURIER;

		// The MICR font is loaded into the given document, so each PDDocument gets its own copy.
		PDTrueTypeFont micrfont = PDTrueTypeFont.load(doc, 
				getClass().getResourceAsStream("/fonts/MICR-Payroll4US.ttf"),
				Encoding.getInstance(COSName.WIN_ANSI_ENCODING));
		
		// Four payee lines: full name, both address lines passed through Utils.show, then city,
		// state and ZIP.
		List<String> list = List.of(emp.getFirstName() + " " + emp.getLastName(), 
				Utils.show(emp.getAddress1()),
				Utils.show(emp.getAddress2()),
				emp.getCity() + ", " + emp.getState() + " " + emp.getZipCode());
		
		CHKITEM.ADDRESS.setText(list);
		CHKITEM.ADDRESS.setPos(model.getAddressX(), model.getAddressY());
		
		// Amount in words: "<dollars> and <cents>/100", first letter capitalized
		String netPay = p.getNetPay().toString();
		// Splits the net pay's string form at the decimal point. For example, 1234.56 gives
		// dollars 1234 and cents "56", so the line is NumberToWords' text for 1234 followed by "
		// and 56/100". A value with no point, such as 1234, yields cents "00".
		String[] parts = netPay.split("\\.");
		int dollars = parts[0] != null && !parts[0].isEmpty() ? Integer.parseInt(parts[0]) : 0;
		String cents = parts.length != 1 && !parts[1].isEmpty() ? parts[1] : "00";
		String amountLine = NumberToWords.getWords(dollars) + " and " + cents + "/100";
		logger.debug("netpay line=" + amountLine);
		// Uppercases only the first character; the model's amtLineWidth is passed along with the
		// text.
		CHKITEM.AMTLINE.setText(amountLine.substring(0, 1).toUpperCase() + amountLine.substring(1), model.getAmtLineWidth());
		CHKITEM.AMTLINE.setPos(model.getAmtLineX(), model.getAmtLineY());

		CHKITEM.NAME.setFont(PDType1Font.HELVETICA_BOLD, 9);
		CHKITEM.NAME.setText(emp.getFirstName() + " " + emp.getLastName());
		CHKITEM.NAME.setPos(model.getNameX(), model.getNameY());
		
		CHKITEM.NETPAY.setFont(PDType1Font.HELVETICA_BOLD, 9);
		// Asterisks sit directly before the amount, e.g. **1234.56.
		CHKITEM.NETPAY.setText("**"+p.getNetPay());
		CHKITEM.NETPAY.setPos(model.getNetPayX(), model.getNetPayY());
		
		CHKITEM.DOLLARSIGN.setFont(PDType1Font.HELVETICA_BOLD, 10);
		CHKITEM.DOLLARSIGN.setText("$");
		CHKITEM.DOLLARSIGN.setPos(model.getDollarSignX(), model.getDollarSignY());
		
		CHKITEM.DOLLARS.setFont(PDType1Font.HELVETICA_BOLD, 9);
		CHKITEM.DOLLARS.setText("DOLLARS");
		CHKITEM.DOLLARS.setPos(model.getDollarsX(), model.getDollarsY());

		
		CHKITEM.PAYDATE.setText(Utils.localDateToString(p.getPayDate()));
		CHKITEM.PAYDATE.setPos(model.getPayDateX(), model.getPayDateY());
		
		// Begin and end dates are joined through their string forms, unlike the pay date, which
		// goes through Utils.localDateToString.
		CHKITEM.PAYPERIOD.setText("Pay Period: " + p.getBeginDate() + " - " + p.getEndDate());
		CHKITEM.PAYPERIOD.setPos(model.getPayPeriodX(), model.getPayPeriodY());
		
		CHKITEM.SIGNATURE.setPos(model.getSignatureX(),model.getSignatureY());
		// The box grows by padding on every side of the signature area. With the defaults 450,
		// 600, 76 and 28, it starts at (450-padding, 600-padding) and measures 76+2·padding by
		// 28+2·padding.
		CHKITEM.SIGNATURE.setRect(
				model.getSignatureX() - CHKITEM.SIGNATURE.padding, 
				model.getSignatureY()  - CHKITEM.SIGNATURE.padding, 
				model.getSignatureWidth() + 2*CHKITEM.SIGNATURE.padding, 
				model.getSignatureHeight() + 2*CHKITEM.SIGNATURE.padding);
		
		CHKITEM.PAYER.setFont(PDType1Font.HELVETICA_BOLD, 10);
		CHKITEM.PAYER.setText(company.getCompanyName());
		CHKITEM.PAYER.setPos(model.getPayerX(), model.getPayerY());
		
		CHKITEM.PAYERADDR.setFont(PDType1Font.HELVETICA, 8.5f);
		// Company block: both address lines, city/state/ZIP, then the phone number formatted for
		// display.
		CHKITEM.PAYERADDR.setText(List.of(Utils.show(company.getAddress1()),
				Utils.show(company.getAddress2()),
				company.getCity() + ", " + company.getState() + " " + company.getZipCode(),
				Utils.formatPhoneForDisplay(company.getPhoneNumber())));
		CHKITEM.PAYERADDR.setPos(model.getPayerAddrX(), model.getPayerAddrY());
		
		CHKITEM.BANK.setFont(PDType1Font.HELVETICA_BOLD, 8);
		CHKITEM.BANK.setText(model.getBank());
		CHKITEM.BANK.setPos(model.getBankX(), model.getBankY());
		
		CHKITEM.FRACTIONAL.setFont(PDType1Font.HELVETICA, 8);
		CHKITEM.FRACTIONAL.setText(model.getFractional());
		CHKITEM.FRACTIONAL.setPos(model.getFractionalX(), model.getFractionalY());
		
		CHKITEM.PAYTOTHEORDER.setFont(PDType1Font.HELVETICA, 8.6f);
		CHKITEM.PAYTOTHEORDER.setText(List.of("PAY TO THE", "ORDER  OF"));
		CHKITEM.PAYTOTHEORDER.setPos(model.getPayToTheOrderX(), model.getPayToTheOrderY());
		
		CHKITEM.VOIDLINE.setFont(PDType1Font.HELVETICA_BOLD, 7);
		CHKITEM.VOIDLINE.setText("VOID AFTER 90 DAYS");
		CHKITEM.VOIDLINE.setPos(model.getVoidLineX(), model.getVoidLineY());
		
		CHKITEM.SIGNLINE.setFont(PDType1Font.HELVETICA, 5.5f);
		CHKITEM.SIGNLINE.setText("AUTHORIZED SIGNATURE");
		CHKITEM.SIGNLINE.setPos(model.getSignLineX(), model.getSignLineY());
		
		CHKITEM.MEMO.setFont(PDType1Font.HELVETICA, 8.5f);
		CHKITEM.MEMO.setText("MEMO");
		CHKITEM.MEMO.setPos(model.getMemoX(), model.getMemoY());
		
		CHKITEM.CHECKNO.setFont(PDType1Font.HELVETICA_BOLD, 13);
		CHKITEM.CHECKNO.setText(""+p.getCheckNumber());
		CHKITEM.CHECKNO.setPos(model.getCheckNoX(), model.getCheckNoY());
		
		
		// A run of leading spaces, then "C00" and the check number, "C A", the routing number, "A
		// ", the account number and a closing "C". For example, check 1001 yields "...C001001C
		// A<routing>A <account>C", rendered in the MICR font loaded above.
		String nachaTransaction = "             C00" + p.getCheckNumber() + "C A" + model.getRoutingNo() + "A " + model.getAccountNo() + "C";
		CHKITEM.MICR.setText(nachaTransaction);
		CHKITEM.MICR.setFont(micrfont, 10);
		CHKITEM.MICR.setPos(model.getMicrX(), model.getMicrY());
		

		
		
	}

}
