package dbaccess;

public class PaycheckTaxJurisdictionDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer taxId;
	private String taxJurisdiction;

	public PaycheckTaxJurisdictionDetailId() {
	}

	public PaycheckTaxJurisdictionDetailId(Integer checkId, Integer taxId, String taxJurisdiction) {
		this.checkId = checkId;
		this.taxId = taxId;
		this.taxJurisdiction = taxJurisdiction;
	}

	@Override
	protected Object[] key() {
		return new Object[] { checkId, taxId, taxJurisdiction };
	}
}
