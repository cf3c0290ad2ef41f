/*
 * Reconciles quarterly tax liabilities with settled payments. retrieveData loads the quarter's
 * deposits from the database into depositList. readDepositFile then reads a payment file, either
 * CSV or the first sheet of an Excel workbook, into settlementList, keeping only rows for the
 * chosen year and quarter and summing rows that share a settlement date. It then attaches each
 * settlement to one deposit. Callers must set the quarter and run retrieveData before
 * readDepositFile, because the matching step walks depositList without a null check. errorMsg
 * reports failures from opening and closing the workbook.
 */
package model.form;

import base.Consts;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import dbaccess.DbService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import model.GLB;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.Utils;

public class Federal941SBFormModel {
	private static Logger logger = LogManager.getLogger(Federal941SBFormModel.class);
	
	private String year;
	private String companyName;
	private String fein;
	/**
	 * Valid values are 1 to 4. It starts at 0, so setQuarter must be called first; otherwise
	 * retrieveData and readDepositFile only log and return.
	 */
	private int quarter;
	
	/**
	 * These are held only between openWorkbook and closeWorkbook during one Excel read.
	 */
	private FileInputStream workbookStream = null;
	private XSSFWorkbook workbook = null;
	
	/**
	 * Holds an empty string after a successful open or close and a message after a failure; it
	 * stays null until the first workbook open.
	 */
	private String errorMsg = null;
	private String depositFileName = null;
	private boolean fillMatched = false;
	private boolean flattenedForm = false;
	/**
	 * Filled by retrieveData. Matching changes its entries in place by setting each matched
	 * deposit's settlement.
	 */
	private List<FederalTaxDeposit> depositList = null;
	private List<FederalTaxDepositSettlement> settlementList = null;
	
	/**
	 * Month/day bounds of each quarter, indexed by quarter-1. For quarter 2 this gives "04/01" and
	 * "06/30", each followed by "/" and the year.
	 */
	private final String quarterRanges[][] = {{"01/01","03/31"},{"04/01","06/30"},{"07/01","09/30"},{"10/01","12/31"}};
	
	/**
	 * Company name, FEIN and year come from global state; the quarter stays 0 until it is set.
	 */
	public Federal941SBFormModel() {
		setCompanyName(GLB.COMPANY.getCompanyName());
		setFein(GLB.COMPANY.getFederalEmployerIdNumber());		
		setYear(String.valueOf(Consts.taxyear));
	}
	
	public String getDepositFileName() {
		return depositFileName;
	}
	public void setDepositFileName(String depositFileName) {
		this.depositFileName = depositFileName;
	}
	/**
	 * Replaces depositList with the liabilities dated from the first to the last day of the
	 * quarter; an out-of-range quarter leaves the list unchanged.
	 */
	public void retrieveData() {
		if(quarter<=0 || quarter>4) {
			logger.warn("Invalid value for Quarter - "+quarter);
			return;
		}
		
		LocalDate dateFrom = Utils.stringToLocalDate(quarterRanges[quarter-1][0] + "/" + year);
		LocalDate dateTo = Utils.stringToLocalDate(quarterRanges[quarter-1][1] + "/" + year);
		
		depositList = DbService.getInstance().findTaxLiability(dateFrom, dateTo);
	}
	
	public List<FederalTaxDeposit> getDepositList() {
		return depositList;
	}
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getFein() {
		return fein;
	}
	public void setFein(String fein) {
		this.fein = fein;
	}
	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

