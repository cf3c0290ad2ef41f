/*
 * Renders W-2 wage and tax statements into a new PDFBox document, one employee after another, with
 * four copies of each statement per page placed at the corner offsets in formOrigins.
 * CreateW2FormsAllCopies opens three content streams per page and loads the employee's form data
 * and local tax list into fields. drawFormTemplate, drawShadedBox and fillFormData then read that
 * shared state, so they only work between opening and closing those streams. Every line, label and
 * value is placed at a fixed offset down and right from a copy's top-left origin. Local taxes
 * beyond the first two go onto extra pages, with two entries per copy.
 */
package pdf.form.federal;

import dbaccess.W2LocalTaxSumDTO;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import javafx.collections.ObservableList;

import model.EmployeeModel;
import model.form.W2W3FormEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import tax.W2FormFieldData;

import util.Utils;

public class PdfFormW2 {
	private static Logger logger = LogManager.getLogger(PdfFormW2.class);
	/**
	 * Width in points of one form copy, not of the page. The origins' x values 16 and 316 are 300
	 * apart, which leaves a 20 point gap between the side-by-side copies.
	 */
	private float pageWidth = 280.0f;
	/**
	 * The origins' y values 775 and 380 are 395 apart, so 35 points remain below each box for the
	 * treasury line and up to three copy-note lines.
	 */
	private float boxHeight = 360.0f; // with lines
	// printing offset x, y
	private float[][] formOrigins = new float[][] {
		new float[] {16.0f, 775.0f},
		new float[] {316.0f, 775.0f},
		new float[] {16.0f, 380.0f},
		new float[] {316.0f, 380.0f}
		};
	/**
	 * On the first page, row i goes with formOrigins[i]. Extra local-tax pages use row 2 for every
	 * copy. The first string of a row is printed bold and the rest in regular type.
	 */
	private final String copyNotes[][] = new String[][] {
		new String[] {"Copy B - To Be Filed With Employee's FEDERAL Tax Return.",
					"This information is being furnished to the Internal Revenue Service.",},
		new String[] {"Copy C - For EMPLOYEE'S RECORDS",
					"This information is being furnished to the IRS. If you are required to file a tax return, a negligence penalty or other sanction",
					"may be imposed on you if this income is taxable and you fail to report it."},
		new String[] {"Copy 1 - For State, City, or Local Tax Department"},
		new String[] {"Copy 2 - To Be Filed With Employee's State, City or Local Income Tax Return"}
		};
	/**
	 * These three streams are reopened for each page, and the drawing helpers always write into
	 * the most recently opened set.
	 */
	private PDPageContentStream contentStream = null;
	private PDPageContentStream backgroundStream = null;
	private PDPageContentStream dashedStream = null;
	private PDFont regularFont = PDType1Font.TIMES_ROMAN;
	private PDFont boldFont = PDType1Font.TIMES_BOLD;
	private PDFont courierFont = PDType1Font.COURIER;
	private float smallFontSize = 5.5f;
	private float mediumFontSize = 8.0f;
	private float largeFontSize = 14.0f;
	/**
	 * Courier at this size is used for every filled-in value, and drawRightAlignedText measures
	 * widths assuming exactly this font and size.
	 */
	private final float defaultFontSize = 10.0f;
	private W2W3FormEditModel formEditModel = null;
	private W2FormFieldData formData = null;
	private List<W2LocalTaxSumDTO> localTaxes = null;
	private PDDocument document = null;
	private PdfModel pdfModel = null;

	/**
	 * Only the edit model is stored here. The document and page state are created later by
	 * CreateW2FormsAllCopies.
	 */
	public PdfFormW2(W2W3FormEditModel formEditModel) {
		this.formEditModel = formEditModel;
	}

