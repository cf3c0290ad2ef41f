/*
 * Gathers and computes the figures of a federal quarterly tax return for the company held in
 * GLB.COMPANY. The constructor fills in the company details and the tax year. A caller then sets
 * the quarter and calls retrieveData, which queries DbService over the quarter's date range and
 * maps the tax category totals. From those it derives social security, Medicare and excess
 * Medicare amounts, and it compares the reported monthly tax totals with the computed tax to
 * produce an adjustment. Several setters also update dependent values: setting a wage figure
 * recomputes its withheld tax, and setTotalDeposit fills overpayment and balance due from the
 * current total tax after adjustment.
 */
package model.form;

import base.Consts;
import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.PayPeriodPaycheckSumDTO;
import dbaccess.PayPeriodTaxCategorySumDTO;
import dbaccess.PayPeriodTaxSumByMonthDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

/***
 * Holds the data for the federal quarterly tax form.
 */
public class FederalQuarterlyFormModel {
	private static Logger logger = LogManager.getLogger(FederalQuarterlyFormModel.class);

	private String	year;
	
	private String	companyName;

	private String	address1;
	private String	city;
	private String	state;
	private String	zipCode;

	private String	fein;
	
	private int 	quarter;	// 1, 2, 3, 4

	private int		totalEmployees;
	private BigDecimal 	wages;
	private BigDecimal 	federalWithheld;

	private BigDecimal 	wagesWithheldMonth1;
	private BigDecimal 	wagesWithheldMonth2;
	private BigDecimal 	wagesWithheldMonth3;
	
	private BigDecimal ssWages;
	private BigDecimal ssWagesWithheld;

	// This value must be subtracted from ssWages 
	private BigDecimal ssTips;
	private BigDecimal ssTipsWithheld;

	private BigDecimal medicareWages;
	private BigDecimal medicareWagesWithheld;

	private BigDecimal medicareExcessWages;
	private BigDecimal medicareExcessWagesWithheld;

	// needs to be computed
	private BigDecimal totalTaxBeforeAdjustment;

	private BigDecimal adjustment;
	
	private BigDecimal sickPayAdjustment;
	
	private BigDecimal tipsAdjustment;

	// computed from everything before this
	private BigDecimal totalTaxAfterAdjustment;
	
	private BigDecimal totalDeposit;
	
	private BigDecimal overpayment;
	
	private int overpaymentRefundOption;
	
	private BigDecimal balanceDue;
	
	private String yourName;
	private String yourTitle;

	private boolean flattenedForm = false;
		
	/**
	 * Month/day bounds of each quarter, indexed by quarter minus one; retrieveData appends "/" and
	 * the year to form the start and end dates.
	 */
	private final String[][] quarterRanges = new String[][] {  
	            { "01/01",  "03/31" }, { "04/01",  "06/30" }, { "07/01",  "09/30" }, { "10/01",  "12/31" }   };
	
