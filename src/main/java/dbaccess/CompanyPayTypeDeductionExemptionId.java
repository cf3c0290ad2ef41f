/*
 * Composite key of a pay-type-to-deduction exemption row; key() gives payTypeId, then deductionId,
 * to CompositeId.
 */
package dbaccess;

public class CompanyPayTypeDeductionExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer payTypeId;
	private Integer deductionId;

	@Override
	protected Object[] key() {
		return new Object[] { payTypeId, deductionId };
	}
}
