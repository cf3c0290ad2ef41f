/*
 * Action handler for the payment table's context menu that deletes the selected payment through
 * the vendor window controller.
 */
package view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DeletePaymentHandler implements EventHandler<ActionEvent> {

	private VendorWinController controller;
	
	DeletePaymentHandler(VendorWinController controller) {
		this.controller = controller;
	}

	@Override
	public void handle(ActionEvent event) {
		controller.deleteSelectedPayment();
	}
}
