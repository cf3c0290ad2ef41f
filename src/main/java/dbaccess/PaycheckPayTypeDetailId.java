package dbaccess;

public class PaycheckPayTypeDetailId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer checkId;
	private Integer payTypeId;

	public PaycheckPayTypeDetailId() {
	}

	public PaycheckPayTypeDetailId(Integer checkId, Integer payTypeId) {
		this.checkId = checkId;
		this.payTypeId = payTypeId;
	}

	@Override
	protected Object[] key() {
		return new Object[] { checkId, payTypeId };
	}
}
