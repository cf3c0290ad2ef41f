package model.form;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Federal tax deposit settlement record. This just holds the settled amount and date. 
 */
public class FederalTaxDepositSettlement {

	private String taxPeriod;
	private BigDecimal amount;
	private LocalDate settlementDate;
	
	
	public FederalTaxDepositSettlement() { } 
	
	
	/**
	 * @param taxPeriod - tax period
	 * @param amount - settled amount
	 * @param settlementDate - settlement date
	 */
	public FederalTaxDepositSettlement(String taxPeriod, BigDecimal amount, LocalDate settlementDate) {
		this.taxPeriod		= taxPeriod;
		this.amount 		= amount;
		this.settlementDate = settlementDate;
	}



	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	
	public LocalDate getSettlementDate() {
		return settlementDate;
	}
	
	public void setSettlementDate(LocalDate settlementDate) {
		this.settlementDate = settlementDate;
	}


	public String getTaxPeriod() {
		return taxPeriod;
	}


	public void setTaxPeriod(String taxPeriod) {
		this.taxPeriod = taxPeriod;
	}


	@Override
	public String toString() {
		return "FederalTaxDepositSettlement [taxPeriod=" + taxPeriod + ", amount=" + amount + ", settlementDate="
				+ settlementDate + "]";
	}

}
