/*
 * Shows each vendor in a list by its display name; empty cells get no text or graphic.
 */
package view;

import dbaccess.VendorDao;

import javafx.scene.control.ListCell;

final class VendorListCell extends ListCell<VendorDao> {
	@Override
	public final void updateItem(VendorDao item, boolean empty) {
		super.updateItem(item, empty);
		setText(item == null ? null : item.getVendorDisplayName());
		setGraphic(null);
	}
}
