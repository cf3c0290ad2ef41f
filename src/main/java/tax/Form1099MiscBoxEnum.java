package tax;

import java.util.Arrays;
import java.util.List;

// 1099-MISC boxes a payment amount can go to (boxes 7 and 13 are check boxes, 16-18 state data)
public enum Form1099MiscBoxEnum {
	Box1(1), Box2(2), Box3(3), Box4(4), Box5(5), Box6(6), Box8(8), Box9(9), Box10(10), Box11(11), Box12(12), Box14(14), Box15(15);

	public static final List<String> names = Arrays.stream(values()).map(b -> b.dispName).toList();

	public final String dispName;
	// index of the box among boxes 1..18
	public final int pos;

	Form1099MiscBoxEnum(int box) {
		this.dispName = "Box " + box;
		this.pos = box - 1;
	}

	// never null: an unknown name (or a 1099-NEC payment) counts as box 1
	public static Form1099MiscBoxEnum valueOf2(String name) {
		for (Form1099MiscBoxEnum b : values()) {
			if (b.dispName.equalsIgnoreCase(name) || b.name().equalsIgnoreCase(name)) {
				return b;
			}
		}
		return Box1;
	}
}
