/*
 * Orders settlements by settlement date for sorting in the federal deposit review dialog.
 */
package view;

import java.util.Comparator;

import model.form.FederalTaxDepositSettlement;

// used for ordering settlements by settlement date (ascending, nulls first)
final class SettlementDateComparator implements Comparator<FederalTaxDepositSettlement> {

    private FederalDepositReviewDialogController dialogController;
    
    SettlementDateComparator(FederalDepositReviewDialogController dialogController) {
        this.dialogController = dialogController;
    }
    
    @Override
    public int compare(FederalTaxDepositSettlement o1, FederalTaxDepositSettlement o2) {
        // A null first argument sorts before anything, so compare(null, null) returns -1 rather
        // than 0; two non-null settlements must both have dates or compareTo throws.
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;
        else
            return o1.getSettlementDate().compareTo(o2.getSettlementDate());
    }

}
