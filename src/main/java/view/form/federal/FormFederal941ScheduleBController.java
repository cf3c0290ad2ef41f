/*
 * Prepares the federal 941 Schedule B quarterly form and shows it as a paged, zoomable PDF
 * preview. A Federal941SBFormModel created at the end of initialize holds the quarter, the flatten
 * flag, the fill-matched flag and the deposit file, and every handler changes it before calling
 * generateForm. Picking a quarter reloads the model's data and deposits and regenerates the form.
 * Until a quarter is chosen, the fill, review and save buttons stay disabled through property
 * bindings. The review button loads a chosen deposit file into the model and opens a review dialog
 * on it.
 */
package view.form.federal;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import model.GLB;
import model.form.Federal941SBFormModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import pdf.form.federal.PdfFormFederalQuarterly941SB;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class FormFederal941ScheduleBController  extends AbstractDocumentWin {
   private static Logger logger        = LogManager.getLogger(FormFederal941ScheduleBController.class);

   @FXML
   private ResourceBundle resources;

   @FXML
   private URL location;

   @FXML
   private AnchorPane      federal941SBFormWin;

   @FXML
   private ChoiceBox<String>            quarterBox;

   @FXML
   private CheckBox        flattenedForm;

   @FXML
   private Button          fillAllBtn;

   @FXML
   private Button          fillMatchedBtn;

   @FXML
   private Button          reviewDepositBtn;

   @FXML
   private Button          saveFormBtn;

   /**********************************************************************
    * 
    * Local variables
    *
    **********************************************************************/
   private String          depositFilePath   = null;
   /**
    * Compared with formModel, these fields are not read or written by any method shown here.
    */
   private FileInputStream inputStream       = null;
   private XSSFWorkbook    workbook          = null;
   private String          fileName          = null;
   /**
    * It is created at the end of initialize; the listeners and handlers read it only when they
    * run, after the user has acted.
    */
   private Federal941SBFormModel formModel   = null;
   /**
    * Running scale for page rendering, multiplied by each zoom call.
    */
   private float           zoomFactor        = 1.0f;

   @FXML
   void onClickReviewDepositButton(MouseEvent event) {
      boolean success = true;
      // A settlement list that is present but empty ends the action without showing the dialog. A
      // null list still goes on to the file chooser.
      if (formModel.getSettlementList() != null && formModel.getSettlementList().isEmpty()) {
         logger.warn("Empty settlement list...");
         success = false;
      }
      else {
         /********************************************************
          * Get the filename
          ********************************************************/
         FileChooser timeSheetFileChooser = new FileChooser();
         timeSheetFileChooser.setTitle("Time Sheet File");
         // The chooser opens in the workspace's company Forms/Federal folder, which is created if
         // missing. It is set as the starting folder only if it is really a directory.
         File timeSheetFolder    = new File(UserSettings
                                            .getInstance()
                                            .getWorkspaceDir() +
                                       File.separator + 
                                       GLB.COMPANY.getCompanyName() +
                                       File.separator + 
                                       "Forms" +
                                       File.separator +
                                       "Federal");
         if (!timeSheetFolder.exists()) {
            timeSheetFolder.mkdirs();
         }
         if (timeSheetFolder.isDirectory()) {
            timeSheetFileChooser.setInitialDirectory(timeSheetFolder);
         }
         timeSheetFileChooser.setTitle("Select EFTPS deposit file...");
         // A null owner leaves the open dialog without a parent window.
         File fileSelected = timeSheetFileChooser.showOpenDialog(null);
         if (fileSelected != null) {
            this.depositFilePath = fileSelected.getAbsolutePath();
            logger.info("EFTPS deposit file selected:[" + depositFilePath + "]");
            /**************************************************
             * Preload deposits for the quarter selected
             **************************************************/
            formModel.setDepositFileName(this.depositFilePath);
            success = formModel.readDepositFile();
         }
         else {
            logger.warn("User cancelled selecting EFTPS deposit file...");
            success = false;
         }
      }
      // The review dialog opens only when a deposit file was chosen and read without error, and it
      // edits the same model.
      if (success) {
         UiService.getInstance()
                  .runEditDialog("/view/fxml/FederalDepositReviewDialog.fxml",        
                                 formModel);
      }
   }

   @FXML
   void onClickSaveFormButton(MouseEvent event) {
      if (Utils.isEmpty(quarterBox.getValue())) {
         UiService.alert("Error saving form", 
                         "Please select a quarter first!");
         return;
      }
      // The default name carries the model's year and quarter, so a second-quarter save is offered
      // as F941-SB-<year>-Q2.pdf.
      String fileName         = "F941-SB-" + formModel.getYear() +
                                "-Q" + formModel.getQuarter() + 
                                ".pdf";
      String folderPath       = UserSettings.getInstance()
                                            .getWorkspaceDir() + 
                                File.separator +
                                formModel.getCompanyName() +
                                File.separator +
                                "Forms" +
                                File.separator + 
                                "Federal";
      logger.info("Saving file [" + folderPath + "/" + fileName + "]");
      /******************************************* 
       * Check if this directory exist 
       *******************************************/
      File folder             = new File(folderPath);
      // Creates any missing folders so the save dialog can start there.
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
         // Saves the currently previewed document. The save button is enabled only after a quarter
         // is picked, and picking a quarter generates a document.
         document.saveDocumentAs(new File(fileToSave));
      }
   }

   @FXML
   void initialize() {
      assert federal941SBFormWin != null : "fx:id=\"federal941SBFormWin\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert fillAllBtn != null : "fx:id=\"fillAllBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert fillMatchedBtn != null : "fx:id=\"fillMatchedBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert flattenedForm != null : "fx:id=\"flattenedForm\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert quarterBox != null : "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert reviewDepositBtn != null : "fx:id=\"reviewDepositBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      assert saveFormBtn != null : "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
      /********************************************
       * Populate select box with available quarters
       ********************************************/
      quarterBox.getItems()
                .addAll("1st Quarter",
                        "2nd Quarter",
                        "3rd Quarter",
                        "4th Quarter");
      /********************************************
       * Reload the model and regenerate the form
       * when a different quarter is selected
       ********************************************/
      quarterBox.getSelectionModel()
                .selectedIndexProperty()
                .addListener((obs, old, newValue) -> 
                  {
                     // The listener acts only on a real change of index, so re-selecting the same
                     // quarter does not reload.
                     Number newQuarter = (Number)newValue;
                     Number oldQuarter = (Number)old;
                     if (newQuarter != null && 
                           ((oldQuarter == null) || 
                              (oldQuarter != null && 
                                oldQuarter.intValue() != newQuarter.intValue()))) 
                     {
                        // A zero-based index becomes the quarter number, so "3rd Quarter" at index
                        // 2 sets quarter 3. Data is retrieved before the deposit file is re-read
                        // and the form is rebuilt.
                        formModel.setQuarter(newQuarter.intValue() + 1);
                        formModel.retrieveData();
                        formModel.readDepositFile();
                        formModel.setFlattenedForm(flattenedForm.isSelected());
                        generateForm();
                     }
                  }
                );
      flattenedForm.selectedProperty()
                   .addListener((obs, old, newValue) ->
                      {
                         // The model is always updated, but the form is rebuilt only once a
                         // quarter exists to fill.
                         formModel.setFlattenedForm(newValue);
                         if (!Utils.isEmpty(quarterBox.getValue())) 
                         {
                            generateForm();
                         }
                      }
                   );
      /********************************************
       * Disable buttons until a quarter is selected
       ********************************************/
      fillAllBtn.disableProperty()
                .bind(quarterBox.valueProperty()
                                .isNull());
      fillMatchedBtn.disableProperty()
                    .bind(quarterBox.valueProperty()
                                    .isNull());
      reviewDepositBtn.disableProperty()
                      .bind(quarterBox.valueProperty()
                                      .isNull());
      saveFormBtn.disableProperty()
                 .bind(quarterBox.valueProperty()
                                 .isNull());
      /********************************************
       * Create the 941 Schedule B form model
       ********************************************/
      formModel   = new Federal941SBFormModel();
   }


   @FXML
   void onClickFillAllButton(MouseEvent event) {
      if (Utils.isEmpty(quarterBox.getValue())) {
         UiService.alert("Error filling form", 
                         "Please select a quarter first!");
         return;
      }
      // Clearing the fill-matched flag fills the form from the full data, and generateForm
      // rebuilds it at once.
      formModel.setFillMatched(false);
      generateForm();
   }

   @FXML
   void onClickFillMatchedButton(MouseEvent event) {
      if (Utils.isEmpty(quarterBox.getValue())) {
         UiService.alert("Error filling form", 
                         "Please select a quarter first!");
         return;
      }
      // Setting the fill-matched flag makes the model produce the matched fill when the form is
      // rebuilt.
      formModel.setFillMatched(true);
      generateForm();
   }

   /****************************************************************
    * 
    *    generateForm()
    *
    *    Generate the F-941 Schedule B quarterly form
    *    based on user selections: QTR, flatten, matched
    *    or unmatched.
    *
    ****************************************************************/
   private void generateForm() {
      closeDocument();    
      // The builder reads the quarter, flatten and fill-matched settings from the model. Unlike
      // the 1099 window, no exception is caught here.
      document    = new PdfFormFederalQuarterly941SB().filloutForm(formModel);
      pageCount   = document.numPages();
      pg.setPageCount(pageCount);
      // Pages render lazily at the zoom scale in effect when each page is requested.
      pg.setPageFactory((Integer pageIndex) -> {
         return new ImageView(document.getImage(pageIndex, zoomFactor));
      });           
      initPageBox();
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
      // With no document, or a factor that is zero or negative, the view is left unchanged.
      if (document == null || factor <= 0.0f) {
         return;
      }
      // The scale compounds across calls: a factor of 2 applied twice gives 4.0.
      zoomFactor   *= factor;
      pg.setPageCount(document.numPages());
      pg.setPageFactory((Integer pageIndex) -> {
         return new ImageView(document.getImage(pageIndex, zoomFactor));
      });
   }

   @Override
   public void exportPdfDocument() {
      // Uses the save handler, which ignores its event argument, so passing null is harmless.
      onClickSaveFormButton(null);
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
      boolean enabledControls[] = {true, true, false, 
                                   false, true, false, 
                                   false, false, false};
      return enabledControls;
   }
}
