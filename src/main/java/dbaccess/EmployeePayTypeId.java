/*
 * Composite key class for EmployeePayTypeDao; its two fields match that entity's @Id fields by
 * name and type.
 */
package dbaccess;

public class EmployeePayTypeId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer employeeId;
	private Integer payTypeId;

	/**
	 * No-argument constructor for the persistence provider, which fills the fields afterwards.
	 */
	public EmployeePayTypeId() {
	}

	public EmployeePayTypeId(Integer employeeId, Integer payTypeId) {
		this.employeeId = employeeId;
		this.payTypeId = payTypeId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { employeeId, payTypeId };
	}
}
