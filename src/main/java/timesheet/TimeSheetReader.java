/*
 * Reads the first sheet of an .xlsx time sheet with Apache POI and turns its rows either into
 * grouped paychecks or into a flat list of time entries, using row bounds and column positions
 * from a template held by the import model. readTimeSheetMakeChecks and readTimeEntries each call
 * initialize, which parses the row bounds and max hours and opens the workbook; they then walk the
 * rows, resolve names to employees through the model, and close the file. parseTimeSheetFile
 * instead scans a sheet to fill in the template's first row, last row and, optionally, column
 * letters from a header row. The stream, workbook, formula evaluator, row bounds and errorMsg are
 * instance state shared by every method, so calls on one instance must not overlap.
 */
package timesheet;

import base.PRSException;
import base.PayTypeBaseEnum;

import dbaccess.EmployeeDao;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import model.GLB;
import model.TimeEntryModel;
import model.TimeSheetImportEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.Utils;

public class TimeSheetReader {

	private static Logger logger = LogManager.getLogger(TimeSheetReader.class);
	/**
	 * Opened by openFile and released by closeFile; the formula evaluator below is created lazily
	 * from the workbook in getCellText and then reused.
	 */
	private FileInputStream inputStream = null;
	private XSSFWorkbook workbook = null;
	private FormulaEvaluator formulaEvaluator = null;

	/**
	 * Both are 1-based spreadsheet row numbers; the loops start at index firstRow-1 and stop
	 * before index lastRow, so firstRow=5 and lastRow=10 read indices 4..9, i.e. rows 5 through 10
	 * inclusive.
	 */
	private int firstRow;
	private int lastRow;

	/**
	 * Stays null when the template gives no max hours; otherwise it is held at scale 4 and handed
	 * to each pay item.
	 */
	private BigDecimal maxHours = null;

	/**
	 * Empty after a successful open, initialize or close, holds a message after a failure, and is
	 * null before any of these run.
	 */
	private String errorMsg = null;
	private TimeSheetImportEditModel importModel = null;
	private TimeSheetTemplate template = null;

	// the final list of paychecks to be returned
	private ObservableList<TimeSheetPaycheck> paychecks = null;

