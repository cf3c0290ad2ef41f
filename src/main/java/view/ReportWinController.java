/*
 * Lets the user pick one of six reports and drives whichever document pane is shown. Choosing a
 * report closes the current document and loads the matching FXML into reportMainPane through
 * UiService. The loaded object is then held as an IDocumentWin. Toolbar buttons and the page combo
 * box forward to that object and do nothing while it is null. updateToolbarState enables each
 * control from the boolean array the document returns.
 */
package view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportWinController {
    private static Logger logger = LogManager.getLogger(ReportWinController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private AnchorPane reportPane;

    @FXML
    private ComboBox<String> reportBox;

    @FXML
    private AnchorPane reportMainPane;

    @FXML
    private Button csvBtn;

    @FXML
    private Button excelBtn;

    @FXML
    private Button pdfBtn;

    @FXML
    private Button printBtn;

    @FXML
    private Button zoomInBtn;

    @FXML
    private Button zoomOutBtn;

    @FXML
    private Button upBtn;

    @FXML
    private Button downBtn;

    @FXML
    private ComboBox<Integer> pageBox;

    @FXML
    private Label pagesLbl;

    /**
     * Null while no report is loaded; each toolbar handler checks it.
     */
    private IDocumentWin documentWin = null;

    /**
     * Index i must match the i-th name added to reportBox in initialize, because the selected
     * index picks the path.
     */
    private String[] reportPaths = {
        "/view/fxml/report/ReportDepositRequirementPane.fxml",
        "/view/fxml/report/ReportPayrollSummaryPane.fxml",
        "/view/fxml/report/ReportTaxLiabilityPane.fxml",
        "/view/fxml/report/ReportPayrollByEmployeePane.fxml",
        "/view/fxml/report/ReportEmployeeSummaryPane.fxml",
        "/view/fxml/report/ReportEmployeeTaxSetupPane.fxml"
    };

    @FXML
    void onClickPrintButton(MouseEvent event) {
        if (documentWin != null) {
            documentWin.printDocument();
        }

    }

    @FXML
    void onClickZoomInButton(MouseEvent event) {
        if (documentWin != null) {
            // Each call scales the view by 1.1.
            documentWin.zoomDocumentView((float)1.1);
        }
    }

    @FXML
    void onClickZoomOutButton(MouseEvent event) {
        if (documentWin != null) {
            // 1 / 1.1 ≈ 0.909, the inverse of the zoom-in step, so one in and one out cancel out.
            documentWin.zoomDocumentView((float)(1d / 1.1));
        }

    }

    @FXML
    void onClickCsvButton(MouseEvent event) {
        if (documentWin != null) {
            documentWin.exportCsvDocument();
        }
    }

    @FXML
    void onClickExcelButton(MouseEvent event) {
        if (documentWin != null) {
            documentWin.exportExcelDocument();
        }
    }

    @FXML
    void onClickPdfButton(MouseEvent event) {
        if (documentWin != null) {
            documentWin.exportPdfDocument();
        }
    }

    @FXML
    void onClickUpButton(MouseEvent event) {
        if (documentWin == null) {
            return;
        }

        // The document returns its new 0-based page, which the combo box shows 1-based; page index
        // 4 appears as 5.
        int i = documentWin.pageUpDocument();
        pageBox.setValue(i + 1);
    }

    @FXML
    void onClickDownButton(MouseEvent event) {
        if (documentWin == null) {
            return;
        }

        int i = documentWin.pageDownDocument();
        pageBox.setValue(i + 1);
    }

    @FXML
    void initialize() {
        assert csvBtn != null : "fx:id=\"csvBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert downBtn != null : "fx:id=\"downBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert excelBtn != null : "fx:id=\"excelBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert pageBox != null : "fx:id=\"pageBox\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert pagesLbl != null : "fx:id=\"pagesLbl\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert pdfBtn != null : "fx:id=\"pdfBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert printBtn != null : "fx:id=\"printBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert reportBox != null : "fx:id=\"reportBox\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert reportPane != null : "fx:id=\"reportPane\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert upBtn != null : "fx:id=\"upBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert zoomInBtn != null : "fx:id=\"zoomInBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";
        assert zoomOutBtn != null : "fx:id=\"zoomOutBtn\" was not injected: check your FXML file 'ReportPane.fxml'.";

        // Added in the same order as reportPaths.
        reportBox.getItems().add("Deposit Requirement Report");
        reportBox.getItems().add("Payroll Summary Report");
        reportBox.getItems().add("Tax Liability Report");
        reportBox.getItems().add("Payroll By Employee Report");
        reportBox.getItems().add("Employee Summaries Report");
        reportBox.getItems().add("Employee Tax Setup Report");

        reportBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // The previous document is closed before any new one loads, so at most one is open at
            // a time.
            if (documentWin != null) {
                documentWin.closeDocument();
                documentWin = null;
            }

            // Loads only for a non-null, changed index inside reportPaths. A cleared selection of
            // -1 leaves documentWin null.
            if ((newValue != null) && ((oldValue == null) || (newValue.intValue() != oldValue.intValue()))
                    && ((newValue.intValue() >= 0) && (newValue.intValue() < reportPaths.length))) {
                logger.info("user selected report: " + reportPaths[newValue.intValue()]);
                // The loaded object is cast to IDocumentWin; anything else raises
                // ClassCastException here.
                documentWin = (IDocumentWin)UiService.getInstance().loadLevel2Win(reportMainPane,
                        reportPaths[newValue.intValue()]);
            }

            // Runs on every selection change, so the buttons are disabled again when no report is
            // loaded.
            updateToolbarState();
        });

        pageBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // Ignored when no document is loaded or the selection was cleared.
            if ((documentWin == null) || (newValue == null) || (newValue.intValue() < 0)) {
                return;
            }

            int i;

            // The item value minus one is a 0-based page, checked against the document's own page
            // count.
            if (((i = pageBox.getItems().get(newValue.intValue()) - 1) >= 0)
                    && (i < documentWin.getDocumentPageCount())) {
                // The document reports the page it actually moved to, and the combo box is set
                // from that value.
                int p = documentWin.setDocumentCurrentPage(i);
                pageBox.setValue(p + 1);
            }
        });

        // Clears the shared centre label when the report window opens.
        UiService.getInstance().setCenterLabel("");
        updateToolbarState();
    }

    private void updateToolbarState() {
        // One false entry per ToolbarControls ordinal used below, so every control is disabled
        // when no report is open. An array returned by the document must also reach the highest
        // ordinal read.
        boolean[] controlStates = { false, false, false, false, false, false, false, false, false };

        if (documentWin != null) {
            controlStates = documentWin.getEnabledToolbarControls();
        }

        printBtn.setDisable(!controlStates[ToolbarControls.PRINT.ordinal()]);
        zoomInBtn.setDisable(!controlStates[ToolbarControls.ZOOMIN.ordinal()]);
        zoomOutBtn.setDisable(!controlStates[ToolbarControls.ZOOMOUT.ordinal()]);
        pdfBtn.setDisable(!controlStates[ToolbarControls.EXPORTTOPDF.ordinal()]);
        excelBtn.setDisable(!controlStates[ToolbarControls.EXPORTTOEXCEL.ordinal()]);
        csvBtn.setDisable(!controlStates[ToolbarControls.EXPORTTOCSV.ordinal()]);
        upBtn.setDisable(!controlStates[ToolbarControls.PAGEUP.ordinal()]);
        downBtn.setDisable(!controlStates[ToolbarControls.PAGEDOWN.ordinal()]);
        pageBox.setDisable(!controlStates[ToolbarControls.PAGEBOX.ordinal()]);

        // This can only be true when documentWin is non-null, because the default array is all
        // false. The document receives the combo box and label and fills them with its own pages.
        if (controlStates[ToolbarControls.PAGEBOX.ordinal()]) {
            documentWin.setPageBox(pageBox);
            documentWin.setPagesLabel(pagesLbl);
            documentWin.initPageBox();
        }
    }
}
