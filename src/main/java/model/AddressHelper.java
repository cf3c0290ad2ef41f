package model;

import dbaccess.DbService;
import dbaccess.PostalCode;

// city and state of a zip code from the PostalCode table of the open company
public final class AddressHelper {
	private static final AddressHelper instance = new AddressHelper();

	private AddressHelper() {
	}

	public static AddressHelper getInstance() {
		return instance;
	}

	public PostalCode findPostalCode(String zip5) {
		if (zip5 == null || zip5.trim().length() < 5) {
			return null;
		}
		return DbService.getInstance().findRecordById(PostalCode.class, zip5.trim().substring(0, 5));
	}
}
