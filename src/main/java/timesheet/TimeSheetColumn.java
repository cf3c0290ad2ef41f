package timesheet;

import util.Utils;

/**
 * the logical column used for input , the index of 0 is left most column
 *
 */
public class TimeSheetColumn {
	private String columnName;
	private String fieldName;
	private int columnIndex = -1;

	public TimeSheetColumn() {
		super();
		this.columnIndex = -1;
	}

	public TimeSheetColumn(String columnName) {
		super();
		this.columnName = columnName;
		// The index comes from the first letter of the column name, so "A" gives 0 and "C" gives
		// 2. Only the first character counts, so "AB" also gives 0. A name empty by Utils.isEmpty
		// gives -1.
		this.columnIndex = Utils.isEmpty(this.columnName) ? -1 : this.columnName.charAt(0) - 'A';
	}

	public int index() {
		return columnIndex;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnName the columnName to set
	 */
	public void setColumnName(String columnName) {
		// The index is recomputed here so it always follows the name.
		this.columnName = columnName;
		this.columnIndex = Utils.isEmpty(this.columnName) ? -1 : this.columnName.charAt(0) - 'A';
	}
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
