/*
 * Holds four plain values for a submission, three booleans and a string named wfid, each read and
 * written through unchecked getters and setters; the booleans start false and wfid null until set.
 */
package model.form;

public class EFW2SubmissionData {
   
    private boolean resubmit;
    private String wfid;
    private boolean terminating;
    private boolean test;

	public boolean isResubmit() {
		return resubmit;
	}

	public void setResubmit(boolean resubmit) {
		this.resubmit = resubmit;
	}

	public boolean isTerminating() {
		return terminating;
	}

	public void setTerminating(boolean terminating) {
		this.terminating = terminating;
	}

	public String getWfid() {
		return wfid;
	}

	public void setWfid(String wfid) {
		this.wfid = wfid;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}
	
}
