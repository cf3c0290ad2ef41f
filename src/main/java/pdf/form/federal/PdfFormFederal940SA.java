/*
 * Draws Schedule A of Form 940 as text and lines on new Letter pages, using a FederalForm940Model.
 * filloutForm makes a fresh PdfModel, then writes the title, employer lines, a column header, one
 * row per state and a total, moving the shared cursor y down from 740. The helpers share pdfModel,
 * cs and y: text and right draw into the current stream, and newPage closes that stream before
 * opening the next page. An IOException is logged, and the partly drawn model is still returned.
 */
package pdf.form.federal;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import model.form.FederalForm940Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.Utils;

// Schedule A (Form 940) drawn on a blank Letter page: no official template is shipped
public class PdfFormFederal940SA {
	private static final Logger logger = LogManager.getLogger(PdfFormFederal940SA.class);

	private static final float fontSize = 10;
	private static final float left = 50;
	private static final float bottom = 60;
	// colCredit is a left edge, the others right edges of amount columns
	private static final float colCredit = 110;
	private static final float colWages = 330;
	private static final float colRate = 420;
	private static final float colAmount = 560;

	private final PDFont font = PDType1Font.HELVETICA;
	private final PDFont bold = PDType1Font.HELVETICA_BOLD;

	private PdfModel pdfModel;
	private PDPageContentStream cs;
	private float y;

	public PdfModel filloutForm(FederalForm940Model model) {
		pdfModel = new PdfModel();
		try {
			newPage();
			text(bold, 14, left, y, "Schedule A (Form 940) for " + model.getYear());
			y -= 18;
			text(font, fontSize, left, y, "Multi-State Employer and Credit Reduction Information");
			y -= 28;
			// When fein1 is present, the split parts are shown as "fein1-fein2", so "12" and
			// "3456789" give "12-3456789"; otherwise the whole fein is shown.
			String ein = Utils.isEmpty(model.getFein1()) ? Utils.show(model.getFein()) : model.getFein1() + "-" + model.getFein2();
			text(font, fontSize, left, y, "Employer identification number (EIN): " + ein);
			y -= 16;
			text(font, fontSize, left, y, "Name (not your trade name): " + Utils.show(model.getCompanyName()));
			y -= 16;
			text(font, fontSize, left, y, "FUTA taxable wages (Form 940, line 7): " + Utils.BigDecimalToString3(model.getPart2_7()));
			y -= 28;
			header();

			List<String> states = model.getSUTAList();
			if (states != null) {
				for (String state : states) {
					// Checked before each row: once the cursor drops below bottom (60), the row
					// moves to a new page under a repeated header.
					if (y < bottom) {
						newPage();
						header();
					}
					boolean reduction = model.isCreditReductionState(state);
					text(font, fontSize, left, y, state);
					text(font, fontSize, colCredit, y, reduction ? "Yes" : "No");
					if (reduction) {
						right(font, colWages, Utils.BigDecimalToString3(model.getPart2_7()));
						right(font, colRate, rate(model.getCreditReductionRate(state)));
						right(font, colAmount, Utils.BigDecimalToString3(model.getCreditReductionAmount(state)));
					}
					y -= 14;
				}
			}

			y -= 10;
			// The rule is drawn at the cursor of the last row: y 500 becomes 490, and the line
			// sits at 500, above the total.
			cs.moveTo(left, y + 10);
			cs.lineTo(colAmount, y + 10);
			cs.stroke();
			text(bold, fontSize, left, y, "Total credit reduction (Form 940, line 11)");
			right(bold, colAmount, Utils.BigDecimalToString3(model.getSaTotalReduction()));
			// Closing the last page's stream writes its content; newPage has already closed the
			// earlier ones.
			cs.close();
		} catch (IOException e) {
			logger.error("failed to draw Form 940 Schedule A", e);
		}
		return pdfModel;
	}

	private void newPage() throws IOException {
		if (cs != null) {
			cs.close();
		}
		PDPage page = new PDPage(PDRectangle.LETTER);
		pdfModel.getDocument().addPage(page);
		cs = new PDPageContentStream(pdfModel.getDocument(), page);
		y = 740;
	}

	private void header() throws IOException {
		text(bold, fontSize, left, y, "State");
		text(bold, fontSize, colCredit, y, "Credit reduction state");
		right(bold, colWages, "FUTA taxable wages");
		right(bold, colRate, "Reduction rate");
		right(bold, colAmount, "Credit reduction");
		y -= 18;
	}

	private static String rate(BigDecimal rate) {
		// stripTrailingZeros drops padding zeros and toPlainString avoids exponent form, so 0.600
		// shows as "0.6%" and 10.0 as "10%"; null gives an empty cell.
		return rate == null ? "" : rate.stripTrailingZeros().toPlainString() + "%";
	}

	private void text(PDFont f, float size, float x, float yPos, String s) throws IOException {
		cs.setFont(f, size);
		cs.beginText();
		cs.newLineAtOffset(x, yPos);
		cs.showText(Utils.show(s));
		cs.endText();
	}

	private void right(PDFont f, float xRight, String s) throws IOException {
		// Subtracts the text width, in font units per 1000 scaled by fontSize, from the right
		// edge. A string 2000 units wide takes 20 points, so at colAmount 560 it starts at 540. It
		// always uses size 10 and the current y.
		text(f, fontSize, xRight - f.getStringWidth(s) / 1000 * fontSize, y, s);
	}
}
