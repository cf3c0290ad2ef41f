package base;

// US states, DC and territories by postal code; code is the IRS Combined Federal/State Filing
// program state code (IRS Publication 1220), blank for a state outside that program.
public enum StateEnum {
	AL("01"), AK(""), AZ("04"), AR("05"), CA("06"), CO("07"), CT("08"), DE("10"), DC(""), FL(""),
	GA("13"), HI("15"), ID("16"), IL(""), IN("18"), IA(""), KS("20"), KY(""), LA("22"), ME("23"),
	MD("24"), MA("25"), MI("26"), MN("27"), MS("28"), MO("29"), MT("30"), NE("31"), NV(""), NH(""),
	NJ("34"), NM("35"), NY(""), NC("37"), ND("38"), OH("39"), OK("40"), OR("41"), PA(""), RI(""),
	SC("45"), SD(""), TN(""), TX(""), UT(""), VT(""), VA(""), WA(""), WV(""), WI("55"), WY(""),
	AS(""), GU(""), MP(""), PR(""), VI("");

	private final String code;

	StateEnum(String code) {
		this.code = code;
	}

	public static String getCode(String stateAbbrev) {
		for (StateEnum s : values()) {
			if (s.name().equalsIgnoreCase(stateAbbrev)) {
				return s.code;
			}
		}
		return "";
	}
}
