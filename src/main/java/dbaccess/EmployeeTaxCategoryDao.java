/*
 * JPA entity for the EmployeeTaxCategory table, one row per employee and tax. The two @Id fields
 * together form the primary key, and their names match the fields of EmployeeTaxCategoryId, which
 * @IdClass names as the key class.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "EmployeeTaxCategory")
@IdClass(EmployeeTaxCategoryId.class)
public class EmployeeTaxCategoryDao {
	@Id
	private Integer employeeId;
	@Id
	private Integer taxId;

	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public Integer getTaxId() { return taxId; }
	public void setTaxId(Integer taxId) { this.taxId = taxId; }
}
