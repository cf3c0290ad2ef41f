// Stand-in for the vendor's licence server, which can't be had here: it refuses every key.
package licensing;

public final class LicenseServer {
	private LicenseServer() {
	}

	public static boolean isAccepted(String email, String key) {
		return false;
	}

	public static boolean isTrial(String email, String key) {
		return false;
	}

	public static boolean isFull(String email, String key) {
		return false;
	}
}