	/**
	 * Returns false and fills errorMsg on any exception, closing whatever was opened before the
	 * failure, so callers only need closeFile after a true result.
	 */
	private boolean openFile(String fileName) {
		boolean rval = false;
		try {
			logger.info("open file input stream, filename={}", fileName);
			inputStream = new FileInputStream(fileName);
			workbook = new XSSFWorkbook(inputStream);
			errorMsg = "";
			rval = true;
		} catch (Exception ex) {
			logger.error("Exception Caught:", ex);

			// The stream is closed here because the workbook constructor may have thrown after the
			// stream was opened.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				logger.error("Exception Caught:", e);
			}

			try {
				if (workbook != null) {
					workbook.close();
				}
			} catch (IOException e) {
				logger.error("Exception Caught:", e);
			}

			// POI throws NotOfficeXmlFileException when the file is not an Office Open XML
			// package, which gets a friendlier message than the raw exception text.
			if (ex instanceof NotOfficeXmlFileException) {
				errorMsg = "Not a Valid Excel File: " + fileName;
			} else {
				errorMsg = ex.getMessage() + "\nFile Name: " + fileName;
			}
		}
		return rval;
	}

	/**
	 * Must follow a successful openFile, since both fields are dereferenced without null checks;
	 * both closes are attempted even if the first fails, and when both fail errorMsg keeps the
	 * stream message.
	 */
	private boolean closeFile() {
		boolean rval = true;
		errorMsg = "";
		try {
			workbook.close();
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			rval = false;
			errorMsg = "Error closing Excel workbook";
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			rval = false;
			errorMsg = "Error closing Excel file stream";
		}
		return rval;
	}

	/**
	 * Stores the model, its template and its paycheck list, which later code appends to directly.
	 * Both rows must be positive and firstRow must not exceed lastRow, so "3" and "2" fail. Max
	 * hours is parsed even when the rows are invalid, but the file is opened only when the row
	 * check passes.
	 */
	private boolean initialize(TimeSheetImportEditModel model) {

		boolean rval = true;
		String s = "";

		importModel = model;
		template = importModel.getTemplate();

		paychecks = model.getTimeSheetPaycheckList();
		errorMsg = "";

		try {
			firstRow = Integer.parseInt(template.getFirstRow());
			lastRow = Integer.parseInt(template.getLastRow());
			if (firstRow <= 0 || lastRow <= 0 || firstRow > lastRow) {
				errorMsg = "Invalid first/last row number: firstRow=" + firstRow + ", lastRow=" + lastRow;
				logger.error(errorMsg);
				rval = false;
			}

		} catch (NumberFormatException ex) {
			rval = false;
			errorMsg = "Exception caught retrieving first/last row number";
			logger.error(errorMsg, ex);
		}

		if (!Utils.isEmpty(s = template.getMaxHours())) {
			maxHours = new BigDecimal(s).setScale(4, RoundingMode.HALF_UP);
		}

		if (!rval) {
			return rval;
		}

		return openFile(template.getTimeSheetFileName());
	}

	/**
	 * Groups consecutive rows into paychecks: a named row starts a new paycheck unless it resolves
	 * to the current employee with neither row flagged as a separate check, and a row without a
	 * name adds to the current paycheck. Returns false only when initialize fails; the closeFile
	 * result is ignored.
	 */
	public boolean readTimeSheetMakeChecks(TimeSheetImportEditModel model) throws PRSException {

		TimeSheetPaycheck currentPaycheck = null;
		TimeSheetPaycheck nextPaycheck = null;

		if (!initialize(model)) {
			logger.error("failed to start readTimeSheet");
			return false;
		}

		// These counters advance only when a paycheck receives its first pay item, so paychecks
		// without pay consume no check id or number.
		int curCheckId = model.getStartingCheckId();
		int curCheckNo = model.getStartingCheckNumber();

		XSSFSheet inputSheet = workbook.getSheetAt(0);

		// getLastRowNum is zero-based, so adding one makes it an exclusive bound; for example a
		// last index of 40 gives 41, which a template lastRow of 30 then caps to 30.
		int lastRowNum = inputSheet.getLastRowNum() + 1;

		logger.info("Time sheet last row number: {}", lastRowNum);

		 // read time sheet from firstRow-1 to lastRowNum-1
		if (lastRowNum > lastRow) {
			lastRowNum = lastRow;
		}

		String cashTips = "";
		String paycheckTips = "";
		String deduction1 = "";
		String deduction2 = "";
		String fullName = "";
		String firstName = "";
		String lastName = "";

		for (int r = firstRow - 1; r < lastRowNum; r++) {
			XSSFRow currentRow = inputSheet.getRow(r);
			// getRow returns null for rows never written; such rows are skipped without affecting
			// the grouping.
			if (currentRow == null) {
				continue;
			}
			logger.info("Row({}): [{}], [{}], [{}], [{}], [{}], [{}], [{}], [{}]", r + 1, currentRow.getCell(0),
					currentRow.getCell(1), currentRow.getCell(2), currentRow.getCell(3), currentRow.getCell(4),
					currentRow.getCell(5), currentRow.getCell(6), currentRow.getCell(7));

			// Hidden rows are skipped only when the template asks for it; otherwise they are
			// processed like visible rows.
			if (currentRow.getZeroHeight() || currentRow.getHeight() == 0) {
				if (template.isSkipHiddenRows()) {
					logger.info("Skipping hidden row at row number: {}", r + 1);
					continue;
				}
			}

			cashTips = "";
			// The template's column accessors give a negative index for a column that is not
			// configured, which leaves the value empty.
			if (template.cashTipsCol() >= 0) {
				cashTips = getCellText(currentRow.getCell(template.cashTipsCol()));
			}
			
			paycheckTips = "";
			if (template.paycheckTipsCol() >= 0) {
				paycheckTips = getCellText(currentRow.getCell(template.paycheckTipsCol()));
			}
			
			deduction1 = "";
			if (template.deduction1Col() >= 0) {
				deduction1 = getCellText(currentRow.getCell(template.deduction1Col()));
			}
			
			deduction2 = "";
			if (template.deduction2Col() >= 0) {
				deduction2 = getCellText(currentRow.getCell(template.deduction2Col()));
			}

			// The text "separate check" in either tips cell, in any letter case, flags this row as
			// needing its own check.
			String separateCheckText = cashTips + paycheckTips;

			boolean separateCheck = separateCheckText.toUpperCase().contains("SEPARATE CHECK");

			nextPaycheck = null;

			fullName = "";
			firstName = "";
			lastName = "";

			if (template.fullNameCol() >= 0) {
				fullName = getCellText(currentRow.getCell(template.fullNameCol()));
			}
			if (template.firstNameCol() >= 0) {
				firstName = getCellText(currentRow.getCell(template.firstNameCol()));
			}
			if (template.lastNameCol() >= 0) {
				lastName = getCellText(currentRow.getCell(template.lastNameCol()));
			}

			// if fullName is empty then use first/last names if possible
			if (Utils.isEmpty(fullName) && !Utils.isEmpty(firstName + lastName)) {
				fullName = firstName + " " + lastName;
			}

			if (fullName != null) {
				// clear out ^J and/or ^M
				fullName = fullName.replaceAll("[\n\r]", "");
			}

			if (!Utils.isEmpty(fullName)) {
				
				// Names are split only when they came from the full-name column; separate first
				// and last name columns are used as read.
				if (template.fullNameCol() >= 0) {
					// if fullName col specified then pull out first and last name
					
					if (fullName.contains(",")) {
						// Last, First
						String[] names = fullName.split(",");
						if (names.length > 1) {
							lastName = names[0].trim();
							firstName = names[1].trim();
						}
					} else  {
						// First[ Middle] Last
						String[] names = fullName.split(" ");
						if (names.length > 1) {
							firstName = names[0];
							if (names.length > 2 && !Utils.isEmpty(names[1]) && !Utils.isEmpty(names[2])) {
								// check middle name || co name at end
								firstName = names[0] + " " + names[1];
							}
							lastName = names[names.length-1];
						}
					}
				}

				nextPaycheck = new TimeSheetPaycheck(importModel);
				nextPaycheck.setFullName(fullName);
				nextPaycheck.setRow(r + 1);
				nextPaycheck.setSeparateCheck(separateCheck);

				// Exactly one match attaches the employee; two or more flag DUPEMP and quote the
				// first two, which exist because the size is at least two; a null or empty result
				// flags NOEMP.
				List<EmployeeDao> edao = importModel.findEmployeesByName(firstName, lastName);

				if (edao != null && edao.size() == 1) {
					nextPaycheck.setEmployee(edao.get(0));
				}

				else if (edao != null && edao.size() != 0) {
					String msg = String.format("Multiple Employees found: [%s %s] [%s %s]...", edao.get(0).getFirstName(),
							edao.get(0).getLastName(), edao.get(1).getFirstName(), edao.get(1).getLastName());
					logger.warn(msg);
					nextPaycheck.setStat(TimeSheetStats.DUPEMP);
					nextPaycheck.setErrorDetails(msg);
				}

				else // not found
				{
					logger.warn("Employee not found: {}", fullName);
					nextPaycheck.setStat(TimeSheetStats.NOEMP);
				}
			} // endif name not empty

			// Three cases: no paycheck yet, a nameless row continuing the current one, or a named
			// row that may start a new one.
			if (currentPaycheck == null) {
				// first entry then
				if (nextPaycheck == null) {
					logger.info("Skipping empty row at the beginning{}", r + 1);
				} else {
					currentPaycheck = nextPaycheck;
				}
			} else if (nextPaycheck == null) {
				// same employee with multiple pay entries
				if (currentPaycheck.getEmployee() != null && !Utils.isEmpty(currentPaycheck.grossPay)) {
					if (separateCheck || currentPaycheck.isSeparateCheck()) {
						currentPaycheck.checkTotalPay();
						paychecks.add(currentPaycheck);
						nextPaycheck = new TimeSheetPaycheck(importModel);
						nextPaycheck.setFullName(currentPaycheck.getFullName());
						nextPaycheck.setRow(r + 1);
						nextPaycheck.setEmployee(currentPaycheck.getEmployee());
						currentPaycheck = nextPaycheck;
						nextPaycheck.setSeparateCheck(separateCheck);
					}
				}
			} else {
				// different employee or separate checks flagged

				EmployeeDao curEmp = currentPaycheck.getEmployee();
				EmployeeDao nextEmp = nextPaycheck.getEmployee();

				// A paycheck whose name did not resolve to an employee is always closed when the
				// next named row arrives, even if the names match.
				if (curEmp != null && nextEmp != null && curEmp.getEmployeeId() == nextEmp.getEmployeeId()
						&& !currentPaycheck.isSeparateCheck() && !nextPaycheck.isSeparateCheck()) {
					// continue this employee
					logger.info("continue with same employee: {}", currentPaycheck.getFullName());

				} else {
					// end previous employee and start with next
					currentPaycheck.checkTotalPay();
					paychecks.add(currentPaycheck);
					currentPaycheck = nextPaycheck;
				}
			}

			// Still null only when no named row has been seen yet, so leading rows without a name
			// are ignored.
			if (currentPaycheck == null) {
				logger.info("Skipping empty row at the beginning{}", r+1);
				continue;

			}

			// now read the row and store in current paycheck
			String[] cells = new String[8];
			for (int i = 0; i < 8; i++) {

				cells[i] = getCellText(currentRow.getCell(i));
			}
			currentPaycheck.addTimeSheetRow(cells);

			BigDecimal qty;
			BigDecimal rate;
			PayItem pitem = null;

			// process pay info...

			if (currentPaycheck.getEmployee() != null) {

				String payType = "";
				if (template.payTypeCol() >= 0) {
					payType = getCellText(currentRow.getCell(template.payTypeCol()));
				}
				// Pay rate and quantity columns are read without the configured-column check used
				// for the other columns.
				String payRate = getCellText(currentRow.getCell(template.payRateCol()));
				String payQty = getCellText(currentRow.getCell(template.payQtyCol()));

				// An empty pay type is inferred from the rate text: "per hour" gives Regular and
				// "salary" gives Salary; a typed pay type containing "salary" is also turned into
				// the Salary abbreviation.
				if (Utils.isEmpty(payType)) {
					logger.warn("empty pay name");

					if (payRate.toUpperCase().contains("PER HOUR")) {
						payType = PayTypeBaseEnum.Regular.ABBREV;

					} else if (payRate.toUpperCase().contains("SALARY")) {
						payType = PayTypeBaseEnum.Salary.ABBREV;
					}
				} else if (payType.toUpperCase().contains("SALARY")) {
					payType = PayTypeBaseEnum.Salary.ABBREV;
				}

				rate = Utils.DecimalFromSubstring(payRate);

				qty = null;

				// Quantity is set only for numeric text, so "8.5" becomes 8.5000 while "8 hrs"
				// leaves it null.
				if (!Utils.isEmpty(payQty) && Utils.isNumeric(payQty)) {
					qty = new BigDecimal(payQty).setScale(4, RoundingMode.HALF_UP);
				}

				// all pay items need to have qty and rate
				if (!Utils.isEmpty(qty) || payRate.toUpperCase().contains("SALARY")) {
					pitem = new PayItem();
					pitem.setPayTypeName(payType);
					pitem.setQty(qty);
					pitem.setRate(rate);
					pitem.setMaxHours(maxHours);
				}

				if (pitem != null) {
					// Runs when the paycheck has no check info model yet, giving it the next check
					// id and number before its items are added.
					if (currentPaycheck.getCheckInfoEditModel() == null) {
						currentPaycheck.setCheckId(curCheckId++);
						currentPaycheck.setCheckNo(curCheckNo++);
						currentPaycheck.makeCheck();
					}

					boolean isSalary = PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(pitem.getPayTypeName());

					// For salary rows the cash tips column holds the salary rate, which replaces
					// the parsed rate when a decimal can be taken from it; no tips are added for
					// salary rows.
					if (isSalary && !Utils.isEmpty(cashTips)) {
						// salary rate taken from the cash tips column
						BigDecimal salaryRate = Utils.DecimalFromSubstring(cashTips);
						if (salaryRate != null) {
							pitem.setRate(salaryRate);
						}

					}

					currentPaycheck.addPayItem(pitem);

					// add tips to check
					if (!isSalary && !Utils.isEmpty(cashTips)) {
						if (!Utils.isNumeric(cashTips)) {
							cashTips = Utils.DecimalSubstringFromString(cashTips);
						}
						if (!Utils.isEmpty(cashTips)) {
							pitem = makeTipsPayItem(cashTips, PayTypeBaseEnum.CashTips.ABBREV);
							currentPaycheck.addPayItem(pitem); // tips
						}
					}

					if (!isSalary && !Utils.isEmpty(paycheckTips)) {
						if (!Utils.isNumeric(paycheckTips)) {
							paycheckTips = Utils.DecimalSubstringFromString(paycheckTips);
						}
						if (!Utils.isEmpty(paycheckTips)) {
							pitem = makeTipsPayItem(paycheckTips, PayTypeBaseEnum.PaycheckTips.ABBREV);
							currentPaycheck.addPayItem(pitem); // paycheck tips
						}
					}

					// Both deductions are added for every row that produced a pay item, using the
					// template's deduction definitions.
					currentPaycheck.addDeduction(deduction1, template.getDeduction1());
					currentPaycheck.addDeduction(deduction2, template.getDeduction2());
				}
				else { // pitem==null
					// A row with no pay item but a positive numeric cash tip marks the paycheck
					// UNREPORTEDTIPS; non-numeric tip text is ignored here.
					if (Utils.isNumeric(cashTips)) {
						BigDecimal bd = new BigDecimal(cashTips);
						if (bd.compareTo(BigDecimal.ZERO) > 0) {
							// tips but no other pay
							logger.warn("Tip amount {} unreported due to no other pay", cashTips);
							currentPaycheck.setStat(TimeSheetStats.UNREPORTEDTIPS);
						}
					}
				}
			} // employee!=null

			// The paycheck open at the last row in range is closed here; the block after the loop
			// covers a final row that was skipped.
			if (r == lastRowNum - 1 && currentPaycheck != null) {
				// check total pay and add last paycheck to list
				currentPaycheck.checkTotalPay();
				paychecks.add(currentPaycheck);
				currentPaycheck = null;
			}

		}

		// add last paycheck if the final row was skipped
		if (currentPaycheck != null) {
			currentPaycheck.checkTotalPay();
			paychecks.add(currentPaycheck);
			currentPaycheck = null;
		}

		// all rows processed
		closeFile();
		return true;
	}

	/**
	 * A missing cell gives an empty string. Formula cells are evaluated, so a numeric result of 8
	 * becomes "8.0" through String.valueOf(double), and error or blank results give an empty
	 * string; other cells use the cell's own toString.
	 */
	private String getCellText(XSSFCell cell) {
		String cellText = "";

		if (cell == null) {
			return "";
		}

		if (cell.getCellTypeEnum() == CellType.FORMULA) {

			if (formulaEvaluator == null) {
				formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
			}

			if (formulaEvaluator != null) {
				CellValue cellValue = formulaEvaluator.evaluate(cell);

				switch (cellValue.getCellTypeEnum()) {
				case STRING:
					cellText = cellValue.getStringValue();
					break;

				case NUMERIC:
					cellText = String.valueOf(cellValue.getNumberValue());
					break;

				case BOOLEAN:
					cellText = String.valueOf(cellValue.getBooleanValue());
					break;
				default:
					break;
				}
			}

		} else {
			// not formula
			cellText = cell.toString();
		}

		return cellText;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Returns null for empty or non-numeric text; otherwise the tip amount becomes the rate at
	 * scale 4, for example "12.5" gives 12.5000, with no quantity set.
	 */
	public PayItem makeTipsPayItem(String val, String name) {

		if (Utils.isEmpty(val)) {
			return null;
		} else {
			PayItem pitem = new PayItem();

			if (Utils.isNumeric(val)) {

				BigDecimal rate = new BigDecimal(val).setScale(4, RoundingMode.HALF_UP);

				pitem.setPayTypeName(name);
				pitem.setRate(rate);
			} else {
				return null;
			}
			return pitem;
		}
	}

	// READ TIME ENTRIES - continuous list !!!
	public List<TimeEntryModel> readTimeEntries(TimeSheetImportEditModel model) {

		// Returns null when initialize fails; otherwise one entry is made for each row with a
		// name, pay type or pay rate, and entries are not grouped into paychecks.
		if (!initialize(model)) {
			logger.error("failed to start readTimeSheet");
			return null;
		}

		List<TimeEntryModel> timeEntries = new ArrayList<>();
		TimeEntryModel timeEntry = null;
		TimeEntryModel lastTimeEntry = null;

		XSSFSheet inputSheet = workbook.getSheetAt(0);
		int lastRowNum = inputSheet.getLastRowNum() + 1;
		logger.info("Time sheet last row number: {}", lastRowNum);

		if (lastRowNum > lastRow) {
			lastRowNum = lastRow; // read time sheet from firstRow-1 to lastRowNum-1
		}

		String cashTips = "";
		String paycheckTips = "";
		String payType = "";
		String payRate = "";
		String fullName = "";
		String firstName = "";
		String lastName = "";

		for (int r = firstRow - 1; r < lastRowNum; r++) {
			XSSFRow currentRow = inputSheet.getRow(r);
			if (currentRow == null) {
				continue;
			}

			logger.debug("Row({}): [{}], [{}], [{}], [{}], [{}], [{}], [{}], [{}]", r + 1, currentRow.getCell(0),
					currentRow.getCell(1), currentRow.getCell(2), currentRow.getCell(3), currentRow.getCell(4),
					currentRow.getCell(5), currentRow.getCell(6), currentRow.getCell(7));

			if (currentRow.getZeroHeight() || currentRow.getHeight() == 0) {
				if (template.isSkipHiddenRows()) {
					logger.info("Skipping hidden row at row number: {}", r + 1);
					continue;
				}
			}

			cashTips = "";
			if (template.cashTipsCol() >= 0) {
				cashTips = getCellText(currentRow.getCell(template.cashTipsCol()));
			}

			paycheckTips = "";
			if (template.paycheckTipsCol() >= 0) {
				paycheckTips = getCellText(currentRow.getCell(template.paycheckTipsCol()));
			}

			payType = "";
			if (template.payTypeCol() >= 0) {
				payType = getCellText(currentRow.getCell(template.payTypeCol()));
			}

			// Unlike the paycheck path, the pay rate column is read only when it is configured.
			payRate = "";
			if (template.payRateCol() >= 0) {
				payRate = getCellText(currentRow.getCell(template.payRateCol()));
			}

			fullName = "";
			firstName = "";
			lastName = "";
			timeEntry = null;

			if (template.fullNameCol() >= 0) {
				fullName = getCellText(currentRow.getCell(template.fullNameCol()));
			}
			if (template.firstNameCol() >= 0) {
				firstName = getCellText(currentRow.getCell(template.firstNameCol()));
			}
			if (template.lastNameCol() >= 0) {
				lastName = getCellText(currentRow.getCell(template.lastNameCol()));
			}

			// if fullName is empty then use first/last names if possible
			if (Utils.isEmpty(fullName) && !Utils.isEmpty(firstName + lastName)) {
				fullName = firstName + " " + lastName;
			}

			if (fullName != null) {
				// clear out ^J and/or ^M
				fullName = fullName.replaceAll("[\n\r]", "");
			}

			// create timeEntry if pay or names...
			if (!Utils.isEmpty(fullName) || !Utils.isEmpty(payType) || !Utils.isEmpty(payRate)) {

				// The same splitting rules as in readTimeSheetMakeChecks; a row with pay but no
				// name splits the empty string into one part and leaves the names empty.
				if (template.fullNameCol() >= 0) {
					// pull out first and last name if fullName column specified

					if (fullName.contains(",")) {
						// Last, First
						String[] names = fullName.split(",");
						if (names.length > 1) {
							lastName = names[0].trim();
							firstName = names[1].trim();
						}
					} else {
						// First[ Middle] Last
						String[] names = fullName.split(" ");
						if (names.length > 1) {
							firstName = names[0];
							if (names.length > 2 && !Utils.isEmpty(names[1]) && !Utils.isEmpty(names[2])) {
								// check middle name || co name at end
								firstName = names[0] + " " + names[1];
							}
							lastName = names[names.length - 1];
						}
					}
				}

				timeEntry = new TimeEntryModel();
				timeEntry.setFirstName(firstName);
				timeEntry.setLastName(lastName);
				timeEntry.setFullName(fullName);
				timeEntry.setRowNo(r + 1);
				timeEntry.setPayTypeName(payType);
				timeEntry.setPayRate(payRate);

				// COMMON PAY TYPES WITHOUT TYPE SPECIFIED...

				if (Utils.isEmpty(payType) && !Utils.isEmpty(payRate)) {
					if (payRate.toUpperCase().contains("PER HOUR")) {
						payType = PayTypeBaseEnum.Regular.ABBREV;
						timeEntry.setRateType(EarningTypeEnum.Hourly.name());
					}
				}

				// The rate type comes from a case-insensitive match of the pay type against the
				// enum constant names, so "salary" gives Salary while "Server" falls back to
				// Hourly.
				if (!Utils.isEmpty(payType)) {
					if (payType.equalsIgnoreCase(EarningTypeEnum.Salary.name())) {
						timeEntry.setRateType(EarningTypeEnum.Salary.name());
					} else if (payType.equalsIgnoreCase(EarningTypeEnum.CashTip.name())) {
						timeEntry.setRateType(EarningTypeEnum.CashTip.name());
					} else if (payType.equalsIgnoreCase(EarningTypeEnum.PaycheckTip.name())) {
						timeEntry.setRateType(EarningTypeEnum.PaycheckTip.name());
					} else {
						timeEntry.setRateType(EarningTypeEnum.Hourly.name());
					}
				} else {
					timeEntry.setRateType(EarningTypeEnum.Hourly.name());
				}

				// set default pay info based on payType only
				timeEntry.setCidao(GLB.getPayTypeByName(payType));

				boolean isSalary = PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(timeEntry.getRateType());

				if (!isSalary && !Utils.isEmpty(cashTips)) {
					if (!Utils.isNumeric(cashTips)) {
						cashTips = Utils.DecimalSubstringFromString(cashTips);
					}
					if (!Utils.isEmpty(cashTips)) {
						timeEntry.setHasCashTips(true);
					}
				}

				if (!isSalary && !Utils.isEmpty(paycheckTips)) {
					if (!Utils.isNumeric(paycheckTips)) {
						paycheckTips = Utils.DecimalSubstringFromString(paycheckTips);
					}
					if (!Utils.isEmpty(paycheckTips)) {
						timeEntry.setHasPaycheckTips(true);
					}
				}

				// look up employee

				if (!Utils.isEmpty(firstName + lastName)) {
					List<EmployeeDao> edao = importModel.findEmployeesByName(firstName, lastName);

					if (edao != null && edao.size() == 1) {
						timeEntry.setEdao(edao.get(0));
					}

					else if (edao != null && edao.size() != 0) {
						String msg = String.format("Multiple Employees found: [%s %s] [%s %s]...",
								edao.get(0).getFirstName(), edao.get(0).getLastName(), edao.get(1).getFirstName(),
								edao.get(1).getLastName());
						logger.warn(msg);
						timeEntry.setStat(TimeSheetStats.DUPEMP);
						timeEntry.setErrorDetails(msg);
					}

					else // not found
					{
						logger.warn("Employee not found: {}", fullName);
						timeEntry.setStat(TimeSheetStats.NOEMP);
					}
				}
			} // endif process row

			// Entries before the first one with a matched employee are dropped, including named
			// rows whose lookup failed; after that every entry is kept.
			if (timeEntry == null) {
				logger.debug("Skipping empty row at row number {}", r + 1);

			} else if (lastTimeEntry == null) {
				// first entry then
				if (timeEntry.getEdao() != null) {
					lastTimeEntry = timeEntry;
					timeEntries.add(lastTimeEntry);
				} else {
					lastTimeEntry = null;
				}
			} else {
				// not first entry

				if (timeEntry.getEdao() == null && Utils.isEmpty(timeEntry.getFullName())) {
					// blank name
					timeEntry.setEdao(lastTimeEntry.getEdao());
				}

				// add to time entries
				timeEntries.add(timeEntry);
				lastTimeEntry = timeEntry;

			} // end else lastTimeEntry != null

			// process next line
		} // end for r (rows in spreadsheet template)

		// The closeFile result is ignored; the list is returned even if closing failed.
		closeFile();
		return timeEntries;
	}

	// PARSE TIMESHEET
	public void parseTimeSheetFile(TimeSheetTemplate tmpl, boolean findColumns) {

		int blankRows = 0;

		if (tmpl != null && openFile(tmpl.getTimeSheetFileName())) {

			XSSFSheet inputSheet = workbook.getSheetAt(0);

			String col0 = "";
			String col1 = "";

			int lastRowNum = inputSheet.getLastRowNum();

			logger.info("Last row number: {}", lastRowNum);

			for (int r = 0; r <= lastRowNum; r++) {
				// process each row

				XSSFRow currentRow = inputSheet.getRow(r);

				if (currentRow == null) {
					continue;
				}

				col0 = getCellText(currentRow.getCell(0));
				col1 = getCellText(currentRow.getCell(1));

				logger.debug("r={} col0=[{}], col1=[{}]", r, col0, col1);

				if (col0 != null && col0.toUpperCase().contains("NAME")) {
					// find first row
					if (Utils.isEmpty(tmpl.getFirstRow())) {
						tmpl.setFirstRow("" + (r + 2));
						if (findColumns) {
							// map column numbers to letters
							if (currentRow != null && tmpl != null) {
								// getLastCellNum is one past the last cell, and the cap of 26
								// keeps the generated letters within A to Z.
								short lastCellNum = currentRow.getLastCellNum() < 26 ? currentRow.getLastCellNum()
										: 26; // max 26 columns

								for (int cn = 0; cn < lastCellNum; cn++) {
									XSSFCell col = currentRow.getCell(cn);
									String s = getCellText(col);

									// Index 0 maps to "A" and 2 maps to "C" in the template's
									// letter-based column names.
									String ch = Character.toString((char) (65 + cn));

									if (Utils.isEmpty(s)) {
										continue;
									}

									s = s.toUpperCase();

									// Headers must match exactly after upper-casing, so "Hours"
									// maps to the quantity column while "Total Hours" is logged as
									// unknown.
									if (s.equals("NAME") || s.equals("EMPLOYEE NAME")) {
										tmpl.getFullName().setColumnName(ch);
									}

									else if (s.equals("FIRST NAME")) {
										tmpl.getFirstName().setColumnName(ch);
									}

									else if (s.equals("LAST NAME")) {
										tmpl.getLastName().setColumnName(ch);
									}

									else if (s.equals("POSITION") || s.equals("JOB")) {
										tmpl.getPayType().setColumnName(ch);
									}

									else if (s.equals("HOURS")) {
										tmpl.getPayQty().setColumnName(ch);
									}

									else if (s.equals("RATE")) {
										tmpl.getPayRate().setColumnName(ch);
									}

									else if (s.equals("TIPS") || s.equals("CASH TIPS")) {
										tmpl.getCashTips().setColumnName(ch);
									}

									else if (s.equals("PAYCHECK TIPS")) {
										tmpl.getPaycheckTips().setColumnName(ch);
									} else {
										logger.info("unknown column name: [{}]", s);
									}
								} // endfor lastCellnum
							} // endif tmpl
						} // endif findColumns
					} // empty first row
				}

				// check for empty rows

				if (Utils.isEmpty(col0) && Utils.isEmpty(col1)) {
					blankRows++;
				} else {
					blankRows = 0;
				}

				// A totals row at index 20 (row 21) sets the last row to 20, the row just above
				// it.
				if (!Utils.isEmpty(col0) && col0.toUpperCase().contains("TOTAL")) {
					// found last row
					tmpl.setLastRow(r + "");
					break;

				} else if (blankRows >= 3) {
					// three blank rows in a row end the sheet
					tmpl.setLastRow((r - 2) + "");
					break;
				} else if (r == lastRowNum) {
					// reached EOF
					tmpl.setLastRow(r + 1 + "");
				}

			} // endfor r

			closeFile();
		} else {
			logger.error("open time sheet file failed");
		}
	}

}
