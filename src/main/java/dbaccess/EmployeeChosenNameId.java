/*
 * Composite key of a first and a last name; key() hands both to CompositeId in that order.
 */
package dbaccess;

public class EmployeeChosenNameId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;

	@Override
	protected Object[] key() {
		return new Object[] { firstName, lastName };
	}
}
