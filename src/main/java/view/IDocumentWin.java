/*
 * Operations the form window performs on a loaded document: print, zoom, close, export, paging and
 * toolbar state. The page methods return the resulting 0-based page index, and
 * getEnabledToolbarControls returns flags indexed by ToolbarControls ordinals.
 */
package view;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public interface IDocumentWin {
	public abstract void printDocument();
	public abstract void zoomDocumentView(float factor);
	public abstract void closeDocument();
	public abstract void exportPdfDocument();
	public abstract void exportExcelDocument();
	public abstract void exportCsvDocument();
	public abstract int pageUpDocument();
	public abstract int pageDownDocument();
	public abstract int setDocumentCurrentPage(int index);
	public abstract int getDocumentPageCount();
	public abstract void setPageBox(ComboBox<Integer> pageBox);
	
	public abstract void setPagesLabel(Label pagesLabel);
	
	public abstract void initPageBox();
	
	public abstract boolean[] getEnabledToolbarControls();

}
