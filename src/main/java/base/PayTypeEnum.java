package base;

// Rate type of a pay type; desc is the stored text.
public enum PayTypeEnum {
	PerHour("Per Hour"),
	PerYear("Per Year"),
	PerPiece("Per Piece"),
	PerMile("Per Mile"),
	Variable("Variable");

	public final String desc;

	public static final String[] dispName = { PerHour.desc, PerYear.desc, PerPiece.desc, PerMile.desc, Variable.desc };

	PayTypeEnum(String desc) {
		this.desc = desc;
	}
}
