/*
 * Keeps the state of a time-sheet paycheck import: the pay-period begin and end dates, the pay
 * date, the first check id and check number, an observable list of imported paychecks, a template,
 * and a map from imported names to employees. The constructor picks a default period ending before
 * today from the company pay frequency, and initPaycheckDates recomputes the end and pay dates
 * whenever the begin date changes. Employee lookup tries the database by first and last name, then
 * by full name, then the in-memory name map. Names chosen through putEmployeeNameMapping are
 * written to the database as chosen-name records only when saveEmployeeNameMapping is called.
 */
package model;

import base.PayPeriod;

import dbaccess.DbService;
import dbaccess.EmployeeChosenNameDao;
import dbaccess.EmployeeDao;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetTemplate;

public class TimeSheetImportEditModel {

	private static Logger logger = LogManager.getLogger(PaycheckEditModel.class);

	private boolean loaded = false;
	private boolean templateLoaded = false;

	private String errorMsg;

	private TimeSheetTemplate template;

	private LocalDate payDate;

	private LocalDate beginDate;
	private LocalDate endDate;

	/**
	 * Read once from the company pay frequency when the object is created; field initializers run
	 * before the constructor body, so the date branches below already see this value.
	 */
	private PayPeriod payPeriod = PayPeriod.valueOf2(GLB.COMPANY.getPayFrequency());

	private int startingCheckId = 1;

	private int startingCheckNumber = 1;

	private ObservableList<TimeSheetPaycheck> timeSheetPaycheckList;
	
	

	private Map<String, EmployeeDao> employeeNameMappings;

	public TimeSheetImportEditModel() {
		/*
		 * initialize the start and end date based on current day and weekday and
		 * payperiod
		 */
		LocalDate currentDate = LocalDate.now();
		// A null pay period is treated as weekly. with(MONDAY) moves within the same
		// Monday-to-Sunday week, so if today is a Wednesday, begin is the Monday nine days earlier
		// and end is six days after begin. The end is capped at December 31, and the pay date is
		// set to the same day as the end.
		if (payPeriod == null || payPeriod == PayPeriod.Weekly) {
		    beginDate = currentDate.minusWeeks(1).with(DayOfWeek.MONDAY);
			long days = daysUntilYearEnd(beginDate);
			endDate = beginDate.plusDays(days > 6 ? 6 : days);
			payDate = beginDate.plusDays(days > 6 ? 6 : days);
		} else if (payPeriod == PayPeriod.Biweekly) {
			// with(SUNDAY) moves forward to the Sunday that ends that week, so if today is a
			// Wednesday, begin is 17 days earlier. The 13-day span is capped at December 31.
			beginDate = currentDate.minusWeeks(3).with(DayOfWeek.SUNDAY);
			long days = daysUntilYearEnd(beginDate);
			endDate = beginDate.plusDays(days > 13 ? 13 : days);
			payDate = beginDate.plusDays(days > 13 ? 13 : days);
		} else if (payPeriod == PayPeriod.Monthly) {
			// The whole previous month is used, and the pay date is its last day; in January this
			// gives December of the previous year.
			LocalDate previousMonthDate = currentDate.minusMonths(1);
			beginDate = previousMonthDate.withDayOfMonth(1);
			endDate = previousMonthDate.withDayOfMonth(previousMonthDate.lengthOfMonth());
			payDate = previousMonthDate.withDayOfMonth(previousMonthDate.lengthOfMonth());
		} else if (payPeriod == PayPeriod.Semimonthly) {
			int currentDay = currentDate.getDayOfMonth();
			// After the 15th, the first half of the current month is used; on or before the 15th,
			// the second half of the previous month, from the 16th to that month's last day.
			if (currentDay > 15) {
				beginDate = currentDate.withDayOfMonth(1);
				endDate = currentDate.withDayOfMonth(15);
				payDate = currentDate.withDayOfMonth(15);
			} else {
				LocalDate previousMonthDate = currentDate.minusMonths(1);
				beginDate = previousMonthDate.withDayOfMonth(16);
				endDate = previousMonthDate.withDayOfMonth(previousMonthDate.lengthOfMonth());
				payDate = previousMonthDate.withDayOfMonth(previousMonthDate.lengthOfMonth());
			}
		} else {
			beginDate = payDate.minusDays(1);
			endDate = payDate.minusDays(1);
		}

		logger.info("paydate={} begindate={} enddate={}", payDate, beginDate, endDate);

		// Replaces the default of 1 with the next values held by the global sequence.
		startingCheckId = GLB.SEQ.getCheckId();

		startingCheckNumber = GLB.SEQ.getCheckNumber();

		// Creates a new empty list instead of clearing the old one, so a view still holding the
		// old list keeps its contents.
		initTimeSheetList();

		employeeNameMappings = new HashMap<String, EmployeeDao>();

		template = new TimeSheetTemplate();
	}

	/**
	 * Also marks the model as not loaded.
	 */
	public void initTimeSheetList() {
		timeSheetPaycheckList = FXCollections.observableArrayList();
		setLoaded(false);
	}

