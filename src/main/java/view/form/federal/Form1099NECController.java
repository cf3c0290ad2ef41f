/*
 * Builds a year-end 1099-NEC form from vendor payment totals and shows it as a paged, zoomable PDF
 * preview that the user can save. initialize loads each vendor's payment totals for the tax year
 * and wraps them in an observable list. A FilteredList over that list feeds the list view. The
 * name and ID text fields each install a predicate that calls matchesVendor, which combines the
 * name text with the shared idRanges field. generateForm fills the PDF from whatever vendors the
 * filter passes at that moment, and the page control renders each page on demand at zoomFactor.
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

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Pair;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.federal.PdfForm1099NEC;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class Form1099NECController  extends AbstractDocumentWin {

private static Logger             logger = LogManager.getLogger(Form1099NECController.class);

@FXML
private ResourceBundle            resources;

@FXML
private URL                       location;

@FXML
private TextField                 filterByIdFld;

@FXML
private TextField                 filterByNameFld;

@FXML
private AnchorPane                form1099NECWin;

@FXML
private Button                    saveFormBtn;

@FXML
private ListView<VendorPaymentSumDTO> vendorListView;

/**********************************************************************
 * 
 * Local variables
 *
 **********************************************************************/
private List<VendorPaymentSumDTO> vendorList                 = null;
/**
 * Observable wrapper around vendorList; it is the source list that filteredVendors views.
 */
private ObservableList<VendorPaymentSumDTO> observableVendors = null;

/**
 * Live view of the vendors that pass the current name and ID filters. The list view displays it,
 * and generateForm passes it to the PDF builder, so the form holds only the vendors shown.
 */
private FilteredList<VendorPaymentSumDTO> filteredVendors    = null;
/**
 * Inclusive [low, high] vendor ID ranges parsed from the ID field. It stays null until that field
 * first changes, and an empty set of ranges places no limit on IDs. A pair whose low end is above
 * its high end, such as 10-1, matches no ID.
 */
private List<Pair<Integer, Integer>> idRanges                = null;
/**
 * Running scale applied to every rendered page; zoomDocumentView multiplies it and page factories
 * read it when a page is drawn.
 */
private float zoomFactor                                     = 1.0f;

@FXML
void onClickGenerateFormButton(MouseEvent event) {
   // The form is always rebuilt from the vendors the filter currently shows, not from the full
   // query result.
   generateForm();
}

