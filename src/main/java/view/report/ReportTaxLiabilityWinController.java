/*
 * Controller for a window that renders a tax liability PDF for a chosen date range and shows only
 * its first page as a single image, scaled up to fill the pane's height. The date pickers and the
 * generate button feed buildReport, which asks PdfReportTaxLiability for a document, computes a
 * fit scale and swaps the rendered image into imagePane. zoomDocumentView re-renders that same
 * first page from the running zoomScale. The last chosen range is held in static fields, so a
 * newly opened window starts from it.
 */
package view.report;

import base.Consts;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.report.PdfReportTaxLiability;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class ReportTaxLiabilityWinController extends AbstractDocumentWin {

	private static Logger logger = LogManager.getLogger(ReportTaxLiabilityWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private AnchorPane taxLiabilityPane;

	@FXML
	private DatePicker startDate;

	@FXML
	private DatePicker endDate;

	@FXML
	private Button generateReportBtn;

	@FXML
	private Button printReportBtn;

	@FXML
	private Button saveReportBtn;

	@FXML
	private AnchorPane imagePane;

	@FXML
	private ScrollPane spane;

	@FXML
	private HBox hbox;

	/**
	 * The ImageView currently shown in imagePane; a new one is created on each build and each
	 * zoom.
	 */
	private ImageView imageView;

	/**
	 * Set to 1 on each build, raised to the fit ratio when needed, then multiplied by zoom
	 * factors.
	 */
	private float zoomScale = (float)1.0;

	/**
	 * Static and shared by all instances; the date listeners overwrite them so the next window
	 * opens on the last range.
	 */
	private static LocalDate defaultStartDate =Utils.stringToLocalDate("01/01/" + Consts.taxyear);
	private static LocalDate defaultEndDate =Utils.stringToLocalDate("12/31/" + Consts.taxyear);


	@FXML
	void onClickGenerateReportButton(MouseEvent event) {

		buildReport();

	}

	@FXML
	void onClickPrintReportButton(MouseEvent event) {
		logger.info("height:" + taxLiabilityPane.getHeight());
		logger.info("imagePane width:" + imagePane.getWidth()
		+ ", height:" + imagePane.getHeight());
		logger.info("HBox width:" + hbox.getWidth()
		+ ", height:" + hbox.getHeight());
		logger.info("ScrollPane width:" + spane.getWidth()
		+ ", height:" + spane.getHeight());

		printDocument();
	}

	@FXML
	void onClickSaveReportButton(MouseEvent event) {
		saveReport();
	}

	@FXML
	void initialize() {
		assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert hbox != null : "fx:id=\"hbox\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert imagePane != null : "fx:id=\"imagePane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert spane != null : "fx:id=\"spane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
		assert taxLiabilityPane != null : "fx:id=\"taxLiabilityPane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";

		// Initialize your logic here: all @FXML variables will have been injected
		startDate.setValue(defaultStartDate);
		endDate.setValue(defaultEndDate);

		// Added after the pickers are seeded, so seeding does not build; the single initial build
		// happens at the end of initialize.
		startDate.valueProperty().
		addListener((ObservableValue<? extends LocalDate> value,
				LocalDate date, LocalDate date1) -> {
			// Only a non-null, changed value triggers a rebuild, and only if the other picker also
			// has a date.
			if (date1 != null && (date == null || !date1.equals(date))) {
				if (endDate.getValue() != null) {
					defaultStartDate = date1;
					defaultEndDate = endDate.getValue();
					buildReport();
				}
			}
		});

		endDate.valueProperty().
		addListener((ObservableValue<? extends LocalDate> value,
				LocalDate date, LocalDate date1) -> {
			if (date1 != null && (date == null || !date1.equals(date))) {
				if (startDate.getValue() != null) {
					defaultStartDate = startDate.getValue();
					defaultEndDate = date1;
					buildReport();
				}
			}
		});

		// The buttons stay disabled while either date is missing.
		generateReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		printReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		saveReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));

		buildReport();
	}

	private void buildReport() {

		// A missing date stops the build before closeDocument runs, so the shown image and
		// document are left untouched.
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]",
					startDate.getValue(), endDate.getValue());
			return;
		}

		closeDocument();

		PdfReportTaxLiability pdfReportTaxLiability = new PdfReportTaxLiability();

		try {
			document = pdfReportTaxLiability.generateReport(
					startDate.getValue(), endDate.getValue());
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			// Returning here skips the rendering below, which reads document unconditionally.
			return;
		}
		
		logger.info("taxLiabilityPane width:" + taxLiabilityPane.getWidth()
		+ ", height:" + taxLiabilityPane.getHeight());

		// Only page 0 is rendered; no other page of the document is shown.
		Image image = document.getImage(0);
		zoomScale = 1;
		// scale the first page up so that it fills the pane's height
		if (image.getHeight() < taxLiabilityPane.getHeight()) {
			// The page is only ever scaled up: with a 600-pixel page in an 800-pixel pane,
			// zoomScale becomes 800/600, about 1.333, and page 0 is re-rendered at that scale. A
			// page as tall as the pane or taller keeps scale 1.
			zoomScale *= (float) (taxLiabilityPane.getHeight() / image.getHeight());
			image = document.getImage(0, zoomScale);
		}
		
		
		imageView = new ImageView(image);

		// Replaces the single image child at index 0, so repeated builds do not stack images.
		if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
			imagePane.getChildren().remove(0);
		}
		imagePane.getChildren().add(imageView);
		
		logger.info("image width:" + image.getWidth()
		+ ", height:" + image.getHeight()
		+ ", scale=" + zoomScale);
	}

	private void saveReport() {

		String baseName = GLB.COMPANY.getCompanyName();
		// Same naming and folder scheme as the payroll report: <company>-Tax Liability-12-31-2023
		// under <workspace>/<company>/Reports, created if missing.
		String fileName = baseName + "-Tax Liability-" 
		+ Utils.localDateToString(endDate.getValue())
		.replaceAll("/", "-");

		String workspace = UserSettings.getInstance().getWorkspaceDir();
		String path = workspace + File.separator
		+ baseName + File.separator
		+ "Reports" ;

		File pathFile = new File(path);
		if (!pathFile.exists()) pathFile.mkdirs();

		String fullFileName = UiHelper.promptFileNameToSave(path, fileName, "PDF Document (*.pdf)", "*.pdf");

		// Nothing is saved if the dialog returns null or an empty name, or if no document exists.
		if (fullFileName != null && !fullFileName.isEmpty() && document != null)
			document.saveDocumentAs(new File(fullFileName));

	}

	@Override
	public void zoomDocumentView(float zoomFactor) {

		if (document == null ) {
			return;
		}

		// Non-positive factors leave the scale unchanged, but the page is still re-rendered below.
		// Factors compound from the fit scale, so 1.333 times 1.5 gives about 2.0.
		if (zoomFactor > 0) {
			zoomScale *= zoomFactor;
		}

		logger.info("taxLiabilityPane width:" + taxLiabilityPane.getWidth()
				+ ", height:" + taxLiabilityPane.getHeight()
				+ ", scale=" + zoomScale);
		
		// Page 0 is rendered again from the document at the full new scale instead of resizing the
		// previous image.
		Image image = document.getImage(0, zoomScale);
		imageView = new ImageView(image);

		// Same single-child swap as in buildReport, so zooming never stacks images.
		if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
			imagePane.getChildren().remove(0);
		}
		imagePane.getChildren().add(imageView);
		
		logger.info("image width:" + image.getWidth()
		+ ", height:" + image.getHeight()
		+ ", scale=" + zoomScale);
	}

	@Override
	public void exportPdfDocument() {
		saveReport();
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine positional flags for the base window's toolbar; the last three are false here,
		// where the payroll window sets them true.
		boolean[] enables = {
				true, true, 
				false, false,
				true, true, 
				false, false,
				false,
		};

		return enables;
		
	}

}
