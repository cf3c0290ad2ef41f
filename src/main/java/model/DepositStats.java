/*
 * Deposit status values, each paired with the message that getStatusMsg returns.
 */
package model;

public enum DepositStats {
	OK("OK"),
	NOMATCH("No matching deposit"),
	OVERDUE("Deposited late"),
	DELETED("Deleted");

	private final String statusMsg;

	DepositStats(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getStatusMsg() {
		return statusMsg;
	}
}
