/*
 * Builds the figures for an annual federal unemployment (FUTA) return. The constructor copies
 * company details from GLB.COMPANY and loads per-employee quarterly FUTA sums and exempt-income
 * pairs from DbService. It caps each employee's taxable wages at the FUT wage base and rolls the
 * result into four quarterly totals. computeExemptIncome, computeFutaQuarterly and
 * calcFutaTotalAfterAdjustment must run in that order, because each reads fields the one before it
 * writes. Setters for deposits and worksheet inputs re-run the later steps themselves, while
 * Schedule A rate and state setters do not, so calcCreditReduction has to be called after them.
 */
package model.form;

import base.Consts;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.IntegerDecimalPairDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

/**
 * Holds one form's inputs and computed lines as mutable fields. Creating an instance queries the
 * database, so construction does I/O and reads the global company record.
 */
public class FederalForm940Model {

	private static Logger logger = LogManager.getLogger ( FederalForm940Model.class );


	private BigDecimal futaRate = Consts.futaRate;
	
	private String year;
	
	// Page 1. Your information
	
	private String companyName;
	private String address1;
	private String city;
	private String state; 		// 2 letters of state
	private String zipCode;
	/**
	 * Holds the digits-only FEIN when the input had at least 9 characters, otherwise the raw
	 * input; setFein keeps fein1 and fein2 in step with it.
	 */
	private String fein;
	private String fein1;		// 2 digits of FEIN
	private String fein2;		// 7 digits of FEIN

	// Page 1. Checkboxes for Type of Return
	
	private boolean typeOfReturna;  // Amended
	private boolean typeOfReturnb;  // Successor employer
	private boolean typeOfReturnc;  // No payments to employees this year
	private boolean typeOfReturnd;  // final 940, you went out of business
	

	// Page 1. State Information for Part 1
	
	private String part1State = "  ";   // NY, CA, ...
	private boolean part1IsMultiStates;
	private boolean part1IsReductionState;


	// Page 2. Section A. Exempt Payments
	
	private BigDecimal part2_3 = Consts.ZeroDollar;      // Line 3 - Total gross pay
	private BigDecimal part2_4 = Consts.ZeroDollar;      // Line 4 - Exempt payment
	private BigDecimal part2_5 = Consts.ZeroDollar;      // Line 5
	private BigDecimal part2_6 = Consts.ZeroDollar;      // Line 6
	private BigDecimal part2_7 = Consts.ZeroDollar;      // Line 7 - Total Taxable FUTA wages
	private BigDecimal part2_8 = Consts.ZeroDollar;      // Line 8 - FUTA tax before adjustments
	private boolean part2_4a;  // Line 4a - Fringe benefits 
	private boolean part2_4b;  // Line 4b - Group term life insurance
	/**
	 * computeExemptIncome clears 4c to 4e but never sets them, so they become true only through
	 * their setters.
	 */
	private boolean part2_4c;  // Line 4c - Retirement/Pension
	private boolean part2_4d;  // Line 4d - Dependent care
	private boolean part2_4e;  // Line 4e - Other (describe)
	
	// Page 3. Part 3. Determine your Adjustments. If none, skip lines 9 and 10
	
	private boolean part3_9Selected = false;
	private boolean part3_10Selected = false;
	private boolean part3_11Selected = false;
	/**
	 * Each adjustment amount is its computed value when the matching selected flag is on and zero
	 * otherwise; calcFutaTotalAfterAdjustment applies this rule every time it runs.
	 */
	private BigDecimal part3_9 = Consts.ZeroDollar;
	private BigDecimal part3_10 = Consts.ZeroDollar;
	private BigDecimal part3_11 = Consts.ZeroDollar;

	
	// Page 3. Part 4. Determine your FUTA Tax and balance due or overpayment
	
	private BigDecimal part4_12 = Consts.ZeroDollar;  // line 12, total
	private BigDecimal part4_13 = Consts.ZeroDollar;  // line 13, total deposits
	private BigDecimal part4_14 = Consts.ZeroDollar;  // line 14, balance due
	private BigDecimal part4_15 = Consts.ZeroDollar;  // line 15, overpayment
	private boolean part4Refund;                      // line 15 yes/no
	
	
	// Page 4. Part 5, FUTA tax after adjustments
	
	private BigDecimal part5_16a = Consts.ZeroDollar;
	private BigDecimal part5_16b = Consts.ZeroDollar;
	private BigDecimal part5_16c = Consts.ZeroDollar;
	private BigDecimal part5_16d = Consts.ZeroDollar;
	private BigDecimal part5_17 = Consts.ZeroDollar;


	// Page 4. Part 6: Who is designated to talk to the IRS?

	private boolean part6Yes;
	private boolean part6No;	
	private String part6DesigneeName;                    // details of designee
	private String part6DesigneePhone;
	private String part6Pin;  
	
	// Page 4. Part 7.
	
	private String part7YourName;
	private String part7YourTitle;
	private String part7YourPhone;
	private boolean part7SelfEmployed;

	
	// Quarterly summary of FUTA
	
	private FutaQuarterlySumDTO futaQuarterlySums[] = new FutaQuarterlySumDTO[] {
			new FutaQuarterlySumDTO(1),
		    new FutaQuarterlySumDTO(2),
		    new FutaQuarterlySumDTO(3),
		    new FutaQuarterlySumDTO(4)
	};
	
	/**
	 * Pairs of pay-type id and amount; computeExemptIncome sums every amount and uses the ids only
	 * to tick boxes 4a and 4b.
	 */
	private List<IntegerDecimalPairDTO> futaExemptIncome;     // loaded from the database
	
