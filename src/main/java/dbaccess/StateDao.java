/*
 * JPA entity for the State table, whose only column, the state abbreviation, is also its key.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "State")
public class StateDao {
	@Id
	private String stateAbbrev;

	public String getStateAbbrev() { return stateAbbrev; }
	public void setStateAbbrev(String stateAbbrev) { this.stateAbbrev = stateAbbrev; }
}
