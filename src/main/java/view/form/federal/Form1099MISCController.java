/*
 * Shows the year's 1099-MISC vendor payment totals in a filterable list and renders a 1099-MISC
 * PDF for the vendors that pass the filter. initialize loads payments for Consts.taxyear, wraps
 * them in a FilteredList and installs listeners. Edits to the name or ID fields reset the list
 * predicate through matchesVendor, and changes to the copy check boxes call generateForm. The ID
 * listener stores the parsed ranges in idRanges, which matchesVendor reads, so the name and ID
 * filters always apply together. generateForm, zoomDocumentView and exportPdfDocument share the
 * inherited document and page view (pg) with zoomFactor.
 */
package view.form.federal;

import base.Consts;
import dbaccess.DbService;
import dbaccess.VendorPaymentSumDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Pair;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.federal.PdfForm1099MISC;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class Form1099MISCController extends AbstractDocumentWin {
	
	private static Logger logger = LogManager.getLogger(Form1099MISCController.class);
	
	/**
	 * Raw query result for the tax year; wrapped once into observableVendors and then into
	 * filteredVendors.
	 */
	private List<VendorPaymentSumDTO> vendorPayments = null;
	private ObservableList<VendorPaymentSumDTO> observableVendors = null;
	/**
	 * Backs the list view, the empty-list button bindings and PDF generation, so the form always
	 * covers exactly the vendors currently shown.
	 */
	private FilteredList<VendorPaymentSumDTO> filteredVendors = null;
	/**
	 * Inclusive vendor ID ranges parsed from the ID field; an empty list means no ID restriction.
	 */
	private List<Pair<Integer, Integer>> idRanges = null;
	
	/**
	 * Cumulative scale: zooming by 1.25 twice from 1.0 gives 1.5625, and later generated forms
	 * render at that scale too.
	 */
	private float zoomFactor = 1.00f;

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private CheckBox copy1Box;

    @FXML
    private CheckBox copy2Box;

    @FXML
    private CheckBox copyBBox;

    @FXML
    private TextField filterByIdFld;

    @FXML
    private TextField filterByNameFld;

    @FXML
    private AnchorPane form1099MISCWin;

    @FXML
    private Button generateFormBtn;

    @FXML
    private Button EFileBtn;
    
	@FXML
	void onClickGenerateFormButton(MouseEvent event) {
		generateForm();
	}
	
	@FXML
	void onClick1099EFileButton(MouseEvent event) {
		// Opens the e-file dialog with a null model, which EFile1099DialogController.initDialog
		// does not use.
		UiService.getInstance().runEditDialog("/view/fxml/EFile1099SubmitDialog.fxml", null, "/graphics/icon-preview.png");
	}

    @FXML
    private ListView<VendorPaymentSumDTO> vendorListView;
	
	@FXML
	void initialize() {
        assert copy1Box != null : "fx:id=\"copy1Box\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert copy2Box != null : "fx:id=\"copy2Box\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert copyBBox != null : "fx:id=\"copyBBox\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert filterByIdFld != null : "fx:id=\"filterByIdFld\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert filterByNameFld != null : "fx:id=\"filterByNameFld\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert form1099MISCWin != null : "fx:id=\"form1099MISCWin\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert generateFormBtn != null : "fx:id=\"generateFormBtn\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert vendorListView != null : "fx:id=\"vendorListView\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        
        // The range covers the whole tax year, 01/01 to 12/31 of Consts.taxyear.
        LocalDate fromDate = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
        LocalDate toDate = Utils.stringToLocalDate("12/31/" + Consts.taxyear);
        
        vendorPayments = DbService.getInstance().findVendorPaymentSumMISC(fromDate, toDate);
        // Logs 0 rather than failing when the query returns null.
        logger.info("vendor records={}", vendorPayments != null ? vendorPayments.size() : 0);
        observableVendors = FXCollections.observableArrayList(vendorPayments);
        // The initial predicate accepts every vendor.
        filteredVendors = new FilteredList<VendorPaymentSumDTO>(observableVendors, p -> true);
        
        vendorListView.setItems(filteredVendors);
        vendorListView.setCellFactory(new Form1099MISCCellFactory(this));
        
        // The form is generated automatically only for one to nine vendors; larger lists wait for
        // the button or a check box change.
        if((vendorPayments != null) && (vendorPayments.size() > 0) && (vendorPayments.size() < 10)) {
        		generateForm();
        }
        
        //
        // disable generate button and e-file button if list is empty
        //
        generateFormBtn.disableProperty().bind(Bindings.isEmpty(filteredVendors));
        EFileBtn.disableProperty().bind(Bindings.isEmpty(filteredVendors));


        //
        // add listeners
        //
        copy1Box.selectedProperty().addListener((obs, oldVal, newVal) -> generateForm());
        copy2Box.selectedProperty().addListener((obs, oldVal, newVal) -> generateForm());
        copyBBox.selectedProperty().addListener((obs, oldVal, newVal) -> generateForm());

        filterByNameFld.textProperty().addListener((obs, oldVal, newVal) -> {
        		logger.debug("name entered ["+newVal+"]");
        		
        		// apply name filter
        		filteredVendors.setPredicate(item -> matchesVendor(item, newVal));
        		// Shows the number of vendors that passed the filter.
        		UiService.getInstance().setCenterLabel(filteredVendors.size()+" records");
        });
        
        filterByIdFld.textProperty().addListener((obs, oldVal, newVal) -> {
    		logger.debug("Id entered ["+newVal+"]");
    		
    		// parse id entered
    		String idEntered = newVal;
    		// Rebuilt from scratch on every edit; "3,7-10" gives ranges (3,3) and (7,10).
    		idRanges = new ArrayList<Pair<Integer,Integer>>();
    		if(!Utils.isEmpty(idEntered)) {
	    		String[] s1 = idEntered.split(",");
	    		for(String s: s1) {
	    			// split drops trailing empty parts, so "5-" yields one part and is read as the
	    			// single ID 5.
	    			String[] key_val = s.split("-");
	    			// Parsing stops at the first bad part but keeps the ranges before it, so "3,x"
	    			// still filters on ID 3.
	    			if(key_val.length > 2) {
	    				logger.warn("Invalid ID range: [{}]", idEntered);
	    				break;
	    			}
	    			else if(key_val.length == 1) {
	    				if(! Utils.isPositiveInteger(key_val[0])) { 
	    					logger.warn("Invalid ID range: [{}]", idEntered);
	    					break;
	    				} else {
	    					Integer key = Integer.parseInt(key_val[0]);
	    					Pair<Integer, Integer> p = new Pair<>(key,key);
	    					idRanges.add(p);
	    				}
	    			}
	    			else {
	    				if(!Utils.isPositiveInteger(key_val[0]) || !Utils.isPositiveInteger(key_val[1])) { 
	    					logger.warn("Invalid ID range: [{}]", idEntered);
	    					break;
	    				} else {
	    					Integer key = Integer.parseInt(key_val[0]);
	    					Integer val = Integer.parseInt(key_val[1]);
	    					// Bounds are used as entered, so a reversed range like "10-7" matches
	    					// no ID.
	    					Pair<Integer, Integer> p = new Pair<>(key, val);
	    					idRanges.add(p);
	    				}
	    			}
	    		}
    		}
    		
        		//
        		// apply name and ID filters together
        		//
        		filteredVendors.setPredicate(item -> matchesVendor(item, filterByNameFld.getText()));

        		UiService.getInstance().setCenterLabel(filteredVendors.size()+" records");
        });
	}
	
	/**
	 * Returns true only when the vendor passes both the name test and the ID range test.
	 */
	private boolean matchesVendor(VendorPaymentSumDTO dto, String filteredName) {
		
		//
		// filter by name first
		//
		boolean vPredicate = false, ipPredicate = false;

		if(Utils.isEmpty(filteredName)) {
			vPredicate = true;
		} else {
			// One word must be a case-insensitive prefix of the last name or the company name.
			// With two or more words, the first must prefix the first name and the second the last
			// name, and the rest are ignored. For example, "jo sm" matches John Smith.
			String[] s = filteredName.split(" ");
			if(s.length == 1) {
				if((!Utils.isEmpty(dto.getLastName()) && Utils.startsWithIgnoreCase(dto.getLastName(), s[0])) ||
					(!Utils.isEmpty(dto.getCompanyName()) && Utils.startsWithIgnoreCase(dto.getCompanyName(), s[0]))) {
					vPredicate = true;
				}
			} else if(s.length>1) {
				if((!Utils.isEmpty(dto.getLastName()) && !Utils.isEmpty(dto.getFirstName())) && Utils.startsWithIgnoreCase(dto.getLastName(), s[1]) && Utils.startsWithIgnoreCase(dto.getFirstName(), s[0])) {
					vPredicate = true;				
				}
			}

		}
		
		//
		// filter by vendor id range
		//
		ipPredicate = (Utils.isEmpty(idRanges)) ? true : false;
		if (!Utils.isEmpty(idRanges)) {
			int vendorId = dto.getVendorId();
			for(Pair<Integer, Integer> r: idRanges) {
				// Both bounds are inclusive, and the first matching range ends the search.
				if(vendorId >= r.getKey() && vendorId <= r.getValue()) {
					ipPredicate = true;
					break;
				}
			}
		}
		
		//
		// now apply both filters
		//
		if(vPredicate && ipPredicate) {
			return true;
		}
		return false;
	}
	
	@Override
	public void zoomDocumentView(float factor) {
		// Ignored when no form is open or when the factor would zero or invert the scale.
		if(document == null || factor <= 0) {
			return;
		}
		zoomFactor = zoomFactor * factor;
		pg.setPageCount(document.numPages());
		// The page factory is replaced so the pages are rendered again at the new scale.
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
	}
	
	@Override
	public void exportPdfDocument() {
		if(document == null) {
			logger.warn("Clicked save form button while quarter box is empty...");
			UiService.alert("Error saving form", "Please generate the form first!");
			return;
		}
		
		// Fixed default name; dir is then reused to hold the full path the user chose.
		String fileName = "Form1099-MISC 2026.pdf";
		String dir = UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.COMPANY.getCompanyName() + File.separator + "Forms" + File.separator + "Federal" ;
		logger.info("Saving file ["+dir+ "/"+fileName+"]");
		
		File flOutput = new File(dir);
		if(!flOutput.exists()) {
			flOutput.mkdirs();
		}
		// A cancelled or empty choice ends without saving.
		if((dir = UiHelper.promptFileNameToSave(dir, fileName, "PDF Document (*.pdf)", "*.pdf")) == null || dir.isEmpty()) {
			return;
		}
		
		document.saveDocumentAs(new File(dir));
	}
	
	@Override
	public boolean[] getEnabledToolbarControls() {
		
		// enabled state of each toolbar control
		boolean[] toolBtns;
		// Each flag enables one toolbar control in the order the base window defines; here the
		// third and fourth are turned off.
		return toolBtns = new boolean[] {true, true, false, false, true, true,  true, true, true};
	}

	private void generateForm() {
		
		// The alert is shown for a null or empty filtered list, including an automatic call made
		// when a check box changes.
		if(filteredVendors == null || filteredVendors.size() == 0) {
			UiService.alert("Empty List", "No vendor selected");
			return;
		}
		
		// Closes any open document before the copy check, so clearing all three copy boxes leaves
		// the view empty.
		closeDocument();
		
		boolean[] copies;
		if((copies = new boolean[] {copy1Box.isSelected(), copy2Box.isSelected(), copyBBox.isSelected()})[0] == false &&
				copies[1] == false &&
				copies[2] == false) {
			return;
		}
		PdfForm1099MISC form = new PdfForm1099MISC(filteredVendors);
		try {
			// The flags are passed in the order copy 1, copy 2, copy B.
			document = form.filloutForm(copies);
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
			// Set up after the page count so the page box reflects the new document.
			initPageBox();
		} catch (IOException e) {
			logger.error("Exception Caught:",e);
			UiService.alert("Error processing file", "Failed to open or fill document - 1099-MISC");
		}
	}
}