	/**
	 * isScheduleA treats a list with more than one entry as needing Schedule A.
	 */
	private List<String> sutaList = null;  // SUTA state codes
	
	//  Part 3, Lines 11 related. "If you qualify for a credit reduction, fill out Schedule A".
	
	private List<String> creditReductionStates = List.of ( "CA", "NY", "VI" );
	
	/**
	 * The slots 1, 2 and 3 match CA, NY and VI in getCreditReductionRate, getCreditReductionAmount
	 * and the order of creditReductionStates.
	 */
	private boolean saReductionState1 = false;
	private boolean saReductionState2 = false;
	private boolean saReductionState3 = false;
  
	private BigDecimal saReductionRate1 = Consts.ZeroRate;   // INPUT
	private BigDecimal saReductionRate2 = Consts.ZeroRate;
	private BigDecimal saReductionRate3 = Consts.ZeroRate;
	
	/**
	 * Written only by calcCreditReduction or by the explicit setters; nothing else recomputes
	 * them.
	 */
	private BigDecimal saCreditReduction1 = Consts.ZeroDollar;  // computed
	private BigDecimal saCreditReduction2 = Consts.ZeroDollar;
	private BigDecimal saCreditReduction3 = Consts.ZeroDollar;
	private BigDecimal saTotalReduction = Consts.ZeroDollar;
	
	// Worksheet for applicable credit
	// IRS Form 940, Part 3 - Line 10
	
	private BigDecimal wsline1 = Consts.ZeroDollar;  // .054 x Part 2 Line 7
	/**
	 * Changing it through setWsline2 recomputes the whole worksheet.
	 */
	private BigDecimal wsline2 = Consts.ZeroDollar;  // INPUT

	private boolean ws3yes = false;    // box checked yes

	/**
	 * Stored for display; recalcWorksheet never reads the state codes.
	 */
	private String ws3state1 = "";     // INPUT
	private String ws3state2 = "";     // INPUT
	private String ws3state3 = "";     // INPUT
	private String ws3state4 = "";     // INPUT
	private String ws3state5 = "";     // INPUT

	/**
	 * recalcWorksheet multiplies each rate by its matching wage with no division, then rounds to
	 * cents.
	 */
	private BigDecimal ws3rate1 = Consts.ZeroRate;       // INPUT  percentage rates
	private BigDecimal ws3rate2 = Consts.ZeroRate;       // INPUT
	private BigDecimal ws3rate3 = Consts.ZeroRate;       // INPUT
	private BigDecimal ws3rate4 = Consts.ZeroRate;       // INPUT
	private BigDecimal ws3rate5 = Consts.ZeroRate;       // INPUT

	private BigDecimal ws3wage1 = Consts.ZeroDollar;     // INPUT  wages
	private BigDecimal ws3wage2 = Consts.ZeroDollar;     // INPUT
	private BigDecimal ws3wage3 = Consts.ZeroDollar;     // INPUT
	private BigDecimal ws3wage4 = Consts.ZeroDollar;     // INPUT
	private BigDecimal ws3wage5 = Consts.ZeroDollar;     // INPUT

	private BigDecimal wsline31 = Consts.ZeroDollar;     // Amount 1
	private BigDecimal wsline32 = Consts.ZeroDollar;     // Amount 2
	private BigDecimal wsline33 = Consts.ZeroDollar;     // Amount 3
	private BigDecimal wsline34 = Consts.ZeroDollar;     // Amount 4
	private BigDecimal wsline35 = Consts.ZeroDollar;     // Amount 5

	private BigDecimal wsline3total = Consts.ZeroDollar;     // Total Contributions
	private BigDecimal wsline4 = Consts.ZeroDollar;      //  line 4 total contributions   Lines 2+3
	private BigDecimal wsline5a = Consts.ZeroDollar;      //  line 5a   Lines 1-4
	private BigDecimal wsline5b = Consts.ZeroDollar;      //  line 5b   Lines 1-2
	private BigDecimal wsline5c = Consts.ZeroDollar;      //  line 5c Lesser of line 5a and 5b
	private BigDecimal wsline5d = Consts.ZeroDollar;      //  line 5d   Line 5c x .9
	private BigDecimal wsline6 = Consts.ZeroDollar;      //  line 6 total applicable credit    Lines 4+5d
	private BigDecimal wsline7 = Consts.ZeroDollar;      //  line 7    Line 1 - line 6
    
	// Flat form switch
	
	private boolean flattenedForm = false;
	

