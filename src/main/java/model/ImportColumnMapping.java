/*
 * One row of the import mapping: a CSV column's one-based number and header name, the description
 * of the field it maps to, and two sample values. fieldName is a StringProperty so the mapped
 * field can be observed and changed in place; the other members are plain values.
 */
package model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ImportColumnMapping {
	// csv column no, one based
	private Integer colNo;
	// csv header name
	private String columnName;
	// description of the mapped field
	private StringProperty fieldName;
	// some example values
	private String exampleValue1;
	private String exampleValue2;
	
	/**
	 * fieldName starts with a null value; EmployeeImportEditModel sets it to Unmapped or to a
	 * field description when it parses a file.
	 */
	public ImportColumnMapping(int colNo) {
		this.colNo = colNo;
		this.fieldName = new SimpleStringProperty();
	}

	public Integer getColNo() {
		return colNo;
	}

	public void setColNo(Integer colNo) {
		this.colNo = colNo;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public StringProperty getFieldName() {
		return fieldName;
	}

	public void setFieldName(StringProperty fieldName) {
		this.fieldName = fieldName;
	}

	public String getExampleValue1() {
		return exampleValue1;
	}

	public void setExampleValue1(String exampleValue1) {
		this.exampleValue1 = exampleValue1;
	}

	public String getExampleValue2() {
		return exampleValue2;
	}

	public void setExampleValue2(String exampleValue2) {
		this.exampleValue2 = exampleValue2;
	}

	@Override
	public String toString() {
		return "ImportColumnMapping [columnName=" + columnName + ", fieldName=" + fieldName + ", exampleValue1="
				+ exampleValue1 + ", exampleValue2=" + exampleValue2 + "]";
	}
	
	
}
