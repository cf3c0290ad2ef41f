/*
 * Controls the vendor pane. It loads every vendor from DbService into a filterable list, and
 * selecting a vendor fills the contact, company, Form 1099 and total labels and loads that
 * vendor's payments into the table. A prefix search box narrows the vendor list. Buttons and a
 * right-click menu on the payment table open add, edit and delete flows through UiService dialogs.
 * After a deletion it reloads the vendor list from the database and clears the search. Each load
 * replaces the vendors, filteredVendors and payments fields with new lists instead of editing them
 * in place.
 */
package view;

import base.Consts;

import dbaccess.DbService;
import dbaccess.VendorDao;
import dbaccess.VendorPaymentDTO;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

/**
 * Acts as the FXML controller for VendorPane.fxml. Its reloadTable override re-reads all vendors
 * from the database.
 */
public class VendorWinController implements ITableWin {
	private static Logger logger = LogManager.getLogger(VendorWinController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="companyNameLbl"
    private Label companyNameLbl; // Value injected by FXMLLoader

    @FXML // fx:id="vendorContactLbl"
    private Label vendorContactLbl; // Value injected by FXMLLoader

    /**
     * Shows the sum of the selected vendor's payment amounts, as computed in showVendor.
     */
    @FXML // fx:id="ytdAmountLbl"
    private Label ytdAmountLbl; // Value injected by FXMLLoader

    /**
     * Shows the vendor's form 1099 value followed by its box, separated by a space.
     */
    @FXML // fx:id="f1099Lbl"
    private Label f1099Lbl; // Value injected by FXMLLoader

    @FXML // fx:id="paymentTable"
    private TableView<VendorPaymentDTO> paymentTable; // Value injected by FXMLLoader

    @FXML // fx:id="vendorId"
    private TableColumn<VendorPaymentDTO, Integer> vendorId; // Value injected by FXMLLoader

    @FXML // fx:id="vendorInvoiceNo"
    private TableColumn<VendorPaymentDTO, Integer> vendorInvoiceNo; // Value injected by FXMLLoader

    @FXML // fx:id="paymentDate"
    private TableColumn<VendorPaymentDTO, LocalDate> paymentDate; // Value injected by FXMLLoader

    @FXML // fx:id="amount"
    private TableColumn<VendorPaymentDTO, BigDecimal> amount; // Value injected by FXMLLoader

    @FXML // fx:id="expenseCategory"
    private TableColumn<VendorPaymentDTO, String> expenseCategory; // Value injected by FXMLLoader

    @FXML // fx:id="form1099"
    private TableColumn<VendorPaymentDTO, String> form1099; // Value injected by FXMLLoader

    @FXML // fx:id="form1099Box"
    private TableColumn<VendorPaymentDTO, String> form1099Box; // Value injected by FXMLLoader

    @FXML // fx:id="nameSearchField"
    private TextField nameSearchField; // Value injected by FXMLLoader

    @FXML // fx:id="newVendor"
    private Button newVendor; // Value injected by FXMLLoader

    @FXML // fx:id="newVendorPayment"
    private Button newVendorPayment; // Value injected by FXMLLoader

    @FXML // fx:id="deleteVendor"
    private Button deleteVendor; // Value injected by FXMLLoader

    @FXML // fx:id="editVendor"
    private Button editVendor; // Value injected by FXMLLoader
	
    @FXML // fx:id="vendorList"
    private ListView<VendorDao> vendorList; // Value injected by FXMLLoader
    
	/**
	 * Backing list of all vendors from the last load. The filtered view wraps this list.
	 */
	private ObservableList<VendorDao> vendors = null;
	/**
	 * View shown by vendorList. The search listener replaces its predicate, and loadVendors
	 * replaces it with a new view that shows every vendor.
	 */
	private FilteredList<VendorDao> filteredVendors = null; 

	/**
	 * Payments of the selected vendor. This is replaced by a new list on every selection change.
	 */
	private ObservableList<VendorPaymentDTO> payments = null;
    
    /**
     * Runs once after FXML injection. It wires the vendor list's cells and selection, binds each
     * payment column to a VendorPaymentDTO property, disables the buttons that need a vendor, and
     * builds the payment context menu and the search filter. loadVendors runs last, after the cell
     * factory and listeners are in place.
     */
    @FXML
    void initialize() {
        // These checks run only when assertions are enabled with -ea. Otherwise a missing fx:id
        // shows up later as a NullPointerException where the field is first used.
        assert amount != null : "fx:id=\"amount\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert companyNameLbl != null : "fx:id=\"companyNameLbl\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert deleteVendor != null : "fx:id=\"deleteVendor\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert editVendor != null : "fx:id=\"editVendor\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert expenseCategory != null : "fx:id=\"expenseCategory\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert f1099Lbl != null : "fx:id=\"f1099Lbl\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert form1099 != null : "fx:id=\"form1099\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert form1099Box != null : "fx:id=\"form1099Box\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert nameSearchField != null : "fx:id=\"nameSearchField\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert newVendor != null : "fx:id=\"newVendor\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert newVendorPayment != null : "fx:id=\"newVendorPayment\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert paymentDate != null : "fx:id=\"paymentDate\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert paymentTable != null : "fx:id=\"paymentTable\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert vendorContactLbl != null : "fx:id=\"vendorContactLbl\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert vendorId != null : "fx:id=\"vendorId\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert vendorInvoiceNo != null : "fx:id=\"vendorInvoiceNo\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert vendorList != null : "fx:id=\"vendorList\" was not injected: check your FXML file 'VendorPane.fxml'.";
        assert ytdAmountLbl != null : "fx:id=\"ytdAmountLbl\" was not injected: check your FXML file 'VendorPane.fxml'.";

        // Local alias of this, passed to the listener and handler objects that call back into this
        // controller.
        VendorWinController winController = this;
        
        // VendorCellFactory supplies a VendorListCell for each visible row.
        vendorList.setCellFactory(new VendorCellFactory());
    	// Any change of the selected vendor, including a change to no selection, calls showVendor
    	// with the new value.
    	vendorList.getSelectionModel()
    		.selectedItemProperty()
    		.addListener(new VendorSelectionListener(winController));
        
        // PropertyValueFactory finds each value by name on the row object. For example,
        // "vendorInvoiceNumber" is read through vendorInvoiceNumberProperty() or
        // getVendorInvoiceNumber(), so renaming a DTO member leaves its column blank.
        winController.vendorId.setCellValueFactory(new PropertyValueFactory<>("vendorId"));
        winController.vendorInvoiceNo.setCellValueFactory(new PropertyValueFactory<>("vendorInvoiceNumber"));
        winController.paymentDate.setCellValueFactory(new PropertyValueFactory<>("paymentDate"));
        winController.amount.setCellValueFactory(new PropertyValueFactory<>("paymentAmount"));
        winController.expenseCategory.setCellValueFactory(new PropertyValueFactory<>("expenseCategoryName"));
        winController.form1099.setCellValueFactory(new PropertyValueFactory<>("form1099"));
        winController.form1099Box.setCellValueFactory(new PropertyValueFactory<>("form1099Box"));
        
        // set disabling rules on UI elements
        winController.newVendorPayment.disableProperty()
            .bind(winController.vendorList.getSelectionModel().selectedItemProperty().isNull());
        
        // As with the add payment button, vendor deletion is disabled while no vendor is selected.
        // The edit vendor button has no such binding and checks for a selection itself.
        winController.deleteVendor.disableProperty()
			.bind(winController.vendorList.getSelectionModel().selectedItemProperty().isNull());

        // Set context menu on TableView
		final ContextMenu contextMenu = new ContextMenu();
        // The addAll order below makes the menu read Add, Edit, Delete from the top.
        final MenuItem deletePaymentMenu = new MenuItem("Delete Payment");
        final MenuItem editPaymentMenu = new MenuItem("Edit Payment");
        final MenuItem newPaymentMenu = new MenuItem("Add Payment");
        contextMenu.getItems().addAll(newPaymentMenu, editPaymentMenu, deletePaymentMenu);

        // add events on menu items
        newPaymentMenu.setOnAction(new NewPaymentHandler(winController));        
        // Each handler calls back into this controller. The new and edit handlers pass a null
        // event, which those methods never read.
        editPaymentMenu.setOnAction(new EditPaymentHandler(winController));        
        deletePaymentMenu.setOnAction(new DeletePaymentHandler(winController));
		
		// The menu opens on a right-click anywhere over the payment table, even with no row
		// selected, so its actions check the table selection themselves.
		winController.paymentTable.setContextMenu(contextMenu);
        
        // show the vendors whose name, as the list shows it, starts with the typed text
        nameSearchField.textProperty().addListener((observable, oldValue, newValue) -> filteredVendors.setPredicate(
        		v -> Utils.isEmpty(newValue) || Utils.startsWithIgnoreCase(v.getVendorDisplayName(), newValue)));

        // and finally load all Vendors
        loadVendors();
    }

    /**
     * Reads every vendor from the database and installs a new filtered view that shows all of
     * them, replacing the previous lists. The center label then reports the count, for example "12
     * vendors". The typed search is not reapplied here; reloadTable clears the search field after
     * calling this.
     */
    private void loadVendors() {
		List<VendorDao> ven = DbService.getInstance().findAllVendors();
		
		// A null result is logged as a count of 0.
		logger.info("vendor count:" + (ven == null ? 0 : ven.size()));
		
		vendors = FXCollections.observableArrayList(ven);
		// The b -> true predicate starts the view with every vendor visible, so size() below
		// equals the full count.
		filteredVendors = new FilteredList<>(vendors, b -> true);
		this.vendorList.setItems(filteredVendors);
		
		UiService.getInstance().setCenterLabel(filteredVendors.size() + " vendors");
	}
    
    /**
     * Fills the details for one vendor. When given null, as happens when the selection is cleared,
     * it blanks every label and empties the payment table. The contact label joins the first and
     * last name with one space.
     */
    final void showVendor(//
    		VendorDao vendor) {
		if( vendor == null ) {
			vendorContactLbl.setText("");
			companyNameLbl.setText("");
			ytdAmountLbl.setText("");
			f1099Lbl.setText("");
			payments = FXCollections.observableArrayList();
			paymentTable.setItems(payments);
			return;
		}
			
        String name = vendor.getFirstName() + " " + vendor.getLastName();
        logger.info("Vendor selected: id={}, name={}", vendor.getVendorId(), name);

		vendorContactLbl.setText(name);
		
		companyNameLbl.setText(vendor.getCompanyName());
		// Builds the 1099 text from form and box. Form "A" with box "7" gives "A 7", a form alone
		// gives "A", and a box alone gives " 7" with a leading space.
		String f1099 = Utils.isEmpty(vendor.getForm1099()) ? "" : vendor.getForm1099();
		f1099 += Utils.isEmpty(vendor.getForm1099Box()) ? "" : " " + vendor.getForm1099Box();
		f1099Lbl.setText(f1099);
		
		// Payments are read from the database on every selection; they are not cached.
		List<VendorPaymentDTO> ven = DbService.getInstance().findVendorPaymentDTOList(vendor.getVendorId());
		payments = FXCollections.observableArrayList(ven);

		this.paymentTable.setItems(payments);
		this.paymentTable.refresh();
		
		// update YTD amount
		BigDecimal total = Consts.ZeroDollar;
		// Adds every payment amount in the loaded list and skips null amounts. For example,
		// 100.00, 25.50 and null total 125.50, and the label shows that total's
		// BigDecimal.toString().
		for( VendorPaymentDTO vp : ven ) {
			if( vp.getPaymentAmount() != null ) {
				total = total.add(vp.getPaymentAmount());
			}
		}
		
		this.ytdAmountLbl.setText(total.toString());
	}
    
    /**
     * Opens the vendor dialog on the selected vendor. With no selection it only logs and returns,
     * because this button is not disabled for that case.
     */
    @FXML
    void onClickEditVendorButton(MouseEvent event) {
		VendorDao vendor = vendorList.getSelectionModel().getSelectedItem();
		if( vendor == null ) {
			logger.info("no vendor selected:");
			return;
		}
		
		UiService.getInstance().runEditDialog("/view/fxml/VendorAddEditDialog.fxml", vendor);
    }

    /**
     * Opens the same add/edit dialog as editing, but with null in place of a vendor.
     */
    @FXML
    void onClickNewVendorButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/VendorAddEditDialog.fxml", null);
    }

