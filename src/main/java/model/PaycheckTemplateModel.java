/*
 * Holds one paycheck layout: X/Y positions in PDF points for each printed item, the signature box
 * and image name, page position, font sizes, bank strings and a MICR print switch. Jackson maps it
 * to and from JSON through its getters and setters. An unsaved flag, kept out of the JSON, tells
 * the saver whether there is anything to write. Only the pay date, name, net pay, amount line,
 * address and pay period coordinate setters raise that flag.
 */
package model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Jackson builds instances through the implicit no-argument constructor, so adding a constructor
 * with parameters would require keeping one without.
 */
public class PaycheckTemplateModel{
	// paycheck amount
	private float   amtLineWidth;
	/**
	 * Coordinates are PDF user-space points with Y counted up from the page bottom; the defaults
	 * put a top check at about Y 561–761 and a bottom one at about 21–221.
	 */
	private float 	payDateX;
	private float 	payDateY;
	private float 	nameX;
	private float 	nameY;

	private float 	netPayX;
	private float 	netPayY;

	private float 	dollarSignX;
	private float 	dollarSignY;
	
	private float 	dollarsX;
	private float 	dollarsY;
	
	private float 	amtLineX;
	private float 	amtLineY;
	
	private float 	addressX;
	private float 	addressY;
	
	private float 	payPeriodX;
	private float 	payPeriodY;
	
	// signature parameters
	private float   signatureX;
	/**
	 * The box from signatureX/Y with this height and width is padded on all sides when the layout
	 * is built.
	 */
	private float   signatureY;
	private float   signatureHeight;
	private float   signatureWidth;
	/**
	 * Both default templates leave this null.
	 */
	private String  signatureFileName;
	
	// Paycheck position: top  or bottom
	private String position;
	
	/**
	 * These defaults apply to new instances and to files lacking these properties, and they are
	 * written back out through their getters.
	 */
	private float payerFontSize = 10 ; // adjust the font size as per your design
	private float payeeFontSize = 9 ; // adjust the font size as per your design
	private float bankFontSize = 8;
	private float micrFontSize = 10;
	
	// The following parameters are to replace bank info on template
	private float bankX;
	private float bankY;
	private float fractionalX;
	private float fractionalY;
	private float checkNoX;
	private float checkNoY;
	
	/**
	 * Positions the MICR line assembled from routingNo and accountNo.
	 */
	private float micrX;
	private float micrY;
	
	private float payerX;
	private float payerY;
	
	private float payerAddrX;
	private float payerAddrY;
	
	private float payToTheOrderX;
	private float payToTheOrderY;

	private float voidLineX;
	private float voidLineY;
	
	private float signLineX;
	private float signLineY;
	
	private float memoX;
	private float memoY;
	
	
	/**
	 * bank and fractional are printed as given near the top of the check; routingNo and accountNo
	 * are embedded in the MICR line.
	 */
	private String bank;
	private String fractional;
	private String accountNo;
	private String routingNo;
	
	/**
	 * Boxed so a file without printMICR loads as null, which isPrintMICR treats as false.
	 */
	private Boolean printMICR;
	
	/**
	 * Excluded from JSON, so it is neither written to the file nor restored from it. It starts
	 * false, but the flag-raising setters run by Jackson while reading set it.
	 */
	@JsonIgnore
	private boolean unsaved = false;

	public boolean isUnsaved() {
		return unsaved;
	}

	public void setUnsaved(boolean unsaved) {
		this.unsaved = unsaved;
	}

	public float getAmtLineWidth() {
		return amtLineWidth;
	}

	/**
	 * Unlike the coordinate setters below, this leaves unsaved alone, so changing only the width
	 * does not make savePaycheckTemplate write.
	 */
	public void setAmtLineWidth(float amtLineWidth) {
		this.amtLineWidth = amtLineWidth;
	}

	public float getPayDateX() {
		return payDateX;
	}

	/**
	 * Each of the twelve setters from here through setPayPeriodY raises unsaved before storing its
	 * value.
	 */
	public void setPayDateX(float payDateX) {
		this.unsaved = true;
		this.payDateX = payDateX;
	}

	public float getPayDateY() {
		return payDateY;
	}

	public void setPayDateY(float payDateY) {
		this.unsaved = true;
		this.payDateY = payDateY;
	}

	
	public float getNameX() {
		return nameX;
	}

	public void setNameX(float nameX) {
		this.unsaved = true;
		this.nameX = nameX;
	}

	public float getNameY() {
		return nameY;
	}

