/*
 * Three actions for a company pay type, each with its display label.
 */
package view;

public enum CompanyPayTypeAction {
	
	Add("Add"),
	Match("Map to Matched"),
	NoAction("No Action");
	
	String label;
	
	static String[] labels = {Add.label, Match.label, NoAction.label};

	CompanyPayTypeAction(String label) {
		this.label = label;
	}
}
