/*
 * Holds one federal tax deposit for a pay date and derives from that date its day, its month
 * within the quarter and its deposit due date. It keeps a status string in step with its optional
 * settlement and its deleted flag. setPayDate, setSettlement and setDeleted each call
 * updateStatus, so the status reflects the latest of these inputs.
 */
package model.form;

import base.Holiday;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;

import model.DepositStats;

/**
 * Federal tax deposit record. This just holds the unit of tax paid, it is not database entity.
 */
public class FederalTaxDeposit {

	private BigDecimal	taxAmount;
	private LocalDate	payDate;
	private LocalDate	depositDueDate; 
	private String status;
	
	/**
	 * Both stay -1 until a non-null pay date is set.
	 */
	private int month = -1;
	private int day = -1;

	private boolean deleted = false;
	
	private FederalTaxDepositSettlement settlement;
	
	public int getMonth() {
		return month;
	}

	
	public int getDay() {
		return day;
	}


	/**
	 * When a settlement is attached, its amount is returned instead of taxAmount, even if that
	 * amount is null.
	 */
	public BigDecimal getAmount() {
		// prefer the settled amount if a settlement is present
		if ( settlement != null )
			return settlement.getAmount();
		
		return taxAmount;
	}
	

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}


	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}


	public LocalDate getPayDate() {
		return payDate;
	}


	public void setPayDate(LocalDate payDay) {
		
		this.payDate = payDay;
		if ( payDay != null ) {
			day   = payDay.getDayOfMonth();
			month = payDay.getMonthValue();
			// Maps the calendar month to its position in the quarter: May (5) gives ((5-1) % 3) +
			// 1 = 2.
			month = ((month - 1) % 3) + 1;
		
		
			// the deposit due date depends on the weekday of the pay day
			if (payDay != null) {
				DayOfWeek dow = payDate.getDayOfWeek();
				
				int dayCount = 0;

				// A Wednesday pay date falls due the next Wednesday, Thursday and Friday the
				// following Wednesday, and every other day the following Friday.
				switch (dow) {
					case MONDAY:    dayCount = 4; break;
					case TUESDAY:   dayCount = 3; break;
					case WEDNESDAY: dayCount = 7; break;
					case THURSDAY:  dayCount = 6; break;
					case FRIDAY:    dayCount = 5; break;
					case SATURDAY:  dayCount = 6; break;
					case SUNDAY:    dayCount = 5; break;
				}
					
				depositDueDate = payDate.plusDays(dayCount);
				
				// Only one holiday step is applied: a Friday holiday moves to Monday and any other
				// holiday to the next day, and the new date is not checked again.
				if (Holiday.isHoliday(depositDueDate)) {
					// a due date on a holiday moves to the next working day
					if (depositDueDate.getDayOfWeek().equals(DayOfWeek.FRIDAY))
						depositDueDate = depositDueDate.plusDays(3);
					else
						depositDueDate = depositDueDate.plusDays(1);
				}
			}
		}
		updateStatus();
	}

	/**
	 * Checks run in order: deleted comes first, then a settlement dated after the due date is
	 * overdue, then a missing settlement date means no match, and otherwise the deposit is OK. A
	 * settlement with no due date set counts as OK.
	 */
	private void updateStatus() {
		LocalDate settlementDate = (settlement == null) ? null : settlement.getSettlementDate();

		if (isDeleted())
			setStatus(DepositStats.DELETED.getStatusMsg());
		else if (settlementDate != null && depositDueDate != null && settlementDate.isAfter(depositDueDate))
			setStatus(DepositStats.OVERDUE.getStatusMsg());
		else if (settlementDate == null)
			setStatus(DepositStats.NOMATCH.getStatusMsg());
		else
			setStatus(DepositStats.OK.getStatusMsg());
	}

	/**
	 * Does not call updateStatus, so the status follows the new date only after the next
	 * setSettlement or setDeleted call.
	 */
	public void setDepositDueDate(LocalDate depositDueDate) {
		this.depositDueDate = depositDueDate;
	}
	
	public LocalDate getDepositDueDate() {
		return depositDueDate;
	}

	public String getStatus() { return status; }
	public void setStatus(String status) {
		this.status = status;
	}
	
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; updateStatus(); }


	public FederalTaxDepositSettlement getSettlement() {
		return settlement;
	}
	
	public void setSettlement(FederalTaxDepositSettlement settlement) {
		this.settlement = settlement;
		updateStatus();
	}

	/**
	 * @return settlement date or null if no settlement for this deposit 
	 */
	public LocalDate getSettlementDate() {
    	return (settlement == null) ? null : settlement.getSettlementDate();
	}
	
	@Override
	public String toString() {
		return "FederalTaxDeposit [taxAmount=" + taxAmount + ", payDate=" + payDate + ", month=" + month + ", day="
				+ day + "]";
	}


}
