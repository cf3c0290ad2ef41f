package view;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

// arrow keys move the selected item of the paycheck layout by one point
final class SceneKeyHandler implements EventHandler<KeyEvent> {

	private final PaycheckLayoutSetupDialogController controller;

	SceneKeyHandler(PaycheckLayoutSetupDialogController controller) {
		this.controller = controller;
	}

	@Override
	public void handle(KeyEvent event) {
		if (event.getEventType() == KeyEvent.KEY_PRESSED) {
			controller.moveSelectedItem(event);
		}
	}
}