	/**
	 * On any failure, closes whatever part was opened, logs the exception and fills errorMsg. A
	 * file that is not Office XML gets a fixed message; any other error gets the exception text
	 * plus the file name. Returns true only when the workbook is ready.
	 */
	private boolean openWorkbook(String fileName) {
		boolean result = false;
		try {
			workbookStream = new FileInputStream(fileName);
			
			workbook = new XSSFWorkbook(workbookStream);
			
			errorMsg = "";
			result = true;
		} catch(Exception ex) {
			try {
				if(workbookStream!=null)
					workbookStream.close();
			} catch (IOException e) {
				logger.error("Exception Caught:",e);
			}
			
			try {
				if(workbook!=null)
					workbook.close();
			} catch (IOException e) {
				logger.error("Exception Caught:",e);
			}
			logger.error("Exception Caught:",ex);
			
			if(ex instanceof NotOfficeXmlFileException) {
				errorMsg = "Not a Valid Excel File: "+ fileName;
			} else {
				errorMsg = ex.getMessage() + "\nFile Name: " + fileName;
			}
		}
		
		return result;
	}
	
	/**
	 * Tries both closes even if the first one fails. If both fail, errorMsg keeps the stream
	 * message because it is set last. It requires a prior successful openWorkbook, since it
	 * dereferences both fields.
	 */
	private boolean closeWorkbook() {
		boolean result = true;
		errorMsg = "";
		
		try {
			workbook.close();
		} catch (IOException e) {
			logger.error("Exception Caught:",e);
			
			result = false;
			errorMsg = "Error closing Excel workbook";
		}
		
		try {
			workbookStream.close();
		} catch (IOException e) {
			logger.error("Exception Caught:",e);
			
			result = false;
			errorMsg = "Error closing Excel file stream";
		}
		
		return result;		
	}
	
