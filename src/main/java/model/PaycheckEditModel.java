/*
 * Holds one employee paycheck while it is being edited and recomputes every amount on it from its
 * pay, deduction and tax lines. calcCheckAll runs the steps in a fixed order: gross and hours,
 * then deductions, then taxable incomes, then each tax family, then tax totals, then net pay, and
 * finally the minimum-net-pay floor. Each step reads values that the earlier steps wrote into the
 * shared check record, the checkYTD totals and the detail lists. The tax rows are reached through
 * taxIndexMap, which maps each tax id to its position in taxDetailList. persistPaycheck inserts
 * the check row first, then every detail row.
 */
package model;

import base.Consts;
import base.DeductionMethod;
import base.PRSException;
import base.PaidBy;
import base.PayPeriod;
import base.PayTypeBaseEnum;
import base.PayTypeEnum;
import base.TaxBaseCategory;
import base.TaxMethod;

import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;
import dbaccess.PaycheckEmployeeYTDDTO;
import dbaccess.PaycheckTaxJurisdictionDetailDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Strings;

import tax.FederalIncomeTax;
import tax.IStateTaxAgent;
import tax.StateTaxFactory;
import tax.StateTaxInput;

import timesheet.TimeSheetPaycheck;

import util.Utils;

public class PaycheckEditModel {

	private static Logger logger = LogManager.getLogger(PaycheckEditModel.class);

	/**
	 * Supplies the pay frequency and the withholding flags and states that the tax code reads. The
	 * first constructor accepts null here, but calcCheckAll and loadYtdPrev dereference this field
	 * without a check.
	 */
	private EmployeeDao employee = null;

	private PayPeriod payPeriod = null;
	/**
	 * The paycheck record that every calculation step reads from and writes to. getCheckNumber is
	 * the only getter here that guards against this being null.
	 */
	PaycheckDao check;

	/**
	 * Floor for net pay that enforceMinNetPay applies. Null means there is no floor.
	 */
	private BigDecimal minNetPay = null;

	/**
	 * Hours accrued per hour worked. calcCheckAll multiplies these by the check's hours, so a null
	 * rate or zero hours yields zero earned hours.
	 */
	private BigDecimal vacationHourRate = BigDecimal.ZERO;
	private BigDecimal sickHourRate = BigDecimal.ZERO;
	
	/**
	 * Previous and current year-to-date totals, which the calc steps update alongside the check.
	 */
	private CheckYTDModel checkYTD = null;
	/**
	 * The observable lists feed the edit screen directly. The calc methods change their rows in
	 * place instead of replacing them.
	 */
	private ObservableList<PaycheckPayTypeDetailModel> payDetailList = FXCollections.observableArrayList();
	private ObservableList<PaycheckTaxDetailModel> taxDetailList = FXCollections.observableArrayList();
	private ObservableList<PaycheckTaxJurisdictionDetailDao> taxJurisdictionList = FXCollections.observableArrayList();
	private ObservableList<PaycheckDeductionDetailModel> deductionDetailList = FXCollections.observableArrayList();

	/**
	 * Maps tax id to its index in taxDetailList, or to -1 when the company tax has no row on this
	 * check. Ids missing from GLB.TAXES give null, so callers check for both null and negative
	 * values.
	 */
	private HashMap<Integer, Integer> taxIndexMap = null;
	
	/**
	 * Reused for every state calculation. Fields not set before a call keep their values from the
	 * previous call.
	 */
	private StateTaxInput stateTaxInput = new StateTaxInput();

	/**
	 * initTaxIndexMap reads taxDetailList, so it has to run after the helper, which receives this
	 * model and can fill the lists. loadYtdPrev then reads employee and check before recalcTotals
	 * derives the totals.
	 */
	public PaycheckEditModel(EmployeeDao employee) throws PRSException {
		this.employee = employee;
		if (this.employee != null) {
			payPeriod = PayPeriod.valueOf2(this.employee.getPayFrequency());
		}
		PaycheckHelper.makeNewCheck(this);
		initTaxIndexMap();
		checkYTD = new CheckYTDModel();
		loadYtdPrev();
		recalcTotals();
	}

	/**
	 * Builds the model from a stored check DTO and runs the same index, YTD and totals steps as
	 * the first constructor.
	 */
	public PaycheckEditModel(PaycheckDTO dto) throws PRSException {
		PaycheckHelper.makeExistingCheck(this, dto);
		initTaxIndexMap();
		checkYTD = new CheckYTDModel();
		loadYtdPrev();
		recalcTotals();
	}

	/**
	 * Unlike the other two constructors, this one does not call loadYtdPrev or recalcTotals.
	 * checkYTD therefore starts empty, and the totals wait for the first calcCheckAll.
	 */
	public PaycheckEditModel(TimeSheetPaycheck paycheck) throws PRSException {
		PaycheckHelper.makeNewCheckWithTimePunch(this, paycheck);
		initTaxIndexMap();
		// The timesheet can carry a net pay floor, which enforceMinNetPay applies during later
		// recalculations.
		minNetPay = paycheck.getMinNetPayAmt();
		checkYTD = new CheckYTDModel();
	}

	public EmployeeDao getEmployee() {
		return employee;
	}

	/**
	 * A null employee leaves payPeriod as it was, so any per-year calculation keeps using the
	 * previous employee's pay frequency.
	 */
	public void setEmployee(EmployeeDao employee) {
		this.employee = employee;
		if (this.employee != null) {
			payPeriod = PayPeriod.valueOf2(this.employee.getPayFrequency());
		}
	}

	public PaycheckDao getCheck() {
		return check;
	}

	public void setCheck(PaycheckDao check) {
		this.check = check;
	}

	public Integer getCheckNumber() {
		if (check == null) {
			return null;
		}
		return check.getCheckNumber();
	}

	public LocalDate getPayDate() {
		return check.getPayDate();
	}

	public void setPayDate(LocalDate date) {
		check.setPayDate(date);
	}

	public LocalDate getBeginDate() {
		return check.getBeginDate();
	}

	public void setBeginDate(LocalDate date) {
		check.setBeginDate(date);
	}

	public LocalDate getEndDate() {
		return check.getEndDate();
	}

	public void setEndDate(LocalDate date) {
		check.setEndDate(date);
	}

	public PayPeriod getPayPeriod() {
		return payPeriod;
	}

	/**
	 * A blank value clears the floor. Any other text goes to the BigDecimal constructor, which
	 * throws NumberFormatException on non-numeric input.
	 */
	public void setMinNetPay(String value) {
		if (Strings.isBlank(value)) {
			minNetPay = null;
			return;
		}
		minNetPay = new BigDecimal(value);
	}

	public ObservableList<PaycheckPayTypeDetailModel> getPayDetailList() {
		return payDetailList;
	}

	public void setPayDetailList(ObservableList<PaycheckPayTypeDetailModel> payDetailList) {
		this.payDetailList = payDetailList;
	}

	public ObservableList<PaycheckTaxDetailModel> getTaxDetailList() {
		return taxDetailList;
	}

	/**
	 * taxIndexMap is not rebuilt here. Its stored positions keep pointing at whatever rows sit at
	 * those indices in the new list.
	 */
	public void setTaxDetailList(ObservableList<PaycheckTaxDetailModel> taxDetailList) {
		this.taxDetailList = taxDetailList;
	}

	public ObservableList<PaycheckTaxJurisdictionDetailDao> getTaxJurisdictionList() {
		return taxJurisdictionList;
	}

	public ObservableList<PaycheckDeductionDetailModel> getDeductionDetailList() {
		return deductionDetailList;
	}

	public BigDecimal getNetPayAmt() {
		return check.getNetPay();
	}

	public BigDecimal getGrossPayAmt() {
		return check.getGrossPay();
	}

	public BigDecimal getTotalTaxAmt() {
		return check.getTotalTax();
	}

