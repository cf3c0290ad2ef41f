/*
 * Composite key of an employee id and a tax id, matching the @Id fields of EmployeeTaxCategoryDao;
 * key() returns them in that order.
 */
package dbaccess;

public class EmployeeTaxCategoryId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer employeeId;
	private Integer taxId;

	@Override
	protected Object[] key() {
		return new Object[] { employeeId, taxId };
	}
}