	/**
	 * A name ending in "csv" (in any case) goes to the CSV reader; everything else is treated as
	 * an Excel workbook. Returns true only when the file was parsed, and only then runs matching.
	 */
	public boolean readDepositFile() {
		if(quarter <=0 || quarter > 4 || StringUtils.isEmpty(depositFileName)) {
			logger.info("Invalid value for Quarter - "+quarter + " Or no deposit file - " + depositFileName);
			return false;
		}

		boolean result = false;
		if(depositFileName.toLowerCase().endsWith("csv")) {
			result = readCsvDepositFile();
		} else {
			if(!openWorkbook(depositFileName)) {
				return false;
			}
			
			XSSFSheet sheet0 = workbook.getSheetAt(0);
			// Converts POI's zero-based last index into a row count, so a value of 1 or less means
			// there is no data row below the header.
			int lastRowNum = sheet0.getLastRowNum()+1;
			logger.info("EFTPS Deposit file last row number: {}",lastRowNum);
			
			if(lastRowNum <= 1) {
				logger.info("EFTPS deposit file is empty:[" + depositFileName + "]");
				result = false;
			} else {
				int taxFormCol = -1;
				int taxPeriodCol = -1;
				int totalPaymentCol = -1;
				int settlementDateCol = -1;
				int cancellationCol = -1;
				
				XSSFRow headerRow = sheet0.getRow(0);
				// Finds columns by header text, ignoring case, so column order in the file does
				// not matter. Each header cell is read as a string.
				for(int i=0; i < headerRow.getLastCellNum(); i++) {
					XSSFCell cell = headerRow.getCell(i);
					String value = cell.getStringCellValue();
					if( "Tax Form".equalsIgnoreCase(value)) {
						taxFormCol = i;
					} else if ( "Tax Period".equalsIgnoreCase(value)) {
						taxPeriodCol = i;
					} else if ( "Total Payment".equalsIgnoreCase(value)) {
						totalPaymentCol = i;
					} else if ( "Settlement Date".equalsIgnoreCase(value)) {
						settlementDateCol = i;
					} else if ( "Cancellation".equalsIgnoreCase(value)) {
						cancellationCol = i;
					}
				}
				
				// All five columns are required; if any is missing, settlementList is left
				// untouched.
				if(taxFormCol < 0 || taxPeriodCol < 0 || totalPaymentCol < 0 || settlementDateCol < 0 || cancellationCol < 0) {
					logger.info("EFTPS deposit file is invalid. header column(s) missing: [" + depositFileName + "]");
					result = false;
					
				} else {
					
					// Builds the period label from the year, "/Q" and the quarter; for quarter 3
					// this is the year followed by "/Q3". It must equal the Tax Period cell,
					// ignoring case.
					String reqTaxPeriod = getYear() + "/Q" + getQuarter();
					
					settlementList = new ArrayList<FederalTaxDepositSettlement>();
					FederalTaxDepositSettlement settlement = null;
					
					XSSFRow dataRow = null;
					for(int row=1; row < lastRowNum; row++) {
						dataRow = sheet0.getRow(row);
						// getRow returns null for rows that were never written, such as blank
						// lines inside the sheet.
						if(dataRow==null) {
							continue;
						}
						logger.info("Row({}): [{}], [{}], [{}], [{}]",row+1,dataRow.getCell(taxFormCol),dataRow.getCell(taxPeriodCol),dataRow.getCell(totalPaymentCol), dataRow.getCell(settlementDateCol));

						String taxForm =  cellToString(dataRow.getCell(taxFormCol));
						String taxPeriod = cellToString(dataRow.getCell(taxPeriodCol));
						String strCancel = cellToString(dataRow.getCell(cancellationCol));
						
						// Keeps only rows whose form text contains "941" and whose period matches
						// the requested one.
						if( Utils.isEmpty(taxForm) || !taxForm.contains("941") || !reqTaxPeriod.equalsIgnoreCase(taxPeriod)) {
							continue;
						}
						
						// Any non-empty cancellation text drops the row.
						if(!Utils.isEmpty(strCancel)) {
							continue;
						}
						
						BigDecimal amount = parseAmount(cellToString(dataRow.getCell(totalPaymentCol)));
						LocalDate date = parseDate(cellToString(dataRow.getCell(settlementDateCol)));
						
						logger.info("Row({}): [{}], [{}], [{}], [{}]",row+1,taxForm, taxPeriod, amount, date);
						
						settlement = new FederalTaxDepositSettlement(taxPeriod, amount, date);
						
						// settlements on the same date are merged into one
						boolean addNew = true;
						FederalTaxDepositSettlement existing = null;
						// Linear search for an earlier settlement on the same date. If one is
						// found, this row's amount is added to it and the new object is discarded.
						// For example, rows of 100.00 and 50.00 on the same day become one
						// settlement of 150.00.
						for(Iterator<FederalTaxDepositSettlement> itr = settlementList.iterator(); itr.hasNext();) {
							existing = itr.next();
							if(existing.getSettlementDate().equals(date)) {
								existing.setAmount(existing.getAmount().add(amount));
								addNew = false;
								break;
							}
						}
						if(addNew) {
							settlementList.add(settlement);
						}
					}
					
					// The return value is not checked, so the result stays true even if closing
					// fails; errorMsg then carries the closing error.
					closeWorkbook();
					
					result = true;
				}
			}
		}
		
		if(result) 
			matchSettlements();
		
		return result;
	}
	
