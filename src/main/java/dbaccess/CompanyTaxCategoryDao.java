/*
 * JPA entity for one row of CompanyTaxCategory, keyed by taxId. The no-argument constructor is for
 * JPA and leaves fields null except the two flags, which start FALSE. The second constructor seeds
 * a built-in tax from a TaxBaseCategory constant: it picks the wage base by category and zeroes
 * the rates and the per-paycheck maximum. The accessors pass values through unchanged.
 */
package dbaccess;

import base.Consts;
import base.TaxBaseCategory;
import base.TaxMethod;

import java.math.BigDecimal;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyTaxCategory")
public class CompanyTaxCategoryDao {
	/**
	 * Taxed at Consts.futaRate, this base gives 7000.00 × 0.006 = 42.00.
	 */
	private static final BigDecimal FUTA_WAGE_BASE = new BigDecimal("7000.00");

	/**
	 * No generation strategy is declared, so the key must be set before persisting; seeding uses
	 * the enum ID (1 to 12).
	 */
	@Id
	private Integer taxId;
	private String taxTitle;
	private String taxAbbreviation;
	private String paidBy;
	private String taxMethod;
	private String taxW2Code;
	private String w2Box14Code;
	/**
	 * One rate or amount per quarter; seeded rows get ZeroRate in all four.
	 */
	private BigDecimal taxValueQ1;
	private BigDecimal taxValueQ2;
	private BigDecimal taxValueQ3;
	private BigDecimal taxValueQ4;
	/**
	 * Seeded as 184500.00 for both Social Security rows, 7000.00 for FUTA and 0.00 for every other
	 * built-in tax.
	 */
	private BigDecimal wageBase;
	/**
	 * Seeded as ZeroDollar (scale 2), unlike the scale-4 quarterly values.
	 */
	private BigDecimal maxAmountPerPaycheck;
	/**
	 * Left null by both constructors; only the setter fills it.
	 */
	private Integer taxIdOfPercentageChoice;
	/**
	 * Object Booleans start FALSE, so the box 19 flag stays false for seeded rows.
	 */
	private Boolean isTaxActive = Boolean.FALSE;
	private Boolean isUsedOnW2Box19 = Boolean.FALSE;

	public CompanyTaxCategoryDao() {
	}

	// values match the built-in rows of db/data.sql
	public CompanyTaxCategoryDao(TaxBaseCategory tax) {
		this.taxId = tax.ID;
		this.taxTitle = tax.title;
		this.taxAbbreviation = tax.abbrev;
		this.paidBy = tax.paidBy.name();
		// Every built-in tax is seeded with the Percentage method, stored by enum name.
		this.taxMethod = TaxMethod.Percentage.name();
		// The chained assignment shares one immutable ZeroRate instance; each setter replaces only
		// its own quarter.
		this.taxValueQ1 = this.taxValueQ2 = this.taxValueQ3 = this.taxValueQ4 = Consts.ZeroRate;
		this.maxAmountPerPaycheck = Consts.ZeroDollar;
		// The employee and employer Social Security rows get the same wage base.
		if (tax == TaxBaseCategory.SSTaxEmployee || tax == TaxBaseCategory.SSTaxEmployer) {
			this.wageBase = Consts.ssWageBase;
		} else if (tax == TaxBaseCategory.FUT) {
			this.wageBase = FUTA_WAGE_BASE;
		} else {
			// E.g. the Medicare, income and state rows all get 0.00 here.
			this.wageBase = Consts.ZeroDollar;
		}
		// The W-2 code and box 14 code are not set here and stay null.
		this.isTaxActive = Boolean.TRUE;
	}

	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
	public String getTaxTitle() { return taxTitle; }
	public void setTaxTitle(String taxTitle) { this.taxTitle = taxTitle; }
	public String getTaxAbbreviation() { return taxAbbreviation; }
	public void setTaxAbbreviation(String taxAbbreviation) { this.taxAbbreviation = taxAbbreviation; }
	public String getPaidBy() { return paidBy; }
	public void setPaidBy(String paidBy) { this.paidBy = paidBy; }
	public String getTaxMethod() { return taxMethod; }
	public void setTaxMethod(String taxMethod) { this.taxMethod = taxMethod; }
	public String getTaxW2Code() { return taxW2Code; }
	public void setTaxW2Code(String taxW2Code) { this.taxW2Code = taxW2Code; }
	public String getW2Box14Code() { return w2Box14Code; }
	public void setW2Box14Code(String w2Box14Code) { this.w2Box14Code = w2Box14Code; }
	public BigDecimal getTaxValueQ1() { return taxValueQ1; }
	public void setTaxValueQ1(BigDecimal taxValueQ1) { this.taxValueQ1 = taxValueQ1; }
	public BigDecimal getTaxValueQ2() { return taxValueQ2; }
	public void setTaxValueQ2(BigDecimal taxValueQ2) { this.taxValueQ2 = taxValueQ2; }
	public BigDecimal getTaxValueQ3() { return taxValueQ3; }
	public void setTaxValueQ3(BigDecimal taxValueQ3) { this.taxValueQ3 = taxValueQ3; }
	public BigDecimal getTaxValueQ4() { return taxValueQ4; }
	public void setTaxValueQ4(BigDecimal taxValueQ4) { this.taxValueQ4 = taxValueQ4; }
	public BigDecimal getWageBase() { return wageBase; }
	public void setWageBase(BigDecimal wageBase) { this.wageBase = wageBase; }
	public BigDecimal getMaxAmountPerPaycheck() { return maxAmountPerPaycheck; }
	public void setMaxAmountPerPaycheck(BigDecimal maxAmountPerPaycheck) { this.maxAmountPerPaycheck = maxAmountPerPaycheck; }
	public Integer getTaxIdOfPercentageChoice() { return taxIdOfPercentageChoice; }
	public void setTaxIdOfPercentageChoice(Integer taxIdOfPercentageChoice) { this.taxIdOfPercentageChoice = taxIdOfPercentageChoice; }
	public Boolean getIsTaxActive() { return isTaxActive; }
	public void setIsTaxActive(Boolean isTaxActive) { this.isTaxActive = isTaxActive; }
	public Boolean getIsUsedOnW2Box19() { return isUsedOnW2Box19; }
	public void setIsUsedOnW2Box19(Boolean isUsedOnW2Box19) { this.isUsedOnW2Box19 = isUsedOnW2Box19; }
}
