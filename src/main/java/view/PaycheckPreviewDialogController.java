/*
 * Previews a paycheck PDF one page at a time in a Pagination, with a page-number combo box, zoom,
 * keyboard paging, save-as and print. initDialog must run first, with a CheckPreviewEditModel,
 * because it stores the edit and PDF models that the other handlers read. It also fills the combo
 * box and wires the listeners. The combo box holds 1-based page numbers while the Pagination uses
 * 0-based indices, and every handler converts between the two. saveChanges closes the PDF when the
 * dialog ends.
 */
package view;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import model.CheckPreviewEditModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

public class PaycheckPreviewDialogController implements IEditDialog {
    private static Logger logger = LogManager.getLogger(PaycheckPreviewDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane paycheckPreviewPane;

    @FXML
    private ScrollPane scrollPane;

    @FXML
    private Pagination pg;

    @FXML
    private ComboBox<Integer> pageBox;

    @FXML
    private Label pages;

    /**
     * Set only by initDialog; the handlers that use these assume it has run.
     */
    private CheckPreviewEditModel editModel = null;
    private PdfModel pdfModel = null;
    private int pageCount = 0;
    /**
     * Scale passed to pdfModel.getImage, multiplied or divided by 1.1 per zoom click.
     */
    private float zoom = 1f;

    @FXML
    void onDownBtnClicked(MouseEvent event) {
        int i = pg.getCurrentPageIndex();

        // Stops at the last index, pageCount - 1. The combo box is set to the next index plus one
        // to show the 1-based number.
        if (i < (pageCount - 1)) {
            pg.setCurrentPageIndex(i + 1);
            pageBox.setValue((i + 1) + 1);
        }
    }

    @FXML
    void onUpBtnClicked(MouseEvent event) {
        int i = pg.getCurrentPageIndex();

        if (i > 0) {
            pg.setCurrentPageIndex(i - 1);
            pageBox.setValue((i - 1) + 1);
        }
    }

    @FXML
    void onZoomInBtnClicked(MouseEvent event) {
        // Three zoom-in clicks give 1.1 × 1.1 × 1.1 ≈ 1.331. Zooming out divides by the same
        // factor, so the scale returns to about where it was.
        zoom = zoom * (float)1.1;
        logger.info("zoom=" + zoom);

        // The factory is installed again so the pages are rebuilt. The lambda reads the zoom field
        // at the moment a page is created.
        pg.setPageFactory((pageIndex) -> new ImageView(pdfModel.getImage(pageIndex, zoom)));
    }

    @FXML
    void onZoomOutBtnClicked(MouseEvent event) {
        zoom = zoom / (float)1.1;
        logger.info("zoom=" + zoom);
        pg.setPageFactory((pageIndex) -> new ImageView(pdfModel.getImage(pageIndex, zoom)));
    }

    @FXML
    void onSaveBtnClicked(MouseEvent event) {
        String companyName = GLB.COMPANY.getCompanyName();
        DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("MM.yyyy");
        LocalDate date = LocalDate.now();

        // Without a pay date, today's date is used for both the file name and the folder.
        if (editModel.getPayDate() != null) {
            date = editModel.getPayDate();
        }

        // The default name takes the form <company>-<yyyy-MM-dd>, with -<net pay choice> appended
        // when that choice is not empty.
        String defaultName = companyName + "-" + date.format(formatter1);

        if (!Utils.isEmpty(editModel.getNetPayChoice())) {
            defaultName = defaultName + "-" + editModel.getNetPayChoice();
        }

        // Suggested folder: <workspace>/<company>/Payroll/<MM.yyyy>. It is created first so the
        // file chooser can open in it.
        String initialDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName
                            + File.separator + "Payroll" + File.separator + date.format(formatter2);

        File f = new File(initialDir);

        if (!f.exists()) {
            f.mkdirs();
        }

        String saveAsFile = UiHelper.promptFileNameToSave(initialDir, defaultName, "PDF Document (*.pdf)", "*.pdf");

        // A null or empty result means the user cancelled, and nothing is written.
        if ((saveAsFile != null) && !saveAsFile.isEmpty()) {
            pdfModel.saveDocumentAs(new File(saveAsFile));
        }
    }

    @FXML
    void onPrintBtnClicked(MouseEvent event) {
        // Guards against printing before initDialog has supplied a document.
        if (pdfModel == null) {
            logger.info("nothing to print");
            return;
        }

        pdfModel.printDocument();
    }

    @FXML
    void onKeyPressed(KeyEvent event) {
        // The handlers ignore their event argument, so null is passed. Keys not listed fall
        // through and do nothing.
        switch (event.getCode()) {
            case UP :
            case PAGE_UP :
                onUpBtnClicked(null);
                break;
            case DOWN :
            case PAGE_DOWN :
                onDownBtnClicked(null);
                break;
        }
    }

    @FXML
    void initialize() {
        assert pageBox != null : "fx:id=\"pageBox\" was not injected: check your FXML file 'PaycheckPreviewDialog.fxml'.";
        assert pages != null : "fx:id=\"pages\" was not injected: check your FXML file 'PaycheckPreviewDialog.fxml'.";
        assert paycheckPreviewPane != null : "fx:id=\"paycheckPreviewPane\" was not injected: check your FXML file 'PaycheckPreviewDialog.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'PaycheckPreviewDialog.fxml'.";
        assert scrollPane != null : "fx:id=\"scrollPane\" was not injected: check your FXML file 'PaycheckPreviewDialog.fxml'.";
    }

    @Override
    public void initDialog(Object dialogModel) {
        // Any other model type leaves the dialog uninitialised.
        if (!(dialogModel instanceof CheckPreviewEditModel)) {
            return;
        }

        editModel = (CheckPreviewEditModel)dialogModel;
        pdfModel = editModel.getPdf();
        // The Pagination page count and the combo box items both come from this count.
        pageCount = pdfModel.numPages();

        pg.setPageCount(pageCount);
        pg.setPageFactory((pageIndex) -> new ImageView(pdfModel.getImage(pageIndex, zoom)));
        pageBox.hide();
        pageBox.getItems().clear();
        pageBox.setVisibleRowCount(10);

        // The items are page numbers 1 to pageCount; for 3 pages the items are 1, 2, 3.
        for (int x = 0; x < pageCount; x++) {
            pageBox.getItems().add(x + 1);
        }

        pageBox.setValue(1);
        pages.setText("/ " + pageCount);

        // Requires the dialog pane to be in a scene with a window already, otherwise getScene()
        // returns null here.
        logger.info("dialogpane class=" + paycheckPreviewPane.getScene().getWindow().getClass());

        Scene s = paycheckPreviewPane.getScene();

        // Keeps the scroll pane 40 pixels narrower and 100 pixels shorter than the scene as the
        // window is resized.
        s.widthProperty().addListener((observable, oldValue, newValue) -> {
            scrollPane.setPrefWidth(newValue.doubleValue() - 40);
        });
        s.heightProperty().addListener((observable, oldValue, newValue) -> {
            scrollPane.setPrefHeight(newValue.doubleValue() - 100);
        });
        ((Stage)s.getWindow()).setResizable(true);
        ((Stage)paycheckPreviewPane.getScene().getWindow()).setTitle("Paycheck Preview");

        // Page box selection handler.
        pageBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // A selection made before initDialog sets a document is ignored.
            if (pdfModel == null) {
                return;
            }

            // An index of -1 means the selection was cleared.
            if ((newValue == null) || (newValue.intValue() < 0)) {
                return;
            }

            int i;

            // Selecting the item at index 2 (value 3) shows page index 2. Setting the value again
            // keeps the combo box text in step with the page.
            if (((i = pageBox.getItems().get(newValue.intValue()) - 1) >= 0) && (i < pageCount)) {
                pg.setCurrentPageIndex(i);
                pageBox.setValue(i + 1);
            }
        });
    }

    /**
     * Closes the PDF; pdfModel remains referenced afterwards.
     */
    @Override
    public void saveChanges() {
        if (pdfModel != null) {
            pdfModel.closeDocument();
        }
    }
}
