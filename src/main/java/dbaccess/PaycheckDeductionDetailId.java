/*
 * Composite key of a paycheck id and a deduction id; key() returns them in that order for
 * CompositeId.
 */
package dbaccess;

public class PaycheckDeductionDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer deductionId;

	@Override
	protected Object[] key() {
		return new Object[] { checkId, deductionId };
	}
}
