package dbaccess;

public class CompanyDeductionTaxExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer deductionId;
	private Integer taxId;

	public CompanyDeductionTaxExemptionId() {
	}

	public CompanyDeductionTaxExemptionId(Integer deductionId, Integer taxId) {
		this.deductionId = deductionId;
		this.taxId = taxId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { deductionId, taxId };
	}
}
