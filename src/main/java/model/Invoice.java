/*
 * Holds one invoice's number, tax code and money amounts. Callers can set the amounts directly as
 * BigDecimal or parse them from text. Text is first stripped of apostrophes, commas, spaces and
 * the letter T, then checked with Utils.isNumeric, and only converted if it passes; text that
 * fails is logged and leaves the field unchanged. The install, misc and merchant fees can also be
 * built up over several calls, each add starting from zero when the fee has not been set yet.
 */
package model;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class Invoice
{
	private static Logger logger = LogManager.getLogger(Invoice.class);

	private String invoiceNumber;
	private String taxCode;
	/**
	 * Amounts stay null until they are set or added to, so their getters can return null.
	 */
	private BigDecimal subTotal;
	private BigDecimal payment;
	private BigDecimal tax;
	private BigDecimal installFee;
	private BigDecimal miscFee;
	private BigDecimal merchantFee;

	//============================================================
	public String getInvoiceNumber()
	{
		return invoiceNumber;
	}
	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}
	//============================================================
	public String getTaxCode()
	{
		return taxCode;
	}
	public void setTaxCode(String taxCode)
	{
		this.taxCode = taxCode;
	}
	//============================================================
	public BigDecimal getSubTotal()
	{
		return subTotal;
	}

	public void setSubTotal(BigDecimal subTotal)
	{
		this.subTotal = subTotal;
	}
	
	public void setSubTotal(String subTotal)
	{
		String str;

		// The character class removes every apostrophe, comma, space and T, so "1,234.50" becomes
		// "1234.50" before the numeric check; a null argument throws NullPointerException here.
		str = subTotal.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			this.subTotal = new BigDecimal(str);
		}
		else
		{
			// When the text is rejected the earlier subtotal is kept, so a bad update does not
			// erase a value that was set before.
			logger.error("Invalid subtotal text:"+subTotal);
		}
	}
	//============================================================
	public BigDecimal getPayment()
	{
		return payment;
	}
	
	public void setPayment(String payment)
	{
		String str;

		str = payment.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			this.payment = new BigDecimal(str);
		}
		else
		{
			logger.error("Invalid payment text:"+payment);
		}
	}
	//============================================================
	public BigDecimal getTax()
	{
		return tax;
	}
	public void setTax(BigDecimal tax)
	{
		this.tax = tax;
	}
	public void setTax(String tax)
	{
		String str;

		str = tax.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			this.tax = new BigDecimal(str);
		}
		else
		{
			logger.error("Invalid tax text:"+tax);
		}
	}
	//============================================================
	public BigDecimal getInstallFee()
	{
		return installFee;
	}
	public void setInstallFee(BigDecimal installFee)
	{
		this.installFee = installFee;
	}
	//============================================================
	public BigDecimal getMiscFee()
	{
		return miscFee;
	}
	public void setMiscFee(BigDecimal miscFee)
	{
		this.miscFee = miscFee;
	}
	//============================================================
	public BigDecimal getMerchantFee()
	{
		return merchantFee;
	}
	
	public void setMerchantFee(BigDecimal merchantFee)
	{
		this.merchantFee = merchantFee;
	}

	//============================================================
	public void addInstallFee(BigDecimal installFee)
	{
		// A null amount is ignored and does not create the fee, so the field can stay null.
		if (installFee == null)
		{
			return;
		}
		
		// Starting from zero lets repeated calls add up: from null, adding 100 and then 25 gives
		// 125.
		if (this.installFee == null)
		{
			this.installFee = new BigDecimal(0);
		}

		this.installFee=this.installFee.add(installFee);
	}

	public void addInstallFee(String inst)
	{
		String str;

		if (inst == null)
		{
			return;
		}
		
		// The fee is set to zero before the text is checked, so even rejected text turns a null
		// fee into 0 rather than leaving it null.
		if (this.installFee == null)
		{
			this.installFee = new BigDecimal(0);
		}

		str = inst.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			// For example, with the fee at 50, "1,200" is stripped to "1200" and the fee becomes
			// 1250.
			this.installFee=this.installFee.add(new BigDecimal(str));
		}
		else
		{
			logger.error("Invalid install fee text:"+inst);
		}
	}

	//============================================================
	public void addMiscFee(BigDecimal miscFee)
	{
		if (miscFee == null)
		{
			return;
		}
		
		if (this.miscFee == null)
		{
			this.miscFee = new BigDecimal(0);
		}

		this.miscFee=this.miscFee.add(miscFee);
	}

	public void addMiscFee(String inst)
	{
		String str;

		if (inst == null)
		{
			return;
		}
		
		// As with the install fee, zero is set before the check, so text that cannot be parsed
		// still leaves 0 rather than null.
		if (this.miscFee == null)
		{
			this.miscFee = new BigDecimal(0);
		}

		str = inst.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			this.miscFee=this.miscFee.add(new BigDecimal(str));
		}
		else
		{
			logger.error("Invalid install fee text:"+inst);
		}
	}

	//============================================================
	public void addMerchantFee(BigDecimal merchantFee)
	{
		if (merchantFee == null)
		{
			return;
		}
		
		if (this.merchantFee == null)
		{
			this.merchantFee = new BigDecimal(0);
		}

		this.merchantFee=this.merchantFee.add(merchantFee);
	}

	public void addMerchantFee(String inst)
	{
		String str;

		if (inst == null)
		{
			return;
		}
		
		// The fee is set to zero before the check, the same as in the other text-based add
		// methods.
		if (this.merchantFee == null)
		{
			this.merchantFee = new BigDecimal(0);
		}

		str = inst.replaceAll("[',', 'T']", "");

		if (Utils.isNumeric(str))
		{
			this.merchantFee=this.merchantFee.add(new BigDecimal(str));
		}
		else
		{
			logger.error("Invalid install fee text:"+inst);
		}
	}

	//============================================================
	@Override
	public String toString()
	{
		// Amounts that are still null print as "null" through string concatenation.
		return "invoice #="+invoiceNumber+
			", taxCode="+taxCode+", subtotal"+subTotal+
			", tax="+tax+", installFee="+installFee+
			", miscFee="+miscFee+", payment"+payment;
	}
}
