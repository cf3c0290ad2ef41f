package base;

import java.util.ArrayList;
import java.util.List;

// Employment code (SSA EFW2 RE record); R is regular Form 941, F regular Form 944.
public enum EmploymentCode {
	A("Agriculture"), H("Household"), M("Military"), Q("Medicare Qualified Government Employment"), X("Railroad"), F("Regular (Form 944)"), R("Regular (all others)");

	public final String desc;

	EmploymentCode(String desc) {
		this.desc = desc;
	}

	public static List<String> getDescriptions() {
		List<String> list = new ArrayList<>();
		for (EmploymentCode e : values()) {
			list.add(e.desc);
		}
		return list;
	}
}
