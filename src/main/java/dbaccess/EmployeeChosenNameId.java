package dbaccess;

public class EmployeeChosenNameId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;

	public EmployeeChosenNameId() {
	}

	public EmployeeChosenNameId(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}

	@Override
	protected Object[] key() {
		return new Object[] { firstName, lastName };
	}
}
