/*
 * Contract for payroll PDF reports: build a report document for a date range from a filtered
 * employee list, and return the report's data rows.
 */
package pdf.report;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import javafx.collections.transformation.FilteredList;

import model.EmployeeModel;

import pdf.PdfModel;

public interface IPdfReportPayroll {
	public List<?> getReportDataModel();
	public PdfModel generateReport(LocalDate beginDate, LocalDate endDate, FilteredList<EmployeeModel> employees) throws IOException;
	
}
