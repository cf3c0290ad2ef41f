/*
 * Composite key of a paycheck id and a pay type id; key() returns them in that order.
 */
package dbaccess;

public class PaycheckPayTypeDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer payTypeId;

	@Override
	protected Object[] key() {
		return new Object[] { checkId, payTypeId };
	}
}
