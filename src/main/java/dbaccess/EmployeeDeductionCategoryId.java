package dbaccess;

public class EmployeeDeductionCategoryId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer employeeId;
	private Integer deductionId;

	public EmployeeDeductionCategoryId() {
	}

	public EmployeeDeductionCategoryId(Integer employeeId, Integer deductionId) {
		this.employeeId = employeeId;
		this.deductionId = deductionId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { employeeId, deductionId };
	}
}
