/*
 * Immutable year-to-date summary for one employee: net pay plus sick and vacation hours, each
 * split into earned and used. All five values are fixed by the constructor and exposed only
 * through getters, so a figure can't change once the object is built. Nulls are stored as given,
 * with no check.
 */
package dbaccess;

import java.math.BigDecimal;

public class PaycheckEmployeeYTDDTO {
	private final BigDecimal netPayYTD;
	private final BigDecimal sickHoursEarnedYTD;
	private final BigDecimal sickHoursUsedYTD;
	private final BigDecimal vacationHoursEarnedYTD;
	private final BigDecimal vacationHoursUsedYTD;

	public PaycheckEmployeeYTDDTO(BigDecimal netPayYTD, BigDecimal sickHoursEarnedYTD, BigDecimal sickHoursUsedYTD, BigDecimal vacationHoursEarnedYTD, BigDecimal vacationHoursUsedYTD) {
		this.netPayYTD = netPayYTD;
		this.sickHoursEarnedYTD = sickHoursEarnedYTD;
		this.sickHoursUsedYTD = sickHoursUsedYTD;
		this.vacationHoursEarnedYTD = vacationHoursEarnedYTD;
		this.vacationHoursUsedYTD = vacationHoursUsedYTD;
	}

	public BigDecimal getNetPayYTD() {
		return netPayYTD;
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
