/*
 * Holds the raw text of one timesheet line as eight string cells. The array constructor copies the
 * first eight entries in order, ignores any extra entries, and throws
 * ArrayIndexOutOfBoundsException on a shorter array.
 */
package timesheet;

/**
 * columns of a timesheet line
 *
 */
public class TimeSheetRow {
	// column value from timesheet
	private String col1;
	private String col2;
	private String col3;
	private String col4;
	private String col5;
	private String col6;
	private String col7;
	private String col8;

	/**
	 * constructor
	 */
	public TimeSheetRow() {

	}
	/**
	 * constructor
	 * @param cols
	 */
	public TimeSheetRow(String[] cols) {
		// Each cell is stored as given, including null or empty text; no trimming or parsing
		// happens here.
		setCol1( cols[0] );
		setCol2( cols[1] );
		setCol3( cols[2] );
		setCol4( cols[3] );
		setCol5( cols[4] );
		setCol6( cols[5] );
		setCol7( cols[6] );
		setCol8( cols[7] );
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getCol3() {
		return col3;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public String getCol4() {
		return col4;
	}

	public void setCol4(String col4) {
		this.col4 = col4;
	}

	public String getCol5() {
		return col5;
	}

	public void setCol5(String col5) {
		this.col5 = col5;
	}

	public String getCol6() {
		return col6;
	}

	public void setCol6(String col6) {
		this.col6 = col6;
	}

	public String getCol7() {
		return col7;
	}

	public void setCol7(String col7) {
		this.col7 = col7;
	}

	public String getCol8() {
		return col8;
	}

	public void setCol8(String col8) {
		this.col8 = col8;
	}	
}
