/*
 * Wraps one PDFBox document for viewing, saving, printing and closing; it can start empty or be
 * loaded from a stream or file. Pages are rendered to images when asked for. Save and print
 * failures are logged and shown through UiService.alert rather than thrown. setDocument swaps in a
 * new document and holds the previous one in source. closeDocument then closes the current
 * document and after it that source.
 */
package pdf;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

import view.UiService;

public class PdfModel {
	private static final Logger logger = LogManager.getLogger(PdfModel.class);

	private PDDocument document;
	// the replaced document, kept referenced: its finalizer would close the streams the new one shares
	private PDDocument source;

	public PdfModel() {
		document = new PDDocument();
	}

	public PdfModel(PDDocument document) {
		this.document = document;
	}

	public PdfModel(InputStream in) throws IOException {
		document = PDDocument.load(in);
	}

	public PdfModel(File file) throws IOException {
		document = PDDocument.load(file);
	}

	public PDDocument getDocument() {
		return document;
	}

	// the old document stays open: the new one may share its pages
	public void setDocument(PDDocument newDocument) {
		source = document;
		document = newDocument;
	}

	/**
	 * A null document counts as zero pages rather than throwing.
	 */
	public int numPages() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	public Image getImage(int page) {
		return getImage(page, 1f);
	}

	// zoom 1 renders one pixel per PDF point (72 dpi)
	public Image getImage(int page, float zoom) {
		BufferedImage bi = render(page, zoom);
		return bi == null ? null : SwingFXUtils.toFXImage(bi, null);
	}

	public BufferedImage getBufferedImage(int page) {
		return render(page, 1f);
	}

	/**
	 * Returns null when there is no document, when the page index is outside 0 to pages-1, or when
	 * rendering fails, so callers of getImage and getBufferedImage must handle null. At zoom 2, a
	 * 612 by 792 point Letter page renders as 1224 by 1584 pixels.
	 */
	private BufferedImage render(int page, float zoom) {
		if (document == null || page < 0 || page >= document.getNumberOfPages()) {
			return null;
		}
		try {
			return new PDFRenderer(document).renderImage(page, zoom);
		} catch (IOException e) {
			logger.error("Error rendering page " + page, e);
			return null;
		}
	}

	public void saveDocumentAs(File file) {
		try {
			document.save(file);
			logger.info("Saved " + file.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Error saving " + file, e);
			UiService.alert("Error saving document", e.getMessage());
		}
	}

	public void printDocument() {
		PrinterJob job = PrinterJob.getPrinterJob();
		// PDFPageable hands the document's pages to the job; no print dialog is shown before
		// print().
		job.setPageable(new PDFPageable(document));
		try {
			job.print();
		} catch (PrinterException e) {
			logger.error("Error printing document", e);
			UiService.alert("Error printing document", e.getMessage());
		}
	}

	public void closeDocument() {
		if (document == null) {
			return;
		}
		try {
			document.close();
			if (source != null) {
				source.close();
			}
		} catch (IOException e) {
			logger.error("Error closing document", e);
		}
	}
}
