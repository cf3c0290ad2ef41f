/*
 * Immutable row for listing one vendor payment, joining the payment's own values with the vendor's
 * name and the expense category's name. The constructor takes the whole VendorDao but keeps only
 * its computed full name, so later edits to that vendor object don't reach the DTO. Every value is
 * only read back through getters.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;

public class VendorPaymentDTO {
	private final Integer paymentId;
	private final Integer vendorId;
	private final Integer expenseCategoryId;
	private final String vendorFullName;
	private final String vendorInvoiceNumber;
	private final String paymentMemo;
	private final String form1099;
	private final String form1099Box;
	private final String expenseCategoryName;
	private final LocalDate paymentDate;
	private final BigDecimal paymentAmount;

	public VendorPaymentDTO(Integer paymentId, Integer vendorId, Integer expenseCategoryId, String vendorInvoiceNumber,
			String paymentMemo, String form1099, String form1099Box, LocalDate paymentDate, BigDecimal paymentAmount,
			VendorDao vendor, String expenseCategoryName) {
		this.paymentId = paymentId;
		this.vendorId = vendorId;
		this.expenseCategoryId = expenseCategoryId;
		// Calls getVendorFullName on the vendor, so a null vendor argument throws
		// NullPointerException here; the stored name itself is never null, falling back to the
		// company name or an empty string.
		this.vendorFullName = vendor.getVendorFullName();
		this.vendorInvoiceNumber = vendorInvoiceNumber;
		this.paymentMemo = paymentMemo;
		this.form1099 = form1099;
		this.form1099Box = form1099Box;
		this.paymentDate = paymentDate;
		this.paymentAmount = paymentAmount;
		this.expenseCategoryName = expenseCategoryName;
	}

	public Integer getPaymentId() {
		return paymentId;
	}

	public Integer getVendorId() {
		return vendorId;
	}

	public Integer getExpenseCategoryId() {
		return expenseCategoryId;
	}

	public String getVendorFullName() {
		return vendorFullName;
	}

	public String getVendorInvoiceNumber() {
		return vendorInvoiceNumber;
	}

	public String getPaymentMemo() {
		return paymentMemo;
	}

	public String getForm1099() {
		return form1099;
	}

	public String getForm1099Box() {
		return form1099Box;
	}

	public String getExpenseCategoryName() {
		return expenseCategoryName;
	}

	public LocalDate getPaymentDate() {
		return paymentDate;
	}

	public BigDecimal getPaymentAmount() {
		return paymentAmount;
	}
}
