/*
 * Wraps one stored PaycheckDeductionDetailDao for the paycheck screen. Amount reads and writes go
 * straight to the dao, so edits land in the row that will be saved. The deduction method is looked
 * up each time from GLB's cached company deductions by deduction id. The employee setup and the
 * YTD figures are plain fields that start at zero or null and are filled in by the caller.
 */
package model;

import base.Consts;
import base.DeductionMethod;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.EmployeeDeductionCategoryDao;
import dbaccess.PaycheckDeductionDetailDao;

import java.math.BigDecimal;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

import util.Utils;

// One deduction line of a paycheck: the persisted row plus the employee's deduction setup and YTD values
public class PaycheckDeductionDetailModel {
	/**
	 * Shared with the caller, not copied; setDeductionAmount changes this very object.
	 */
	private final PaycheckDeductionDetailDao dao;
	private EmployeeDeductionCategoryDao employeeDeductionCategoryDao;
	private BigDecimal deductionYTD = Consts.ZeroDollar;
	private BigDecimal deductionYTDPrev = Consts.ZeroDollar;
	private BigDecimal deductionBaseYTD = Consts.ZeroDollar;
	private BigDecimal deductionBaseYTDPrev = Consts.ZeroDollar;

	public PaycheckDeductionDetailModel(PaycheckDeductionDetailDao dao) {
		this.dao = dao;
	}

	public PaycheckDeductionDetailDao getDao() { return dao; }

	public Integer getDeductionId() { return dao.getDeductionId(); }
	public String getDeductionTitle() { return dao.getDeductionTitle(); }
	public BigDecimal getDeductionAmount() { return dao.getDeductionAmount(); }
	public void setDeductionAmount(BigDecimal deductionAmount) { dao.setDeductionAmount(deductionAmount); }
	// text of the editable amount cell
	public String getDeductionAmountStr() { return Utils.BigDecimalToString(getDeductionAmount()); }

	// the company deduction's method; null if unknown
	public DeductionMethod getDeductionMethod() {
		// Not cached here, so a GLB.init() that reloads the deduction list is seen on the next
		// call.
		CompanyDeductionCategoryDao deduction = GLB.getDeductionById(getDeductionId());
		String method = deduction == null ? null : deduction.getDeductionMethod();
		for (DeductionMethod m : DeductionMethod.values()) {
			// Matches the enum name ignoring case. A missing deduction, a null method or text that
			// matches no constant all give null.
			if (m.name().equalsIgnoreCase(method)) {
				return m;
			}
		}
		return null;
	}

	public String getDeductionMethodStr() {
		DeductionMethod method = getDeductionMethod();
		return method == null ? "" : method.name();
	}

	// read by the deduction table's row factory (Bindings.selectString), which needs a String
	public ReadOnlyStringProperty deductionMethodProperty() {
		// Wraps a fresh snapshot on each call. The property does not update later if the
		// deduction's method changes.
		return new ReadOnlyStringWrapper(getDeductionMethodStr()).getReadOnlyProperty();
	}

	// percent or fixed amount of a Percentage / Fixed deduction
	public String getDeductionRate() {
		DeductionMethod method = getDeductionMethod();
		// Empty when there is no employee setup or the method is neither Percentage nor Fixed.
		// Otherwise only the first-quarter value, getDeductionValueQ1, is shown.
		return employeeDeductionCategoryDao == null || (method != DeductionMethod.Percentage && method != DeductionMethod.Fixed)
			? "" : Utils.BigDecimalToString(employeeDeductionCategoryDao.getDeductionValueQ1());
	}

	public EmployeeDeductionCategoryDao getEmployeeDeductionCategoryDao() { return employeeDeductionCategoryDao; }
	/**
	 * The parameter is the employee's setup, not the paycheck row held in the final dao field.
	 */
	public void setEmployeeDeductionCategoryDao(EmployeeDeductionCategoryDao dao) { employeeDeductionCategoryDao = dao; }
	public BigDecimal getDeductionYTD() { return deductionYTD; }
	public void setDeductionYTD(BigDecimal deductionYTD) { this.deductionYTD = deductionYTD; }
	public BigDecimal getDeductionYTDPrev() { return deductionYTDPrev; }
	public void setDeductionYTDPrev(BigDecimal deductionYTDPrev) { this.deductionYTDPrev = deductionYTDPrev; }
	public void setDeductionBaseYTD(BigDecimal deductionBaseYTD) { this.deductionBaseYTD = deductionBaseYTD; }
	public BigDecimal getDeductionBaseYTDPrev() { return deductionBaseYTDPrev; }
	public void setDeductionBaseYTDPrev(BigDecimal deductionBaseYTDPrev) { this.deductionBaseYTDPrev = deductionBaseYTDPrev; }
}