    /**
     * Deletes the selected vendor only if the database reports no payments for it and the user
     * confirms.
     */
    @FXML
    void onClickDeleteVendorButton(MouseEvent event) {
    	VendorDao dao = vendorList.getSelectionModel().getSelectedItem();
    	if( dao == null ) {
    		return;
    	}
    	
    	// Counts this vendor's payments with the named query. Any count above zero blocks the
    	// deletion.
    	long cnt = DbService.getInstance().getRecordCountById("query_vendor_payment_count", dao.getVendorId()); 
    	if( cnt > 0 ) {
    		// A count of 1 reads "has 1 payment", and a count of 3 reads "has 3 payments".
    		String msg = dao.getVendorFullName() + " has " + cnt + " payment" + (cnt == 1 ? "" : "s") + ", hence cannot be deleted!";
    		UiService.alert("Vendor Deletion Error", msg);
    		return;
    	}
    	
    	String errMsg = "Are you sure you want to delete the vendor record for " + dao.getVendorFullName();
    	boolean ok = UiService.confirm("Confirm", errMsg);
    	
    	// Nothing changes unless the user confirmed.
    	if( ok ) {
			Integer id = dao.getVendorId();
			DbService.getInstance().deleteRecordsForId("query_delete_vendor", id);
		
			// The next vendor id in GLB is reloaded after the row is deleted. reloadTable then
			// re-reads the list so the deleted vendor disappears.
			GLB.reloadNextVendorId();
    		reloadTable();
    	}
    }

