/*
 * Edit dialogs receive their model through initDialog and commit through saveChanges; cancel does
 * nothing by default.
 */
package view;

import base.PRSException;

public interface IEditDialog {
	public void initDialog(Object model) throws PRSException;
	
	public void saveChanges();
	
	public default void cancel() {};

}
