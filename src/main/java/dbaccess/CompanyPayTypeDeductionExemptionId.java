package dbaccess;

public class CompanyPayTypeDeductionExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer payTypeId;
	private Integer deductionId;

	public CompanyPayTypeDeductionExemptionId() {
	}

	public CompanyPayTypeDeductionExemptionId(Integer payTypeId, Integer deductionId) {
		this.payTypeId = payTypeId;
		this.deductionId = deductionId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { payTypeId, deductionId };
	}
}
