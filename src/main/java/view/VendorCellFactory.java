/*
 * Cell factory for the vendor list that returns a new VendorListCell for every cell requested.
 */
package view;

import dbaccess.VendorDao;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

final class VendorCellFactory implements Callback<ListView<VendorDao>, ListCell<VendorDao>> {

	@Override
	public ListCell<VendorDao> call(ListView<VendorDao> listView) {
		return new VendorListCell();
	}
}
