/*
 * Backs a CSV paycheck import in four steps: parse a chosen file, map its columns to fields,
 * validate the mapping, then write the rows to the database. Parsing skips rows up to the header,
 * caches up to 200 data rows as samples, and builds one ImportColumnMapping per header cell. Each
 * cell is matched against one of four field enums, chosen by recordType. Mapped column indexes
 * live on the enum constants, which are shared by the whole program, so parse and validate both
 * clear them before setting new ones. The update step reads the file again and upserts each row in
 * the startRow..endRow range through DbService, reporting progress to the task. The expected call
 * order is setRecordType, setImportFileName, parseCSVImportFile, an optional setExampleValues,
 * validateMapping, and finally updateDBForPaycheckImport.
 */
package model;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvMalformedLineException;
import com.opencsv.exceptions.CsvValidationException;

import dbaccess.DbService;

import field.PaycheckDeductionDetailFieldEnum;
import field.PaycheckFieldEnum;
import field.PaycheckFieldTypeEnum;
import field.PaycheckPayDetailFieldEnum;
import field.PaycheckTaxDetailFieldEnum;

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

import view.ImportResult;
import view.PaycheckImportTask;

public class PaycheckImportEditModel {
	private static Logger logger = LogManager.getLogger(PaycheckImportEditModel.class);

	private String importFileName = null;
	private String errorMsg;
	/**
	 * Holds at most the first 200 data rows after the header and is null until a parse succeeds;
	 * numberOfRows counts every data row, kept or not.
	 */
	private List<String[]> rows = null; // limit to 200 rows
	private int numberOfRows = 0;
	private boolean csv = false;
	/**
	 * startRow and endRow form a 1-based, inclusive range of data rows to import; both stay -1
	 * until a successful parse sets them to 1 and numberOfRows.
	 */
	private int startRow = -1;
	private int endRow = -1;
	private int successRows;
	private int failureRows;
	/**
	 * Set to false by init and recomputed by validateMapping, where false means a field was mapped
	 * to two columns.
	 */
	private BooleanProperty valid  = new SimpleBooleanProperty();
	/**
	 * Chooses which of the four field enums parsing and validation match against.
	 */
	private PaycheckFieldTypeEnum recordType  = PaycheckFieldTypeEnum.Paycheck;

	private ObservableList<String> fieldList = FXCollections.observableArrayList(PaycheckFieldEnum.getDescs());

	private ObservableList<ImportColumnMapping> mappingList = FXCollections.observableArrayList();

	/**
	 * Replaces the choices without adding "Unmapped"; only a later init call inserts it at index
	 * 0.
	 */
	public void setFieldList(List<String> lst) {
		this.fieldList = FXCollections.observableArrayList(lst);
	}
	
	/**
	 * Calls init, which clears the file name and mappings, so the record type must be set before a
	 * file is chosen and parsed.
	 */
	public void setRecordType(PaycheckFieldTypeEnum type) {
		this.recordType = type;
		init();
	}
	/**
	 * default constructor
	 */
	public PaycheckImportEditModel() {
		init();
	}

	/**
	 * Initialize the fields
	 */
	public void init() {
		this.setImportFileName(null);
		// Inserts "Unmapped" at the front of whatever list is current; it is the value that
		// validateMapping ignores.
		this.fieldList.add(0, "Unmapped");
		this.valid.set(false);
		// Clears the column indexes left in the shared enums by an earlier parse or validation.
		resetMappedCols(); // reset previously set mapped column indicators
		this.mappingList.clear();
	}

	/**
	 * @return the importFileName
	 */
	public String getImportFileName() {
		return importFileName;
	}

	/**
	 * @param importFileName the importFileName to set
	 */
	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
	/**
	 * @param string the error message to set
	 */
	public void setErrorMsg(String string) {
		this.errorMsg = string;
	}

