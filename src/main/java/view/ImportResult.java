/*
 * A mutable holder that pairs an import row number with its record text and a message. Every field
 * has a plain getter and setter, and any field may be null.
 */
package view;

public class ImportResult {
    private Integer row;
    private String rec;
    private String msg;
    
    
    
    public ImportResult(Integer row, String rec, String msg) {
		super();
		this.row = row;
		this.rec = rec;
		this.msg = msg;
	}
	
	public Integer getRow() {
		return row;
	}
	public void setRow(Integer row) {
		this.row = row;
	}
	public String getRec() {
		return rec;
	}
	public void setRec(String rec) {
		this.rec = rec;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
