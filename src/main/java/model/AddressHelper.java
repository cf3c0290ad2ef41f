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
		return DbService.getInstance().findRecordById(PostalCode.class, zip5);
	}
}
