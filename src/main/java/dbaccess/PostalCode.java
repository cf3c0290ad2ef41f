/*
 * JPA entity for the PostalCode table, giving the city and state of a zip code. The zip string is
 * the key, so each code maps to one city and state.
 */
package dbaccess;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "PostalCode")
public class PostalCode {
	@Id
	private String zip;
	private String city;
	private String state;

	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
}
