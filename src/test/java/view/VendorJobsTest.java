/*
 * Drives the vendor screen of the main window against a company "Vendor Co" that exists before the
 * window opens. openVendors writes two vendors and one payment straight to the database, calls
 * GLB.init, then opens the vendor screen. The tests then add, edit, search and delete vendors and
 * their payments through the dialogs and context menus. Results are checked both in the controls
 * and by reading the vendors and payments back through DbService.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dbaccess.DbService;
import dbaccess.VendorDao;
import dbaccess.VendorPaymentDTO;
import dbaccess.VendorPaymentDao;

import java.math.BigDecimal;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import model.GLB;
import model.form.YearEndFormsTest;

import org.junit.jupiter.api.Test;

class VendorJobsTest extends MainWindowTest {

	@Override
	void beforeMainWindow() {
		// Makes the only company, which openVendors opens with openOnlyCompany.
		makeCompany("Vendor Co");
	}

	/**
	 * Builds an unsaved vendor row with just the name and 1099 fields set. A null box means the
	 * form has no box choice.
	 */
	private static VendorDao vendor(int id, String first, String last, String form, String box) {
		VendorDao v = new VendorDao();
		v.setVendorId(id);
		v.setFirstName(first);
		v.setLastName(last);
		v.setForm1099(form);
		v.setForm1099Box(box);
		return v;
	}

	// Mary Roe (1099-MISC box 3) with a payment, John Doe (1099-NEC) without, then the vendor screen
	private void openVendors() {
		openOnlyCompany();
		DbService db = DbService.getInstance();
		db.insertRecord(vendor(1, "Mary", "Roe", "1099-MISC", "Box 3"));
		db.insertRecord(vendor(2, "John", "Doe", "1099-NEC", null));
		YearEndFormsTest.pay(1, "1099-MISC", "Box 3", "1200.00");
		// GLB.init is called after the direct inserts and before the vendor screen opens, so
		// whatever it loads includes them.
		GLB.init();
		clickOn("#vendorButton");
	}

	// the required fields of the vendor dialog other than the first name
	private void fillVendor(String last, String form, String box) {
		clickOn("#lastName").write(last);
		clickOn("#taxId").write("123-45-6789");
		clickOn("#address1").write("10 Elm St");
		clickOn("#zipCode").write("29201");
		interact(() -> {
			((ChoiceBox<String>) node("#taxFormChoice")).setValue(form);
			((ChoiceBox<String>) node("#taxFormBoxChoice")).setValue(box);
		});
	}

	/**
	 * Returns the first stored vendor with that exact last name, or null when none has it, which
	 * the tests use to check absence.
	 */
	private VendorDao findVendor(String lastName) {
		return DbService.getInstance().findAllVendors().stream().filter(v -> lastName.equals(v.getLastName()))
				.findFirst().orElse(null);
	}

	@Test
	void addTwoVendorsAndEditOne() {
		openVendors();
		clickOn("#newVendor");
		clickOn("#firstName").write("Ann");
		fillVendor("Lee", "1099-NEC", null);
		clickOn(dialogButton("#vendorAddEditDialogPane", ButtonType.FINISH));
		clickOn("#newVendor");
		clickOn("#firstName").write("Bo");
		fillVendor("Park", "1099-MISC", "Box 6");
		clickOn(dialogButton("#vendorAddEditDialogPane", ButtonType.FINISH));

		VendorDao lee = findVendor("Lee");
		assertEquals("1099-NEC", lee.getForm1099());
		// The city was never typed, yet the saved vendor has Columbia.
		assertEquals("Columbia", lee.getCity());
		assertEquals("Box 6", findVendor("Park").getForm1099Box());
		// Four vendors: the two from openVendors plus the two added here.
		assertEquals(4, DbService.getInstance().findAllVendors().size());

		clickOn("Ann Lee");
		clickOn("#editVendor");
		clickOn("#companyName").write("Lee Consulting");
		clickOn(dialogButton("#vendorAddEditDialogPane", ButtonType.FINISH));
		assertEquals("Lee Consulting", findVendor("Lee").getCompanyName());
		// The edited company name shows at once in the details label as well as in the database.
		assertEquals("Lee Consulting", ((Label) node("#companyNameLbl")).getText());
	}

	@Test
	void searchListsOnlyTheVendorsWhoseNameStartsWithTheText() {
		openVendors();
		// The lowercase "jo" still matches John Doe, and Mary Roe is left out of the list.
		interact(() -> this.<TextField>node("#nameSearchField").setText("jo"));
		ListView<VendorDao> list = node("#vendorList");
		assertEquals(List.of("John Doe"), list.getItems().stream().map(VendorDao::getVendorDisplayName).toList());
	}

	@Test
	void vendorWithoutNameCannotBeSaved() {
		openVendors();
		clickOn("#newVendor");
		fillVendor("Lee", "1099-NEC", null);
		// Every other required field is filled, so the missing first name alone keeps Finish
		// disabled.
		assertTrue(dialogButton("#vendorAddEditDialogPane", ButtonType.FINISH).isDisabled());
		clickOn("#firstName").write("Ann");
		assertFalse(dialogButton("#vendorAddEditDialogPane", ButtonType.FINISH).isDisabled());
		clickOn(dialogButton("#vendorAddEditDialogPane", ButtonType.CANCEL));
		// Cancelling saves nothing.
		assertNull(findVendor("Lee"));
	}

	@Test
	void paymentsAddEditDeleteFollowInListAndYtd() {
		openVendors();
		clickOn("John Doe");
		TableView<VendorPaymentDTO> table = node("#paymentTable");
		clickOn("#newVendorPayment");
		payment("1200.00", "Rent or Lease");
		contextMenu("#paymentTable", "Add Payment");
		payment("350.50", "Repairs and Maintenance");
		assertEquals(2, table.getItems().size());
		// The year-to-date label is the sum of the payments: 1200.00 + 350.50 = 1550.50.
		assertEquals("1550.50", ((Label) node("#ytdAmountLbl")).getText());
		assertEquals("Repairs and Maintenance", table.getItems().get(1).getExpenseCategoryName());

		Integer paymentId = table.getItems().get(1).getPaymentId();
		Integer checkNumber = DbService.getInstance().findRecordById(VendorPaymentDao.class, paymentId).getCheckNumber();
		contextMenu("350.50", "Edit Payment");
		interact(() -> ((TextField) node("#paymentAmountFld")).setText("400.00"));
		clickOn(dialogButton("#vendorPaymentEditDialogPane", ButtonType.FINISH));
		// Editing the amount keeps the payment's stored check number.
		assertEquals(checkNumber, DbService.getInstance().findRecordById(VendorPaymentDao.class, paymentId).getCheckNumber());
		// After the edit the total is 1200.00 + 400.00 = 1600.00.
		assertEquals("1600.00", ((Label) node("#ytdAmountLbl")).getText());

		contextMenu("1200.00", "Delete Payment");
		clickOn("Yes");
		assertEquals(1, table.getItems().size());
		assertEquals("400.00", ((Label) node("#ytdAmountLbl")).getText());
		// Vendor id 2 is John Doe, and only the edited payment remains in the database.
		List<VendorPaymentDTO> left = DbService.getInstance().findVendorPaymentDTOList(2);
		assertEquals(1, left.size());
		// compareTo is used so that a stored value of a different scale still counts as 400.00.
		assertEquals(0, new BigDecimal("400.00").compareTo(left.get(0).getPaymentAmount()));
	}

	// no window manager returns the focus after a dialog, and an unfocused window's context menu hides at once
	private void contextMenu(String query, String item) {
		interact(() -> node("#paymentTable").getScene().getWindow().requestFocus());
		rightClickOn(query).clickOn(item);
	}

	private void payment(String amount, String expense) {
		clickOn("#paymentAmountFld").write(amount);
		interact(() -> ((ChoiceBox<Object>) node("#expenseCategoryChoice"))
				.setValue(GLB.EXPENSES.stream().filter(e -> expense.equals(e.getExpenseCategoryName())).findFirst().get()));
		clickOn(dialogButton("#vendorPaymentAddDialogPane", ButtonType.FINISH));
	}

	@Test
	void vendorWithPaymentsIsNotDeletedOneWithoutIs() {
		openVendors();
		clickOn("Mary Roe");
		clickOn("#deleteVendor");
		// The message names the vendor and counts its payments.
		assertTrue(lookup("Mary Roe has 1 payment, hence cannot be deleted!").tryQuery().isPresent());
		clickOn("OK");
		assertNotNull(findVendor("Roe"));

		clickOn("John Doe");
		clickOn("#deleteVendor");
		clickOn("Yes");
		assertNull(findVendor("Doe"));
		assertTrue(((TableView<?>) node("#paymentTable")).getItems().isEmpty());
		// Only Mary Roe remains, and with John Doe gone the payment table is empty.
		assertEquals(1, ((javafx.scene.control.ListView<?>) node("#vendorList")).getItems().size());
	}
}