	/**
	 * Builds one page per employee, plus (count - 2 + 7) / 8 extra pages when there are more than
	 * two local taxes. The document is wrapped in a PdfModel without being saved or closed here.
	 */
	public PdfModel CreateW2FormsAllCopies(ObservableList<EmployeeModel> list) throws IOException {
		document = new PDDocument();
		int localTaxNum = 0;
		int i, k;
		int numForms = 0;

		for (EmployeeModel em : list) {
			// Replaces the shared formData that every fill method reads, so it must be set before
			// any copy of this employee is drawn.
			formData = formEditModel.getherW2FormData(em.getDao());

			localTaxes = formData.getLocalTaxes();

			// first page: all four copies with federal, state and first two local taxes
			PDPage page = new PDPage();
			document.addPage(page);
			// The streams are appended in the order content, background, dashed, so the gray fill
			// in the background stream paints over whatever the content stream drew in the shaded
			// area.
			contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			backgroundStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			backgroundStream.setNonStrokingColor(Color.lightGray);
			dashedStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			// A single array value gives 2 points on and 2 points off.
			dashedStream.setLineDashPattern(new float[] {2f}, 0.0f);

			for (i = 0; i < formOrigins.length; i++) {
				drawFormTemplate(formOrigins[i], copyNotes[i]);
				drawShadedBox(formOrigins[i]);
				// A start index of 0 draws the federal amounts, the state boxes and local taxes 0
				// and 1 on every copy.
				fillFormData(formOrigins[i], 0);
			}
			logger.info("created W2 form for employee {}", formData.getEmployeeName());
			// Each page's streams must be closed before the next page's streams are opened.
			contentStream.close();
			backgroundStream.close();
			dashedStream.close();

			// A null list counts as zero, so the extra-page loop below is skipped.
			int localTaxCount = localTaxes == null ? 0 : localTaxes.size();

			// extra pages for remaining local taxes: two per form, four forms per page
			for (localTaxNum = 2; localTaxNum < localTaxCount; localTaxNum += 8) {
				page = new PDPage();
				document.addPage(page);
				contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				backgroundStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				backgroundStream.setNonStrokingColor(Color.lightGray);
				dashedStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				dashedStream.setLineDashPattern(new float[] {2f}, 0.0f);
				// Despite its name, this holds the number of local taxes, not the number of forms.
				numForms = localTaxes.size();

				for (k = 0; k < 4; k++) {
					// k << 1 equals 2k, because each copy consumes two local taxes. The copy is
					// left blank once its first index runs past the list.
					if (localTaxNum + (k << 1) >= numForms) {
						break;
					}
					drawFormTemplate(formOrigins[k], copyNotes[2]);
					drawShadedBox(formOrigins[k]);
					// A nonzero start skips fillAmounts and fillStateBoxes, so extra copies show
					// only identities, addresses and their two local tax rows.
					fillFormData(formOrigins[k], localTaxNum + (k << 1));
				}
				logger.info("created W2 form for employee {}", formData.getEmployeeName());
				contentStream.close();
				backgroundStream.close();
				dashedStream.close();
			}
		}	// for
		return new PdfModel(document);
	}