	/**
	 * beginDate must already be set, because each branch calls a method on it. Every branch is
	 * capped so the end stays in the same year, and the pay date always becomes the end date.
	 */
	public void initPaycheckDates(LocalDate paymentDate) {
		// select end date and pay date from the begin date based on pay period
		long days = daysUntilYearEnd(beginDate);
		if (payPeriod == null || payPeriod == PayPeriod.Weekly) {
			
			endDate = beginDate.plusDays(days >  6 ? 6 : days);
		} else if (payPeriod == PayPeriod.Biweekly) {
			endDate = beginDate.plusDays(days > 13 ? 13 : days);
		} else if (payPeriod == PayPeriod.Monthly) {
			endDate = beginDate.withDayOfMonth(beginDate.lengthOfMonth());
		} else if (payPeriod == PayPeriod.Semimonthly) {
			// Example: a begin date on the 16th gives the month's last day; a begin date on the
			// 1st gives 1 plus 14, the 15th.
			endDate = beginDate.getDayOfMonth() > 15 ? beginDate.withDayOfMonth(beginDate.lengthOfMonth())
					: beginDate.plusDays(days > 14 ? 14 : days);
		} else {
			endDate = beginDate.plusDays(days > 1 ? 1 : days);
		}
		payDate = endDate;
		
		logger.info("paydate={} begindate={} enddate={}", payDate, beginDate, endDate);
	}

	// days from the given date to December 31 of the same year, 0 for null
	private static long daysUntilYearEnd(LocalDate date) {
		if (date == null) {
			return 0L;
		}
		LocalDate endLocalDate = LocalDate.of(date.getYear(), 12, 31);
		return ChronoUnit.DAYS.between(date, endLocalDate);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isTemplateLoaded() {
		return templateLoaded;
	}

	public void setTemplateLoaded(boolean templateLoaded) {
		this.templateLoaded = templateLoaded;
	}

	public TimeSheetTemplate getTemplate() {
		return template;
	}

	public void setTemplate(TimeSheetTemplate template) {
		this.template = template;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getStartingCheckId() {
		return startingCheckId;
	}

	public void setStartingCheckId(int startingCheckId) {
		this.startingCheckId = startingCheckId;
	}

	public LocalDate getPayDate() {
		return payDate;
	}

	public void setPayDate(LocalDate payDate) {
		this.payDate = payDate;
	}

	public LocalDate getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(LocalDate beginDate) {
		this.beginDate = beginDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

	public int getStartingCheckNumber() {
		return startingCheckNumber;
	}

	public void setStartingCheckNumber(int startingCheckNumber) {
		this.startingCheckNumber = startingCheckNumber;
	}

	public ObservableList<TimeSheetPaycheck> getTimeSheetPaycheckList() {
		return timeSheetPaycheckList;
	}

	public void setTimeSheetPaycheckList(ObservableList<TimeSheetPaycheck> timeSheetPaycheckList) {
		this.timeSheetPaycheckList = timeSheetPaycheckList;
	}

	/**
	 * search for the employee based on firstName and lastName
	 */
	public List<EmployeeDao> findEmployeesByName(String firstName, String lastName) {
		List<EmployeeDao> employees = DbService.getInstance().findEmployeeByName(firstName, lastName);
		if (employees != null && employees.size() > 0) {
			return employees;
		} else {
			// search for the employees by their full name
			String employeeFullName = firstName + " " + lastName;
			employees = DbService.getInstance().findEmployeeByFullName(employeeFullName);
			if (employees != null && employees.size() > 0) {
				return employees;
			} else {
				EmployeeDao employee = employeeNameMappings.get(firstName + " " + lastName);
				if (employee == null) {
					return null;
				} else {
					// found name in the employee name mappings
					List<EmployeeDao> foundEmployees = new ArrayList<EmployeeDao>();
					foundEmployees.add(employee);
					return foundEmployees;
				}
			}
		}
	}

	/**
	 * A later call with the same name replaces the earlier employee.
	 */
	public void putEmployeeNameMapping(String name, EmployeeDao employee) {
		employeeNameMappings.put(name, employee);
	}

	/**
	 * go through the employee name mappings and save each entry as an
	 * employee chosen name record
	 */
	public void saveEmployeeNameMapping() {
		// The map is not cleared here, so each call inserts every entry again.
		for (Map.Entry<String, EmployeeDao> entry : employeeNameMappings.entrySet()) {
			String mappingName = entry.getKey();
			EmployeeDao employee = entry.getValue();
			// Splits on single spaces and keeps only the first two parts. For example, "Ann Marie
			// Lee" is stored as first name Ann and last name Marie, while a one-word key is logged
			// and skipped.
			String[] splitName = mappingName.split(" ");
			if (splitName.length > 1) {
				EmployeeChosenNameDao dao = new EmployeeChosenNameDao();
				dao.setEmployeeId(employee.getEmployeeId());
				dao.setFirstName(splitName[0]);
				dao.setLastName(splitName[1]);
				// Both timestamps come from separate now calls, so they can differ slightly.
				dao.setCreateTime(LocalDateTime.now());
				dao.setUpdateTime(LocalDateTime.now());
				logger.debug("Inserting employee name entry: {}", dao);
				DbService.getInstance().insertRecord(dao);
			} else {
				logger.error("Invalid mapping entry: {}", mappingName);
			}
		}
	}

	@Override
	public String toString() {
		return "TimeSheetImportEditModel [loaded=" + loaded + ", templateLoaded=" + templateLoaded + ", errorMsg="
				+ errorMsg + ", template=" + template + ", payDate=" + payDate + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", startingCheckId=" + startingCheckId + ", startingCheckNumber="
				+ startingCheckNumber + ", timeSheetPaycheckList=" + timeSheetPaycheckList + ", employeeNameMappings="
				+ employeeNameMappings + "]";
	}

}
