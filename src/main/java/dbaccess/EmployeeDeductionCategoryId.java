/*
 * Composite key of an employee id and a deduction id; key() returns them in that order for
 * CompositeId.
 */
package dbaccess;

public class EmployeeDeductionCategoryId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer employeeId;
	private Integer deductionId;

	@Override
	protected Object[] key() {
		return new Object[] { employeeId, deductionId };
	}
}
