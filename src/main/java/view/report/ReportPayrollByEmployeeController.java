/*
 * Builds a payroll-by-employee PDF report for a chosen date range and employee set and shows it
 * page by page. A check box picks either a detail or a summary generator behind the
 * IPdfReportPayroll interface. Employees load from DbService into pre-selected EmployeeModels and
 * flow through a FilteredList and a SortedList into the table. refreshReport regenerates from the
 * filtered list whenever a date changes, the detail box toggles, Enter is pressed in the name
 * field or selection is bulk-changed. The last chosen dates live in static fields shared by every
 * instance. Save and export actions write the most recent report to PDF, Excel or CSV in the
 * company's Reports folder.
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

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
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

import pdf.report.IPdfReportPayroll;
import pdf.report.PdfReportPayrollDetailByEmployee;
import pdf.report.PdfReportPayrollSummaryByEmployee;

import util.ExportUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

/**
 * Paging state (document, pg, pageCount) and the closeDocument and initPageBox helpers come from
 * AbstractDocumentWin; this class supplies the payroll content and the toolbar hooks.
 */
public class ReportPayrollByEmployeeController extends AbstractDocumentWin {
	private static Logger logger = LogManager.getLogger(ReportPayrollByEmployeeController.class);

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
	private CheckBox includeDetailsBox;

	@FXML
	private TableView<EmployeeModel> employees;

	@FXML
	private TableColumn<EmployeeModel, Boolean> employeeSelected;

	@FXML
	private TableColumn<EmployeeModel, String> employeeName;

	private List<EmployeeDao> employeeDaos = null;
	private ObservableList<EmployeeModel> employeeModels = null;
	/**
	 * The table shows sortedEmployees, but reports and select/deselect all work on
	 * filteredEmployees, so list order in the report does not follow table sorting.
	 */
	private FilteredList<EmployeeModel> filteredEmployees = null;
	private SortedList<EmployeeModel> sortedEmployees = null;
	/**
	 * Replaced on each refresh with the detail or summary generator; Excel and CSV exports read
	 * its data model, so they reflect the last refresh.
	 */
	private IPdfReportPayroll reportGenerator;
	/**
	 * Running product of accepted zoom steps, kept across refreshes.
	 */
	private float zoomFactor = 1f;

	// report generation date range
	private static LocalDate reportStartDate = Utils.stringToLocalDate("01/01/" + Consts.taxyear);
	/**
	 * These dates are static, so a newly opened window starts with the last range chosen in any
	 * instance. They default to strings built by prefixing Consts.taxyear.
	 */
	private static LocalDate reportEndDate = Utils.stringToLocalDate("12/31/" + Consts.taxyear);

	@FXML
	void initialize() {
		assert name_filter_fld != null : "fx:id=\"name_filter_fld\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert includeDetailsBox != null : "fx:id=\"includeDetailsBox\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employees != null : "fx:id=\"employees\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employeeSelected != null : "fx:id=\"employeeSelected\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employeeName != null : "fx:id=\"employeeName\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
	
		var self = this;

		// initialize date with default values
		startDate.setValue(reportStartDate);
		// Set before the date listeners are added below, so these initial values do not trigger a
		// refresh of their own.
		endDate.setValue(reportEndDate);
		// import startup data
		employeeDaos = DbService.getInstance().findAllEmployees();

		// prepare employees list view
		employeeSelected.setCellValueFactory(
				features -> features.getValue().isSelected() // from EmployeeModel
				);
		employeeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(employeeSelected));
		employeeSelected.setEditable(true);
		employeeSelected.setSortable(false);

		employeeName.setCellValueFactory(new PropertyValueFactory<EmployeeModel, String>("employeeName"));

		// convert to employee models
		employeeModels = FXCollections.observableArrayList();
		for (EmployeeDao dao : employeeDaos) {
			var model = new EmployeeModel(dao);
			// All employees start checked, so the first report covers everyone.
			model.setSelected(Boolean.TRUE);
			employeeModels.add(model);
		}

		// filtered and sorted employees
		filteredEmployees = new FilteredList<EmployeeModel>(employeeModels, p -> true);
		sortedEmployees = new SortedList<EmployeeModel>(filteredEmployees);
		employees.setItems(sortedEmployees);
		// Binding the comparator lets header clicks reorder the SortedList, which cannot be sorted
		// directly.
		sortedEmployees.comparatorProperty().bind(employees.comparatorProperty());

