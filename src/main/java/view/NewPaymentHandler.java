/*
 * Context menu action that starts adding a payment for the selected vendor. It passes a null
 * event, which the target method ignores.
 */
package view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class NewPaymentHandler implements EventHandler<ActionEvent> {

	private VendorWinController controller;
	
	NewPaymentHandler(VendorWinController controller) {
		this.controller = controller;
	}

	@Override
	public void handle(ActionEvent event) {
		controller.onClickNewVendorPaymentButton(null);
	}
}
