/*
 * Backs a JavaFX dialog that edits an existing vendor payment. FXML injection runs first, then
 * initialize sets the required-field rules and the category converter. initDialog fills the
 * controls from a VendorPaymentDTO. saveChanges builds a fresh VendorPaymentDao from the control
 * values plus ids taken from that DTO, writes it through DbService and reloads the table window.
 * initDialog must run before saveChanges, because saving reads the stored DTO.
 */
package view;

import base.Form1099Enum;
import base.PRSException;

import dbaccess.DbService;
import dbaccess.ExpenseCategoryDao;
import dbaccess.VendorPaymentDTO;
import dbaccess.VendorPaymentDao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tax.Form1099MiscBoxEnum;

import util.Utils;

public class VendorPaymentEditDialogController implements IEditDialog {

	private static Logger logger = LogManager.getLogger(VendorPaymentEditDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private DialogPane vendorPaymentEditDialogPane;

	@FXML
	private URL location;

	@FXML // fx:id="vendorNameLbl"
	private Label vendorNameLbl; // Value injected by FXMLLoader

	@FXML // fx:id="invoiceNoFld"
	private TextField invoiceNoFld; // Value injected by FXMLLoader

	@FXML // fx:id="memoFld"
	private TextField memoFld; // Value injected by FXMLLoader

	@FXML // fx:id="paymentAmountFld"
	private TextField paymentAmountFld; // Value injected by FXMLLoader

	@FXML // fx:id="expenseCategoryChoice"
	private ChoiceBox<ExpenseCategoryDao> expenseCategoryChoice; // Value
																	// injected
																	// by
																	// FXMLLoader

	@FXML // fx:id="paymentDatePicker"
	private DatePicker paymentDatePicker; // Value injected by FXMLLoader

	@FXML // fx:id="form1099"
	private ChoiceBox<String> form1099; // Value injected by FXMLLoader

	@FXML // fx:id="form1099Box"
	private ChoiceBox<String> form1099Box; // Value injected by FXMLLoader

	/**
	 * Set by initDialog and read again by saveChanges for the payment and vendor ids; it is null
	 * until initDialog runs, so saving earlier would fail with a NullPointerException.
	 */
	private VendorPaymentDTO vendorPaymentDto = null;
	/**
	 * Replaced by a new object on every save rather than edited in place.
	 */
	private VendorPaymentDao vendorPayment = null;

	public VendorPaymentEditDialogController() {
	}

	@FXML
	void initialize() {
		assert invoiceNoFld != null : "fx:id=\"invoiceNoFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert memoFld != null : "fx:id=\"memoFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert paymentAmountFld != null : "fx:id=\"paymentAmountFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert expenseCategoryChoice != null : "fx:id=\"expenseCategoryChoice\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert paymentDatePicker != null : "fx:id=\"paymentDatePicker\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert vendorPaymentEditDialogPane != null : "fx:id=\"vendorPaymentEditDialogPane\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
		assert vendorNameLbl != null : "fx:id=\"vendorNameLbl\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";

		// Assumes the dialog pane declares a FINISH button type; lookupButton returns null
		// otherwise and the next line would throw.
		Button btn = (Button) vendorPaymentEditDialogPane.lookupButton(ButtonType.FINISH);
		// Turning off default-button status means pressing Enter does not trigger Finish.
		btn.setDefaultButton(false);

		UiHelper.setRequired(paymentDatePicker);
		UiHelper.setRequired(paymentAmountFld);
		UiHelper.setCurrencyField(paymentAmountFld);

		// The binding re-evaluates as the user edits, so Finish is enabled only while a date is
		// picked and the amount text is non-empty. It checks presence only, not whether the text
		// is a valid amount.
		btn.disableProperty().bind(paymentDatePicker.valueProperty().isNull().or(paymentAmountFld.textProperty().isEmpty()));

		expenseCategoryChoice.setConverter(new ExpenseCategoryEditConverter(this));

	}

	@Override
	public void initDialog(Object dto) throws PRSException {

		vendorPaymentDto = (VendorPaymentDTO) dto;

		vendorNameLbl.setText(vendorPaymentDto.getVendorFullName());
		paymentDatePicker.setValue(vendorPaymentDto.getPaymentDate());
		paymentAmountFld.setText(Utils.BigDecimalToString(vendorPaymentDto.getPaymentAmount()));
		invoiceNoFld.setText(vendorPaymentDto.getVendorInvoiceNumber());

		// The listener is added before the items and value are set, so setting the stored form
		// below already fires it. For example, a stored form other than the 1099-MISC display name
		// leaves the box chooser disabled when the dialog opens.
		form1099.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			form1099Box.setDisable(!Form1099Enum.F1099_MISC.dispName.equals(newValue));
		});

		form1099.setItems(FXCollections.observableArrayList(Form1099Enum.getDispNames()));
		form1099.setValue(vendorPaymentDto.getForm1099());

		form1099Box.setItems(FXCollections.observableArrayList(Form1099MiscBoxEnum.names));
		form1099Box.setValue(vendorPaymentDto.getForm1099Box());

		expenseCategoryChoice.setItems(FXCollections.observableArrayList(GLB.EXPENSES));
		expenseCategoryChoice.setValue(GLB.getExpenseById(vendorPaymentDto.getExpenseCategoryId()));

		memoFld.setText(vendorPaymentDto.getPaymentMemo());

	}

	@Override
	public void saveChanges() {

		logger.debug("starting saving payment......");

		vendorPayment = new VendorPaymentDao();
		vendorPayment.setPaymentId(vendorPaymentDto.getPaymentId());
		vendorPayment.setVendorId(vendorPaymentDto.getVendorId());
		vendorPayment.setPaymentDate(paymentDatePicker.getValue());
		// The dialog has no control for the check number, so it is read back from the stored
		// record by payment id and copied onto the new object.
		vendorPayment.setCheckNumber(DbService.getInstance().findRecordById(VendorPaymentDao.class, vendorPaymentDto.getPaymentId()).getCheckNumber());

		vendorPayment.setVendorInvoiceNumber(invoiceNoFld.getText());
		vendorPayment.setPaymentAmount(Utils.stringToAmount(paymentAmountFld.getText()));
		vendorPayment.setPaymentMemo(memoFld.getText());

		ExpenseCategoryDao expense = expenseCategoryChoice.getValue();

		// With no category chosen, the category id is left unset on the new object.
		if (expense != null) {
			vendorPayment.setExpenseCategoryId(expense.getExpenseCategoryId());
		}

		vendorPayment.setForm1099(form1099.getValue());

		// Only the 1099-MISC form keeps the box the user picked. Any other form value, including
		// none, is saved with "Box 1".
		if (Form1099Enum.F1099_MISC.dispName.equals(form1099.getValue())) {
			vendorPayment.setForm1099Box(form1099Box.getValue());
		}
		else {
			vendorPayment.setForm1099Box("Box 1");
		}

		DbService.getInstance().updateRecord(vendorPayment);

		// Reloads the table window after the write so it shows the saved values.
		UiService.getInstance().reloadTableWin();

	}

}
