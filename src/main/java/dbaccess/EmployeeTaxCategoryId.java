package dbaccess;

public class EmployeeTaxCategoryId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer employeeId;
	private Integer taxId;

	public EmployeeTaxCategoryId() {
	}

	public EmployeeTaxCategoryId(Integer employeeId, Integer taxId) {
		this.employeeId = employeeId;
		this.taxId = taxId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { employeeId, taxId };
	}
}
