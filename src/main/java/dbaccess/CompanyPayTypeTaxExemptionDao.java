/*
 * JPA entity for one row of CompanyPayTypeTaxExemption, pairing a payTypeId with a taxId; both
 * fields together form the key through CompanyPayTypeTaxExemptionId.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyPayTypeTaxExemption")
@IdClass(CompanyPayTypeTaxExemptionId.class)
public class CompanyPayTypeTaxExemptionDao {
	@Id
	private Integer payTypeId;
	@Id
	private Integer taxId;

	public CompanyPayTypeTaxExemptionDao() {
	}

	public CompanyPayTypeTaxExemptionDao(Integer payTypeId, Integer taxId) {
		this.payTypeId = payTypeId;
		this.taxId = taxId;
	}

	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
}
