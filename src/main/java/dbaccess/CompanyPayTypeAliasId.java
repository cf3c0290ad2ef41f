/*
 * Composite key of a pay type alias row; key() gives payTypeId, then the alias text, to
 * CompositeId.
 */
package dbaccess;

public class CompanyPayTypeAliasId extends CompositeId {
	private static final long serialVersionUID = 1L;
	private Integer payTypeId;
	private String payTypeAlias;

	@Override
	protected Object[] key() {
		return new Object[] { payTypeId, payTypeAlias };
	}
}
