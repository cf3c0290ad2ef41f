/*
 * Backs a dialog that records one new vendor payment. initialize sets up validation and the
 * display converters. initDialog needs a non-null VendorDao to preselect; it loads all vendors,
 * defaults the date to today and copies that vendor's 1099 form and box. saveChanges builds a
 * fresh VendorPaymentDao from the fields, inserts it and reloads the table window.
 */
package view;

import base.Form1099Enum;
import base.PRSException;

import dbaccess.DbService;
import dbaccess.ExpenseCategoryDao;
import dbaccess.VendorDao;
import dbaccess.VendorPaymentDao;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.Form1099MiscBoxEnum;

import util.Utils;

public class VendorPaymentAddDialogController implements IEditDialog {

	private static Logger logger = LogManager.getLogger(VendorPaymentAddDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private DialogPane vendorPaymentAddDialogPane;

	@FXML
	private URL location;

	@FXML // fx:id="invoiceNoFld"
	private TextField invoiceNoFld; // Value injected by FXMLLoader

	@FXML // fx:id="memoFld"
	private TextField memoFld; // Value injected by FXMLLoader

	@FXML // fx:id="paymentAmountFld"
	private TextField paymentAmountFld; // Value injected by FXMLLoader

	@FXML // fx:id="expenseCategoryChoice"
	private ChoiceBox<ExpenseCategoryDao> expenseCategoryChoice; // Value injected by FXMLLoader

	@FXML // fx:id="paymentDatePicker"
	private DatePicker paymentDatePicker; // Value injected by FXMLLoader

	@FXML // fx:id="form1099"
	private ChoiceBox<String> form1099; // Value injected by FXMLLoader

	@FXML // fx:id="form1099Box"
	private ChoiceBox<String> form1099Box; // Value injected by FXMLLoader

	@FXML // fx:id="vendorNameChoice"
	private ChoiceBox<VendorDao> vendorNameChoice; // Value injected by
													// FXMLLoader

	private VendorPaymentDao vendorPayment = null;

	@FXML
	void initialize() {
		assert invoiceNoFld != null : "fx:id=\"invoiceNoFld\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert memoFld != null : "fx:id=\"memoFld\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert paymentAmountFld != null : "fx:id=\"paymentAmountFld\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert expenseCategoryChoice != null : "fx:id=\"expenseCategoryChoice\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert paymentDatePicker != null : "fx:id=\"paymentDatePicker\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert vendorPaymentAddDialogPane != null : "fx:id=\"vendorPaymentDialogPane\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";
		assert vendorNameChoice != null : "fx:id=\"vendorNameChoice\" was not injected: check your FXML file 'VendorPaymentAddDialog.fxml'.";

		// This can run in initialize because the FINISH button exists once the pane is loaded. The
		// pane must define that button, and its default status is turned off so Enter does not
		// submit the dialog.
		Button btn = (Button) vendorPaymentAddDialogPane.lookupButton(ButtonType.FINISH);
		btn.setDefaultButton(false);

		UiHelper.setRequired(paymentDatePicker);
		UiHelper.setRequired(paymentAmountFld);
		UiHelper.setCurrencyField(paymentAmountFld);

		// Only the date and the amount gate Finish; vendor, invoice, memo and category may be left
		// empty.
		btn.disableProperty().bind(paymentDatePicker.valueProperty().isNull().or(paymentAmountFld.textProperty().isEmpty()));

		// These converters decide how each vendor and expense category item is shown as text in
		// its choice box.
		vendorNameChoice.setConverter(new VendorStringConverter(this));

		expenseCategoryChoice.setConverter(new ExpenseCategoryAddConverter(this));

	}

	@Override
	public void initDialog(Object dto) throws PRSException {

		// Any other type fails this cast, and dao must not be null because its 1099 fields are
		// read further down.
		VendorDao dao = (VendorDao) dto;

		List<VendorDao> vendors = DbService.getInstance().findAllVendors();

		vendorNameChoice.setItems(FXCollections.observableArrayList(vendors));

		// This value is set before the listener below is added, so the preselection does not
		// trigger it; the 1099 fields are instead filled from dao explicitly.
		vendorNameChoice.setValue(dao);

		// switching vendors takes over that vendor's 1099 settings
		vendorNameChoice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				form1099.setValue(newValue.getForm1099());
				form1099Box.setValue(newValue.getForm1099Box());
			}

		});

		paymentDatePicker.setValue(LocalDate.now());

		// Registered before form1099 gets its value, so the setValue below already disables the
		// box choice when the vendor's form is not MISC.
		form1099.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			form1099Box.setDisable(!Form1099Enum.F1099_MISC.dispName.equals(newValue));
		});

		form1099.setItems(FXCollections.observableArrayList(Form1099Enum.getDispNames()));
		form1099.setValue(dao.getForm1099());

		form1099Box.setItems(FXCollections.observableArrayList(Form1099MiscBoxEnum.names));
		form1099Box.setValue(dao.getForm1099Box());

		// No category is preselected; when none is chosen, saveChanges leaves the category id
		// unset.
		expenseCategoryChoice.setItems(FXCollections.observableArrayList(GLB.EXPENSES));

	}

	@Override
	public void saveChanges() {

		logger.debug("starting saving payment......");

		vendorPayment = new VendorPaymentDao();
		// The payment id and the check number both come from GLB counters and are drawn only when
		// the payment is saved.
		vendorPayment.setPaymentId(GLB.getNextPaymentId());
		// Reads the current vendor choice, which starts as the dao passed to initDialog.
		vendorPayment.setVendorId(vendorNameChoice.getValue().getVendorId());
		vendorPayment.setPaymentDate(paymentDatePicker.getValue());
		vendorPayment.setCheckNumber(GLB.getNextCheckNo());
		vendorPayment.setVendorInvoiceNumber(invoiceNoFld.getText());
		// The Finish binding guarantees this text is not empty before Utils.stringToAmount
		// converts it.
		vendorPayment.setPaymentAmount(Utils.stringToAmount(paymentAmountFld.getText()));
		vendorPayment.setPaymentMemo(memoFld.getText());
		if (expenseCategoryChoice.getValue() != null) {
			vendorPayment.setExpenseCategoryId(expenseCategoryChoice.getValue().getExpenseCategoryId());
		}
		vendorPayment.setForm1099(form1099.getValue());

		// The chosen box is kept only for the MISC form. For any other form, or none, "Box 1" is
		// stored no matter what form1099Box shows, so a non-MISC payment with another box selected
		// is still saved as "Box 1".
		if (Form1099Enum.F1099_MISC.dispName.equals(form1099.getValue())) {
			vendorPayment.setForm1099Box(form1099Box.getValue());
		}
		else {
			vendorPayment.setForm1099Box("Box 1");
		}

		DbService.getInstance().insertRecord(vendorPayment);

		UiService.getInstance().reloadTableWin();

	}

}
