/*
 * Lists every employee in a name-filterable, sortable table with a selection checkbox per row. It
 * shows the income summary report for a date range page by page in the inherited pagination
 * control pg. initialize loads all employees from DbService and wraps each one in a selected
 * EmployeeModel. It chains that list through a FilteredList and a SortedList into the table, then
 * generates the first report. refreshReport is the single place a report is built: it replaces the
 * shared document and incomeSummaryReport, which the print, zoom and PDF/Excel/CSV export handlers
 * then read. Date changes regenerate the report at once.
 */
package view.report;

import base.Consts;
import dbaccess.DbService;
import dbaccess.EmployeeDao;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import model.EmployeeModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.report.PdfReportEmployeeIncomeSummary;

import util.ExportUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

/*
 * generates an employee income summary report for selected employees for a beginning date and end date
 */
public class ReportEmployeeSummaryController extends AbstractDocumentWin {
    private static Logger logger = LogManager.getLogger(ReportEmployeeSummaryController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TextField name_filter_fld;

    @FXML
    private DatePicker startDate;

    @FXML
    private DatePicker endDate;

    @FXML
    private TableView<EmployeeModel> employees;

    @FXML
    private TableColumn<EmployeeModel, Boolean> employeeSelected;

    @FXML
    private TableColumn<EmployeeModel, String> employeeName;

    /**
     * Employees are read from findAllEmployees once, in initialize; the name filter and sorting
     * only change views over employeeModels and never reload from the database.
     */
    private List<EmployeeDao> employeeDaos = null;
    private ObservableList<EmployeeModel> employeeModels = null;
    /**
     * The report and the select/deselect-all handlers use this filtered view, not the whole list.
     */
    private FilteredList<EmployeeModel> filteredEmployees = null;
    private SortedList<EmployeeModel> sortedEmployees = null;

    /**
     * Kept after generation because the Excel and CSV exports read its report data model.
     */
    private PdfReportEmployeeIncomeSummary incomeSummaryReport;

    /**
     * Cumulative zoom factor used by zoomDocumentView; refreshReport does not reset it.
     */
    private float scale = 1.0f;

    /**
     * Static, so the last range chosen is restored when the window is opened again.
     */
    private static LocalDate defaultStartDate = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
    private static LocalDate defaultEndDate = Utils.stringToLocalDate("12/31/" + Consts.taxyear);


    @FXML
    void initialize() {
        assert name_filter_fld != null : "fx:id=\"name_filter_fld\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert employees != null : "fx:id=\"employees\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert employeeSelected != null : "fx:id=\"employeeSelected\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert employeeName != null : "fx:id=\"employeeName\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";

        ReportEmployeeSummaryController controller = this;

        startDate.setValue(defaultStartDate);
        endDate.setValue(defaultEndDate);

        employeeDaos = DbService.getInstance().findAllEmployees();
        // The checkbox column is bound to each model's selected property, so ticking a box changes
        // the model directly; the column cannot be sorted.
        employeeSelected.setCellValueFactory(celldata -> celldata.getValue().isSelected());
        employeeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(employeeSelected));
        employeeSelected.setEditable(true);
        employeeSelected.setSortable(false);

        employeeName.setCellValueFactory(new PropertyValueFactory<EmployeeModel,String>("employeeName"));

        employeeModels = FXCollections.observableArrayList();
        for (EmployeeDao employee : employeeDaos) {
            EmployeeModel employeeModel = new EmployeeModel(employee);
            // Every employee starts selected.
            employeeModel.setSelected(Boolean.TRUE);
            employeeModels.add(employeeModel);
        }

        filteredEmployees = new FilteredList<>(employeeModels, p -> true);
        sortedEmployees = new SortedList<>(filteredEmployees);

        // The table sees only the sorted view, so header clicks reorder the view while
        // employeeModels keeps its load order.
        employees.setItems(sortedEmployees);
        // Bind the SortedList comparator to the TableView comparator.
        sortedEmployees.comparatorProperty().bind(employees.comparatorProperty());

        // The first report is built after the pickers are set but before any listener exists, so
        // setup triggers exactly one generation.
        refreshReport();

        name_filter_fld.textProperty().addListener( (obs, oldText, newText) -> {
            logger.info("name entered [" + newText +"]");
            // only filters the table; the report is regenerated on the filter action
            filteredEmployees.setPredicate(firstLast -> {
                if (newText == null)
                    return true;

                String[] firstLastNames = newText.split(" ");
                if (firstLastNames.length == 1) {
                    return Utils.startsWithIgnoreCase(firstLast.getDao().getFirstName(), firstLastNames[0]);
                } else if (firstLastNames.length > 1) {
                    if (Utils.startsWithIgnoreCase(firstLast.getDao().getFirstName(), firstLastNames[0])
                            && Utils.startsWithIgnoreCase(firstLast.getDao().getLastName(), firstLastNames[1])) {
                        return true;
                    }
                    return false;
                }
                // Reached when the text splits into no words, for example only spaces, so every
                // row is shown.
                return true;
            });
        } );

        // A real change of start date, with an end date present, stores both dates as the new
        // defaults and regenerates; a cleared picker is ignored.
        startDate.valueProperty().addListener((obs, oldDate, newDate) -> {
            if (newDate != null && (oldDate == null || !newDate.equals(oldDate))) {
                if (controller.endDate.getValue() != null) {
                    defaultStartDate = newDate;
                    defaultEndDate = controller.endDate.getValue();
                    refreshReport();
                }
            }
        });

        // Mirror of the start listener for the end date.
        endDate.valueProperty().addListener((obs, oldDate, newDate) -> {
            if (newDate != null && (oldDate == null || !newDate.equals(oldDate))) {
                if (controller.startDate.getValue() != null) {
                    defaultStartDate = controller.startDate.getValue();
                    defaultEndDate = newDate;
                    refreshReport();
                }
            }
        });

        UiHelper.setRequired(startDate);
        UiHelper.setRequired(endDate);

    }

