/*
 * Immutable description of one tax category: its id, title, who pays it, and whether it is active.
 * Every field is final and comes only from the constructor, which accepts nulls.
 */
package dbaccess;

public class EmployeeTaxCategoryDTO {
	private final Integer taxId;
	private final String taxTitle;
	private final String paidBy;
	private final Boolean isTaxActive;

	public EmployeeTaxCategoryDTO(Integer taxId, String taxTitle, String paidBy, Boolean isTaxActive) {
		this.taxId = taxId;
		this.taxTitle = taxTitle;
		this.paidBy = paidBy;
		this.isTaxActive = isTaxActive;
	}

	public Integer getTaxId() {
		return taxId;
	}

	public String getTaxTitle() {
		return taxTitle;
	}

	public String getPaidBy() {
		return paidBy;
	}

	public Boolean getIsTaxActive() {
		return isTaxActive;
	}
}
