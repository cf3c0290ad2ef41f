/*
 * Wraps one direct-deposit DTO for display, exposing its check, employee, pay-date, net-pay and
 * bank fields through read-only getters that pass straight through to it. It adds a JavaFX boolean
 * property that records whether this entry is selected.
 */
package model;

import dbaccess.PaycheckDirectDepositDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class PaycheckDirectDepositModel
{
	private PaycheckDirectDepositDTO directDeposit;
	/**
	 * The selection is kept only here, not in the DTO, and starts as false.
	 */
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	public PaycheckDirectDepositModel()
	{
		directDeposit = new PaycheckDirectDepositDTO();
	}

	public PaycheckDirectDepositModel(PaycheckDirectDepositDTO directDeposit)
	{
		this.directDeposit = directDeposit;
	}

	public Integer getCheckId()
	{
		return directDeposit.getCheckId();
	}

	public Integer getEmployeeId()
	{
		return directDeposit.getEmployeeId();
	}

	public String getEmployeeName()
	{
		// String concatenation prints a missing name part as "null", for example "Ann null".
		return directDeposit.getFirstName() + " " + directDeposit.getLastName();
	}

	public LocalDate getPayDate()
	{
		return directDeposit.getPayDate();
	}

	public BigDecimal getNetPay()
	{
		return directDeposit.getNetPay();
	}

	public String getBankAccountType()
	{
		return directDeposit.getBankAccountType();
	}

	public String getBankAccountNumber()
	{
		return directDeposit.getBankAccountNumber();
	}

	public String getBankRoutingNumber()
	{
		return directDeposit.getBankRoutingNumber();
	}

	/**
	 * Returns the property itself as a read-only observable value, so listeners see changes made
	 * through setIsSelected.
	 */
	public ObservableBooleanValue isSelected()
	{
		return selected;
	}

	public void setIsSelected(Boolean value)
	{
		// A null value throws NullPointerException when it is unboxed for set.
		selected.set(value);
	}

	@Override
	public String toString()
	{
		return directDeposit.toString()+", selected="+selected;
	}

}
