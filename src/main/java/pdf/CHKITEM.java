package pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

// Items printed on a paycheck; x, y is the baseline start of the first line in PDF points
public enum CHKITEM {
	NONE, ADDRESS, AMTLINE, NAME, NETPAY, PAYDATE, PAYPERIOD, DOLLARS, DOLLARSIGN, BANK, FRACTIONAL,
	PAYTOTHEORDER, VOIDLINE, SIGNLINE, MEMO, PAYER, PAYERADDR, MICR, CHECKNO,
	// the signature image fills its rect exactly (the layout dialog saves the rect as the image box)
	SIGNATURE(0f);

	public static class Rect {
		public float x, y, w, h;
	}

	public float x;
	public float y;
	public float padding;
	public final Rect rect = new Rect();

	private PDFont font = PDType1Font.COURIER;
	private float fontSize = 10f;
	private List<String> lines = new ArrayList<>();

	CHKITEM() {
		this(2f);
	}

	CHKITEM(float padding) {
		this.padding = padding;
	}

	public void setText(String text) {
		lines = new ArrayList<>(List.of(text == null ? "" : text));
	}

	// blank lines (e.g. an empty second address line) are left out
	public void setText(List<String> text) {
		lines = new ArrayList<>();
		for (String s : text) {
			if (s != null && !s.isBlank())
				lines.add(s);
		}
	}

	// fills the line up to width with '*' so that nothing can be added
	public void setText(String text, float width) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text).append(' ');
		while (textWidth(sb + "*") <= width)
			sb.append('*');
		setText(sb.toString());
	}

	public void setFont(PDFont font, float size) {
		this.font = font;
		this.fontSize = size;
	}

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
		float extra = Math.max(lines.size() - 1, 0) * leading();
		setRect(x - padding, y - extra - fontSize * 0.25f - padding,
				blockWidth() + 2 * padding, extra + fontSize + 2 * padding);
	}

	public void setRect(float x, float y, float w, float h) {
		rect.x = x;
		rect.y = y;
		rect.w = w;
		rect.h = h;
	}

	public boolean isInside(double px, double py) {
		return px >= rect.x && px <= rect.x + rect.w && py >= rect.y && py <= rect.y + rect.h;
	}

	public void printl(PDPageContentStream cs) throws IOException {
		print(cs, false);
	}

	// each line centred within the widest line
	public void printc(PDPageContentStream cs) throws IOException {
		print(cs, true);
	}

	// a line of the given width centred above the (first line of) text
	public void lineoverc(PDPageContentStream cs, float width) throws IOException {
		float cx = x + (lines.isEmpty() ? 0 : textWidth(lines.get(0))) / 2;
		cs.moveTo(cx - width / 2, y + fontSize);
		cs.lineTo(cx + width / 2, y + fontSize);
		cs.stroke();
	}

	private void print(PDPageContentStream cs, boolean centred) throws IOException {
		float block = blockWidth();
		cs.setFont(font, fontSize);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			float dx = centred ? (block - textWidth(line)) / 2 : 0;
			cs.beginText();
			cs.newLineAtOffset(x + dx, y - i * leading());
			cs.showText(line);
			cs.endText();
		}
	}

	private float leading() {
		return fontSize * 1.2f;
	}

	private float blockWidth() {
		float w = 0;
		for (String line : lines)
			w = Math.max(w, textWidth(line));
		return w;
	}

	private float textWidth(String s) {
		try {
			return font.getStringWidth(s) / 1000f * fontSize;
		} catch (IOException | IllegalArgumentException e) {
			return s.length() * fontSize * 0.6f; // glyph missing from the font
		}
	}
}