	/**
	 * Fills the form from the global company record and the database, then computes every line so
	 * the object is ready to display without further calls.
	 */
	public FederalForm940Model() {
		
		setCompanyName(GLB.COMPANY.getCompanyName());
		setAddress1(GLB.COMPANY.getAddress1());
		setCity(GLB.COMPANY.getCity());
		setState(GLB.COMPANY.getState());
		setZipCode(GLB.COMPANY.getZipCode());
		// setFein also fills fein1 and fein2, so the FEIN must go through the setter and not the
		// field.
		setFein(GLB.COMPANY.getFederalEmployerIdNumber());
		
		// The year string comes from Consts.taxyear rather than from the loaded data.
		setYear(String.valueOf(Consts.taxyear));
		
		// The setter strips and reformats the phone number, so the stored value can differ from
		// the company record.
		setPart7_yourPhone(GLB.COMPANY.getPhoneNumber());

		// Per employee and quarter FUTA sums, ordered by employee
		
		List<FutaEmployeeQuarterlySumDTO> futaList;
		
		
		// Assigns and tests in one step; when the query returns nothing, the quarterly DTOs stay
		// as constructed and the zeroing loop below is skipped.
		if ( !Utils.isEmpty( futaList = DbService.getInstance().getFutaEmployeeQuarterlySum()) ) {

			// The cap applies per employee across the whole year, not per quarter.
			final BigDecimal futa_wage_base = GLB.getTaxById ( TaxBaseCategory.FUT.ID )
					.getWageBase();

			
			// Starting at -1 makes the first row always start a new employee. Rows for one
			// employee must be adjacent, as the list is ordered by employee, or the running total
			// would reset partway through.
			int prev_id = -1;
			BigDecimal total = Consts.ZeroDollar;
			
			// Compute Futa Taxable amounts, limited by the wage base per employee
			
			for ( FutaEmployeeQuarterlySumDTO futa : futaList ) {
				
				final int emp_id     = futa.getEmployeeId();
				// With a base of 7000.00 and quarters of 4000, 2500 and 1500, the taxable amounts
				// come out as 4000, 2500 and 500, and any later quarter gets 0. A quarter that
				// lands exactly on the base takes the last branch, which still yields the full
				// amount.
				final BigDecimal fa  = futa.getTotalFutaGrossTaxable();

				if ( prev_id >= 0 && prev_id == emp_id ) {
					// same employee yet, continue
				}
				else {
					// new employee
					total = Consts.ZeroDollar;
				}
				
				// check over wage base
				
				if ( total.compareTo(futa_wage_base) >= 0 ) {
					futa.setTotalFutaTaxable( Consts.ZeroDollar);
				}
				else if (total.add(fa).compareTo(futa_wage_base) < 0) {
					// fa is ok
					futa.setTotalFutaTaxable(fa);
				}
				else {
					// fa has excessive
					BigDecimal available = futa_wage_base.subtract(total);
					futa.setTotalFutaTaxable(available);
				}
				
				// The running total adds the full gross amount, not the capped one, so once it
				// reaches the base every later row for that employee gets zero.
				total = total.add(fa);
				
				prev_id = emp_id;
			}
			
			// Compute Quarterly Sum
			
			for ( FutaQuarterlySumDTO quarter : futaQuarterlySums ) {
				// Zeroed first so the quarterly totals come only from this year's rows and not
				// from any value the DTO started with.
				quarter.setTotalFutaTaxable( Consts.ZeroDollar );
				quarter.setTotalGrossPay(Consts.ZeroDollar);
			}
			
			
			for ( FutaEmployeeQuarterlySumDTO futa : futaList ) {
				
				// Quarter numbers 1 to 4 map to indexes 0 to 3; rows with any other quarter are
				// left out of every total.
				int quarter = futa.getQuarter().intValue() - 1;
				if ( quarter >= 0 && quarter < 4 ) {
					BigDecimal q_taxable = futaQuarterlySums[quarter].getTotalGrossPay();
					BigDecimal n_taxable = futaQuarterlySums[quarter].getTotalFutaTaxable();
					// Taxable totals use the capped amount set in the first loop, while gross pay
					// uses the row's uncapped gross.
					futaQuarterlySums[quarter].setTotalFutaTaxable(n_taxable.add(futa.getTotalFutaTaxable()));
					futaQuarterlySums[quarter].setTotalGrossPay(q_taxable.add(futa.getTotalGrossPay()));
				}
			}
			
		}
		
		futaExemptIncome = DbService.getInstance().getFutaExemptIncome();
		logger.debug ( "futa_exempt_list: {}", futaExemptIncome );
		
		computeExemptIncome();
		computeFutaQuarterly();
		
		calcFutaTotalAfterAdjustment();
	}

	
	private void computeExemptIncome() {
		part2_4a = false;
		part2_4b = false;
		part2_4c = false;
		part2_4d = false;
		part2_4e = false;
		part2_4 = Consts.ZeroDollar;
		if ( Utils.isEmpty( futaExemptIncome ) ) 
			return;
		
		for ( IntegerDecimalPairDTO pair : futaExemptIncome ) {
			
			if ( PayTypeBaseEnum.FringeBenefit.ID == pair.getId().intValue() ) {
				part2_4a = true;
			}
			else if ( PayTypeBaseEnum.LifeInsurance.ID == pair.getId().intValue() ) {
				part2_4b = true;
			}
			if ( pair.getValue() != null )
				part2_4 = part2_4.add(pair.getValue());
		}
		
		part2_4.setScale(2, RoundingMode.HALF_UP);
		
    }
		
		
	// FUTA Taxable Gross Wages of all employees and partial paid
	// per quarterly
	//
	private void computeFutaQuarterly() {
		
		// Every output is reset first so repeated calls from refreshAll do not add onto old
		// totals.
		part2_3 = Consts.ZeroDollar; // consolidated all gross wages
		part2_5 = Consts.ZeroDollar;
		part2_7 = Consts.ZeroDollar;
		part4_12 = Consts.ZeroDollar;
		part5_16a = Consts.ZeroDollar;
		part5_16b = Consts.ZeroDollar;
		part5_16c = Consts.ZeroDollar;
		part5_16d = Consts.ZeroDollar;
		part5_17 = Consts.ZeroDollar;

		if ( futaQuarterlySums == null )
			return;
		
		for ( FutaQuarterlySumDTO futa : futaQuarterlySums ) {
			Integer quarter = futa.getQuarter();
			
			BigDecimal q_taxable = futa.getTotalFutaTaxable();
			
			BigDecimal liability = q_taxable.multiply(futaRate).setScale(2, RoundingMode.HALF_UP);
			
			part2_3 = part2_3.add(futa.getTotalGrossPay());
			part2_7 = part2_7.add(q_taxable);
			
			if ( quarter.intValue() == 1 )
				part5_16a = liability;
			else if ( quarter.intValue() == 2 )
				part5_16b = liability;
			else if ( quarter.intValue() == 3 )
				part5_16c = liability;
			else if ( quarter.intValue() == 4 )
				part5_16d = liability;
		}
		
		
		part2_5 = part2_3.subtract(part2_4)
				         .subtract(part2_7);
		part2_6 = part2_4.add(part2_5);
		
		
		//  Futa rate .006, rounded to cents
		part2_8 = part2_7.multiply ( Consts.futaRate ).setScale ( 2, RoundingMode.HALF_UP );
		
		
		wsline1 = part2_7.multiply(BigDecimal.valueOf(0.054)).setScale(2, RoundingMode.HALF_UP);  // .054 x Part 2 Line 7
	}
	
	
	public void calcFutaTotalAfterAdjustment() {
		// Adjustment to the FutaAmount
		//  Section 3.  
		part3_9 = this.part3_9Selected ? part2_7.multiply(BigDecimal.valueOf(0.054)).setScale(2, RoundingMode.HALF_UP) : Consts.ZeroDollar;
		part3_10 = this.part3_10Selected ? wsline7 : Consts.ZeroDollar;
		part3_11 = this.part3_11Selected ? saTotalReduction : Consts.ZeroDollar;

		// Sections 4. - Compute Total FUTA tax end of balance due or overpayment

		part4_12 =  part2_8.add(part3_9).add(part3_10).add(part3_11);
		
		if ( part4_12.compareTo( part4_13 ) >= 0 ) {
			part4_14 = part4_12.subtract(part4_13);
			part4_15 = Consts.ZeroDollar;
		}
		else {
			part4_14 = Consts.ZeroDollar;
			part4_15 = part4_13.subtract(part4_12);
		}

		// Section 5. FUTA tax after adjustments
		
		part5_17 = part4_12;      
		// Any difference caused by adjustments or per-quarter rounding ends up in 16d.
		part5_16d = part5_17.subtract(part5_16a).subtract(part5_16b).subtract(part5_16c);
	}
	
