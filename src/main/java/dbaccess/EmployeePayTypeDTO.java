/*
 * Immutable carrier for one pay type as it applies to an employee: id, name, abbreviation, rate
 * type, rate and two flags. Every field is final and set only by the constructor, with no setters
 * and no null checks.
 */
package dbaccess;

import java.math.BigDecimal;

public class EmployeePayTypeDTO {
	private final Integer payTypeId;
	private final String payTypeName;
	private final String abbreviation;
	private final String rateType;
	private final BigDecimal payRate;
	private final Boolean isReportedTips;
	private final Boolean isOmittedFromNetPay;

	/**
	 * Arguments map to fields strictly by position; passing them out of order would silently swap
	 * values of the same type, such as the three Strings.
	 */
	public EmployeePayTypeDTO(Integer payTypeId, String payTypeName, String abbreviation, String rateType, BigDecimal payRate, Boolean isReportedTips, Boolean isOmittedFromNetPay) {
		this.payTypeId = payTypeId;
		this.payTypeName = payTypeName;
		this.abbreviation = abbreviation;
		this.rateType = rateType;
		this.payRate = payRate;
		this.isReportedTips = isReportedTips;
		this.isOmittedFromNetPay = isOmittedFromNetPay;
	}

	public Integer getPayTypeId() {
		return payTypeId;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public String getRateType() {
		return rateType;
	}

	public BigDecimal getPayRate() {
		return payRate;
	}

	public Boolean getIsReportedTips() {
		return isReportedTips;
	}

	public Boolean getIsOmittedFromNetPay() {
		return isOmittedFromNetPay;
	}
}
