/*
 * JPA entity for the EmployeeChosenName table, keyed by a first and last name pair rather than by
 * employee, pointing that name at an employee id and keeping creation and update timestamps.
 */
package dbaccess;

import java.time.LocalDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@Table(name = "EmployeeChosenName")
@IdClass(EmployeeChosenNameId.class)
public class EmployeeChosenNameDao {
	@Id
	private String firstName;
	@Id
	private String lastName;
	private Integer employeeId;
	/**
	 * Nothing here fills either timestamp, so both stay null unless set.
	 */
	private LocalDateTime createTime;
	private LocalDateTime updateTime;

	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public Integer getEmployeeId() { return employeeId; }
	public void setEmployeeId(Integer employeeId) { this.employeeId = employeeId; }
	public LocalDateTime getCreateTime() { return createTime; }
	public void setCreateTime(LocalDateTime createTime) { this.createTime = createTime; }
	public LocalDateTime getUpdateTime() { return updateTime; }
	public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
}
