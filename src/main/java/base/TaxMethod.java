package base;

// Computation method of a custom tax; the order matches the choice indexes of TaxDialogController.
public enum TaxMethod {
	Percentage,
	Fixed,
	Manual,
	PerHour,
	PerMile,
	PerPiece,
	PercentageOfTax;

	public static final String[] dispName = { Percentage.name(), Fixed.name(), Manual.name(), PerHour.name(),
			PerMile.name(), PerPiece.name(), PercentageOfTax.name() };

	public static TaxMethod valueOf2(String name) {
		for (TaxMethod m : values()) {
			if (m.name().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}
}
