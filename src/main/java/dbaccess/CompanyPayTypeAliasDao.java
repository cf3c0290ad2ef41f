/*
 * JPA entity pairing a payTypeId with an alias text, keyed by both. One pay type can have several
 * aliases, but each pairing appears only once. No constructor is declared, so JPA uses the
 * implicit one.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyPayTypeAlias")
@IdClass(CompanyPayTypeAliasId.class)
public class CompanyPayTypeAliasDao {
	@Id
	private Integer payTypeId;
	@Id
	private String payTypeAlias;

	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public String getPayTypeAlias() { return payTypeAlias; }
	public void setPayTypeAlias(String payTypeAlias) { this.payTypeAlias = payTypeAlias; }
}