@FXML
void initialize() {
   assert filterByIdFld != null : "fx:id=\"filterByIdFld\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
   assert filterByNameFld != null : "fx:id=\"filterByNameFld\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
   assert form1099NECWin != null : "fx:id=\"form1099NECWin\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
   assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
   assert saveFormBtn != null : "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
   assert vendorListView != null : "fx:id=\"vendorListView\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";

   // The query window covers the whole tax year in Consts.taxyear, from January 1 through December
   // 31, in the month/day/year text form that stringToLocalDate is given.
   LocalDate startDate                = Utils.stringToLocalDate(
                                           "01/01/" + Consts.taxyear);
   LocalDate endDate                  = Utils.stringToLocalDate(
                                           "12/31/" + Consts.taxyear);
   // Returns one row per vendor with that vendor's summed payments in the window; the count is
   // logged below.
   vendorList                         = DbService.getInstance()
                                                 .findVendorPaymentSumNEC(
                                                        startDate, endDate);
   logger.info("vendor records={}",
                  (vendorList != null) ? vendorList.size() : 0);
   observableVendors                  = FXCollections.observableArrayList(
                                            vendorList);
   /********************************************
    * Filter vendor list
    ********************************************/
   filteredVendors                    = new FilteredList<>(
                                            observableVendors, e -> true);
   vendorListView.setItems(filteredVendors);
   // The cell factory receives this controller, so cells can reach back into it.
   vendorListView.setCellFactory(new Form1099NECCellFactory(this));
   /********************************************
    * If number of vendors is very small, no need
    * to select them individually.  Call generate
    * form right away for a smaller list.
    ********************************************/
   if (vendorList != null &&
       vendorList.size() > 0 &&
       vendorList.size() < 10) {
         // With 1 to 9 vendors the preview is built at once from the unfiltered list; with 0 or 10
         // or more the user must press the generate button.
         generateForm();
   }
   /********************************************
    * Register filter listeners
    ********************************************/
   filterByNameFld.textProperty()
                  .addListener((observable, oldValue, newValue) -> {
                     logger.debug("name entered [" + newValue + "]");
                     // Calling setPredicate with a new lambda makes the FilteredList re-test every
                     // vendor. Any ID ranges already parsed still apply because matchesVendor
                     // reads the idRanges field.
                     filteredVendors.setPredicate(employee ->
                                        matchesVendor(employee, newValue));
                     // Shows how many vendors passed the filter after this keystroke.
                     UiService.getInstance().setCenterLabel(
                                        filteredVendors.size() + " records");
                  });
   filterByIdFld.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                  logger.debug("Id entered [" + newValue + "]");
                  // Accepts comma-separated single IDs or low-high ranges. For example, "1-10,23"
                  // yields the ranges (1,10) and (23,23), so vendor 5 passes and vendor 15 does
                  // not.
                  String idText = newValue;
                  /************************************
                   * Load all the ids specified 
                   * ex: 1-10, 23, 7-9
                   ************************************/
                  idRanges = new ArrayList<>();
                  if (!Utils.isEmpty(idText)) {
                     String[] rangeTexts = idText.split(",");
                     for (String rangeText : rangeTexts) {
                        String[] bounds = rangeText.split("-");
                        // A token such as "1-2-3" splits into more than two bounds. Parsing stops
                        // there, and any ranges already added stay in effect.
                        if (bounds.length > 2) {
                           logger.warn("Invalid ID range: [{}]", idText);
                           break;
                        }
                        else if (bounds.length == 1) 
                        {
                           // A single number becomes a one-wide range, so "23" becomes (23,23).
                           if (Utils.isPositiveInteger(bounds[0])) {
                              Integer key = Integer.parseInt(bounds[0]);
                              Pair<Integer, Integer> range = 
                                       new Pair<>(key, key);
                              idRanges.add(range);
                           }
                           else {
                              logger.warn("Invalid ID range: [{}]", idText);
                              break;
                           }
                        }
                        else if (Utils.isPositiveInteger(bounds[0]) &&
                                 Utils.isPositiveInteger(bounds[1])) 
                        {
                           // The two bounds are kept in the order typed; matchesVendor compares
                           // against them as inclusive ends.
                           Integer key      = Integer.parseInt(bounds[0]);
                           Integer value    = Integer.parseInt(bounds[1]);
                           Pair<Integer, Integer> range = 
                                    new Pair<>(key, value);
                           idRanges.add(range);
                        }
                        else {
                           logger.warn("Invalid ID range: [{}]", idText);
                           break;
                        }
                     }
                  }
                  /*************************************
                   * Execute filtering based on the
                   * ids specified
                   *************************************/
                  filteredVendors.setPredicate(
                                  vendor -> matchesVendor(vendor, 
                                                     filterByNameFld.getText()));
                  // The record count reflects both filters together.
                  UiService.getInstance().setCenterLabel(
                                     filteredVendors.size() + " records");
                           
        });
      
   }
   /****************************************************************
    * 
    *    matchesVendor()
    *
    * @param vendor
    * @param filterText
    * @return
    * 
    *    Compare the filter text to first and last name to get a hit.
    *    Filter current vendor against list of IDs specified in the
    *    form.
    *
    ****************************************************************/
   private boolean matchesVendor(VendorPaymentSumDTO vendor, 
                                 String              filterText) 
   {
      // A vendor passes only when both flags end up true. An empty filter sets its flag to true,
      // so with no input every vendor passes.
      boolean  nameMatch            = false,
               idMatch              = false;
      /*******************************************
       * Filter by name
       *******************************************/
      if (Utils.isEmpty(filterText)) {
         nameMatch                  = true;
      }
      else {
         // The text is split on single spaces. One word is tested as a prefix of the last name or
         // company name; two or more words are tested as first name then last name, and any words
         // after the second are ignored.
         String[] fullNames         = filterText.split(" ");
         if (fullNames.length == 1 ) {
            // For example, "smi" matches the last name "Smith" or a company name starting with
            // "Smith" in any letter case. A vendor with neither field set never matches.
            nameMatch               = (!Utils.isEmpty(vendor.getLastName()) && 
                                        Utils.startsWithIgnoreCase(
                                              vendor.getLastName(), 
                                              fullNames[0])) ||
                                      (!Utils.isEmpty(vendor.getCompanyName()) && 
                                        Utils.startsWithIgnoreCase(
                                                   vendor.getCompanyName(), 
                                                   fullNames[0]));
         }
         else if (fullNames.length > 1) {
            // For example, "jo sm" needs a first name starting with "jo" and a last name starting
            // with "sm". Company-only vendors cannot match a two-word filter.
            nameMatch               = !Utils.isEmpty(vendor.getLastName()) &&
                                      !Utils.isEmpty(vendor.getFirstName()) &&
                                      Utils.startsWithIgnoreCase(
                                                vendor.getLastName(), 
                                                fullNames[1]) &&
                                      Utils.startsWithIgnoreCase(
                                                vendor.getFirstName(), 
                                                fullNames[0]);  
         }
      }
      /*******************************************
       * Filter by ID
       *******************************************/
      if (Utils.isEmpty(idRanges)) {
         idMatch                    = true;
      }
      else {
         int employeeId             = vendor.getVendorId();
         for (Pair<Integer, Integer> idRange : idRanges) {
            // Both ends are inclusive: with the range (7,9), IDs 7, 8 and 9 match. The loop stops
            // at the first range that contains the ID.
            if (employeeId >= idRange.getKey() && 
                employeeId <= idRange.getValue()) 
            {
               idMatch              = true;
               break;
            }
         }
      }
      return nameMatch && idMatch;
   }

   /****************************************************************
    * 
    *    zoomDocumentView()
    *
    * @param factor
    * 
    *    This method achieves the undesired effect of being cumulative
    *    due to the zoom factor changing.  But for now, this is
    *    acceptable for PDF rendering.
    *
    ****************************************************************/
   @Override
   public void zoomDocumentView(float factor) {
      // Without a document there are no pages to rescale. A zero or negative factor is ignored so
      // the scale never becomes zero or flips sign.
      if (document == null || factor <= 0.0f) {
         return;
      }
      // Each call compounds the scale: starting from 1.0, two calls with 1.25 give 1.5625.
      zoomFactor   *= factor;
      pg.setPageCount(document.numPages());
      // The factory is replaced so that pages are redrawn at the new scale.
      pg.setPageFactory((Integer pageIndex) -> {
         return new ImageView(document.getImage(pageIndex, zoomFactor));
      });
   }

   /****************************************************************
    * 
    *    exportPdfDocument()
    *
    * 
    *    Export the document view/model to physical PDF file on disk.
    *
    ****************************************************************/
   @Override
   public void exportPdfDocument() {
      // document is set only by a successful generateForm, so the user has to generate before
      // saving.
      if (document == null) {
         logger.warn("Clicked save form button while quarter box is empty...");
         UiService.alert("Error saving form", 
                         "Please generate the form first!");
         return;
      }
      String fileName         = "Form1099-NEC 2026.pdf";
      // Files default to the workspace directory, then the company name, then Forms and Federal
      // subfolders.
      String folderPath       = UserSettings.getInstance()
                                            .getWorkspaceDir() + 
                                File.separator +
                                GLB.COMPANY.getCompanyName() +
                                File.separator +
                                "Forms" +
                                File.separator + 
                                "Federal";
      logger.info("Saving file [" + folderPath + "/" + fileName + "]");
      /******************************************* 
       * Check if this directory exist 
       *******************************************/
      File folder             = new File(folderPath);
      // mkdirs also creates any missing parent folders, so the save dialog can open directly in
      // this folder.
      if (!folder.exists()) folder.mkdirs();

      /*******************************************
       * Prompt user for a filename to save to
       *******************************************/
      String fileToSave       = UiHelper.promptFileNameToSave(
                                         folderPath, 
                                         fileName, 
                                         "PDF Document (*.pdf)", 
                                         "*.pdf");
      /*******************************************
       * Save document if user hasn't cancelled
       * the dialog.
       *******************************************/
      if (fileToSave != null && !fileToSave.isEmpty() ) {
         document.saveDocumentAs(new File(fileToSave));
      }
   }

   /****************************************************************
    * 
    *    getEnabledToolbarControls()
    *
    * @return
    *
    ****************************************************************/
   @Override
   public boolean[] getEnabledToolbarControls() {
      /********************************************
       * Enabled state of each toolbar control
       ********************************************/
      boolean enabledControls[] = {true,  true,   false,
                                   false, true,   true,
                                   true,  true,   true};
      return enabledControls;
   }

   /****************************************************************
    * 
    *    generateForm()
    *
    ****************************************************************/
   private void generateForm() {
      // Releases the previously shown document before a new one replaces it.
      closeDocument();
      // The builder receives the filtered view, so the form lists exactly the vendors the list
      // view shows at this moment.
      PdfForm1099NEC pdf      = new PdfForm1099NEC(filteredVendors);
      try {
         // pageCount, pg and initPageBox are inherited from the base window; the page count and
         // factory must be set before the page box is initialized.
         document             = pdf.filloutForm();
         pageCount            = document.numPages();
         pg.setPageCount(pageCount);
         // Pages are rendered only when the page control asks for an index, and each one uses the
         // zoom scale current at that time.
         pg.setPageFactory((Integer pageIndex) -> {
            return new ImageView(document.getImage(pageIndex, zoomFactor));
         });
         initPageBox();   
      } catch (IOException e) {
         logger.error("Exception Caught:", e);

         UiService.alert("Error processing file", 
                         "Failed to open or fill document - 1099-NEC");
      }      
   }
}
