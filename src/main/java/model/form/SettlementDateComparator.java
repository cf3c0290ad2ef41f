/*
 * Sorts FederalTaxDepositSettlement objects by ascending settlement date; the constructor only
 * stores the given form model.
 */
package model.form;

import java.util.Comparator;

final class SettlementDateComparator implements Comparator
{
	private Federal941SBFormModel formModel;

	SettlementDateComparator(Federal941SBFormModel formModel)
	{
		this.formModel = formModel;
	}

	@Override
	public final int compare(Object a, Object b)
	{
		FederalTaxDepositSettlement ad = (FederalTaxDepositSettlement)a;
		FederalTaxDepositSettlement bd = (FederalTaxDepositSettlement)b;
		// A null settlement date on either side throws NullPointerException.
		return ad.getSettlementDate().compareTo(bd.getSettlementDate());
	}
}
