/*
 * Immutable set of year-to-date sick and vacation hour totals, each split into earned and used.
 * Unlike PaycheckEmployeeYTDDTO it carries no net pay figure; the four values are fixed at
 * construction, read only through getters and kept as given, nulls included.
 */
package dbaccess;

import java.math.BigDecimal;

public class PaycheckTotalDTO {
	private final BigDecimal sickHoursEarnedYTD;
	private final BigDecimal sickHoursUsedYTD;
	private final BigDecimal vacationHoursEarnedYTD;
	private final BigDecimal vacationHoursUsedYTD;

	public PaycheckTotalDTO(BigDecimal sickHoursEarnedYTD, BigDecimal sickHoursUsedYTD, BigDecimal vacationHoursEarnedYTD, BigDecimal vacationHoursUsedYTD) {
		this.sickHoursEarnedYTD = sickHoursEarnedYTD;
		this.sickHoursUsedYTD = sickHoursUsedYTD;
		this.vacationHoursEarnedYTD = vacationHoursEarnedYTD;
		this.vacationHoursUsedYTD = vacationHoursUsedYTD;
	}

	public BigDecimal getSickHoursEarnedYTD() {
		return sickHoursEarnedYTD;
	}

	public BigDecimal getSickHoursUsedYTD() {
		return sickHoursUsedYTD;
	}

	public BigDecimal getVacationHoursEarnedYTD() {
		return vacationHoursEarnedYTD;
	}

	public BigDecimal getVacationHoursUsedYTD() {
		return vacationHoursUsedYTD;
	}
}