		// initial report generation
		self.refreshReport();

		// observe filter input changes
		name_filter_fld.textProperty().addListener((observable, oldText, newText) -> {
			logger.info("name entered [" + newText + "]");
			// Text is split on single spaces: "an" keeps first names starting with "an", "an le"
			// also needs last names starting with "le", and " " splits to an empty array, which
			// keeps every row.
			filteredEmployees.setPredicate(model -> {
				if (newText == null) {
					return true; // no text entered
				}
				var nameParts = newText.split(" ");
				if (nameParts.length == 1) {
					return Utils.startsWithIgnoreCase(model.getDao().getFirstName(), nameParts[0]);
				} else if (nameParts.length > 1) {
					if (Utils.startsWithIgnoreCase(model.getDao().getFirstName(), nameParts[0])
							&& Utils.startsWithIgnoreCase(model.getDao().getLastName(), nameParts[1])) {
						return true;
					} else {
						return false;
					}
				} else
					return true;
			});
		});

		// start date changes
		startDate.valueProperty().addListener((observable, oldDate, newDate) -> {
			// A refresh runs only for a non-null, changed date while the end date is also set;
			// both static fields are then updated together.
			if (newDate != null) {
				if ((oldDate == null) || !newDate.equals(oldDate)) {
					if (endDate.getValue() != null) {
						reportStartDate = newDate;
						reportEndDate = endDate.getValue();
						self.refreshReport();
					}
				}
			}
		});
		// end date changes
		endDate.valueProperty().addListener((observable, oldDate, newDate) -> {
			// Mirrors the start date listener: a refresh runs only for a non-null, changed end
			// date while the start date is set.
			if (newDate != null) {
				if ((oldDate == null) || !newDate.equals(oldDate)) {
					if (startDate.getValue() != null) {
						reportStartDate = startDate.getValue();
						reportEndDate = newDate;
						self.refreshReport();
					}
				}
			}
		});
		// summary type box
		includeDetailsBox.selectedProperty()
				.addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
					// Toggling detail switches between the detail and summary generators, so the
					// report is rebuilt at once.
					self.refreshReport();
				});
		
		UiHelper.setRequired(startDate);
		UiHelper.setRequired(endDate);
	}
	
	
	/**
	 * Refresh current report view using filtered employees.
	 */
	private void refreshReport() {
		// Without both dates it returns quietly and leaves the current pages as they are; the
		// user-facing handlers show an alert for this case instead.
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			return;
		}
		// close previously opened document
		closeDocument();
		// create refresh report
		if (includeDetailsBox.isSelected()) {
			// Both generators satisfy IPdfReportPayroll, so the generate, save and export paths
			// below do not depend on which one was chosen.
			reportGenerator = new PdfReportPayrollDetailByEmployee();
		} else {
			reportGenerator = new PdfReportPayrollSummaryByEmployee();
		}

		try {
			// If generation throws IOException the error is only logged; the paging update below
			// runs only when document is non-null.
			document = reportGenerator.generateReport(startDate.getValue(), endDate.getValue(),
					filteredEmployees);

		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}

		if (document != null) {
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			// Pages are rendered lazily by the pagination control at normal size, without the zoom
			// factor.
			pg.setPageFactory(pageNumber -> new ImageView(document.getImage(pageNumber)));
			// initialize page navigation box
			initPageBox();
		}
	}

	@FXML
	void onNameFilterAction(ActionEvent event) {
		logger.debug("event:{}", event);
		// Fired on Enter in the filter field; typing alone only narrows the table without
		// rebuilding the report.
		refreshReport();
	}

	@FXML
	void onRefreshReport(MouseEvent event) {
		// Checked here as well as in refreshReport so the user gets an alert rather than a silent
		// log entry.
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error generating form", "Please select start and end date first!");
			return;
		}
		refreshReport();
	}

	@FXML
	void onDeselectAllEmployees(MouseEvent event) {
		// Only rows visible under the current name filter change; hidden employees keep their
		// selection.
		for (EmployeeModel employeeModel : filteredEmployees) {
			// update employee model selection status
			employeeModel.setSelected(Boolean.FALSE);
		}
		refreshReport();
	}

	@FXML
	void onSelectAllEmployees(MouseEvent event) {
		for (EmployeeModel employeeModel : filteredEmployees) {
			// update employee model selection status
			employeeModel.setSelected(Boolean.TRUE);
		}
		refreshReport();
	}

	@FXML
	void onSaveReportToExcel(MouseEvent event) {
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		String companyName = GLB.COMPANY.getCompanyName();
		// report title
		String reportTitle;
		// The title follows the detail box and is used both in the file name and as the title
		// passed to the exporter.
		if (includeDetailsBox.isSelected()) {
			reportTitle = "Payroll Detail By Employee Report";
		} else {
			reportTitle = "Payroll Summary By Employee Report";
		}
		// generate file name
		String fileName = companyName + "-" + reportTitle + " 2026.xlsx";
		String reportDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName
				+ File.separator + "Reports";
		// create report directory
		File file = new File(reportDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String selectedFile;

		// A null or empty answer cancels; otherwise the last generated report's data model is
		// written to the chosen path.
		if ((selectedFile = UiHelper.promptFileNameToSave(reportDir, fileName, "PDF Document (*.xlsx)",
				"*.xlsx")) != null && !selectedFile.isEmpty()) {
			// save file as excel
			ExportUtils.exportExcel(reportGenerator.getReportDataModel(), selectedFile, reportTitle);
		}
	}

	@FXML
	void onSaveReportToPDF(MouseEvent event) {
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		String companyName = GLB.COMPANY.getCompanyName();
		// generate file name
		String selectedFile;
		String fileName;
		if (includeDetailsBox.isSelected()) {
			fileName = companyName + "-" + "Payroll Detail By Employee Report 2026.pdf";
		} else {
			fileName = companyName + "-" + "Payroll Summary By Employee Report 2026.pdf";
		}

		String reportDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName
				+ File.separator + "Reports";

		// create report directory
		File file = new File(reportDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Saving also requires a generated document, so a cancelled dialog or a failed generation
		// writes nothing.
		if ((selectedFile = UiHelper.promptFileNameToSave(reportDir, fileName, "PDF Document (*.pdf)",
				"*.pdf")) != null && !selectedFile.isEmpty() && document != null) {
			// save current pdf document
			document.saveDocumentAs(new File(selectedFile));
		}
	}

	@Override
	public void zoomDocumentView(float zoomFactor2) {
		if (document != null && zoomFactor2 > 0) {
			// Zoom steps multiply, e.g. 1.0 then 1.5 gives 1.5, then 0.5 gives 0.75; zero or
			// negative steps and an absent document are ignored.
			zoomFactor *= zoomFactor2;
			pg.setPageCount(document.numPages());
			pg.setPageFactory(pageNumber -> new ImageView(document.getImage(pageNumber, zoomFactor)));
		}
	}

	@Override
	public void exportPdfDocument() {
		// The handlers never read their event argument, so passing null is enough.
		onSaveReportToPDF(null);
	}

	@Override
	public void exportExcelDocument() {
		onSaveReportToExcel(null);
	}

	@Override
	public void exportCsvDocument() {
		// Uses the same date check, title choice and folder layout as the Excel export, but writes
		// CSV.
		var self = this;

		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		String companyName = GLB.COMPANY.getCompanyName();
		String fileName;
		// report title
		String reportTitle;
		if (includeDetailsBox.isSelected()) {
			reportTitle = "Payroll Detail By Employee Report";
		} else {
			reportTitle = "Payroll Summary By Employee Report";
		}
		// generate file name
		fileName = companyName + "-" + reportTitle + " 2026.csv"
		;
		String selectedFile;
		String reportDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName
				+ File.separator + "Reports";
		// create report directory
		File file = new File(reportDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// A null or empty answer cancels; otherwise the last generated report's data model is
		// written as CSV under the chosen title.
		if ((selectedFile = UiHelper.promptFileNameToSave(reportDir, fileName, "PDF Document (*.csv)",
				"*.csv")) != null && !selectedFile.isEmpty()) {
			// save file as excel
			ExportUtils.exportCSV(self.reportGenerator.getReportDataModel(), selectedFile, reportTitle);

		}
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine flags, all true, keeping every toolbar control enabled.
		return new boolean[] {
		true, true, true, true, true, true, true, true, true };
	}
}
