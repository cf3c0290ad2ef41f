/*
 * JPA entity for one row of DirectDeposit, keyed by directDepositId. The columns cover a pay-date
 * range, a creation date, two integer counters, credit and debit sums, two flags, a file modifier
 * and path, and a group of identifying text fields. The no-argument constructor is for JPA; the
 * other sets only the key and leaves every other field null except the two flags, which start
 * FALSE. The accessors read and write fields unchanged, with no validation or formatting.
 */
package dbaccess;

import java.math.BigDecimal;
import java.time.LocalDate;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "DirectDeposit")
public class DirectDepositDao {
	/**
	 * No generation strategy is declared, so the caller supplies the key, for example through the
	 * one-argument constructor, before persisting.
	 */
	@Id
	private Integer directDepositId;
	/**
	 * The entity accepts any two dates; keeping the begin date before the end date is up to
	 * callers.
	 */
	private LocalDate beginPayDate;
	private LocalDate endPayDate;
	/**
	 * LocalDate maps to a date column with no time of day.
	 */
	private LocalDate fileCreationDate;
	/**
	 * Integer wrappers rather than int, so an unset count or trace number stays null instead of 0.
	 */
	private Integer checkCount;
	private Integer traceNo;
	/**
	 * BigDecimal stores cent amounts exactly, with no floating-point rounding.
	 */
	private BigDecimal creditAmount;
	private BigDecimal debitAmount;
	/**
	 * Object Booleans start FALSE, so a newly constructed row reads false, although JPA can still
	 * load null from a null column.
	 */
	private Boolean ddIsBalancedFile = Boolean.FALSE;
	private Boolean ddIsPrenoteFile = Boolean.FALSE;
	/**
	 * Free text; this class checks neither length nor format.
	 */
	private String fileModifier;
	private String filePath;
	/**
	 * Identifiers are kept as strings, which preserves any leading zeros a numeric-looking value
	 * has.
	 */
	private String dd5CompanyId;
	private String dd5CompanyName;
	private String dd5ODFI;
	/**
	 * Account and routing numbers are also strings, so leading zeros survive storage.
	 */
	private String ddOffsetAccountNumber;
	private String ddOffsetDescription;
	private String ddOffsetId;
	private String ddOffsetRoutingNumber;
	/**
	 * The destination, origin and their names are independent columns; none is derived from
	 * another here.
	 */
	private String immediateDestination;
	private String immediateDestinationName;
	private String immediateOrigin;
	private String immediateOriginName;

	public DirectDepositDao() {
	}

	/**
	 * Sets only the key; every other column must be set through setters before the row is
	 * complete.
	 */
	public DirectDepositDao(Integer directDepositId) {
		this.directDepositId = directDepositId;
	}

	public Integer getDirectDepositId() { return directDepositId; }
	public void setDirectDepositId(Integer directDepositId) { this.directDepositId = directDepositId; }
	public LocalDate getBeginPayDate() { return beginPayDate; }
	public void setBeginPayDate(LocalDate beginPayDate) { this.beginPayDate = beginPayDate; }
	public LocalDate getEndPayDate() { return endPayDate; }
	public void setEndPayDate(LocalDate endPayDate) { this.endPayDate = endPayDate; }
	public LocalDate getFileCreationDate() { return fileCreationDate; }
	public void setFileCreationDate(LocalDate fileCreationDate) { this.fileCreationDate = fileCreationDate; }
	public Integer getCheckCount() { return checkCount; }
	public void setCheckCount(Integer checkCount) { this.checkCount = checkCount; }
	public Integer getTraceNo() { return traceNo; }
	public void setTraceNo(Integer traceNo) { this.traceNo = traceNo; }
	public BigDecimal getCreditAmount() { return creditAmount; }
	public void setCreditAmount(BigDecimal creditAmount) { this.creditAmount = creditAmount; }
	public BigDecimal getDebitAmount() { return debitAmount; }
	public void setDebitAmount(BigDecimal debitAmount) { this.debitAmount = debitAmount; }
	public Boolean getDdIsBalancedFile() { return ddIsBalancedFile; }
	public void setDdIsBalancedFile(Boolean ddIsBalancedFile) { this.ddIsBalancedFile = ddIsBalancedFile; }
	public Boolean getDdIsPrenoteFile() { return ddIsPrenoteFile; }
	public void setDdIsPrenoteFile(Boolean ddIsPrenoteFile) { this.ddIsPrenoteFile = ddIsPrenoteFile; }
	public String getFileModifier() { return fileModifier; }
	public void setFileModifier(String fileModifier) { this.fileModifier = fileModifier; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getDd5CompanyId() { return dd5CompanyId; }
	public void setDd5CompanyId(String dd5CompanyId) { this.dd5CompanyId = dd5CompanyId; }
	public String getDd5CompanyName() { return dd5CompanyName; }
	public void setDd5CompanyName(String dd5CompanyName) { this.dd5CompanyName = dd5CompanyName; }
	public String getDd5ODFI() { return dd5ODFI; }
	public void setDd5ODFI(String dd5ODFI) { this.dd5ODFI = dd5ODFI; }
	public String getDdOffsetAccountNumber() { return ddOffsetAccountNumber; }
	public void setDdOffsetAccountNumber(String ddOffsetAccountNumber) { this.ddOffsetAccountNumber = ddOffsetAccountNumber; }
	public String getDdOffsetDescription() { return ddOffsetDescription; }
	public void setDdOffsetDescription(String ddOffsetDescription) { this.ddOffsetDescription = ddOffsetDescription; }
	public String getDdOffsetId() { return ddOffsetId; }
	public void setDdOffsetId(String ddOffsetId) { this.ddOffsetId = ddOffsetId; }
	public String getDdOffsetRoutingNumber() { return ddOffsetRoutingNumber; }
	public void setDdOffsetRoutingNumber(String ddOffsetRoutingNumber) { this.ddOffsetRoutingNumber = ddOffsetRoutingNumber; }
	public String getImmediateDestination() { return immediateDestination; }
	public void setImmediateDestination(String immediateDestination) { this.immediateDestination = immediateDestination; }
	public String getImmediateDestinationName() { return immediateDestinationName; }
	public void setImmediateDestinationName(String immediateDestinationName) { this.immediateDestinationName = immediateDestinationName; }
	public String getImmediateOrigin() { return immediateOrigin; }
	public void setImmediateOrigin(String immediateOrigin) { this.immediateOrigin = immediateOrigin; }
	public String getImmediateOriginName() { return immediateOriginName; }
	public void setImmediateOriginName(String immediateOriginName) { this.immediateOriginName = immediateOriginName; }
}
