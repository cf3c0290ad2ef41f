/*
 * Builds one PDF with one page per selected paycheck by drawing, with PDFBox, a check area plus a
 * wage statement stub of boxed sections (summary, earnings, taxes and deductions, leave).
 * makeChecks reads the layout template, sets the vertical anchor topY and loads the optional
 * signature image once. It then loops over the checks, keeping the current check, employee, edit
 * model and page content stream in fields that the private drawing helpers and YTD totals read.
 * Each page's stream must be open while the helpers run and is closed before the next check
 * starts. Progress goes to the task after each page, and cancelling closes the document and
 * returns null.
 */
package pdf;

import base.Consts;
import base.PRSException;

import dbaccess.CompanyDao;
import dbaccess.EmployeeDao;
import dbaccess.PaycheckDTO;
import dbaccess.PaycheckDao;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javafx.collections.transformation.FilteredList;

import model.GLB;
import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;
import model.PaycheckTemplateHelper;
import model.PaycheckTemplateModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import util.Utils;

import view.PaycheckTask;

/**
 * Fields hold per-run state: the document, the open stream of the current page and the current
 * check's models are overwritten on each loop pass and read by the helpers below.
 */
public class PdfFormPaycheck {
	private static Logger logger = LogManager.getLogger(PdfFormPaycheck.class);
	private PDDocument document = null;
	private PDPageContentStream contentStream = null;

	private float marginLeft = 30;
	private float originX = marginLeft;
	/**
	 * Vertical anchor, in PDF points measured up from the bottom edge, for the top of the stub;
	 * every section position below is an offset down from it.
	 */
	private float topY = 514; //page center
	/**
	 * Spacing for the fixed label rows of the boxed sections, while rowHeight (11) spaces the
	 * variable detail rows inside them.
	 */
	private float lineHeight = 14;
	private float rowHeight = 11;

	private final PDFont boldFont = PDType1Font.TIMES_BOLD;
	private final PDFont labelFont = PDType1Font.HELVETICA;
	private final float headerFontSize = 11f;
	private final float labelFontSize = 9f;
	private final PDFont valueFont = PDType1Font.COURIER;
	private final float valueFontSize = 9f;
	
	private PaycheckEditModel editModel;
	private PaycheckDao check;
	private EmployeeDao employee;
	private PaycheckTemplateModel template;
	private PDImageXObject signatureImage = null;
	