    /**
     * This is also reached from the context menu with a null event. Unlike the toolbar button,
     * that path is never disabled, so the missing-selection alert is what stops it there.
     */
    @FXML
    void onClickNewVendorPaymentButton(MouseEvent event) {
		VendorDao vendor = vendorList.getSelectionModel().getSelectedItem();
		if( vendor == null ) {
			logger.info("no vendor selected:");
			UiService.alert("No Vendor selected", "Please select a vendor record from the list first!");
			return;
		}
		
		UiService.getInstance().runEditDialog("/view/fxml/VendorPaymentAddDialog.fxml", vendor);
    }

    /**
     * Only logs the click count, whether the click was a right-click, and the selected payment. It
     * changes nothing.
     */
    @FXML
    void onClickPaymentTable(MouseEvent event) {
    	TableView.TableViewSelectionModel<VendorPaymentDTO> sm = paymentTable.getSelectionModel();
    	logger.info("event: click count={} right={}\n{}", //
    			event.getClickCount(), //
    			event.getButton() == MouseButton.SECONDARY, //
    			sm == null ? "" : sm.getSelectedItem());
    }

    /**
     * Opens the payment edit dialog on the selected row, or alerts if no row is selected.
     */
    @FXML
    void onClickEditPaymentButton(MouseEvent event) {
    	TableView.TableViewSelectionModel<VendorPaymentDTO> sm = paymentTable.getSelectionModel();
    	if( sm == null || sm.getSelectedItem() == null ) {
    		logger.info("no payment selected to edit");
    		UiService.alert("No Payment record selected", "Please select a payment record first!");
    		return;
    	}
    	
		UiService.getInstance().runEditDialog("/view/fxml/VendorPaymentEditDialog.fxml", sm.getSelectedItem());
    }

