package base;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;

// US federal (Federal Reserve banking) holidays, on which tax deposits are not due.
public final class Holiday {

	private Holiday() {
	}

	public static boolean isHoliday(LocalDate date) {
		int year = date.getYear();
		LocalDate[] holidays = {
			observed(LocalDate.of(year, Month.JANUARY, 1)),
			nth(year, Month.JANUARY, DayOfWeek.MONDAY, 3),
			nth(year, Month.FEBRUARY, DayOfWeek.MONDAY, 3),
			LocalDate.of(year, Month.MAY, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY)),
			observed(LocalDate.of(year, Month.JUNE, 19)),
			observed(LocalDate.of(year, Month.JULY, 4)),
			nth(year, Month.SEPTEMBER, DayOfWeek.MONDAY, 1),
			nth(year, Month.OCTOBER, DayOfWeek.MONDAY, 2),
			observed(LocalDate.of(year, Month.NOVEMBER, 11)),
			nth(year, Month.NOVEMBER, DayOfWeek.THURSDAY, 4),
			observed(LocalDate.of(year, Month.DECEMBER, 25))
		};
		for (LocalDate h : holidays) {
			if (h.equals(date)) {
				return true;
			}
		}
		return false;
	}

	private static LocalDate nth(int year, Month month, DayOfWeek dow, int n) {
		return LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, dow));
	}

	// a holiday on a Sunday is observed on Monday (banks stay open on a Saturday holiday's Friday)
	private static LocalDate observed(LocalDate d) {
		return d.getDayOfWeek() == DayOfWeek.SUNDAY ? d.plusDays(1) : d;
	}
}