	/**
	 * PDF coordinates grow upward from the bottom-left corner, so every y is origin y minus a
	 * distance down the form. Lines built with moveTo/lineTo are only painted at the next stroke
	 * call. The method leaves the font as bold at the small size.
	 */
	private void drawFormTemplate(float[] origin, String[] copyTitles) throws IOException {
		int i;
		float x = origin[0];
		float y = origin[1];

		contentStream.setFont(boldFont, smallFontSize);
		contentStream.setLineWidth(0.8f);
		// The outer border is stroked at 0.8 points before the width drops to 0.5 points for all
		// the inner rules.
		contentStream.addRect(x, y - boxHeight, pageWidth, boxHeight);
		contentStream.stroke();
		contentStream.setLineWidth(0.5f);

		// column headings
		drawTextAt(contentStream, x + 2f, y - 26f, "a Employee's social security number");
		drawTextAt(contentStream, x + 2f, y - 56f, "b Employer's ID number (EIN)");

		// cartesian rectangle = x, y, width, height for addRect
		// cartesian line coords = x1, y1, x2, y2 for moveTo, lineTo (bottom left origin 0,0)
		contentStream.moveTo(x, y - 20f); // path top SSN and ER er name
		contentStream.lineTo(x + pageWidth, y - 20f);
		contentStream.moveTo(x, y - 50f); // path Er ID and Er name, addr
		contentStream.lineTo(x + 94f, y - 50f);
		contentStream.moveTo(x + 94f, y - 40f); // line to right of wages, fed tax w/h
		contentStream.lineTo(x + pageWidth, y - 40f);
		contentStream.moveTo(x + 94f, y - 60f); // line to right of social sec taxes
		contentStream.lineTo(x + pageWidth, y - 60f);
		contentStream.moveTo(x, y - 80f); // path ER name addr and ctrl number
		contentStream.lineTo(x + pageWidth, y - 80f);

		// column headings
		drawTextAt(contentStream, x + 96f, y - 26f, "1 Wages, tips, other compensation"); // wages, tips, other comp
		drawTextAt(contentStream, x + 190f, y - 26f, "2 Federal income tax withheld"); // federal income tax withheld
		drawTextAt(contentStream, x + 96f, y - 46f, "3 Social security wages"); // social security wages
		drawTextAt(contentStream, x + 190f, y - 46f, "4 Social security tax withheld"); // social security tax withheld
		drawTextAt(contentStream, x + 96f, y - 66f, "5 Medicare wages and tips"); // medicare wages with tips
		drawTextAt(contentStream, x + 190f, y - 66f, "6 Medicare tax withheld"); // medicare tax withheld

		// line items
		// column headings
		drawTextAt(contentStream, x + 2f, y - 86f, "c Employer's name, address, and ZIP code");

		// control number lines
		contentStream.moveTo(x, y - 135f);
		contentStream.lineTo(x + pageWidth, y - 135f);
		contentStream.moveTo(x, y - 150f);
		contentStream.lineTo(x + pageWidth, y - 150f);
		// line items 9 and 10 lines
		contentStream.moveTo(x, y - 205f); // top of box9 - 10 line
		contentStream.lineTo(x + pageWidth, y - 205f);
		contentStream.moveTo(x, y - 225f);
		contentStream.lineTo(x + pageWidth, y - 225f);
		contentStream.moveTo(x, y - 245f);
		contentStream.lineTo(x + pageWidth, y - 245f);

		// Strokes every rule queued since the border in one call.
		contentStream.stroke();

		drawTextAt(contentStream, x + 2f, y - 141f, "d Control number"); // control number
		drawTextAt(contentStream, x + 2f, y - 156f, "e Employee's name, address, and ZIP code"); // emp name

		drawTextAt(contentStream, x + 2f, y - 211f, "7 Social security tips"); // ss tips
		drawTextAt(contentStream, x + 100f, y - 211f, "8 Allocated tips"); // allocated tips
		drawTextAt(contentStream, x + 190f, y - 211f, "9"); // box 9, shaded
		drawTextAt(contentStream, x + 2f, y - 231f, "10 Dependent care benefits"); // dependent care
		drawTextAt(contentStream, x + 100f, y - 231f, "11 Nonqualified plans"); // non-qualified plans
		drawTextAt(contentStream, x + 2f, y - 251f, "13"); // boxes 13, 14

		drawTextAt(contentStream, x + 9f, y - 261f, "Statutory employee"); // stat employee
		drawTextAt(contentStream, x + 9f, y - 276f, "Retirement plan"); // retirement
		drawTextAt(contentStream, x + 9f, y - 291f, "Third-party sick pay"); // 3rd party

		// check boxes
		contentStream.addRect(x + 70f, y - 263f, 8f, 8f); // stat employee
		contentStream.addRect(x + 70f, y - 278f, 8f, 8f); // retirement
		contentStream.addRect(x + 70f, y - 293f, 8f, 8f); // 3rd party

		drawTextAt(contentStream, x + 100f, y - 251f, "14 Other"); // box 14
		contentStream.moveTo(x + 188f, y - 263f);
		contentStream.lineTo(x + pageWidth, y - 263f);
		contentStream.moveTo(x + 188f, y - 281f);
		contentStream.lineTo(x + pageWidth, y - 281f);

		// major column headings
		drawTextAt(contentStream, x + 190f, y - 231f, "12a Code"); // box12s
		drawTextAt(contentStream, x + 190f, y - 251f, "12b Code");
		drawTextAt(contentStream, x + 190f, y - 269f, "12c Code");
		drawTextAt(contentStream, x + 190f, y - 287f, "12d Code");

		// column headings
		drawTextAt(contentStream, x + 2f, y - 305f, "15 State   Employer's state ID number"); // state, emp id
		drawTextAt(contentStream, x + 100f, y - 305f, "16 State wages, tips, etc."); // state wages

		contentStream.moveTo(x, y - 299f);
		contentStream.lineTo(x + pageWidth, y - 299f);
		contentStream.moveTo(x, y - 329f);
		contentStream.lineTo(x + pageWidth, y - 329f);
		contentStream.stroke();

		// dashed lines
		dashedStream.moveTo(x, y - 318f);
		dashedStream.lineTo(x + pageWidth, y - 318f);
		dashedStream.stroke();
		dashedStream.moveTo(x, y - boxHeight + 12f);
		dashedStream.lineTo(x + pageWidth, y - boxHeight + 12f);
		dashedStream.stroke();

		// column heading
		drawTextAt(contentStream, x + 190f, y - 305f, "17 State income tax");
		drawTextAt(contentStream, x + 2f, y - 335f, "18 Local wages, tips, etc.");
		drawTextAt(contentStream, x + 100f, y - 335f, "19 Local income tax");
		drawTextAt(contentStream, x + 190f, y - 335f, "20 Locality name");

		// vertical lines between boxes 1 - 6
		contentStream.moveTo(x + 94f, y - 20f);
		contentStream.lineTo(x + 94f, y - 80f);
		contentStream.moveTo(x + 188f, y - 20f);
		contentStream.lineTo(x + 188f, y - 80f);
		contentStream.moveTo(x + 98f, y - 205f); // vertical line right of boxes 7, 10, 13
		contentStream.lineTo(x + 98f, y - boxHeight);
		// separator before OMB number
		contentStream.moveTo(x + 200f, y);
		contentStream.lineTo(x + 200f, y - 20f);
		// long line left of boxes 9, 12s, 17
		contentStream.moveTo(x + 188f, y - 205f);
		contentStream.lineTo(x + 188f, y - boxHeight);
		// state etc boxes
		contentStream.moveTo(x + 24f, y - 307f);
		contentStream.lineTo(x + 24f, y - 329f);
		contentStream.stroke();

		// column heading for year, OMB, copy name
		drawTextAt(contentStream, x + 202f, y - largeFontSize, "OMB No. 1545-0008");

		drawTextAt(contentStream, x + 2f, y - largeFontSize, "Form");
		// The tax year below is also drawn at this large size, because the font is not reset until
		// after it.
		contentStream.setFont(boldFont, largeFontSize);	// larger font for W-2
		drawTextAt(contentStream, x + 18f, y - largeFontSize, "W-2");

		// tax year
		drawTextAt(contentStream, x + 155f, y - largeFontSize, formEditModel.getYear());

		contentStream.setFont(boldFont, mediumFontSize);
		drawTextAt(contentStream, x + 46f, y - largeFontSize, "Wages and Tax Statement");

		contentStream.setFont(boldFont, smallFontSize);
		final String treasuryText = "Dept. of the Treasury -- IRS";
		// getStringWidth returns glyph-space units per 1000, so dividing by 1000 and multiplying
		// by the size gives points. The text then ends 2 points inside the right border.
		final float treasuryTextWidth2 = boldFont.getStringWidth(treasuryText)/1000 * smallFontSize; // in points
		drawTextAt(contentStream, x + pageWidth - treasuryTextWidth2 - 2f, y - boxHeight - smallFontSize, treasuryText);

		// notes and texts align left
		for (i = 0; i < copyTitles.length; i++) {
			if (i == 1) // regular font for notes
				contentStream.setFont(regularFont, smallFontSize);
			drawTextAt(contentStream, x + 1f, y - boxHeight - (1+i)*smallFontSize, copyTitles[i]);
		}


		// Restores the bold small font so later drawing on this stream starts from a known state.
		contentStream.setFont(boldFont, smallFontSize);
	}

