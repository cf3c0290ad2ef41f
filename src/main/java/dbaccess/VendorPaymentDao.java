/*
 * JPA entity for one row of VendorPayment: a single payment to a vendor, keyed by paymentId. It
 * links to the vendor and expense category only by their integer ids, with no mapped relationship,
 * so loading a payment loads neither; VendorPaymentDTO accordingly takes the VendorDao and
 * category name as separate arguments. The check number, 1099 form and box, invoice number and
 * memo are plain columns with no checks.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "VendorPayment")
public class VendorPaymentDao {
	@Id
	private Integer paymentId;
	/**
	 * Plain integer references, not JPA associations; nothing here checks that the vendor or
	 * category exists.
	 */
	private Integer vendorId;
	private Integer expenseCategoryId;
	private Integer checkNumber;
	private LocalDate paymentDate;
	private BigDecimal paymentAmount;
	private String form1099;
	private String form1099Box;
	private String vendorInvoiceNumber;
	private String paymentMemo;

	public Integer getPaymentId() { return paymentId; }
	public void setPaymentId(Integer paymentId) { this.paymentId = paymentId; }
	public Integer getVendorId() { return vendorId; }
	public void setVendorId(Integer vendorId) { this.vendorId = vendorId; }
	public Integer getExpenseCategoryId() { return expenseCategoryId; }
	public void setExpenseCategoryId(Integer expenseCategoryId) { this.expenseCategoryId = expenseCategoryId; }
	public Integer getCheckNumber() { return checkNumber; }
	public void setCheckNumber(Integer checkNumber) { this.checkNumber = checkNumber; }
	public LocalDate getPaymentDate() { return paymentDate; }
	public void setPaymentDate(LocalDate paymentDate) { this.paymentDate = paymentDate; }
	public BigDecimal getPaymentAmount() { return paymentAmount; }
	public void setPaymentAmount(BigDecimal paymentAmount) { this.paymentAmount = paymentAmount; }
	public String getForm1099() { return form1099; }
	public void setForm1099(String form1099) { this.form1099 = form1099; }
	public String getForm1099Box() { return form1099Box; }
	public void setForm1099Box(String form1099Box) { this.form1099Box = form1099Box; }
	public String getVendorInvoiceNumber() { return vendorInvoiceNumber; }
	public void setVendorInvoiceNumber(String vendorInvoiceNumber) { this.vendorInvoiceNumber = vendorInvoiceNumber; }
	public String getPaymentMemo() { return paymentMemo; }
	public void setPaymentMemo(String paymentMemo) { this.paymentMemo = paymentMemo; }
}
