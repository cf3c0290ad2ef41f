/*
 * Backs a dialog that either creates a new vendor or edits an existing one, copying values between
 * a VendorDao and the form fields. FXML injection runs initialize first, which loads the choice
 * lists and wires the zip and tax-form listeners. The caller then runs initDialog, which picks add
 * or edit mode from the object passed and fills the fields. Last comes saveChanges, which writes
 * every field back and inserts or updates through DbService. The vendorDao and isNewVendor fields
 * carry the mode from initDialog to saveChanges, so saveChanges must not run before initDialog.
 */
package view;

import base.Form1099Enum;
import base.PRSException;

import dbaccess.DbService;
import dbaccess.PostalCode;
import dbaccess.VendorDao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import model.AddressHelper;
import model.GLB;

import tax.Form1099MiscBoxEnum;

public class VendorAddEditDialogController implements IEditDialog {

	@FXML
	private ResourceBundle resources;

	@FXML
	private DialogPane vendorAddEditDialogPane;

	@FXML
	private URL location;

	@FXML // fx:id="taxId"
	private TextField taxId; // Value injected by FXMLLoader

	@FXML // fx:id="address1"
	private TextField address1; // Value injected by FXMLLoader

	@FXML // fx:id="address2"
	private TextField address2; // Value injected by FXMLLoader

	@FXML // fx:id="city"
	private TextField city; // Value injected by FXMLLoader

	@FXML // fx:id="companyName"
	private TextField companyName; // Value injected by FXMLLoader

	@FXML // fx:id="email"
	private TextField email; // Value injected by FXMLLoader

	@FXML // fx:id="faxNumber"
	private TextField faxNumber; // Value injected by FXMLLoader

	@FXML // fx:id="firstName"
	private TextField firstName; // Value injected by FXMLLoader

	@FXML // fx:id="lastName"
	private TextField lastName; // Value injected by FXMLLoader

	@FXML // fx:id="memo"
	private TextArea memo; // Value injected by FXMLLoader

	@FXML // fx:id="middleName"
	private TextField middleName; // Value injected by FXMLLoader

	@FXML // fx:id="phoneNumber"
	private TextField phoneNumber; // Value injected by FXMLLoader

	@FXML // fx:id="stateChoice"
	private ChoiceBox<String> stateChoice; // Value injected by FXMLLoader

	@FXML // fx:id="taxFormChoice"
	private ChoiceBox<String> taxFormChoice; // Value injected by FXMLLoader

	@FXML // fx:id="taxFormBoxChoice"
	private ChoiceBox<String> taxFormBoxChoice; // Value injected by FXMLLoader

	@FXML // fx:id="zipCode"
	private TextField zipCode; // Value injected by FXMLLoader

	@FXML // fx:id="foreign_address1"
	private TextField foreign_address1; // Value injected by FXMLLoader

	@FXML // fx:id="foreign_address2"
	private TextField foreign_address2; // Value injected by FXMLLoader

	@FXML // fx:id="foreign_country"
	private TextField foreign_country; // Value injected by FXMLLoader

	/**
	 * Record being edited: initDialog sets it to the passed vendor or to a fresh VendorDao, and
	 * saveChanges overwrites it field by field.
	 */
	private VendorDao vendorDao = null;

	/**
	 * True when initDialog got anything other than a VendorDao, null included; saveChanges uses it
	 * to decide whether to assign a new id and whether to insert or update.
	 */
	private boolean isNewVendor = false;

	/**
	 * Filled once in initialize, in the order findStates returns the states, and serves as the
	 * item list of stateChoice.
	 */
	private ObservableList<String> stateItems = FXCollections.observableArrayList();

