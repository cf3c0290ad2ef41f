/*
 * Controller for a window that renders a payroll summary PDF for a chosen date range and lets the
 * user page through, zoom, print and save it. The two date pickers and the generate button feed
 * buildReport, which asks PdfReportPayrollSummary for a document and then sets pg's page count and
 * page factory from it. The last chosen range is kept in static fields, so each new window of this
 * class opens on the range picked in the previous one. Print, zoom and export all work on the
 * inherited document field that buildReport replaces.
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
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.report.PdfReportPayrollSummary;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class ReportPayrollSummaryWinController extends AbstractDocumentWin {
	
	private static Logger logger = LogManager.getLogger(ReportPayrollSummaryWinController.class);
	
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private AnchorPane payrollSummaryPane;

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

	/**
	 * Running zoom multiplier: each zoomDocumentView call multiplies it, and buildReport does not
	 * reset it.
	 */
	private float zoomScale = (float)1.0;

	/**
	 * Static, so every instance shares these and the date listeners overwrite them; with a taxyear
	 * of 2023 the defaults parse from 01/01/2023 and 12/31/2023.
	 */
	private static LocalDate defaultStartDate =Utils.stringToLocalDate("01/01/" + Consts.taxyear);
	private static LocalDate defaultEndDate =Utils.stringToLocalDate("12/31/" + Consts.taxyear);

    
    @FXML
    void onClickGenerateReportButton(MouseEvent event) {
    	
    	buildReport();

    }

    @FXML
    void onClickPrintReportButton(MouseEvent event) {
   	 	logger.info("height:" + payrollSummaryPane.getHeight());
   	 	printDocument();
    }

    @FXML
    void onClickSaveReportButton(MouseEvent event) {
   	 	saveReport();
    }

    @FXML
    void initialize() {
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
        assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
        assert payrollSummaryPane != null : "fx:id=\"payrollSummaryPane\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
        assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
        assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
        assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";

        // Initialize your logic here: all @FXML variables will have been injected
        startDate.setValue(defaultStartDate);
        endDate.setValue(defaultEndDate);

        // The listeners are added after the pickers are seeded, so seeding does not trigger a
        // build; the one initial build happens at the end of initialize.
        startDate.valueProperty().
		addListener((ObservableValue<? extends LocalDate> value,
						LocalDate date, LocalDate date1) -> {
			// A rebuild happens only for a non-null value that actually changed, and only when the
			// other picker also holds a date; the pair is copied into the static defaults so the
			// next window reopens on it.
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

        // Each button stays disabled while either picker is empty.
        generateReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
        printReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
        saveReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
    	
        buildReport();
    }
    
    private void buildReport() {
    	
		closeDocument();
		
		PdfReportPayrollSummary pdfRptSummary = new PdfReportPayrollSummary();
		
		// An IOException is logged and not rethrown; the page setup below runs only when document
		// is non-null.
		try {
			document = pdfRptSummary.generateReport(startDate.getValue(), endDate.getValue());
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}
		
		logger.info("payrollSummaryPane width:" + payrollSummaryPane.getWidth()
								+ ", height:" + payrollSummaryPane.getHeight());

		if (document != null) {
			pageCount =document.numPages();
			pg.setPageCount(pageCount);
			// Each requested page index is rendered through document.getImage without a scale
			// argument, as its own ImageView.
			pg.setPageFactory((pageIndex) -> {
				return new ImageView(document.getImage(pageIndex));
			});
			
			initPageBox();
		}
    }
    
    private void saveReport() {
    	// exportPdfDocument also calls this method, so the date check does not depend on the
    	// button bindings.
    	if (startDate.getValue() == null
    			|| endDate.getValue() == null) {
    		
    		UiService.alert("Error saving report", "start and end data needed");
    		return;
    	}
    	
       	String baseName = GLB.COMPANY.getCompanyName();
       	// If the end date renders as 12/31/2023, the suggested name is <company>-Payroll
       	// Summary-12-31-2023; the slashes are replaced because they would act as path separators.
       	String fileName = baseName + "-Payroll Summary-" 
    						+ Utils.localDateToString(endDate.getValue())
    											.replaceAll("/", "-");
   	 
       	String workspace = UserSettings.getInstance().getWorkspaceDir();
       	// The default folder is <workspace>/<company>/Reports, and it is created with mkdirs if
       	// absent before the save dialog opens on it.
       	String path = workspace + File.separator
       									+ baseName + File.separator
       									+ "Reports" ;
   	 
    	File pathFile = new File(path);
		if (!pathFile.exists()) pathFile.mkdirs();
   	 
    	String fullFileName = UiHelper.promptFileNameToSave(path, fileName, "PDF Document (*.pdf)", "*.pdf");

    	// Nothing is written if the dialog returns null or an empty name, or if no document was
    	// built.
    	if (fullFileName != null && !fullFileName.isEmpty() && document != null)
    		document.saveDocumentAs(new File(fullFileName));
    	
    }

	@Override
	public void zoomDocumentView(float zoomFactor) {

		if (document == null ) {
			return;
		}
		
		// Non-positive factors are ignored. Otherwise scales compound, so two calls with 1.25 give
		// 1.5625, and the page factory is replaced so that pages render at the new scale.
		if (zoomFactor > 0) {
			zoomScale *= zoomFactor;

			pg.setPageCount(document.numPages());
			pg.setPageFactory((pageIndex) -> {
				return new ImageView(document.getImage(pageIndex, zoomScale));
			});
		}
			
	}
	
	@Override
	public void exportPdfDocument() {
		saveReport();
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine flags in fixed positions for the base window; only the last three differ from the
		// tax liability window, and all three are true here.
		boolean[] enables = {
				true, true, 
				false, false,
				true, true, 
				true, true,
				true,
		};
		
		return enables;
	}

}
