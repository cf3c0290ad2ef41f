/*
 * Fixed java.awt colours for drawing tables, looked up by constant; value() returns the Color each
 * constant was built with.
 */
package pdf;

import java.awt.Color;

public enum TableColor {
	ColorBorder(new Color(128, 128, 128)),
	ColorEven(new Color(245, 245, 245)),
	ColorOdd(Color.WHITE),
	ColorHeader(new Color(200, 215, 235)),
	ColorHeader2(new Color(225, 235, 245)),
	ColorWhite(Color.WHITE);

	private final Color color;

	TableColor(Color color) {
		this.color = color;
	}

	public Color value() {
		return color;
	}
}
