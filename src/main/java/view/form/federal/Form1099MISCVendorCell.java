/*
 * List cell that shows a vendor on two lines, the id and company name, then the first and last
 * name.
 */
package view.form.federal;

import dbaccess.VendorPaymentSumDTO;

import javafx.scene.control.ListCell;

final class Form1099MISCVendorCell extends ListCell<VendorPaymentSumDTO> {
	
	private Form1099MISCCellFactory cellFactory;
	
	Form1099MISCVendorCell(Form1099MISCCellFactory cellFactory) {
		super();
		this.cellFactory = cellFactory;
	}
	
	@Override
	protected void updateItem(VendorPaymentSumDTO vendorDTO, boolean empty) {
		super.updateItem(vendorDTO, empty);
		// ListView reuses cells, so a null item clears the text; otherwise the previous vendor
		// would stay visible. For example, id 12 with company ABC and name A B shows "12. ABC"
		// above "A B".
		if (vendorDTO != null) {
			setText(vendorDTO.getVendorId() + ". " + vendorDTO.getCompanyName() + "\n" + vendorDTO.getFirstName()
					+ " " + vendorDTO.getLastName());
		} else {
			setText("");
		}
	}

}
