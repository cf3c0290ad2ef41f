package tax;

import dbaccess.EmployeeDao;

import java.math.BigDecimal;

public interface IStateTaxAgent {
	// withholding for one pay period; null leaves the paycheck row unchanged
	BigDecimal calcStateIncomeTax2(StateTaxInput input);

	StateTaxWithholdInfo initStateTaxWithholdInfoImpl();

	StateTaxWithholdInfo getStateTaxWithholdInfoImpl(EmployeeDao employee);

	void saveStateTaxWithholdInfoImpl(EmployeeDao employee, StateTaxWithholdInfo info);
}