    private void refreshReport() {
        // Both dates are required; with either missing, the current report is left as it is and a
        // warning is logged.
        if (startDate.getValue() == null || endDate.getValue() == null) {
            logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
            return;
        }

        closeDocument();

        incomeSummaryReport = new PdfReportEmployeeIncomeSummary();
        try {
            // Only the rows passing the name filter are handed to the report. On IOException the
            // error is logged and the null check below decides whether pagination is rebuilt.
            document = incomeSummaryReport.generateReport(startDate.getValue(), endDate.getValue(), filteredEmployees);
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
        }

        if (document != null) {
            // pageCount, inherited like pg, is kept in step with the new document.
            pageCount = document.numPages();
            pg.setPageCount(pageCount);

            // Pages are rendered lazily as the user moves through them. Each time, the built-in
            // pagination-control node is hidden and unmanaged so it takes no layout space.
            pg.setPageFactory((pageIndex) -> {
                Node pageControl = pg.lookup(".pagination-control");
                if (pageControl != null) {
                    pageControl.setVisible(false);
                    pageControl.setManaged(false);
                }
                return new ImageView(document.getImage(pageIndex));
            });

            initPageBox();
        }

    }

    @FXML
    void onNameFilterAction(ActionEvent event) {
        logger.debug("event:{}", event);
        refreshReport();
    }

    @FXML
    void onRefreshReport(MouseEvent event) {
        refreshReport();
    }

    @FXML
    void onDeselectAllEmployees(MouseEvent event) {
        // Only employees visible under the current name filter are changed; hidden rows keep their
        // selection.
        for (EmployeeModel emp : filteredEmployees) {
            emp.setSelected(Boolean.FALSE);
        }
        refreshReport();
    }


    @FXML
    void onSelectAllEmployees(MouseEvent event) {
        for (EmployeeModel emp : filteredEmployees) {
            emp.setSelected(Boolean.TRUE);
        }
        refreshReport();
    }

    @FXML
    void onSaveReportToExcel(MouseEvent event) {
        String company = GLB.COMPANY.getCompanyName();
        String defaultFileName = company + "-Employee Summaries Report 2026.xlsx";
        String workspaceDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + company + File.separator + "Reports";

        // The company's Reports folder under the workspace is created if missing so the dialog can
        // start there.
        File dir = new File(workspaceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = UiHelper.promptFileNameToSave(workspaceDir, defaultFileName, "Excel Document (*.xlsx)", "*.xlsx");
        if (fileName != null && !fileName.isEmpty()) {
            // Exports the data model of the last generated report rather than the PDF.
            ExportUtils.exportExcel(incomeSummaryReport.getReportDataModel(), fileName, "Payroll Employee Summaries");
        }
    }

    @FXML
    void onSaveReportToPDF(MouseEvent event) {
        String company = GLB.COMPANY.getCompanyName();
        String defaultFileName = company + "-Employee Summaries Report 2026.pdf";
        String workspaceDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + company + File.separator + "Reports";

        File dir = new File(workspaceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = UiHelper.promptFileNameToSave(workspaceDir, defaultFileName, "PDF Document (*.pdf)", "*.pdf");
        // Nothing is saved if the dialog returns no name or no document has been generated.
        if (fileName != null && !fileName.isEmpty() && document != null) {
            document.saveDocumentAs(new File(fileName));
        }
    }

    @FXML
    void onSaveReportToCsv(MouseEvent event) {
        String company = GLB.COMPANY.getCompanyName();
        String defaultFileName = company + "-Employee Summaries Report 2026.csv";
        String workspaceDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + company + File.separator + "Reports";

        File dir = new File(workspaceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = UiHelper.promptFileNameToSave(workspaceDir, defaultFileName, "CSV Document (*.csv)", "*.csv");
        if (fileName != null && !fileName.isEmpty()) {
            // The same data model as the Excel export, written as CSV.
            ExportUtils.exportCSV(incomeSummaryReport.getReportDataModel(), fileName, "Payroll Employee Summaries");
        }
    }

    @Override
    public void printDocument() {
        // Printing is skipped when no report has been generated.
        if (document != null) {
            document.printDocument();
        }
    }

    @Override
    public void zoomDocumentView(float scaleFactor) {
        if (document == null)
            return;

        if (scaleFactor <= 0) {
            return;
        }

        // Factors compound: two zooms of 1.25 from 1.0 give 1.5625. The page count is set again
        // and a new factory is installed so the pages are re-rendered at the new scale.
        scale *= scaleFactor;
        pg.setPageCount(document.numPages());
        pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, scale)));
    }

    @Override
    public void exportPdfDocument() {
        // Toolbar exports reuse the button handlers, which ignore their event argument, so null is
        // passed.
        onSaveReportToPDF(null);
    }

    @Override
    public void exportExcelDocument() {
        onSaveReportToExcel(null);
    }

    @Override
    public void exportCsvDocument() {
        onSaveReportToCsv(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // All nine toolbar flags are enabled, unlike the deposit report, which enables only four.
        boolean[] controls = new boolean[] {
                true, true,
                true, true, true,
                true, true,
                true, true,
        };
        return controls;
    }

}
