/*
 * Runs the paycheck layout dialog. It loads the saved paycheck template, fills the bank fields and
 * signature settings from it, and renders a one-page PDF preview of a sample check built from
 * fixed employee and paycheck values. Item positions live in the shared CHKITEM constants, which
 * PaycheckTemplateHelper.setCHKITEM receives along with the template. A click picks an item by
 * hit-testing those constants, and arrow buttons or keys shift its x, y and rect one point at a
 * time. Every change goes through refreshPreview, and saveChanges copies the CHKITEM positions and
 * field values back into the template before persisting it.
 */
package view;

import base.Consts;
import dbaccess.EmployeeDao;
import dbaccess.PaycheckDao;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import model.GLB;
import model.PaycheckTemplateHelper;
import model.PaycheckTemplateModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import pdf.CHKITEM;
import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

/**
 * Implements the IEditDialog callbacks initDialog, saveChanges and cancel; all preview state below
 * is per dialog except the CHKITEM positions, which are shared constants.
 */
public class PaycheckLayoutSetupDialogController implements IEditDialog{
    private static Logger logger = LogManager.getLogger(PaycheckLayoutSetupDialogController.class);
    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;
    
    @FXML  // fx:id="bankAccountFld"
    private TextField bankAccountFld;

    @FXML // fx:id="bankFractionalFld"
    private TextField bankFractionalFld;

    @FXML // fx:id="bankNameFld"
    private TextField bankNameFld;

    @FXML // fx:id="bankRoutingFld"
    private TextField bankRoutingFld;
    
    @FXML // fx:id="printMicrLineBox"
    private CheckBox printMicrLineBox;

    @FXML //  fx:id="paycheckLayoutSetupPane"
    private DialogPane paycheckLayoutSetupPane;
    
    @FXML  // fx:id="pg"
    private Pagination pg; 
    
    @FXML // fx:id="signatureBtn"
    private Button signatureBtn; // Value injected by FXMLLoader
    
    @FXML // fx:id="signatureHeightFld"
    private TextField signatureHeightFld; // Value injected by FXMLLoader

    @FXML // fx:id="signatureWidthFld"
    private TextField signatureWidthFld; // Value injected by FXMLLoader
    
    @FXML // fx:id="checkPositionChoice"
    private ChoiceBox<String> checkPositionChoice; // Value injected by FXMLLoader
    
    @FXML // fx:id="scrollPane"
    private ScrollPane scrollPane;

    @FXML // fx:id="posLbl"
    private Label posLbl; // Value injected by FXMLLoader
    
    /**
     * Template being edited; switching the check position swaps it with topTemplate or
     * bottomTemplate.
     */
    private PaycheckTemplateModel template;
    /**
     * Last template shown in the top position, kept so that switching back restores it instead of
     * a fresh default; null until the first switch away from top.
     */
    private PaycheckTemplateModel topTemplate;
    private PaycheckTemplateModel bottomTemplate;
    

    /**
     * Holds the one-page preview document; null until rebuildDocument first runs, and
     * refreshPreview returns early while it is null.
     */
    private PdfModel pdfModel = null;
    /**
     * Single view that the pagination page factory returns for every index; refreshPreview
     * replaces its image.
     */
    private ImageView previewView = new ImageView();
    // background image of the check page, loaded from a pdf or image file
    private BufferedImage pageImage = null;
    // current signature image file displayed
    private File signatureFile = null;
    // shadow of above; drives the signature button text and the size fields
    private StringProperty signatureFileName = new SimpleStringProperty();
    /**
     * Content stream for the page being filled; each fillTemplate call reopens it and closes it at
     * the end.
     */
    private PDPageContentStream contentStream;
    
    /**
     * Letter size in points, 612 by 792; a loaded background is scaled to this size, and
     * pageHeight flips mouse y into PDF y.
     */
    private final int pageWidth = (int)PDRectangle.LETTER.getWidth();
    private final int pageHeight = (int)PDRectangle.LETTER.getHeight(); 
    private PaycheckDao paycheckDao;
    private EmployeeDao employeeDao;
    /**
     * Item that arrow input moves and drawSelection outlines; NONE disables moving.
     */
    private CHKITEM selectedItem = CHKITEM.NONE;
    /**
     * Scale used both to render the preview and to divide mouse coordinates back into PDF points;
     * at 1.0 one pixel is one point.
     */
    private float zoom = 1.0f;
    /**
     * Dialog window, taken from the scene in initDialog; refreshPreview reads its bounds for
     * logging, so it must be set before the first redraw.
     */
    private Stage stage = null;
    
