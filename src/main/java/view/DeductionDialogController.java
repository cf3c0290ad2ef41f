/*
 * Drives a JavaFX dialog that creates or edits a company deduction category together with the
 * taxes it is exempt from. initDialog needs the injected pane to already sit in a window, because
 * it sets the window title through getScene().getWindow(). It picks add or update mode from its
 * argument, builds one exemption row per entry of GLB.TAXES, binds the Finish button and fills the
 * form. saveChanges later copies the form back into the same deduction object, writes it through
 * DbService, then writes or deletes one exemption record per row. The fields deductionCategory and
 * taxExemptionModels carry the state between these two calls.
 */
package view;

import base.Consts;
import base.DeductionMethod;
import base.PaidBy;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyDeductionTaxExemptionDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import model.CompanyDeductionTaxExemptionModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class DeductionDialogController implements IEditDialog {

	/**
	 * Used only to report an argument of unknown type passed to initDialog.
	 */
	private static Logger logger = LogManager.getLogger(DeductionDialogController.class);

	@FXML // ResourceBundle that was given to the FXMLLoader
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="deductionDialogPane"
	private DialogPane deductionDialogPane; // Value injected by FXMLLoader

	@FXML // fx:id="title"
	private TextField title; // Value injected by FXMLLoader

	@FXML // fx:id="abbreviation"
	private TextField abbreviation; // Value injected by FXMLLoader

	@FXML // fx:id="typeChoice"
	private ChoiceBox<String> typeChoice; // Value injected by FXMLLoader

	@FXML // fx:id="paidByChoice"
	private ChoiceBox<String> paidByChoice; // Value injected by FXMLLoader

	@FXML // fx:id="inactive"
	private CheckBox inactive; // Value injected by FXMLLoader

	@FXML // fx:id="rateQ1"
	private TextField rateQ1; // Value injected by FXMLLoader

	@FXML // fx:id="rateQ2"
	private TextField rateQ2; // Value injected by FXMLLoader

	@FXML // fx:id="rateQ3"
	private TextField rateQ3; // Value injected by FXMLLoader

	@FXML // fx:id="rateQ4"
	private TextField rateQ4; // Value injected by FXMLLoader

	@FXML // fx:id="maxAmount"
	private TextField maxAmount; // Value injected by FXMLLoader

	@FXML // fx:id="w2Box10"
	private CheckBox w2Box10; // Value injected by FXMLLoader

	@FXML // fx:id="w2Box12"
	private CheckBox w2Box12; // Value injected by FXMLLoader

	@FXML // fx:id="w2Box14"
	private CheckBox w2Box14; // Value injected by FXMLLoader

	@FXML // fx:id="deductionExemptionTable"
	private TableView<CompanyDeductionTaxExemptionModel> deductionExemptionTable; // Value injected by FXMLLoader

	@FXML // fx:id="selCol"
	private TableColumn<CompanyDeductionTaxExemptionModel, Boolean> selCol; // Value injected by FXMLLoader

	@FXML // fx:id="titleCol"
	private TableColumn<CompanyDeductionTaxExemptionModel, String> titleCol; // Value injected by FXMLLoader

	/**
	 * Deduction being edited: either a new object built here or the caller's object, which
	 * saveChanges then mutates in place.
	 */
	private CompanyDeductionCategoryDao deductionCategory;
	/**
	 * Stored exemptions for this deduction, loaded only in update mode; it stays null in add mode.
	 */
	private List<CompanyDeductionTaxExemptionDao> deductionExemptions = null;
	/**
	 * One row per tax, in GLB.TAXES order; the table gets a new list holding these same row
	 * objects, so ticks made in the table are seen when saveChanges walks this list.
	 */
	private List<CompanyDeductionTaxExemptionModel> taxExemptionModels = null;

	// Init the dialog
	@FXML
	void initialize() {
		// These checks run only when the JVM has assertions enabled.
		assert deductionDialogPane != null : "fx:id=\"deductionDialogPane\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert abbreviation != null : "fx:id=\"abbreviation\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert typeChoice != null : "fx:id=\"typeChoice\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert paidByChoice != null : "fx:id=\"paidByChoice\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ1 != null : "fx:id=\"rateQ1\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ2 != null : "fx:id=\"rateQ2\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ3 != null : "fx:id=\"rateQ3\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ4 != null : "fx:id=\"rateQ4\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert maxAmount != null : "fx:id=\"maxAmount\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box10 != null : "fx:id=\"w2Box10\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box12 != null : "fx:id=\"w2Box12\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box14 != null : "fx:id=\"w2Box14\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert deductionExemptionTable != null : "fx:id=\"deductionExemptionTable\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert selCol != null : "fx:id=\"selCol\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert titleCol != null : "fx:id=\"titleCol\" was not injected: check your FXML file 'DeductionDialog.fxml'.";

	}

	@Override
	public void initDialog(Object model) {

		// A null model means add mode; the quarterly values are set to zero so the toString calls
		// that fill the rate fields below have a value to print.
		if (model == null) {
			this.deductionCategory = new CompanyDeductionCategoryDao();
			// Fresh id is assigned up front so each exemption row can carry it before anything is
			// saved.
			this.deductionCategory.setDeductionId(GLB.getNewDeductionId());
			this.deductionCategory.setIsDeductionActive(true);
			this.deductionCategory.setIsUsedOnW2Box10(false);
			this.deductionCategory.setIsUsedOnW2Box12(false);
			this.deductionCategory.setIsUsedOnW2Box14(false);
			this.deductionCategory.setValueQuat1(Consts.Zero);
			this.deductionCategory.setValueQuat2(Consts.Zero);
			this.deductionCategory.setValueQuat3(Consts.Zero);
			this.deductionCategory.setValueQuat4(Consts.Zero);

			// No stored exemptions exist yet, so every row comes from the two-argument
			// constructor.
			taxExemptionModels = new ArrayList<>();
			for (CompanyTaxCategoryDao taxCategory : GLB.TAXES) {
				CompanyDeductionTaxExemptionModel ttcm = new CompanyDeductionTaxExemptionModel(
						this.deductionCategory.getDeductionId(), taxCategory);
				taxExemptionModels.add(ttcm);
			}
			((Stage) deductionDialogPane.getScene().getWindow()).setTitle("Add New Deduction Item");

		} else if (model instanceof CompanyDeductionCategoryDao) {
			// Update mode: the caller's object is edited directly, so the caller sees saved
			// changes through its own reference.
			this.deductionCategory = (CompanyDeductionCategoryDao) model;
			deductionExemptions = DbService.getInstance().findDeductionExemptionList(
					"query_DeductionTaxExemption_by_deduction", this.deductionCategory.getDeductionId());
			taxExemptionModels = new ArrayList<>();
			for (CompanyTaxCategoryDao taxCategory : GLB.TAXES) {
				Integer dedId = this.deductionCategory.getDeductionId();
				CompanyDeductionTaxExemptionModel ttcm = null;
				// Each tax looks for a stored exemption matching both deduction id and tax id; the
				// first hit wraps that stored record and is ticked. Example: stored exemptions for
				// tax ids 3 and 7 tick exactly the rows for taxes 3 and 7.
				if (deductionExemptions != null) {
					for (CompanyDeductionTaxExemptionDao ex : deductionExemptions) {
						if (ex.getDeductionId().intValue() == dedId.intValue()
								&& ex.getTaxId().intValue() == taxCategory.getTaxId().intValue()) {
							ttcm = new CompanyDeductionTaxExemptionModel(ex, "", taxCategory.getTaxTitle());
							ttcm.setSelected(true);
							break;
						}
					}
					// No stored exemption names this tax, so the row starts from the deduction id
					// and tax alone.
					if (ttcm == null) {
						ttcm = new CompanyDeductionTaxExemptionModel(dedId, taxCategory);
					}
				} else {
					ttcm = new CompanyDeductionTaxExemptionModel(dedId, taxCategory);
				}
				taxExemptionModels.add(ttcm);
			}
			((Stage) deductionDialogPane.getScene().getWindow()).setTitle("Update Deduction Item");
		} else {
			// Returning here skips the button binding and form filling, leaving the dialog empty
			// and Finish unbound.
			logger.error("invalud model object:" + model);
			return;
		}

		// Assumes the pane declares a FINISH button type; the cast and calls below need it to
		// exist. Turning off default-button status keeps Enter from submitting the dialog.
		Button finishBtn = (Button) deductionDialogPane.lookupButton(ButtonType.FINISH);
		finishBtn.setDefaultButton(false);
		// Finish stays disabled until the title has text and both choices hold a value;
		// abbreviation, rates and maximum are optional.
		finishBtn.disableProperty().bind(title.textProperty().isEmpty().or(typeChoice.valueProperty().isNull())
				.or(paidByChoice.valueProperty().isNull()));

		// Items are appended on each call, so initDialog is meant to run once per dialog instance.
		typeChoice.getItems().addAll(DeductionMethod.dispName);
		paidByChoice.getItems().addAll(PaidBy.dispName);

		// The cell shows the row's own selected property, so a checkbox click changes the model
		// that saveChanges reads.
		selCol.setCellValueFactory(cdf -> cdf.getValue().isSelected());
		selCol.setCellFactory(CheckBoxTableCell.forTableColumn(selCol));
		selCol.setEditable(true);
		selCol.setSortable(false);
		// PropertyValueFactory finds the taxTitle property on each row by reflection.
		titleCol.setCellValueFactory(new PropertyValueFactory<CompanyDeductionTaxExemptionModel, String>("taxTitle"));

		UiHelper.setRequired(title);
		UiHelper.setRequired(typeChoice);
		UiHelper.setRequired(paidByChoice);
		UiHelper.setDecimalField(rateQ1);
		UiHelper.setDecimalField(rateQ2);
		UiHelper.setDecimalField(rateQ3);
		UiHelper.setDecimalField(rateQ4);
		UiHelper.setDecimalField(maxAmount);

		title.setText(deductionCategory.getDeductionTitle());
		abbreviation.setText(deductionCategory.getAbbreviation());
		typeChoice.setValue(deductionCategory.getDeductionMethod());
		paidByChoice.setValue(deductionCategory.getPaidBy());
		// The form shows "inactive" while the model keeps "active", so the flag is inverted here
		// and inverted back in saveChanges.
		inactive.setSelected(!deductionCategory.getIsDeductionActive());
		rateQ1.setText(deductionCategory.getValueQuat1().toString());
		rateQ2.setText(deductionCategory.getValueQuat2().toString());
		rateQ3.setText(deductionCategory.getValueQuat3().toString());
		rateQ4.setText(deductionCategory.getValueQuat4().toString());
		// The cutoff is kept as text, unlike the quarterly values, which are decimals.
		maxAmount.setText(deductionCategory.getCutoff());
		w2Box10.setSelected(deductionCategory.getIsUsedOnW2Box10());
		w2Box12.setSelected(deductionCategory.getIsUsedOnW2Box12());
		w2Box14.setSelected(deductionCategory.getIsUsedOnW2Box14());

		deductionExemptionTable.setItems(FXCollections.observableArrayList(taxExemptionModels));

		// Deferred so focus is requested after the dialog is laid out and shown.
		Platform.runLater(() -> title.requestFocus());

	}

	@Override
	public void saveChanges() {
		// Relies on a successful initDialog; after the unknown-type return deductionCategory is
		// still null.
		deductionCategory.setDeductionTitle(title.getText());
		deductionCategory.setAbbreviation(abbreviation.getText());
		deductionCategory.setDeductionMethod(typeChoice.getValue());
		deductionCategory.setPaidBy(paidByChoice.getValue());
		deductionCategory.setIsDeductionActive(!inactive.isSelected());
		// Quarterly rate text is turned back into decimals through Utils.stringToBigDecimal.
		deductionCategory.setValueQuat1(Utils.stringToBigDecimal(rateQ1.getText()));
		deductionCategory.setValueQuat2(Utils.stringToBigDecimal(rateQ2.getText()));
		deductionCategory.setValueQuat3(Utils.stringToBigDecimal(rateQ3.getText()));
		deductionCategory.setValueQuat4(Utils.stringToBigDecimal(rateQ4.getText()));
		deductionCategory.setCutoff(maxAmount.getText());
		deductionCategory.setIsUsedOnW2Box10(w2Box10.isSelected());
		deductionCategory.setIsUsedOnW2Box12(w2Box12.isSelected());
		deductionCategory.setIsUsedOnW2Box14(w2Box14.isSelected());

		// The deduction record is written before its exemptions.
		DbService.getInstance().updateRecord(deductionCategory);

		// Every row is acted on: ticked rows are written, unticked ones deleted, so the stored
		// exemptions follow the ticks in the table.
		for (CompanyDeductionTaxExemptionModel ttcm : taxExemptionModels) {
			if (ttcm.isSelected().get())
				DbService.getInstance().updateRecord(ttcm.getDao());
			else
				DbService.getInstance().deleteRecord(ttcm.getDao());

		}
	}

}