	/**
	 * Filled by retrieveData; taxIdToIndex maps every TaxBaseCategory ID to its position in
	 * taxRecords, or to -1 when the category has no row for the quarter.
	 */
	private List<PayPeriodTaxCategorySumDTO> taxRecords = null;
	private PayPeriodPaycheckSumDTO paycheckSum = null;
	private HashMap<Integer, Integer> taxIdToIndex = null; // id to array index (taxRecords)
	
	
	/**
	 * Needs the quarter set first, and setYear if the constructor's default year is not wanted;
	 * each call overwrites the wage, withholding, Medicare, adjustment and deposit fields.
	 */
	public void retrieveData() {
		// A quarter outside 1 to 4 returns at once and leaves every figure as it was.
		if ( quarter <= 0 || quarter > 4 ) {
			return;
		}
	
		// For quarter 2 this parses "04/01/" + year and "06/30/" + year, the two ends of the
		// quarter.
		LocalDate sd = Utils.stringToLocalDate(quarterRanges[quarter-1][0] + "/" + year );
		LocalDate ed = Utils.stringToLocalDate(quarterRanges[quarter-1][1] + "/" + year );
		
		// The employee count, category sums and paycheck sum all cover the same range, sd to ed.
		totalEmployees = DbService.getInstance().findPayPeriodTotalEmployees(sd, ed);
		taxRecords	= DbService.getInstance().findPayPeriodTaxCategorySum(sd, ed);
		
		paycheckSum = DbService.getInstance().findPayPeriodPaycheckSum(sd, ed);
		
		logger.info("tax records=" + (taxRecords != null ? taxRecords.size() : 0));
		
		/*
		 * build a hashMap that tells if a TaxBaseCategoryID is present in the taxRecords array
		 */
		taxIdToIndex = new HashMap<Integer, Integer>();

		// go thru TaxBaseCategory and get all tax ids
		for (TaxBaseCategory taxCat : TaxBaseCategory.values()) {
				
			// search for the record in taxRecords array
			boolean found = false;
			// The loop has no break after a match, so if a tax ID appeared twice the last index
			// would win.
			for (Integer i=0; i < taxRecords.size(); i++) {
				PayPeriodTaxCategorySumDTO q = taxRecords.get(i);
				if ( q.getTaxId().intValue() == taxCat.ID ) {
					found = true;
					taxIdToIndex.put(taxCat.ID, i);
				}
			}
			if ( !found ) {
				// taxCat.ID is not in taxRecords
				taxIdToIndex.put(taxCat.ID, -1);
			}
		}
		
		int idx = -1;
		// Every category got an entry above, so get returns a value for any TaxBaseCategory ID and
		// the unboxing to int never meets null.
		idx = taxIdToIndex.get(TaxBaseCategory.FederalIncomeTax.ID);
		if ( idx >= 0 ) {
			// The federal income tax row's taxable amount becomes the wage figure and its tax
			// amount the income tax withheld; a missing row gives zero for both.
			setWages(taxRecords.get(idx).getTaxableAmount());
			setFederalWithheld(taxRecords.get(idx).getTaxAmount());
		} else {
			setWages(Consts.ZeroDollar);
			setFederalWithheld(Consts.ZeroDollar);
		}

		idx = taxIdToIndex.get(TaxBaseCategory.SSTaxEmployee.ID);
		if ( idx >= 0 ) {
			setSsWages(taxRecords.get(idx).getTaxableAmount());
			// Setting ssWages before subtracting tips matters, because setSsWages recomputes
			// ssWagesWithheld from the reduced wages. For example, taxable 10000.00 with tips of
			// 1000.00 gives ssWages 9000.00 taxed at Consts.ssTaxRate, while setSsTips taxes the
			// 1000.00 separately.
			setSsTips(paycheckSum.getSsTips());
			
			// subtract the tips from the social security wages
			if ( ssTips != null && ssWages != null)
				setSsWages(ssWages.subtract(ssTips));
			
		} else {
			setSsWages(Consts.ZeroDollar);
			setSsTips(Consts.ZeroDollar);
		}

		idx = taxIdToIndex.get(TaxBaseCategory.MedicareTaxEmployee.ID);
		if ( idx >= 0 ) {
			// Medicare wages keep tips in; no tips are subtracted for this category.
			setMedicareWages(taxRecords.get(idx).getTaxableAmount());
		} else {
			setMedicareWages(Consts.ZeroDollar);
		}
		
		// Starts at zero so that a null or empty monthly list leaves the total at zero.
		this.totalTaxAfterAdjustment = BigDecimal.ZERO;
		
		// The first three entries are taken in list order as months one to three and summed into
		// totalTaxAfterAdjustment; any further entries are ignored. The month fields are assigned
		// directly, so the month setters' rounding is not applied.
		List<PayPeriodTaxSumByMonthDTO> l = DbService.getInstance().findTaxTotalByMonth(sd, ed);
		// fill the first, second and third month tax total
		if ( l != null ) {
			if ( l.size() > 0 ) {
				wagesWithheldMonth1 = l.get(0).getAmount();
				this.totalTaxAfterAdjustment = wagesWithheldMonth1;
				}
			if ( l.size() > 1 ) {
				wagesWithheldMonth2 = l.get(1).getAmount();
			    this.totalTaxAfterAdjustment = this.totalTaxAfterAdjustment.add(wagesWithheldMonth2);
				}
			if ( l.size() > 2 ) {
				wagesWithheldMonth3 = l.get(2).getAmount();
			    this.totalTaxAfterAdjustment = this.totalTaxAfterAdjustment.add(wagesWithheldMonth3);
				}
		}
		
		/*
		 * Excess Medicare wages: for every employee whose year-to-date gross pay at the end of
		 * the quarter is above the Medicare threshold, add the part of the gross pay above the
		 * threshold that was not already above it at the end of the previous quarter.
		 */
		medicareExcessWages = Consts.ZeroDollar;
		// Both start at zero, so a quarter where no employee is above the threshold reports no
		// excess.
		medicareExcessWagesWithheld = Consts.ZeroDollar;
		
		if ( quarter > 0 && quarter <= 4 ) {
			LocalDate yearStart = Utils.stringToLocalDate("01/01/" + year );
			LocalDate q = Utils.stringToLocalDate(quarterRanges[quarter-1][1] + "/" + year );
	
			// Year-to-date gross pay per employee, from the start of the year through the last day
			// of the chosen quarter.
			List<EmployeeGrossPaySumDTO> thisQuarterGP = DbService.getInstance().findEmployeeGrossPaySum(yearStart, q);
			List<EmployeeGrossPaySumDTO> lastQuarterGP = null;
			
			if ( !Utils.isEmpty(thisQuarterGP)) {
				// year-to-date gross pay through the end of the previous quarter, empty for the first quarter
				if ( quarter > 1 ) {
					// quarterRanges[quarter-2] is the previous quarter, so this query gives each
					// employee's year-to-date gross pay before this quarter began.
					q = Utils.stringToLocalDate(quarterRanges[quarter-2][1] + "/" + year );
					lastQuarterGP = DbService.getInstance().findEmployeeGrossPaySum(yearStart, q);
				} else {
					lastQuarterGP = new ArrayList<EmployeeGrossPaySumDTO>();
				}
				
				for (EmployeeGrossPaySumDTO gp1 : thisQuarterGP) {
					// Only employees whose year-to-date gross pay is strictly above
					// Consts.mcThreshold count; a sum equal to the threshold is skipped.
					if ( gp1.getEmployeeId() != null && gp1.getGrossPaySum() != null &&
						 Consts.mcThreshold.compareTo(gp1.getGrossPaySum()) < 0 ) {
						BigDecimal correction = gp1.getGrossPaySum();
						boolean matched = false;
						// The search stops at the first entry with the same employee ID.
						for (EmployeeGrossPaySumDTO gp2 : lastQuarterGP) {
							
							if ( gp2.getEmployeeId() != null &&
								 gp1.getEmployeeId().intValue() == gp2.getEmployeeId().intValue() ) {
								matched = true;
								// If the employee was at or below the threshold last quarter, only
								// the part above the threshold counts; otherwise only the growth
								// since last quarter counts. With threshold T and T+5000 now, a
								// previous T-1000 gives 5000 and a previous T+2000 gives 3000.
								if ( Consts.mcThreshold.compareTo(gp2.getGrossPaySum()) >= 0 ) 
									correction = correction.subtract(Consts.mcThreshold);
								else
									correction = correction.subtract(gp2.getGrossPaySum());
								
								break;
								}
						}
						// no gross pay before this quarter
						if ( !matched )
							correction = correction.subtract(Consts.mcThreshold);
						// An employee missing from last quarter's list is treated as never above
						// the threshold, so the whole amount above T is added.
						medicareExcessWages = medicareExcessWages.add(correction);
					}
				}
			
				// The setter rounds the sum to cents and derives medicareExcessWagesWithheld at
				// Consts.mcTaxRateExcess.
				setMedicareExcessWages(medicareExcessWages);
			}
		}
	
		// The computed tax before adjustment is all social security and Medicare withholding plus
		// the federal income tax withheld.
		totalTaxBeforeAdjustment = getSsMcWithheld();
		if ( this.federalWithheld != null ) 
			totalTaxBeforeAdjustment = totalTaxBeforeAdjustment.add(federalWithheld);

		// The adjustment is the gap between the monthly totals and the computed tax: 1500.03
		// reported against 1500.00 computed gives 0.03. With no tips or sick pay adjustment,
		// getTotalTaxAfterAdjustment then returns the monthly total again. The value is assigned
		// directly, without the setter's rounding.
		adjustment = this.totalTaxAfterAdjustment.subtract(this.getTotalTaxBeforeAdjustment());
		
		// Deposit and overpayment are cleared, so after each retrieval they must be entered again
		// through setTotalDeposit.
		totalDeposit 	= null;
		overpayment		= null;
	}
	
	
	/**
	 * Copies the company name, address and federal employer ID from GLB.COMPANY and takes the year
	 * from Consts.taxyear, so retrieveData needs only a quarter afterwards.
	 */
	public FederalQuarterlyFormModel() {
		setCompanyName(GLB.COMPANY.getCompanyName());
		setAddress1(GLB.COMPANY.getAddress1());
		setCity(GLB.COMPANY.getCity());
		setState(GLB.COMPANY.getState());
		setZipCode(GLB.COMPANY.getZipCode());
		setFein(GLB.COMPANY.getFederalEmployerIdNumber());
		
		setYear(String.valueOf(Consts.taxyear));
	}


