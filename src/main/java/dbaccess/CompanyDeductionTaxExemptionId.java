/*
 * Composite key of a deduction-to-tax exemption row; key() gives deductionId, then taxId, to
 * CompositeId.
 */
package dbaccess;

public class CompanyDeductionTaxExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer deductionId;
	private Integer taxId;

	@Override
	protected Object[] key() {
		return new Object[] { deductionId, taxId };
	}
}