	/**
	 * The rectangle runs from x+188.8 to x+278.9 and from y-224.1 to y-206. That keeps it inside
	 * the rules at x+188, y-205, y-225 and the right border, so those lines stay visible.
	 */
	private void drawShadedBox(float[] origin) throws IOException {
		// The color must be set again on every call, because the end of this method switches the
		// stream to black for the label.
		backgroundStream.setNonStrokingColor(Color.LIGHT_GRAY);

    	// x, y, width, height
		backgroundStream.addRect(origin[0] + 188.8f, origin[1] - 224.1f, pageWidth - 189.9f, 18.1f);
    	backgroundStream.fill();
		backgroundStream.setNonStrokingColor(Color.BLACK);
		backgroundStream.setFont(boldFont, smallFontSize);
		// Redraws the box 9 label in black, since the gray fill was painted over the copy drawn by
		// drawFormTemplate.
		drawTextAt(backgroundStream, origin[0] + 190f, origin[1] - 211f, "9");
	}

	private void fillFormData(float[] origin, int localTaxStartNum) throws IOException {
		float x = origin[0];
		float y = origin[1];

		// The later right-aligned values depend on this font being set here, because their widths
		// are measured in Courier at the default size.
		contentStream.setFont(courierFont, defaultFontSize);
		drawTextAt(contentStream, x + 8f, y - 41f, formData.getSSN());
		drawTextAt(contentStream, x + 8f, y - 71f, formData.getEIN());


		// employer name and address
		if (Utils.isEmpty(formData.getEmployerAddress2())) {
			drawTextAt(contentStream, x + 8f, y - 100f, formData.getEmployerName());
			drawTextAt(contentStream, x + 8f, y - 111f, formData.getEmployerAddress1());
			drawTextAt(contentStream, x + 8f, y - 123f, formData.getEmployerCityStateZipCode());
		} else {
			drawTextAt(contentStream, x + 8f, y - 95f, formData.getEmployerName());
			drawTextAt(contentStream, x + 8f, y - 106f, formData.getEmployerAddress1());
			drawTextAt(contentStream, x + 8f, y - 117f, formData.getEmployerAddress2());
			drawTextAt(contentStream, x + 8f, y - 128f, formData.getEmployerCityStateZipCode());
		}
		// employee name and address
		if (Utils.isEmpty(formData.getEmployeeAddress2())) {
			drawTextAt(contentStream, x + 8f, y - 171f, formData.getEmployeeName());
			drawTextAt(contentStream, x + 8f, y - 182f, formData.getEmployeeAddress1());
			drawTextAt(contentStream, x + 8f, y - 193f, formData.getEmployeeCityStateZipCode());
		} else {
			drawTextAt(contentStream, x + 8f, y - 166f, formData.getEmployeeName());
			drawTextAt(contentStream, x + 8f, y - 177f, formData.getEmployeeAddress1());
			drawTextAt(contentStream, x + 8f, y - 188f, formData.getEmployeeAddress2());
			drawTextAt(contentStream, x + 8f, y - 199f, formData.getEmployeeCityStateZipCode());
		}

		// Only a copy that starts at local tax 0 carries the federal amounts and state boxes.
		if (localTaxStartNum == 0) {

			fillAmounts(origin);
			fillStateBoxes(origin);
		}

		// Local taxes are drawn for both first-page and extra-page copies whenever a list exists.
		if (localTaxes != null) {
			fillLocalTaxes(origin, localTaxStartNum);
		}
	}