	public String getYear() {
		return year;
	}


	public void setYear(String year) {
		this.year = year;
	}


	public String getCompanyName() {
		return companyName;
	}


	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}


	public String getAddress1() {
		return address1;
	}


	public void setAddress1(String address1) {
		this.address1 = address1;
	}


	public String getFein() {
		return fein;
	}


	public void setFein(String fein) {
		this.fein = fein;
	}


	public int getQuarter() {
		return quarter;
	}


	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getState() {
		return state;
	}


	public void setState(String state) {
		this.state = state;
	}


	public String getZipCode() {
		return zipCode;
	}


	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}


	public int getTotalEmployees() {
		return totalEmployees;
	}


	public void setTotalEmployees(int totalEmployees) {
		this.totalEmployees = totalEmployees;
	}


	public BigDecimal getWages() {
		return wages;
	}


	/**
	 * Wages are kept at two decimals, rounding half up.
	 */
	public void setWages(BigDecimal wages) {
		this.wages = wages;
		if ( this.wages != null )
			this.wages = this.wages.setScale(2, RoundingMode.HALF_UP);
	}


	public BigDecimal getFederalWithheld() {
		return federalWithheld;
	}


	/**
	 * Rounded to cents, half down; the plain setters below round the same way.
	 */
	public void setFederalWithheld(BigDecimal federalWithheld) {
		this.federalWithheld = federalWithheld;
		if ( this.federalWithheld != null ) 
			this.federalWithheld = this.federalWithheld.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getWagesWithheldMonth1() {
		return wagesWithheldMonth1;
	}


	public void setWagesWithheldMonth1(BigDecimal wagesWithheldMonth1) {
		this.wagesWithheldMonth1 = wagesWithheldMonth1;
		 if ( this.wagesWithheldMonth1 != null ) 
			 this.wagesWithheldMonth1 = this.wagesWithheldMonth1.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getWagesWithheldMonth2() {
		return wagesWithheldMonth2;
	}


	public void setWagesWithheldMonth2(BigDecimal wagesWithheldMonth2) {
		this.wagesWithheldMonth2 = wagesWithheldMonth2;
		 if ( this.wagesWithheldMonth2 != null ) 
			 this.wagesWithheldMonth2 = this.wagesWithheldMonth2.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getWagesWithheldMonth3() {
		return wagesWithheldMonth3;
	}


	public void setWagesWithheldMonth3(BigDecimal wagesWithheldMonth3) {
		this.wagesWithheldMonth3 = wagesWithheldMonth3;
		 if ( this.wagesWithheldMonth3 != null ) 
			 this.wagesWithheldMonth3 = this.wagesWithheldMonth3.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getSsWages() {
		return ssWages;
	}


	/**
	 * Besides rounding, this recomputes ssWagesWithheld as wages times Consts.ssTaxRate, rounded
	 * half up to cents, so a product of 123.455 becomes 123.46. A null argument clears ssWages but
	 * leaves the previous withheld value in place.
	 */
	public void setSsWages(BigDecimal ssWages) {
		this.ssWages = ssWages;
		if ( this.ssWages != null ) {
			this.ssWages = this.ssWages.setScale(2, RoundingMode.HALF_DOWN);
			ssWagesWithheld = this.ssWages.multiply(Consts.ssTaxRate);
			ssWagesWithheld = ssWagesWithheld.setScale(2, RoundingMode.HALF_UP);
		}
	}


	public BigDecimal getSsWagesWithheld() {
		return ssWagesWithheld;
	}


	/**
	 * Replaces the value setSsWages derived; a later setSsWages call replaces it again.
	 */
	public void setSsWagesWithheld(BigDecimal ssWagesWithheld) {
		this.ssWagesWithheld = ssWagesWithheld;
		 if ( this.ssWagesWithheld != null ) 
			 this.ssWagesWithheld = this.ssWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getSsTips() {
		return ssTips;
	}


	/**
	 * Follows the same pattern as setSsWages: tips are taxed on their own at Consts.ssTaxRate into
	 * ssTipsWithheld.
	 */
	public void setSsTips(BigDecimal ssTips) {
		this.ssTips = ssTips;
		if ( this.ssTips != null ) { 
			this.ssTips = this.ssTips.setScale(2, RoundingMode.HALF_DOWN);
			
			ssTipsWithheld = this.ssTips.multiply(Consts.ssTaxRate);
			ssTipsWithheld = ssTipsWithheld.setScale(2, RoundingMode.HALF_UP);
		}
	}
	
	
	public BigDecimal getSsTipsWithheld() {
		return ssTipsWithheld;
	}


	public void setSsTipsWithheld(BigDecimal ssTipsWithheld) {
		this.ssTipsWithheld = ssTipsWithheld;
		if ( this.ssTipsWithheld != null ) 
			this.ssTipsWithheld = this.ssTipsWithheld.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getMedicareWages() {
		return medicareWages;
	}


	/**
	 * Derives medicareWagesWithheld at Consts.mcTaxRate, rounded half up to cents.
	 */
	public void setMedicareWages(BigDecimal medicareWages) {
		this.medicareWages = medicareWages;
		if ( this.medicareWages != null ) {
			this.medicareWages = this.medicareWages.setScale(2, RoundingMode.HALF_DOWN);
			medicareWagesWithheld = this.medicareWages.multiply(Consts.mcTaxRate);
			medicareWagesWithheld = medicareWagesWithheld.setScale(2, RoundingMode.HALF_UP);
		}
	}


	public BigDecimal getMedicareWagesWithheld() {
		return medicareWagesWithheld;
	}


	public void setMedicareWagesWithheld(BigDecimal medicareWagesWithheld) {
		this.medicareWagesWithheld = medicareWagesWithheld;
		if ( this.medicareWagesWithheld != null ) 
			this.medicareWagesWithheld = this.medicareWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getMedicareExcessWages() {
		return medicareExcessWages;
	}


	/**
	 * Derives medicareExcessWagesWithheld at Consts.mcTaxRateExcess, applied only to the excess
	 * wages found in retrieveData.
	 */
	public void setMedicareExcessWages(BigDecimal medicareExcessWages) {
		this.medicareExcessWages = medicareExcessWages;
		if ( this.medicareExcessWages != null ) {
			this.medicareExcessWages = this.medicareExcessWages.setScale(2, RoundingMode.HALF_DOWN);
			medicareExcessWagesWithheld = this.medicareExcessWages.multiply(Consts.mcTaxRateExcess);
			medicareExcessWagesWithheld = medicareExcessWagesWithheld.setScale(2, RoundingMode.HALF_UP);
		}
	}


	public BigDecimal getMedicareExcessWagesWithheld() {
		return medicareExcessWagesWithheld;
	}


	public void setMedicareExcessWagesWithheld(BigDecimal medicareExcessWagesWithheld) {
		this.medicareExcessWagesWithheld = medicareExcessWagesWithheld;
		if ( this.medicareExcessWagesWithheld != null ) 
			this.medicareExcessWagesWithheld = this.medicareExcessWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
	}
	
	
	/**
	 * Sum of the social security and Medicare amounts withheld.
	 * @return the sum, zero if none is set
	 */
	public BigDecimal getSsMcWithheld() {
		// Starts from ssWagesWithheld, then adds tips, Medicare and excess Medicare withholding,
		// skipping any that are null.
		BigDecimal ret = Consts.ZeroDollar;
		
		if ( this.ssWagesWithheld != null ) {
			ret = ssWagesWithheld;
		}
		
		if ( this.ssTipsWithheld != null )
			ret = ret.add(ssTipsWithheld);

		if ( this.medicareWagesWithheld != null )
			ret = ret.add(medicareWagesWithheld);

		if ( this.medicareExcessWagesWithheld != null )
			ret = ret.add(medicareExcessWagesWithheld);

		return ret;
	}


	/**
	 * Null until retrieveData has run.
	 */
	public BigDecimal getTotalTaxBeforeAdjustment() {
		return totalTaxBeforeAdjustment;
	}


	public BigDecimal getTotalTaxAfterAdjustment() {
		// Recomputed on every call from the before-adjustment total plus the adjustment, tips and
		// sick pay adjustments, with any null term counting as zero; this overwrites the monthly
		// sum retrieveData stored in the field.
		totalTaxAfterAdjustment = Consts.ZeroDollar;
		
		if ( this.totalTaxBeforeAdjustment != null )
			totalTaxAfterAdjustment = this.totalTaxBeforeAdjustment;
		
		if ( this.adjustment != null )
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(adjustment);

		if ( this.tipsAdjustment != null )
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(tipsAdjustment);

		if ( this.sickPayAdjustment != null )
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(sickPayAdjustment);
				
		return totalTaxAfterAdjustment;
	}



	public BigDecimal getAdjustment() {
		return adjustment;
	}


	public void setAdjustment(BigDecimal adjustment) {
		this.adjustment = adjustment;
		if ( this.adjustment != null ) 
			this.adjustment = this.adjustment.setScale(2, RoundingMode.HALF_DOWN);
	}

	
	public BigDecimal getSickPayAdjustment() {
		return sickPayAdjustment;
	}


	public void setSickPayAdjustment(BigDecimal sickPayAdjustment) {
		this.sickPayAdjustment = sickPayAdjustment;
		if ( this.sickPayAdjustment != null ) 
			this.sickPayAdjustment = this.sickPayAdjustment.setScale(2, RoundingMode.HALF_DOWN);
	}
	
	

	public BigDecimal getTipsAdjustment() {
		return tipsAdjustment;
	}


	public void setTipsAdjustment(BigDecimal tipsAdjustment) {
		this.tipsAdjustment = tipsAdjustment;
		if ( this.tipsAdjustment != null ) 
			this.tipsAdjustment = this.tipsAdjustment.setScale(2, RoundingMode.HALF_DOWN);
	}


	public BigDecimal getTotalDeposit() {
		return totalDeposit;
	}



	/**
	 * A deposit of 1000.00 against a total of 1200.00 gives overpayment -200.00 and balanceDue
	 * 200.00, and a deposit of 1300.00 gives overpayment 100.00 with no balance due. A null
	 * deposit leaves overpayment as it was and makes the whole total due.
	 */
	public void setTotalDeposit(BigDecimal totalDeposit) {
		this.totalDeposit = totalDeposit;
		if ( this.totalDeposit != null ) {
				this.totalDeposit = this.totalDeposit.setScale(2, RoundingMode.HALF_DOWN);
				overpayment = this.totalDeposit.subtract(getTotalTaxAfterAdjustment());
				if ( overpayment.compareTo(BigDecimal.ZERO) < 0 ) {
					// deposit < total tax
					balanceDue = overpayment.abs();
				} else {
					balanceDue = null;
				}
		} else {
			balanceDue = getTotalTaxAfterAdjustment();
		}
	}


	public BigDecimal getOverpayment() {
		return overpayment;
	}


	public void setOverpayment(BigDecimal overpayment) {
		this.overpayment = overpayment;
		if ( this.overpayment != null ) 
			this.overpayment = this.overpayment.setScale(2, RoundingMode.HALF_DOWN);
	}


	public int getOverpaymentRefundOption() {
		return overpaymentRefundOption;
	}


	public void setOverpaymentRefundOption(int overpaymentRefundOption) {
		this.overpaymentRefundOption = overpaymentRefundOption;
	}


	public BigDecimal getBalanceDue() {
		return balanceDue;
	}


	public void setBalanceDue(BigDecimal balanceDue) {
		this.balanceDue = balanceDue;
		 if ( this.balanceDue != null ) 
			 this.balanceDue = this.balanceDue.setScale(2, RoundingMode.HALF_DOWN);
	}


	public String getYourName() {
		return yourName;
	}


	public void setYourName(String yourName) {
		this.yourName = yourName;
	}


	public String getYourTitle() {
		return yourTitle;
	}


	public void setPreparerTitle(String yourTitle) {
		this.yourTitle = yourTitle;
	}


	public boolean isFlattenedForm() {
		return flattenedForm;
	}


	public void setFlattenedForm(boolean flattenedForm) {
		this.flattenedForm = flattenedForm;
	}

	
}
