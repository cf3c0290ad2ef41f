/*
 * Immutable pairing of an Integer id with a BigDecimal value; both final and possibly null.
 */
package dbaccess;

import java.math.BigDecimal;

public class IntegerDecimalPairDTO {
	private final Integer id;
	private final BigDecimal value;

	public IntegerDecimalPairDTO(Integer id, BigDecimal value) {
		this.id = id;
		this.value = value;
	}

	public Integer getId() {
		return id;
	}

	public BigDecimal getValue() {
		return value;
	}
}