	@FXML
	void initialize() {
		assert taxId != null : "fx:id=\"taxId\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert firstName != null : "fx:id=\"firstName\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert lastName != null : "fx:id=\"lastName\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert middleName != null : "fx:id=\"middleName\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert taxFormChoice != null : "fx:id=\"taxFormChoice\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert taxFormBoxChoice != null : "fx:id=\"taxFormBoxChoice\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert vendorAddEditDialogPane != null : "fx:id=\"vendorAddEditDialogPane\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert foreign_address1 != null : "fx:id=\"foreign_address1\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert foreign_address2 != null : "fx:id=\"foreign_address2\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert foreign_country != null : "fx:id=\"foreign_country\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";
		assert memo != null : "fx:id=\"memo\" was not injected: check your FXML file 'VendorAddEditDialog.fxml'.";

		// The items are display names, the same strings the listener below compares with
		// F1099_MISC.dispName and that saveChanges stores unchanged.
		taxFormChoice.setItems(FXCollections.observableArrayList(Form1099Enum.getDispNames()));

		taxFormBoxChoice.setItems(FXCollections.observableArrayList(Form1099MiscBoxEnum.names));

		DbService.getInstance().findStates().forEach(dao -> stateItems.add(dao.getStateAbbrev()));

		stateChoice.setItems(stateItems);

		// a complete 5-digit zip code fills in city and state
		zipCode.textProperty().addListener((observable, oldValue, newValue) -> {

			if (newValue == null) {
				return;
			}
			// Only text of exactly five characters triggers a lookup, so "12345" is looked up
			// while "1234" or "12345-6789" leaves city and state alone; an unknown code (null
			// result) also changes nothing.
			if (newValue.length() == 5) {
				PostalCode pc = AddressHelper.getInstance().findPostalCode(newValue);
				if (pc != null) {
					// Replaces whatever the user typed in city; this also fires when initDialog
					// loads a vendor's zip code.
					city.setText(pc.getCity());
					stateChoice.setValue(pc.getState());
				}
			}
		});

		// The box choice is enabled only while the MISC form is selected; any other form, or a
		// cleared selection (null), disables it. The listener is registered here, before
		// initDialog sets the saved form, so loading a vendor already applies this rule.
		taxFormChoice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			taxFormBoxChoice.setDisable(!Form1099Enum.F1099_MISC.dispName.equals(newValue));
		});

	}

	@Override
	public void initDialog(Object dto) throws PRSException {

		// The pane must declare a FINISH button, or lookupButton yields null and the next line
		// throws. Removing default-button status keeps the Enter key in a text field from
		// finishing the dialog.
		Button btn = (Button) vendorAddEditDialogPane.lookupButton(ButtonType.FINISH);
		btn.setDefaultButton(false);

		UiHelper.setRequired(firstName);
		UiHelper.setRequired(lastName);
		UiHelper.setRequired(taxId);
		UiHelper.setRequired(address1);
		UiHelper.setRequired(city);
		UiHelper.setRequired(stateChoice);
		UiHelper.setRequired(zipCode);

		// Finish stays disabled while any required text field is empty or no state is chosen; the
		// check is for zero length, so a field holding only spaces counts as filled.
		btn.disableProperty().bind(firstName.textProperty().isEmpty().or(lastName.textProperty().isEmpty())
				.or(taxId.textProperty().isEmpty()).or(address1.textProperty().isEmpty())
				.or(city.textProperty().isEmpty()).or(zipCode.textProperty().isEmpty())
				.or(stateChoice.valueProperty().isNull()));

		String title;
		// A null dto fails instanceof and so opens the dialog in add mode.
		if (dto instanceof VendorDao) {
			isNewVendor = false;
			title = "Update Vendor Information";
			vendorDao = (VendorDao) dto;
			firstName.setText(vendorDao.getFirstName());
			lastName.setText(vendorDao.getLastName());
			companyName.setText(vendorDao.getCompanyName());

			address1.setText(vendorDao.getAddress1());
			address2.setText(vendorDao.getAddress2());

			// Zip is set before city and state because the zip listener may fill them from the
			// postal lookup; the next two lines then restore the vendor's stored values.
			zipCode.setText(vendorDao.getZipCode());
			city.setText(vendorDao.getCity());
			stateChoice.setValue(vendorDao.getState());

			phoneNumber.setText(vendorDao.getPhoneNumber());
			faxNumber.setText(vendorDao.getFaxNumber());
			email.setText(vendorDao.getEmail());

			taxId.setText(vendorDao.getVendorTaxId());
			taxFormChoice.setValue(vendorDao.getForm1099());
			taxFormBoxChoice.setValue(vendorDao.getForm1099Box());

			foreign_address1.setText(vendorDao.getForeignAddress1());
			foreign_address2.setText(vendorDao.getForeignAddress2());
			foreign_country.setText(vendorDao.getForeignCountry());

			memo.setText(vendorDao.getVendorMemo());

		} else {
			isNewVendor = true;
			title = "Add New Vendor";
			vendorDao = new VendorDao();

		}

		// The pane must already sit in a scene whose window is a Stage; before that, getScene()
		// returns null and this line throws.
		Stage dialog = (Stage) vendorAddEditDialogPane.getScene().getWindow();
		dialog.setTitle(title);

	}

	@Override
	public void saveChanges() {

		if (isNewVendor) {
			// Only new vendors draw an id from GLB; an edited vendor keeps the id it was loaded
			// with.
			vendorDao.setVendorId(GLB.getNextVendorId());
		}

		vendorDao.setFirstName(firstName.getText());
		vendorDao.setLastName(lastName.getText());
		vendorDao.setCompanyName(companyName.getText());

		vendorDao.setAddress1(address1.getText());
		vendorDao.setAddress2(address2.getText());

		vendorDao.setCity(city.getText());
		vendorDao.setState(stateChoice.getValue());

		vendorDao.setForm1099(taxFormChoice.getValue());
		// The selected box is stored even while the box choice is disabled because a non-MISC form
		// is chosen.
		vendorDao.setForm1099Box(taxFormBoxChoice.getValue());

		vendorDao.setZipCode(zipCode.getText());
		vendorDao.setVendorTaxId(taxId.getText());
		vendorDao.setEmail(email.getText());
		vendorDao.setPhoneNumber(phoneNumber.getText());
		vendorDao.setFaxNumber(faxNumber.getText());

		vendorDao.setForeignAddress1(foreign_address1.getText());
		vendorDao.setForeignAddress2(foreign_address2.getText());
		vendorDao.setForeignCountry(foreign_country.getText());

		vendorDao.setVendorMemo(memo.getText());

		// The same mode flag picks insert or update; the reload afterwards makes the table window
		// show the saved vendor.
		if (isNewVendor) {
			DbService.getInstance().insertRecord(vendorDao);
		} else {
			DbService.getInstance().updateRecord(vendorDao);
		}

		UiService.getInstance().reloadTableWin();

	}

}
