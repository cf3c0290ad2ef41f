/*
 * Describes the state-specific fields 3 to 10 of the employee dialog. A state agent fills the
 * package-private fields directly, as StateTaxSC does for field 4, and the dialog reads labels,
 * items, input types and prompts through getters, writing user input back only through the value
 * setters. Fields 3, 6 and 9 are choices with an item list and a selected value; fields 4, 5, 7, 8
 * and 10 are text with an input type and a prompt.
 */
package tax;

import base.InputFieldType;

import java.util.List;

// State-specific fields 3..10 of the employee dialog; a null label hides the field. Agents fill it in.
public class StateTaxWithholdInfo {
	String label3, label4, label5, label6, label7, label8, label9, label10;
	// choice fields 3, 6, 9: items and selection
	List<String> field3, field6, field9;
	/**
	 * Selected item of each choice field; nothing here checks that it is one of the listed items.
	 */
	String field3Value, field6Value, field9Value;
	// text fields 4, 5, 7, 8, 10
	String field4, field5, field7, field8, field10;
	/**
	 * Input type of each text field, e.g. INTEGER for the SC allowance count.
	 */
	InputFieldType field4Type, field5Type, field7Type, field8Type, field10Type;
	/**
	 * Prompt of each text field, set by the agent alongside its label.
	 */
	String prompt4, prompt5, prompt7, prompt8, prompt10;

	public String getLabel3() { return label3; }
	public String getLabel4() { return label4; }
	public String getLabel5() { return label5; }
	public String getLabel6() { return label6; }
	public String getLabel7() { return label7; }
	public String getLabel8() { return label8; }
	public String getLabel9() { return label9; }
	public String getLabel10() { return label10; }

	public List<String> getField3() { return field3; }
	public List<String> getField6() { return field6; }
	public List<String> getField9() { return field9; }
	public String getField3Value() { return field3Value; }
	public void setField3Value(String value) { field3Value = value; }
	public String getField6Value() { return field6Value; }
	public void setField6Value(String value) { field6Value = value; }
	public String getField9Value() { return field9Value; }
	public void setField9Value(String value) { field9Value = value; }

	public String getField4() { return field4; }
	public void setField4(String value) { field4 = value; }
	public String getField5() { return field5; }
	public void setField5(String value) { field5 = value; }
	public String getField7() { return field7; }
	public void setField7(String value) { field7 = value; }
	public String getField8() { return field8; }
	public void setField8(String value) { field8 = value; }
	public String getField10() { return field10; }
	public void setField10(String value) { field10 = value; }

	public InputFieldType getField4Type() { return field4Type; }
	public InputFieldType getField5Type() { return field5Type; }
	public InputFieldType getField7Type() { return field7Type; }
	public InputFieldType getField8Type() { return field8Type; }
	public InputFieldType getField10Type() { return field10Type; }
	public String getPrompt4() { return prompt4; }
	public String getPrompt5() { return prompt5; }
	public String getPrompt7() { return prompt7; }
	public String getPrompt8() { return prompt8; }
	public String getPrompt10() { return prompt10; }
}
