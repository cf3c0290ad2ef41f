/*
 * Edits one company pay type together with the taxes and deductions marked as applying to it.
 * initialize sets up the form and the check box tables. initDialog must come after the pane sits
 * in a window, because it sets the Stage title. It either loads an existing pay type and checks
 * the taxes and deductions that have stored exemption records, or creates a new pay type with a
 * fresh id and everything unchecked. It builds one row per entry in GLB.TAXES and GLB.DEDUCTIONS.
 * saveChanges writes the form back, then updates each checked exemption and deletes each unchecked
 * one, with an alert per group when DbService reports a message.
 */
package view;

import base.PayTypeEnum;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyPayTypeDeductionExemptionDao;
import dbaccess.CompanyPayTypeTaxExemptionDao;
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

import model.CompanyPayTypeDeductionExemptionModel;
import model.CompanyPayTypeTaxExemptionModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PayTypeDialogController implements IEditDialog {

    private static Logger logger = LogManager.getLogger(PayTypeDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane payTypeDialogPane;

	@FXML
	private TextField title;

	@FXML
	private TextField abbreviation;

	@FXML
	private ChoiceBox<String> typeChoice;

	@FXML
	private CheckBox inactive;

	@FXML
	private TextField w2Box12;

	@FXML
	private TextField w2Box14;

	@FXML
	private CheckBox reportedTips;

	@FXML
	private CheckBox omitFromNetPay;

	@FXML
	private TableView<CompanyPayTypeTaxExemptionModel> taxAppliedTable;

	@FXML
	private TableColumn<CompanyPayTypeTaxExemptionModel, Boolean> taxSelCol;

	@FXML
	private TableColumn<CompanyPayTypeTaxExemptionModel, String> taxTitleCol;

	@FXML
	private TableView<CompanyPayTypeDeductionExemptionModel> deductionAppliedTable;

	@FXML
	private TableColumn<CompanyPayTypeDeductionExemptionModel, Boolean> deductionSelCol;

	@FXML
	private TableColumn<CompanyPayTypeDeductionExemptionModel, String> deductionTitleCol;

	/**
	 * The record being edited. initDialog sets it, and saveChanges writes the form values into it
	 * before insert or update.
	 */
	private CompanyPayTypeDao payType;
	
	/**
	 * Exemption records already stored for an existing pay type. They stay null for a new pay
	 * type, where no lookup is made.
	 */
	private List<CompanyPayTypeTaxExemptionDao> taxExemptionDaos = null;
	/**
	 * Holds one model per GLB.TAXES entry, in that order. The table gets a copy of this list with
	 * the same model objects, so check box changes made in the table are what saveChanges reads
	 * here.
	 */
	private List<CompanyPayTypeTaxExemptionModel> taxExemptionModels = null;
	private List<CompanyPayTypeDeductionExemptionDao> deductionExemptionDaos = null;
	private List<CompanyPayTypeDeductionExemptionModel> deductionExemptionModels = null;
	
	/**
	 * Set only for a null model in initDialog. It makes saveChanges insert instead of update.
	 */
	private boolean isNew = false;

	@FXML
	void initialize() {
		assert payTypeDialogPane != null
				: "fx:id=\"payTypeDialogPane\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert abbreviation != null
				: "fx:id=\"abbreviation\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert typeChoice != null : "fx:id=\"typeChoice\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert w2Box12 != null : "fx:id=\"w2Box12\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert w2Box14 != null : "fx:id=\"w2Box14\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert reportedTips != null
				: "fx:id=\"reportedTips\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert omitFromNetPay != null
				: "fx:id=\"omitFromNetPay\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert taxAppliedTable != null
				: "fx:id=\"taxAppliedTable\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert taxSelCol != null : "fx:id=\"taxSelCol\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert taxTitleCol != null
				: "fx:id=\"taxTitleCol\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert deductionAppliedTable != null
				: "fx:id=\"deductionAppliedTable\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert deductionSelCol != null
				: "fx:id=\"deductionSelCol\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";
		assert deductionTitleCol != null
				: "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'PayTypeDialog.fxml'.";

		// The FINISH button acts as OK. It is not the default button, so pressing Enter in a text
		// field does not save the dialog.
		Button okButton = (Button) payTypeDialogPane.lookupButton(ButtonType.FINISH);
		okButton.setDefaultButton(false);

		// The chosen display name is stored unchanged as the pay type's rate type.
		typeChoice.getItems().addAll(PayTypeEnum.dispName);

		// need add column for check box
		taxSelCol.setCellValueFactory(features -> {
			final CompanyPayTypeTaxExemptionModel tax = features.getValue();
			return tax.isSelected();
		});

		taxSelCol.setCellFactory(CheckBoxTableCell.forTableColumn(taxSelCol));
		taxSelCol.setEditable(true);
		// Sorting is turned off for the check box column.
		taxSelCol.setSortable(false);
		taxTitleCol.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));

		// need add column for check box
		deductionSelCol.setCellValueFactory(features -> {
			final CompanyPayTypeDeductionExemptionModel ded = features.getValue();
			return ded.isSelected();
		});
		deductionSelCol.setCellFactory(CheckBoxTableCell.forTableColumn(deductionSelCol));
		deductionSelCol.setEditable(true);
		deductionSelCol.setSortable(false);
		deductionTitleCol.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));

		UiHelper.setRequired(title);
		UiHelper.setRequired(abbreviation);
		UiHelper.setRequired(typeChoice);

		// OK stays disabled while title or abbreviation is empty or no type is chosen. For
		// example, title "Overtime" with an empty abbreviation keeps it disabled until the
		// abbreviation is typed.
		okButton.disableProperty()
		.bind(title.textProperty().isEmpty().or(abbreviation.textProperty().isEmpty().or(typeChoice.valueProperty().isNull())));
	}

	@Override
	public void initDialog(Object model) {
		if (model instanceof CompanyPayTypeDao) {
			payType = (CompanyPayTypeDao) model;
			// handle the payType epdit or add separately
			// load the required tax and deductuion list;
			taxExemptionDaos = DbService.getInstance().findPayTypeTaxExemptionList("query_CompanyPayTypeTaxExemptionDao_by_payType", payType.getPayTypeId());
			
			taxExemptionModels = new ArrayList<>();
			
			// For each known tax, the loaded records are searched for one with the same pay type
			// id and tax id. A match is wrapped and checked, and no match gives a new unchecked
			// model. For example, with taxes A, B and C and one stored record for B, only B is
			// shown ticked.
			for(CompanyTaxCategoryDao tax: GLB.TAXES) {

				Integer payTypeId = payType.getPayTypeId();
				
				CompanyPayTypeTaxExemptionDao taxExempt = null;
				CompanyPayTypeTaxExemptionModel model1 = null;
				
				// A null lookup result is handled the same way as finding no match for any tax.
				if(taxExemptionDaos != null) {
					for(CompanyPayTypeTaxExemptionDao tex: taxExemptionDaos) {
						// Comparing intValue() avoids Integer reference comparison, which could
						// fail for equal ids outside the boxed-value cache.
						if(tex.getPayTypeId().intValue() == payTypeId.intValue() && tex.getTaxId().intValue() == tax.getTaxId().intValue()) {
							taxExempt = tex;
							model1 = new CompanyPayTypeTaxExemptionModel(taxExempt, "", tax.getTaxTitle());
							
							model1.setSelected(Boolean.TRUE);
							break;
						}
					}
					
					if(model1 == null) {
						model1 = new CompanyPayTypeTaxExemptionModel(payTypeId.intValue(), tax);
					}
				}else {
					model1 = new CompanyPayTypeTaxExemptionModel(payTypeId.intValue(), tax);
				}
				
				taxExemptionModels.add(model1);
			}
			
			// Deductions follow the same match-or-create rule as taxes, keyed by deduction id.
			deductionExemptionDaos = DbService.getInstance().findPayTypeDeductionList(payType.getPayTypeId()); 
			deductionExemptionModels = new ArrayList<>();
			
			for(CompanyDeductionCategoryDao ded: GLB.DEDUCTIONS) {
				Integer payTypeId = payType.getPayTypeId();

				CompanyPayTypeDeductionExemptionDao dedExempt = null;
				CompanyPayTypeDeductionExemptionModel model1 = null;

				if(deductionExemptionDaos != null) {
					for(CompanyPayTypeDeductionExemptionDao ex: deductionExemptionDaos) {

						if(ex.getPayTypeId().intValue() == payTypeId.intValue() && ex.getDeductionId().intValue() == ded.getDeductionId().intValue()) {
							dedExempt = ex;
							
							model1 = new CompanyPayTypeDeductionExemptionModel(dedExempt, ded.getDeductionTitle());
							model1.setSelected(Boolean.TRUE);
							
							break;
						}
					}
					
					if(model1 == null) {
						model1 = new CompanyPayTypeDeductionExemptionModel(payTypeId.intValue(), ded);
					}
				}else {
					model1 = new CompanyPayTypeDeductionExemptionModel(payTypeId.intValue(), ded);
				}
				
				deductionExemptionModels.add(model1);			
			}

			((Stage) payTypeDialogPane.getScene().getWindow()).setTitle("Update Pay Type Item");
		} else if (model == null) {
			// The new id is taken before anything is saved, so every exemption model built below
			// carries the same id as the record saveChanges will insert.
			isNew = true;

			payType = new CompanyPayTypeDao();
			payType.setPayTypeId(GLB.getNewPayTypeId());

			// added tex and deduct exeptions
			taxExemptionModels = new ArrayList<>();			
			for(CompanyTaxCategoryDao tax: GLB.TAXES) {
				CompanyPayTypeTaxExemptionModel model2;
				model2 = new CompanyPayTypeTaxExemptionModel(payType.getPayTypeId().intValue(), tax);
				// New pay types start with no tax or deduction applied.
				model2.setSelected(Boolean.FALSE);
				
				taxExemptionModels.add(model2);			
			}
			
			
			deductionExemptionModels = new ArrayList<>();
			
			for(CompanyDeductionCategoryDao ded: GLB.DEDUCTIONS) {
				CompanyPayTypeDeductionExemptionModel model2;
				model2 = new CompanyPayTypeDeductionExemptionModel(payType.getPayTypeId().intValue(), ded);
				model2.setSelected(Boolean.FALSE);
				
				deductionExemptionModels.add(model2);			
			}
			
			((Stage) payTypeDialogPane.getScene().getWindow()).setTitle("Add New Pay Type Item");
		} else {
			logger.error("invalud model object:" + model);
		}

		// Runs after either branch and copies payType into the form controls.
		title.setText(payType.getPayTypeName());
		abbreviation.setText(payType.getPayTypeAbbreviation());
		typeChoice.setValue(payType.getRateType());
		// The form shows an inactive flag, which is the inverse of the stored active flag.
		inactive.setSelected(!payType.getIsPayTypeActive());
		reportedTips.setSelected(payType.getIsReportedTips());
		w2Box12.setText(payType.getPayTypeW2Code());
		w2Box14.setText(payType.getPayTypeW2Box14Code());

		// A null omitted-from-net-pay value is shown as unchecked.
		omitFromNetPay.setSelected(payType.getIsOmittedFromNetPay() != null && payType.getIsOmittedFromNetPay() ? true : false);
		
		taxAppliedTable.setItems(FXCollections.observableArrayList(taxExemptionModels));
		deductionAppliedTable.setItems(FXCollections.observableArrayList(deductionExemptionModels));
		
		// Focus is requested on a later pulse so the request lands after the dialog has been
		// shown.
		Platform.runLater( () -> title.requestFocus());
	}

	
	@Override
	public void saveChanges() {
		payType.setPayTypeName(title.getText());
		payType.setPayTypeAbbreviation(abbreviation.getText());
		payType.setRateType(typeChoice.getValue());
		payType.setPayTypeW2Code(w2Box12.getText());
		payType.setPayTypeW2Box14Code(w2Box14.getText());

		// This is inverted back from the inactive check box to the stored active flag.
		payType.setIsPayTypeActive(!inactive.isSelected());
		payType.setIsReportedTips(reportedTips.isSelected());

		payType.setIsOmittedFromNetPay(omitFromNetPay.isSelected());
		
		if(isNew) {
			DbService.getInstance().insertRecord(payType);
		} else {
			DbService.getInstance().updateRecord(payType);
		}
		
		// A non-empty DbService message after the call is treated as a save error.
		String msg = DbService.getMsg();

		if (!msg.isEmpty()) {
			UiService.alert("Error Saving Pay Type Record", msg);
		}
		
		
		// Only the first non-empty DbService message among the deduction saves is kept and shown.
		msg = "";
		for (CompanyPayTypeDeductionExemptionModel model: deductionExemptionModels) {
			// A checked row is written with updateRecord, and an unchecked row has its record
			// removed with deleteRecord.
			if(model.isSelected().get()) {
				DbService.getInstance().updateRecord(model.getDao());
			}else {
				DbService.getInstance().deleteRecord(model.getDao());
			}
			
			//required check msg
			if(msg.isEmpty()) {
				msg = DbService.getMsg();
			}
		}

		if (!msg.isEmpty()) {
			UiService.alert("Error Saving Pay Type Deduction Exemption Record", msg);
		}
		
		msg = "";
		// Tax exemptions follow the same rule as deductions, with their own alert carrying the
		// first message found.
		for (CompanyPayTypeTaxExemptionModel model: taxExemptionModels) {
			if(model.isSelected().get()) {
				DbService.getInstance().updateRecord(model.getDao());
			}else {
				DbService.getInstance().deleteRecord(model.getDao());
			}
			
			if(msg.isEmpty()) {
				msg = DbService.getMsg();
			}
		}
		
		if(!msg.isEmpty()) {
			UiService.alert("Error Saving Pay Type Tax Exemption Record", msg);
		}
	}
}
