/*
 * Hosts a form-viewing window. A combo box lists the forms, and choosing one closes the loaded
 * document and loads that form's layout into the main pane as an IDocumentWin. The toolbar buttons
 * pass print, PDF export, zoom and paging on to that document. updateToolbar enables each control
 * from the flags the document reports and hands it the page box and pages label. With no document
 * loaded, every toolbar handler returns without acting.
 */
package view;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormWinController {
	private static Logger log = LogManager.getLogger(FormWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private AnchorPane formPane;
	
    @FXML
    private ComboBox<String> formBox;

    @FXML
    private AnchorPane formMainPane;
	
	@FXML
	private Button printBtn;

	@FXML
	private Button saveBtn;

	@FXML
	private Button zoomInBtn;

	@FXML
	private Button zoomOutBtn;

	@FXML
	private Button pageDownBtn;
	
	@FXML
	private Button pageUpBtn;
	
	@FXML
	private ComboBox<Integer> pageBox;

	@FXML
	private Label pagesLbl;

	/**
	 * Display names and FXML paths are kept in parallel lists, so a combo-box index selects both.
	 * The lists are static and built on the first initialize only, so the company's state is read
	 * just that once.
	 */
	private static List<String> formPaths = null;
	private static List<String> formNames = null;
	
	private IDocumentWin document = null;

	@FXML
	void initialize() {
		assert formBox != null : "fx:id=\"formBox\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert formMainPane != null : "fx:id=\"formMainPane\" was not injected: check your FXML file 'FormPane.fxml'.";
		
		assert formPane != null : "fx:id=\"formPane\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert pageBox != null : "fx:id=\"pageBox\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert pageDownBtn != null : "fx:id=\"pageDownBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert pageUpBtn != null : "fx:id=\"pageUpBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert pagesLbl != null : "fx:id=\"pagesLbl\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert printBtn != null : "fx:id=\"printBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert saveBtn != null : "fx:id=\"saveBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert zoomInBtn != null : "fx:id=\"zoomInBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		assert zoomOutBtn != null : "fx:id=\"zoomOutBtn\" was not injected: check your FXML file 'FormPane.fxml'.";
		
		if (formPaths == null) {
			
			formPaths = new ArrayList<>();
			formNames = new ArrayList<>();
			
			// When the state is SC, three state forms come first, which shifts the indexes of the
			// federal forms by three.
			if("SC".equalsIgnoreCase(GLB.COMPANY.getState())) {
				formPaths.add("/view/fxml/form/state/sc/FormStateQuarterlyPane.fxml");
				formPaths.add("/view/fxml/form/state/sc/FormStateAnnual1606Pane.fxml");
				formPaths.add("/view/fxml/form/state/sc/FormStateAnnual1612Pane.fxml");
	
				formNames.add("State Quarterly Form");
				formNames.add("State Annual Form - 1606");
				formNames.add("State Annual Form - 1612");
			}
			formPaths.add("/view/fxml/form/federal/FormFederal940.fxml");
			formPaths.add("/view/fxml/form/federal/FormFederalQuarterlyPane.fxml");
			formPaths.add("/view/fxml/form/federal/FormFederal941ScheduleBPane.fxml");
			formPaths.add("/view/fxml/form/federal/FormW2W3FormPane.fxml");
			formPaths.add("/view/fxml/form/federal/Form1099NECPane.fxml");
			formPaths.add("/view/fxml/form/federal/Form1099MISCPane.fxml");
			
			formNames.add("Federal Form 940");
			formNames.add("Federal Quarterly (941)");
			formNames.add("Federal Quarterly (941 Schedule B)");
			formNames.add("W-2/W-3 Forms");
			formNames.add("Form 1099-NEC");
			formNames.add("Form 1099-MISC");

		}
		
		formBox.getItems().addAll(formNames);
		// Closes any open document first, even when the new index is invalid, then loads the form
		// at the new index. An index of -1 or one out of range leaves no document, and
		// updateToolbar then disables every control.
		formBox.getSelectionModel().selectedIndexProperty().addListener(
			(observable, oldValue, newValue) -> {
				if (document != null) {
					document.closeDocument();
					document = null;
				}
				
				if (newValue != null && (oldValue == null || newValue.intValue() != oldValue.intValue())
						&& newValue.intValue() >= 0 && newValue.intValue() < formPaths.size()){
					log.info("user selected report: " + formPaths.get(newValue.intValue()));
					document = (IDocumentWin)UiService.getInstance().loadLevel2Win(formMainPane, formPaths.get(newValue.intValue()));
				}
				updateToolbar();
			}
		); //formBox.change
		
		// Page box items are 1-based page numbers, while the document uses 0-based indexes. For
		// example, choosing item 3 goes to index 2, and the box is then set to the index the
		// document reports plus one.
		pageBox.getSelectionModel().selectedIndexProperty().addListener(
				(observable, oldValue, newValue) -> {
					if (document == null || newValue == null || (int)newValue < 0) {
						return;
					}
					int gotoPage = pageBox.getItems().get((int)newValue) - 1;
					if ( gotoPage >= 0 && gotoPage < document.getDocumentPageCount()) {
						int pageIndex = document.setDocumentCurrentPage(gotoPage);
						pageBox.setValue(pageIndex + 1);
					}
				}
		);
		
		UiService.getInstance().setCenterLabel("");
		updateToolbar();
	}

	@FXML
	void onClickPrintButton(MouseEvent event) {
		if (document != null) {
			document.printDocument();
		}
	}

    @FXML
    void onClickSaveButton(MouseEvent event) {
		if (document != null) {
			document.exportPdfDocument();
		}
    }

    @FXML
    void onClickZoomInButton(MouseEvent event) {
		if (document != null) {
			document.zoomDocumentView(1.1f);
		}
    }

    @FXML
    void onClickZoomOutButton(MouseEvent event) {
		if (document != null) {
			// Zooming in by 1.1 and out by 1/1.1 are inverses, so one step of each returns to the
			// starting scale.
			document.zoomDocumentView(1/1.1f);
		}
    }

    @FXML
    void onClickPageUpButton(MouseEvent event) {
    	if ( document == null ) {
    		return;
    	}
		// The document returns the 0-based page it lands on, which the page box shows 1-based.
		int pageIndex = document.pageUpDocument();
		pageBox.setValue(pageIndex + 1);    	
    }

    @FXML
    void onClickPageDownButton(MouseEvent event) {
    	if ( document == null ) {
    		return;
    	}
		int pageIndex = document.pageDownDocument();
		pageBox.setValue(pageIndex + 1);    	
    }
    
    private void updateToolbar() {
    	// These defaults keep every control disabled when no document is loaded. The array is
    	// indexed by ToolbarControls ordinals, so a document's array must cover each ordinal used
    	// below.
    	boolean[] enabledControls = {false, false, false, false, false, false, false, false, false};
    	
    	if (document != null) {
    		enabledControls = document.getEnabledToolbarControls();
    	}
    	
    	printBtn.setDisable(!enabledControls[ToolbarControls.PRINT.ordinal()]);
    	saveBtn.setDisable(!enabledControls[ToolbarControls.EXPORTTOPDF.ordinal()]);
    	zoomInBtn.setDisable(!enabledControls[ToolbarControls.ZOOMIN.ordinal()]);
    	zoomOutBtn.setDisable(!enabledControls[ToolbarControls.ZOOMOUT.ordinal()]);
    	pageUpBtn.setDisable(!enabledControls[ToolbarControls.PAGEUP.ordinal()]);
    	pageDownBtn.setDisable(!enabledControls[ToolbarControls.PAGEDOWN.ordinal()]);
    	pageBox.setDisable(!enabledControls[ToolbarControls.PAGEBOX.ordinal()]);
    	
    	//binding page related controls
		if (enabledControls[ToolbarControls.PAGEBOX.ordinal()]) {
    		// Reached only when the document's flags enable the page box, so document is non-null
    		// here. The page controls are handed over before initPageBox runs.
    		document.setPageBox(pageBox);
    		document.setPagesLabel(pagesLbl);
    		document.initPageBox();
    	}

    }    
}