    /**
     * Called from the context menu. After the user confirms, it deletes the selected payment by
     * its id, reloads GLB's next payment id, and then reloads the vendor list and the payment
     * table.
     */
    final void deleteSelectedPayment() {
    	TableView.TableViewSelectionModel<VendorPaymentDTO> sm = paymentTable.getSelectionModel();
    	if( sm == null || sm.getSelectedItem() == null ) {
    		UiService.alert("Delete Payment", "No payment is selected to be deleted");
    		logger.info("no payment selected to edit");
    		return;
    	}
    	
    	VendorPaymentDTO pay = sm.getSelectedItem();
    	// The labels are padded to the same width, so vendor name, payment date and amount line up
    	// in the confirmation text.
    	String msg = "Are you sure you want to delete the following payment record?\n" + 
    				" Vendor Name: " + pay.getVendorFullName() +
    				"\nPayment Date: " + pay.getPaymentDate() + 
    				"\n      Amount: " + pay.getPaymentAmount();
    	
    	boolean ok = UiService.confirm("Confirm Payment Deletion!", msg);

		if( ok ) {
			DbService.getInstance().deleteRecordsForId("query_delete_vendor_payment", pay.getPaymentId());
			GLB.reloadNextVendorPaymentId();

			reloadTable();
			
			// Also refresh the payment table to reflect any payment deletion.
			paymentTable.refresh();
		}
    }
	
	/**
	 * Re-reads all vendors and then clears the search text, so a filter typed before the reload is
	 * dropped along with its text.
	 */
	@Override
	public void reloadTable() {
		logger.info("reloading all vendors...");
		loadVendors();
		
		nameSearchField.setText(null);
	}
	
}
