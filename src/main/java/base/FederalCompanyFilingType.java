/*
 * Federal filing types of a company with their display texts; getFederalCompanyFilingType returns
 * those texts in declaration order in a new list on each call.
 */
package base;

import java.util.ArrayList;
import java.util.List;

public enum FederalCompanyFilingType {
	Form941("Regular (Form 941)"),
	Form941Annual("Annual (Form 941)"),
	Form943("Agricultural (Form 943)");

	private final String desc;

	FederalCompanyFilingType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public static List<String> getFederalCompanyFilingType() {
		List<String> list = new ArrayList<>();
		for (FederalCompanyFilingType t : values()) {
			list.add(t.desc);
		}
		return list;
	}
}
