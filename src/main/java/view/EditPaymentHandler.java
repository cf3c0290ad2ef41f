/*
 * Context menu action that starts editing the selected payment. It passes a null event, which the
 * controller method never reads.
 */
package view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class EditPaymentHandler implements EventHandler<ActionEvent> {

	private VendorWinController controller;
	
	EditPaymentHandler(VendorWinController controller) {
		this.controller = controller;
	}

	@Override
	public void handle(ActionEvent event) {
		controller.onClickEditPaymentButton(null);
	}
}
