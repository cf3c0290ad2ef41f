/*
 * Keeps the 940 form's part 1b checkbox in step with the states list. On any list change it logs
 * the start index of the first change, then checks the box exactly when the list holds at least
 * one state. Because it reads the list itself rather than the change, additions, removals and
 * replacements are all handled alike.
 */
package view.form.federal;

import javafx.collections.ListChangeListener;

final class SaStatesChangeListener implements ListChangeListener<String> {

	private FormFederal940Controller formController;

	SaStatesChangeListener(FormFederal940Controller formController) {
		this.formController = formController;
	}

	@Override
	public void onChanged(Change<? extends String> c) {
		FormFederal940Controller.logger.debug("Changed on " + c);

		if (c.next()) {
			FormFederal940Controller.logger.debug(c.getFrom());
		}
		// part 1b is checked whenever any state is listed
		formController.part1bBox.setSelected(!formController.saStatesList.getItems().isEmpty());

	}
}
