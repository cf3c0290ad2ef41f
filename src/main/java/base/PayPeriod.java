/*
 * Pay frequencies, each with its stored text, pays per year and nominal hours per period.
 */
package base;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// Pay frequency; the description is what company and employee rows store.
public enum PayPeriod {
	Weekly("Weekly", 52, 40),
	Biweekly("Bi-Weekly", 26, 80),
	/**
	 * Hours are whole numbers: 2080 / 12 = 173.33 gives 173 for monthly, and 2080 / 24 = 86.67
	 * rounds to 87.
	 */
	Semimonthly("Semi-Monthly", 24, 87),
	Monthly("Monthly", 12, 173);

	private final String desc;
	private final int numberOfPays;
	private final int workHours;

	PayPeriod(String desc, int numberOfPays, int workHours) {
		this.desc = desc;
		this.numberOfPays = numberOfPays;
		this.workHours = workHours;
	}

	public String getValue() {
		return desc;
	}

	/**
	 * Returned as a BigDecimal so callers can divide an annual amount exactly, e.g. 52000 / 26 =
	 * 2000 per bi-weekly pay.
	 */
	public BigDecimal getNumberOfPays() {
		return BigDecimal.valueOf(numberOfPays);
	}

	public int getWorkHours() {
		return workHours;
	}

	public static List<String> getDescriptions() {
		List<String> list = new ArrayList<>();
		for (PayPeriod p : values()) {
			list.add(p.desc);
		}
		return list;
	}

	/**
	 * Matches either the stored description or the constant name, ignoring case, so "Bi-Weekly"
	 * and "biweekly" both give Biweekly. Unknown text gives null, and so does null, because
	 * equalsIgnoreCase(null) is false.
	 */
	public static PayPeriod valueOf2(String desc) {
		for (PayPeriod p : values()) {
			if (p.desc.equalsIgnoreCase(desc) || p.name().equalsIgnoreCase(desc)) {
				return p;
			}
		}
		return null;
	}
}
