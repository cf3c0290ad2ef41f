/*
 * JavaFX controller for the Form 940 screen: it gathers the user's choices, keeps a
 * FederalForm940Model recalculated as fields change, and renders the filled-in PDF into a paging
 * preview. initialize starts a Federal940InitTask on a separate thread and blocks behind a
 * progress dialog while that task runs. bindControls creates the model and wires every listener,
 * so it must run before any handler or render that reads model. onClickFillOutFormButton copies
 * the widget state into the model and rebuilds the inherited document; saving re-renders first,
 * then writes the main form, plus Schedule A and a payment voucher when the model calls for them.
 */
package view.form.federal;

import base.Consts;
import base.StateEnum;

import dbaccess.CompanyDao;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Pagination;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.StageStyle;

import model.GLB;
import model.form.FederalForm940Model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pdf.PdfModel;
import pdf.form.federal.PdfFormFederal940;
import pdf.form.federal.PdfFormFederal940SA;
import pdf.form.federal.PdfFormFederal940Voucher;

import util.ProgressDialog;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

/**
 * The document, pageCount, closeDocument and initPageBox used below come from AbstractDocumentWin;
 * this class replaces the document on each render and drives the Pagination preview from it.
 */
public class FormFederal940Controller extends AbstractDocumentWin {