	public void setNameY(float nameY) {
		this.unsaved = true;
		this.nameY = nameY;
	}
	
	public float getNetPayX() {
		return netPayX;
	}

	public void setNetPayX(float netPayX) {
		this.unsaved = true;
		this.netPayX = netPayX;
	}

	public float getNetPayY() {
		return netPayY;
	}

	public void setNetPayY(float netPayY) {
		this.unsaved = true;
		this.netPayY = netPayY;
	}
	

	public float getAmtLineX() {
		return amtLineX;
	}

	public void setAmtLineX(float amtLineX) {
		this.unsaved = true;
		this.amtLineX = amtLineX;
	}

	public float getAmtLineY() {
		return amtLineY;
	}

	public void setAmtLineY(float amtLineY) {
		this.unsaved = true;
		this.amtLineY = amtLineY;
	}

	public float getAddressX() {
		return addressX;
	}

	public void setAddressX(float addressX) {
		this.unsaved = true;
		this.addressX = addressX;
	}

	public float getAddressY() {
		return addressY;
	}

	public void setAddressY(float addressY) {
		this.unsaved = true;
		this.addressY = addressY;
	}

	public float getPayPeriodX() {
		return payPeriodX;
	}

	public void setPayPeriodX(float payPeriodX) {
		this.unsaved = true;
		this.payPeriodX = payPeriodX;
	}

	public float getPayPeriodY() {
		return payPeriodY;
	}

	public void setPayPeriodY(float payPeriodY) {
		this.unsaved = true;
		this.payPeriodY = payPeriodY;
	}

	public float getSignatureX() {
		return signatureX;
	}

	/**
	 * From here on, setters only store their value. A change limited to these fields is not
	 * written by savePaycheckTemplate unless a flag-raising setter also ran.
	 */
	public void setSignatureX(float signatureX) {
		this.signatureX = signatureX;
	}

	public float getSignatureY() {
		return signatureY;
	}

	public void setSignatureY(float signatureY) {
		this.signatureY = signatureY;
	}

	public float getSignatureHeight() {
		return signatureHeight;
	}

	public void setSignatureHeight(float signatureHeight) {
		this.signatureHeight = signatureHeight;
	}

	public float getSignatureWidth() {
		return signatureWidth;
	}

	public void setSignatureWidth(float signatureWidth) {
		this.signatureWidth = signatureWidth;
	}

	public String getSignatureFileName() {
		return signatureFileName;
	}

