/*
 * JPA entity over the SequenceNumber table, holding the current check id, check number and
 * direct-deposit trace values in one row per id. This class only stores and sets the values;
 * reading and advancing them is left to its callers.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "SequenceNumber")
public class SequenceNumberDao {
	@Id
	private Integer id;
	private Integer checkId;
	private Integer checkNumber;
	private Integer directDepositTrace;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getCheckId() { return checkId; }
	public void setCheckId(Integer checkId) { this.checkId = checkId; }
	public Integer getCheckNumber() { return checkNumber; }
	public void setCheckNumber(Integer checkNumber) { this.checkNumber = checkNumber; }
	public Integer getDirectDepositTrace() { return directDepositTrace; }
	public void setDirectDepositTrace(Integer directDepositTrace) { this.directDepositTrace = directDepositTrace; }
}
