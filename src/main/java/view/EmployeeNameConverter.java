/*
 * Converts between employee records and the "first last" text shown for them, using the import
 * dialog's employee list box as the pool to search when turning text back into a record.
 */
package view;

import dbaccess.EmployeeDao;

import javafx.util.StringConverter;

final class EmployeeNameConverter extends StringConverter<EmployeeDao> {

	private TimeSheetImportDialogController controller;
	
	EmployeeNameConverter(TimeSheetImportDialogController _controller) {
		controller = _controller;
	}

	@Override
    public final EmployeeDao fromString(String string) {
		EmployeeNameConverter converter = this;
		
		// Only an exact "first last" match counts and the first one found wins; unknown or null
		// text gives null.
		return controller.employeeListBox.getItems().stream().
				filter(dao -> (dao.getFirstName() + " " + dao.getLastName()).equals(string)).
				findFirst().
				orElse(null);
	}

	@Override
	public final String toString(EmployeeDao dao) {
		if (dao == null) {
			return "";
		}
		
		return dao.getFirstName() + " " + dao.getLastName();
	}	

} //converter
