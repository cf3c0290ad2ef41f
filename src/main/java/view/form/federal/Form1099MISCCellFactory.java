/*
 * Cell factory for a list of vendor payment sums: the ListView invokes call whenever it needs a
 * cell, and each call returns a new Form1099MISCVendorCell that holds this factory.
 */
package view.form.federal;

import dbaccess.VendorPaymentSumDTO;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

final class Form1099MISCCellFactory implements Callback<ListView<VendorPaymentSumDTO>, ListCell<VendorPaymentSumDTO>> {
		
	private Form1099MISCController controller;
	
	Form1099MISCCellFactory(Form1099MISCController controller) {
		this.controller = controller;
	}
	
	@Override
	public ListCell<VendorPaymentSumDTO> call(ListView<VendorPaymentSumDTO> list) {
		return new Form1099MISCVendorCell(this);
	}
}
