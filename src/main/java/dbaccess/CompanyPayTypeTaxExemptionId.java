package dbaccess;

public class CompanyPayTypeTaxExemptionId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer payTypeId;
	private Integer taxId;

	public CompanyPayTypeTaxExemptionId() {
	}

	public CompanyPayTypeTaxExemptionId(Integer payTypeId, Integer taxId) {
		this.payTypeId = payTypeId;
		this.taxId = taxId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { payTypeId, taxId };
	}
}
