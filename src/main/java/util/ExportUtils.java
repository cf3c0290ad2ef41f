/*
 * Writes a list of objects to an .xlsx file or a CSV file by reflection, using only fields marked
 * @ExportedField. The header comes from the annotation names on the first element's class, and
 * each row reads its own class's annotated fields in getDeclaredFields order, so columns line up
 * when all elements share one class. Failures are logged and never thrown, so callers get no
 * signal that an export failed. The static workbook and sheet are shared by all calls and replaced
 * at the start of each exportExcel.
 */
package util;

import base.ExportedField;
import base.ExportedFieldType;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportUtils {
	private static Logger logger = LogManager.getLogger(ExportUtils.class);
	private static XSSFWorkbook workbook = null;
	private static XSSFSheet sheet = null;
	
	public static void exportExcel(List<?> rows, String fileName, String sheetName) {
		// A null or empty list writes no file at all and only logs a warning.
		if (rows == null || rows.size() == 0) {
			logger.warn("No data to export: {}", sheetName);
			return;
		}
		workbook = new XSSFWorkbook();
		sheet = workbook.createSheet(sheetName);
		// One currency style per workbook, reused for every CURRENCY cell instead of creating a
		// new style for each cell.
		XSSFCellStyle currencyCellStyle = workbook.createCellStyle();
		DataFormat dataFormat = workbook.createDataFormat();
		currencyCellStyle.setDataFormat(dataFormat.getFormat("$#,##0.00"));
		 
		Object row = rows.get(0);
		Class<? extends Object> clazz = row.getClass();
		XSSFRow rowObj = sheet.createRow(0);
		int cellNo =0;
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(ExportedField.class)) {
				XSSFCell cellObj = rowObj.createCell(cellNo++);
				cellObj.setCellValue(field.getDeclaredAnnotation(ExportedField.class).name());
				}
		}
		// From here cellNo counts sheet rows starting at 1, below the header, while rowNo counts
		// the cells within a row.
		cellNo = 1;
		for (Object r : rows) {
			clazz = r.getClass();
			XSSFRow rowObj2 = sheet.createRow(cellNo++);
			int rowNo =0;
			for (Field field : clazz.getDeclaredFields()) {
				if (field.isAnnotationPresent(ExportedField.class)) {
					XSSFCell cellObj = rowObj2.createCell(rowNo++);
					ExportedFieldType type = field.getDeclaredAnnotation(ExportedField.class).type();
					// Errors are caught per field, so a bad value leaves that one cell blank and
					// the rest of the row is still written; for example a null INTEGER field
					// throws when it is unboxed, and the catch logs it.
					try {
						field.setAccessible(true);
						Object obj = field.get(r);
						switch (type) {
						case INTEGER:
							cellObj.setCellValue((int) obj);
							break;
						case STRING:
							cellObj.setCellValue((String) obj);
							break;
						case CURRENCY:
							cellObj.setCellStyle(currencyCellStyle);
							cellObj.setCellValue(Utils.BigDecimalToDouble((BigDecimal) obj));
						default:
							break;
							
						}
					} catch (Exception e) {
						logger.error("Exception Caught:", e);
						}
					}
			} 
		}
		// getLastCellNum is one past the last header cell index, so each header column is
		// auto-sized once.
		for (int i=0; i < sheet.getRow(0).getLastCellNum(); i++){
			// depending upon data the method autoSizeColumn may take long time
			sheet.autoSizeColumn(i);
		}
		
		String filePath = fileName;
		logger.info("saving excel file:" + filePath);
		//Write the workbook in file system
		FileOutputStream out = null;
		// Write failures are only logged; the method still closes the stream and the workbook
		// afterwards.
		try {
			out = new FileOutputStream(filePath);
			workbook.write(out);
		} catch (FileNotFoundException e) {
			logger.error("file not found:" + filePath, e);
		} catch (IOException e) {
			logger.error("file IO error:" + filePath, e);
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				logger.error("Error closing file::" + out, e);
			}
		}
		closeWorkbook();
		logger.info("done");
	}
	
	/**
	 * The static workbook is reset to null only after a successful close.
	 */
	private static void closeWorkbook() {
		if (workbook != null) {
			try {
				workbook.close();
				workbook = null;
			} catch (IOException e) {
				logger.error("Error closing file::" + workbook, e);
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void exportCSV(List<?> rows, String fileName, String sheetName) {
		if (rows == null || rows.size() == 0) {
			logger.warn("No data to export: {}", sheetName);
			return;
		}
		File file = new File(fileName);
		// this is by default a comma 
		// you can specify a delimeter here by using another constructor CSVWriter(writer, delimeter)
		try {
			FileWriter outputFile;
			outputFile = new FileWriter(file);
			CSVWriter writer = new CSVWriter(outputFile);

			Object row = rows.get(0);
			Class<? extends Object> clazz = row.getClass();
			List<String> fieldNames  = new ArrayList<>();
			for (Field field : clazz.getDeclaredFields()) {
				if (field.isAnnotationPresent(ExportedField.class)) {
					fieldNames.add(field.getDeclaredAnnotation(ExportedField.class).name());
				}
			}
			int size = fieldNames.size();
			if (size == 0) {
				logger.warn("No fields found to export to CSV");
			} else {
				writer.writeNext(fieldNames.toArray(new String[fieldNames.size()]));
			}
			// When the first element has no annotated fields, the file is still created but
			// nothing is written to it.
			if (size == 0) {
				writer.close();
				return;
			}
			// One buffer sized from the header is reused for every row; each row overwrites every
			// slot before writeNext is called.
			String[] data = new String[size];
			
			for (Object r : rows) {
				clazz = r.getClass();
				int rowNo =0;
				for (Field field : clazz.getDeclaredFields()) {
					if (field.isAnnotationPresent(ExportedField.class)) {
						data[rowNo] = "";
						field.setAccessible(true);
						Object obj = field.get(r);
						data[rowNo++] = (obj == null)?"":obj.toString();
					}
				} 
				writer.writeNext(data);
			}
		
			writer.close();
		} catch (Exception e1) {
			logger.error("Exception Caught:", e1);
		}
	}
}
