/*
 * Builds a deposit requirement PDF report for a chosen date range and shows it in a scrollable
 * pane. The user can regenerate, print, zoom and save it. Every new report goes through
 * refreshReport: it closes the current document, builds a new one from the two date pickers and
 * the additional-deposit text, renders page 0 as an image and swaps that image into imagePane.
 * Refresh, zoom, print and save all share the inherited document field, and scale carries the
 * fit-to-pane factor from a refresh into later zoom steps. The chosen range is kept in static
 * fields, so a window opened later starts on the last range used.
 */
package view.report;

import base.Consts;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.report.PdfReportDepositRequirement;

import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class ReportDepositRequirementWinController extends AbstractDocumentWin {
    private static Logger logger = LogManager.getLogger(ReportDepositRequirementWinController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private AnchorPane depositRequirementPane;

    @FXML
    private DatePicker startDate;

    @FXML
    private DatePicker endDate;

    @FXML
    private TextField additionalDepositField;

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
     * Holds the rendered page; a new one is created on every refresh or zoom rather than updated
     * in place.
     */
    private ImageView imageView;

    /**
     * Render scale of page 0. refreshReport resets it to 1.0 and may raise it to fit the pane, and
     * each zoom multiplies it further.
     */
    private float scale = 1.0f;

    /**
     * Static so the range outlives the window: the date listeners overwrite both fields and
     * initialize seeds the pickers from them. They start as the first and last day of
     * Consts.taxyear.
     */
    private static LocalDate defaultStartDate = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
    private static LocalDate defaultEndDate = Utils.stringToLocalDate("12/31/" + Consts.taxyear);

    @FXML
    void onClickGenerateReportButton(MouseEvent event) {
        refreshReport();
    }

    @FXML
    void onClickPrintReportButton(MouseEvent event) {
        // Only logs the layout sizes; printing itself is left to the inherited printDocument.
        logger.info("height:" + depositRequirementPane.getHeight());
        logger.info("imagePane width:" + imagePane.getWidth() + ", height:" + imagePane.getHeight());
        logger.info("HBox width:" + hbox.getWidth() + ", height:" + hbox.getHeight());
        logger.info("ScrollPane width:" + spane.getWidth() + ", height:" + spane.getHeight());
        printDocument();
    }
    @FXML
    void onClickSaveReportButton(MouseEvent event) {
        saveReport();
    }

    @FXML
    void initialize() {
        assert depositRequirementPane != null : "fx:id=\"depositRequirementPane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert spane != null : "fx:id=\"spane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert hbox != null : "fx:id=\"hbox\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert imagePane != null : "fx:id=\"imagePane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert additionalDepositField != null : "fx:id=\"additionalDepositField\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";

        ReportDepositRequirementWinController controller = this;

        // The pickers are seeded before the listeners are attached, so these calls trigger no
        // refresh; the single initial refresh comes at the end of initialize.
        startDate.setValue(defaultStartDate);
        endDate.setValue(defaultEndDate);

        // A real change of start date, with an end date present, stores both values as the new
        // defaults and regenerates. A cleared picker (null) or the same date again does nothing.
        startDate.valueProperty().addListener((obs, oldDate, newDate) -> {
            if (newDate != null && (oldDate == null || !newDate.equals(oldDate))) {
                if (controller.endDate.getValue() != null) {
                    defaultStartDate = newDate;
                    defaultEndDate = controller.endDate.getValue();
                    refreshReport();
                }
            }
        });

        // Mirror of the start listener, so a change to either picker becomes the range the next
        // window opens with.
        endDate.valueProperty().addListener((obs, oldDate, newDate) -> {
            if (newDate != null && (oldDate == null || !newDate.equals(oldDate))) {
                if (controller.startDate.getValue() != null) {
                    defaultStartDate = controller.startDate.getValue();
                    defaultEndDate = newDate;
                    refreshReport();
                }
            }
        });

        refreshReport();
    }


    private void refreshReport() {
        // Both dates are required; with either one missing, the current report stays on screen and
        // only a warning is logged.
        if (startDate.getValue() == null || endDate.getValue() == null) {
            logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
            return;
        }

        // The previous document is closed before a new one is assigned to the shared document
        // field.
        closeDocument();

        // The additional-deposit text is passed unparsed as the report's notes argument.
        String notes = additionalDepositField.getText();

        PdfReportDepositRequirement depositRequirementReport = new PdfReportDepositRequirement();
        try {
            // On IOException the method returns before touching imagePane, so the image shown
            // before stays visible.
            document = depositRequirementReport.generateReport(startDate.getValue(), endDate.getValue(), notes);
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
            return;
        }

        logger.info("depositRequirementPane width:" + depositRequirementPane.getWidth() + ", height:" + depositRequirementPane.getHeight());

        // Only the first page is displayed in this window.
        Image image = document.getImage(0);

        // scale up to the pane height
        scale = 1.0f;
        // Scaling here only enlarges: a page shorter than the pane is re-rendered so its height
        // matches the pane. For example, a 600-pixel page in a 900-pixel pane gives scale 1.5. A
        // taller page keeps scale 1.0.
        if (image.getHeight() < depositRequirementPane.getHeight()) {
            scale = (float) (scale * depositRequirementPane.getHeight() / image.getHeight());
            image = document.getImage(0, scale);
        }

        imageView = new ImageView(image);
        // imagePane is expected to hold only the report image at index 0; removing it first keeps
        // one image instead of a growing stack.
        if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
            imagePane.getChildren().remove(0);
        }
        imagePane.getChildren().add(imageView);

        logger.info("image width:" + image.getWidth() + ", height:" + image.getHeight() + ", scale=" + scale);

    }

    private void saveReport() {
        String company = GLB.COMPANY.getCompanyName();
        // Slashes in the end-date text are turned into dashes so the date can sit inside a file
        // name.
        String defaultFileName = company + "-Deposit Requirement-" + Utils.localDateToString(endDate.getValue()).replaceAll("/", "-");
        String workspaceDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + company + File.separator + "Reports";

        // The company's Reports folder under the workspace is created if absent so the save dialog
        // can open there.
        File dir = new File(workspaceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = UiHelper.promptFileNameToSave(workspaceDir, defaultFileName, "PDF Document (*.pdf)", "*.pdf");
        // A cancelled or empty file name, or no generated document, means nothing is written.
        if (fileName != null && !fileName.isEmpty() && document != null) {
            document.saveDocumentAs(new File(fileName));
        }

    }

    @Override
    public void zoomDocumentView(float scaleFactor) {

        if (document == null)
            return;

        // Zero or negative factors are ignored, since they would make the scale zero or negative.
        if (scaleFactor <= 0) {
            return;
        }

        // Zoom compounds on the current scale, including any fit-to-pane factor from the last
        // refresh: 1.5 zoomed by 1.2 renders at 1.8.
        scale *= scaleFactor;

        logger.info("depositRequirementPane width:" + depositRequirementPane.getWidth() + ", height:" + depositRequirementPane.getHeight());

        Image image = document.getImage(0, scale);
        imageView = new ImageView(image);
        if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
            imagePane.getChildren().remove(0);
        }
        imagePane.getChildren().add(imageView);

        logger.info("image width:" + image.getWidth() + ", height:" + image.getHeight() + ", scale=" + scale);
    }

    @Override
    public void exportPdfDocument() {
        // Toolbar PDF export opens the same save dialog as the save button.
        saveReport();
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine toolbar flags; only positions 0, 1, 4 and 5 are enabled here.
        boolean[] controls = new boolean[] {
                true, true,
                false, false, true,
                true, false,
                false, false,
        };
        return controls;
    }

}