	/**
	 * Returns the filled document wrapped in a PdfModel, or null if the task was cancelled, in
	 * which case the document has already been closed; a missing template stops the run with error
	 * code 900 before any document exists.
	 */
	public PdfModel makeChecks(FilteredList<PaycheckDTO> selectedChecks, PaycheckTask task) throws IOException, PRSException {
		template = PaycheckTemplateHelper.getInstance().readPaycheckTemplate();
		if (template == null) {
			throw new PRSException("Paycheck layout setup missing", "Check your setup or permissions on workspace directory.", 900);
		}
		// Any position other than "top" moves the anchor, including a null position, because
		// equalsIgnoreCase(null) is false.
		if (! "top".equalsIgnoreCase(template.getPosition())) {
		    //moves the stub to the top of the page
		    topY = 752;
		}
		document = new PDDocument();
		
		// The signature image is created once and attached to the document, so every page draws
		// the same image object instead of loading the file for each check.
		if (! Utils.isEmpty(template.getSignatureFileName())) {
	        File signatureFile;
            if ((signatureFile = new File(template.getSignatureFileName())).exists() || signatureFile.canRead())
                {
                signatureImage = PDImageXObject.createFromFileByContent(signatureFile, document);
                }
	        // This log line runs whenever a file name is set, even when no image was loaded.
	        logger.info("signature file [{}]\nx={} y={}, width={} height={}", 
	                template.getSignatureFileName(), template.getSignatureX(), template.getSignatureY(), template.getSignatureWidth(), template.getSignatureHeight());
		}
		int itemCount = selectedChecks.size();
		int i = 0;
		// Progress is reported as finished pages out of the list size, starting at 0 before any
		// check is drawn.
		task.updateProgress(0, itemCount);
		
		for (PaycheckDTO checkDto : selectedChecks) {
				// The edit model is rebuilt for each DTO; check and employee come from it, and
				// totalTaxAndDedYTD reads the same editModel field, so it must be assigned before
				// the summary values are drawn.
				editModel = new PaycheckEditModel(checkDto);
				check = editModel.getCheck();
				employee = editModel.getEmployee();
				
				// A PDPage made without arguments uses the PDFBox default US Letter size (612 by
				// 792 points), which the hard-coded coordinates in this loop assume.
				PDPage page = new PDPage();
				logger.debug("x0={}, y0={}", 
						page.getCropBox().getLowerLeftX(),
						page.getCropBox().getUpperRightY());
				document.addPage(page);
				// Each page gets its own content stream, stored in the field that all drawing
				// helpers write to.
				contentStream = new PDPageContentStream(document, page);
				
				// The direct-deposit text and position are set after setCHKITEM, so they are the
				// last values given to AMTLINE before it is printed.
				PaycheckTemplateHelper.getInstance().setCHKITEM(template, employee, check, document);
				if (check.getIsDirectDeposit()) {
					CHKITEM.AMTLINE.setText ("                          ***NOT a Check, Deposit Advice***");
					CHKITEM.AMTLINE.setPos(template.getAmtLineX(), template.getAmtLineY());
				}
				
				CHKITEM.PAYDATE.printl(contentStream);
				CHKITEM.NAME.printl(contentStream);
				CHKITEM.NETPAY.printl(contentStream);
				CHKITEM.AMTLINE.printl(contentStream);
				CHKITEM.PAYPERIOD.printl(contentStream);
				CHKITEM.ADDRESS.printl(contentStream);
				// These items, the extra line over the signature and the MICR line are drawn only
				// when the template asks for MICR printing.
				if (template.isPrintMICR()) {
					CHKITEM.DOLLARSIGN.printl(contentStream);
					CHKITEM.DOLLARS.printl(contentStream);
					CHKITEM.BANK.printl(contentStream);
					CHKITEM.FRACTIONAL.printl(contentStream);
					CHKITEM.PAYER.printl(contentStream);
					CHKITEM.PAYERADDR.printc(contentStream);
					CHKITEM.CHECKNO.printl(contentStream);
					CHKITEM.PAYTOTHEORDER.printl(contentStream);
					CHKITEM.VOIDLINE.printl(contentStream);
					CHKITEM.MEMO.printl(contentStream);
					CHKITEM.SIGNLINE.printl(contentStream);
					CHKITEM.SIGNLINE.lineoverc(contentStream, 200);
					CHKITEM.MICR.printl(contentStream);
				}
				
				// Drawn on every page when an image was loaded, at the template's position and
				// size.
				if (signatureImage != null) {
				    contentStream.drawImage(signatureImage, template.getSignatureX(), template.getSignatureY(), template.getSignatureWidth(), template.getSignatureHeight());
				}
				logger.info("check filled" + check);
	
				// Summary box: with marginLeft 30 it starts at x = 259 and is 323 wide, so its
				// right edge at 582 lines up with the right edges of the later full-width boxes;
				// its height is 14 label rows (196 points).
				float x = originX + 229;
				float y = topY;
				float w = 323;
			
				//Summary section
				float h = lineHeight * 14;
				contentStream.setLineWidth(1);
				contentStream.addRect(x, y - h, w, h);
				contentStream.stroke();
	
				// Shaded bands sit one point inside the border and one point shorter than a row,
				// so the stroked outline stays visible around them.
				shadeRect(x + 1, y - lineHeight, w - 2, lineHeight - 1);		
				drawCenteredText(x, y - lineHeight + 3, w, boldFont, headerFontSize, "Wage Statement Summary");
				shadeRect(x + 1, y - lineHeight * 5, w - 2, lineHeight - 1);
				
				// Labels are right-aligned to x + 75 and x + 240, and the matching values further
				// down start a few points to the right of those edges, at originX + 306 and
				// originX + 473.
				drawRightText(x + 75, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Employee ID:");		
				drawRightText(x + 75, y - lineHeight * 3 + 3, labelFont, labelFontSize, "SSN (last 4):");		
				drawRightText(x + 75, y - lineHeight * 4 + 3, labelFont, labelFontSize, "Pay Frequency:");		

				drawRightText(x + 240, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Pay Date:");		
				drawRightText(x + 240, y - lineHeight * 3 + 3, labelFont, labelFontSize, "Pay Period Begin:");		
				drawRightText(x + 240, y - lineHeight * 4 + 3, labelFont, labelFontSize, "Pay Period End:");		

				drawText(x + 3, y - lineHeight * 5 + 3, labelFont, labelFontSize, "Earning Summary");
				
				drawRightText(x + 220, y - lineHeight * 5 + 3, labelFont, labelFontSize, "Current");
				drawRightText(x + w - 3, y - lineHeight * 5 + 3, labelFont, labelFontSize, "YTD");
				
				drawText(x + 3, y - lineHeight * 6 + 3, labelFont, labelFontSize, "Gross Pay");
				drawText(x + 3, y - lineHeight * 7 + 3, labelFont, labelFontSize, "Taxes & Deductions");
				drawText(x + 3, y - lineHeight * 8 + 3, labelFont, labelFontSize, "Net Pay");		
				
				shadeRect(x + 1, y - lineHeight * 9, w - 2, lineHeight - 1);
				drawCenteredText(x, y - lineHeight * 9 + 3, w, boldFont, headerFontSize, "Tax Withholding Elections");
				
				drawText(x + 3, y - lineHeight * 10 + 3, labelFont, labelFontSize, "Description");
				drawText(x + 90, y - lineHeight * 10 + 3, labelFont, labelFontSize, "Federal");
				drawText(x + 205, y - lineHeight * 10 + 3, labelFont, labelFontSize, "State");
				// This separator path is not stroked here; the next stroke() call, after the
				// earnings rectangle is added, paints it.
				contentStream.moveTo(x + 2, y - lineHeight * 10);
				contentStream.lineTo(x + w - 2, y - lineHeight * 10);

				drawText(x + 3, y - lineHeight * 11 + 3, labelFont, labelFontSize, "Filing Status");
				drawText(x + 3, y - lineHeight * 12 + 3, labelFont, labelFontSize, "Allowances");
				drawText(x + 3, y - lineHeight * 13 + 3, labelFont, labelFontSize, "Additional Amount");
				drawText(x + 3, y - lineHeight * 14 + 3, labelFont, labelFontSize, "W-4 Form");
	
// Earnings section
				x = originX;
				// The earnings box starts 4 points below the summary box: with topY 514 the
				// summary ends at 318, so this box runs from 314 down to 188 (9 rows of 14).
				y = topY - lineHeight * 14 - 4;
				w = 552;
				h = lineHeight * 9;
				contentStream.addRect(x, y - h, w, h);
				contentStream.stroke();
				shadeRect(x + 1, y - lineHeight, w - 2, lineHeight - 1);
	
				drawCenteredText(x, y - lineHeight + 3, w, boldFont, headerFontSize, "Earnings");
				drawText(x + 3, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Pay Type");
				drawRightText(x + w - 235, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Rate");
				drawRightText(x + w - 175, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Hours");
				drawRightText(x + w - 90, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Current");
				drawRightText(x + w - 5, y - lineHeight * 2 + 3, labelFont, labelFontSize, "YTD");
				// Like the summary separator, this line is painted by the stroke() that follows
				// the next rectangle.
				contentStream.moveTo(x + 2, y - lineHeight * 2);
				contentStream.lineTo(x + w - 2, y - lineHeight * 2);

// Taxes & Deductions section
				x = originX;
				// 23 rows plus 8 points down puts this box 4 points below the earnings box (314 -
				// 126 = 188, and 514 - 322 - 8 = 184).
				y = topY - lineHeight * 23 - 8;		//hardcoded left aligned top 
				// With the left margin the box ends at x = 339, leaving a 4-point gap before the
				// leave box at 343.
				w = 309;
				h = lineHeight * 11;
				contentStream.addRect(x, y - h, w, h);
				contentStream.stroke();
				shadeRect(x + 1, y - lineHeight, w - 2, lineHeight - 1);
	
				drawCenteredText(x, y - lineHeight + 3, w, boldFont, headerFontSize, "Taxes & Deductions");
				drawText(x + 3, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Name");
				drawRightText(x + w - 77, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Current");
				drawRightText(x + w - 2, y - lineHeight * 2 + 3, labelFont, labelFontSize, "YTD");
				contentStream.moveTo(x + 2, y - lineHeight * 2);
				contentStream.lineTo(x + w - 2, y - lineHeight * 2);
	
// Vacation/Sick Leave
				x = originX + 313;
				y = topY - lineHeight * 23 - 8;
				w = 239;
				h = lineHeight * 11;
				contentStream.addRect(x, y - h, w, h);
				contentStream.stroke();
				shadeRect(x + 1, y - lineHeight, w - 2, lineHeight - 1);
	
				drawCenteredText(x, y - lineHeight + 3, w, boldFont, headerFontSize, "Vacation/Sick Leave");
				drawText(x + 3, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Name");
				drawRightText(x + w - 67, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Hours");
				drawRightText(x + w - 2, y - lineHeight * 2 + 3, labelFont, labelFontSize, "Hours YTD");
				contentStream.moveTo(x + 2, y - lineHeight * 2);
				contentStream.lineTo(x + w - 2, y - lineHeight * 2);
				// This stroke paints the leave-box separator, which is the last path started on
				// the page.
				contentStream.stroke();
	
// Company address
				CompanyDao company = GLB.COMPANY;

				x = originX + 10;
				y = topY - 20;
				// offset counts printed address lines below the name so the city line moves down
				// when a second address line exists: with address2 it is drawn at y - 36, without
				// it at y - 24.
				int offset = 1;

				drawText(x, y, valueFont, valueFontSize, Utils.show(company.getCompanyName()));
				drawText(x, y - 12, valueFont, valueFontSize, Utils.show(company.getAddress1()));
				if (! Utils.isEmpty(company.getAddress2())) {
					offset++;
					drawText(x, y - 24, valueFont, valueFontSize, company.getAddress2());
				}
				offset++;
				drawText(x, y - 12 * offset, valueFont, valueFontSize, company.getCity() + ", " + company.getState() + ", " + company.getZipCode());
					
// Employee address
				y = topY - 130;
				offset = 1;

				drawText(x, y, valueFont, valueFontSize, Utils.show(employee.getEmployeeName()));
				drawText(x, y - 12, valueFont, valueFontSize, Utils.show(employee.getAddress1()));
				if (! Utils.isEmpty(employee.getAddress2())) {
					offset++;
					drawText(x, y - 24, valueFont, valueFontSize, employee.getAddress2());
				}
				offset++;
				drawText(x, y - 12 * offset, valueFont, valueFontSize, employee.getCity() + ", " + employee.getState() + ", " + employee.getZipCode());
	
// Employee Id section
				contentStream.setFont(valueFont, 9f);
				drawText(originX + 306, topY - lineHeight * 2 + 3, Utils.show(employee.getEmployeeId()));
				drawText(originX + 306, topY - lineHeight * 3 + 3, Utils.maskSSN(employee.getSocialSecurityNumber()));
				drawText(originX + 306, topY - lineHeight * 4 + 3, Utils.show(employee.getPayFrequency()));
				
				drawText(originX + 473, topY - lineHeight * 2 + 3, Utils.localDateToString(check.getPayDate()));
				drawText(originX + 473, topY - lineHeight * 3 + 3, Utils.localDateToString(check.getBeginDate()));
				drawText(originX + 473, topY - lineHeight * 4 + 3, Utils.localDateToString(check.getEndDate()));
				
// Gross pay section			
				drawRightText(originX + 449, topY - lineHeight * 6 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(check.getGrossPay()));       			
				drawRightText(originX + 449, topY - lineHeight * 7 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(totalTaxAndDed(check)));			
				drawRightText(originX + 449, topY - lineHeight * 8 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(check.getNetPay()));			
				
				drawRightText(originX + 550, topY - lineHeight * 6 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(editModel.getYTDGrossPay()));			
				drawRightText(originX + 550, topY - lineHeight * 7 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(totalTaxAndDedYTD()));			
				drawRightText(originX + 550, topY - lineHeight * 8 + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(editModel.getNetPayYTD()));			
				
// Tax election 
				drawText(originX + 319, topY - lineHeight * 11 + 3, Utils.show(employee.getFederalTaxFilingStatus()));
				drawText(originX + 434, topY - lineHeight * 11 + 3, Utils.show(employee.getStateFilingStatus()));
				drawText(originX + 319, topY - lineHeight * 12 + 3, Utils.show(employee.getFederalAllowances()));
				drawText(originX + 434, topY - lineHeight * 12 + 3, Utils.show(employee.getStateInfo1()));
				drawText(originX + 319, topY - lineHeight * 13 + 3, Utils.BigDecimalToString3(employee.getAdditionalFederalWithholding()));
				drawText(originX + 434, topY - lineHeight * 13 + 3, Utils.BigDecimalToString3(employee.getAdditionalStateWithholding()));
				// The W-4 cell is left blank for employees whose flag is false.
				if (employee.getIsW4New())
				    drawText(originX + 319, topY - lineHeight * 14 + 3, "2020 or newer");
		        
// Pay types
				y = topY - lineHeight * 15 + 2;
				w = 552;
				offset = 3;
				BigDecimal value;
				BigDecimal rate;
				BigDecimal hours;
				BigDecimal ytd;

				for (PaycheckPayTypeDetailModel detailModel : editModel.getPayDetailList()) {
					// Null amounts are treated as zero so the compareTo checks below cannot fail
					// on null.
					value = detailModel.getPayValue() == null ? Consts.ZeroDollar : detailModel.getPayValue();
					ytd = detailModel.getPayTypeYTD() == null ? Consts.ZeroDollar : detailModel.getPayTypeYTD();
					rate = detailModel.getPayRate() == null ? Consts.ZeroDollar  : detailModel.getPayRate();
					hours = detailModel.getPayQty() == null ? Consts.ZeroDollar  : detailModel.getPayQty();
					// A pay type is skipped only when both its current and YTD amounts are zero;
					// compareTo ignores scale, so 0.00 also counts as zero.
					if (value.compareTo(Consts.ZeroDollar) == 0 && ytd.compareTo(Consts.ZeroDollar) == 0)
						continue;
					
					drawText(originX + 3, y - rowHeight * offset + 3, detailModel.getAbbreviation());
					
					// Rate and hours cells stay blank when zero, while current and YTD are always
					// printed for rows that are shown.
					if (rate.compareTo(Consts.ZeroDollar) != 0) {
						drawRightText(originX + w - 235, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(rate));
					}
					if (hours.compareTo(Consts.ZeroDollar) != 0) {
						drawRightText(originX + w - 175, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(hours));
					}
					drawRightText(originX + w - 90, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(value));
	
					drawRightText(originX + w - 5, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(ytd));
	
					offset++;
				}
				
				// Detail rows for the taxes box start 8 points below that box's top (topY - 330),
				// matching the earnings layout, and taxes and deductions share one offset so
				// deductions continue in the rows after the last tax.
				y = topY - lineHeight * 24 - 2;
				w = 309;
				offset = 3;

				for (PaycheckTaxDetailModel detailModel : editModel.getTaxDetailList()) {
					// Only rows whose paidBy equals "Employee", ignoring case, are listed; a null
					// paidBy is also skipped.
					if (! "Employee".equalsIgnoreCase(detailModel.getPaidBy())) //filter out employer taxes
						continue;
					value = detailModel.getTaxAmount() == null ? Consts.ZeroDollar : detailModel.getTaxAmount();
					ytd = detailModel.getTaxYTD() == null ? Consts.ZeroDollar : detailModel.getTaxYTD();
					if (value.compareTo(Consts.ZeroDollar) == 0 && ytd.compareTo(Consts.ZeroDollar) == 0)
						continue;
					
					// Everything from the first " - " to the end of the title is dropped, so
					// "Medicare - Employee" becomes "Medicare"; a title without " - " is printed
					// unchanged.
					drawText(originX + 3, y - rowHeight * offset + 3, detailModel.getTaxTitle().replaceAll(" - .*$", ""));
					
					drawRightText(originX + w - 77, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(value));
					drawRightText(originX + w - 2, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(ytd));

					offset++;
				}
				
				for (PaycheckDeductionDetailModel detailModel : editModel.getDeductionDetailList()) {
					value = detailModel.getDeductionAmount() == null ? Consts.ZeroDollar : detailModel.getDeductionAmount();
					ytd = detailModel.getDeductionYTD() == null ? Consts.ZeroDollar : detailModel.getDeductionYTD();
					if (value.compareTo(Consts.ZeroDollar) == 0 && ytd.compareTo(Consts.ZeroDollar) == 0)
						continue;
					
					// The escaped hyphen matches the same text as the tax title pattern, so
					// deduction titles are shortened the same way.
					drawText(originX + 3, y - rowHeight * offset + 3, detailModel.getDeductionTitle().replaceAll(" \\- .*$", ""));
					
					drawRightText(originX + w - 77, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(value));
					drawRightText(originX + w - 2, y - rowHeight * offset + 3, valueFont, valueFontSize, Utils.BigDecimalToString3(ytd));

					offset++;
				}
				
				// Vacation/Sick Leave	
				x = originX + 313;
				// Leave rows use the same top as the taxes rows and the fixed row slots 3 to 6,
				// since exactly four leave lines are always printed, whether the values are zero
				// or not.
				y = topY - lineHeight * 24 - 2;
				w = 239;
				
				drawText(x + 3, y - rowHeight * 3 + 3, "Vacation Hours Earned");
				drawRightText(x + w - 67, y - rowHeight * 3 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(check.getVacationHoursEarned()));
				drawRightText(x + w - 2, y - rowHeight * 3 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(editModel.getCheckYTD().getVacationHoursEarnedYTD()));
				
				drawText(x + 3, y - rowHeight * 4 + 3, "Vacation Hours Used");
				drawRightText(x + w - 67, y - rowHeight * 4 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(check.getVacationHoursUsed()));
				drawRightText(x + w - 2, y - rowHeight * 4 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(editModel.getCheckYTD().getVacationHoursUsedYTD()));
				
				drawText(x + 3, y - rowHeight * 5 + 3, "Sick Hours Earned");
				drawRightText(x + w - 67, y - rowHeight * 5 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(check.getSickHoursEarned()));
				drawRightText(x + w - 2, y - rowHeight * 5 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(editModel.getCheckYTD().getSickHoursEarnedYTD()));
				
				drawText(x + 3, y - rowHeight * 6 + 3, "Sick Hours Used");
				drawRightText(x + w - 67, y - rowHeight * 6 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(check.getSickHoursUsed()));
				drawRightText(x + w - 2, y - rowHeight * 6 + 3, valueFont, valueFontSize, Utils.BigDecimalToString(editModel.getCheckYTD().getSickHoursUsedYTD()));
				
			// Closing writes out this page's content; it must happen before the cancel check so
			// that a closed or returned document never has an open stream.
			contentStream.close();
			i++;
			logger.debug("checks filled=" + i + " out of " + itemCount);
			
			// Cancellation is checked only between pages, so the current page is always finished
			// first.
			if (task.isCancelled()) {
				if (document != null)
					document.close();
				return null;
			}
			task.updateProgress(i, itemCount);
		}
		return new PdfModel(document);
	}


	/**
	 * Draws with whatever font and size the stream currently has, so a setFont must already have
	 * run on this page's stream.
	 */
	private void drawText(float x, float y, String text) throws IOException {
		contentStream.beginText();
		contentStream.newLineAtOffset(x, y);				
		contentStream.showText(text);
		contentStream.endText();
	}
	/**
	 * The font is always set at size 9 whatever fontSize is passed; every caller passes 9.
	 */
	private void drawText(float x, float y, PDFont font, float fontSize, String text) throws IOException {
		contentStream.setFont(font, 9f);

		contentStream.beginText();
		contentStream.newLineAtOffset(x, y);				
		contentStream.showText(text);
		contentStream.endText();
	}
	/**
	 * Text width is the font's width in thousandths of a unit times headerFontSize, and the text
	 * starts half the leftover width in from x: for w = 323 and a 100-point-wide title it starts
	 * at x + 111.5.
	 */
	private void drawCenteredText(float x, float y, float w, PDFont font, float fontSize, String text) throws IOException {
		float textWidth = font.getStringWidth(text)/1000f * headerFontSize;
		
		contentStream.setFont(font, headerFontSize);
		contentStream.beginText();
		contentStream.newLineAtOffset(x + (w - textWidth)/2, y);				
		contentStream.showText(text);
		contentStream.endText();
	}
	/**
	 * x is the right edge: with labelFontSize 9 a string 2000 units wide is 18 points wide, so it
	 * starts at x - 18; the width and the font set both use labelFontSize, matching every caller's
	 * size.
	 */
	private void drawRightText(float x, float y, PDFont font, float fontSize, String text) throws IOException {
		float textWidth = font.getStringWidth(text)/1000f * labelFontSize;


		contentStream.setFont(font, labelFontSize);
		contentStream.beginText();
		contentStream.newLineAtOffset(x - textWidth, y);				
		contentStream.showText(text);
		contentStream.endText();
	}

	/**
	 * The fill colour is put back to black afterwards, so text drawn next is not grey.
	 */
	private void shadeRect(float x, float y, float w, float h) throws IOException {
		contentStream.setNonStrokingColor(Color.LIGHT_GRAY);
		contentStream.addRect(x, y, w, h);
		contentStream.fill();
		contentStream.setNonStrokingColor(Color.BLACK);
	}

	/**
	 * A null tax or deduction total counts as zero, so the result is BigDecimal.ZERO when both are
	 * null, and the sum otherwise.
	 */
	private BigDecimal totalTaxAndDed(PaycheckDao  check) {
		BigDecimal retval = BigDecimal.ZERO;
		
		if (check.getTotalTax() != null)
			retval = retval.add(check.getTotalTax());
		if (check.getTotalDeduction() != null)
			retval = retval.add(check.getTotalDeduction());
			
		return retval;
	}

	/**
	 * Reads the YTD totals from the editModel field set for the current check, with the same
	 * null-as-zero rule as totalTaxAndDed.
	 */
	private BigDecimal totalTaxAndDedYTD() {
		BigDecimal retval = BigDecimal.ZERO;
		
		if (editModel.getYTDTax() != null)
			retval = retval.add(editModel.getYTDTax());
		if (editModel.getYTDDeduction() != null)
			retval = retval.add(editModel.getYTDDeduction());
			
		return retval;
	}

}
