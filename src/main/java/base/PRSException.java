/*
 * Checked exception that carries a detail string and an integer error code along with its message;
 * both are set at construction and read through getters.
 */
package base;

public class PRSException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorDetails;
	private final int errorCode;

	public PRSException(String message, String errorDetails, int errorCode) {
		super(message);
		this.errorDetails = errorDetails;
		this.errorCode = errorCode;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