	/**
	 * Try-with-resources closes the reader on every path. The first line must be the header; a
	 * file with no lines returns false.
	 */
	private boolean readCsvDepositFile() {
		try (CSVReader reader = new CSVReader(new FileReader(depositFileName))) {
			String[] nextLine = reader.readNext();
			if(nextLine == null) {
				return false;
			}
			
			int taxFormCol = -1;
			int taxPeriodCol = -1;
			int totalPaymentCol = -1;
			int settlementDateCol = -1;
			int cancellationCol = -1;
			
			for(int i=0; i<nextLine.length; i++) {
				String value = nextLine[i];
				if( "Tax Form".equalsIgnoreCase(value)) {
					taxFormCol = i;
				} else if ( "Tax Period".equalsIgnoreCase(value)) {
					taxPeriodCol = i;
				} else if ( "Total Payment".equalsIgnoreCase(value)) {
					totalPaymentCol = i;
				} else if ( "Settlement Date".equalsIgnoreCase(value)) {
					settlementDateCol = i;
				} else if ( "Cancellation".equalsIgnoreCase(value)) {
					cancellationCol = i;
				}
			}
			
			if(taxFormCol < 0 || taxPeriodCol < 0 || totalPaymentCol < 0 || settlementDateCol < 0 || cancellationCol < 0) {
				logger.error("Invalid file: {} - not all needed columns are found", depositFileName);
				return false;
			}
			
			String reqTaxPeriod = getYear() + "/Q" + getQuarter();
			
			settlementList = new ArrayList<FederalTaxDepositSettlement>();
			FederalTaxDepositSettlement settlement = null;
			
			while ((nextLine = reader.readNext()) != null) {
				// Skips rows too short to hold every required column. If the right-most needed
				// column is index 4, a row must have at least 5 fields.
				if(nextLine.length <= Math.max(Math.max(taxFormCol, taxPeriodCol), Math.max(Math.max(totalPaymentCol, settlementDateCol), cancellationCol))) {
					continue;
				}
				
				logger.info("[{}] [{}], [{}], [{}]", nextLine[taxFormCol], nextLine[taxPeriodCol], nextLine[totalPaymentCol], nextLine[settlementDateCol]);
				
				String taxForm =  nextLine[taxFormCol];
				String taxPeriod = nextLine[taxPeriodCol];
				String strCancel = nextLine[cancellationCol];
				
				if(Utils.isEmpty(nextLine[taxFormCol])) {
					continue;
				}
				
				// Uses the same form and period filter as the Excel path.
				if( !taxForm.contains("941") || !reqTaxPeriod.equalsIgnoreCase(taxPeriod)) {
					continue;
				}
				
				if(!Utils.isEmpty(strCancel)) {
					continue;
				}
				
				BigDecimal amount = parseAmount(nextLine[totalPaymentCol]);
				LocalDate date = parseDate(nextLine[settlementDateCol]);
				
				logger.info("Row({}): [{}], [{}], [{}], [{}]", taxForm, taxPeriod, amount, date);
				
				settlement = new FederalTaxDepositSettlement(taxPeriod, amount, date);
				
				// settlements on the same date are merged into one
				boolean addNew = true;
				FederalTaxDepositSettlement existing = null;
				for(Iterator<FederalTaxDepositSettlement> itr = settlementList.iterator(); itr.hasNext();) {
					existing = itr.next();
					if(existing.getSettlementDate().equals(date)) {
						existing.setAmount(existing.getAmount().add(amount));
						addNew = false;
						break;
					}
				}
				if(addNew) {
					settlementList.add(settlement);
				}
			}
			
		} catch (FileNotFoundException ex) {
			logger.error("Exception Caught:",ex);
			return false;
		} catch (IOException ex) {
			logger.error("Exception Caught:",ex);
			return false;
		} catch (CsvValidationException ex) {
			logger.error("Exception Caught:",ex);
			return false;
		}
		return true;
}
	
	/**
	 * Settlements are sorted with SettlementDateComparator before matching. Each settlement first
	 * tries an exact amount match and, if none is found, falls back to the latest earlier deposit.
	 */
	private void matchSettlements() {
		if( settlementList==null || settlementList.isEmpty() ) {
			return;
		}
		
		Collections.sort(settlementList, new SettlementDateComparator(this));
		for(FederalTaxDepositSettlement settlement : settlementList) {
			if(!matchExactDeposit(settlement)) {
				matchLatestDeposit(settlement);
			}
		}
	}
	