	/**
	 * Values end 2 points left of the column rules at x+188 and x+pageWidth, with baselines 2
	 * points above the horizontal rules at 40, 60 and 80.
	 */
	private void fillAmounts(float[] origin) throws IOException {
		float x = origin[0];
		float y = origin[1];

		// amounts are right aligned
		drawRightAlignedText(contentStream, x + 186f, y - 38f, formData.getWagesStr());
		drawRightAlignedText(contentStream, x + 186f, y - 58f, formData.getSocialSecurityWagesStr());
		drawRightAlignedText(contentStream, x + 186f, y - 78f, formData.getMedicareWagesStr());
		drawRightAlignedText(contentStream, x + pageWidth - 2f, y - 38f, formData.getFederalTaxWithheldStr());
		drawRightAlignedText(contentStream, x + pageWidth - 2f, y - 58f, formData.getSocialSecurityTaxWithheldStr());
		drawRightAlignedText(contentStream, x + pageWidth - 2f, y - 78f, formData.getMedicareTaxWithheldStr());
		drawRightAlignedText(contentStream, x + 98f - 2f, y - 223f, formData.getSocialSecurityTipsStr());
		drawRightAlignedText(contentStream, x + 188f - 2f, y - 223f, formData.getAllocatedTipsStr());
		drawRightAlignedText(contentStream, x +98f - 2f, y - 243f, formData.getDependentCareBenifitsStr());
		drawRightAlignedText(contentStream, x +188f - 2f, y - 243f, formData.getNonqualifiedPlansStr());

		if (formData.getBox13StatutoryEmployee()) {
			// The X is drawn inside the check box spanning x+70 to x+78 and y-263 to y-255.
			drawTextAt(contentStream, x + 71f, y - 262f, "X");
		}
		if (formData.getBox13RetirementPlan()) {
			drawTextAt(contentStream, x + 71f, y - 277f, "X");
		}
		if (formData.getBox13ThirdPartySickPay()) {
			drawTextAt(contentStream, x + 71f, y - 292f, "X");
		}
	}

