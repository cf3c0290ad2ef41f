/*
 * Composite key of a check, a tax and a tax jurisdiction name; key() returns all three in that
 * order.
 */
package dbaccess;

public class PaycheckTaxJurisdictionDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer taxId;
	private String taxJurisdiction;

	@Override
	protected Object[] key() {
		return new Object[] { checkId, taxId, taxJurisdiction };
	}
}
