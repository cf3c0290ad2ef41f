/*
 * The 1099 form variants with their display names; getDispNames returns those names in declaration
 * order as a new list.
 */
package base;

import java.util.ArrayList;
import java.util.List;

public enum Form1099Enum {
	F1099_NEC("1099-NEC"),
	F1099_MISC("1099-MISC");

	public final String dispName;

	Form1099Enum(String dispName) {
		this.dispName = dispName;
	}

	public static List<String> getDispNames() {
		List<String> list = new ArrayList<>();
		for (Form1099Enum f : values()) {
			list.add(f.dispName);
		}
		return list;
	}
}
