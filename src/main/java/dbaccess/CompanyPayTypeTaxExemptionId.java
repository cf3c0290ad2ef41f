/*
 * Composite key of a pay-type-to-tax exemption row; key() gives payTypeId, then taxId, to
 * CompositeId.
 */
package dbaccess;

public class CompanyPayTypeTaxExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer payTypeId;
	private Integer taxId;

	@Override
	protected Object[] key() {
		return new Object[] { payTypeId, taxId };
	}
}