	public void setSignatureFileName(String signatureFileName) {
		this.signatureFileName = signatureFileName;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Holds "top" or "bottom" as set by the two default factories; no validation happens here.
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getFractional() {
		return fractional;
	}

	public void setFractional(String fractional) {
		this.fractional = fractional;
	}

	public float getBankX() {
		return bankX;
	}

	public void setBankX(float bankX) {
		this.bankX = bankX;
	}

	public float getBankY() {
		return bankY;
	}

	public void setBankY(float bankY) {
		this.bankY = bankY;
	}

	public float getFractionalX() {
		return fractionalX;
	}

	public void setFractionalX(float fractionalX) {
		this.fractionalX = fractionalX;
	}

	public float getFractionalY() {
		return fractionalY;
	}

	public void setFractionalY(float fractionalY) {
		this.fractionalY = fractionalY;
	}

	public float getMicrX() {
		return micrX;
	}

	public void setMicrX(float micrX) {
		this.micrX = micrX;
	}

	public float getMicrY() {
		return micrY;
	}

	public void setMicrY(float micrY) {
		this.micrY = micrY;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getRoutingNo() {
		return routingNo;
	}

	public void setRoutingNo(String routingNo) {
		this.routingNo = routingNo;
	}

	public float getCheckNoX() {
		return checkNoX;
	}

	public void setCheckNoX(float checkNoX) {
		this.checkNoX = checkNoX;
	}

	public float getCheckNoY() {
		return checkNoY;
	}

	public void setCheckNoY(float checkNoY) {
		this.checkNoY = checkNoY;
	}

	/**
	 * True only for a non-null TRUE; null and false both give false.
	 */
	public boolean isPrintMICR() {
		if (printMICR != null && printMICR == true)
			return true;
		return false;
	}

	public void setPrintMICR(Boolean printMICR) {
		this.printMICR = printMICR;
	}

	public float getPayerX() {
		return payerX;
	}

	public void setPayerX(float payerX) {
		this.payerX = payerX;
	}

	public float getPayerY() {
		return payerY;
	}

	public void setPayerY(float payerY) {
		this.payerY = payerY;
	}

	public float getPayToTheOrderX() {
		return payToTheOrderX;
	}

	public void setPayToTheOrderX(float payToTheOrderX) {
		this.payToTheOrderX = payToTheOrderX;
	}

	public float getPayToTheOrderY() {
		return payToTheOrderY;
	}

	public void setPayToTheOrderY(float payToTheOrderY) {
		this.payToTheOrderY = payToTheOrderY;
	}

	public float getVoidLineX() {
		return voidLineX;
	}

	public void setVoidLineX(float voidLineX) {
		this.voidLineX = voidLineX;
	}

	public float getVoidLineY() {
		return voidLineY;
	}

	public void setVoidLineY(float voidLineY) {
		this.voidLineY = voidLineY;
	}

	public float getPayerFontSize() {
		return payerFontSize;
	}

	public void setPayerFontSize(float payerFontSize) {
		this.payerFontSize = payerFontSize;
	}

	public float getBankFontSize() {
		return bankFontSize;
	}

	public void setBankFontSize(float bankFontSize) {
		this.bankFontSize = bankFontSize;
	}

	/**
	 * Defaults to 10, the same size setCHKITEM passes for the MICR font.
	 */
	public float getMicrFontSize() {
		return micrFontSize;
	}

	public void setMicrFontSize(float micrFontSize) {
		this.micrFontSize = micrFontSize;
	}

	public float getPayeeFontSize() {
		return payeeFontSize;
	}

	public void setPayeeFontSize(float payeeFontSize) {
		this.payeeFontSize = payeeFontSize;
	}

	public float getDollarSignX() {
		return dollarSignX;
	}

	/**
	 * The dollar sign and DOLLARS label positions do not raise unsaved, unlike the net pay and
	 * amount line beside them.
	 */
	public void setDollarSignX(float dollarSignX) {
		this.dollarSignX = dollarSignX;
	}

	public float getDollarSignY() {
		return dollarSignY;
	}

	public void setDollarSignY(float dollarSignY) {
		this.dollarSignY = dollarSignY;
	}

	public float getDollarsX() {
		return dollarsX;
	}

	public void setDollarsX(float dollarsX) {
		this.dollarsX = dollarsX;
	}

	public float getDollarsY() {
		return dollarsY;
	}

	public void setDollarsY(float dollarsY) {
		this.dollarsY = dollarsY;
	}

	public float getPayerAddrX() {
		return payerAddrX;
	}

	public void setPayerAddrX(float payerAddrX) {
		this.payerAddrX = payerAddrX;
	}

	public float getPayerAddrY() {
		return payerAddrY;
	}

	public void setPayerAddrY(float payerAddrY) {
		this.payerAddrY = payerAddrY;
	}

	public float getSignLineX() {
		return signLineX;
	}

	public void setSignLineX(float signLineX) {
		this.signLineX = signLineX;
	}

	public float getSignLineY() {
		return signLineY;
	}

	public void setSignLineY(float signLineY) {
		this.signLineY = signLineY;
	}

	public float getMemoX() {
		return memoX;
	}

	/**
	 * In both defaults the memo shares the pay period's Y (579.5 top, 39.5 bottom) but sits 40
	 * points further left, at 41.5 against 81.5.
	 */
	public void setMemoX(float memoX) {
		this.memoX = memoX;
	}

	public float getMemoY() {
		return memoY;
	}

	public void setMemoY(float memoY) {
		this.memoY = memoY;
	}

	@Override
	public String toString() {
		// Includes the first layout coordinates, the signature fields, position and unsaved. Bank
		// strings, the MICR switch, font sizes and the payer, dollar sign, bank, check number and
		// MICR coordinates are left out.
		return "PaycheckTemplateModel [amtLineWidth=" + amtLineWidth + ", payDateX=" + payDateX + ", payDateY="
				+ payDateY + ", nameX=" + nameX + ", nameY=" + nameY + ", netPayX=" + netPayX + ", netPayY=" + netPayY
				+ ", amtLineX=" + amtLineX + ", amtLineY=" + amtLineY + ", addressX=" + addressX + ", addressY="
				+ addressY + ", payPeriodX=" + payPeriodX + ", payPeriodY=" + payPeriodY + ", signatureX=" + signatureX
				+ ", signatureY=" + signatureY + ", signatureHeight=" + signatureHeight + ", signatureWidth="
				+ signatureWidth + ", signatureFileName=" + signatureFileName + ", position=" + position + ", unsaved="
				+ unsaved + "]";
	}
	
}