	/**
	 * For each company tax in GLB.TAXES, searches the current taxDetailList and records the first
	 * matching position, or -1. For example, if the list holds tax ids [5, 2], then id 2 maps to
	 * 1, and a company tax with id 7 maps to -1.
	 */
	private void initTaxIndexMap() {
		taxIndexMap = new HashMap<>();
		for (CompanyTaxCategoryDao dao : GLB.TAXES) {
			Boolean found = false;
			for (int i=0; i<taxDetailList.size(); i++) {
				if (dao.getTaxId().intValue() == taxDetailList.get(i).getTaxId().intValue()) {
					found = true;
					taxIndexMap.put(dao.getTaxId(), i);
					break;
				}
			}
			if (!found) taxIndexMap.put(dao.getTaxId(), -1);
		}	
	}

	/**
	 * Full recalculation. The taxes are computed in a set order: Social Security, Medicare,
	 * federal, state and local, FUTA, SUTA, then custom taxes. State and custom taxes read the
	 * amounts already set by the earlier taxes.
	 */
	public void calcCheckAll() {
		this.calcGrossAndHours();
		// calculate sick and vacation hour accrued and other pay
		BigDecimal hoursWorked = check.getHoursWorked();
		// Accrual uses the hours that calcGrossAndHours has just totalled. For example, 80 hours
		// at a rate of 0.0385 gives 3.0800 sick hours.
		if (this.sickHourRate != null && hoursWorked != null && hoursWorked.compareTo(Consts.Zero)!=0) {
			// vacation and sick hours accrued : paid hours times hour rate
			check.setSickHoursEarned(hoursWorked.multiply(this.sickHourRate).setScale(4, RoundingMode.HALF_UP));
		} else {
			check.setSickHoursEarned(Consts.ZeroRate);
		}
		if (this.vacationHourRate != null && hoursWorked != null && hoursWorked.compareTo(Consts.Zero)!=0) {
			// vacation and sick hours accrued : paid hours times hour rate
			check.setVacationHoursEarned(hoursWorked.multiply(this.vacationHourRate).setScale(4, RoundingMode.HALF_UP));
		} else {
			check.setVacationHoursEarned(Consts.ZeroRate);
		}
		// The running YTD accrual is updated from this check's earned hours each time the check is
		// recalculated.
		checkYTD.updateSickHoursEarnedYTD(check.getSickHoursEarned());
		checkYTD.updateVacationHoursEarnedYTD(check.getVacationHoursEarned());
		logger.debug("sickHrsEarned={} vacHrsEarned={}", check.getSickHoursEarned(), check.getVacationHoursEarned());
		
		// Deductions come before taxable incomes, because calcTaxableIncomes subtracts the pre-tax
		// deduction amounts that calcDeductions has just set.
		calcDeductions();
		calcTaxableIncomes();
		BigDecimal ssWageBase = Consts.ssWageBase;
		// Both the employee row and the employer row must exist, with non-negative indices, before
		// Social Security is computed. Otherwise neither row is touched.
		Integer ssEeIdx = taxIndexMap.get(TaxBaseCategory.SSTaxEmployee.ID);
		Integer ssErIdx = taxIndexMap.get(TaxBaseCategory.SSTaxEmployer.ID);
		if (ssEeIdx != null && ssErIdx != null && ssEeIdx >= 0 && ssErIdx >= 0) {
			BigDecimal taxable = taxDetailList.get(ssEeIdx).getTaxableIncome();
			BigDecimal taxableYTDPrev = taxDetailList.get(ssEeIdx).getTaxableYTDPrev();
			BigDecimal taxYTDPrev = taxDetailList.get(ssEeIdx).getTaxYTDPrev();
			if (taxable != null && taxYTDPrev != null && taxableYTDPrev != null) {
				// Applies the wage base again, this time to the employee row's YTD. For example,
				// with a base of 1000, a prior YTD of 900 and 200 taxable, taxable becomes 100.
				// With a prior YTD of 1000 or more, taxable becomes zero.
				if (taxableYTDPrev.add(taxable).compareTo(ssWageBase) <= 0) {
					logger.debug("YTD Social Security income {}+{} less than wage base {}", 
						taxable, taxableYTDPrev, ssWageBase);
				} else if (taxableYTDPrev.compareTo(ssWageBase) <= 0) {
					taxable = ssWageBase.subtract(taxableYTDPrev);
				} else {
					taxable = Consts.ZeroDollar;
				}

				// Social security tax is same for employee and employer
				BigDecimal ssTax = taxable.multiply(Consts.ssTaxRateEmployee).setScale(2, RoundingMode.HALF_UP);
				// Employee and employer share the same tax, taxable amount and YTD figures, all
				// taken from the employee row's previous YTD.
				BigDecimal ssTaxYTD = taxYTDPrev.add(ssTax);
				BigDecimal ssTaxableYTD = taxableYTDPrev.add(taxable);
				logger.info("Social Security Tax: " + ssTax.toString());
				// Each side's zero-FICA flag zeroes only that side's amount. The YTD figures still
				// include the computed tax.
				taxDetailList.get(ssEeIdx).setTaxAmount(employee.getIsZeroEmployeeFICATaxWithholding() ? Consts.ZeroDollar : ssTax);
				taxDetailList.get(ssEeIdx).setTaxableIncome(taxable);
				taxDetailList.get(ssEeIdx).setTaxYTD(ssTaxYTD);
				taxDetailList.get(ssEeIdx).setTaxableYTD(ssTaxableYTD);

				taxDetailList.get(ssErIdx).setTaxAmount(employee.getIsZeroEmployerFICATaxWithholding() ? Consts.ZeroDollar : ssTax);
				taxDetailList.get(ssErIdx).setTaxableIncome(taxable);
				taxDetailList.get(ssErIdx).setTaxYTD(ssTaxYTD);
				taxDetailList.get(ssErIdx).setTaxableYTD(ssTaxableYTD);
			} else {
				logger.error("No Social Security Tax ytd/amt found");
			}
		} else {
			logger.info("No Social Security Tax category found");
		}

		BigDecimal mcThreshold = Consts.mcThreshold;
		Integer mcEeIdx = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployee.ID);
		Integer mcErIdx = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployer.ID);
		if (mcEeIdx != null && mcErIdx != null && mcEeIdx >= 0 && mcErIdx >= 0) {
			BigDecimal taxable = taxDetailList.get(mcEeIdx).getTaxableIncome();
			// Excess wages are the part of YTD Medicare wages above the threshold. For example,
			// with a threshold of 1000, a prior YTD of 950 and 100 taxable, the excess is 50. With
			// a prior YTD already at the threshold or above, all 100 counts as excess.
			BigDecimal excessWages = Consts.ZeroDollar;
			BigDecimal taxableYTDPrev = taxDetailList.get(mcEeIdx).getTaxableYTDPrev();
			BigDecimal taxYTDPrev = taxDetailList.get(mcEeIdx).getTaxYTDPrev();
			BigDecimal ermcTaxYTDPrev = taxDetailList.get(mcErIdx).getTaxYTDPrev();
			if (taxable != null && taxYTDPrev != null && taxableYTDPrev != null) {
				if (taxableYTDPrev.compareTo(mcThreshold) >= 0) {
					excessWages = taxable;
				} else if (taxableYTDPrev.add(taxable).compareTo(mcThreshold) >= 0){
					excessWages = taxableYTDPrev.add(taxable).subtract(mcThreshold);
				}
				
				// The base-rate tax is rounded first. The excess-rate tax is then added to it, and
				// the sum is rounded again to give the employee amount.
				BigDecimal eemcTax = taxable.multiply(Consts.mcTaxRateEmployee).setScale(2, RoundingMode.HALF_UP);
				BigDecimal mcTax = eemcTax.add(excessWages.multiply(Consts.mcTaxRateExcess)).setScale(2, RoundingMode.HALF_UP);
				BigDecimal mcTaxYTD = taxYTDPrev.add(mcTax);
				BigDecimal mcTaxableYTD = taxableYTDPrev.add(taxable);
				// The employer YTD builds on the employer row's own previous YTD and on the
				// base-rate tax only.
				BigDecimal ermcTaxYTD = ermcTaxYTDPrev.add(eemcTax);

				logger.info("Medicare Tax1[" + mcEeIdx + "]=" + mcTax.toString());
				taxDetailList.get(mcEeIdx).setTaxAmount(employee.getIsZeroEmployeeFICATaxWithholding() ? Consts.ZeroDollar : mcTax);
				taxDetailList.get(mcEeIdx).setTaxYTD(mcTaxYTD);
				taxDetailList.get(mcEeIdx).setTaxableIncome(taxable);
				taxDetailList.get(mcEeIdx).setTaxableYTD(mcTaxableYTD);

				// employer pays the base rate only, no additional tax on excess wages
				taxDetailList.get(mcErIdx).setTaxAmount(employee.getIsZeroEmployerFICATaxWithholding() ? Consts.ZeroDollar : eemcTax);
				// The employer row's taxable YTD is the same as the employee row's.
				taxDetailList.get(mcErIdx).setTaxYTD(ermcTaxYTD);
				taxDetailList.get(mcErIdx).setTaxableIncome(taxable);
				taxDetailList.get(mcErIdx).setTaxableYTD(mcTaxableYTD);
			} else {
				logger.error("No Medicare Tax category found");
			}
		} else {
			logger.info("No Medicare Tax category found");
		}

		// FEDERAL WITHHOLD TAX
		Integer fitIdx;
		// Federal withholding runs only when a federal row exists and its taxable and YTD values
		// are non-null.
		if ((fitIdx = taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID)) != null && fitIdx >= 0) {
			BigDecimal taxable = taxDetailList.get(fitIdx).getTaxableIncome();
			BigDecimal taxableYTDPrev = taxDetailList.get(fitIdx).getTaxableYTDPrev();
			BigDecimal taxYTDPrev = taxDetailList.get(fitIdx).getTaxYTDPrev();		
			if (taxable != null && taxableYTDPrev != null && taxYTDPrev != null) {
				// The calculator works in double. The result goes back to BigDecimal through the
				// exact binary value of the double and is rounded HALF_DOWN to cents.
				double withholdAmt = employee.getIsZeroFederalTaxWithholding() ? 0.0
					: FederalIncomeTax.calcWithhold(employee, taxable.doubleValue());
				BigDecimal fitTax = new BigDecimal(withholdAmt).setScale(2, RoundingMode.HALF_DOWN);
				logger.info("Federal Income Tax[{}]={}, taxable={}", fitIdx, fitTax, taxable);
	
				taxDetailList.get(fitIdx).setTaxAmount(fitTax);
				taxDetailList.get(fitIdx).setTaxYTD(taxYTDPrev.add(fitTax));
				taxDetailList.get(fitIdx).setTaxableYTD(taxableYTDPrev.add(taxable));
			} else {
				logger.error("Invalid taxable or YTD amounr for Federal Tax...");
			}
		} else {
			logger.info("No Federal Tax category found - check employee tax setup");
		}
				
		Integer stateIdx;
		// State and local tax are computed only inside this branch, so without a state row the
		// local tax and jurisdiction amounts stay as they are.
		if ((stateIdx = taxIndexMap.get(TaxBaseCategory.StateIncomeTax.ID)) != null && stateIdx >= 0) {
			BigDecimal taxable = taxDetailList.get(stateIdx).getTaxableIncome();
			BigDecimal taxYTDPrev = taxDetailList.get(stateIdx).getTaxYTDPrev();		
			BigDecimal taxableYTDPrev = taxDetailList.get(stateIdx).getTaxableYTDPrev();	
			if (taxable != null && taxableYTDPrev != null && taxYTDPrev != null) {
				// With zero state withholding, the row's YTD values are reset to their previous
				// values, so this check adds nothing to them.
				if (employee.getIsZeroStateTaxWithholding()) {
					taxDetailList.get(stateIdx).setTaxAmount(Consts.ZeroDollar);
					taxDetailList.get(stateIdx).setTaxableIncome(Consts.ZeroDollar);
					taxDetailList.get(stateIdx).setTaxYTD(taxYTDPrev);
					taxDetailList.get(stateIdx).setTaxableYTD(taxableYTDPrev);
					logger.info("No state income tax for " + employee.getEmployeeName());
				} else {
					// If no tax agent exists for the state code, this zero is written to the row
					// below. If the agent returns null, the row is left unchanged.
					BigDecimal stateTax = BigDecimal.ZERO;
					// call calculator
					if (Utils.isEmpty(employee.getIncomeTaxState())) {
						logger.error("Employee ({}) income tax state not set, no state income will be evaluated", employee.getEmployeeName());
					}
					else {
						// The state code is upper-cased before the lookup, so "ca" and "CA"
						// resolve to the same agent.
						String stateCode = employee.getIncomeTaxState().toUpperCase();
						IStateTaxAgent agent;
						if ((agent = StateTaxFactory.getInstance().makeStateTax(stateCode)) != null)
						{
							stateTaxInput.setEmployee(employee);
							stateTaxInput.setTaxableAmt(taxable);
				
							// The federal, Social Security and Medicare amounts passed in are
							// those computed earlier in this method. A missing row contributes
							// zero.
							PaycheckTaxDetailModel fitModel = (fitIdx = taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID)) != null && fitIdx >= 0
								? taxDetailList.get(fitIdx) : null;
							stateTaxInput.setFederalTaxAmt(fitModel!=null ? fitModel.getTaxAmount() : Consts.ZeroDollar);

							Integer ssIdx;
							PaycheckTaxDetailModel ssModel = (ssIdx = taxIndexMap.get(TaxBaseCategory.SSTaxEmployee.ID)) != null && ssIdx >= 0
								? taxDetailList.get(ssIdx) : null;
							stateTaxInput.setSocialSecurityTaxAmt(ssModel!=null ? ssModel.getTaxAmount() : Consts.ZeroDollar);
							stateTaxInput.setSocialSecurityTaxAmtYTD(ssModel!=null ? ssModel.getTaxYTDPrev() : Consts.ZeroDollar);

							Integer mcIdx;
							PaycheckTaxDetailModel mcModel = (mcIdx = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployee.ID)) != null && mcIdx >= 0
								? taxDetailList.get(mcIdx) : null;
							stateTaxInput.setMedicareTaxAmt(mcModel!=null ? mcModel.getTaxAmount() : Consts.ZeroDollar);
							stateTaxInput.setMedicareTaxAmtYTD(mcModel!=null ? mcModel.getTaxYTDPrev() : Consts.ZeroDollar);

							// The three local amounts are reset to zero before each call. Whatever
							// values stateTaxInput holds after calcStateIncomeTax2 returns are
							// then copied to the local row and the jurisdiction rows.
							stateTaxInput.setLocalTaxAmt1(Consts.ZeroDollar);
							stateTaxInput.setLocalTaxAmt2(Consts.ZeroDollar);
							stateTaxInput.setLocalTaxAmt3(Consts.ZeroDollar);
		
							stateTax = agent.calcStateIncomeTax2(stateTaxInput);
							logger.info(stateCode + " State Tax[" + stateIdx + "]=" 
								+ ((stateTax == null) ? "0.00" : stateTax.toString()));
						}
						// On a non-null result, the state row and its YTD values are updated from
						// the same taxable amount that was passed to the agent.
						if (stateTax != null) {
							taxDetailList.get(stateIdx).setTaxAmount(stateTax);
							taxDetailList.get(stateIdx).setTaxableIncome(taxable);
							taxDetailList.get(stateIdx).setTaxYTD(taxYTDPrev.add(stateTax));
							taxDetailList.get(stateIdx).setTaxableYTD(taxableYTDPrev.add(taxable));
						}

						// Local Income Tax
						Integer localIdx;
						if ((localIdx = taxIndexMap.get(TaxBaseCategory.LocalIncomeTax.ID)) != null && localIdx >= 0) {
							// The local row takes the combined local amount from stateTaxInput,
							// and the jurisdiction rows take the per-jurisdiction amounts below.
							taxDetailList.get(localIdx).setTaxAmount(stateTaxInput.getLocalTaxAmt());
	
							// Jurisdiction names are matched case-insensitively against the
							// employee's first, second and third local tax names, in that order,
							// and each row takes the amount for the first name it matches. Rows
							// for other tax ids are skipped.
							for (PaycheckTaxJurisdictionDetailDao dao : taxJurisdictionList) {
								if (TaxBaseCategory.LocalIncomeTax.ID == dao.getTaxId()
								 && dao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName1())) {
									dao.setTaxAmount(stateTaxInput.getLocalTaxAmt1());
								} else if (TaxBaseCategory.LocalIncomeTax.ID == dao.getTaxId()
								 && dao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName2())) {
									dao.setTaxAmount(stateTaxInput.getLocalTaxAmt2());
								} else if (TaxBaseCategory.LocalIncomeTax.ID == dao.getTaxId()
								 && dao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName3())) {
									dao.setTaxAmount(stateTaxInput.getLocalTaxAmt3());
								}					
							}
						} else {
							logger.info("No Local Income Tax");
						}
					}
				}
			} else {
				logger.error("Invalid taxable or YTD amount for state Tax...");
			}
		} else {
			logger.info("No State Income Tax");
		}
		
		// Federal Unemployment Tax
		Integer futIdx;
		// FUTA runs only when the row exists and its taxable and YTD values are non-null.
		if ((futIdx = taxIndexMap.get(TaxBaseCategory.FUT.ID)) != null && futIdx >= 0) {
			if (taxDetailList.get(futIdx).getTaxableIncome()!= null 
				&& taxDetailList.get(futIdx).getTaxYTDPrev() != null
				&& taxDetailList.get(futIdx).getTaxableYTDPrev() != null) {
				BigDecimal taxable = taxDetailList.get(futIdx).getTaxableIncome();
				BigDecimal taxableYTDPrev = taxDetailList.get(futIdx).getTaxableYTDPrev();
				BigDecimal taxYTDPrev = taxDetailList.get(futIdx).getTaxYTDPrev();
	
				// The rate is applied to the full taxable amount first, and then the result is
				// capped by the annual maximum on the YTD tax.
				BigDecimal futTax = taxable.multiply(Consts.futaRate).setScale(2, RoundingMode.HALF_UP);

				logger.info("FUTA Tax[" + futIdx + "]=" + futTax.toString());

				if (taxYTDPrev.compareTo(Consts.futaMaxAmt) >= 0) {
					futTax = Consts.ZeroDollar;
					taxable = Consts.ZeroDollar;
				} else if (taxYTDPrev.add(futTax).compareTo(Consts.futaMaxAmt) > 0) {
					// Over the cap, the tax is the remaining room, and taxable is worked back from
					// it. For example, with a maximum of 42, a prior YTD of 40 and a computed tax
					// of 5, the tax becomes 2.00 and taxable becomes 2 divided by the rate.
					futTax = Consts.futaMaxAmt.subtract(taxYTDPrev).setScale(2, RoundingMode.HALF_UP);
					taxable = futTax.divide(Consts.futaRate, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
				}
				// The YTD values are derived from the tax and taxable amounts after capping, so
				// they never exceed the cap.
				BigDecimal futTaxYTD = taxYTDPrev.add(futTax);
				BigDecimal futTaxableYTD = taxableYTDPrev.add(taxable);
	
				taxDetailList.get(futIdx).setTaxAmount(futTax);
				taxDetailList.get(futIdx).setTaxableIncome(taxable);
				taxDetailList.get(futIdx).setTaxYTD(futTaxYTD);
				taxDetailList.get(futIdx).setTaxableYTD(futTaxableYTD);
			} else {
				logger.error("Invalid taxable or YTD amounr for FUTA");
			}
		} else {
			logger.info("No Federal Unemployment Tax category found");
		}

		// State Unemployment Tax
		this.applySutaTax(TaxBaseCategory.SUTAEmployer.ID);
		// The employer SUTA call runs before this one. Each call handles only its own row, and a
		// missing row only logs.
		this.applySutaTax(TaxBaseCategory.SUTAEmployee.ID);

		// custom tax
		for (PaycheckTaxDetailModel taxModel : taxDetailList) {
			// Only ids above 1000 are treated as custom taxes. The built-in categories were all
			// handled above.
			if (taxModel.getTaxId() <= 1000) continue;

			Integer customIdx;
			int taxId = taxModel.getTaxId();
			CompanyTaxCategoryDao taxById = GLB.getTaxById(taxId);
			// A custom tax is skipped with a log when its row is missing, its category is unknown
			// or the category is inactive.
			if ((customIdx = taxIndexMap.get(taxId)) != null && customIdx >= 0 && taxById != null
				 && taxById.getIsTaxActive()) {
				TaxMethod method;
				// An unrecognised tax method skips just this tax and leaves its row unchanged.
				if ((method = TaxMethod.valueOf2(taxById.getTaxMethod())) == null) {
					logger.error("tax category not defined properly={}", taxById);
					continue;
				}
				if (taxDetailList.get(customIdx).getTaxableIncome()!= null 
					&& taxDetailList.get(customIdx).getTaxYTDPrev() != null
					&& taxDetailList.get(customIdx).getTaxableYTDPrev() != null) {
					BigDecimal customTax = Consts.ZeroDollar;
					// The rate for the pay date's quarter. Percentage methods treat it as a
					// percent, Fixed treats it as a dollar amount, and PerHour treats it as
					// dollars per hour.
					BigDecimal rate = getTaxRateForQuarter(taxById);
					BigDecimal maxAmountPerPaycheck = taxById.getMaxAmountPerPaycheck();
					BigDecimal taxableIncome = taxDetailList.get(customIdx).getTaxableIncome();
					Integer choiceIdx;
					PaycheckTaxDetailModel choiceModel;
					BigDecimal hoursWorkedForTax;
					switch (method) {
						case Percentage:
							// For example, taxable 2000 at rate 1.5 gives 30.00. Dividing by 100
							// always terminates, so the divide without a scale cannot throw.
							customTax = taxableIncome.multiply(rate).divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP);
							break;
						case Fixed:
							customTax = rate.setScale(2, RoundingMode.HALF_UP);
							break;
						case PercentageOfTax:
							// Takes a percent of another tax's current amount. Rows earlier in the
							// list already hold this run's amount, while later custom rows still
							// hold their amount from the previous run.
							if ((choiceIdx = taxIndexMap.get(taxById.getTaxIdOfPercentageChoice())) != null 
								&& choiceIdx >= 0 && rate != null
								&& ((choiceModel = taxDetailList.get(choiceIdx)) != null && choiceModel.getTaxAmount() != null)) {
								customTax = choiceModel.getTaxAmount().multiply(rate).divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP);
							}
							break;
						case PerHour:
							if ((hoursWorkedForTax = check.getHoursWorked()) != null 
								&& hoursWorkedForTax.compareTo(Consts.Zero)>0) {
								// Hours times rate, with no rounding applied here. For example,
								// 40.0000 hours at 0.25 gives 10.000000.
								customTax = hoursWorkedForTax.multiply(rate);
							}
							break;
						default:
							break;
					}
					logger.info("Custom Tax[{}]={}", customIdx, customTax);
					// Adjust to Max
					if (maxAmountPerPaycheck != null && maxAmountPerPaycheck.compareTo(BigDecimal.ZERO) > 0
						&& maxAmountPerPaycheck.compareTo(customTax) < 0) {
						// The amount is capped only when the per-check maximum is positive and
						// below the computed tax. In that case the maximum replaces it.
						logger.info("Adjust Custom Tax Amt[{}]={} (MAX={})", customIdx, customTax, maxAmountPerPaycheck);
						customTax = maxAmountPerPaycheck;
					}
					BigDecimal taxableYTDPrev = taxDetailList.get(customIdx).getTaxableYTDPrev();
					BigDecimal taxYTDPrev = taxDetailList.get(customIdx).getTaxYTDPrev();

					BigDecimal taxableYTD = taxableYTDPrev == null ? taxableIncome
						: taxableYTDPrev.add(taxableIncome);
					BigDecimal taxYTD = taxYTDPrev == null ? customTax
						: taxYTDPrev.add(customTax);
		
					taxDetailList.get(customIdx).setTaxAmount(customTax);
					taxDetailList.get(customIdx).setTaxableIncome(taxableIncome);
					taxDetailList.get(customIdx).setTaxYTD(taxYTD);
					taxDetailList.get(customIdx).setTaxableYTD(taxableYTD);

					// update jurisdiction detail
					if (taxById.getIsUsedOnW2Box19()) {
						// Only the first jurisdiction row carrying this tax id receives the
						// amount.
						for (PaycheckTaxJurisdictionDetailDao dao : taxJurisdictionList) {
							if (Objects.equals(taxById.getTaxId(), dao.getTaxId())) {
								dao.setTaxAmount(customTax);
								break;
							}
						}
					}
				} else {
					logger.error("Invalid taxable or YTD amount for tax id=[{}]", taxId);
				}
			} else {
				logger.error("No Tax category found taxid={}", taxId);
			}
		}

		// The totals are recomputed after every tax row is final, so the net pay below subtracts
		// the new employee tax.
		this.updateTaxTotals();

		this.calcNetPay();
		// Runs last, because it may lower the federal and state amounts that calcNetPay has just
		// used.
		this.enforceMinNetPay();
	}

	// recalculates the check without recomputing the individual tax amounts
	public void calcCheckAllButTaxes() {
		// Keeps each tax row's current amount, which may be a manual edit, while refreshing gross,
		// deductions, taxable incomes, totals and net pay.
		this.calcGrossAndHours();
		
		this.calcDeductions();
		this.calcTaxableIncomes();
		
		this.updateTaxTotals();

		this.calcNetPay();
		this.enforceMinNetPay();
	}

	/**
	 * Only rows paid by "Employee", matched case-insensitively and with a non-null amount, count
	 * toward the check's total tax. Employer rows are left out, so they never reduce net pay.
	 */
	private void updateTaxTotals() {
		// accumulate total taxes intended for employee
		BigDecimal ytdEmployee = Consts.ZeroDollar;
		BigDecimal totalEmployee = Consts.ZeroDollar;
		for (PaycheckTaxDetailModel taxModel : taxDetailList) {
			BigDecimal taxAmount = taxModel.getTaxAmount();
			// The previous YTD is added only for employee rows that have an amount, so the YTD
			// total follows the same filter.
			if (taxModel.getPaidBy().equalsIgnoreCase("Employee") && taxAmount != null) {
				totalEmployee = totalEmployee.add(taxAmount);
				ytdEmployee = ytdEmployee.add(taxModel.getTaxYTDPrev());
			}
		}
		check.setTotalTax(totalEmployee);
		checkYTD.setTaxYTDPrev(ytdEmployee);
		checkYTD.setTaxYTD(ytdEmployee.add(totalEmployee));
	}

	/**
	 * Rebuilds gross, omitted pay, previous YTD gross and the hour, piece and mile counts from
	 * scratch each time. Nothing carries over from an earlier run.
	 */
	private void calcGrossAndHours() {
		BigDecimal gross = Consts.ZeroDollar;
		BigDecimal omitted = Consts.ZeroDollar;
		BigDecimal ytdGross = Consts.ZeroDollar;

		BigDecimal hours = Consts.ZeroRate;
		BigDecimal pieces = Consts.ZeroRate;
		BigDecimal miles = Consts.ZeroRate;

		BigDecimal sickUsed = Consts.ZeroRate;
		BigDecimal vacationUsed = Consts.ZeroRate;
		
		for (PaycheckPayTypeDetailModel payModel : payDetailList) {
			if (payModel.getPayValue() != null) {
				gross = gross.add(payModel.getPayValue());

				// Omitted pay stays in gross but is stored separately on checkYTD, and calcNetPay
				// subtracts it there.
				if (payModel.getIsOmittedFromNetPay()) omitted = omitted.add(payModel.getPayValue());
			}

			if (payModel.getPayTypeYTDPrev() != null) {
				ytdGross = ytdGross.add(payModel.getPayTypeYTDPrev());
			}

			// Only lines whose pay type is known and whose quantity is non-null add to hours,
			// pieces or miles.
			CompanyPayTypeDao payTypeById = GLB.getPayTypeById(payModel.getPayTypeId());
			BigDecimal payQty = payModel.getPayQty();
			if (payTypeById != null && payQty != null) {
				String rateType = payTypeById.getRateType();
				if (rateType.equals(PayTypeEnum.PerYear.desc)) {
					// A per-year line assigns the period's standard hours instead of adding them.
					// Hourly lines processed before it are replaced, while later ones add to the
					// new value.
					hours = BigDecimal.valueOf(payPeriod.getWorkHours());
				} else if (rateType.equals(PayTypeEnum.PerHour.desc)) {
					// Sick and vacation hours used are counted only from the two fixed hourly pay
					// type ids, and they are still included in total hours.
					if (Objects.equals(payModel.getPayTypeId(), PayTypeBaseEnum.SickPayHourly.ID)) {
						sickUsed = sickUsed.add(payQty).setScale(4, RoundingMode.HALF_UP);
					} else if (Objects.equals(payModel.getPayTypeId(), PayTypeBaseEnum.VacationPayHourly.ID)) {
						vacationUsed = vacationUsed.add(payQty);
					}
					hours = hours.add(payQty);
				} else if (rateType.equals(PayTypeEnum.PerPiece.desc)) {
					pieces = pieces.add(payQty);
				} else if (rateType.equals(PayTypeEnum.PerMile.desc)) {
					miles = miles.add(payQty);
				}
			}
		}

		check.setGrossPay(gross);
		check.setHoursWorked(hours);
		check.setPiecesWorked(pieces);
		check.setMilesWorked(miles);
		check.setSickHoursUsed(sickUsed.setScale(4, RoundingMode.HALF_UP));
		check.setVacationHoursUsed(vacationUsed.setScale(4, RoundingMode.HALF_UP));
		logger.debug("gross={} YTD={}", gross, ytdGross);
		// The YTD gross is the sum of each line's previous YTD plus this check's gross.
		checkYTD.setGrossPayYTDPrev(ytdGross);
		checkYTD.setGrossPayYTD(ytdGross.add(gross));
		checkYTD.setOmittedGrossAmt(omitted);  

		checkYTD.updateSickHoursUsedYTD(check.getSickHoursUsed());
		checkYTD.updateVacationHoursUsedYTD(check.getVacationHoursUsed());
	}

	/**
	 * Computes one SUTA row from its rate and the taxable amount that calcTaxableIncomes has set.
	 * A missing row, an unknown category or a non-positive rate leaves the row as it is.
	 */
	private void applySutaTax(int taxId) {
		// get SUTA Tax Rate
		CompanyTaxCategoryDao taxById = GLB.getTaxById(taxId);
		Integer idx;
		if ((idx = taxIndexMap.get(taxId)) != null && idx >= 0 && taxById != null) {
			BigDecimal suta = Consts.ZeroRate;
			BigDecimal rate;
			// The employee rate is used as a fraction, exactly as stored, while the employer rate
			// comes from the quarterly value, which is treated as a percent.
			if (PaidBy.Employee.name().equalsIgnoreCase(taxById.getPaidBy())) {
				// certain state employee tax rate is static
				rate = GLB.TAXSUTA==null ? Consts.ZeroRate : GLB.TAXSUTA.getEmployeeRate();
			} else {
				// company sutataxrate setting or quarterly setting 
				rate = getTaxRateForQuarter(taxById);
				if (rate != null) {
					// A percent is turned into a fraction here, so 2.7 becomes 0.027, and 1000
					// taxable then gives 27.00.
					rate = rate.divide(BigDecimal.valueOf(100.0));
				}
			}

			BigDecimal taxable = taxDetailList.get(idx).getTaxableIncome();
			if (rate == null || rate.compareTo(Consts.Zero) <= 0) {
				logger.debug("Empty tax rate=[{}] or taxable=[{}] for taxid=[{}], skipped...", rate, taxable, taxId);
			} else {
				BigDecimal sutaTax = taxable.multiply(rate).setScale(2, RoundingMode.HALF_UP);
				logger.info("SUTA Tax[{}]={}", idx, sutaTax);

				BigDecimal taxableYTDPrev = taxDetailList.get(idx).getTaxableYTDPrev();
				BigDecimal taxYTDPrev = taxDetailList.get(idx).getTaxYTDPrev();
				// A null previous YTD is treated as zero, so the YTD values equal this check's
				// values.
				BigDecimal taxableYTD = taxableYTDPrev == null ? taxable
					: taxableYTDPrev.add(taxable);
				BigDecimal taxYTD = taxYTDPrev == null ? sutaTax
					: taxYTDPrev.add(sutaTax);
	
				taxDetailList.get(idx).setTaxAmount(sutaTax);
				taxDetailList.get(idx).setTaxableIncome(taxable);
				taxDetailList.get(idx).setTaxYTD(taxYTD);
				taxDetailList.get(idx).setTaxableYTD(taxableYTD);
			}
		} else {
			logger.info("No State Unemployment Tax category found taxid={}", taxId);
		}
		return;
	}

	// tax value for the quarter of the pay date, falling back to the Q1 value
	private BigDecimal getTaxRateForQuarter(CompanyTaxCategoryDao dao) {
		// Null in gives null out, which the callers treat as no rate.
		if (dao == null) return null;
		LocalDate payDate;
		// Without a pay date, today's date decides the quarter.
		if ((payDate = check.getPayDate()) == null) {
			payDate = LocalDate.now();
		}
		BigDecimal taxValueQ1 = dao.getTaxValueQ1();
		// ISO quarters follow calendar months, so an August pay date falls in quarter 3 and uses
		// the Q3 value.
		int quarter = payDate.get(IsoFields.QUARTER_OF_YEAR);
		if (quarter == 2) {
			taxValueQ1 = dao.getTaxValueQ2();
		} else if (quarter == 3) {
			taxValueQ1 = dao.getTaxValueQ3();
		} else if (quarter == 4) {
			taxValueQ1 = dao.getTaxValueQ4();
		}
		// A null or zero value for the quarter falls back to Q1. Q1 itself has no fallback and may
		// be null.
		if (taxValueQ1 == null || taxValueQ1.compareTo(Consts.Zero)==0) {
			taxValueQ1 = dao.getTaxValueQ1();
		}
		return taxValueQ1;
	}

	/**
	 * Sets each deduction's amount and YTD values. The check total counts only deductions paid by
	 * the employee, while the previous YTD sums every deduction.
	 */
	private void calcDeductions() {
		BigDecimal ytdTotal = Consts.ZeroDollar;
		BigDecimal totalEmployee = Consts.ZeroDollar;
		// This variable is also the base added to each deduction's base YTD, and a percentage
		// deduction replaces it with its own pay base.
		BigDecimal grossPay = check.getGrossPay();

		for (PaycheckDeductionDetailModel deductionModel : deductionDetailList) {
			BigDecimal deductionAmt = Consts.ZeroDollar;
			EmployeeDeductionCategoryDao employeeDeductionCategoryDao = deductionModel.getEmployeeDeductionCategoryDao();
			if (deductionModel.getDeductionMethod() == DeductionMethod.Percentage 
				&& grossPay != null && employeeDeductionCategoryDao != null) {
				// The returned pay base replaces grossPay for this deduction's base YTD and for
				// every deduction after it in the list.
				grossPay = calcPercentDeduction(deductionModel);
				deductionAmt = deductionModel.getDeductionAmount();
			} else if (deductionModel.getDeductionMethod() == DeductionMethod.Fixed 
				&& employeeDeductionCategoryDao != null) {
				// Fixed deductions use only the Q1 value, with no quarterly lookup. A null value
				// gives zero.
				BigDecimal deductionValueQ1;
				if ((deductionValueQ1 =employeeDeductionCategoryDao.getDeductionValueQ1()) != null) {
					deductionAmt = deductionValueQ1.setScale(2, RoundingMode.HALF_UP);
				}
				deductionModel.setDeductionAmount(deductionAmt);
			} else if (deductionModel.getDeductionAmount() != null) {
				// Any other method keeps the amount already on the row, such as a manual entry.
				deductionAmt = deductionModel.getDeductionAmount();
			}
			
			// The previous YTD of every deduction is summed, whatever the payer.
			ytdTotal = ytdTotal.add(deductionModel.getDeductionYTDPrev());

			// calculate YTD
			deductionModel.setDeductionYTD(deductionModel.getDeductionYTDPrev().add(deductionAmt));
			deductionModel.setDeductionBaseYTD(deductionModel.getDeductionBaseYTDPrev().add(grossPay));

			// Only deductions paid by the employee reduce this check's net pay, through the total
			// deduction.
			if (GLB.isDeductionPaidByEmployee(deductionModel.getDeductionId())) {
				totalEmployee = totalEmployee.add(deductionAmt);
			}
		}
		check.setTotalDeduction(totalEmployee);
		checkYTD.setDeductionYTDPrev(ytdTotal);
		checkYTD.setDeductionYTD(ytdTotal.add(totalEmployee));
	}

	/**
	 * Applies the Q1 percent to the sum of the pay lines this deduction applies to, stores the
	 * amount on the row and returns that sum. Every error path returns zero and leaves the row's
	 * amount unchanged.
	 */
	private BigDecimal calcPercentDeduction(PaycheckDeductionDetailModel deductionModel) {
		BigDecimal payBase = Consts.ZeroDollar;
		if (deductionModel == null) {
			logger.error("null deduction record...");
			return Consts.ZeroDollar;
		}
		EmployeeDeductionCategoryDao employeeDeductionCategoryDao = deductionModel.getEmployeeDeductionCategoryDao();
		if (employeeDeductionCategoryDao == null) {
			logger.error("null deduction category record...");
			return Consts.ZeroDollar;
		}
		BigDecimal deductionValueQ1 = employeeDeductionCategoryDao.getDeductionValueQ1();
		if (deductionValueQ1 == null) {
			logger.error("null deduction percentage...");
			return Consts.ZeroDollar;
		}
		for (PaycheckPayTypeDetailModel payModel : payDetailList) {
			if (GLB.isPayTypeDeductionApplicable(payModel.getPayTypeId(), deductionModel.getDeductionId())) {
				payBase = payBase.add(payModel.getPayValue());
			}
		}

		// For example, a 5 percent deduction on a 1200.00 base gives 60.00.
		BigDecimal intermediate = payBase.multiply(deductionValueQ1);
		BigDecimal deductionAmt = intermediate.divide(BigDecimal.valueOf(100.0)).setScale(2, RoundingMode.HALF_UP);
		logger.info("deduction [{}] percent={} amount={}", deductionModel.getDeductionTitle(), deductionValueQ1, deductionAmt);
		deductionModel.setDeductionAmount(deductionAmt);
		return payBase;
	}

	/**
	 * Works out each tax row's taxable income: the applicable pay, minus the pre-tax deductions
	 * paid by the employee, capped by the category's wage base. The result is copied to the
	 * check's per-category fields and to the jurisdiction rows.
	 */
	private void calcTaxableIncomes() {
		for (PaycheckTaxDetailModel taxModel : taxDetailList) {
			BigDecimal taxable = Consts.ZeroDollar;
			BigDecimal grossTaxable = Consts.ZeroDollar;
			BigDecimal tipsTotal = Consts.ZeroDollar;
			int taxId = taxModel.getTaxId();
			for (PaycheckPayTypeDetailModel payModel : payDetailList) {
				// Each pay line counts toward this tax only if its pay type is marked taxable for
				// it. Reported tips are tallied separately, and only for the Social Security
				// employee row.
				if (GLB.isPayTypeTaxable(payModel.getPayTypeId(), taxId)) {
					taxable = taxable.add(payModel.getPayValue());
				}
				
				if (taxId == TaxBaseCategory.SSTaxEmployee.ID && payModel.getIsReportedTips()) {
					tipsTotal = tipsTotal.add(payModel.getPayValue());
				}
			}
			
			// Deductions that are exempt from this tax and paid by the employee reduce its taxable
			// income, using the amounts calcDeductions has just set.
			for (PaycheckDeductionDetailModel deductionModel : deductionDetailList) {
				if (GLB.isDeductionTaxExempt(deductionModel.getDeductionId(), taxId)
					&& GLB.isDeductionPaidByEmployee(deductionModel.getDeductionId())) {
					taxable = taxable.subtract(deductionModel.getDeductionAmount());
				}
			}

			// determine taxable amount after exceeding wage base
			BigDecimal taxableBeforeWageBase = taxable;
			// Every tax id in the list is looked up in GLB, and its category's wage base is read
			// directly from the result.
			CompanyTaxCategoryDao taxCat = GLB.getTaxById(taxId);
			BigDecimal wageBase = taxCat.getWageBase();
			if (wageBase != null && wageBase.compareTo(Consts.Zero) > 0) {
				logger.debug("Tax[{}] wage base set {}", TaxBaseCategory.byId(taxId), wageBase);
				BigDecimal taxableYTDPrev = taxModel.getTaxableYTDPrev() ;
				// For example, with a wage base of 7000, a prior YTD of 6500 and 1000 taxable,
				// taxable becomes 500. With a prior YTD of 7000 or more, it becomes zero.
				if (taxableYTDPrev.compareTo(wageBase) >= 0) {
					taxable = Consts.ZeroDollar;
				} else if (taxableYTDPrev.add(taxable).compareTo(wageBase) > 0) {
					taxable = wageBase.subtract(taxableYTDPrev);
				}
			}
			taxModel.setTaxableIncome(taxable);

			if (taxId == TaxBaseCategory.FederalIncomeTax.ID) {
				check.setFederalTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.SSTaxEmployee.ID) {
				check.setSocialSecurityTaxableIncome(taxable);
				check.setSocialSecurityTips(tipsTotal);
			} else if (taxId == TaxBaseCategory.MedicareTaxEmployee.ID) {
				check.setMedicareTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
				check.setStateTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.LocalIncomeTax.ID) {
				check.setLocalTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.FUT.ID) {
				// FUTA and employer SUTA also keep the gross taxable amount from before the wage
				// base cap.
				check.setFutaGrossTaxable(taxableBeforeWageBase);
				check.setFutaTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.SUTAEmployee.ID) {
				check.setSutaEmployeeTaxableIncome(taxable);
			} else if (taxId == TaxBaseCategory.SUTAEmployer.ID) {
				check.setSutaEmployerGrossTaxable(taxableBeforeWageBase);
				check.setSutaEmployerTaxableIncome(taxable);
			}
			
			// update local/custom jurisdiction taxable income
			if (taxId == TaxBaseCategory.LocalIncomeTax.ID || taxId > 1000) {
				// Every jurisdiction row whose tax id matches receives the taxable amount, for
				// local taxes and for custom taxes above 1000.
				for (PaycheckTaxJurisdictionDetailDao dao : taxJurisdictionList) {
					if (taxId == dao.getTaxId()) {
						dao.setTaxableIncome(taxable);
					}
				}						
			}
		}
	}

	private void calcNetPay() {
		// For example, gross 1000 minus omitted 50, tax 200 and deductions 100 gives a net pay of
		// 650.00.
		BigDecimal netPay = check.getGrossPay().subtract(checkYTD.getOmittedGrossAmt()).subtract(check.getTotalTax())
			.subtract(check.getTotalDeduction()).setScale(2, RoundingMode.HALF_UP);
		logger.info("gross pay={}, omitted={}, tax={}, deduction={}, netpay={}", 
			check.getGrossPay(),
			checkYTD.getOmittedGrossAmt(),
			check.getTotalTax(), 
			check.getTotalDeduction(),
			netPay);
		check.setNetPay(netPay);
		checkYTD.setNetpayYTD(checkYTD.getNetpayYTDPrev().add(check.getNetPay()));
	}
	
	/**
	 * Only a net pay below the floor triggers the adjustment. A null floor or a null net pay does
	 * nothing.
	 */
	private void enforceMinNetPay() {
		BigDecimal netPay = check.getNetPay();

		if (minNetPay != null && netPay != null && netPay.compareTo(minNetPay) < 0) {
			// The shortfall is negative. For example, net 90 against a floor of 100 gives -10.
			BigDecimal shortfall = netPay.subtract(minNetPay);
			// adjustForMinNetPay sets net pay itself, so only the tax totals are recomputed
			// afterwards.
			this.adjustForMinNetPay(shortfall);
			// re-calc taxes. not calculate check but just tax
			updateTaxTotals();
		}
	}

	// Spreads the (negative) net pay shortfall over federal and state income tax
	// in proportion to their amounts; if the shortfall exceeds both, both are zeroed.
	private void adjustForMinNetPay(BigDecimal shortfall) {
		// Expects a negative shortfall, as produced by enforceMinNetPay.
		if (shortfall == null) return;
		// A tax missing from the map causes an exception here, when the null is unboxed into an
		// int.
		int fitIdx = taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID);
		int stateIdx = taxIndexMap.get(TaxBaseCategory.StateIncomeTax.ID);
		PaycheckTaxDetailModel fitModel = fitIdx >= 0 ? taxDetailList.get(fitIdx) : null;
		PaycheckTaxDetailModel stateModel = stateIdx >= 0 ? taxDetailList.get(stateIdx) : null;
		BigDecimal fitTax = fitModel != null ? fitModel.getTaxAmount() : Consts.ZeroDollar;
		BigDecimal stateTax = stateModel != null ? stateModel.getTaxAmount() : Consts.ZeroDollar;
		BigDecimal combined = fitTax.add(stateTax);
		logger.info("federal tax:" + fitTax + ", State Tax:" + stateTax + ", Combined:" + combined);

		// prevent divide-by-zero and tax failure
		if (combined.compareTo(Consts.Zero) <= 0) {
			// With no federal or state tax to reduce, net pay stays below the floor.
			logger.warn("combined tax amount is non-positive. No adjustment can be made: {}", combined);
			return;
		}

		// If the shortfall is larger than both taxes together, both are zeroed and net pay rises
		// by their sum only. For example, with a shortfall of -50 and combined tax of 40, net pay
		// rises by 40.
		if (shortfall.abs().compareTo(combined) > 0) {
			if (fitModel != null) {
				fitModel.setTaxAmount(Consts.ZeroDollar);
				fitModel.setTaxYTD(fitModel.getTaxYTDPrev());
			}
			if (stateModel != null) {
				stateModel.setTaxAmount(Consts.ZeroDollar);
				stateModel.setTaxYTD(stateModel.getTaxYTDPrev());
			}
			check.setNetPay(check.getNetPay().add(combined));
			logger.warn("net pay still less than required minimum after tax adjustment:" + check.getNetPay());

		} else {
			// The shortfall is split in proportion to the tax amounts. For example, with -10,
			// federal 30 and state 10, the federal adjustment is -7.50.
			BigDecimal fitAdj = shortfall.multiply(fitTax)
				.divide(combined, 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
			logger.warn("Federal tax adjustment amt={} to make it minimum netpay={}", fitAdj, minNetPay);
			BigDecimal fitNew = fitTax.add(fitAdj);
			// The state side takes the rest of the shortfall, so the two adjustments add up to it
			// exactly. In the example, state becomes 7.50.
			BigDecimal stateNew = stateTax.add(shortfall.subtract(fitAdj));
			if (fitModel != null) {
				fitModel.setTaxAmount(fitNew);
				fitModel.setTaxYTD(fitModel.getTaxYTDPrev().add(fitNew));
			}
			if (stateModel != null) {
				stateModel.setTaxAmount(stateNew);
				stateModel.setTaxYTD(stateModel.getTaxYTDPrev().add(stateNew));
			}
			// Subtracting the negative shortfall lifts net pay to the floor. In the example, 90
			// becomes 100.
			check.setNetPay(check.getNetPay().subtract(shortfall));
			logger.warn("Adjusted net pay: {}", check.getNetPay());
		}
		// The YTD net pay is recomputed from its previous value and the adjusted net pay.
		checkYTD.setNetpayYTD(checkYTD.getNetpayYTDPrev().add(check.getNetPay()));
	}

	/**
	 * Derives the totals without recomputing taxes. calcNetPay comes last, because it needs the
	 * gross, tax and deduction totals set by the three calls before it.
	 */
	private void recalcTotals() {
		calcGrossAndHours();
		updateTaxTotals();
		calcDeductions();
		calcNetPay();
	}

	/* payModel is referencing data model. It will be updated here directly */
	public void updatePayDetail(PaycheckPayTypeDetailModel payModel, String field, String text) {
		// Non-numeric input is ignored with a log, leaving the model and the check unchanged.
		if (!Utils.isNumeric(text)) {
			logger.info("non-numeric value [" + text + "] for field " + field);
			return;
		} 
		
		// Every input is scaled to four places first, and an AMT value is then scaled down to
		// cents.
		BigDecimal input = new BigDecimal(text).setScale(4, RoundingMode.HALF_UP);
		if (field.equals("QTY")) {
			payModel.setPayQty(input);
		} else if (field.equals("RATE")) {
			payModel.setPayRate(input);
		} else if (field.equals("AMT")) {
			payModel.setPayValue(input.setScale(2, RoundingMode.HALF_UP));
		}

		// Compute pay value
		BigDecimal payQty = payModel.getPayQty();
		// The pay value is worked out from the quantity and rate as they stand after the field
		// update above.
		BigDecimal payRate = payModel.getPayRate();
		BigDecimal value = payQty;
		// For hourly, piece and mile lines, the value is always quantity times rate, so an AMT
		// entry there is replaced by that product.
		if (PayTypeEnum.PerHour.desc.equalsIgnoreCase(payModel.getRateType())
			|| PayTypeEnum.PerPiece.desc.equalsIgnoreCase(payModel.getRateType())
			|| PayTypeEnum.PerMile.desc.equalsIgnoreCase(payModel.getRateType())) {
			// SET quantity to 4 scale for hour precision
			payModel.setPayQty(payQty.setScale(4, RoundingMode.HALF_UP));
			value = payQty.multiply(payRate);
		} else if (PayTypeEnum.PerYear.desc.equalsIgnoreCase(payModel.getRateType())) {
			BigDecimal numberOfPays = payPeriod.getNumberOfPays();
			if (field.equals("RATE")) {
				// The annual rate is divided over the pay periods. For example, 52000 over 26 pays
				// gives 2000.00.
				value = payRate.divide(numberOfPays, 2, RoundingMode.HALF_UP);
			} else if (field.equals("QTY")) {
				// qty become rate for per year payrate:
				payModel.setPayRate(payQty.multiply(numberOfPays));
				// A quantity on a per-year line is read as the amount per check. For example, 2000
				// over 26 pays gives a rate of 52000, a value of 2000 and a quantity of zero.
				payModel.setPayQty(Consts.ZeroQty);
				value = payQty;
			} else if (field.equals("AMT")) {
				value = input;
			}
		} else if (PayTypeEnum.Variable.desc.equalsIgnoreCase(payModel.getRateType())) {
			if (field.equals("RATE")) {
				value = payRate;
			}
			// A variable line stores its value as the rate and zero as the quantity.
			payModel.setPayQty(Consts.ZeroQty);
			payModel.setPayRate(value.setScale(4, RoundingMode.HALF_UP));
		}
		BigDecimal payValue = value.setScale(2, RoundingMode.HALF_UP);
		payModel.setPayValue(payValue);

		// The line's YTD is its previous YTD plus the new value.
		payModel.setPayTypeYTD(payModel.getPayTypeYTDPrev().add(payValue));

		// Every numeric edit ends in a full recalculation, taxes included.
		this.calcCheckAll();
	}

	public void persistPaycheck() {
		logger.info("Paycheck to be saved in DB: empid={} check={}", check.getEmployeeId(), check);
		// The check row is inserted first, then the tax, jurisdiction, pay and deduction rows,
		// each through its own insert call.
		DbService.getInstance().insertRecord(check);

		// tax
		for (PaycheckTaxDetailModel taxModel : taxDetailList) {
			logger.debug("check tax detail:"+taxModel);
			DbService.getInstance().insertRecord(taxModel.getDao());
		}

		// jurisdiction
		for (PaycheckTaxJurisdictionDetailDao dao : taxJurisdictionList) {
			logger.debug("check tax jurisdiction detail:"+dao);
			DbService.getInstance().insertRecord(dao);
		}

		// pay type
		for (PaycheckPayTypeDetailModel payModel : payDetailList) {
			logger.debug("check pay detail:"+payModel);
			// reset rate or quantity of zero-valued salaried or hourly lines
			if (Consts.ZeroDollar.compareTo(payModel.getPayValue())==0 
				&& PayTypeEnum.PerYear.desc.equals(payModel.getRateType())) {
				// A per-year line with a zero value is stored with a zero rate.
				payModel.setPayRate(Consts.ZeroRate);
			}
			if (Consts.ZeroQty.compareTo(payModel.getPayQty())==0 
				&& PayTypeEnum.PerHour.desc.equals(payModel.getRateType())
				) {
				payModel.setPayQty(Consts.ZeroQty);
			}
			// Each row is written through its model's DAO, so any adjustments made above are
			// included.
			DbService.getInstance().insertRecord(payModel.getDao());
		}

		// deduction
		for (PaycheckDeductionDetailModel deductionModel : deductionDetailList) {
			logger.info("check deduction detail record:"+deductionModel);
			DbService.getInstance().insertRecord(deductionModel.getDao());
		}
	}

	/**
	 * Seeds checkYTD from the first YTD row returned for this employee, pay date and check id.
	 * With no rows, checkYTD keeps its initial values.
	 */
	private void loadYtdPrev() {
		List ytdList = DbService.getInstance().findPaycheckYTD(employee.getEmployeeId(), check.getPayDate(), check.getCheckId());
		if (ytdList == null || ytdList.size() == 0) return;
		PaycheckEmployeeYTDDTO ytddto = (PaycheckEmployeeYTDDTO) ytdList.get(0);
		// Sick and vacation hours get both their previous and their current YTD set to the same
		// stored value. The current check's hours are applied later, by calcCheckAll and
		// calcGrossAndHours.
		this.checkYTD.setNetpayYTDPrev(ytddto.getNetPayYTD());
		this.checkYTD.setSickHoursEarnedYTDPrev(ytddto.getSickHoursEarnedYTD());
		this.checkYTD.setSickHoursEarnedYTD(ytddto.getSickHoursEarnedYTD());
		this.checkYTD.setSickHoursUsedYTDPrev(ytddto.getSickHoursUsedYTD());
		this.checkYTD.setSickHoursUsedYTD(ytddto.getSickHoursUsedYTD());
		this.checkYTD.setVacationHoursEarnedYTDPrev(ytddto.getVacationHoursEarnedYTD());
		this.checkYTD.setVacationHoursEarnedYTD(ytddto.getVacationHoursEarnedYTD());
		this.checkYTD.setVacationHoursUsedYTDPrev(ytddto.getVacationHoursUsedYTD());
		this.checkYTD.setVacationHoursUsedYTD(ytddto.getVacationHoursUsedYTD());
	}

	public BigDecimal getYTDGrossPay() {
		return this.checkYTD.getGrossPayYTD();
	}

	public BigDecimal getYTDTax() {
		return this.checkYTD.getTaxYTD();
	}

	public BigDecimal getYTDDeduction() {
		return this.checkYTD.getDeductionYTD();
	}

	public BigDecimal getNetPayYTD() {
		return this.checkYTD.getNetpayYTD();
	}

	public CheckYTDModel getCheckYTD() {
		return checkYTD;
	}

	public BigDecimal getVacationHourRate() {
		return vacationHourRate;
	}

	public void setVacationHourRate(BigDecimal vacationHourRate) {
		this.vacationHourRate = vacationHourRate;
	}

	public BigDecimal getSickHourRate() {
		return sickHourRate;
	}

	public void setSickHourRate(BigDecimal sickHourRate) {
		this.sickHourRate = sickHourRate;
	}

}
