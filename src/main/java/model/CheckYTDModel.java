/*
 * Holds year-to-date totals for one check as pairs: each Prev field holds the total before this
 * check, and its partner holds the total including it. init() resets every money field to
 * Consts.ZeroDollar and every hour field to Consts.ZeroQty, so a new instance has no null fields.
 * The four update methods derive current hour totals from their Prev partners, so the Prev values
 * must be set first. Money totals have no such method and are set directly.
 */
package model;

import base.Consts;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CheckYTDModel {
   /**
    * Money totals for gross pay, tax, deductions and net pay, each kept as a before/after pair.
    */
   private BigDecimal grossPayYTDPrev;
   private BigDecimal grossPayYTD;
   private BigDecimal taxYTDPrev;
   private BigDecimal taxYTD;
   private BigDecimal deductionYTDPrev;
   private BigDecimal deductionYTD;
   private BigDecimal netpayYTDPrev;
   private BigDecimal netpayYTD;
   /**
    * Hour totals for sick and vacation time, earned and used, each with a Prev partner that the
    * update methods add to.
    */
   private BigDecimal sickHoursEarnedYTD;
   private BigDecimal sickHoursEarnedYTDPrev;
   private BigDecimal sickHoursUsedYTD;
   private BigDecimal sickHoursUsedYTDPrev;
   private BigDecimal vacationHoursEarnedYTD;
   private BigDecimal vacationHoursEarnedYTDPrev;
   private BigDecimal vacationHoursUsedYTD;
   private BigDecimal vacationHoursUsedYTDPrev;
   /**
    * Starts at zero dollars like the other money fields; the class only stores it and has no
    * method that derives it.
    */
   private BigDecimal omittedGrossAmt;

   public CheckYTDModel() {
      // Calling init() here gives every field a zero value, so the getters and update methods work
      // before any setter runs.
      init();
   }

   /**
    * Public so a caller can reset an existing instance to all zeros; each of the 17 fields is
    * overwritten.
    */
   public void init() {
      grossPayYTDPrev = Consts.ZeroDollar;
      grossPayYTD = Consts.ZeroDollar;
      taxYTDPrev = Consts.ZeroDollar;
      taxYTD = Consts.ZeroDollar;
      deductionYTDPrev = Consts.ZeroDollar;
      deductionYTD = Consts.ZeroDollar;
      netpayYTDPrev = Consts.ZeroDollar;
      netpayYTD = Consts.ZeroDollar;
      sickHoursEarnedYTD = Consts.ZeroQty;
      sickHoursEarnedYTDPrev = Consts.ZeroQty;
      sickHoursUsedYTD = Consts.ZeroQty;
      sickHoursUsedYTDPrev = Consts.ZeroQty;
      vacationHoursEarnedYTD = Consts.ZeroQty;
      vacationHoursEarnedYTDPrev = Consts.ZeroQty;
      vacationHoursUsedYTD = Consts.ZeroQty;
      vacationHoursUsedYTDPrev = Consts.ZeroQty;
      omittedGrossAmt = Consts.ZeroDollar;
   }

   public BigDecimal getDeductionYTDPrev() {
      return deductionYTDPrev;
   }

   public void setDeductionYTDPrev(BigDecimal deductionYTDPrev) {
      this.deductionYTDPrev = deductionYTDPrev;
   }

   public BigDecimal getDeductionYTD() {
      return deductionYTD;
   }

   public void setDeductionYTD(BigDecimal deductionYTD) {
      this.deductionYTD = deductionYTD;
   }

   public BigDecimal getGrossPayYTDPrev() {
      return grossPayYTDPrev;
   }

   public void setGrossPayYTDPrev(BigDecimal grossPayYTDPrev) {
      this.grossPayYTDPrev = grossPayYTDPrev;
   }

   public BigDecimal getGrossPayYTD() {
      return grossPayYTD;
   }

   public void setGrossPayYTD(BigDecimal grossPayYTD) {
      this.grossPayYTD = grossPayYTD;
   }

   public BigDecimal getTaxYTDPrev() {
      return taxYTDPrev;
   }

   public void setTaxYTDPrev(BigDecimal taxYTDPrev) {
      this.taxYTDPrev = taxYTDPrev;
   }

   public BigDecimal getTaxYTD() {
      return taxYTD;
   }

   public void setTaxYTD(BigDecimal taxYTD) {
      this.taxYTD = taxYTD;
   }

   public BigDecimal getNetpayYTDPrev() {
      return netpayYTDPrev;
   }

   public void setNetpayYTDPrev(BigDecimal netpayYTDPrev) {
      this.netpayYTDPrev = netpayYTDPrev;
   }

   public BigDecimal getNetpayYTD() {
      return netpayYTD;
   }

   public void setNetpayYTD(BigDecimal netpayYTD) {
      this.netpayYTD = netpayYTD;
   }

   public BigDecimal getOmittedGrossAmt() {
      return omittedGrossAmt;
   }

   public void setOmittedGrossAmt(BigDecimal omittedGrossAmt) {
      this.omittedGrossAmt = omittedGrossAmt;
   }

   public BigDecimal getSickHoursEarnedYTD() {
      return sickHoursEarnedYTD;
   }

   public void setSickHoursEarnedYTD(BigDecimal sickHoursEarnedYTD) {
      this.sickHoursEarnedYTD = sickHoursEarnedYTD;
   }

   public BigDecimal getSickHoursEarnedYTDPrev() {
      return sickHoursEarnedYTDPrev;
   }

   public void setSickHoursEarnedYTDPrev(BigDecimal sickHoursEarnedYTDPrev) {
      this.sickHoursEarnedYTDPrev = sickHoursEarnedYTDPrev;
   }

   public BigDecimal getSickHoursUsedYTD() {
      return sickHoursUsedYTD;
   }

   public void setSickHoursUsedYTD(BigDecimal sickHoursUsedYTD) {
      this.sickHoursUsedYTD = sickHoursUsedYTD;
   }

   public BigDecimal getSickHoursUsedYTDPrev() {
      return sickHoursUsedYTDPrev;
   }

   public void setSickHoursUsedYTDPrev(BigDecimal sickHoursUsedYTDPrev) {
      this.sickHoursUsedYTDPrev = sickHoursUsedYTDPrev;
   }

   public BigDecimal getVacationHoursEarnedYTD() {
      return vacationHoursEarnedYTD;
   }

   public void setVacationHoursEarnedYTD(BigDecimal vacationHoursEarnedYTD) {
      this.vacationHoursEarnedYTD = vacationHoursEarnedYTD;
   }

   public BigDecimal getVacationHoursEarnedYTDPrev() {
      return vacationHoursEarnedYTDPrev;
   }

   public void setVacationHoursEarnedYTDPrev(BigDecimal vacationHoursEarnedYTDPrev) {
      this.vacationHoursEarnedYTDPrev = vacationHoursEarnedYTDPrev;
   }

   public BigDecimal getVacationHoursUsedYTD() {
      return vacationHoursUsedYTD;
   }

   public void setVacationHoursUsedYTD(BigDecimal vacationHoursUsedYTD) {
      this.vacationHoursUsedYTD = vacationHoursUsedYTD;
   }

   public BigDecimal getVacationHoursUsedYTDPrev() {
      return vacationHoursUsedYTDPrev;
   }

   /**
    * Setters store the value as given, with no rounding and no null check; a null Prev field makes
    * the matching update method throw NullPointerException.
    */
   public void setVacationHoursUsedYTDPrev(BigDecimal vacationHoursUsedYTDPrev) {
      this.vacationHoursUsedYTDPrev = vacationHoursUsedYTDPrev;
   }

   /**
    * Current total = previous total + this period's hours, rounded to four decimals with HALF_UP.
    * For example, prev 40.5 and accrual 3.33335 give 43.83335, stored as 43.8334. Repeating the
    * call with the same argument gives the same result, because it starts from the Prev field, not
    * the current one.
    */
   public void updateVacationHoursEarnedYTD(BigDecimal vacationAccum) {
      vacationHoursEarnedYTD = vacationHoursEarnedYTDPrev.add(vacationAccum).setScale(4, RoundingMode.HALF_UP);
   }

   /**
    * Same rule for vacation hours used: the result depends only on vacationHoursUsedYTDPrev and
    * the argument, and a null argument throws NullPointerException from BigDecimal.add.
    */
   public void updateVacationHoursUsedYTD(BigDecimal vacationHr) {
      vacationHoursUsedYTD = vacationHoursUsedYTDPrev.add(vacationHr).setScale(4, RoundingMode.HALF_UP);
   }

   /**
    * Sick accrual uses the same prev-plus-period rule and four-decimal HALF_UP rounding; for
    * example, prev 0 and 1.23456 give 1.2346.
    */
   public void updateSickHoursEarnedYTD(BigDecimal sickAccum) {
      sickHoursEarnedYTD = sickHoursEarnedYTDPrev.add(sickAccum).setScale(4, RoundingMode.HALF_UP);
   }

   /**
    * The result overwrites sickHoursUsedYTD outright, so any value stored earlier through its
    * setter is lost.
    */
   public void updateSickHoursUsedYTD(BigDecimal sickHr) {
      sickHoursUsedYTD = sickHoursUsedYTDPrev.add(sickHr).setScale(4, RoundingMode.HALF_UP);
   }

   @Override
   public String toString() {
      // Lists all 17 fields, both current and Prev, for logging.
      return "CheckYTDModel [grossPayYTDPrev=" + grossPayYTDPrev + ", grossPayYTD="
            + grossPayYTD + ", taxYTDPrev=" + taxYTDPrev + ", taxYTD=" + taxYTD
            + ", deductionYTDPrev=" + deductionYTDPrev + ", deductionYTD=" + deductionYTD
            + ", netpayYTDPrev=" + netpayYTDPrev + ", netpayYTD=" + netpayYTD
            + ", sickHoursEarnedYTD=" + sickHoursEarnedYTD
            + ", sickHoursEarnedYTDPrev=" + sickHoursEarnedYTDPrev
            + ", sickHoursUsedYTD=" + sickHoursUsedYTD
            + ", sickHoursUsedYTDPrev=" + sickHoursUsedYTDPrev
            + ", vacationHoursEarnedYTD=" + vacationHoursEarnedYTD
            + ", vacationHoursEarnedYTDPrev=" + vacationHoursEarnedYTDPrev
            + ", vacationHoursUsedYTD=" + vacationHoursUsedYTD
            + ", vacationHoursUsedYTDPrev=" + vacationHoursUsedYTDPrev
            + ", omittedGrossAmt=" + omittedGrossAmt + "]";
   }

}
