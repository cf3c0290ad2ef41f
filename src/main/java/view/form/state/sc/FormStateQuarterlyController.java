/*
 * Collects company details, a quarter and four amounts from a dialog, copies them into a
 * StateQuarterlyFormModel, and shows the PDF that PdfFormStateQuarterly1605SC fills from that
 * model in the inherited page view. initialize seeds the fields from GLB.COMPANY, adds the quarter
 * listener and renders once. After that, each focus change or field action calls
 * onClickFilloutFormButton again, which closes the previous document and builds a new one.
 * QuarterSelectionListener fills in withholding through getStateTaxForQuarter, and saving writes
 * the current document to a path the user chooses.
 */
package view.form.state.sc;

import base.Consts;
import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.PayPeriodTaxCategorySumDTO;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import model.GLB;
import model.form.StateQuarterlyFormModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.form.state.sc.PdfFormStateQuarterly1605SC;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

/**
 * This is an interactive PDF form filling dialog window for State Quarterly Form.
 */
public class FormStateQuarterlyController extends AbstractDocumentWin {
  
  /**
   * Package-visible so QuarterSelectionListener can log through it.
   */
  static Logger logger = LogManager.getLogger(FormStateQuarterlyController.class);
  @FXML
  private ResourceBundle resources;

  @FXML
  private AnchorPane stateQuarterlyFormWin;

  @FXML
  private URL location;

  @FXML
  private TextField companyName;

  @FXML
  private TextField address1;

  @FXML
  private TextField address2;

  @FXML
  private TextField address3;

  @FXML
  private TextField fein;

  @FXML
  private TextField sein;

  @FXML
  private ChoiceBox<String> quarterBox;
  
  /**
   * This and the next three amount fields are package-private because QuarterSelectionListener
   * writes to them directly.
   */
  @FXML
  TextField withholdAmt;
  
  @FXML
  TextField depositAmt;
  
  @FXML
  TextField penaltyAmt;
  
  @FXML
  TextField interestAmt;

  @FXML
  private TextField title;
  
  /**
   * Created in initialize and reused; each render overwrites every field it carries.
   */
  private StateQuarterlyFormModel model = null;
  /**
   * Cumulative page-image scale: starting at 1.0, two zoom steps of 1.25 give 1.5625.
   */
  private float zoomFactor = 1.0f;