	static Logger logger = LogManager.getLogger(FormFederal940Controller.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private TabPane tabPane;

	@FXML
	private AnchorPane federalForm940Win;

	@FXML
	private Button fillFormBtn;

	@FXML
	private CheckBox flattenedFormBox;

	@FXML
	private CheckBox part12Box;

	/**
	 * Package-private rather than private, so other classes in view.form.federal can reach this
	 * box directly.
	 */
	@FXML
	CheckBox part1bBox;

	/**
	 * Holds the Part 1 state; its listener in bindControls swaps the old state for the new one in
	 * saStatesList and locks any credit-reduction box that names it.
	 */
	@FXML
	private ComboBox<String> part1stateChoice;

	@FXML
	private CheckBox part24aBox;

	@FXML
	private CheckBox part24bBox;

	@FXML
	private CheckBox part24cBox;

	@FXML
	private CheckBox part24dBox;

	@FXML
	private CheckBox part24eBox;

	@FXML
	private CheckBox part309Box;

	@FXML
	private CheckBox part310Box;

	@FXML
	private CheckBox part311Box;

	/**
	 * Groups refundBtn and toNextReturnBtn; their two listeners both write the model's Part 4
	 * refund flag, so the flag follows whichever button is selected.
	 */
	@FXML
	private ToggleGroup overpaymentGroup;

	@FXML
	private RadioButton refundBtn;

	@FXML
	private RadioButton toNextReturnBtn;

	@FXML
	private TextField part4DepositFld;

	@FXML
	private Pagination pg;

	@FXML
	private TextField preparerNameFld;

	@FXML
	private TextField preparerTitleFld;

	@FXML
	private Button saAddStateBtn;

	@FXML
	private Button saRemoveStateBtn;

	@FXML
	private TextField saReductionCreditFld1;

	@FXML
	private TextField saReductionCreditFld2;

	@FXML
	private TextField saReductionCreditFld3;

	@FXML
	private TextField saReductionCreditTotalFld;

	@FXML
	private TextField saReductionRateFld1;

	@FXML
	private TextField saReductionRateFld2;

	@FXML
	private TextField saReductionRateFld3;

	@FXML
	private CheckBox saReductionStateBox1;

	@FXML
	private CheckBox saReductionStateBox2;

	@FXML
	private CheckBox saReductionStateBox3;

	@FXML
	private TextField saReductionWageFld1;

	@FXML
	private TextField saReductionWageFld2;

	@FXML
	private TextField saReductionWageFld3;

	/**
	 * States shown on the Schedule A tab; addState and removeState keep it free of
	 * case-insensitive duplicates, and it is passed to the model on every render. Package-private
	 * like part1bBox.
	 */
	@FXML
	ListView<String> saStatesList;

	@FXML
	private ComboBox<String> sastateChoice;

	@FXML
	private Button saveFormBtn;


	@FXML
	private CheckBox typeBoxa;

	@FXML
	private CheckBox typeBoxb;

	@FXML
	private CheckBox typeBoxc;

	@FXML
	private CheckBox typeBoxd;

	@FXML
	private TextField ws1aFld;

	@FXML
	private TextField ws1bFld;

	@FXML
	private TextField ws2Fld;

	@FXML
	private TextField ws3creditFld1;

	@FXML
	private TextField ws3creditFld2;

	@FXML
	private TextField ws3creditFld3;

	@FXML
	private TextField ws3creditFld4;

	@FXML
	private TextField ws3creditFld5;

	@FXML
	private TextField ws3credittotalFld;

	@FXML
	private ToggleGroup ws3Group;

	@FXML
	private RadioButton ws3noBtn;

	@FXML
	private RadioButton ws3yesBtn;

	@FXML
	private TextField ws3rateFld1;

	@FXML
	private TextField ws3rateFld2;

	@FXML
	private TextField ws3rateFld3;

	@FXML
	private TextField ws3rateFld4;

	@FXML
	private TextField ws3rateFld5;

	@FXML
	private TextField ws3stateFld1;

	@FXML
	private TextField ws3stateFld2;

	@FXML
	private TextField ws3stateFld3;

	@FXML
	private TextField ws3stateFld4;

	@FXML
	private TextField ws3stateFld5;

	@FXML
	private TextField ws3wageFld1;

	@FXML
	private TextField ws3wageFld2;

	@FXML
	private TextField ws3wageFld3;

	@FXML
	private TextField ws3wageFld4;

	@FXML
	private TextField ws3wageFld5;

	@FXML
	private TextField ws4subtotalFld;

	@FXML
	private TextField ws5aFld;

	@FXML
	private TextField ws5bFld;

	@FXML
	private TextField ws5cFld;

	@FXML
	private TextField ws5dFld;

	@FXML
	private TextField ws6Fld;

	@FXML
	private TextField ws7Fld;

	@FXML
	private Label part3line10msg;

	@FXML
	private Label part3line11msg;

	/**
	 * Stays null until bindControls runs; every listener and handler below dereferences it, so
	 * none of them may fire earlier.
	 */
	private FederalForm940Model model = null;
	/**
	 * Company data read once when the controller is constructed; supplies the default preparer
	 * name and the initial Part 1 state.
	 */
	private CompanyDao companyDao = GLB.COMPANY;

	/**
	 * Cumulative zoom applied when each preview page is drawn; zoomDocumentView multiplies it, so
	 * ratios 1.25 then 0.8 take it from 1 to 1.25 and back to 1.0.
	 */
	private float zoomFactor = 1;

	@FXML
	void initialize() {
		assert federalForm940Win != null : "fx:id=\"federalForm940Win\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert fillFormBtn != null : "fx:id=\"fillFormBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert flattenedFormBox != null : "fx:id=\"flattenedFormBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert overpaymentGroup != null : "fx:id=\"overpaymentGroup\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part12Box != null : "fx:id=\"part12Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part1bBox != null : "fx:id=\"part1bBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part1stateChoice != null : "fx:id=\"part1stateChoice\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part24aBox != null : "fx:id=\"part24aBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part24bBox != null : "fx:id=\"part24bBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part24cBox != null : "fx:id=\"part24cBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part24dBox != null : "fx:id=\"part24dBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part24eBox != null : "fx:id=\"part24eBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part309Box != null : "fx:id=\"part309Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part310Box != null : "fx:id=\"part310Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part311Box != null : "fx:id=\"part311Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part3line10msg != null : "fx:id=\"part3line10msg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part3line11msg != null : "fx:id=\"part3line11msg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert part4DepositFld != null : "fx:id=\"part4DepositFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert preparerNameFld != null : "fx:id=\"preparerNameFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert preparerTitleFld != null : "fx:id=\"preparerTitleFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert refundBtn != null : "fx:id=\"refundBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saAddStateBtn != null : "fx:id=\"saAddStateBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saRemoveStateBtn != null : "fx:id=\"saRemoveStateBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionCreditFld1 != null : "fx:id=\"saReductionCreditFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionCreditFld2 != null : "fx:id=\"saReductionCreditFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionCreditFld3 != null : "fx:id=\"saReductionCreditFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionCreditTotalFld != null : "fx:id=\"saReductionCreditTotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionRateFld1 != null : "fx:id=\"saReductionRateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionRateFld2 != null : "fx:id=\"saReductionRateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionRateFld3 != null : "fx:id=\"saReductionRateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionStateBox1 != null : "fx:id=\"saReductionStateBox1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionStateBox2 != null : "fx:id=\"saReductionStateBox2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionStateBox3 != null : "fx:id=\"saReductionStateBox3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionWageFld1 != null : "fx:id=\"saReductionWageFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionWageFld2 != null : "fx:id=\"saReductionWageFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saReductionWageFld3 != null : "fx:id=\"saReductionWageFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saStatesList != null : "fx:id=\"saStatesList\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert sastateChoice != null : "fx:id=\"sastateChoice\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert saveFormBtn != null : "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert toNextReturnBtn != null : "fx:id=\"toNextReturnBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert typeBoxa != null : "fx:id=\"typeBoxa\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert typeBoxb != null : "fx:id=\"typeBoxb\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert typeBoxc != null : "fx:id=\"typeBoxc\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert typeBoxd != null : "fx:id=\"typeBoxd\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws1aFld != null : "fx:id=\"ws1aFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws1bFld != null : "fx:id=\"ws1bFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws2Fld != null : "fx:id=\"ws2Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3Group != null : "fx:id=\"ws3Group\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3creditFld1 != null : "fx:id=\"ws3creditFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3creditFld2 != null : "fx:id=\"ws3creditFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3creditFld3 != null : "fx:id=\"ws3creditFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3creditFld4 != null : "fx:id=\"ws3creditFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3creditFld5 != null : "fx:id=\"ws3creditFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3credittotalFld != null : "fx:id=\"ws3credittotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3noBtn != null : "fx:id=\"ws3noBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3rateFld1 != null : "fx:id=\"ws3rateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3rateFld2 != null : "fx:id=\"ws3rateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3rateFld3 != null : "fx:id=\"ws3rateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3rateFld4 != null : "fx:id=\"ws3rateFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3rateFld5 != null : "fx:id=\"ws3rateFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3stateFld1 != null : "fx:id=\"ws3stateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3stateFld2 != null : "fx:id=\"ws3stateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3stateFld3 != null : "fx:id=\"ws3stateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3stateFld4 != null : "fx:id=\"ws3stateFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3stateFld5 != null : "fx:id=\"ws3stateFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3wageFld1 != null : "fx:id=\"ws3wageFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3wageFld2 != null : "fx:id=\"ws3wageFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3wageFld3 != null : "fx:id=\"ws3wageFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3wageFld4 != null : "fx:id=\"ws3wageFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3wageFld5 != null : "fx:id=\"ws3wageFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws3yesBtn != null : "fx:id=\"ws3yesBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws4subtotalFld != null : "fx:id=\"ws4subtotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws5aFld != null : "fx:id=\"ws5aFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws5bFld != null : "fx:id=\"ws5bFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws5cFld != null : "fx:id=\"ws5cFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws5dFld != null : "fx:id=\"ws5dFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws6Fld != null : "fx:id=\"ws6Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
		assert ws7Fld != null : "fx:id=\"ws7Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";

		logger.debug("preparing the UI ......");

		// The task is handed this controller; the heavy data preparation runs off the FX thread
		// while the dialog below is shown.
		final Federal940InitTask task = new Federal940InitTask(this);
		ProgressDialog pd = new ProgressDialog(task);
		pd.initStyle(StageStyle.TRANSPARENT);
		pd.setGraphic(null);
		// initStyle is called twice before the dialog is shown; the later UTILITY call is the
		// style in effect.
		pd.initStyle(StageStyle.UTILITY);
		pd.setContentText("Processing, Please Wait.....");
		pd.setTitle("Preparing Form 940 Data");
		pd.setHeaderText(null);
		// The worker thread is started before showAndWait, so the task runs while this method
		// waits for the dialog to close.
		new Thread(task).start();
		pd.showAndWait();

		logger.debug("Finished getting Form 940 data.....");

	}

	/**
	 * Each call creates a fresh model and adds another full set of listeners, then fills the
	 * worksheet, renders the first PDF and finally starts watching tab changes.
	 */
	final void bindControls() {
		// init the model and start to bind the view with the model
		model = new FederalForm940Model();

		// specify the default value
		flattenedFormBox.setSelected(true);
		// Default preparer name comes from the company contact; the title field is left as loaded
		// from FXML.
		preparerNameFld.setText(companyDao.getContactName());
		part24aBox.setSelected(model.isPart2_4a());
		part24bBox.setSelected(model.isPart2_4b());

		// checkbox for 3c and 3d that only one of them can be true
		typeBoxc.selectedProperty().addListener((obs, old, newVal) -> {
			// Checking 3c while 3d is checked fires 3d's listener with false first, which re-syncs
			// the Part 3 flags and calls refreshAll; control then returns here and clearAll runs
			// last, so the model ends up cleared.
			if (newVal == true) {
				typeBoxd.setSelected(false);
				model.clearAll();
			} else {
				// 3c has been unchecked, so refresh the entire form
				model.setPart3_9_selected(part309Box.isSelected());
				model.setPart3_10_selected(part310Box.isSelected());
				model.setPart3_11_selected(part311Box.isSelected());
				model.refreshAll();
			}
		});

		// Mirror of the 3c listener: checking 3d unchecks 3c (whose listener refreshes the model)
		// and then clears the model; unchecking 3d re-syncs Part 3 flags and refreshes.
		typeBoxd.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				typeBoxc.setSelected(false);
				model.clearAll();
			} else {
				// 3d has been unchecked, so refresh the entire form
				model.setPart3_9_selected(part309Box.isSelected());
				model.setPart3_10_selected(part310Box.isSelected());
				model.setPart3_11_selected(part311Box.isSelected());
				model.refreshAll();
			}
		});

		// init the drop down states, select the current company's state
		part1stateChoice.valueProperty().addListener((obs, old, newVal) -> {
			removeState(old);
			addState(newVal);
			if (saReductionStateBox1.getText().equals(newVal)) {
				saReductionStateBox1.setSelected(true);
				saReductionStateBox1.setDisable(true);
			} else {
				saReductionStateBox1.setDisable(false);
			}
			if (saReductionStateBox2.getText().equals(newVal)) {
				saReductionStateBox2.setSelected(true);
				saReductionStateBox2.setDisable(true);
			} else {
				saReductionStateBox2.setDisable(false);
			}
			if (saReductionStateBox3.getText().equals(newVal)) {
				saReductionStateBox3.setSelected(true);
				saReductionStateBox3.setDisable(true);
			} else {
				saReductionStateBox3.setDisable(false);
			}
		});
		// Items are added after the listener is registered, so the setValue on the next line fires
		// it once with the company's state.
		part1stateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));
		part1stateChoice.setValue(companyDao.getState());

		part309Box.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part310Box.setSelected(false);
				part311Box.setSelected(false);
			}
			model.setPart3_9_selected(newVal);
			model.calcFutaTotalAfterAdjustment();
		});
		part310Box.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part309Box.setSelected(false);
			}
			model.setPart3_10_selected(newVal);
			model.calcFutaTotalAfterAdjustment();
		});
		part311Box.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part309Box.setSelected(false);
			} else {
				saReductionStateBox1.setSelected(false);
				saReductionStateBox2.setSelected(false);
				saReductionStateBox3.setSelected(false);
			}
			model.setPart3_11_selected(newVal);
			model.calcCreditReduction();
		});
		part3line10msg.visibleProperty().bind(part310Box.selectedProperty());
		part3line11msg.visibleProperty().bind(part311Box.selectedProperty()
				.and(saReductionCreditTotalFld.textProperty().isEmpty().or(saReductionCreditTotalFld.textProperty().isEqualTo("$0.00"))));

		UiHelper.setDecimalField(part4DepositFld);
		// The value is committed only when focus leaves the field; it is parsed, stored, shown
		// again with two decimals from the model, and the Schedule A fields are refreshed.
		part4DepositFld.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setPart4_13(Utils.stringToAmount(part4DepositFld.getText()));
				part4DepositFld.setText(Utils.BigDecimalToString(model.getPart4_13(), 2));
				updateSaReductionFields();
			}
		});
		// Both radio buttons write the same flag with opposite sense, so whichever listener fires
		// last during a toggle switch, the result agrees with the selected button.
		toNextReturnBtn.selectedProperty().addListener((obs, old, newVal) -> {
			model.setPart4_refund(newVal == true ? false : true);
		});
		refundBtn.selectedProperty().addListener((obs, old, newVal) -> {
			model.setPart4_refund(newVal == true ? true : false);
		});

		// schedule A tab's fields start here:
		sastateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));
		// Remove is disabled whenever the state list is empty, so onClickRemoveStateButton only
		// runs with at least one entry.
		saRemoveStateBtn.disableProperty().bind(Bindings.isEmpty(saStatesList.getItems()));
		// Any addition or removal in the state list, including those made by addState and
		// removeState, is reported to SaStatesChangeListener.
		saStatesList.getItems().addListener(new SaStatesChangeListener(this));

		UiHelper.setDecimalField(saReductionRateFld1);
		UiHelper.setDecimalField(saReductionRateFld2);
		UiHelper.setDecimalField(saReductionRateFld3);
		saReductionWageFld1.setText(Utils.BigDecimalToString3(model.getPart2_7()));
		saReductionWageFld2.setText(Utils.BigDecimalToString3(model.getPart2_7()));
		saReductionWageFld3.setText(Utils.BigDecimalToString3(model.getPart2_7()));

		// Each rate field is editable only while its state box is checked.
		saReductionRateFld1.disableProperty().bind(saReductionStateBox1.selectedProperty().not());
		saReductionRateFld2.disableProperty().bind(saReductionStateBox2.selectedProperty().not());
		saReductionRateFld3.disableProperty().bind(saReductionStateBox3.selectedProperty().not());

		saReductionStateBox1.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part311Box.setSelected(true);
				addState(model.getCreditReductionState(0));
			} else {
				removeState(model.getCreditReductionState(0));
			}
			model.setSaReductionState1(newVal);
			model.calcCreditReduction();

			updateSaReductionFields();
		});
		// Same flow as the first box, for the model's second credit-reduction state.
		saReductionStateBox2.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part311Box.setSelected(true);
				addState(model.getCreditReductionState(1));
			} else {
				removeState(model.getCreditReductionState(1));
			}
			model.setSaReductionState2(newVal);
			model.calcCreditReduction();
			updateSaReductionFields();
		});
		// Same flow as the first box, for the model's third credit-reduction state.
		saReductionStateBox3.selectedProperty().addListener((obs, old, newVal) -> {
			if (newVal == true) {
				part311Box.setSelected(true);
				addState(model.getCreditReductionState(2));
			} else {
				removeState(model.getCreditReductionState(2));
			}
			model.setSaReductionState3(newVal);
			model.calcCreditReduction();
			updateSaReductionFields();
		});
		// On focus loss the typed rate is parsed, stored, redisplayed with two decimals, and the
		// credit reduction and its fields are recalculated in that order, so the displayed credit
		// uses the new rate.
		saReductionRateFld1.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setSaReductionRate1(Utils.stringToRate(saReductionRateFld1.getText()));
				saReductionRateFld1.setText(Utils.BigDecimalToString(model.getSaReductionRate1(), 2));
				model.calcCreditReduction();
				updateSaReductionFields();
			}
		});
		saReductionRateFld2.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setSaReductionRate2(Utils.stringToRate(saReductionRateFld2.getText()));
				saReductionRateFld2.setText(Utils.BigDecimalToString(model.getSaReductionRate2(), 2));
				model.calcCreditReduction();
				updateSaReductionFields();
			}
		});
		saReductionRateFld3.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setSaReductionRate3(Utils.stringToRate(saReductionRateFld3.getText()));
				saReductionRateFld3.setText(Utils.BigDecimalToString(model.getSaReductionRate3(), 2));
				model.calcCreditReduction();
				updateSaReductionFields();
			}
		});

		// worksheet part
		ws2Fld.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWsline2(Utils.stringToRate(ws2Fld.getText()));
				ws2Fld.setText(Utils.BigDecimalToString(model.getWsline2(), 2));
				updateWorksheetFields();
			}
		});

		// Only the yes button is watched; selecting no deselects yes through ws3Group, which fires
		// this listener with false.
		ws3yesBtn.selectedProperty().addListener((obs, old, newVal) -> {
			model.setWs3yes(newVal);
		});

		ws3rateFld1.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3rate1(Utils.stringToRate(ws3rateFld1.getText()));
				updateWorksheetFields();
			}
		});

		ws3rateFld2.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3rate2(Utils.stringToRate(ws3rateFld2.getText()));
				updateWorksheetFields();
			}
		});

		ws3rateFld3.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3rate3(Utils.stringToRate(ws3rateFld3.getText()));
				updateWorksheetFields();
			}
		});
		ws3rateFld4.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3rate4(Utils.stringToRate(ws3rateFld4.getText()));
				updateWorksheetFields();
			}
		});
		ws3rateFld5.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3rate5(Utils.stringToRate(ws3rateFld5.getText()));
				updateWorksheetFields();
			}
		});
		ws3wageFld1.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3wage1(Utils.stringToRate(ws3wageFld1.getText()));
				updateWorksheetFields();
			}
		});
		ws3wageFld2.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3wage2(Utils.stringToRate(ws3wageFld2.getText()));
				updateWorksheetFields();
			}
		});
		ws3wageFld3.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3wage3(Utils.stringToRate(ws3wageFld3.getText()));
				updateWorksheetFields();
			}
		});
		ws3wageFld4.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3wage4(Utils.stringToRate(ws3wageFld4.getText()));
				updateWorksheetFields();
			}
		});
		ws3wageFld5.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWs3wage5(Utils.stringToRate(ws3wageFld5.getText()));
				updateWorksheetFields();
			}
		});

		ws5bFld.focusedProperty().addListener((obs, old, newVal) -> {
			if (newVal == false) {
				model.setWsline5b(Utils.stringToRate(ws5bFld.getText()));
				updateWorksheetFields();
			}
		});

		// Fills the computed worksheet fields once at start; it also sets part310Box from the
		// model, which fires that box's listener if the value changes.
		updateWorksheetFields();

		// finally, generate the PDF document
		onClickFillOutFormButton(null);

		// Returning to the first tab re-renders the PDF. onClickFillOutFormButton itself selects
		// tab 0, which only fires this listener when the index actually changes: called from tab
		// 2, the form renders, switches to tab 0, and this listener renders it a second time.
		tabPane.getSelectionModel().selectedIndexProperty().addListener((obs, old, newVal) -> {
			logger.debug("selected tab index: {}", newVal);
			if (newVal != null) {
				if (newVal.intValue() == 0) {
					onClickFillOutFormButton(null);
				}
			}
		});

	}

	// some of the fields that available to the users and some are not, need to
	// refresh the Part 1, 2 and 3 data
	private void updateSaReductionFields() {
		// Pulls the recalculated per-state and total credit reductions from the model; callers
		// must have run calcCreditReduction first for these to be current.
		saReductionCreditFld1.setText(Utils.BigDecimalToString3(model.getSaCreditReduction1()));
		saReductionCreditFld2.setText(Utils.BigDecimalToString3(model.getSaCreditReduction2()));
		saReductionCreditFld3.setText(Utils.BigDecimalToString3(model.getSaCreditReduction3()));
		saReductionCreditTotalFld.setText(Utils.BigDecimalToString3(model.getSaTotalReduction()));
		part12Box.setSelected(saReductionStateBox1.isSelected() || saReductionStateBox2.isSelected() || saReductionStateBox3.isSelected());
	}

	// same, some of the fields in the worksheet that available to the users and
	// some are not, need refresh
	private void updateWorksheetFields() {
		ws1aFld.setText(Utils.BigDecimalToString3(model.getPart2_7()));
		ws1bFld.setText(Utils.BigDecimalToString3(model.getWsline1()));
		ws3creditFld1.setText(Utils.BigDecimalToString3(model.getWsline31()));
		ws3creditFld2.setText(Utils.BigDecimalToString3(model.getWsline32()));
		ws3creditFld3.setText(Utils.BigDecimalToString3(model.getWsline33()));
		ws3creditFld4.setText(Utils.BigDecimalToString3(model.getWsline34()));
		ws3creditFld5.setText(Utils.BigDecimalToString3(model.getWsline35()));
		ws3credittotalFld.setText(Utils.BigDecimalToString3(model.getWsline3total()));
		ws4subtotalFld.setText(Utils.BigDecimalToString3(model.getWsline4()));
		ws5aFld.setText(Utils.BigDecimalToString3(model.getWsline5a()));
		ws5bFld.setText(Utils.BigDecimalToString3(model.getWsline5b()));
		ws5cFld.setText(Utils.BigDecimalToString3(model.getWsline5c()));
		ws5dFld.setText(Utils.BigDecimalToString3(model.getWsline5d()));
		ws6Fld.setText(Utils.BigDecimalToString3(model.getWsline6()));
		ws7Fld.setText(Utils.BigDecimalToString3(model.getWsline7()));

		part310Box.setSelected(model.isPart3_10_selected());
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine flags, one per toolbar control as indexed by AbstractDocumentWin; the third and
		// fourth are disabled for this form.
		boolean enabledControls[] = { true, true, false, false, true, true, true, true, true };

		return enabledControls;
	}

	@FXML
	void onClickFillOutFormButton(MouseEvent event) {
		// The current document is closed before a new one is assigned below, so each render starts
		// from a fresh PDF.
		closeDocument();

		// Copies every widget that has no listener of its own into the model; the listeners have
		// already pushed the rest, so the model is complete before the PDF is built.
		model.setPart7_yourName(preparerNameFld.getText());
		model.setPart7_yourTitle(preparerTitleFld.getText());
		model.setFlattenedForm(flattenedFormBox.isSelected());

		model.setTypeOfReturna(typeBoxa.isSelected());
		model.setTypeOfReturnb(typeBoxb.isSelected());
		model.setTypeOfReturnc(typeBoxc.isSelected());
		model.setTypeOfReturnd(typeBoxd.isSelected());

		model.setPart1State(part1stateChoice.getValue());
		model.setPart1IsMultiStates(part1bBox.isSelected());
		model.setPart1IsReductionState(part12Box.isSelected());

		model.setPart2_4a(part24aBox.isSelected());
		model.setPart2_4b(part24bBox.isSelected());
		model.setPart2_4c(part24cBox.isSelected());
		model.setPart2_4d(part24dBox.isSelected());
		model.setPart2_4e(part24eBox.isSelected());

		// The Schedule A state list is handed over in its current order, including states added
		// automatically by the Part 1 and reduction-box listeners.
		model.setSUTAList(saStatesList.getItems());

		PdfFormFederal940 form = new PdfFormFederal940();
		document = form.filloutForm(model);
		// pageCount is kept for the base class and also sizes the Pagination.
		pageCount = document.numPages();
		pg.setPageCount(pageCount);

		// Pages are drawn lazily, one per Pagination request, at whatever zoomFactor holds when
		// that page is requested.
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
		initPageBox();
		logger.info("FederalForm940Win height:" + federalForm940Win.getHeight());

		// Shows the preview tab once rendering is done; see the tab listener in bindControls for
		// the extra render this can trigger.
		tabPane.getSelectionModel().select(0);
	}

	@FXML
	void onClickSaveFormButton(MouseEvent event) {
		String fileName;
		String folderName;
		String fileType = "PDF Document (*.pdf)";
		String fileExt = "*.pdf";
		String path;

		// Ensure the current form data is latest
		onClickFillOutFormButton(null);

		fileName = "F940-" + model.getYear() + ".pdf";
		// Default location is workspace / company name / Forms / Federal, created if missing so
		// the save dialog can open there.
		folderName = UserSettings.getInstance().getWorkspaceDir() + File.separator + model.getCompanyName() + File.separator + "Forms" + File.separator
				+ "Federal";
		logger.info("Saving file [" + folderName + "/" + fileName + "]");

		File targetdir = new File(folderName);
		if (!targetdir.exists()) {
			targetdir.mkdirs();
		}

		path = UiHelper.promptFileNameToSave(folderName, fileName, fileType, fileExt);

		// A null or empty path, as when the dialog is cancelled, skips this file but still goes on
		// to Schedule A and the voucher prompts.
		if (path != null) {
			if (!path.isEmpty()) {
				File file = new File(path);
				document.saveDocumentAs(file);
			}
		}

		// Schedule A, if needed
		if (model.isScheduleA()) {
			fileName = "F940SA-" + model.getYear() + ".pdf";
			folderName = UserSettings.getInstance().getWorkspaceDir() + File.separator + model.getCompanyName() + File.separator + "Forms" + File.separator
					+ "Federal";
			logger.info("Saving file [" + folderName + "/" + fileName + "]");

			File targetdir2 = new File(folderName);
			if (!targetdir2.exists()) {
				targetdir2.mkdirs();
			}

			path = UiHelper.promptFileNameToSave("Enter a file name for F940 Schedule A", folderName, fileName, "PDF Document (*.pdf)", "*.pdf");

			if (path != null) {
				if (!path.isEmpty()) {
					PdfModel sa = new PdfFormFederal940SA().filloutForm(model);
					sa.saveDocumentAs(new File(path));
					sa.closeDocument();
				}
			}
		} // ... Schedule A generated

		// Payment Voucher, if needed
		if (model.getPart4_14().compareTo(Consts.ZeroDollar) > 0) {
			fileName = "F940-V-" + model.getYear() + ".pdf";
			folderName = UserSettings.getInstance().getWorkspaceDir() + File.separator + model.getCompanyName() + File.separator + "Forms" + File.separator
					+ "Federal";
			logger.info("Saving file [" + folderName + "/" + fileName + "]");

			File targetdir3 = new File(folderName);
			if (!targetdir3.exists()) {
				targetdir3.mkdirs();
			}

			path = UiHelper.promptFileNameToSave("Enter a file name for F940 Payment Voucher", folderName, fileName, "PDF Document (*.pdf)", "*.pdf");

			if (path != null) {
				if (!path.isEmpty()) {
					PdfModel sa = new PdfFormFederal940Voucher().filloutForm(model);
					sa.saveDocumentAs(new File(path));
					sa.closeDocument();
				}
			}
		} // ... Payment Voucher generated

	}

	@FXML
	void onClickAddStateButton(MouseEvent event) {
		// Adds the state picked on the Schedule A tab; an empty choice or one already listed
		// leaves the list unchanged.
		addState(sastateChoice.getValue());
	}

	/**
	 * Ignores empty names and appends only when no existing entry matches case-insensitively; with
	 * the list holding "CA", adding "ca" finds a match and nothing changes.
	 */
	private void addState(String state) { // prevent duplicates!
		List<String> states = saStatesList.getItems();

		if (Utils.isEmpty(state)) {
			return;
		}
		// An empty list cannot hold a duplicate, so the state is added without scanning.
		if (Utils.isEmpty(states)) {
			states.add(state);
		} else {
			boolean found = false;
			for (String s : states) {
				if (state.equalsIgnoreCase(s)) {
					found = true;
					break;
				}
			}
			if (!found) {
				states.add(state);
			}
		}
	} // addState()

	/**
	 * Removes the first entry that matches case-insensitively and does nothing for an empty name
	 * or empty list.
	 */
	private void removeState(String removeMe) {
		List<String> states = saStatesList.getItems();
		if (Utils.isEmpty(removeMe) || Utils.isEmpty(states)) {
			return;
		}
		for (String state : states) {
			if (removeMe.equalsIgnoreCase(state)) {
				states.remove(state);
				// The loop must stop right after removing, because continuing a for-each over a
				// list that was just modified would throw ConcurrentModificationException.
				break;
			}
		}
	} // removeState()

	@FXML
	void onClickRemoveStateButton(MouseEvent event) {
		// Unchecking a matching reduction box fires its listener, which already removes that state
		// from the list; the removeState call afterwards then removes whatever still matches, or
		// nothing.
		int selected = saStatesList.getSelectionModel().getSelectedIndex();
		if (selected >= 0) {
			String removeMe = saStatesList.getItems().get(selected);
			if (saReductionStateBox1.getText().equals(removeMe)) {
				saReductionStateBox1.setSelected(false);
			}
			if (saReductionStateBox2.getText().equals(removeMe)) {
				saReductionStateBox2.setSelected(false);
			}
			if (saReductionStateBox3.getText().equals(removeMe)) {
				saReductionStateBox3.setSelected(false);
			}
			removeState(removeMe);
		}
	}

	@Override
	public void zoomDocumentView(float zoomRatio) {
		// A missing document or a zero or negative ratio leaves the zoom unchanged.
		if (document == null || zoomRatio <= 0) {
			return;
		}
		zoomFactor *= zoomRatio;

		// Replacing the page factory makes the Pagination rebuild the visible page at the new
		// zoomFactor.
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));

	} // zoomDocumentView()

	@Override
	public void exportPdfDocument() {
		// Export follows the full save flow, including the re-render and every file prompt.
		onClickSaveFormButton(null);
	}

} // FormFederal940Controller class
