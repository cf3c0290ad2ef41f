/*
 * Shows each paycheck in a list as "check number. pay date" above "last name, first name"; empty
 * cells get no text.
 */
package view;

import dbaccess.PaycheckDTO;

import javafx.scene.control.ListCell;

/**
 * custom cell implementation for paycheck list
 */
public class PaycheckListCell extends ListCell<PaycheckDTO> {
    @Override
    public void updateItem(PaycheckDTO dto, boolean empty){
        super.updateItem(dto,empty);
        String str=null;
        if (dto!=null&&!empty){
            str=dto.getCheckNumber()+". "+dto.getPayDate()+"\n"+dto.getLastName()+", "+dto.getFirstName();
        }
        // Null text clears recycled cells that no longer hold a paycheck.
        setText(str);
        setGraphic(null);
    }
}
