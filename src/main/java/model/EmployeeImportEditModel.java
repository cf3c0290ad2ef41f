/*
 * Drives a CSV import of employee or employee pay-type records in three steps. parseCSVImportFile
 * reads the header and data rows, builds one ImportColumnMapping per header column and maps
 * columns to fields automatically. validateMapping rechecks the user-edited mappings for
 * duplicates and sets valid. updateDBForEmployeeImport reads the file again and upserts each row
 * in the start-to-end range through DbService. Column-to-field assignments live in static
 * mapped-column state on EmployeeFieldEnum and EmployeePayTypeFieldEnum, which each step resets or
 * writes, so calls should follow that order. recordType decides which of the two enums is used.
 */
package model;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvMalformedLineException;
import com.opencsv.exceptions.CsvValidationException;

import dbaccess.DbService;

import field.EmployeeFieldEnum;
import field.EmployeePayTypeFieldEnum;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

import view.EmployeeImportTask;
import view.ImportResult;

public class EmployeeImportEditModel {
	private static Logger logger = LogManager.getLogger(EmployeeImportEditModel.class);
	private String importFileName = null;
	private String errorMsg;
	private List<String[]> rows = null; // up to the first 200 data rows following the header row
	private int numberOfRows = 0;
	/**
	 * True only after the most recent parseCSVImportFile succeeded.
	 */
	private boolean csv = false;
	/**
	 * Inclusive one-based range of data rows to import, header not counted; -1 until a parse
	 * succeeds, which sets it to 1 through numberOfRows, and callers may narrow it afterwards.
	 */
	private int startRow = -1;
	private int endRow = -1;
	/**
	 * Counters from the last updateDBForEmployeeImport run, reset at its start.
	 */
	private int successRows;
	private int failureRows;
	/**
	 * Copied onto the PayFrequency and FederalTaxFilingStatus enum constants as default values
	 * when an import starts.
	 */
	private String defaultPayFrequency;
	private String defaultFilingStatus;
	/**
	 * "Employee" or "EmployeePayType" picks the enum that parse and validate match against; any
	 * other value leaves every column unmapped and the mapping valid.
	 */
	private String recordType = "Employee";
	
	/**
	 * False after init and whenever validateMapping finds two columns mapped to one field.
	 */
	private BooleanProperty valid = new SimpleBooleanProperty();
	
	/**
	 * The choices offered for each column are the EmployeeFieldEnum descriptions, with Unmapped
	 * placed first by init.
	 */
	private ObservableList<String> fieldList = FXCollections.observableArrayList(EmployeeFieldEnum.getDescs());
	private ObservableList<ImportColumnMapping> mappingList = FXCollections.observableArrayList();
	
	// clears all previously imported state via init() before setting the record type
	public void setRecordType(String recordType) {
		init();
		this.recordType = recordType;
	}
	
	/**
	 * Returns the model to its starting state: no file, not valid, no mapped columns in either
	 * enum, an empty mapping list and record type Employee. Each call also inserts Unmapped at the
	 * head of fieldList.
	 */
	public void init() {
		importFileName = null;
		fieldList.add(0, "Unmapped");
		valid.set(false);
		EmployeeFieldEnum.resetMappedCols();
		EmployeePayTypeFieldEnum.resetMappedCols();
		mappingList.clear();
		recordType = "Employee";
	}
	
	public EmployeeImportEditModel() {
		init();
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		EmployeeImportEditModel.logger = logger;
	}

	public String getImportFileName() {
		return importFileName;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public ObservableList<String> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<String> list) {
		fieldList = FXCollections.observableArrayList(list);
	}

	public ObservableList<ImportColumnMapping> getMappingList() {
		return mappingList;
	}

	public void setMappingList(ObservableList<ImportColumnMapping> mappingList) {
		this.mappingList = mappingList;
	}


