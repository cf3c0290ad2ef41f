/*
 * Passes each change of the selected vendor to the window controller, which fills the detail
 * labels and the payment table. A cleared selection arrives as null.
 */
package view;

import dbaccess.VendorDao;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class VendorSelectionListener implements ChangeListener<VendorDao> {

	private VendorWinController controller;
	
	VendorSelectionListener(VendorWinController controller) {
		this.controller = controller;
	}

	@Override
	public void changed(ObservableValue<? extends VendorDao> observable, //
			VendorDao oldValue, //
			VendorDao newValue) {
		controller.showVendor(newValue);
	}
}