	/*
      
        Schedule A: Credit reductions (rates 1, 2 and 3 are INPUT)
      
            CA =  Part 2 Line 7 * CA rate / 100, rounded to cents 
            NY =  Part 2 Line 7 * NY rate / 100
            VI =  Part 2 Line 7 * VI rate / 100
            SA TotalReduction = sum of the above

        Worksheet for Part 3 Line 10
      
            Line 1: .054 * Part 2 Line 7, rounded to cents
            Line 2: wsline2 INPUT
            Line 31: ws3rate1 and ws3wage1
            Line 32: ws3rate2 and ws3wage2
            Line 33: ws3rate3 and ws3wage3
            Line 34: ws3rate4 and ws3wage4
            Line 35: ws3rate5 and ws3wage5
            Line 3_total: = (31) + (32) + (33) + (34) + (35)
            Line 4: (2) + (3)
            Line 5a: (1) - (4)
            Line 5b: (1) - (2)
            Line 5c: Smaller of (5a) and (5b)
            Line 5d: (5c) * 0.9
            Line 6: (4) + (5d)
            Line 7: (1) - (6)
 */
	
	
	//  Part 3, Line 11: Schedule A credit reduction for CA, NY, VI
	
	public void calcCreditReduction() {
		
		saCreditReduction1 = saReductionState1 ? part2_7.multiply(saReductionRate1).divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP) : Consts.ZeroDollar;
		saCreditReduction2 = saReductionState2 ? part2_7.multiply(saReductionRate2).divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP) : Consts.ZeroDollar;
		saCreditReduction3 = saReductionState3 ? part2_7.multiply(saReductionRate3).divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP) : Consts.ZeroDollar;
		saTotalReduction = saCreditReduction1.add(saCreditReduction2).add(saCreditReduction3);
		
		part3_11 = saTotalReduction;
		
		calcFutaTotalAfterAdjustment();
	}

	/**
	 * Resets computed lines, boxes, selections and deposits. Worksheet values, Schedule A values,
	 * quarterly sums and exempt income are left untouched, so refreshAll can rebuild the lines
	 * from them.
	 */
	public void clearAll() {
		part2_4a = false;
		part2_4b = false;
		part2_4c = false;
		part2_4d = false;
		part2_4e = false;
		
		part2_4 = Consts.ZeroDollar;
		part2_3 = Consts.ZeroDollar;
		part2_5 = Consts.ZeroDollar;
		part2_6 = Consts.ZeroDollar;
		part2_7 = Consts.ZeroDollar;
		part2_8 = Consts.ZeroDollar;
		
		part3_11 = Consts.ZeroDollar;
		part4_12 = Consts.ZeroDollar;
		part5_16a = Consts.ZeroDollar;
		part5_16b = Consts.ZeroDollar;
		part5_16c = Consts.ZeroDollar;
		part5_16d = Consts.ZeroDollar;
		part5_17 = Consts.ZeroDollar;

		
		part3_9Selected = false;
		part3_10Selected = false;
		part3_11Selected = false;
		
		part4_12 = Consts.ZeroDollar;
		part4_13 = Consts.ZeroDollar;
		part4_14 = Consts.ZeroDollar;
		part4_15 = Consts.ZeroDollar;
		
		part5_16a = Consts.ZeroDollar;
		part5_16b = Consts.ZeroDollar;
		part5_16c = Consts.ZeroDollar;
		part5_16d = Consts.ZeroDollar;
		part5_17 = Consts.ZeroDollar;
		
	}
	
	/**
	 * Rebuilds the lines from the quarterly sums and exempt income already in memory without
	 * querying the database again, in the same order the constructor uses.
	 */
	public void refreshAll() {
		// All part2 fields need recalculations

		computeExemptIncome();
		computeFutaQuarterly();
		calcFutaTotalAfterAdjustment();
	}

	private void recalcWorksheet() {
		
		// Conditionals for line 3 to 7 
		
		// line 2 >= line 1: lines 3 and 5 are zero, line 4 is line 2

		if ( wsline2.compareTo(wsline1) >= 0 ) {
			
			wsline31 = Consts.ZeroDollar;
			wsline32 = Consts.ZeroDollar;
			wsline33 = Consts.ZeroDollar;
			wsline34 = Consts.ZeroDollar;
			wsline35 = Consts.ZeroDollar;
			wsline3total = Consts.ZeroDollar;
			wsline4 = wsline2;
		}
		else {
			
			if ( this.ws3yes ) {
				wsline31 = Consts.ZeroDollar;
				wsline32 = Consts.ZeroDollar;
				wsline33 = Consts.ZeroDollar;
				wsline34 = Consts.ZeroDollar;
				wsline35 = Consts.ZeroDollar;
				wsline3total = Consts.ZeroDollar;
			}
			else {
				wsline31 = ws3wage1.multiply(ws3rate1).setScale(2, RoundingMode.HALF_UP);
				wsline32 = ws3wage2.multiply(ws3rate2).setScale(2, RoundingMode.HALF_UP);
				wsline33 = ws3wage3.multiply(ws3rate3).setScale(2, RoundingMode.HALF_UP);
				wsline34 = ws3wage4.multiply(ws3rate4).setScale(2, RoundingMode.HALF_UP);
				wsline35 = ws3wage5.multiply(ws3rate5).setScale(2, RoundingMode.HALF_UP);
				wsline3total = wsline31.add(wsline32).add(wsline33).add(wsline34).add(wsline35);
			}
			
			wsline4 = wsline2.add(wsline3total);
			
			if ( wsline4.compareTo(wsline1) < 0 ) {
				wsline5a = wsline1.subtract(wsline4);
				// line 5b is set by the caller (see initWsline5b)
				// line 5c lesser of 5a and 5b
				wsline5c = wsline5a.compareTo(wsline5b) >= 0 ? wsline5b : wsline5a;
				// line 5d = 5c X .9
				wsline5d = wsline5c.multiply(BigDecimal.valueOf(0.9));
				wsline6 = wsline4.add(wsline5d);
				wsline7 = wsline1.subtract(wsline6).setScale(2, RoundingMode.HALF_UP);
				this.part3_10Selected = wsline7.compareTo(Consts.ZeroDollar) > 0;
				// refresh sections 3 to 5 output values
				calcFutaTotalAfterAdjustment();
				// Returning here keeps the zeroing below from wiping the values just computed.
				return;
			}
		
		}
		
		wsline5a = Consts.ZeroDollar;
		wsline5b = Consts.ZeroDollar;
		wsline5c = Consts.ZeroDollar;
		wsline5d = Consts.ZeroDollar;
		wsline6 = wsline4;
		wsline7 = Consts.ZeroDollar;
		this.part3_10Selected = wsline7.compareTo(Consts.ZeroDollar) > 0;
		
		// refresh sections 3 to 5 output values
		calcFutaTotalAfterAdjustment();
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
	

	// Setter of fein. Strips non-digits and splits into fein1 (2) and fein2 (7)

	public void setFein(String fein) {
		
		// Input of 9 or more characters has its non-digits stripped; if exactly 9 digits remain
		// they are split 2 and 7. For example "12-3456789" becomes "12" and "3456789". A shorter
		// input is kept raw, and any other digit count keeps the stripped digits; both leave the
		// two parts empty.
		this.fein = fein;
		if ( this.fein != null && this.fein.length() >= 9 ) {
			this.fein = fein.replaceAll ( "\\D+", "" );
			if ( this.fein != null && this.fein.length() == 9 ) {
				fein1 = this.fein.substring ( 0, 2 );
				fein2 = this.fein.substring ( 2, 9 );
				return;
			}
			fein1 = "";
			fein2 = "";
			return;
		}

		fein1 = ""; 
		fein2 = "";
	}
	
	public String getFein1() {
		return fein1;
	}

	public String getFein2() {
		return fein2;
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

	// Page 1. Type of Return
	
	public boolean isTypeOfReturna() {
		return typeOfReturna;
	}

	public void setTypeOfReturna(boolean typeOfReturna) {
		this.typeOfReturna = typeOfReturna;
	}

	public boolean isTypeOfReturnb() {
		return typeOfReturnb;
	}

	public void setTypeOfReturnb(boolean typeOfReturnb) {
		this.typeOfReturnb = typeOfReturnb;
	}

	public boolean isTypeOfReturnc() {
		return typeOfReturnc;
	}

	public void setTypeOfReturnc(boolean typeOfReturnc) {
		this.typeOfReturnc = typeOfReturnc;
	}

	public boolean isTypeOfReturnd() {
		return typeOfReturnd;
	}

	public void setTypeOfReturnd(boolean typeOfReturnd) {
		this.typeOfReturnd = typeOfReturnd;
	}

	public String getPart1State() {
		return part1State;
	}

	/**
	 * Returns the first character of the state code, or a single space when the code is null or
	 * empty, so each form box always gets one character.
	 */
	public String getPart1State1() {
		if ( part1State == null || part1State.length() <= 0 )
			return " ";
		return part1State.substring(0, 1);
	}

	/**
	 * Returns the second character, or a single space when the code is shorter than two
	 * characters.
	 */
	public String getPart1State2() {
		if ( part1State == null || part1State.length() <= 1 )
			return " ";
		return part1State.substring(1, 2);
	}

	/**
	 * A null code is stored as an empty string, so the two character getters return spaces rather
	 * than failing.
	 */
	public void setPart1State(String part1State) {
		this.part1State = part1State;
		if ( part1State == null ) {
			this.part1State = "";
		}
	}

	public boolean isPart1IsMultiStates() {
		return part1IsMultiStates;
	}

	public void setPart1IsMultiStates(boolean part1IsMultiStates) {
		this.part1IsMultiStates = part1IsMultiStates;
	}

	public boolean isPart1IsReductionState() {
		return part1IsReductionState;
	}

	public void setPart1IsReductionState(boolean part1IsReductionState) {
		this.part1IsReductionState = part1IsReductionState;
	}


	// Part 2 fields

	public BigDecimal getPart2_3() {
		return part2_3;
	}

	public void setPart2_3(BigDecimal part2_3) {
		this.part2_3 = part2_3;
	}

	public BigDecimal getPart2_4() {
		return part2_4;
	}

	public void setPart2_4(BigDecimal part2_4) {
		this.part2_4 = part2_4;
	}

	public BigDecimal getPart2_5() {
		return part2_5;
	}

	public void setPart2_5(BigDecimal part2_5) {
		this.part2_5 = part2_5;
	}
	
	public BigDecimal getPart2_6() {
		return part2_6;
	}

	public void setPart2_6(BigDecimal part2_6) {
		this.part2_6 = part2_6;
	}
	

	public BigDecimal getPart2_7() {
		return part2_7;
	}

	public void setPart2_7(BigDecimal part2_7) {
		this.part2_7 = part2_7;
	}

	public BigDecimal getPart2_8() {
		return part2_8;
	}


	public void setPart2_8(BigDecimal part2_8) {
		this.part2_8 = part2_8;
	}


	public boolean isPart2_4a() {
		return part2_4a;
	}

	public void setPart2_4a(boolean part2_4a) {
		this.part2_4a = part2_4a;
	}

	public boolean isPart2_4b() {
		return part2_4b;
	}

	public void setPart2_4b(boolean part2_4b) {
		this.part2_4b = part2_4b;
	}

	public boolean isPart2_4c() {
		return part2_4c;
	}

	public void setPart2_4c(boolean part2_4c) {
		this.part2_4c = part2_4c;
	}

	public boolean isPart2_4d() {
		return part2_4d;
	}

	public void setPart2_4d(boolean part2_4d) {
		this.part2_4d = part2_4d;
	}
	

	public boolean isPart2_4e() {
		return part2_4e;
	}

	public void setPart2_4e(boolean part2_4e) {
		this.part2_4e = part2_4e;
	}

	//  Part 3
	
	public boolean isPart3_10_selected ( ) {
		return part3_10Selected;
	}
	
	
	public void setPart3_9_selected(boolean part3_9Selected) {
		this.part3_9Selected = part3_9Selected;
    }

	public void setPart3_10_selected(boolean part3_10Selected) {
		this.part3_10Selected = part3_10Selected;
	}

	public boolean isPart3_11_selected() {
		return part3_11Selected;
	}

	public void setPart3_11_selected(boolean part3_11Selected) {
		this.part3_11Selected = part3_11Selected;
	}
	
	public BigDecimal getPart3_9() {
		return part3_9;
	}

	public BigDecimal getPart3_10() {
		return part3_10;
	}


	public BigDecimal getPart3_11() {
		return part3_11;
	}
	

	// Part 4
	
	public BigDecimal getPart4_12() {
		return part4_12;
	}

	public BigDecimal getPart4_13() {
		return part4_13;
	}

	public void setPart4_13(BigDecimal part4_13) {
		if ( part4_13 == null )  return;
		this.part4_13 = part4_13;
		
		calcFutaTotalAfterAdjustment();
	}

	public BigDecimal getPart4_14() {
		return part4_14;
	}

	public void setPart4_14(BigDecimal part4_14) {
		this.part4_14 = part4_14;
	}

	public BigDecimal getPart4_15() {
		return part4_15;
	}

	public void setPart4_15(BigDecimal part4_15) {
		this.part4_15 = part4_15;
	}
	
	public boolean isPart4_refund() {
		return part4Refund;
	}

	public void setPart4_refund(boolean part4_refund) {
		this.part4Refund = part4_refund;
	}

	// Part 5
	
	public BigDecimal getPart5_16a() {
		return part5_16a;
	}

	/**
	 * Replaced on the next computeFutaQuarterly run; 16d is also recomputed by every
	 * calcFutaTotalAfterAdjustment call.
	 */
	public void setPart5_16a(BigDecimal part5_16a) {
		this.part5_16a = part5_16a;
	}

	public BigDecimal getPart5_16b() {
		return part5_16b;
	}

	public void setPart5_16b(BigDecimal part5_16b) {
		this.part5_16b = part5_16b;
	}

	public BigDecimal getPart5_16c() {
		return part5_16c;
	}

	public void setPart5_16c(BigDecimal part5_16c) {
		this.part5_16c = part5_16c;
	}

	public BigDecimal getPart5_16d() {
		return part5_16d;
	}

	public void setPart5_16d(BigDecimal part5_16d) {
		this.part5_16d = part5_16d;
	}

	public BigDecimal getPart5_17() {
		return part5_17;
	}

	public void setPart5_17(BigDecimal part5_17) {
		this.part5_17 = part5_17;
	}

	// Part 6
	
	public boolean isPart6_yes() {
		return this.part6Yes;
	}

	public void setPart6_yes(boolean part6_yes) {
		this.part6Yes = part6_yes;
	}
	
	
	public boolean isPart6_no() {
		return this.part6No;
	}

	public void setPart6_no(boolean part6_no) {
		this.part6No = part6_no;
	}
	
	
	public String getPart6_designee_name() {
		return this.part6DesigneeName;
	}

	public void setPart6_designee_name(String name) {
		this.part6DesigneeName = name;
	}

	public String getPart6_designee_phone() {
		return this.part6DesigneePhone;
	}

	public void setPart6_designee_phone(String phone) {
		this.part6DesigneePhone = phone;
	}

	public String getPart6_pin() {
		return this.part6Pin;
	}

	public void setPart6_pin(String pin) {
		this.part6Pin = pin;
	}

	// Part 7
	
	public String getPart7_yourName() {
		return part7YourName;
	}

	public void setPart7_yourName(String part7_yourName) {
		this.part7YourName = part7_yourName;
	}

	public String getPart7_yourTitle() {
		return part7YourTitle;
	}

	public void setPart7_yourTitle(String part7_yourTitle) {
		this.part7YourTitle = part7_yourTitle;
	}

	public String getPart7_yourPhone() {
		return part7YourPhone;
	}

	/**
	 * Non-digits are removed first and null becomes an empty string. Only a 10-digit result is
	 * hyphenated; any other length, such as 11 digits with a leading country code, stays as bare
	 * digits.
	 */
	public void setPart7_yourPhone(String part7_yourPhone) {
		if ( part7_yourPhone != null )
			this.part7YourPhone = part7_yourPhone.replaceAll ( "\\D+", "" );
		else
			this.part7YourPhone = "";
		
		if ( this.part7YourPhone.length() == 10 ) {
			// 5551234567 -> 555-123-4567
			
			part7YourPhone = part7YourPhone.substring(0, 3) + "-" +
							 part7YourPhone.substring(3, 6) + "-" +
							 part7YourPhone.substring(6);
		}
	
	}

	public boolean isPart7_selfEmployed() {
		return part7SelfEmployed;
	}

	public void setPart7_selfEmployed(boolean part7_selfEmployed) {
		this.part7SelfEmployed = part7_selfEmployed;
	}

	
	public boolean isFlattenedForm() {
		return flattenedForm;
	}

	public void setFlattenedForm ( boolean flatten ) {
		this.flattenedForm = flatten;
	}

	
	/**
	 * Read by isScheduleA to decide whether Schedule A is needed.
	 */
	public void setSUTAList ( List<String> sutaList ) {
		this.sutaList = sutaList;
	}

	
	public List<String> getSUTAList ( ) {
		return this.sutaList;
	}

	
	public void setSaReductionState1 ( boolean state ) {
		saReductionState1 = state;
	}

	
	public void setSaReductionState2 ( boolean state ) {
		saReductionState2 = state;
	}
	
	
	public void setSaReductionState3 ( boolean state ) {
		saReductionState3 = state;
	}

	
	/**
	 * A null rate is ignored. No recompute happens here, so calcCreditReduction must be called for
	 * the amounts to change.
	 */
	public void setSaReductionRate1 (BigDecimal rate) {
		if ( rate == null )   return;
		saReductionRate1 = rate;
	}

	
	public void setSaReductionRate2 (BigDecimal rate) {
		if ( rate == null )   return;
		saReductionRate2 = rate;
	}

	
	public void setSaReductionRate3 (BigDecimal rate) {
		if ( rate == null )   return;
		saReductionRate3 = rate;
	}


	public BigDecimal getSaReductionRate1() {
		return this.saReductionRate1;
	}


	public BigDecimal getSaReductionRate2() {
		return this.saReductionRate2;
	}

	
	public BigDecimal getSaReductionRate3() {
		return this.saReductionRate3;
	}
	
	
	// Amounts of credit reduction for Schedule A
	
	public BigDecimal getSaCreditReduction1() {
		return saCreditReduction1;
	}

	
	/**
	 * The explicit credit-reduction setters are overwritten the next time calcCreditReduction
	 * runs.
	 */
	public void setSaCreditReduction1(BigDecimal a) {
		this.saCreditReduction1 = a;
	}

	
	public BigDecimal getSaCreditReduction2() {
		return saCreditReduction2;
	}


	public void setSaCreditReduction2(BigDecimal a) {
		this.saCreditReduction2 = a;
	}


	public BigDecimal getSaCreditReduction3() {
		return saCreditReduction3;
	}

	
	public void setSaCreditReduction3(BigDecimal a) {
		this.saCreditReduction3 = a;
	}


	public BigDecimal getSaTotalReduction() {
		return saTotalReduction;
	}

	
	public void setSaTotalReduction(BigDecimal a) {
		this.saTotalReduction = a;
	}


	public BigDecimal getWsline1() {
		return this.wsline1;
	}

	/**
	 * Does not trigger a worksheet recompute, and computeFutaQuarterly replaces the value whenever
	 * Part 2 is rebuilt.
	 */
	public void setWsline1(BigDecimal w) {
		this.wsline1 = w;
	}

	
	public BigDecimal getWsline5b() {
		return this.wsline5b;
	}
	
	public void setWsline5b(BigDecimal w) {
		this.wsline5b = w;
	}
	
	
	public void initWsline5b() {
		// line 5b = line1 - line2
		
		if ( wsline5b.compareTo(Consts.Zero ) == 0 ) {
			wsline5b = wsline1.subtract(wsline2);
		}
		
	}

	
	/**
	 * Takes effect only on the next worksheet recompute, since this setter does not trigger one.
	 */
	public void setWs3yes ( boolean yes ) {
		this.ws3yes = yes;
	}
	
	
	public String getWs3state1 ( ) {
		return ws3state1;
	}

	
	public void setWs3state1 ( String s ) {
		ws3state1 = s;
	}

	
	public String getWs3state2 ( ) {
		return ws3state2;
	}

	
	public void setWs3state2 ( String s ) {
		ws3state2 = s;
	}

	
	public String getWs3state3 ( ) {
		return ws3state3;
	}

	
	public void setWs3state3 ( String s ) {
		ws3state3 = s;
	}

	
	public String getWs3state4 ( ) {
		return ws3state4;
	}

	
	public void setWs3state4 ( String s ) {
		ws3state4 = s;
	}

	
	public String getWs3state5 ( ) {
		return ws3state5;
	}

	
	public void setWs3state5 ( String s ) {
		ws3state5 = s;
	}

	
	public BigDecimal getWsline31() {
		return this.wsline31;
	}

	
	public BigDecimal getWsline32() {
		return this.wsline32;
	}

	
	public BigDecimal getWsline33() {
		return this.wsline33;
	}

	
	public BigDecimal getWsline34() {
		return this.wsline34;
	}

	
	public BigDecimal getWsline35() {
		return this.wsline35;
	}

	
	public BigDecimal getWsline3total() {
		return this.wsline3total;
	}

	
	public BigDecimal getWsline4() {
		return this.wsline4;
	}

	
	public BigDecimal getWsline5a() {
		return wsline5a;
	}
	
	
	public BigDecimal getWsline5c() {
		return this.wsline5c;
	}

	
	public BigDecimal getWsline5d() {
		return this.wsline5d;
	}

	
	public BigDecimal getWsline6() {
		return this.wsline6;
	}

	
	public BigDecimal getWsline7() {
		return this.wsline7;
	}

	
	public BigDecimal getWsline2() {
		return this.wsline2;
	}

	
	public void setWsline2 ( BigDecimal w ) {
		this.wsline2 = w;
		recalcWorksheet();
	}

	
	/**
	 * The rate and wage setters ignore null and otherwise recompute the worksheet at once.
	 */
	public void setWs3rate1 ( BigDecimal rate ) {
		if ( rate == null )   return;
		this.ws3rate1 = rate;
		recalcWorksheet();
	}

	
	public void setWs3rate2 ( BigDecimal rate ) {
		if ( rate == null )   return;
		this.ws3rate2 = rate;
		recalcWorksheet();
	}

	
	public void setWs3rate3 ( BigDecimal rate ) {
		if ( rate == null )   return;
		this.ws3rate3 = rate;
		recalcWorksheet();
	}

	
	public void setWs3rate4 ( BigDecimal rate ) {
		if ( rate == null )   return;
		this.ws3rate4 = rate;
		recalcWorksheet();
	}

	
	public void setWs3rate5 ( BigDecimal rate ) {
		if ( rate == null )   return;
		this.ws3rate5 = rate;
		recalcWorksheet();
	}


	public void setWs3wage1 ( BigDecimal w ) {
		if ( w == null )   return;
		this.ws3wage1 = w;
		recalcWorksheet();
	}


	public void setWs3wage2 ( BigDecimal w ) {
		if ( w == null )    return;
		this.ws3wage2 = w;
		recalcWorksheet();
	}


	public void setWs3wage3 ( BigDecimal w ) {
		if ( w == null) 	return;
		this.ws3wage3 = w;
		recalcWorksheet();
	}


	public void setWs3wage4 ( BigDecimal w ) {
		if ( w == null)		return;
		this.ws3wage4 = w;
		recalcWorksheet();
	}


	public void setWs3wage5 ( BigDecimal w ) {
		if ( w == null)		return;
		this.ws3wage5 = w;
		recalcWorksheet();
	}

	/**
	 * An empty code returns false; otherwise the check is an exact, case-sensitive match against
	 * the three listed codes.
	 */
	public boolean isCreditReductionState ( String state ) {
		if ( Utils.isEmpty(state) )
			return false;
		
		return creditReductionStates.contains ( state );
	}
		
	/**
	 * Maps the code to its fixed slot and returns null for any code outside CA, NY and VI.
	 */
	public BigDecimal getCreditReductionRate (String state ) {
		// right now only 3 states are available
		if ( "CA".equals(state) ) 
			return this.saReductionRate1;
		
		if ( "NY".equals(state) ) 
			return this.saReductionRate2;
		
		if ( "VI".equals(state) ) 
			return this.saReductionRate3;
		
		return null;	// no state found
	}

	/**
	 * Returns the amount last computed by calcCreditReduction, or null for an unlisted code.
	 */
	public BigDecimal getCreditReductionAmount (String state ) {
		// right now only 3 states are available
		if ( "CA".equals(state) ) 
			return this.saCreditReduction1;
		
		if ( "NY".equals(state) ) 
			return this.saCreditReduction2;
		
		if ( "VI".equals(state) ) 
			return this.saCreditReduction3;
		
		return null;	// no amount found
	}

	
	/**
	 * Indexes 0 to 2 return CA, NY and VI, matching slots 1 to 3; any other index returns null.
	 */
	public String getCreditReductionState ( int index ) {
		// right now only 3 states are available
		if ( index < 0 || index > 2 ) 
			return null;
		return this.creditReductionStates.get(index);
	}

	
	//  if reduction exist then schedule A is needed
	
	public boolean isScheduleA() {
		// Because && binds tighter than ||, this is true when more than one SUTA state is listed,
		// or when the total reduction is nonzero even with no SUTA list at all.
		if ( Utils.isEmpty(sutaList) == false && sutaList.size() > 1 ||
			 saTotalReduction.compareTo(Consts.ZeroDollar) != 0 )
			return true;
		
		return false;
	}
}
