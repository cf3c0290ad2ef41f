/*
 * Lets a window that holds a table be told to reload it.
 */
package view;

public interface ITableWin {
	public abstract void reloadTable();
}