  /*
   * Initializer will be called automatic by FXMLLoader
   */
  @FXML
  void initialize() {
    assert stateQuarterlyFormWin != null
      : "fx:id=\"stateQuarterlyFormWin\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert companyName != null
      : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert address1 != null
      : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert address2 != null
      : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert address3 != null
      : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert fein != null
      : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert sein != null
      : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    
    assert quarterBox != null
      : "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert withholdAmt != null
      : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert depositAmt != null
      : "fx:id=\"depositAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert title != null
      : "fx:id=\"title\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    
    // pg is not declared in this class, so it comes from AbstractDocumentWin.
    assert pg != null
      : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

    assert penaltyAmt != null
    : "fx:id=\"penaltyAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
    assert interestAmt != null
    : "fx:id=\"interestAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

    // mark : setup initial values
    CompanyDao companyDao = GLB.COMPANY;
    companyName.setText(companyDao.getCompanyName());
    address1.setText(companyDao.getAddress1());
    // City, state and zip are joined with single spaces into the second address line; address3 is
    // not seeded.
    address2.setText(companyDao.getCity() + " " + companyDao.getState() + " " + companyDao.getZipCode());
    fein.setText(companyDao.getFederalEmployerIdNumber());
    sein.setText(companyDao.getStateIdNumber());
    // The checks are case-sensitive substring tests and LLC is tested first, so "ABC LLC INC" gets
    // MEMBER and "Acme Inc" gets OWNER.
    if (companyDao.getCompanyName().contains("LLC")) {
      title.setText("MEMBER");
    } else if (companyDao.getCompanyName().contains("INC")) {
      title.setText("DIRECTOR");
    } else {
      title.setText("OWNER");
    }
    
    // The model must exist before select(0) fires the listener, because the listener reads
    // model.getYear() and triggers a render.
    model = new StateQuarterlyFormModel();
    model.setYear(String.valueOf(Consts.taxyear));
    // Only three quarters are offered, so the selected index is 0 to 2.
    quarterBox.getItems().addAll("1st Quarter", "2nd Quarter", "3rd Quarter");
    quarterBox.getSelectionModel().selectedIndexProperty().addListener(new QuarterSelectionListener(this));
    // Moving the index from -1 to 0 fires the listener, which loads first-quarter withholding and
    // renders.
    quarterBox.getSelectionModel().select(0);
    
    // set up currency input fields
    UiHelper.setCurrencyField(withholdAmt);
    UiHelper.setCurrencyField(depositAmt);
    UiHelper.setCurrencyField(penaltyAmt);
    UiHelper.setCurrencyField(interestAmt);

    // A focus listener fires on both gain and loss, so moving focus between two of these fields
    // renders twice.
    companyName.focusedProperty()
      .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));
    
    address1.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));
    
    address2.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));
    
    address3.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));
    
    fein.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    sein.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    title.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    withholdAmt.focusedProperty()
      .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    depositAmt.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    penaltyAmt.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));
 
    interestAmt.focusedProperty()
    .addListener((value, oldValue, newValue) -> onClickFilloutFormButton(null));

    onClickFilloutFormButton(null);
  }

  /**
   * handles fillout form push event
   * 
   * @param event
   */
  @FXML
  void onClickFilloutFormButton(MouseEvent event) {
    model.setCompanyName(companyName.getText());
    model.setAddress1(address1.getText());
    model.setAddress2(address2.getText());
    model.setAddress3(address3.getText());
    model.setFein(fein.getText());
    model.setSein(sein.getText());
    // The model stores the quarter 1-based: index 0 becomes 1.
    model.setQuarter(quarterBox.getSelectionModel().getSelectedIndex() + 1);
    model.setWithholdAmt(withholdAmt.getText());
    model.setDepositAmt(depositAmt.getText());
    model.setPenaltyAmt(penaltyAmt.getText());
    model.setInterestAmt(interestAmt.getText());
    model.setTitle(title.getText());
    
    PdfFormStateQuarterly1605SC stateQuarterlyForm = new PdfFormStateQuarterly1605SC();
    // The old document is closed before the document field is replaced, so it is not left open.
    this.closeDocument();
    document = stateQuarterlyForm.filloutForm(model);
    pageCount = document.numPages();
    pg.setPageCount(pageCount);
    // Pages are rendered on demand at the zoomFactor current when each page is requested.
    pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
    this.initPageBox();
    logger.info("stateQuarterlyFormWin height:" + stateQuarterlyFormWin.getHeight());
  }

  /**
   * handles action of text fields and updates form view.
   *
   * @param event
   */
  @FXML
  void onTextFieldAction(ActionEvent event) {
    logger.debug("action event:" + event.toString());
    onClickFilloutFormButton(null);
  }
  
  /**
   * handles action of currency fields, rounds the entered amount to two
   * decimal places and updates form view.
   *
   * @param event
   */
  @FXML
  void onCurrencyFieldAction(ActionEvent event) {
    logger.debug("action event:" + event.toString());
    TextField field = (TextField) event.getSource();
    String val = field.getText();
    // Empty text is left alone; text that is not numeric makes the BigDecimal constructor throw
    // NumberFormatException. For example, "12.345" becomes "12.35" and "7" becomes "7.00".
    if (!Utils.isEmpty(val)) {
      BigDecimal decimalVal = new BigDecimal(val);
      field.setText(decimalVal.setScale(2, RoundingMode.HALF_UP).toString());
    }

    onClickFilloutFormButton(null);
  }
  
  /**
   * launches a file chooser dialog for saving filled-out PDF form to disk.
   * 
   * @param event
   */
  @FXML
  void onClickSaveFormButton(MouseEvent event) {
    if (model == null) {
      onClickFilloutFormButton(null);
    }

    String companyName = GLB.COMPANY.getCompanyName();
    // For quarter 2 this gives "WH1605-<year>-Q2.pdf", using the model's year string.
    String defaultFileName = "WH1605-" + model.getYear() + "-Q" + model.getQuarter() + ".pdf";
    // The path is workspace/company/Forms, and the folder is created if it is missing so the
    // chooser can open there.
    String defaultDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName + File.separator + "Forms";
    
    File path = new File(defaultDir);
    if (!path.exists()) {
      path.mkdirs();
    }
    
    String filePathName = UiHelper.promptFileNameToSave(defaultDir, defaultFileName, "PDF Document (*.pdf)", "*.pdf");
    // A null or empty result means the dialog was cancelled, and nothing is written.
    if (filePathName != null && !filePathName.isEmpty()) {
      document.saveDocumentAs(new File(filePathName));
    }
  }

  /**
   * calculates and returns state income tax for the specified quarter.
   *
   * @param quarterIndex zero-based quarter index
   * @return state income tax for the quarter, or null if none was found
   */
  final BigDecimal getStateTaxForQuarter(int quarterIndex) {
    LocalDate startDate;
    LocalDate endDate;
    // Each quarter is built as month/day/year strings; any index other than 0 or 1, including -1,
    // falls through to July to September.
    switch (quarterIndex) {
    case 0:
      startDate = Utils.stringToLocalDate("01/01/" + model.getYear());
      endDate = Utils.stringToLocalDate("03/31/" + model.getYear());
      break;
    case 1:
      startDate = Utils.stringToLocalDate("04/01/" + model.getYear());
      endDate = Utils.stringToLocalDate("06/30/" + model.getYear());
      break;
    default:
      startDate = Utils.stringToLocalDate("07/01/" + model.getYear());
      endDate = Utils.stringToLocalDate("09/30/" + model.getYear());
      break;
    }

    List<PayPeriodTaxCategorySumDTO> taxCategorySums;
    // The first entry whose title matches "State Income Tax", ignoring case, wins, and each entry
    // checked before it is logged. A null or empty list, or no match, gives null.
    if ((taxCategorySums = DbService.getInstance().findPayPeriodTaxCategorySum(startDate, endDate)) != null 
      && taxCategorySums.size() > 0) {
      for (int i = 0; i < taxCategorySums.size(); i++) {
        PayPeriodTaxCategorySumDTO sumDto = taxCategorySums.get(i);
        logger.info("tax title=" + sumDto.getTaxTitle() + "  tax amount=" + sumDto.getTaxAmount().setScale(2, RoundingMode.HALF_UP));
        if ("State Income Tax".equalsIgnoreCase(sumDto.getTaxTitle())) {
          return sumDto.getTaxAmount();
        }
      }
      return null;
    } else {
      return null;
    }
  }

  //
  //
  // Standard windows actions interface implementation
  //
  //

  @Override
  public void zoomDocumentView(float factor) {
    // Calls with no document or with a zero or negative factor are ignored, so the scale never
    // reaches zero or turns negative.
    if (document == null || factor <= 0) {
      return;
    }

    zoomFactor *= factor;
    
    // Setting the page factory again makes the view re-render its pages at the new zoom.
    pg.setPageCount(document.numPages());
    pg.setPageFactory((pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
  }

  /**
   * Export form as PDF and save to file
   */
  @Override
  public void exportPdfDocument() {
    this.onClickSaveFormButton(null);
  }

  /**
   * Overrides super class implementation
   * 
   * @see view.AbstractDocumentWin#getEnabledToolbarControls()
   */
  @Override
  public boolean[] getEnabledToolbarControls() {
    // Nine flags; the entries at zero-based positions 2 and 3 are off.
    boolean toolbarControls[] = { true, true, false, false, true, true, true, true, true };
    return toolbarControls;
  }
}