	/**
	 * Picks the first unmatched deposit in list order whose amount equals the settlement amount
	 * and whose pay date is on or before the settlement date. compareTo ignores scale, so 100.0
	 * matches 100.00.
	 */
	private boolean matchExactDeposit(FederalTaxDepositSettlement settlement) {
		boolean result = false;
		if( settlement==null) {
			return result;
		}
		
		LocalDate settleDate = settlement.getSettlementDate();
		
		FederalTaxDeposit deposit;
		BigDecimal depositAmount;
		for(Iterator<FederalTaxDeposit> itr = depositList.iterator(); itr.hasNext();) {
			deposit = itr.next();
			
			depositAmount = deposit.getTaxAmount();
			
			// skip those already matched
			if( deposit.getSettlement() == null && depositAmount!=null && depositAmount.compareTo(settlement.getAmount())==0 
					&& !deposit.getPayDate().isAfter(settleDate)) {
				deposit.setSettlement(settlement);
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Among unmatched deposits paid on or before the settlement date, picks the one with the
	 * latest pay date. Because isAfter is strict, a tie keeps the earlier entry in the list. With
	 * a settlement on the 15th and open deposits paid on the 10th and 12th, the 12th is chosen.
	 */
	private boolean matchLatestDeposit(FederalTaxDepositSettlement settlement) {
		LocalDate settleDate = settlement.getSettlementDate();
		if(settleDate==null) {
			return false;
		}
		
		FederalTaxDeposit deposit, latest = null;
		LocalDate payDate;
		for(Iterator<FederalTaxDeposit> itr = depositList.iterator(); itr.hasNext();) {
			deposit = itr.next();
			
			payDate = deposit.getPayDate();
			
			if(payDate != null && deposit.getSettlement() == null && !payDate.isAfter(settleDate)) {
				if(latest==null || payDate.isAfter(latest.getPayDate())) {
					latest = deposit;
				}
			}
		}
		
		if(latest!=null) {
			latest.setSettlement(settlement);
		}
		return latest!=null;
	}
	
	/**
	 * A missing cell becomes an empty string. Otherwise POI's toString is used, which renders
	 * date-formatted cells as dd-MMM-yyyy, the default pattern in parseDate.
	 */
	private static String cellToString(XSSFCell cell) {
		String value = "";
		
		if(cell==null)
			return value;
	
		value = cell.toString();
		return value;
	}
	
	private static BigDecimal parseAmount(String value) {
		if(value==null)
			return BigDecimal.ZERO;
		// Strips dollar signs, commas, quotes and spaces, so "$1,234.50" becomes "1234.50". Any
		// other leftover character makes the BigDecimal constructor throw NumberFormatException.
		String tmpStr = value.replaceAll("[$,\" ]", "");
		
		return new BigDecimal(tmpStr);
	}
	
	private static LocalDate parseDate(String value) {
		LocalDate result = null;
		
		if(value==null) {
			return null;
		}
		
		String temp = value;
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
		
		// Slash dates have month and day zero-padded before parsing as MM/dd/yyyy, so "4/5/" plus
		// the year becomes "04/05/" plus the year. Fewer than three parts gives null, and a
		// non-numeric part throws from parseInt. Text without a slash is parsed as dd-MMM-yyyy
		// with US month names.
		if(value.contains("/")) {
			String parts[] = value.split("/");
			if(parts.length < 3) {
				return null;
			}
			temp = String.format("%02d", Integer.parseInt(parts[0])) + "/" + String.format("%02d", Integer.parseInt(parts[1])) + "/" + parts[2] ;
			dtf = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		}
		
		result = LocalDate.parse(temp, dtf.withLocale(Locale.US));
		
		return result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<FederalTaxDepositSettlement> getSettlementList() {
		return settlementList;
	}

	/**
	 * These two flags are only stored and read back through their accessors; nothing in this class
	 * uses them.
	 */
	public boolean isFillMatched() {
		return fillMatched;
	}

	public void setFillMatched(boolean fillMatched) {
		this.fillMatched = fillMatched;
	}

	public boolean isFlattenedForm() {
		return flattenedForm;
	}

	public void setFlattenedForm(boolean flattenedForm) {
		this.flattenedForm = flattenedForm;
	}
}
