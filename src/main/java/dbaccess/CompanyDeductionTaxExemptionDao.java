/*
 * JPA entity for one row of CompanyDeductionTaxExemption, which pairs a deductionId with a taxId;
 * the two together form the key through CompanyDeductionTaxExemptionId.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyDeductionTaxExemption")
@IdClass(CompanyDeductionTaxExemptionId.class)
public class CompanyDeductionTaxExemptionDao {
	@Id
	private Integer deductionId;
	@Id
	private Integer taxId;

	public CompanyDeductionTaxExemptionDao() {
	}

	public CompanyDeductionTaxExemptionDao(Integer deductionId, Integer taxId) {
		this.deductionId = deductionId;
		this.taxId = taxId;
	}

	public Integer getDeductionId() { return deductionId; }
	public void setDeductionId(Integer deductionId) { this.deductionId = deductionId; }
	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
}
