/*
 * JPA entity for one row of CompanyPayType, keyed by payTypeId. The no-argument constructor is for
 * JPA and leaves fields null except the three flags, which start FALSE. The second constructor
 * seeds a built-in pay type from a PayTypeBaseEnum constant. The accessors pass values through
 * unchanged.
 */
package dbaccess;

import base.Consts;
import base.PayTypeBaseEnum;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyPayType")
public class CompanyPayTypeDao {
	/**
	 * No generation strategy is declared; the caller sets the key, and the seeding constructor
	 * uses the enum ID (1 to 8).
	 */
	@Id
	private Integer payTypeId;
	private String payTypeName;
	private String payTypeAbbreviation;
	private String rateType;
	/**
	 * Both W-2 code columns stay null for seeded rows; only setters fill them.
	 */
	private String payTypeW2Code;
	private String payTypeW2Box14Code;
	/**
	 * Seeded as ZeroRate, a scale-4 zero, for every built-in type, including the per-year Salary
	 * row.
	 */
	private BigDecimal payRate;
	/**
	 * Object Booleans start FALSE, so flags read false rather than null until they are set.
	 */
	private Boolean isPayTypeActive = Boolean.FALSE;
	private Boolean isReportedTips = Boolean.FALSE;
	private Boolean isOmittedFromNetPay = Boolean.FALSE;

	public CompanyPayTypeDao() {
	}

	public CompanyPayTypeDao(PayTypeBaseEnum payType) {
		this.payTypeId = payType.ID;
		this.payTypeName = payType.TITLE;
		this.payTypeAbbreviation = payType.ABBREV;
		// Stores the rate type's desc text (e.g. "Per Hour"), whereas the deduction row stores an
		// enum name. Code that reads this column must match on the desc.
		this.rateType = payType.rateType.desc;
		this.payRate = Consts.ZeroRate;
		this.isPayTypeActive = Boolean.TRUE;
		// Both flags come straight from the enum; e.g. CashTips sets both true and LifeInsurance
		// sets only the second.
		this.isReportedTips = payType.isReportedTips;
		this.isOmittedFromNetPay = payType.isOmittedFromNetPay;
	}

	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public String getPayTypeName() { return payTypeName; }
	public void setPayTypeName(String payTypeName) { this.payTypeName = payTypeName; }
	public String getPayTypeAbbreviation() { return payTypeAbbreviation; }
	public void setPayTypeAbbreviation(String payTypeAbbreviation) { this.payTypeAbbreviation = payTypeAbbreviation; }
	public String getRateType() { return rateType; }
	public void setRateType(String rateType) { this.rateType = rateType; }
	public String getPayTypeW2Code() { return payTypeW2Code; }
	public void setPayTypeW2Code(String payTypeW2Code) { this.payTypeW2Code = payTypeW2Code; }
	public String getPayTypeW2Box14Code() { return payTypeW2Box14Code; }
	public void setPayTypeW2Box14Code(String payTypeW2Box14Code) { this.payTypeW2Box14Code = payTypeW2Box14Code; }
	public BigDecimal getPayRate() { return payRate; }
	public void setPayRate(BigDecimal payRate) { this.payRate = payRate; }
	public Boolean getIsPayTypeActive() { return isPayTypeActive; }
	public void setIsPayTypeActive(Boolean isPayTypeActive) { this.isPayTypeActive = isPayTypeActive; }
	public Boolean getIsReportedTips() { return isReportedTips; }
	public void setIsReportedTips(Boolean isReportedTips) { this.isReportedTips = isReportedTips; }
	public Boolean getIsOmittedFromNetPay() { return isOmittedFromNetPay; }
	public void setIsOmittedFromNetPay(Boolean isOmittedFromNetPay) { this.isOmittedFromNetPay = isOmittedFromNetPay; }
}
