/*
 * Gives the import field enums one shared implementation: each constant supplies an Info holding
 * its fixed description, field name and alternative names plus a mutable mapped column and default
 * value, and the default methods read and write that Info. The static helpers take a values()
 * array to reset columns, collect descriptions and find a constant by description.
 */
package field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// shared behaviour of the CSV import field enums; the mapping state lives in each constant's Info
public interface ImportField {
	Info info();

	default String getDesc() { return info().desc; }
	default String getDBFieldName() { return info().dbFieldName; }
	default List<String> getOtherNames() { return info().otherNames; }
	default int getMappedCol() { return info().mappedCol; }
	default void setMappedCol(int col) { info().mappedCol = col; }
	default String getDefaultValue() { return info().defaultValue; }
	default void setDefaultValue(String value) { info().defaultValue = value; }

	final class Info {
		private final String desc;
		private final String dbFieldName;
		private final List<String> otherNames;
		/**
		 * -1 marks a field with no CSV column chosen, and reset restores it.
		 */
		private int mappedCol = -1;
		private String defaultValue;

		Info(String desc, String dbFieldName, String... otherNames) {
			this.desc = desc;
			this.dbFieldName = dbFieldName;
			// Unmodifiable copy; a null alternative name makes List.copyOf throw
			// NullPointerException.
			this.otherNames = List.copyOf(Arrays.asList(otherNames));
		}
	}

	static void reset(ImportField[] fields) {
		for (ImportField f : fields) {
			f.setMappedCol(-1);
		}
	}

	static List<String> descs(ImportField[] fields) {
		List<String> list = new ArrayList<>();
		for (ImportField f : fields) {
			list.add(f.getDesc());
		}
		return list;
	}

	static <E extends ImportField> E byDesc(E[] fields, String desc) {
		for (E f : fields) {
			if (f.getDesc().equals(desc)) {
				return f;
			}
		}
		return null;
	}
}
