/*
 * Shows a vendor by its full name in the payment add dialog. Converting text back is not supported
 * and always yields null.
 */
package view;

import dbaccess.VendorDao;

import javafx.util.StringConverter;

final class VendorStringConverter extends StringConverter<VendorDao> {
	@SuppressWarnings("unused")
	private VendorPaymentAddDialogController controller;

	VendorStringConverter(VendorPaymentAddDialogController controller) {
		this.controller = controller;
	}
	
	@Override
	public VendorDao fromString(String str) {
		return null;
	}

	@Override
	public String toString(VendorDao vendor) {
		return vendor.getVendorFullName();
	}
}
