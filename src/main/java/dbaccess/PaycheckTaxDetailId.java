/*
 * Composite key of a paycheck id and a tax id; key() returns them in that order for CompositeId.
 */
package dbaccess;

public class PaycheckTaxDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer taxId;

	@Override
	protected Object[] key() {
		return new Object[] { checkId, taxId };
	}
}
