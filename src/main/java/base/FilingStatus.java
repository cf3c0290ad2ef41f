package base;

import java.util.ArrayList;
import java.util.List;

// Federal W-4 filing status; the description is what employee rows store.
public enum FilingStatus {
	Single("Single or Married filing separately"),
	Married("Married filing jointly"),
	HeadOfHousehold("Head of household");

	private final String desc;

	FilingStatus(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public static List<String> getFederalFilingStatus() {
		List<String> list = new ArrayList<>();
		for (FilingStatus f : values()) {
			list.add(f.desc);
		}
		return list;
	}
}
