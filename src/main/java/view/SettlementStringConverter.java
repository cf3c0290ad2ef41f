/*
 * Converts settlements to and from the text of their settlement dates, resolving typed text back
 * to a settlement by searching the dialog's available settlements.
 */
package view;

import javafx.util.StringConverter;

import model.form.FederalTaxDepositSettlement;

final class SettlementStringConverter extends StringConverter<FederalTaxDepositSettlement> {

    private FederalDepositReviewDialogController dialogController;
    
    SettlementStringConverter(FederalDepositReviewDialogController dialogController) {
        super();
        this.dialogController = dialogController;
    }
    
    @Override
    public String toString(FederalTaxDepositSettlement obj) {
        // Uses the date's own toString form, so fromString matches only text written in that same
        // form.
        return (obj != null) ? obj.getSettlementDate().toString() : "";
    }

    @Override
    public FederalTaxDepositSettlement fromString(String obj) {
        if (obj != null) {
            // look in list of settlements matching entered text
            for (FederalTaxDepositSettlement settle : dialogController.availableSettlements) {
                // The first settlement whose date text equals the input exactly is returned; null
                // entries are skipped, and no match gives null.
                if (settle != null &&
                        settle.getSettlementDate().toString().equals(obj))
                    return settle;
            }
        }
        return null;
    }
    
}
