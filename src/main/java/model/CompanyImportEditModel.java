/*
 * Drives a CSV company import. parseCSVImportFile reads the header, previews data rows and
 * proposes a column-to-field mapping in mappingList. After the user edits that list,
 * validateMapping records each chosen column index on the CompanyFieldEnum constants, and
 * createCompany or updateCompany re-read the file and write the rows between startRow and endRow
 * through DbService. The column indexes are static state on the enum constants, so a parse resets
 * them, validateMapping rebuilds them, and the write methods use whichever mapping was set last.
 * Success and failure counts and errorMsg stay on the model for the caller to show after each
 * step.
 */
package model;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvMalformedLineException;
import com.opencsv.exceptions.CsvValidationException;

import dbaccess.DbService;

import field.CompanyFieldEnum;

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

public class CompanyImportEditModel {
	private static Logger logger = LogManager.getLogger(CompanyImportEditModel.class);

	private String importFileName = null;
	private String errorMsg;
	/**
	 * Holds at most the first 200 data rows for preview, while numberOfRows counts every data row;
	 * it is null until a parse reads a header and is set back to null when a parse hits a read
	 * error.
	 */
	private List<String[]> rows = null;
	private int numberOfRows = 0;
	private boolean csv = false;
	private boolean overwrite = false;
	/**
	 * startRow and endRow are 1-based inclusive data-row numbers, not counting the header; a
	 * successful parse sets them to 1 and numberOfRows, and -1 means no file has been parsed yet.
	 */
	private int startRow = -1;
	private int endRow = -1;
	private int successRows;
	private int failureRows;
	private String defaultPayFrequency;
	private String defaultCompanyFilingType;

	/**
	 * Set by validateMapping; it stays false until a mapping has been checked with no field mapped
	 * twice.
	 */
	private BooleanProperty valid = new SimpleBooleanProperty();

	/**
	 * Choice list for the mapping editor: the field descriptions, with "Unmapped" inserted at
	 * index 0 by the constructor.
	 */
	private ObservableList<String> fieldList = FXCollections.observableArrayList(CompanyFieldEnum.getDescs());
	private ObservableList<ImportColumnMapping> mappingList = FXCollections.observableArrayList();

