/*
 * Builds one employee's paycheck from imported timesheet data and records whether the import of
 * that check went wrong. The constructor copies the pay dates and an optional minimum net pay from
 * the import model. makeCheck then creates the PaycheckEditModel, and it must run before any pay
 * item or deduction is added. addPayItem and addDeduction write amounts into that model's pay-type
 * and deduction detail lists, ask it to recalculate through calcCheckAll, and copy net pay, gross
 * pay, total tax and tips back into this object. The most recent problem is kept in stat, and
 * setStat shows it with a matching icon.
 */
package timesheet;

import base.Consts;
import base.PRSException;
import base.PayPeriod;
import base.PayTypeBaseEnum;
import base.PayTypeEnum;

import dbaccess.EmployeeDao;
import dbaccess.PaycheckDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.TimeSheetImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class TimeSheetPaycheck {
	private static Logger logger = LogManager.getLogger(TimeSheetPaycheck.class);
	
	private EmployeeDao employee;
	private int row;    // row for the check on the timesheet
	private Integer checkNo;
	private Integer checkId;
	private LocalDate payDate;
	private LocalDate beginDate;
	private LocalDate endDate;
	/**
	 * Stays null unless the import template supplies a minimum net pay.
	 */
	private BigDecimal minNetPayAmt = null;
	/**
	 * Changed through setStat, which also keeps statImage in step with the status.
	 */
	private TimeSheetStats stat = TimeSheetStats.SUCCESS;
	/**
	 * Null while the status is SUCCESS; otherwise it holds a warning or error icon.
	 */
	private ImageView statImage = null;
	private String errorDetails;  // for detailed error messages
	private boolean separateCheck;
	private String fullName;
	private String firstName;
	private String lastName;
	private String ssn;
	/**
	 * Filled in arrival order by addTimeSheetRow.
	 */
	private List<TimeSheetRow> timesheetRows = new ArrayList<TimeSheetRow>();
	// values needed for calculations
	private BigDecimal netPay;
	/**
	 * This field, together with netPay, totalTax and tips, is refreshed from the paycheck after
	 * each recalculation; checkTotalPay reads grossPay to detect a check with no pay.
	 */
	BigDecimal grossPay;
	private BigDecimal tips;
	private BigDecimal totalTax;
	
	/**
	 * Null until makeCheck runs; pay items and deductions are written into its detail lists.
	 */
	private PaycheckEditModel checkInfoEditModel;
	
	/**
	 * constructor
	 */
	public TimeSheetPaycheck() {
	}
	/**
	 * constructor - takes the dates and minimum net pay from the import model
	 * @param model
	 */
	public TimeSheetPaycheck(TimeSheetImportEditModel model ) {
		this.payDate = model.getPayDate();
		this.beginDate = model.getBeginDate();
		this.endDate = model.getEndDate();	
		// The template text is parsed only when it is non-empty; text that is not a number makes
		// the BigDecimal constructor throw NumberFormatException.
		if( !Utils.isEmpty(model.getTemplate().getMinNetPay()) ) {
			this.minNetPayAmt = new BigDecimal( model.getTemplate().getMinNetPay());
		}
	}
	
	/**
	 * makeCheck
	 * @throws PRSException 
	 */
	public void makeCheck() throws PRSException {
		// Call this before addPayItem or addDeduction. addPayItem does nothing while this model is
		// null, and addDeduction dereferences it.
		checkInfoEditModel = new PaycheckEditModel( this );
	}
	
	
	/* getter/setters ***/
	public EmployeeDao getEmployee() {
		return employee;
	}
	public void setEmployee(EmployeeDao employee) {
		this.employee = employee;
	}
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public Integer getCheckNo() {
		return checkNo;
	}
	public void setCheckNo(Integer checkNo) {
		this.checkNo = checkNo;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
		// Splits on single spaces and uses only the first two parts: "Ann Marie Lee" gives first
		// name "Ann" and last name "Marie". A one-word name leaves the first and last names
		// unchanged.
		if( fullName != null ) {
			String[] ss = this.fullName.split(" ");
			if( ss != null && ss.length > 1 ) {
				setFirstName( ss[0] );
				setLastName( ss[1] );
			}
		}
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getSsn() {
		return ssn;
	}
	public void setSsn(String ssn) {
		this.ssn = ssn;
	}
	public BigDecimal getNetPay() {
		return netPay;
	}
	public void setNetPay(BigDecimal netPay) {
		this.netPay = netPay;
	}
	public BigDecimal getGrossPay() {
		return grossPay;
	}
	public void setGrossPay(BigDecimal grossPay) {
		this.grossPay = grossPay;
	}
	public BigDecimal getTotalTax() {
		return totalTax;
	}
	public void setTotalTax(BigDecimal totalTax) {
		this.totalTax = totalTax;
	}

	public Integer getCheckId() {
		return checkId;
	}
	public void setCheckId(Integer checkId) {
		this.checkId = checkId;
	}
	public Integer getStatValue() {
		return stat.getValue();
	}
	public ImageView getStatImage() {
		return statImage;
	}
	public String getErrorMsg() {
		return stat.getErrorMsg();
	}
	public void setErrorMsg(String errorMsg) {
	}
	public String getErrorDetails() {
		return this.errorDetails;
	}
	public void setErrorDetails( String errorDetails ) {
		this.errorDetails = errorDetails;
	}
	public boolean isSeparateCheck() {
		return separateCheck;
	}
	public void setSeparateCheck(boolean separateCheck) {
		this.separateCheck = separateCheck;
	}
	public PaycheckEditModel getCheckInfoEditModel() {
		return checkInfoEditModel;
	}
	public void setCheckInfoEditModel(PaycheckEditModel checkInfoEditModel) {
		this.checkInfoEditModel = checkInfoEditModel;
	}
	
	public LocalDate getPayDate() {
		return payDate;
	}
	public void setPayDate(LocalDate payDate) {
		this.payDate = payDate;
	}
	public LocalDate getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(LocalDate beginDate) {
		this.beginDate = beginDate;
	}
	public LocalDate getEndDate() {
		return endDate;
	}
	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
	public BigDecimal getMinNetPayAmt() {
		return minNetPayAmt;
	}
	public void setMinNetPayAmt(BigDecimal minNetPayAmt) {
		this.minNetPayAmt = minNetPayAmt;
	}

	public TimeSheetStats getStat() {
		return stat;
	}

	/**
	 * The icon is chosen by numeric code: none for SUCCESS, a warning icon for NOPAY, and the
	 * error icon for every other status. The image is loaded from the classpath on each call.
	 */
	public void setStat(TimeSheetStats stat) {
		this.stat = stat;
		int i = stat.getValue();
		if( i == TimeSheetStats.SUCCESS.getValue() )
			statImage = null;
		else if( i == TimeSheetStats.NOPAY.getValue() )
			statImage = new ImageView(
				    new Image(getClass().getResourceAsStream("/graphics/icon-warning.png")));
		else
			statImage = new ImageView(
				    new Image(getClass().getResourceAsStream("/graphics/icon-error.png")));
	}

	public BigDecimal getTips() {
		return tips;
	}

	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}
	
	public List<TimeSheetRow> getTimesheetRows() {
		return timesheetRows;
	}

	/**
	 * addPayItem
	 * @param item
	 */
	public void addPayItem( PayItem item ) {
		// Items added before makeCheck are silently ignored.
		if( checkInfoEditModel == null )
			return;
		// add item to check
		TimeSheetStats stat;
		// Only a non-success result replaces stat, so an earlier error is kept when a later item
		// adds cleanly.
		if( (stat = addPayItemToCheck( item )) != TimeSheetStats.SUCCESS ) {
			this.setStat(stat);
		}
		PaycheckDao check = checkInfoEditModel.getCheck();
		if( check != null ) {  // calculated values are all saved on the paycheck object
			netPay = check.getNetPay();
			grossPay = check.getGrossPay();
			totalTax = check.getTotalTax();
			tips = check.getSocialSecurityTips();
			// The net pay checks run after the item's own result. A null net pay sets NONETPAY and
			// a negative one sets NEGATIVENETPAY. A non-negative net pay clears only
			// NEGATIVENETPAY back to SUCCESS, so a check at -5.00 that reaches 20.00 after more
			// pay recovers, while other errors remain.
			if( netPay == null ) {
				setStat( TimeSheetStats.NONETPAY);
			}
			else if( netPay.compareTo(BigDecimal.ZERO) < 0 ) {
				setStat( TimeSheetStats.NEGATIVENETPAY);
			}
			else if( TimeSheetStats.NEGATIVENETPAY.equals(this.getStat()) ){
				setStat( TimeSheetStats.SUCCESS);
			}
		}
	}
	

	/**
	 * checkTotalPay - flags an employee check without gross pay
	 */
	public void checkTotalPay() {;
		// Sets NOPAY only when gross pay is missing or zero, an employee is assigned, and no other
		// status is already set, so an existing error is never replaced.
		if(( grossPay == null || grossPay.compareTo( Consts.Zero ) == 0)
			&& employee != null && stat == TimeSheetStats.SUCCESS )
			setStat( TimeSheetStats.NOPAY);
	}
	
	/**
	 * checkPayQty - checks hours against the maximum hours and the pay period work hours
	 * @param item
	 * @return
	 */
	private TimeSheetStats checkPayQty( PayItem item ) {
		// The two checks run in order and the later one wins. If both limits are exceeded, the
		// result is TOOLARGE and errorDetails holds the second message.
		TimeSheetStats stat = TimeSheetStats.SUCCESS;
		PayPeriod payPeriod = checkInfoEditModel.getPayPeriod();
		BigDecimal qty = Utils.decimalToScale4(item.getQty());
		BigDecimal maxHours = item.getMaxHours();
		if( maxHours != null && qty.compareTo(maxHours) > 0 ) {
			stat = TimeSheetStats.OVERTIMENEEDED;
			errorDetails = String.format("overtime pay lost, hours=%s", qty.toString());
			logger.warn( errorDetails );
		}
		// intValue truncates before the comparison. With 80 work hours the limit is 160, so 160.9
		// hours passes and 161 hours is flagged.
		if( qty.intValue() > payPeriod.getWorkHours() * 2 ) {
			stat = TimeSheetStats.TOOLARGE;
			errorDetails = String.format("work hours too large, hours=%s, check employee pay frequency", qty.toString());
			logger.warn( errorDetails );
			logger.warn( "pay period value=" + payPeriod.getValue());
		}
		return stat;
	}
	
	/**
	 * addPayItemToCheck
	 * @param item
	 * @return
	 */
	public TimeSheetStats addPayItemToCheck( PayItem item ) {
		// The item is applied to a pay-type detail in one of two ways: an abbreviation match
		// handled by rate type, or a fallback search for an empty hourly or yearly type. The
		// detail's value and YTD are then computed, the check totals are recalculated, and the
		// result is SUCCESS, a quantity warning, or MISSINGPAY.
		TimeSheetStats stat = TimeSheetStats.SUCCESS;
		PayPeriod payPeriod = checkInfoEditModel.getPayPeriod();
		
		BigDecimal qty = null;
		if( !Utils.isEmpty( item.getQty()) )
			qty = item.getQty().setScale(4, RoundingMode.HALF_UP);
		// validate hourly pay Qty
		//  (note: use abbreviations here)
		if( !PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(item.getPayTypeName())
				&& !PayTypeBaseEnum.CashTips.ABBREV.equalsIgnoreCase(item.getPayTypeName())
				&& !PayTypeBaseEnum.PaycheckTips.ABBREV.equalsIgnoreCase(item.getPayTypeName())
				&& qty != null && qty.compareTo(BigDecimal.ONE) > 0	) {
			stat = checkPayQty(item);
		}
		String payTypeName = item.getPayTypeName();
		BigDecimal rate = null;
		if(item.getRate() != null )
			rate = item.getRate().setScale(4, RoundingMode.HALF_UP);
		if( !Utils.isEmpty( item.getQty()) )
			qty = item.getQty().setScale(4, RoundingMode.HALF_UP);
		
		boolean added = false;
		PaycheckPayTypeDetailModel payTypeDetail;

		// find matching pay item
		String pay = item.getPayTypeName();
		payTypeDetail = null;
		// The first detail whose abbreviation matches the item's pay name, ignoring case, is used.
		if( !Utils.isEmpty( pay )) {
			for( PaycheckPayTypeDetailModel payDetail: checkInfoEditModel.getPayDetailList()) {
				if( pay.equalsIgnoreCase(payDetail.getAbbreviation())) {
					payTypeDetail = payDetail;
					break;
				}
			}
		}
		if( payTypeDetail != null ) {
			// update the matched pay type
			added = true;
			// For yearly pay, the item rate is stored as the pay value and the rate times the
			// number of pays is stored as the pay rate. With a rate of 1000 and 26 pays, the pay
			// rate is 26000.0000, and the value step later divides it back to 1000.00.
			if( PayTypeEnum.PerYear.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
				if( rate != null ) {
					payTypeDetail.setPayValue(rate);
					rate = rate.multiply(payPeriod.getNumberOfPays()).setScale(4, RoundingMode.HALF_UP);
					payTypeDetail.setPayRate(rate);
				}
			}
			else if(PayTypeEnum.Variable.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
				if( rate == null ) {
					payTypeDetail.setPayRate(Utils.decimalToScale4(item.getRate()));
				}
				else {
					rate = rate.add(payTypeDetail.getPayRate().setScale(4, RoundingMode.HALF_UP));
					payTypeDetail.setPayRate(rate);
				}
			}
			else if( PayTypeEnum.PerHour.desc.equalsIgnoreCase(payTypeDetail.getRateType()) ){
				// A nonzero pay value means this hourly type was already filled. The item is then
				// left to the default search below. intValue truncates, so a value under 1.00
				// counts as empty.
				if( payTypeDetail.getPayValue() != null && payTypeDetail.getPayValue().intValue() != 0   ) {// already added
					added = false;
					logger.warn( "possible duplicate pay mapping, pay lost={}", payTypeDetail.getPayValue());		
				}
				if( added ) {
					if( rate != null ) 
						payTypeDetail.setPayRate(Utils.decimalToScale4(item.getRate()));
					payTypeDetail.setPayQty(Utils.decimalToScale4(item.getQty()));
				}		
			}
			else {  // other rate types are not supported
				// The item is not applied and drops to the default search.
				logger.error( "pay type ({}) not supported, pay lost={}", payTypeDetail.getRateType(), payTypeDetail.getPayValue());
				added = false;
			}
		}
		// no pay type defined, use the default
		if( !added && qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
			payTypeDetail = null;
			if( rate != null ) {
				// First choice is an hourly type with the same rate and no value yet. compareTo
				// ignores scale, so 15.25 matches 15.2500.
				for( PaycheckPayTypeDetailModel payDetail: checkInfoEditModel.getPayDetailList()) {
					if( PayTypeEnum.PerHour.desc.equalsIgnoreCase(payDetail.getRateType()) 
							&& rate.compareTo(payDetail.getPayRate()) == 0
							&& (payDetail.getPayValue() == null || payDetail.getPayValue().compareTo(BigDecimal.ZERO) == 0)) {
						payTypeDetail = payDetail;
						break;
					}
				}
			}
			// otherwise use the first hourly pay type without a value
			if( payTypeDetail == null ) {
				// Second choice is the first hourly type with no value, whatever its rate.
				for( PaycheckPayTypeDetailModel payDetail: checkInfoEditModel.getPayDetailList()) {
					if( PayTypeEnum.PerHour.desc.equalsIgnoreCase(payDetail.getRateType())
							&& ( payDetail.getPayValue() == null || payDetail.getPayValue().compareTo(BigDecimal.ZERO) == 0)) {
						payTypeDetail = payDetail;
						break;
					}
				}
			}
			// special case: a single yearly pay type without a value
			if( payTypeDetail == null && qty.compareTo(BigDecimal.ONE) == 0 ) {
				List<PaycheckPayTypeDetailModel> payTypeDetailList = checkInfoEditModel.getPayDetailList();
				if( payTypeDetailList != null && payTypeDetailList.size() == 1 ) {
					payTypeDetail = payTypeDetailList.get(0);
					if( !PayTypeEnum.PerYear.desc.equalsIgnoreCase(payTypeDetail.getRateType())
							|| payTypeDetail.getPayValue() != null && payTypeDetail.getPayValue().compareTo(BigDecimal.ZERO) != 0)
						payTypeDetail = null;
				}
				else
					payTypeDetail = null;
			}
			if( payTypeDetail != null ) {
				added = true;
				if( rate != null ) {
					rate = Utils.decimalToScale4(item.getRate());
					payTypeDetail.setPayRate(rate);
				}
				qty = Utils.decimalToScale4(item.getQty());
				payTypeDetail.setPayQty(qty);
			}
		}
		if( added ) {
			// calculate pay value and update YTD
			rate = payTypeDetail.getPayQty();
			BigDecimal value = payTypeDetail.getPayRate();
			if( PayTypeEnum.PerHour.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
				payTypeDetail.setPayQty(rate.setScale(4, RoundingMode.HALF_UP));
				value = rate.multiply(value);
			}
			else if( PayTypeEnum.PerYear.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
				value = value.divide(checkInfoEditModel.getPayPeriod().getNumberOfPays(), 2, RoundingMode.HALF_UP);  // amount per pay period
			}
			else if( PayTypeEnum.Variable.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
				payTypeDetail.setPayQty(Consts.ZeroQty );
			}
			value = value.setScale(2, RoundingMode.HALF_UP);
			payTypeDetail.setPayValue( value ); // round to cents
			// YTD is built from the previous YTD rather than the current one, so recomputing the
			// same detail replaces its contribution instead of adding it twice.
			payTypeDetail.setPayTypeYTD( payTypeDetail.getPayTypeYTDPrev().add(value));
		}
		// calc totals
		checkInfoEditModel.calcCheckAll();
		if( ! added ) {
			// MISSINGPAY overrides any quantity warning from checkPayQty.
			stat = TimeSheetStats.MISSINGPAY;
			errorDetails = String.format("missing pay item, pay name=%s, Qty=%s, Rate=%s", payTypeName, item.getQty(), item.getRate());
			logger.warn( errorDetails );
		}
		return stat;
	}

	/**
	 * addTimeSheetRow
	 * @param cols
	 */
	public void addTimeSheetRow(String[] cols) {
		// The cols array must hold at least eight entries.
		TimeSheetRow timesheetRow = new TimeSheetRow(cols);
		timesheetRows.add(timesheetRow);
		
	}
	/**
	 * addDeduction
	 * @param amtText
	 * @param col
	 */
	public void addDeduction(String amtText, TimeSheetColumn col ) {
		// Empty text is ignored without changing the status.
		if( Utils.isEmpty( amtText ))
			return;
		String fieldName = col.getFieldName();
		BigDecimal amt = Utils.stringToAmount(amtText);
		// An empty field name, a zero amount or unparsable text stops here. Only a positive amount
		// with no field name sets DEDUCTIONERR; the other cases return silently.
		if( Utils.isEmpty( fieldName) || amt == null || amt.compareTo( BigDecimal.ZERO) == 0 ) {
			if( amt != null && amt.compareTo( BigDecimal.ZERO) > 0 ) 
				 setStat( TimeSheetStats.DEDUCTIONERR);
			return;
		}
		boolean added = false;
		for( PaycheckDeductionDetailModel deduction: checkInfoEditModel.getDeductionDetailList()) {
			if( fieldName.equalsIgnoreCase(deduction.getDeductionTitle()) ) {
				BigDecimal deductionAmt = Consts.ZeroDollar;
				if( deduction.getDeductionAmount() != null )
					deductionAmt = deduction.getDeductionAmount();
				// Amounts are added to the matched deduction, so several columns mapped to one
				// title are summed: 10.00 plus 5.255 gives 15.26 after HALF_UP rounding.
				deductionAmt = deductionAmt.add(amt);
				deductionAmt = deductionAmt.setScale(2, RoundingMode.HALF_UP);
				deduction.setDeductionAmount(deductionAmt);
				added = true;
				break;
			}
		}
		// With no matching title the amount is dropped and the totals are not recalculated.
		if( !added )
			setStat( TimeSheetStats.DEDUCTIONLOST);
		else {
			// Unlike addPayItem, the recalculated net pay is not checked for null or negative
			// values here.
			checkInfoEditModel.calcCheckAll();
			PaycheckDao check = checkInfoEditModel.getCheck();
			// copy values from check
			netPay = check.getNetPay();
			grossPay = check.getGrossPay();
			totalTax = check.getTotalTax();
			tips = check.getSocialSecurityTips();
		}		
	}
}
