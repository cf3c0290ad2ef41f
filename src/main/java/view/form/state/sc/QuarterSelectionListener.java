/*
 * Handles a change of quarter: it fills withholding with that quarter's state income tax, clears
 * deposit, penalty and interest when the quarter really changed, then renders again.
 */
package view.form.state.sc;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class QuarterSelectionListener implements ChangeListener<Number> {
  private FormStateQuarterlyController controller;

  QuarterSelectionListener(FormStateQuarterlyController controller) {
    this.controller = controller;
  }

  @Override
  public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    FormStateQuarterlyController.logger.info("Quarter selected=" + newValue);
    BigDecimal stateTax = controller.getStateTaxForQuarter((Integer) newValue);
    if (stateTax != null) {
      // HALF_DOWN here differs from the HALF_UP used when the field is edited: 1.005 shows as 1.00
      // here but would become 1.01 if entered by hand.
      controller.withholdAmt.setText(stateTax.setScale(2, RoundingMode.HALF_DOWN).toString());
    } else {
      controller.withholdAmt.setText("");
    }
    
    // A reselection of the same index keeps the hand-entered amounts.
    if (oldValue == null || newValue == null || oldValue.intValue() != newValue.intValue()) {
      controller.depositAmt.setText("");
      controller.penaltyAmt.setText("");
      controller.interestAmt.setText("");
    }
    controller.onClickFilloutFormButton(null);
  }
}