    /**
     * Only checks that FXML injected every control, and the asserts run only when the JVM enables
     * assertions; setup waits for initDialog, where the scene and window exist.
     */
    @FXML
    void initialize() {
        assert bankAccountFld != null : "fx:id=\"bankAccountFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankFractionalFld != null : "fx:id=\"bankFractionalFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankNameFld != null : "fx:id=\"bankNameFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankRoutingFld != null : "fx:id=\"bankRoutingFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert printMicrLineBox != null : "fx:id=\"printMicrLineBox\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert checkPositionChoice != null : "fx:id=\"checkPositionChoice\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert paycheckLayoutSetupPane != null : "fx:id=\"paycheckLayoutSetupPane\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert posLbl != null : "fx:id=\"posLbl\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert scrollPane != null : "fx:id=\"scrollPane\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureBtn != null : "fx:id=\"signatureBtn\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureHeightFld != null : "fx:id=\"signatureHeightFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureWidthFld != null : "fx:id=\"signatureWidthFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";

    
    }
    
    /**
     * Wires the listeners, loads the saved template into the controls, builds sample data and
     * renders the first preview; obj is not read.
     */
    @Override
    public void initDialog(Object obj) {
        logger.debug("dialogpane class=" + paycheckLayoutSetupPane.getScene().getWindow().getClass());
        PaycheckLayoutSetupDialogController controller = this;
        // keep the enter key from triggering the finish button
        // while values on the screen are being edited.
        Button finish = (Button)paycheckLayoutSetupPane.lookupButton(ButtonType.FINISH);
        // With no default button, Enter in a text field only fires that field's own action, which
        // writes the value into the template and redraws.
        finish.setDefaultButton(false);
        
        Scene scene = controller.paycheckLayoutSetupPane.getScene();
        controller.stage = (Stage)scene.getWindow();
        // Keeps the preview scroll area 40 pixels narrower and 100 pixels shorter than the scene,
        // leaving room for the controls around it.
        scene.widthProperty().addListener((observable, oldValue, newValue) -> {
            scrollPane.setPrefWidth(newValue.doubleValue() - 40);
        });
        scene.heightProperty().addListener((observable, oldValue, newValue) -> {
            scrollPane.setPrefHeight(newValue.doubleValue() - 100);
        });

        // Consumes key presses inside the scroll pane while an item is selected, so arrow keys do
        // not also scroll the preview.
        controller.scrollPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (selectedItem != CHKITEM.NONE)
                event.consume();
        });
        // A scene filter sees every key event before any control in the scene does.
        scene.addEventFilter(KeyEvent.ANY, new SceneKeyHandler(controller));

        // Size fields are set up as decimal inputs and stay disabled while no signature is loaded;
        // the isEmpty binding treats a null name as empty.
        UiHelper.setDecimalField(controller.signatureHeightFld, 2, 2);
        UiHelper.setDecimalField(controller.signatureWidthFld, 2, 2);
        controller.signatureHeightFld.disableProperty()
                        .bind(controller.signatureFileName.isEmpty());
        controller.signatureWidthFld.disableProperty()
                        .bind(controller.signatureFileName.isEmpty());
        // The same property flips the button between loading and removing, matching the toggle in
        // onSignatureBtnClicked.
        controller.signatureFileName.addListener((obs, old, curr) -> {
            signatureBtn.setText(curr==null || curr.isEmpty() ? "Load Signature" : "Remove Signature");
        });
        // Enter in either size field resizes the signature box through applySignatureSize.
        controller.signatureHeightFld.setOnAction(event -> {
            logger.debug("action on signatureHeightFld value=[{}]",
                         signatureHeightFld.getText());
            applySignatureSize();
        });
        controller.signatureWidthFld.setOnAction(event -> {
            logger.debug("action on signatureWidthFld value=[{}]",
                         signatureWidthFld.getText());
            applySignatureSize();
        });
        // Bank fields reach the template here only when Enter is pressed; saveChanges copies them
        // again, so edits made without Enter are also kept.
        controller.bankNameFld.setOnAction(event -> {
            logger.debug("action on bankNameFld value=[{}]",
                         bankNameFld.getText());
            saveFieldsToTemplate();
        });
        controller.bankAccountFld.setOnAction(event -> {
            logger.debug("action on bankAccountFld value=[{}]",
                         bankAccountFld.getText());
            saveFieldsToTemplate();
        });
        controller.bankRoutingFld.setOnAction(event -> {
            logger.debug("action on bankNameFld value=[{}]",
                         bankRoutingFld.getText());
            saveFieldsToTemplate();
        });
        controller.bankFractionalFld.setOnAction(event -> {
            logger.debug("action on bankNameFld value=[{}]",
                         bankFractionalFld.getText());
            saveFieldsToTemplate();
        });
        // The check box reacts to every change, not only to Enter, because it switches which check
        // body items fillTemplate draws.
        controller.printMicrLineBox.selectedProperty().addListener((obs, old, flag) -> {
            logger.debug("action on printMicrLineBox value=[{}]",
                         printMicrLineBox.isSelected());
            saveFieldsToTemplate();
        });
        controller.checkPositionChoice.getItems().addAll("top", "bottom");
        // Switching position: with no template yet, a null choice or an unchanged position, it
        // returns early. Otherwise the current template is stashed under its old position and
        // replaced by the stashed template for the new position, or by a fresh default that
        // inherits the signature file name. The on-screen bank values then overwrite the incoming
        // template, and rebuildDocument reloads CHKITEM from it.
        controller.checkPositionChoice.getSelectionModel().selectedItemProperty().addListener((obs, old, curr) -> {
            String newPosition = curr;
            if (template==null || 
                newPosition==null || 
                newPosition.equalsIgnoreCase(template.getPosition())) {
                return;
            }
            logger.debug("selected position: {}", newPosition);
            
            if ("top".equalsIgnoreCase(template.getPosition())) {
                topTemplate = template;
                if (bottomTemplate!=null)
                    template = bottomTemplate;
                else {
                    template = PaycheckTemplateHelper.getInstance().createDefaultTemplateBottom();
                    template.setSignatureFileName(topTemplate.getSignatureFileName());
                    
                }
                // Scrolls to the bottom of the page, where the bottom check sits; the other branch
                // scrolls to the top.
                scrollPane.setVvalue(1.0);
                
            } else {
                bottomTemplate = template;
                if (topTemplate!=null)
                    template = topTemplate;
                else {
                    template = PaycheckTemplateHelper.getInstance().createDefaultTemplateTop();
                    template.setSignatureFileName(bottomTemplate.getSignatureFileName());
                }
                scrollPane.setVvalue(0.0);

            }
            
            // Bank details carry over between positions, so the values on screen replace those
            // stored in the incoming template.
            template.setPosition(checkPositionChoice.getValue());
            template.setBank(bankNameFld.getText());
            template.setAccountNo(bankAccountFld.getText());
            template.setRoutingNo(bankRoutingFld.getText());
            template.setFractional(bankFractionalFld.getText());
            template.setPrintMICR(printMicrLineBox.isSelected());
            // This needs a full rebuild rather than a refresh, because the item positions come
            // from the newly selected template.
            rebuildDocument();
        });
        controller.previewView.setFocusTraversable(true);
        controller.previewView.setOnMouseClicked(event ->{
            // Example: at zoom 2.0, a click at (200, 300) maps to PDF (100, 792 - 150) = (100,
            // 642).
            double xPdf = event.getX()/zoom;
            // for ImageView, top-left is the origin with y point down
            // for PDF, bottom-left is the origin with y point up
            double yPdf = pageHeight - event.getY()/zoom;
            logger.debug("mouse position: (" + event.getX() + ", " + event.getY() + ") zoom=" + zoom +
                          "PDF coordinates: (" + xPdf + ", " + yPdf + ")");
            // Truncates to one decimal place, so 642.37 shows as 642.3.
            posLbl.setText("(" + (int)(xPdf*10)/10.0 + ", " + (int)(yPdf*10)/10.0 + ")");
            // Where item boxes overlap, the first match in this order wins. The signature is
            // selectable only while an image file is loaded, and a click on empty space clears the
            // selection.
            if (CHKITEM.ADDRESS.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.ADDRESS;
            else if (CHKITEM.AMTLINE.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.AMTLINE;
            else if (CHKITEM.NAME.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.NAME;
            else if (CHKITEM.NETPAY.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.NETPAY;
            else if (CHKITEM.PAYDATE.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.PAYDATE;
            else if (CHKITEM.PAYPERIOD.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.PAYPERIOD;
            else if (CHKITEM.DOLLARS.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.DOLLARS;
            else if (CHKITEM.DOLLARSIGN.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.DOLLARSIGN;
            else if (CHKITEM.BANK.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.BANK;
            else if (CHKITEM.FRACTIONAL.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.FRACTIONAL;
            else if (CHKITEM.PAYTOTHEORDER.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.PAYTOTHEORDER;
            else if (CHKITEM.VOIDLINE.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.VOIDLINE;
            else if (CHKITEM.SIGNLINE.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.SIGNLINE;
            else if (CHKITEM.MEMO.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.MEMO;
            else if (CHKITEM.PAYER.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.PAYER;
            else if (CHKITEM.PAYERADDR.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.PAYERADDR;
            else if (CHKITEM.MICR.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.MICR;
            else if (CHKITEM.CHECKNO.isInside(xPdf, yPdf))
                selectedItem = CHKITEM.CHECKNO;
            else if (CHKITEM.SIGNATURE.isInside(xPdf, yPdf) && 
                     signatureFile != null)
                selectedItem = CHKITEM.SIGNATURE;
            else
                selectedItem = CHKITEM.NONE;
            // Redraws so the new selection outline appears.
            refreshPreview();
        });
        
        controller.pg.setPageFactory(param -> {
            return previewView;
        });
        // The template is assigned before the position is selected, so when its stored position is
        // top or bottom the selection listener finds it unchanged and returns without swapping.
        template = PaycheckTemplateHelper.getInstance().readPaycheckTemplate();
        logger.debug("template: {}", template);
        // Any stored position other than top, compared case-insensitively, selects bottom.
        checkPositionChoice.getSelectionModel().select("top".equalsIgnoreCase(template.getPosition()) ? 0 : 1);
        // top pos=0, bottom pos=1; 
        scrollPane.setVvalue("top".equalsIgnoreCase(template.getPosition()) ? 0.0 : 1.0);
        // These setters run before rebuildDocument, so any listener they fire reaches
        // refreshPreview while pdfModel is still null and returns without drawing.
        bankNameFld.setText(template.getBank());
        bankAccountFld.setText(template.getAccountNo());
        bankRoutingFld.setText(template.getRoutingNo());
        bankFractionalFld.setText(template.getFractional());
        printMicrLineBox.setSelected(template.isPrintMICR());
        // A stored signature path is kept only if the file still exists and is readable; otherwise
        // the signature is treated as absent and the size fields stay disabled.
        if (!Utils.isEmpty(template.getSignatureFileName())) {
            signatureFile = new File(template.getSignatureFileName());    
            if (signatureFile.exists() && signatureFile.canRead()) {
                signatureFileName.setValue(template.getSignatureFileName());
                signatureWidthFld.setText("" + template.getSignatureWidth());
                signatureHeightFld.setText("" + template.getSignatureHeight());
            } else {
                signatureFile = null;
                signatureFileName.setValue(null);
            }
        } else {
            signatureFile = null;
            signatureFileName.setValue(null);
        }
        
        // sample paycheck values for the preview
        int year = Consts.taxyear;
        // Fixed sample paycheck: net pay 300.05 at scale 2, a period running from 1 to 7 January
        // of the configured tax year, paid on the 7th, and check number 1131.
        paycheckDao = new PaycheckDao();
        paycheckDao.setEmployeeId(100100);
        paycheckDao.setNetPay(BigDecimal.valueOf(300.05).setScale(2, RoundingMode.HALF_UP));
        paycheckDao.setPayDate(LocalDate.of(year, 1, 7));
        paycheckDao.setBeginDate(LocalDate.of(year, 1, 1));
        paycheckDao.setEndDate(LocalDate.of(year, 1, 7));
        paycheckDao.setCheckNumber(1131);
        // Fixed sample payee with placeholder name and address lines for the preview text.
        employeeDao = new EmployeeDao();
        employeeDao.setFirstName("JOHN");
        employeeDao.setLastName("DOE");
        employeeDao.setAddress1("Address Line One");
        employeeDao.setAddress2("Address Line Two");
        employeeDao.setCity("City");
        employeeDao.setState("State");
        employeeDao.setZipCode("10000-0000");
        
        // Must follow the stage assignment above, because refreshPreview logs the stage bounds.
        rebuildDocument();
        stage.setTitle("Paycheck Layout Setup");
        UiService.getInstance().setChildWindowPosition2(stage);
    }
    
    /**
     * Replaces the preview document. It closes the old one, has PaycheckTemplateHelper.setCHKITEM
     * set up the CHKITEM items from the template, sample data and new document, then adds one
     * blank page. On an IOException it alerts and returns without adding that page or drawing.
     */
    private void rebuildDocument() {
        if (pdfModel!=null) {
            pdfModel.closeDocument();
        }
        pdfModel = new PdfModel();
        PDDocument document = pdfModel.getDocument();
        try {
            PaycheckTemplateHelper.getInstance().setCHKITEM(template, employeeDao, paycheckDao, document);
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
            UiService.alert("Internal Error", "An unknown error occurred while initializing the paycheck layout setup screen");
            return;
        }
        // This blank page is the one refreshPreview removes, which keeps the document at exactly
        // one page after each redraw.
        PDPage page = new PDPage();
        document.addPage(page);
        refreshPreview();
    }
    
    /**
     * Copies the position choice, bank fields and MICR flag into the template, then redraws; the
     * CHKITEM positions are untouched.
     */
    private void saveFieldsToTemplate() {
        template.setPosition(checkPositionChoice.getValue());
        template.setAccountNo(bankAccountFld.getText());
        template.setBank(bankNameFld.getText());
        template.setRoutingNo(bankRoutingFld.getText());
        template.setFractional(bankFractionalFld.getText());
        template.setPrintMICR(printMicrLineBox.isSelected());
        refreshPreview();
    }

    /**
     * Parses both size fields and returns if either fails to parse. Each value applies only if it
     * lies strictly between 0 and 100, and the box adds the padding on both sides, so a width of
     * 60 sets rect.w to 60 plus twice the padding. An out-of-range value leaves that dimension as
     * it was.
     */
    private void applySignatureSize() {
        BigDecimal newWidth = Utils.stringToBigDecimal(signatureWidthFld.getText());
        BigDecimal newHeight = Utils.stringToBigDecimal(signatureHeightFld.getText());
        if ((newWidth==null) || newHeight==null) {
            return;
        }
        if (newWidth.floatValue() > 0 && newWidth.floatValue() < 100) {
            CHKITEM.SIGNATURE.rect.w = newWidth.floatValue() + 2*CHKITEM.SIGNATURE.padding;
        }
        if (newHeight.floatValue() > 0 && newHeight.floatValue() < 100) {
            CHKITEM.SIGNATURE.rect.h = newHeight.floatValue() + 2*CHKITEM.SIGNATURE.padding;
        }
        refreshPreview();
    }
    
    /**
     * Redraws the preview. It appends a new page at index 1 with the background, items, signature
     * and selection, then removes the old page at index 0, so the new page becomes index 0 and is
     * rendered at the current zoom. If filling fails, the error is logged and the page is still
     * swapped in and rendered.
     */
    private void refreshPreview() {
        if (pdfModel==null) {
            return;
        }
        PDPage newPage = createPageWithImage();
        pdfModel.getDocument().addPage(newPage);
        try {
            fillTemplate(newPage);
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
        }
        pdfModel.getDocument().removePage(0);

        Image fxImage = pdfModel.getImage(0, zoom);
        logger.debug("image size: width=" + fxImage.getWidth() + 
                      " height=" + fxImage.getHeight() +
                      " zoom=" + zoom);
        previewView.setImage(fxImage);
        logger.debug("stage: x={} y={}, width={} height={}",
                      stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
    }
    
    /**
     * Returns a page at PDPage's default Letter size, with any loaded background stretched over
     * the whole media box; with no background, or if drawing fails, the page is blank.
     */
    private PDPage createPageWithImage() {
        PDPage page = new PDPage();
        if (pageImage == null) {
            return page;
        }
        try {
            // draw the loaded check image as the page background
            PDImageXObject existingImage = LosslessFactory.createFromImage(pdfModel.getDocument(), pageImage);
            PDPageContentStream contentStream = new PDPageContentStream(pdfModel.getDocument(), page);
            contentStream.drawImage(existingImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
            contentStream.close();
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
        }
        return page;
      }
    
    /**
     * Opens the stream in append mode so the drawing lands over the background, uncompressed, with
     * blue fill for text and red stroke. The six paystub items always print, and the other check
     * body items only print when MICR printing is on. The signature goes before the selection so
     * the outline stays visible over it, and the stream must be closed before the page is
     * rendered.
     */
    private void fillTemplate(PDPage page) throws IOException {
        contentStream = new PDPageContentStream(pdfModel.getDocument(), page, AppendMode.APPEND, false);
        contentStream.setNonStrokingColor(Color.BLUE);
        contentStream.setStrokingColor(Color.RED);

        CHKITEM.PAYDATE.printl(contentStream);
        CHKITEM.NAME.printl(contentStream);
        CHKITEM.NETPAY.printl(contentStream);
        CHKITEM.AMTLINE.printl(contentStream);
        CHKITEM.PAYPERIOD.printl(contentStream);
        CHKITEM.ADDRESS.printl(contentStream);
        if (template.isPrintMICR()) {
            CHKITEM.DOLLARSIGN.printl(contentStream);
            CHKITEM.DOLLARS.printl(contentStream);
            CHKITEM.BANK.printl(contentStream);
            CHKITEM.FRACTIONAL.printl(contentStream);
            CHKITEM.PAYER.printl(contentStream);
            CHKITEM.PAYERADDR.printc(contentStream);
            CHKITEM.CHECKNO.printl(contentStream);
            CHKITEM.PAYTOTHEORDER.printl(contentStream);
            CHKITEM.VOIDLINE.printl(contentStream);
            CHKITEM.MEMO.printl(contentStream);
            CHKITEM.SIGNLINE.printl(contentStream);
            // The signature line is stroked black over 200 points, then red is restored for the
            // MICR item and the selection outline.
            contentStream.setStrokingColor(Color.BLACK);
            CHKITEM.SIGNLINE.lineoverc(contentStream, 200f);
            contentStream.setStrokingColor(Color.RED);
            CHKITEM.MICR.printl(contentStream);
        }
        
        drawSignature(contentStream);        
        drawSelection(contentStream);        

        contentStream.close();
        logger.debug("template check filled");
    }

    /**
     * Outlines the selected item's hit box in PDF coordinates, using the stroke color fillTemplate
     * left set, which is red.
     */
    private void drawSelection(PDPageContentStream cs) throws IOException {
        if (selectedItem==CHKITEM.NONE) {
            return;
        }
        cs.addRect(selectedItem.rect.x, selectedItem.rect.y,
                           selectedItem.rect.w, selectedItem.rect.h);
        cs.stroke();
    }
    
    /**
     * Draws the signature image into CHKITEM.SIGNATURE.rect. If the file has gone missing or
     * become unreadable since it was chosen, the signature is dropped; clearing the name property
     * also resets the button text and disables the size fields.
     */
    private void drawSignature(PDPageContentStream cs) throws IOException {
        if (signatureFile == null || 
            !signatureFile.exists() || 
            !signatureFile.canRead()) {
            if (signatureFile != null)
                signatureFileName.setValue(null);
            signatureFile = null;
            return;
        }
        logger.debug("signature: x={} y={}, width={} height={}",
                      CHKITEM.SIGNATURE.rect.x, CHKITEM.SIGNATURE.rect.y,
                      CHKITEM.SIGNATURE.rect.w, CHKITEM.SIGNATURE.rect.h);
        // Re-reads the image from disk on every redraw, detecting its format from the file content
        // rather than the extension.
        cs.drawImage(
                PDImageXObject.createFromFileByContent(signatureFile, pdfModel.getDocument()), 
                CHKITEM.SIGNATURE.rect.x, 
                CHKITEM.SIGNATURE.rect.y,
                CHKITEM.SIGNATURE.rect.w, 
                CHKITEM.SIGNATURE.rect.h);
    }

    /**
     * Moves the selected item one point up. PDF y grows upward, so up adds to y, and both the
     * anchor and the hit box move so that clicks still find the item.
     */
    @FXML
    void onUpBtnClicked(MouseEvent event) {
        if (selectedItem==CHKITEM.NONE) {
            return;
        }
        selectedItem.y += 1.0f;
        selectedItem.rect.y += 1.0f;
        refreshPreview();
    }

    /**
     * Moves one point down, mirroring onUpBtnClicked.
     */
    @FXML
    void onDownBtnClicked(MouseEvent event) {
        if (selectedItem==CHKITEM.NONE) {
            return;
        }
        selectedItem.y -= 1.0f;
        selectedItem.rect.y -= 1.0f;
        refreshPreview();
    }
    
    /**
     * Moves one point left; x decreases leftward in both preview and PDF space.
     */
    @FXML
    void onLeftBtnClicked(MouseEvent event) {
        if (selectedItem==CHKITEM.NONE) {
            return;
        }
        selectedItem.x -= 1.0f;
        selectedItem.rect.x -= 1.0f;
        refreshPreview();
    }

    @FXML
    void onRightBtnClicked(MouseEvent event) {
        if (selectedItem==CHKITEM.NONE) {
            return;
        }
        selectedItem.x += 1.0f;
        selectedItem.rect.x += 1.0f;
        refreshPreview();
    }

    /**
     * Loads a background for the preview, with the chooser opening in the company's workspace
     * folder when that folder exists. A PDF has its first page rendered, then rescaled to 612 by
     * 792 unless it already has that size. An image file is always redrawn at that size with
     * alpha. An unknown type raises an alert and keeps the previous background, and the preview is
     * redrawn in every case.
     */
    @FXML
    void onLoadImageBtnClicked(MouseEvent event) {
        FileChooser fc = new FileChooser();
        fc.setTitle("Paycheck Image File");
        File dir = new File(UserSettings.getInstance().getWorkspaceDir() + 
                            File.separator + 
                            GLB.COMPANY.getCompanyName());
        if (dir.isDirectory()) {
            fc.setInitialDirectory(dir);
        }
        File file = fc.showOpenDialog(null);
        if (file==null || !file.exists()) {
            return;
        }
        try {
            // probeContentType can return null when the type cannot be detected, and that case
            // falls through to the alert.
            String fileType = Files.probeContentType(file.toPath());
            logger.debug("file: {} type: {}", file.getAbsolutePath(), fileType);
            if (fileType!=null && 
                fileType.contains("application/pdf")) {
                // This local model only reads the chosen file; it shadows the preview document
                // field, which stays untouched.
                PdfModel pdfModel = new PdfModel(file);
                BufferedImage bi = pdfModel.getBufferedImage(0);
                // A null render clears the background.
                if (bi==null) {
                    pageImage = null;
                } else if (bi.getWidth() != pageWidth || 
                           bi.getHeight() != pageHeight) {
                    BufferedImage resized = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2 = resized.createGraphics();
                    g2.drawImage(bi, 0, 0, pageWidth, pageHeight, null);
                    pageImage = resized;
                } else {
                    pageImage = bi;
                }
            } else if (fileType!=null && 
                       fileType.contains("image/")) {
                BufferedImage bi = ImageIO.read(file);
                pageImage = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = pageImage.createGraphics();
                g2.drawImage(bi, 0, 0, pageWidth, pageHeight, null);
                g2.dispose();
            } else {
                UiService.alert("file type not recognized: " + fileType, 
                                "It should be either a pdf file or an image file of common format, e.g. jpg or png");
            }
         } catch (IOException e) {
             logger.error("Exception Caught reading image file:", e);
         }
        refreshPreview();
    }
 
    /**
     * Acts as a toggle. With a signature loaded, it removes it, clears a signature selection and
     * redraws. Otherwise it offers a chooser that accepts only image types, stores the absolute
     * path in both the property and the template, and fills the size fields from the template's
     * stored width and height.
     */
    @FXML
    void onSignatureBtnClicked(MouseEvent event) {
        if (signatureFile != null) {
            signatureFile = null;
            signatureFileName.setValue(null);
            if (selectedItem==CHKITEM.SIGNATURE)
                selectedItem = CHKITEM.NONE;
            refreshPreview();
            return;
        }
        FileChooser fc = new FileChooser();
        fc.setTitle("Paycheck Signature Image File");
        File dir = new File(UserSettings.getInstance().getWorkspaceDir() + 
                            File.separator + 
                            GLB.COMPANY.getCompanyName());
        if (dir.isDirectory()) {
            fc.setInitialDirectory(dir);
        }
        File file = fc.showOpenDialog(null);
        if (file==null || 
            !file.exists())
            return;
        try {
            String fileType = Files.probeContentType(file.toPath());
            logger.debug("file: {} type: {}", file.getAbsolutePath(), fileType);
            if (fileType!=null && 
                    fileType.contains("image/")) {
                signatureFile = file;
                signatureFileName.setValue(signatureFile.getAbsolutePath());
                template.setSignatureFileName(signatureFile.getAbsolutePath());
                signatureWidthFld.setText("" + template.getSignatureWidth());
                signatureHeightFld.setText("" + template.getSignatureHeight());
            } else {
                UiService.alert("file type not recognized: " + fileType, 
                                "It should be an image file of common format, e.g. jpg or png");
            }
         } catch (IOException e) {
             logger.error("Exception Caught reading image file:", e);
         }
        refreshPreview();
    }
    
    /**
     * Each step scales by 1.1, so two zoom-ins give 1.21; zooming out divides by the same factor,
     * returning near 1.0 apart from float rounding.
     */
    @FXML
    void onZoomInBtnClicked(MouseEvent event) {
        zoom = zoom * 1.1f;
        refreshPreview();
    }

    @FXML
    void onZoomOutBtnClicked(MouseEvent event) {
        zoom = zoom / 1.1f;
        refreshPreview();
    }
    
    /**
     * Arrow-key counterpart of the four move buttons, moving one point per press. It does nothing
     * without a selection, and only consumes arrow keys, so other keys still reach their targets.
     */
    void moveSelectedItem(KeyEvent event) {
        if (selectedItem == CHKITEM.NONE) {
            return;
        }
        if (event.getCode()==KeyCode.UP) {
            selectedItem.y += 1;
            selectedItem.rect.y += 1;
        } else if (event.getCode()==KeyCode.DOWN) {
            selectedItem.y -= 1;
            selectedItem.rect.y -= 1;
        } else if (event.getCode()==KeyCode.LEFT) {
            selectedItem.x -= 1;
            selectedItem.rect.x -= 1;
        } else if (event.getCode()==KeyCode.RIGHT) {
            selectedItem.x += 1;
            selectedItem.rect.x += 1;
        } else {
            return;
        }
        refreshPreview();
        event.consume();
    }
    
    /**
     * Closes the preview document, then copies every CHKITEM anchor back into the template. The
     * signature is taken from its rect, whose size includes the padding added by
     * applySignatureSize. The form values are copied again, so edits never confirmed with Enter
     * are kept. Only the template for the current position is saved, not a stashed template for
     * the other position.
     */
    @Override
    public void saveChanges() {
        pdfModel.closeDocument();
        template.setAddressX(CHKITEM.ADDRESS.x);
        template.setAddressY(CHKITEM.ADDRESS.y);
        template.setAmtLineX(CHKITEM.AMTLINE.x);
        template.setAmtLineY(CHKITEM.AMTLINE.y);
        template.setNameX(CHKITEM.NAME.x);
        template.setNameY(CHKITEM.NAME.y);
        template.setNetPayX(CHKITEM.NETPAY.x);
        template.setNetPayY(CHKITEM.NETPAY.y);
        template.setPayDateX(CHKITEM.PAYDATE.x);
        template.setPayDateY(CHKITEM.PAYDATE.y);
        template.setPayPeriodX(CHKITEM.PAYPERIOD.x);
        template.setPayPeriodY(CHKITEM.PAYPERIOD.y);
        // A signature that was removed or found missing is saved as null.
        if (signatureFile!=null)
            template.setSignatureFileName(signatureFile.getAbsolutePath());
        else
            template.setSignatureFileName(null);
        template.setSignatureX(CHKITEM.SIGNATURE.rect.x);
        template.setSignatureY(CHKITEM.SIGNATURE.rect.y);
        template.setSignatureHeight(CHKITEM.SIGNATURE.rect.h);
        template.setSignatureWidth(CHKITEM.SIGNATURE.rect.w);
        template.setPayerX(CHKITEM.PAYER.x);
        template.setPayerY(CHKITEM.PAYER.y);
        template.setBankX(CHKITEM.BANK.x);
        template.setBankY(CHKITEM.BANK.y);
        template.setPayToTheOrderX(CHKITEM.PAYTOTHEORDER.x);
        template.setPayToTheOrderY(CHKITEM.PAYTOTHEORDER.y);
        template.setVoidLineX(CHKITEM.VOIDLINE.x);
        template.setVoidLineY(CHKITEM.VOIDLINE.y);
        template.setSignLineX(CHKITEM.SIGNLINE.x);
        template.setSignLineY(CHKITEM.SIGNLINE.y);
        template.setMemoX(CHKITEM.MEMO.x);
        template.setMemoY(CHKITEM.MEMO.y);
        template.setCheckNoX(CHKITEM.CHECKNO.x);
        template.setCheckNoY(CHKITEM.CHECKNO.y);
        template.setMicrX(CHKITEM.MICR.x);
        template.setMicrY(CHKITEM.MICR.y);
        template.setDollarSignX(CHKITEM.DOLLARSIGN.x);
        template.setDollarSignY(CHKITEM.DOLLARSIGN.y);
        template.setDollarsX(CHKITEM.DOLLARS.x);
        template.setDollarsY(CHKITEM.DOLLARS.y);
        template.setFractionalX(CHKITEM.FRACTIONAL.x);
        template.setFractionalY(CHKITEM.FRACTIONAL.y);
        template.setPayerAddrX(CHKITEM.PAYERADDR.x);
        template.setPayerAddrY(CHKITEM.PAYERADDR.y);
        template.setPosition(checkPositionChoice.getValue());
        template.setBank(bankNameFld.getText());
        template.setAccountNo(bankAccountFld.getText());
        template.setRoutingNo(bankRoutingFld.getText());
        template.setFractional(bankFractionalFld.getText());
        template.setPrintMICR(printMicrLineBox.isSelected());
        PaycheckTemplateHelper.getInstance().savePaycheckTemplate(this.template);
    }
    
    /**
     * Closes the document if one was built; the template is not saved, and CHKITEM is not reset
     * here.
     */
    @Override
    public void cancel() {
        logger.debug("user cancel setup......");
        if (pdfModel != null) {
            logger.debug("closing pdf document");
            pdfModel.closeDocument();
        }
    }
}
