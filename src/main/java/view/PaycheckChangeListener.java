/*
 * Listens for changes to the chosen paycheck and hands the new value, which may be null, to the
 * paycheck window to display; the old value is ignored.
 */
package view;

import dbaccess.PaycheckDTO;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class PaycheckChangeListener implements ChangeListener<PaycheckDTO> {

    private PaycheckWinController controller;

    PaycheckChangeListener(PaycheckWinController controller) {
        this.controller = controller;
    }

    @Override
    public void changed(ObservableValue<? extends PaycheckDTO> observable, PaycheckDTO oldValue,
            PaycheckDTO newValue) {
        // display newly selected paycheck
        controller.showPaycheck(newValue);
    }

}