	public CompanyImportEditModel() {
		fieldList.add(0, "Unmapped");
		valid.set(false);
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		CompanyImportEditModel.logger = logger;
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

	public void setFieldList(ObservableList<String> fieldList) {
		this.fieldList = fieldList;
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

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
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

	public void setDefaultCompanyFilingType(String defaultCompanyFilingType) {
		this.defaultCompanyFilingType = defaultCompanyFilingType;
	}

	/**
	 * Returns true and sets csv when the whole file parses. A caught read or parse error sets
	 * errorMsg, nulls rows and zeroes numberOfRows. A missing name or header only logs and returns
	 * false, without touching errorMsg.
	 */
	public boolean parseCSVImportFile() {
		boolean success = true;
		String[] header;
		String[] row;

		if (importFileName == null) {
			logger.error("Error: import file name is empty");
			csv = false;
			return false;
		} else {
			// reset any mapping done earlier
			CompanyFieldEnum.resetMappedCols();
		}

		try (CSVReader reader = new CSVReader(new FileReader(importFileName))) {

			header = reader.readNext();
			if (header == null) {
				logger.error("Error reading CSV file header row");
				csv = false;
				return false;
			}
			logger.info("Header length={}", header.length);

			rows = new ArrayList<>();
			numberOfRows = 0;

			// Reads to the end so numberOfRows counts all data rows but stores only the first 200;
			// a file of 1,000 data rows leaves rows.size() at 200 and numberOfRows at 1000.
			while ((row = reader.readNext()) != null) {
				if (numberOfRows < 200) {
					rows.add(row);
				}
				numberOfRows++;
			}

			// The first two data rows feed the preview columns; with fewer rows, or a row shorter
			// than the header, that example stays unset.
			String[] exampleRow1 = rows.size() > 0 ? rows.get(0) : null;
			String[] exampleRow2 = rows.size() > 1 ? rows.get(1) : null;

			mappingList.clear();
			for (int i = 0; i < header.length; i++) {
				// Mapping items number columns from 1, while setMappedCol below takes the 0-based
				// index i.
				ImportColumnMapping item = new ImportColumnMapping(i + 1);

				item.setColumnName(header[i]);
				if (exampleRow1 != null && i < exampleRow1.length) {
					item.setExampleValue1(exampleRow1[i]);
				}
				if (exampleRow2 != null && i < exampleRow2.length) {
					item.setExampleValue2(exampleRow2[i]);
				}
				logger.info("item=[{}]", item);

				item.getFieldName().set("Unmapped");

				String headerText = item.getColumnName();

				// map the column to the first field matching its header text
				if (headerText != null && !headerText.isEmpty()) {
					for (CompanyFieldEnum column : CompanyFieldEnum.values()) {
						// Desc, constant name and DB field name are compared case-insensitively,
						// while the other-names check passes the header text to contains
						// unchanged. If two headers match the same field, the later one overwrites
						// the enum's index while both items show the field, and validateMapping
						// then reports it as a duplicate.
						if (headerText.equalsIgnoreCase(column.getDesc())
								|| headerText.equalsIgnoreCase(column.name())
								|| headerText.equalsIgnoreCase(column.getDBFieldName())
								|| column.getOtherNames().contains(headerText)) {
							column.setMappedCol(i);
							item.getFieldName().set(column.getDesc());
							break;
						}
					}
				}

				mappingList.add(item);
			}

		} catch (FileNotFoundException e) {
			logger.error("Exception Caught:", e);
			success = false;
			errorMsg = "File not found, please select a valid file";
		} catch (CsvValidationException e) {
			logger.error("Exception Caught:", e);
			errorMsg = "Invalid CSV file, please select a valid file";
			// The reported row is the number of stored data rows plus one; after 5 good rows it
			// names row 6.
			if (rows != null && rows.size() > 0) {
				errorMsg += " (at row " + (rows.size() + 1) + ")";
			}
			success = false;
		} catch (CsvMalformedLineException e) {
			logger.error("Exception Caught:", e);
			errorMsg = "Invalid CSV file, please select a valid file";
			if (rows != null && rows.size() > 0) {
				errorMsg = "Invalid CSV file(row# " + (rows.size() + 1) + "), please select a valid file";
			}
			success = false;
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			success = false;
			errorMsg = "Error reading file, check the file permissions";
		}

		if (!success) {
			numberOfRows = 0;
			rows = null;
		}
		this.csv = success;
		// A fresh parse selects every data row for import.
		if (success) {
			this.startRow = 1;
			this.endRow = this.numberOfRows;
		}
		return success;
	}

	/**
	 * Moves the preview to data rows index and index+1 (0-based into rows) and does nothing unless
	 * both exist, so with 200 stored rows the last accepted index is 198. Needs rows from a
	 * successful parse; cells missing from a short row are shown as empty strings.
	 */
	public void setExampleValues(int index) {
		if (index < 0 || index + 1 >= rows.size())
			return;

		String[] data_row = rows.get(index);
		for (int i = 0; i < mappingList.size(); i++) {
			ImportColumnMapping item = mappingList.get(i);

			if (i < data_row.length) {
				item.setExampleValue1(data_row[i]);
			} else {
				item.setExampleValue1("");
			}
		}

		data_row = rows.get(index + 1);
		for (int i = 0; i < mappingList.size(); i++) {
			ImportColumnMapping item = mappingList.get(i);

			if (i < data_row.length) {
				item.setExampleValue2(data_row[i]);
			} else {
				item.setExampleValue2("");
			}
		}
	}

	/**
	 * Rebuilds the enum column indexes from the choices in mappingList, so it has to run after the
	 * mapping is edited and before createCompany or updateCompany, which read those indexes.
	 */
	public void validateMapping() {
		int colNum = 0;
		boolean allValid = true;
		String desc;
		CompanyFieldEnum cfe;

		// reset any mapping done earlier
		CompanyFieldEnum.resetMappedCols();
		errorMsg = "";

		for (ImportColumnMapping item : mappingList) {
			colNum++;

			desc = item.getFieldName().getValue();
			// Blank and Unmapped entries leave the field with no column.
			if (!Utils.isEmpty(desc) && !"Unmapped".equals(desc)) {
				cfe = CompanyFieldEnum.valueByDesc(desc);

				// A nonnegative index means an earlier column already claimed this field; columns
				// 2 and 5 both set to one field give "columns (2 and 5)". The later column still
				// takes the index, and errorMsg keeps only the last duplicate found.
				if (cfe.getMappedCol() >= 0) {
					// two columns mapped to same field
					allValid = false;
					errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",
							cfe.getMappedCol() + 1, colNum, cfe.name());
					logger.error(errorMsg);
				}
				cfe.setMappedCol(colNum - 1);
			}
		}

		valid.setValue(allValid);
	}

	/**
	 * Re-reads the whole file rather than the 200-row preview, so rows past the preview are
	 * imported too, and returns at once if the parse stored no data row. Each in-range row goes to
	 * insertCompanyRecord, which counts its own database outcome; a false return there (no usable
	 * database) is counted as a failure here.
	 */
	public void createCompany() {
		String[] row;

		if (rows == null || rows.size() == 0) {
			return;
		}

		successRows = 0;
		failureRows = 0;

		try (CSVReader reader = new CSVReader(new FileReader(importFileName))) {
			String[] header;

			header = reader.readNext();
			if (header == null) {
				logger.error("Error reading CSV file header row");
				return;
			}
			logger.info("Header length={}", header.length);

			// The chosen defaults are set on the shared enum constants before any row is written.
			CompanyFieldEnum.PayFrequency.setDefaultValue(defaultPayFrequency);
			CompanyFieldEnum.FederalCompanyType.setDefaultValue(defaultCompanyFilingType);

			int rowNo = 1;
			boolean connected = false;
			while ((row = reader.readNext()) != null) {
				// rowNo counts data rows from 1, matching startRow and endRow.
				if (rowNo >= startRow && rowNo <= endRow) {
					connected = insertCompanyRecord(row);

					if (connected) {
						rowNo++;
					} else {
						rowNo++;
						failureRows += (connected ? 0 : 1);
					}
				} else {
					// A row outside the range adds a failure when the last in-range insert
					// returned false, or when none has run yet, since connected starts false.
					rowNo++;
					failureRows += (connected ? 0 : 1);
				}
			}

		} catch (Exception e) {
			// Any exception, including one from the database calls, ends the run with the
			// file-permission message; counts gathered up to that point stay.
			logger.error("Exception Caught:", e);
			errorMsg = "Error reading file, check the file permissions";
		}
		logger.info("Success rows={} failure rows={}", successRows, failureRows);
	}

	/**
	 * Same pass as createCompany but through updateCompanyRecord, and every row outside
	 * startRow..endRow counts as a failure.
	 */
	public void updateCompany() {
		String[] row;

		if (rows == null || rows.size() == 0) {
			return;
		}

		successRows = 0;
		failureRows = 0;

		try (CSVReader reader = new CSVReader(new FileReader(importFileName))) {
			String[] header;

			header = reader.readNext();
			if (header == null) {
				logger.error("Error reading CSV file header row");
				return;
			}
			logger.info("Header length={}", header.length);

			CompanyFieldEnum.PayFrequency.setDefaultValue(defaultPayFrequency);
			CompanyFieldEnum.FederalCompanyType.setDefaultValue(defaultCompanyFilingType);

			int rowNo = 1;
			boolean connected = false;
			while ((row = reader.readNext()) != null) {
				if (rowNo >= startRow && rowNo <= endRow) {

					connected = updateCompanyRecord(row);

					if (connected) {
						rowNo++;
					} else {
						rowNo++;
						failureRows += (connected ? 0 : 1);
					}
				} else {
					rowNo++;
					failureRows++;
				}
			}

		} catch (Exception e) {
			logger.error("Exception Caught:", e);
			errorMsg = "Error reading file, check the file permissions";
		}
		logger.info("Success rows={} failure rows={}", successRows, failureRows);
	}

	/**
	 * Uses the mapped CompanyName cell as the database name. A validateCreateDB status of 0 leads
	 * to createDB, while a nonzero status proceeds only with overwrite set, reusing the name
	 * without creating it. Returns false without counting when no name column is mapped, the row
	 * is too short or the database can't be used; otherwise it connects, builds the insert query,
	 * upserts the row, counts the outcome itself and returns true.
	 */
	private boolean insertCompanyRecord(String[] row) {
		int colNo;
		boolean validation = false;

		if ((colNo = CompanyFieldEnum.CompanyName.getMappedCol()) >= 0 && colNo < row.length) {

			final String dbName = row[colNo];
			int dbStatus = DbService.validateCreateDB(dbName);

			if (dbStatus != 0 && !overwrite) {
				logger.warn("Failed to validate DB for [{}] or file already exists", dbName);
			} else if (dbStatus == 0 && !DbService.createDB(dbName)) {
				logger.warn("Failed to create DB for [{}]", dbName);
			} else {
				validation = true;
			}

			if (validation) {
				DbService.getInstance().connectToDatabase(dbName);
			}
		}

		if (!validation) {
			return false;
		}

		boolean success = DbService.getInstance().createInsertCompanyQuery();
		if (!success) {
			logger.error("Error creating employee insert/update query");
			failureRows++;
			return validation;
		}

		success = DbService.getInstance().upsertCompanyRecord(row);
		if (success) {
			successRows++;
		} else {
			failureRows++;
		}

		return validation;
	}

	/**
	 * Writes through DbService without selecting a database first. Returns false only if the
	 * update query can't be built, leaving that count to the caller; otherwise it counts the
	 * upsert result itself and returns true.
	 */
	private boolean updateCompanyRecord(String[] row) {
		boolean success = DbService.getInstance().createUpdateCompanyQuery();
		if (!success) {
			logger.error("Error creating employee insert/update query");
			return false;
		}

		success = DbService.getInstance().upsertCompanyRecord(row);
		if (success) {
			successRows++;
		} else {
			failureRows++;
		}

		return true;
	}

}