	private void fillStateBoxes(float[] origin) throws IOException {
		float x = origin[0];
		float y = origin[1];

		// fill state info left align 15a name, 15b emp id
		drawTextAt(contentStream, x + 5f, y - 315f, formData.getBox15State());
		drawTextAt(contentStream, x + 27f, y - 315f, formData.getBox15StateEIN());
		// fill state wages and taxes
		drawRightAlignedText(contentStream, x + 188f - 2f, y - 315f, formData.getStateWagesStr());
		drawRightAlignedText(contentStream, x + pageWidth - 2f, y - 315f, formData.getStateIncomeTaxStr());
	}

	/**
	 * Draws up to two local tax rows, taken from indexes localTaxNum and localTaxNum+1. An index
	 * past the end of the list leaves its row empty rather than failing.
	 */
	private void fillLocalTaxes(float[] origin, int localTaxNum) throws IOException {
		float x = origin[0];
		float y = origin[1];

		// first local tax amount
		if (localTaxes != null && localTaxes.size() > localTaxNum) {
			W2LocalTaxSumDTO lt = localTaxes.get(localTaxNum);
			// Wages, tax and locality name end at the right edges of boxes 18, 19 and 20, on the
			// baseline 3 points above the dashed line at y-348.
			drawRightAlignedText(contentStream, x + 98f - 2f, y - boxHeight + 15f, Utils.BigDecimalToString(lt.getTaxableAmount()));
			drawRightAlignedText(contentStream, x + 188f - 2f, y - boxHeight + 15f, Utils.BigDecimalToString(lt.getTaxAmount()));
			drawRightAlignedText(contentStream, x + pageWidth - 2f, y - boxHeight + 15f, lt.getName13());
		}
		// second local tax amount
		if (localTaxes != null && localTaxes.size() > localTaxNum + 1) {
			W2LocalTaxSumDTO lt = localTaxes.get(localTaxNum + 1);
			drawRightAlignedText(contentStream, x + 98f - 2f, y - boxHeight + 2f, Utils.BigDecimalToString(lt.getTaxableAmount()));
			drawRightAlignedText(contentStream, x + 188f - 2f, y - boxHeight + 2f, Utils.BigDecimalToString(lt.getTaxAmount()));
			drawRightAlignedText(contentStream, x + pageWidth - 2f, y - boxHeight + 2f, lt.getName13());
		}
	}


	/**
	 * Skips null text. Each string gets its own text object, so the offset is taken from the page
	 * origin rather than from the previous string. The stream's current font is used.
	 */
	private static void drawTextAt(PDPageContentStream stream, float x, float y, String txt) throws IOException {
		if (txt == null)
			return;
		stream.beginText();
		stream.newLineAtOffset(x, y);
		stream.showText(txt);
		stream.endText();
	}

	private void drawRightAlignedText(PDPageContentStream stream, float x, float y, String txt) throws IOException {
		if (txt == null)
			return;
		// Width is always measured in Courier at 10 points, whatever font the stream currently
		// has. Example: with Courier glyphs 600 units wide, "1234.56" measures 7 × 600 / 1000 × 10
		// = 42 points, so it starts at x-42 and ends at x.
		final float txtWidth = courierFont.getStringWidth(txt)/1000 * defaultFontSize;
		stream.beginText();
		stream.newLineAtOffset(x - txtWidth, y);
		stream.showText(txt);
		stream.endText();
	}
}
