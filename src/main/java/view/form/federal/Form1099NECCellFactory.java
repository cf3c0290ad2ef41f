/*
 * Cell factory for the 1099-NEC vendor list: the ListView invokes call for every cell it needs,
 * and each call creates a fresh Form1099NECVendorCell bound to this factory.
 */
package view.form.federal;

import dbaccess.VendorPaymentSumDTO;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

final class Form1099NECCellFactory implements Callback<ListView<VendorPaymentSumDTO>, ListCell<VendorPaymentSumDTO>> {
		
	private Form1099NECController controller;
	
	Form1099NECCellFactory(Form1099NECController controller) {
		this.controller = controller;
	}
	
	@Override
	public ListCell<VendorPaymentSumDTO> call(ListView<VendorPaymentSumDTO> list) {
		return new Form1099NECVendorCell(this);
	}
}