	public List<String[]> getRows() {
		return rows;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public boolean isCSV() {
		return csv;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getSuccessRows() {
		return successRows;
	}

	public int getFailureRows() {
		return failureRows;
	}

	public BooleanProperty getValid() {
		return valid;
	}

	public void setDefaultPayFrequency(String defaultPayFrequency) {
		this.defaultPayFrequency = defaultPayFrequency;
	}

	public void setDefaultFilingStatus(String defaultFilingStatus) {
		this.defaultFilingStatus = defaultFilingStatus;
	}

	// Parse csv file
	// return true on success, false on failure and set errorMsg
	public boolean parseCSVImportFile() {
		boolean ok = true;
		// A missing file name is only logged; errorMsg is left as it was.
		if (importFileName == null) {
			logger.error("Error: import file name is empty");
			csv = false;
			return false;
		}
		// Clears the static column assignments so auto-mapping below starts from nothing.
		EmployeeFieldEnum.resetMappedCols();
		EmployeePayTypeFieldEnum.resetMappedCols();
		// try-with-resources closes the reader on every path, including the early return for a
		// missing header.
		try (CSVReader reader = new CSVReader(new FileReader(importFileName));) {
			String[] header = reader.readNext();
			if (header == null) {
				logger.error("Error reading CSV file header row");
				csv = false;
				return false;
			}
			logger.info("Header length={}", header.length);
			rows = new ArrayList<>();
			
			numberOfRows = 0;
			String[] row = null;
			// Counts every data row but keeps only the first 200 for previews; a file with 350
			// data rows gives numberOfRows 350 and rows.size() 200.
			while ((row = reader.readNext()) != null) {
				if (numberOfRows < 200) rows.add(row);
				numberOfRows++;
			}
			
			// example values come from the first two data rows
			String[] firstRow = rows.size() > 0 ? rows.get(0) : null;
			String[] secondRow = rows.size() > 1 ? rows.get(1) : null;
			mappingList.clear();
			for(int i=0; i<header.length; i++) {
				// Mappings number columns from one, hence i + 1.
				ImportColumnMapping item = new ImportColumnMapping(i + 1);
				item.setColumnName(header[i]);
				if (firstRow != null && i < firstRow.length) 
					item.setExampleValue1(firstRow[i]);
				if (secondRow != null && i < secondRow.length) 
					item.setExampleValue2(secondRow[i]);
				
				logger.info("item=[{}]", item);
				// set the mapped field, and mapped column
				final int colNo = i; // column no is zero based 
				final ImportColumnMapping current = item;
				final EmployeeImportEditModel editModel = this;
				{
					// match the column name against the field enum of the current record type
					current.getFieldName().set("Unmapped");
					String columnName;
					// Blank or missing header names stay Unmapped.
					if ((columnName = current.getColumnName()) != null && !columnName.isEmpty()) {
						if ("Employee".equals(editModel.recordType)) {
							for(EmployeeFieldEnum efe : EmployeeFieldEnum.values()) {
								// A column matches a field when its name equals the description,
								// the constant name or the database field name, ignoring case, or
								// exactly equals one of the other names. The first matching
								// constant wins, and its column index is stored zero-based.
								if (columnName.equalsIgnoreCase(efe.getDesc()) ||
										columnName.equalsIgnoreCase(efe.name()) ||
										columnName.equalsIgnoreCase(efe.getDBFieldName()) ||
										efe.getOtherNames().contains(columnName)) {
									efe.setMappedCol(colNo);
									current.getFieldName().set(efe.getDesc());
									break;
								}
							}
						} else if ("EmployeePayType".equals(editModel.recordType)) {
							for(EmployeePayTypeFieldEnum eptfe : EmployeePayTypeFieldEnum.values()) {
								if (columnName.equalsIgnoreCase(eptfe.getDesc()) ||
										columnName.equalsIgnoreCase(eptfe.name()) ||
										columnName.equalsIgnoreCase(eptfe.getDBFieldName()) ||
										eptfe.getOtherNames().contains(columnName)) {
									eptfe.setMappedCol(colNo);
									current.getFieldName().set(eptfe.getDesc());
									break;
								}
							}
						}
					}
				}
				
				mappingList.add(item);
			}
		} catch (FileNotFoundException ex) {
			logger.error("Exception Caught:", ex);
			ok = false;
			errorMsg = "File not found, please select a valid file";
		} catch (CsvValidationException ex) {
			logger.error("Exception Caught:", ex);
			errorMsg = "Invalid CSV file, please select a valid file";
			// The reported row is rows.size() + 1; after two good data rows it reports row 3.
			if (rows != null && rows.size() > 0) {
				errorMsg += " (at row " + (rows.size() + 1) + ")";
			}
			ok = false;
		} catch (CsvMalformedLineException ex) {
			logger.error("Exception Caught:", ex);
			errorMsg = "Invalid CSV file, please select a valid file";
			if (rows != null && rows.size() > 0) {
				errorMsg = "Invalid CSV file(row# " + (rows.size() + 1) + "), please select a valid file";
			}
			ok = false;
		} catch (IOException ex) {
			logger.error("Exception Caught:", ex);
			ok = false;
			errorMsg = "Error reading file, check the file permissions";
		}
		
		// A failed parse discards partial rows and the count, so a later updateDBForEmployeeImport
		// returns an empty list.
		if (!ok) {
			numberOfRows = 0;
			rows = null;
		}
		csv = ok;
		// A successful parse selects every data row for import by default.
		if (ok) {
			startRow = 1;
			endRow = numberOfRows;
		}
		return ok;
	}

	/**
	 * Replaces both sample values on every mapping with preview row row and the row after it,
	 * zero-based into rows. Columns past the end of a short row get an empty string. A following
	 * row is required, so with 200 rows kept the last accepted row is 198; any out-of-range row
	 * changes nothing.
	 */
	public void setExampleValues(int row) {
		if (row >= 0 && row+1 < rows.size()) {
			String[] current = rows.get(row);
			for(int j=0; j<mappingList.size(); j++) {
				ImportColumnMapping mapping = mappingList.get(j);
				if (j < current.length) 
					mapping.setExampleValue1(current[j]);
				else
					mapping.setExampleValue1("");
			}
			
			String[] next = rows.get(row+1);
			for(int j=0; j<mappingList.size(); j++) {
				ImportColumnMapping mapping = mappingList.get(j);
				if (j < next.length) 
					mapping.setExampleValue2(next[j]);
				else
					mapping.setExampleValue2("");
			}
		}
	}

	/**
	 * Rebuilds the static column assignments from the fieldName chosen on each mapping. It sets
	 * valid to false if any two columns name the same field. errorMsg ends up empty or holding the
	 * message for the last duplicate found.
	 */
	public void validateMapping() {
		EmployeeFieldEnum.resetMappedCols();
		EmployeePayTypeFieldEnum.resetMappedCols();
		
		int index = 0;
		boolean ok = true;
		int dupCol = -1;
		errorMsg = "";
		// index counts mappings from one, matching the colNo the parser gave each mapping.
		for (ImportColumnMapping mapping : mappingList) {
			index++;
			String value;
			
			// validate the mapped field name
			if (!Utils.isEmpty(value = mapping.getFieldName().getValue()) && !"Unmapped".equals(value)) {
				final int colNo = index; // column no is one based 
				final String fieldDesc = value;
				final EmployeeImportEditModel editModel = this;
				EmployeeFieldEnum efe;
				EmployeePayTypeFieldEnum eptfe;
				dupCol = -1;
				switch(editModel.recordType) {
				case "Employee":
					// Example: if columns 2 and 5 both name one field, column 2 stores mapped
					// column 1. Column 5 then finds it taken, sets dupCol to 2 and reports columns
					// 2 and 5.
					if ((efe = EmployeeFieldEnum.valueByDesc(fieldDesc)).getMappedCol() >= 0) {
						dupCol = efe.getMappedCol() + 1;
						editModel.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",
								(efe.getMappedCol()+1), colNo, efe.name());
						logger.error(editModel.errorMsg);
					}
					efe.setMappedCol(colNo-1);
					break;
				case "EmployeePayType":
					if ((eptfe = EmployeePayTypeFieldEnum.valueByDesc(fieldDesc)).getMappedCol() >= 0) {
						dupCol = eptfe.getMappedCol() + 1;
						editModel.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",
								(eptfe.getMappedCol()+1), colNo, eptfe.name());
						logger.error(editModel.errorMsg);
					}
					eptfe.setMappedCol(colNo-1);
					break;
				}
			}
			if (dupCol >= 0) {
				ok = false;
			}
		}
		valid.setValue(ok);
	}

	
	// Persist the mapped employee fields into database, return the results of the failed rows
	public List<ImportResult> updateDBForEmployeeImport(EmployeeImportTask task) {
		List<ImportResult> results = new ArrayList<ImportResult>();
		// Requires a successful parse that kept at least one data row. The file is then read
		// again, so rows only gates the import and the upserted values come from this second read.
		if (rows == null || rows.size() == 0) return results;
		final int totalRows = endRow - startRow + 1;
		successRows = 0;
		failureRows = 0;
		try (CSVReader reader = new CSVReader(new FileReader(importFileName));) {
			String[] header = reader.readNext();
			if (header == null) {
				logger.error("Error reading CSV file header row");
				results.add(new ImportResult(null, "", "Error reading CSV file header row"));
				return results;
			}
			logger.info("Header length={}", header.length);
			
			// Defaults are set on the shared enum constants before any row is upserted.
			EmployeeFieldEnum.PayFrequency.setDefaultValue(defaultPayFrequency);
			EmployeeFieldEnum.FederalTaxFilingStatus.setDefaultValue(defaultFilingStatus);
			
			// Both queries must be built for the record type before any row is processed; if
			// either fails, the run returns a single result with row -2.
			if (!DbService.getInstance().createUpdateEmployeeQuery(recordType) ||
					!DbService.getInstance().createInsertEmployeeQuery(recordType)) {
				logger.error("Error creating employee insert/update query");
				results.add(new ImportResult(Integer.valueOf(-2), "", "Internal Error - failed to create import query"));
				return results;
			}
			
			// read the rows according to start and end row
			String[] row = null;
			int rowNo = 1; // data row number, starting from one because the header row is already skipped
			int counter = 0;
			 task.updateProgress(0, totalRows);
			while ((row = reader.readNext()) != null) {
				// Rows before startRow are read and skipped, and the loop stops at the first row
				// past endRow. With startRow 3 and endRow 4, rows 1 and 2 are skipped, rows 3 and
				// 4 are upserted, and reading ends on row 5.
				if (rowNo >= startRow && rowNo <= endRow) {
					// process this record
					boolean success = DbService.getInstance().upsertEmployeeRecord(row, recordType);
					if (success) {
						successRows++;
					} else {
						// Only failures go into results; the reported row adds one for the header,
						// and the raw fields are rejoined with commas.
						results.add(new ImportResult(Integer.valueOf(rowNo+1), String.join(",", row), DbService.getMsg()));
						failureRows++;
					}
					counter++;
				} else if (rowNo > endRow) {
					break;
				}
				rowNo++;
				logger.debug("Employee record row={} processed count={} total rows={}", rowNo, counter, numberOfRows);
				// update the progress
				int mcount = endRow - startRow + 1;
				// Cancellation is checked after each row is read and returns the failures gathered
				// so far.
				if (task.isCancelled()) return results;
				task.updateProgress(counter, mcount);
			}
		} catch (Exception ex) {
			logger.error("Exception Caught:", ex);
			errorMsg = "Error reading file, check the file permissions";
			results.add(new ImportResult(null, "", errorMsg));
		}
		logger.info("Success rows={} failure rows={}", successRows, failureRows);
		
		return results;
	}


}
