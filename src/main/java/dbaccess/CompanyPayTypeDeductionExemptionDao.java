/*
 * JPA entity for one row of CompanyPayTypeDeductionExemption, pairing a payTypeId with a
 * deductionId; both fields together form the key through CompanyPayTypeDeductionExemptionId.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "CompanyPayTypeDeductionExemption")
@IdClass(CompanyPayTypeDeductionExemptionId.class)
public class CompanyPayTypeDeductionExemptionDao {
	@Id
	private Integer payTypeId;
	@Id
	private Integer deductionId;

	public CompanyPayTypeDeductionExemptionDao() {
	}

	public CompanyPayTypeDeductionExemptionDao(Integer payTypeId, Integer deductionId) {
		this.payTypeId = payTypeId;
		this.deductionId = deductionId;
	}

	public Integer getPayTypeId() { return payTypeId; }
	public void setPayTypeId(Integer payTypeId) { this.payTypeId = payTypeId; }
	public Integer getDeductionId() { return deductionId; }
	public void setDeductionId(Integer deductionId) { this.deductionId = deductionId; }
}
