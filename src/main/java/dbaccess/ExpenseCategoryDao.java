/*
 * JPA entity for the ExpenseCategory table: a category id as its single primary key, plus the
 * category name. Values pass through the getters and setters unchanged and unchecked.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "ExpenseCategory")
public class ExpenseCategoryDao {
	@Id
	private Integer expenseCategoryId;
	private String expenseCategoryName;

	public Integer getExpenseCategoryId() { return expenseCategoryId; }
	public void setExpenseCategoryId(Integer expenseCategoryId) { this.expenseCategoryId = expenseCategoryId; }
	public String getExpenseCategoryName() { return expenseCategoryName; }
	public void setExpenseCategoryName(String expenseCategoryName) { this.expenseCategoryName = expenseCategoryName; }
}
