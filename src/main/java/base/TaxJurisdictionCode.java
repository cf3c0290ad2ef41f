package base;

import java.util.ArrayList;
import java.util.List;

// Tax jurisdiction code (SSA EFW2 RE record); R stands for the blank code of a W-2.
public enum TaxJurisdictionCode {
	R("W-2"), V("Virgin Islands"), G("Guam"), S("American Samoa"), N("Northern Mariana Islands"), P("Puerto Rico");

	public final String desc;

	TaxJurisdictionCode(String desc) {
		this.desc = desc;
	}

	public static List<String> getDescriptions() {
		List<String> list = new ArrayList<>();
		for (TaxJurisdictionCode e : values()) {
			list.add(e.desc);
		}
		return list;
	}
}
