/*
 * Cell factory for a paycheck ListView: every cell the view requests is a new PaycheckListCell.
 */
package view;

import dbaccess.PaycheckDTO;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class PaycheckListCellFactory implements Callback<ListView<PaycheckDTO>,ListCell<PaycheckDTO>>{
    @Override
    public ListCell<PaycheckDTO> call(ListView<PaycheckDTO> param) {
        ListCell<PaycheckDTO> cell=new PaycheckListCell();
        return cell;
    }


}
