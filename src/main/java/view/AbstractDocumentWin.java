/*
 * Shared base for document windows: holds the open PdfModel, a Pagination control and, when
 * supplied through the setters, a page-number combo box and total-pages label. Paging methods keep
 * the Pagination index within 0..pageCount-1 and return the resulting index. initPageBox refills
 * the combo box from pageCount, so subclasses must set pageCount before calling it. Export and
 * zoom methods do nothing here, and every toolbar flag is false.
 */
package view;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.PdfModel;

public abstract class AbstractDocumentWin implements IDocumentWin {

	private static Logger logger = LogManager.getLogger(AbstractDocumentWin.class);
	
	public PdfModel document = null;

	@FXML
	protected Pagination pg;
	private ComboBox<Integer> pageBox;
	private Label pagesLabel;
	protected int pageCount = 0;
	
	@Override
	public void printDocument() {
		if (this.document != null) {
			logger.debug("printing document...");
			this.document.printDocument();
		} else {
			logger.debug("document empty - not printing document...");
		}
	}
	
	@Override
	public void zoomDocumentView(float zoomFactor) {}
	
	@Override
	public void closeDocument() {
		if (this.document != null) {
			logger.debug("closing document...");
			this.document.closeDocument();
			// Clearing the reference makes a second close a no-op and sends later print calls to
			// the empty-document branch.
			this.document = null;
		}
	}
	
	@Override
	public void exportPdfDocument() {}
	
	@Override
	public void exportExcelDocument() {}
	
	@Override
	public void exportCsvDocument() {}

	@Override
	public int pageUpDocument() {
		int page = this.pg.getCurrentPageIndex();
		// At the first page the index stays put, so index 0 returns 0.
		if (page > 0) {
			this.pg.setCurrentPageIndex(--page);
		}
		return page;
	}

	@Override
	public int pageDownDocument() {
		int page = this.pg.getCurrentPageIndex();
		// With pageCount 5 and index 4 the page stays at 4 and 4 is returned.
		if (page < this.pageCount - 1) {
			this.pg.setCurrentPageIndex(++page);
		}
		return page;
	}

	@Override
	public int setDocumentCurrentPage(int page) {
		if (page >= 0 && page < this.pageCount) {
			pg.setCurrentPageIndex(page);
		}
		return pg.getCurrentPageIndex();
	}
	
	@Override
	public int getDocumentPageCount() {
		return this.pageCount;
	}

	@Override
	public void initPageBox() {
		if (this.pageBox == null) {
			return;
		}
		this.pageBox.hide();
		this.pageBox.getItems().clear();
		// Caps the drop-down at ten rows: 25 pages shows 10 rows, 3 pages shows 3.
		this.pageBox.setVisibleRowCount(this.pageCount > 10 ? 10 : this.pageCount);
		for (int i = 0; i < this.pageCount; ++i) {
			// Combo entries are 1-based page numbers while the Pagination index is 0-based.
			this.pageBox.getItems().add(i + 1);
		}
		this.pageBox.setValue(1);
		this.setDocumentCurrentPage(0);
		// pagesLabel is dereferenced here, so setPagesLabel must have been called whenever a page
		// box was set.
		if (this.pageCount == 0) {
			this.pagesLabel.setVisible(false);
		} else {
			this.pagesLabel.setVisible(true);
			this.pagesLabel.setText("Total Pages: " + this.pageCount);
		}
	}
	
	@Override
	public boolean[] getEnabledToolbarControls() {
		return new boolean[] {false, false, false, false, false, false, false, false, false};
	}

	@Override
	public void setPageBox(ComboBox<Integer> pageBox) {
		this.pageBox = pageBox;
	}

	@Override
	public void setPagesLabel(Label pagesLabel) {
		this.pagesLabel = pagesLabel;
	}

}