	/**
	 * @return the fieldList
	 */
	public ObservableList<String> getFieldList() {
		return fieldList;
	}
	/**
	 * @param fieldList the fieldList to set
	 */
	public void setFieldList(ObservableList<String> fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * @return the mappingList
	 */
	public ObservableList<ImportColumnMapping> getMappingList() {
		return mappingList;
	}

	/**
	 * @param mappingList the mappingList to set
	 */
	public void setMappingList(ObservableList<ImportColumnMapping> mappingList) {
		this.mappingList = mappingList;
	}

	/**
	 * @return the rows
	 */
	public List<String[]> getRows() {
		return rows;
	}

	/**
	 * @return the numberOfRows
	 */
	public int getNumberOfRows() {
		return numberOfRows;
	}

	/**
	 * @return the csv
	 */
	public boolean isCSV() {
		return csv;
	}


	/**
	 * @return the startRow
	 */
	public int getStartRow() {
		return startRow;
	}

	/**
	 * @param startRow the startRow to set
	 */
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	/**
	 * @return the endRow
	 */
	public int getEndRow() {
		return endRow;
	}

	/**
	 * @param endRow the endRow to set
	 */
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	/**
	 * @return the successRows
	 */
	public int getSuccessRows() {
		return successRows;
	}

	/**
	 * @return the failureRows
	 */
	public int getFailureRows() {
		return failureRows;
	}

	/**
	 * @return the valid
	 */
	public BooleanProperty getValid() {
		return valid;
	}
	
	/**
	 * The mapped columns are kept on enum constants that all callers share, so all four enums are
	 * cleared, whatever the record type.
	 */
	private static void resetMappedCols() {
		PaycheckFieldEnum.resetMappedCols();
		PaycheckPayDetailFieldEnum.resetMappedCols();
		PaycheckTaxDetailFieldEnum.resetMappedCols();
		PaycheckDeductionDetailFieldEnum.resetMappedCols();
	}
	
	/**
	 * Open the CSV import file and parse the contents
	 */
	public boolean parseCSVImportFile() {
		boolean ok = true;
		this.errorMsg = null;
		
		// With no file name there is nothing to open, so the method fails at once with a
		// user-facing message.
		if (this.importFileName == null) {
			logger.warn("Warning: import file name is empty");
			this.errorMsg = "No import file selected."; 
			this.csv = false;
			return false;
		}
		
		resetMappedCols(); // reset previously set mapped column indicators

		// try-with-resources closes the reader on every exit, including the early return when no
		// header is found.
		try (CSVReader reader = new CSVReader(new FileReader(importFileName));) {
			String[] nextRecord;
			// read header record, skipping rows with 10 or fewer columns
			while ((nextRecord = reader.readNext()) != null && nextRecord.length <= 10) {
				;
			}
			if (nextRecord != null) {
				logger.info("Header length={}",nextRecord.length);
				this.rows = new ArrayList<>();
				this.numberOfRows = 0;
				String[] dataRecord;
				// Every data row is counted, but only the first 200 are kept; a file with 350 data
				// rows gives rows.size() 200 and numberOfRows 350.
				while ((dataRecord = reader.readNext()) != null) {
					if (this.numberOfRows < 200) // only keep up to 200 records rest are discarded
						this.rows.add(dataRecord);
					this.numberOfRows++;
				}
				// The first two data rows become the example values shown for each column; with
				// fewer rows the missing example stays unset.
				String[] example1Row = this.rows.size() > 0 ? this.rows.get(0):null;
				String[] example2Row = this.rows.size() > 1 ? this.rows.get(1):null;
				this.mappingList.clear(); 
				//add field mapping info 
				int numCol = nextRecord.length;
				for(int i=0;i<numCol;i++) {
					// Mapping records are numbered from 1, while the enums store 0-based column
					// indexes.
					ImportColumnMapping mapRec = new ImportColumnMapping(i+1);
					mapRec.setColumnName(nextRecord[i]);
					if (example1Row != null && i < example1Row.length) 
						mapRec.setExampleValue1(example1Row[i]);
					if (example2Row != null && i < example2Row.length) 
						mapRec.setExampleValue2(example2Row[i]);
					logger.info("item=[{}]",mapRec);
					final ImportColumnMapping mappingRec = mapRec;
					final int col = i;
					mapRec.getFieldName().set("Unmapped");
					String desc = mapRec.getColumnName();
					if (desc != null && !desc.isEmpty()){
						if (this.recordType == PaycheckFieldTypeEnum.Paycheck) {
							for (PaycheckFieldEnum pfe : PaycheckFieldEnum.values()) {
								// A header matches a constant if it equals, ignoring case, the
								// constant's description, its name or its DB field name, or if the
								// header is in its list of other names. The first match wins,
								// records the 0-based column, and shows the description as the
								// mapped field.
								if (desc.equalsIgnoreCase(pfe.getDesc()) || desc.equalsIgnoreCase(pfe.name()) ||
										desc.equalsIgnoreCase(pfe.getDBFieldName()) || pfe.getOtherNames().contains(desc)) {
									pfe.setMappedCol(col);	// set to current col position
									mappingRec.getFieldName().set(pfe.getDesc());
									break;
								}
							}
						} else 	if (this.recordType == PaycheckFieldTypeEnum.PaycheckPayDetail) {
							for (PaycheckPayDetailFieldEnum pfe : PaycheckPayDetailFieldEnum.values()) {
								if (desc.equalsIgnoreCase(pfe.getDesc()) || desc.equalsIgnoreCase(pfe.name()) ||
										desc.equalsIgnoreCase(pfe.getDBFieldName()) || pfe.getOtherNames().contains(desc)) {
									pfe.setMappedCol(col);	// set to current col position
									mappingRec.getFieldName().set(pfe.getDesc());
									break;
								}
							}
						} else 	if (this.recordType == PaycheckFieldTypeEnum.PaycheckTaxDetail) {
							for (PaycheckTaxDetailFieldEnum pfe : PaycheckTaxDetailFieldEnum.values()) {
								if (desc.equalsIgnoreCase(pfe.getDesc()) || desc.equalsIgnoreCase(pfe.name()) ||
										desc.equalsIgnoreCase(pfe.getDBFieldName()) || pfe.getOtherNames().contains(desc)) {
									pfe.setMappedCol(col);	// set to current col position
									mappingRec.getFieldName().set(pfe.getDesc());
									break;
								}
							}
						} else 	if (this.recordType == PaycheckFieldTypeEnum.PaycheckDeductionDetail) {
							for (PaycheckDeductionDetailFieldEnum pfe : PaycheckDeductionDetailFieldEnum.values()) {
								if (desc.equalsIgnoreCase(pfe.getDesc()) || desc.equalsIgnoreCase(pfe.name()) ||
										desc.equalsIgnoreCase(pfe.getDBFieldName()) || pfe.getOtherNames().contains(desc)) {
									pfe.setMappedCol(col);	// set to current col position
									mappingRec.getFieldName().set(pfe.getDesc());
									break;
								}
							}
						}
					}
					this.mappingList.add(mapRec);
				}
			} else {
				logger.error("Error reading CSV file header row");
				this.csv = false;
				return false;
			}
		} catch (FileNotFoundException e) {
			logger.error("Exception Caught:", e);
			ok = false;
			this.errorMsg = "File not found, please select a valid file";
		} catch (CsvValidationException e) {
			logger.error("Exception Caught:", e);
			this.errorMsg = "Invalid CSV file, please select a valid file";
			// The message gives rows.size()+1 as the row number, the row after the last one kept.
			if (this.rows != null && this.rows.size() > 0) {
				this.errorMsg += " (at row "+(this.rows.size()+1)+")";				
			}
			ok = false;
		} catch (CsvMalformedLineException e) {
			logger.error("Exception Caught:", e);
			this.errorMsg = "Invalid CSV file, please select a valid file";
			if (this.rows != null && this.rows.size() > 0) {
				this.errorMsg = "Invalid CSV file(row# "+(this.rows.size()+1)+"), please select a valid file";				
			}
			ok = false;
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			ok = false;
			this.errorMsg = "Error reading file, check the file permissions";
		}
		// error reading file
		if (!ok) {
			this.numberOfRows = 0;
			this.rows = null;
		}
		this.csv = ok;
		if (ok) {
			// By default the whole file is imported, including rows past the 200 that were cached.
			this.startRow = 1;
			this.endRow = this.numberOfRows;
		}
		return ok;
	}

	/**
	 * Shows the selected cached row and the one after it as the two example values; a negative
	 * index or a last row does nothing, and cells missing from a short row show as empty text.
	 * rows must be non-null, so this follows a successful parse.
	 */
	public void setExampleValues(int selectedRow) {
		if (selectedRow >= 0 && selectedRow+1 < this.rows.size()) {
			String[] row = this.rows.get(selectedRow);
			for (int i=0;i<this.mappingList.size();i++) {
				ImportColumnMapping pcr = this.mappingList.get(i);
				if (i< row.length)
					pcr.setExampleValue1(row[i]);
				else
					pcr.setExampleValue1("");
			}
			row = this.rows.get(selectedRow+1);
			for (int i=0;i<this.mappingList.size();i++) {
				ImportColumnMapping pcr = this.mappingList.get(i);
				if (i< row.length)
					pcr.setExampleValue2(row[i]);
				else
					pcr.setExampleValue2("");
			}
		}
	}

	/**
	 * Rebuilds the enum column indexes from the fields the user chose, in column order. If columns
	 * 3 and 7 both map to the same field, column 3 stores index 2; column 7 then finds 2, reports
	 * "3 and 7", stores 6 and makes the mapping invalid.
	 */
	public void validateMapping() {
		resetMappedCols(); // reset previously set mapped column indicators

		int seq = 0;
		boolean ok = true;
		// Each duplicate overwrites errorMsg, so only the last duplicate is reported; with no
		// duplicates the message is empty.
		this.errorMsg = "";
		for (ImportColumnMapping item:this.mappingList) {
			seq++;
			String desc = item.getFieldName().getValue();
			if (!Utils.isEmpty(desc) && !"Unmapped".equals(desc)){
				final int col = seq;
				final PaycheckImportEditModel model = this;
				int prevCol = -1;

				switch (this.recordType) {
				case Paycheck:
					PaycheckFieldEnum pfe = PaycheckFieldEnum.valueByDesc(desc);
					if (pfe.getMappedCol() >= 0) {
						prevCol = pfe.getMappedCol() + 1;
						model.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",prevCol,col,pfe.name());
						logger.error(model.errorMsg);
					}
					pfe.setMappedCol(col-1);
					break;
				case PaycheckPayDetail:
					PaycheckPayDetailFieldEnum ppdfe = PaycheckPayDetailFieldEnum.valueByDesc(desc);
					if (ppdfe.getMappedCol() >= 0) {
						prevCol = ppdfe.getMappedCol() + 1;
						model.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",prevCol,col,ppdfe.name());
						logger.error(model.errorMsg);
					}
					ppdfe.setMappedCol(col-1);
					break;			
				case PaycheckTaxDetail:
					PaycheckTaxDetailFieldEnum ptdfe = PaycheckTaxDetailFieldEnum.valueByDesc(desc);
					if (ptdfe.getMappedCol() >= 0) {
						prevCol = ptdfe.getMappedCol() + 1;
						model.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",prevCol,col,ptdfe.name());
						logger.error(model.errorMsg);
					}
					ptdfe.setMappedCol(col-1);
					break;			
				case PaycheckDeductionDetail:
					PaycheckDeductionDetailFieldEnum pddfe = PaycheckDeductionDetailFieldEnum.valueByDesc(desc);
					if (pddfe.getMappedCol() >= 0) {
						prevCol = pddfe.getMappedCol() + 1;
						model.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s",prevCol,col,pddfe.name());
						logger.error(model.errorMsg);
					}
					pddfe.setMappedCol(col-1);
					break;			
				default:
					break;
				}
				// prevCol is set only when a duplicate was found, so any duplicate makes the whole
				// mapping invalid.
				if (prevCol >= 0) {
					ok = false;
				}
			}
		}
		this.valid.setValue(ok);
	}

	/**
	 * Read the paycheck file and update the DB for each paycheck
	 * 
	 * @param task the import task used for progress and cancellation
	 */
	public List<ImportResult> updateDBForPaycheckImport(PaycheckImportTask task) {
		List<ImportResult> result = new ArrayList<>();
		if (this.rows == null || this.rows.size() == 0) {
			return result;
		}
		
		this.successRows = 0;
		this.failureRows = 0;

		try (CSVReader reader = new CSVReader(new FileReader(importFileName));) {

			String[] nextRecord;
			// read header row, skipping rows with 10 or fewer columns
			while ((nextRecord = reader.readNext()) != null && nextRecord.length <= 10) {
				;
			}
			if (nextRecord != null) {
				logger.info("Header length={}",nextRecord.length);
			} else {
				logger.error("Error reading CSV file header row");
				result.add(new ImportResult(null, "", "Error reading CSV file header row"));
				return result;
			}

			// The update and insert queries for the record type are built once, before any row is
			// written; if either fails, nothing is imported.
			if (DbService.getInstance().createUpdatePaycheckQuery(this.recordType) &&
					DbService.getInstance().createInsertPaycheckQuery(this.recordType)) {
				// 1-based number of the data row just read, checked against startRow..endRow.
				int row = 1;
				int processed = 0;
				// The progress total is the size of the range; rows 5 to 20 give 16.
				task.updateProgress(0L, this.endRow-this.startRow+1);
				while ((nextRecord = reader.readNext()) != null) {
					boolean success;
					boolean process = false;
					// Rows before startRow are read and skipped, and reading stops at the first
					// row after endRow.
					if (row < this.startRow || row > this.endRow) {
						if (row > this.endRow) {// all rows read
							break;
						}
					} else {
						process = true;
					}
					if (process) {
						if ((success = DbService.getInstance().upsertPaycheckRecord(nextRecord, this.recordType))) {
							this.successRows++;
						} else {
							// A failed row is reported as row+1, with its cells joined by commas
							// and the last DbService message.
							result.add(new ImportResult(row+1, String.join(",", nextRecord), DbService.getMsg()));
							this.failureRows++;
						}
						processed++;
					}
					row++;
					logger.debug("Paycheck record row={} processed count={} total rows={}",row,processed,this.numberOfRows);
					// stop right away if the task was cancelled
					if (task.isCancelled()) {
						return result;
					}
	                task.updateProgress(processed, this.endRow-this.startRow+1);
				} // while
			} else {
				logger.error("Error creating paycheck insert/update query");
				result.add(new ImportResult(-2, "", "Internal Error - failed to create import query"));
				return result;
			}
		} catch (Exception e) {
			logger.error("Exception Caught:", e);
			this.errorMsg = "Error reading file, check the file permissions";
			result.add(new ImportResult(null, "", this.errorMsg));
		}
		// Runs after the loop ends or an exception is caught, but not after a cancellation or an
		// early return.
		GLB.validateSequenceNumbers();
		logger.info("Success rows={} failure rows={}",this.successRows,this.failureRows);
		return result;
	}

}
