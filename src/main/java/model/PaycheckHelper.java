package model;

import base.Consts;
import base.PRSException;
import base.PayTypeEnum;
import base.TaxBaseCategory;

import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.EmployeeDeductionYTD;
import dbaccess.EmployeePayTypeDTO;
import dbaccess.EmployeeTaxCategoryDTO;
import dbaccess.EmployeeTaxYTD;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;
import dbaccess.PaycheckDeductionDetailDao;
import dbaccess.PaycheckPayTypeDetailDao;
import dbaccess.PaycheckTaxDetailDao;
import dbaccess.PaycheckTaxJurisdictionDetailDao;
import dbaccess.SequenceNumberDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetPaycheck;

import util.Utils;

/**
 * Builds the detail lists of a paycheck edit model. All working state is held in static fields,
 * and each make call overwrites it, so only one check is built at a time.
 */
public class PaycheckHelper {

	private static Logger logger = LogManager.getLogger(PaycheckHelper.class);

	private static PaycheckEditModel editModel = null;

	private static EmployeeDao employee = null;
	private static PaycheckDao paycheck = null;

	private static List<EmployeeDeductionCategoryDao> deductionCategories = null;

	/**
	 * These dates persist between calls: set once by makeNewCheck, or replaced by the time sheet
	 * dates or by saveTheDates.
	 */
	private static LocalDate beginDate = null;
	private static LocalDate endDate = null;
	private static LocalDate payDate = null;
	/**
	 * creates a new paycheck based on model data.
	 * Generic function, no pin/punch.
	 * @param aModel
	 * @throws PRSException when data is not set up in the database
	 */
	public static void makeNewCheck(PaycheckEditModel aModel)throws PRSException {
		// save it for later use
		editModel = aModel;
		logger.debug("employee:"+editModel.getEmployee());
		if(editModel != null && editModel.getEmployee() != null) {
			// retrieve the model data
			employee = editModel.getEmployee();
			deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());
			paycheck = new PaycheckDao();
			// Check id and number are read from GLB.SEQ but not advanced here. Until
			// updateNextCheckNumber runs, another new check gets the same values.
			paycheck.setCheckId(GLB.SEQ.getCheckId());
			paycheck.setEmployeeId(employee.getEmployeeId());
			paycheck.setIsDirectDeposit(employee.getIsDirectDeposit());
			paycheck.setCheckNumber(GLB.SEQ.getCheckNumber());
			paycheck.setAdvanceEICPayment(Consts.ZeroDollar);
			// dates are derived from the pay frequency only once, then reused
			if (payDate == null) {
				// Dates are derived from today only while payDate is still null. The dates are
				// static, so later checks in the same session reuse them even for an employee with
				// a different pay frequency, until makeNewCheckWithTimePunch or saveTheDates
				// replaces them.
				payDate = LocalDate.now();
				beginDate = payDate.minusDays(1);
				endDate = payDate.minusDays(1);
				if(employee.getPayFrequency() == null) {
					// Clear payDate before throwing so the next call derives the dates again
					// instead of keeping the provisional today/yesterday values.
					payDate = null;
					throw new PRSException("Incomplete Employee Data","Pay frequency unknown, please run employee setup.",100);
				}
				// Matching is on the upper-cased prefix. "BI-WEEKLY" does not start with "WEEKLY"
				// and "SEMI-MONTHLY" does not start with "MONTHLY", so branch order does not
				// matter. Any other value leaves begin and end at yesterday and the pay date at
				// today.
				String payFrequ = employee.getPayFrequency().toUpperCase();
				// weekly dates => last week's monday and sunday
				if (payFrequ.startsWith("WEEKLY")) {
					// with(MONDAY) moves within the same Monday-to-Sunday week. Run on a
					// Wednesday, this gives the Monday of the previous week through the Sunday
					// after it, and the pay date equals that Sunday.
					beginDate = payDate.minusWeeks(1).with(DayOfWeek.MONDAY);
					endDate = beginDate.plusDays(6);
					payDate = beginDate.plusDays(6);
				}
				else if (payFrequ.startsWith("BI-WEEKLY")) {
					// Same idea spanning 14 days: from the Monday two weeks back to the Sunday
					// that ends the last full week.
					beginDate = payDate.minusWeeks(2).with(DayOfWeek.MONDAY);
					endDate = beginDate.plusDays(13);
					payDate = beginDate.plusDays(13);				
				}
				else if (payFrequ.startsWith("MONTHLY")) {
					// The whole previous month; lengthOfMonth gives its last day, whether 28, 29,
					// 30 or 31.
					payDate = payDate.minusMonths(1);
					beginDate = payDate.withDayOfMonth(1);
					endDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
					payDate = payDate.withDayOfMonth(payDate.lengthOfMonth());				
				}
				else if (payFrequ.startsWith("SEMI-MONTHLY")) {
					// Run on the 20th, the period is the 1st to the 15th of this month. Run on the
					// 10th, it is the 16th to the last day of the previous month. Day 15 itself
					// counts as the second case.
					int day = payDate.getDayOfMonth();
					if(day > 15) {
						// first half of this month
						beginDate = payDate.withDayOfMonth(1);
						endDate = payDate.withDayOfMonth(15);
						payDate = payDate.withDayOfMonth(15);
					}
					else {
						// second half of last month
						payDate = payDate.minusMonths(1);
						beginDate = payDate.withDayOfMonth(16);
						endDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
						payDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
					}
				}
			}
			paycheck.setBeginDate(beginDate);
			paycheck.setEndDate(endDate);
			paycheck.setPayDate(payDate);
			editModel.setCheck(paycheck);

			addPayTypeDetails(true);
			addTaxDetails();
			// addTaxJurisdictions reads the tax detail list built by addTaxDetails, so it must run
			// after it. addDeductionDetails relies on deductionCategories being loaded above.
			addTaxJurisdictions();
			addDeductionDetails();

			editModel.setSickHourRate(employee.getSickHourAccrualRate());
			editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
		}
		else {
			logger.info("no employee selected yet.");
		}
	}
	private  static void addPayTypeDetails(boolean calculateAmount) throws PRSException {
		if(employee == null)
			logger.error("employee not selected yet");
		// check to make sure payroll setup is complete
		List<EmployeePayTypeDTO> payTypes = DbService.getInstance()
				.findEmployeePayTypeList(employee.getEmployeeId());
		if(Utils.isEmpty(payTypes)) {
			logger.error("employee does not have any pay type setup");
			String message = String.format("No pay codes for employee (%s), please run employee setup.",employee.getEmployeeName());
			throw new PRSException("Incomplete Employee Data",message,100);
		}
		// employee payroll setup is complete, now make pay details
		Hashtable<Integer,BigDecimal> ytdRecords = DbService.getInstance().findEmployeePayTypeAll(employee.getEmployeeId());
		logger.info("Pay Type YTD records:"+ytdRecords.size());
		BigDecimal amount = Consts.ZeroDollar;
		for(EmployeePayTypeDTO rec : payTypes) {
			logger.info("Employee Pay:"+rec);
			PaycheckPayTypeDetailDao checkPayDetail = new PaycheckPayTypeDetailDao();
			checkPayDetail.setCheckId(paycheck.getCheckId());
			checkPayDetail.setEmployeeId(employee.getEmployeeId());
			checkPayDetail.setPayTypeId(rec.getPayTypeId());
			checkPayDetail.setPayRate(rec.getPayRate());
			checkPayDetail.setPayTypeName(rec.getPayTypeName());
			checkPayDetail.setRateType(rec.getRateType());
			checkPayDetail.setIsReportedTips(rec.getIsReportedTips());
			// every pay type starts out subject to social security
			checkPayDetail.setIsSubjectToSocialSecurityTax(Boolean.TRUE);
			// the amount may not be calculated yet
			checkPayDetail.setPayValue(Consts.ZeroDollar);
			// calculate amount
			if(calculateAmount) {
				// getNumberOfPays may yield null or zero; both leave the pay value at zero.
				Integer payCount = GLB.getNumberOfPays(employee.getPayFrequency());
				BigDecimal rateBase = checkPayDetail.getPayRate();
				// per-year rate: split evenly across the pay periods
				if(checkPayDetail.getRateType().equalsIgnoreCase(PayTypeEnum.PerYear.desc) && payCount != null && payCount != 0 && rateBase != null) { 
					// Only per-year rates produce an amount, and only when the pay count is known
					// and non-zero. The rate is split per period, rounded half-up to cents, for
					// example 50000 / 52 = 961.54. Other rate types keep a zero pay value.
					amount = rateBase.divide(new BigDecimal(payCount),2,RoundingMode.HALF_UP);
					checkPayDetail.setPayValue(amount);
				}
			}
			checkPayDetail.setHoursWorked(Consts.ZeroQty);
			// make a pay detail model object and add it as well.
			PaycheckPayTypeDetailModel payDetailModel = new PaycheckPayTypeDetailModel(checkPayDetail);
			payDetailModel.setAbbreviation(rec.getAbbreviation());
			payDetailModel.setIsOmittedFromNetPay(rec.getIsOmittedFromNetPay());
			// look for YTD records as well
			BigDecimal ytdRecord = ytdRecords.get(checkPayDetail.getPayTypeId());
			// For a new check, Prev and YTD are the same, since this check adds nothing yet.
			// Without a record, both keep the model's defaults.
			if(ytdRecord != null) {
				payDetailModel.setPayTypeYTDPrev(ytdRecords.get(checkPayDetail.getPayTypeId()));
				payDetailModel.setPayTypeYTD(ytdRecords.get(checkPayDetail.getPayTypeId()));
			}
			// add this to the model
			editModel.getPayDetailList().add(payDetailModel);
		}
	}
	private static void addTaxDetails() throws PRSException {
		if(employee == null)
			logger.error("employee not selected yet");
		// check to make sure payroll setup is complete
		List<EmployeeTaxCategoryDTO> taxCategories =
				DbService.getInstance().findEmployeeTaxCategoryList(employee.getEmployeeId());
		if(Utils.isEmpty(taxCategories)) {
			logger.error("employee does not have any tax setup");
			String message = "Tax withholding info unknown, please run employee setup.";
			throw new PRSException("Incomplete Employee Data",message,100);
		}
		Hashtable<Integer,EmployeeTaxYTD> ytdRecords = DbService.getInstance().findEmployeeTaxAll(employee.getEmployeeId());
		logger.info("Tax YTD records:"+ytdRecords.size());		
		// employee payroll setup is complete
		for(EmployeeTaxCategoryDTO employeeTaxIn : taxCategories) {
			// Inactive taxes get no detail line on the check.
			if(employeeTaxIn.getIsTaxActive()) {
				PaycheckTaxDetailDao checkTaxDetail = new PaycheckTaxDetailDao();
				checkTaxDetail.setCheckId(paycheck.getCheckId());
				checkTaxDetail.setEmployeeId(employee.getEmployeeId());
				checkTaxDetail.setTaxId(employeeTaxIn.getTaxId());
				checkTaxDetail.setTaxTitle(employeeTaxIn.getTaxTitle());
				// the amount may not be calculated yet
				checkTaxDetail.setTaxAmount(Consts.ZeroDollar);
				checkTaxDetail.setTaxableIncome(Consts.ZeroDollar);
				// make a model object, add it to the table
				PaycheckTaxDetailModel detailModel = new PaycheckTaxDetailModel(checkTaxDetail);
				detailModel.setPaidBy(employeeTaxIn.getPaidBy());
				// look for ytd record
				EmployeeTaxYTD YTDrecord = ytdRecords.get(checkTaxDetail.getTaxId());
				if(YTDrecord == null)
					YTDrecord = new EmployeeTaxYTD();
				// A missing YTD record falls back to a fresh EmployeeTaxYTD, so Prev and YTD start
				// from its defaults.
				detailModel.setTaxYTD(YTDrecord.getTaxYTD());
				detailModel.setTaxYTDPrev(YTDrecord.getTaxYTD());
				detailModel.setTaxableYTD(YTDrecord.getTaxableYTD());
				detailModel.setTaxableYTDPrev(YTDrecord.getTaxableYTD());
				// and now add the taxDetailModel to the list
				editModel.getTaxDetailList().add(detailModel);
			}
		}
	}
	private static void addTaxJurisdictions() {
		if(employee == null)
			logger.error("employee not selected yet");
		// now also fill up tax jurisdiction list
		if(!Utils.isEmpty(employee.getLocalTaxName1())) {
			// Each non-empty local tax name gives its own row. All of them share the
			// LocalIncomeTax id and are told apart by name, and all take the employee's income tax
			// state.
			PaycheckTaxJurisdictionDetailDao checkTaxJurisdiction = new PaycheckTaxJurisdictionDetailDao();
			checkTaxJurisdiction.setCheckId(paycheck.getCheckId());
			checkTaxJurisdiction.setEmployeeId(employee.getEmployeeId());
			checkTaxJurisdiction.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
			checkTaxJurisdiction.setTaxJurisdiction(employee.getLocalTaxName1());
			checkTaxJurisdiction.setState(employee.getIncomeTaxState());
			// the amount may not be calculated yet
			checkTaxJurisdiction.setTaxAmount(Consts.ZeroDollar);
			checkTaxJurisdiction.setTaxableIncome(Consts.ZeroDollar);
			// now add this to the model
			editModel.getTaxJurisdictionList().add(checkTaxJurisdiction);
		}
		if(!Utils.isEmpty(employee.getLocalTaxName2())) {
			PaycheckTaxJurisdictionDetailDao checkTaxJurisdiction = new PaycheckTaxJurisdictionDetailDao();
			checkTaxJurisdiction.setCheckId(paycheck.getCheckId());
			checkTaxJurisdiction.setEmployeeId(employee.getEmployeeId());
			checkTaxJurisdiction.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
			checkTaxJurisdiction.setTaxJurisdiction(employee.getLocalTaxName2());
			checkTaxJurisdiction.setState(employee.getIncomeTaxState());
			// the amount may not be calculated yet
			checkTaxJurisdiction.setTaxAmount(Consts.ZeroDollar);
			checkTaxJurisdiction.setTaxableIncome(Consts.ZeroDollar);
			// now add this to the model
			editModel.getTaxJurisdictionList().add(checkTaxJurisdiction);
		}
		if(!Utils.isEmpty(employee.getLocalTaxName3())) {
			PaycheckTaxJurisdictionDetailDao checkTaxJurisdiction = new PaycheckTaxJurisdictionDetailDao();
			checkTaxJurisdiction.setCheckId(paycheck.getCheckId());
			checkTaxJurisdiction.setEmployeeId(employee.getEmployeeId());
			checkTaxJurisdiction.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
			checkTaxJurisdiction.setTaxJurisdiction(employee.getLocalTaxName3());
			checkTaxJurisdiction.setState(employee.getIncomeTaxState());
			// the amount may not be calculated yet
			checkTaxJurisdiction.setTaxAmount(Consts.ZeroDollar);
			checkTaxJurisdiction.setTaxableIncome(Consts.ZeroDollar);
			// now add this to the model
			editModel.getTaxJurisdictionList().add(checkTaxJurisdiction);
		}
		// also check if there are tax details and if their ID>=1000
		// they could be used for fica tips tax and other ad-hoc taxes
		for(PaycheckTaxDetailModel model : editModel.getTaxDetailList()) {
			int taxId = model.getTaxId();
			// Only ids of 1000 or more with a company tax category marked for W-2 box 19 get a
			// jurisdiction row, labelled by the tax abbreviation.
			if ( taxId >= 1000) {		
				// add to the tax jurisdiction table
				CompanyTaxCategoryDao taxCatRec = GLB.getTaxById(taxId);
				if(taxCatRec == null) {
					continue;
				}
				if(!taxCatRec.getIsUsedOnW2Box19()) {
					// not reported on the W2
					continue;
				}
				PaycheckTaxJurisdictionDetailDao checkTaxJurisdiction = new PaycheckTaxJurisdictionDetailDao();
				checkTaxJurisdiction.setCheckId(paycheck.getCheckId());
				checkTaxJurisdiction.setEmployeeId(employee.getEmployeeId());
				checkTaxJurisdiction.setTaxId(taxId);
				checkTaxJurisdiction.setTaxJurisdiction(taxCatRec.getTaxAbbreviation());
				checkTaxJurisdiction.setState(employee.getIncomeTaxState());
				// the amount may not be calculated yet
				checkTaxJurisdiction.setTaxAmount(Consts.ZeroDollar);
				checkTaxJurisdiction.setTaxableIncome(Consts.ZeroDollar);
				// now add this to the model
				editModel.getTaxJurisdictionList().add(checkTaxJurisdiction);
			}
		}
	}
	private static void addDeductionDetails() {
		if(employee == null)
			logger.error("employee not selected yet");
		Hashtable<Integer,EmployeeDeductionYTD> ytdRecords = DbService.getInstance().findEmployeeDeductionAll(employee.getEmployeeId());
		logger.info("Deduction YTD records:"+ytdRecords.size());		
		// employee payroll setup is complete
		for(EmployeeDeductionCategoryDao employeeDeductionIn : deductionCategories) {
			PaycheckDeductionDetailDao checkDeductionDetail = new PaycheckDeductionDetailDao();
			checkDeductionDetail.setCheckId(paycheck.getCheckId());
			checkDeductionDetail.setEmployeeId(employee.getEmployeeId());
			checkDeductionDetail.setDeductionId(employeeDeductionIn.getDeductionId());
			// explicit deduction title
			checkDeductionDetail.setDeductionTitle(GLB.getDeductionById(
					employeeDeductionIn.getDeductionId()).getDeductionTitle());
			checkDeductionDetail.setDeductionAmount(Consts.ZeroDollar);
			checkDeductionDetail.setDeductionBase(Consts.ZeroDollar);
			checkDeductionDetail.setDeductionCategoryVersion("0");
			// create a deduction detail model object
			PaycheckDeductionDetailModel deductionDetailModel = new PaycheckDeductionDetailModel(checkDeductionDetail);
			// make sure to set the employee deduction category record
			deductionDetailModel.setEmployeeDeductionCategoryDao(findDeductionCategory(checkDeductionDetail.getDeductionId()));			
			// look for ytd records
			EmployeeDeductionYTD deductionYTD = ytdRecords.get(checkDeductionDetail.getDeductionId());
			if(deductionYTD == null)
				deductionYTD = new EmployeeDeductionYTD();
			deductionDetailModel.setDeductionYTDPrev(deductionYTD.getDeductionYTD());
			deductionDetailModel.setDeductionYTD(deductionYTD.getDeductionYTD());
			// and now add this top the list
			editModel.getDeductionDetailList().add(deductionDetailModel);
		}					
	}
	private static EmployeeDeductionCategoryDao findDeductionCategory(Integer deductionId) {
		for(EmployeeDeductionCategoryDao dao : deductionCategories) {
			// Compares int values, since Integer == would compare references. Returns null when
			// the employee has no category for this deduction.
			if(dao.getDeductionId().intValue() == deductionId.intValue()) {
				return dao;
			}
		}
		return null;
	}
	/**
	 * creates a new paycheck based on pin/punch data.
	 * @param aModel
	 * @throws PRSException when data is not set up in the database
	 */
	public static void makeNewCheckWithTimePunch(PaycheckEditModel aModel, TimeSheetPaycheck timePaycheck)
			throws PRSException {
		// save it for later use
		editModel = aModel;
		employee = timePaycheck.getEmployee();
		logger.debug("employee:"+employee);
		if(editModel != null && employee != null) {
			// set the employee on the model
			editModel.setEmployee(employee);
			deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());
			paycheck = new PaycheckDao();
			// Check id and number come from the time sheet, not from GLB.SEQ.
			paycheck.setCheckId(timePaycheck.getCheckId());
			paycheck.setEmployeeId(employee.getEmployeeId());
			paycheck.setIsDirectDeposit(employee.getIsDirectDeposit());
			paycheck.setCheckNumber(timePaycheck.getCheckNo());
			paycheck.setPayDate(timePaycheck.getPayDate());
			paycheck.setBeginDate(timePaycheck.getBeginDate());
			paycheck.setEndDate(timePaycheck.getEndDate());
			paycheck.setAdvanceEICPayment(Consts.ZeroDollar);
			editModel.setCheck(paycheck);
			// remember the dates from the time sheet
			payDate = timePaycheck.getPayDate();
			beginDate = timePaycheck.getBeginDate();
			endDate = timePaycheck.getEndDate();


			// false leaves every pay value at zero, whatever the rate type.
			addPayTypeDetails(false);
			addTaxDetails();
			addTaxJurisdictions();
			addDeductionDetails();
			// add sick hours and vacation hour rates to the paylist
			editModel.setSickHourRate(employee.getSickHourAccrualRate());
			editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
		}
		else {
			logger.info("no employee selected yet.");
		}
	}
	/**
	 * loads details for an existing check.
	 * @param aModel
	 * @param dto
	 * @throws PRSException
	 */
	public static void makeExistingCheck(PaycheckEditModel aModel, PaycheckDTO dto)
			throws PRSException {
		// save it for later use
		editModel = aModel;
		// find the employee record
		employee = (EmployeeDao) DbService.getInstance().findRecordById(EmployeeDao.class,dto.getEmployeeId());
		logger.debug("employee: "+employee);
		// Returns without filling the model when either is missing.
		if(editModel == null || employee == null) {
			logger.error("empty model {} or no employee found {}",editModel,employee);
			return;
		}
		editModel.setEmployee(employee);
		deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());
		// check record
		paycheck = (PaycheckDao) DbService.getInstance().findRecordById(PaycheckDao.class,dto.getCheckId());
		if(paycheck == null) {
			logger.error("check not found: " + dto);
			throw new PRSException("Paycheck data error","Error loading paycheck data from database.",200);
		}
		editModel.setCheck(paycheck);
		// load the pay detail list
		List<PaycheckPayTypeDetailDao> payTypeDetails = DbService.getInstance().findCheckPayTypeDetails(dto.getCheckId(), dto.getEmployeeId());
		// A stored check without pay type details is an error, code 201. Missing tax details are
		// only logged as an error, and missing deductions are only logged at info level.
		if(Utils.isEmpty(payTypeDetails)) {
			logger.error("no check pay type details found");
			throw new PRSException("Paycheck data error","Error loading paycheck pay type details data from database.",201);
		}
		
		// These totals are treated as excluding this check. Each pay value, tax and deduction of
		// the check is added on top, so Prev holds the total before the check and YTD holds the
		// total including it.
		Hashtable<Integer,BigDecimal>ytdRecords = DbService.getInstance().findEmployeePayTypeYTD(employee.getEmployeeId(), dto.getEndDate(),dto.getCheckId());
		logger.info("Pay Type YTD records:"+ytdRecords.size());
		
		for(PaycheckPayTypeDetailDao payTypeDetailDao:payTypeDetails) {
			PaycheckPayTypeDetailModel payTypeModel = new PaycheckPayTypeDetailModel(payTypeDetailDao);
			// - find the abbreviation
			// - find the Omitted from net pay flag
			CompanyPayTypeDao payType = GLB.getPayTypeById(payTypeDetailDao.getPayTypeId());
			if(payType != null) {
				payTypeModel.setAbbreviation(payType.getPayTypeAbbreviation());
				payTypeModel.setIsOmittedFromNetPay(payType.getIsOmittedFromNetPay());
			}
			// look for YTD records as well
			BigDecimal ytdRecord = ytdRecords.get(payTypeDetailDao.getPayTypeId());
			if(ytdRecord == null)
				ytdRecord = Consts.ZeroDollar;
			payTypeModel.setPayTypeYTDPrev(ytdRecord);
			if(payTypeDetailDao.getPayValue() != null) {
				ytdRecord = ytdRecord.add(payTypeDetailDao.getPayValue());
			}
			payTypeModel.setPayTypeYTD(ytdRecord);		
			// add data to the edit model
			editModel.getPayDetailList().add(payTypeModel);
		}
		// load the tax details list
		List<PaycheckTaxDetailDao> taxDetails = DbService.getInstance().findCheckTaxDetails(dto.getCheckId(), dto.getEmployeeId());
		List<PaycheckTaxJurisdictionDetailDao> taxJurisdictions = DbService.getInstance().findCheckTaxJurisdictionDetails(dto.getCheckId(), dto.getEmployeeId());
		if(Utils.isEmpty(taxDetails)) {
			logger.error("no check tax details found");
		}
		else {
			// look for ytd records as well
			Hashtable<Integer,EmployeeTaxYTD> taxYTDRecords = DbService.getInstance().findEmployeeTaxYTD(employee.getEmployeeId(),dto.getEndDate(),dto.getCheckId());
			logger.info("Tax YTD records:"+taxYTDRecords.size());
			for(PaycheckTaxDetailDao taxDetailDao:taxDetails) {
				PaycheckTaxDetailModel taxModel = new PaycheckTaxDetailModel(taxDetailDao);
				// find the paid by data from tax category
				CompanyTaxCategoryDao taxCategory = GLB.getTaxById(taxDetailDao.getTaxId());
				if(taxCategory != null)
					taxModel.setPaidBy(taxCategory.getPaidBy());
				// look for YTD records as well
				EmployeeTaxYTD YTDrecord = taxYTDRecords.get(taxDetailDao.getTaxId());
				if(YTDrecord == null)
					YTDrecord = new EmployeeTaxYTD();
				taxModel.setTaxYTDPrev(YTDrecord.getTaxYTD());		
				taxModel.setTaxableYTDPrev(YTDrecord.getTaxableYTD());		
				taxModel.setTaxYTD(YTDrecord.getTaxYTD().add(taxDetailDao.getTaxAmount()));
				taxModel.setTaxableYTD(YTDrecord.getTaxableYTD().add(taxDetailDao.getTaxableIncome()));
				// add to the model list
				editModel.getTaxDetailList().add(taxModel);
			}
			// sort the tax detail model list by paid by
			Comparator<PaycheckTaxDetailModel> taxDetailSorter = (lhs,rhs) -> {
				// Sorted by paid-by, then by tax id. An entry without a paid-by compares equal to
				// everything. Collections.sort is stable, so such entries keep their loaded order
				// relative to others they compare equal to.
				if(lhs == null || rhs == null || lhs.getPaidBy() == null || rhs.getPaidBy() == null)
					return 0;
				if(lhs.getPaidBy().equals(rhs.getPaidBy())){
					return lhs.getTaxId().compareTo(rhs.getTaxId());
				}
				return lhs.getPaidBy().compareTo(rhs.getPaidBy());
			};
			Collections.sort(editModel.getTaxDetailList(),taxDetailSorter);
			// add the taxJurisdiction list
			editModel.getTaxJurisdictionList().addAll(taxJurisdictions);
		}
		// load the deductions details list
		if(employee == null)
			logger.error("employee not selected yet");
		else {
			List<PaycheckDeductionDetailDao> deductionDetails = DbService.getInstance().findCheckDeductionDetails(dto.getCheckId(), dto.getEmployeeId());
			if(Utils.isEmpty(deductionDetails)) {
				logger.info("no check deduction details found");
			}
			else {
				Hashtable<Integer,EmployeeDeductionYTD> deductionYTDRecords = DbService.getInstance().findEmployeeDeductionYTD(employee.getEmployeeId(),dto.getEndDate(),dto.getCheckId());
				logger.info("Deduction YTD records:"+deductionYTDRecords.size());		
				for(PaycheckDeductionDetailDao deductionDetailDao:deductionDetails) {
					PaycheckDeductionDetailModel model = new PaycheckDeductionDetailModel(deductionDetailDao);
					// link the employee deduction category record
					model.setEmployeeDeductionCategoryDao(findDeductionCategory(deductionDetailDao.getDeductionId()));
					// look for ytd records as well
					EmployeeDeductionYTD YTDrecord = deductionYTDRecords.get(deductionDetailDao.getDeductionId());
					if(YTDrecord == null)
						YTDrecord = new EmployeeDeductionYTD();
					model.setDeductionYTDPrev(YTDrecord.getDeductionYTD());		
					model.setDeductionBaseYTDPrev(YTDrecord.getDeductionBaseYTD());		
					// skip null amounts when adding up
					if(deductionDetailDao.getDeductionAmount() != null)
						model.setDeductionYTD(YTDrecord.getDeductionYTD().add(deductionDetailDao.getDeductionAmount()));
					if(deductionDetailDao.getDeductionBase() != null)
						model.setDeductionBaseYTD(YTDrecord.getDeductionBaseYTD().
							add(deductionDetailDao.getDeductionBase()));	
					// add the model into the list
					editModel.getDeductionDetailList().add(model);
				}
			}
		}

		// Remember the vacation  & sick hour accrual rate
		BigDecimal totalHours = paycheck.getHoursWorked();
		// With no hours worked, fall back to the employee's accrual rates; this also avoids
		// dividing by zero.
		if(totalHours == null || totalHours.compareTo(BigDecimal.ZERO) == 0)
		{
			editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
			editModel.setSickHourRate(employee.getSickHourAccrualRate());
		}
		else {
			// always make sure not to have a null at the database level
			if(paycheck.getVacationHoursEarned() == null)
				paycheck.setVacationHoursEarned(Consts.ZeroRate);
			if(paycheck.getSickHoursEarned() == null)
				paycheck.setSickHoursEarned(Consts.ZeroRate);
			
			// Otherwise the rate is recovered as hours earned per hour worked, to 4 places, for
			// example 3.08 / 80 = 0.0385.
			editModel.setVacationHourRate(paycheck.getVacationHoursEarned().divide(totalHours, 4, RoundingMode.HALF_UP));
			editModel.setSickHourRate(paycheck.getSickHoursEarned().divide(totalHours, 4, RoundingMode.HALF_UP));
		}
	}
	
	public static void saveTheDates(PaycheckEditModel model) {
		// Nothing is stored without a pay date, so existing dates are not cleared. Once stored,
		// they become the dates of the next makeNewCheck.
		if(model == null || model.check == null || model.check.getPayDate() == null)
			return;
		payDate = model.check.getPayDate();
		beginDate = model.check.getBeginDate();
		endDate = model.check.getEndDate();
	}
	/**
	 * updates globals sequence state incrementing the next check number by one.
	 */
	public static void updateNextCheckNumber() {
		updateNextCheckNumber(1);
	}
	/**
	 * updates globals sequence state incrementing the next check number and check id by an amount.
	 * @param increment
	 */
	public static void updateNextCheckNumber(int increment) {
		SequenceNumberDao seqNumber = GLB.SEQ;
		// Check number and check id always advance by the same increment. The shared GLB.SEQ
		// object is changed in memory before the update is written.
		seqNumber.setCheckNumber(seqNumber.getCheckNumber().intValue() + increment);
		seqNumber.setCheckId(seqNumber.getCheckId().intValue() + increment);
		DbService.getInstance().updateRecord(seqNumber);
	}
	/**
	 * deletes paycheck data (check, tax, deduction, payType) from the database.
	 * Deletes all data from the database permanently for given checkId.
	 * @param checkId
	 */
	public static void deletePaycheck(Integer checkId) {
		logger.info("deleting check: ID="+checkId);
		// The check's detail rows are removed before the check row itself.
		DbService.getInstance().deleteRecordsForId("query_delete_check_pay_type_detail",checkId);	
		DbService.getInstance().deleteRecordsForId("query_delete_check_tax_detail",checkId);	
		DbService.getInstance().deleteRecordsForId("query_delete_check_deduction_detail",checkId);	
		DbService.getInstance().deleteRecordsForId("query_delete_check",checkId);	
	}
}
