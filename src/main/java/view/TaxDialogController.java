/*
 * Edits one tax category in a JavaFX dialog and writes it, with its pay-type and deduction
 * exemption rows, through DbService. The FXML loader calls initialize first, which wires the
 * controls, the four finish-button bindings and a listener on the tax-method choice. initDialog
 * runs next, with either an existing CompanyTaxCategoryDao or null for a new tax, and fills the
 * form and both checkbox tables from that record and the global lists in GLB. saveChanges copies
 * the form back into the same record, keeps the quarter values that fit the chosen method, and
 * then stores or removes each exemption row according to its checkbox.
 */
package view;

import base.Consts;
import base.PaidBy;
import base.TaxMethod;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyDeductionTaxExemptionDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyPayTypeTaxExemptionDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import model.CompanyDeductionTaxExemptionModel;
import model.CompanyPayTypeTaxExemptionModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class TaxDialogController implements IEditDialog {
	
	private static Logger logger = LogManager.getLogger(TaxDialogController.class);
	
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane taxDialogPane;

    @FXML
    TextField title;

    @FXML
    private TextField abbreviation;

    @FXML
    private TextField wageBase;

    @FXML
    private TextField maxAmount;

    /**
     * Items come from TaxMethod.dispName, so a selected index is a position in that array; the
     * listener in initialize and the switch in saveChanges both branch on that index.
     */
    @FXML
    ChoiceBox<String> typeChoice;

    @FXML
    ChoiceBox<String> paidByChoice;

    @FXML
    private CheckBox inactive;

    @FXML
    private TextField w2Box12;

    @FXML
    private TextField w2Box14;

    @FXML
    private CheckBox w2Box19;

    @FXML
    TextField rateQ1;

    @FXML
    TextField rateQ2;

    @FXML
    TextField rateQ3;

    @FXML
    TextField rateQ4;

    /**
     * Holds a fixed amount or a rate, depending on the method; the listener relabels it to match,
     * and saveChanges stores it in the Q1 value.
     */
    @FXML
    TextField amount;

    /**
     * Lists GLB.TAXES; used only by the method that takes its rate from another tax.
     */
    @FXML
    ChoiceBox<CompanyTaxCategoryDao> percentageChoice;

    @FXML
    private Label amtLabel;

    @FXML
    private TableView<CompanyPayTypeTaxExemptionModel> payTaxableTable;

    @FXML
    private TableColumn<CompanyPayTypeTaxExemptionModel, Boolean> paySelCol;

    @FXML
    private TableColumn<CompanyPayTypeTaxExemptionModel,String> payTypeNameCol;    

    @FXML
    private TableView<CompanyDeductionTaxExemptionModel> deductionExemptedTable;

    @FXML
    private TableColumn<CompanyDeductionTaxExemptionModel,Boolean> deductionSelCol;

    @FXML
    private TableColumn<CompanyDeductionTaxExemptionModel,String> deductionTitleCol;    
    
    /**
     * Looked up from the pane in initialize; its disable property is always bound to one of the
     * four bindings below.
     */
    private Button finishButton = null;
    
	/**
	 * One binding for each input mode; the method listener binds the finish button to the one that
	 * matches the fields in use.
	 */
	private TaxDialogRatesBinding rateBinding;
	private TaxDialogAmountBinding amountBinding;
	private TaxDialogBaseBinding  noInputBinding;
	private TaxFormIncompleteBinding  percentageBinding;
    
	/**
	 * The record being edited, or a new one built in initDialog; saveChanges writes the form into
	 * this same object.
	 */
	private CompanyTaxCategoryDao taxCategory;
	/**
	 * Also used to resolve a stored percentage-of-tax id as a 1-based position in this list.
	 */
	List<CompanyTaxCategoryDao> taxCategories = null; 
	/**
	 * Rows loaded for an existing tax only; they stay null when a new tax is created.
	 */
	private List<CompanyPayTypeTaxExemptionDao> payTypeExemptions=null;
	/**
	 * Holds exactly one model per entry of GLB.PAYTYPES, in that order; the table shows these same
	 * objects, and saveChanges reads them back.
	 */
	private List<CompanyPayTypeTaxExemptionModel> payTypeModels=null;
	private List<CompanyDeductionTaxExemptionDao> deductionExemptions=null;
	private List<CompanyDeductionTaxExemptionModel> deductionModels=null;
	/**
	 * Decides between insertRecord and updateRecord in saveChanges.
	 */
	private boolean isNewTax = false;
	

    @FXML
    void initialize() {
        // These checks run only when assertions are enabled; they catch fx:id mismatches between
        // this class and the FXML.
        assert taxDialogPane != null : "fx:id=\"taxDialogPane\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert abbreviation != null : "fx:id=\"abbreviation\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert wageBase != null : "fx:id=\"wageBase\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert maxAmount != null : "fx:id=\"maxAmount\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert typeChoice != null : "fx:id=\"typeChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert paidByChoice != null : "fx:id=\"paidByChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box12 != null : "fx:id=\"w2Box12\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box14 != null : "fx:id=\"w2Box14\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box19 != null : "fx:id=\"w2Box19\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ1 != null : "fx:id=\"rateQ1\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ2 != null : "fx:id=\"rateQ2\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ3 != null : "fx:id=\"rateQ3\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ4 != null : "fx:id=\"rateQ4\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert amount != null : "fx:id=\"amount\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert percentageChoice != null : "fx:id=\"percentageChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert amtLabel != null : "fx:id=\"amtLabel\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert payTaxableTable != null : "fx:id=\"payTaxableTable\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert paySelCol != null : "fx:id=\"paySelCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionExemptedTable != null : "fx:id=\"deductionExemptedTable\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionSelCol != null : "fx:id=\"deductionSelCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";

        final TaxDialogController controller = this;
        // The pane must declare a FINISH button type or this lookup yields null. Turning off the
        // default flag stops Enter in a text field from firing Finish.
        controller.finishButton = (Button)controller.taxDialogPane.lookupButton(ButtonType.FINISH);
        controller.finishButton.setDefaultButton(false);        
        
        controller.paidByChoice.getItems().addAll(PaidBy.dispName);
        controller.typeChoice.getItems().addAll(TaxMethod.dispName);
        
        // The listener reads the four bindings, which initialize creates only at its end. That
        // works because the index changes only later, when initDialog sets the type. Binding the
        // finish button again replaces its previous JavaFX binding, so only the last chosen mode
        // governs it.
        controller.typeChoice.getSelectionModel().selectedIndexProperty().addListener(
        		(ObservableValue<? extends Number> value, Number oldValue, Number newValue) -> {
        			if(newValue != null){
            			int slctIndx = newValue.intValue();
            			switch(slctIndx){
            			// All four quarter rates are needed; the amount and tax dropdown are
            			// cleared of their required mark and disabled.
            			case 0:	// Rates shown for each Quarter
            	            UiHelper.setRequired(controller.rateQ1);
            	            UiHelper.setRequired(controller.rateQ2);
            	            UiHelper.setRequired(controller.rateQ3);
            	            UiHelper.setRequired(controller.rateQ4);
            	            UiHelper.setNotRequired(controller.amount);  
            	            UiHelper.setNotRequired(controller.percentageChoice);
            	            controller.rateQ1.setDisable(false);
            	            controller.rateQ2.setDisable(false);
            	            controller.rateQ3.setDisable(false);
            	            controller.rateQ4.setDisable(false);
        					controller.amount.setDisable(true);
        					controller.percentageChoice.setDisable(true);
        	            	controller.finishButton.disableProperty().bind(controller.rateBinding);
            				break;
            			// Indexes 1, 3, 4 and 5 share one layout: a single value in the amount
            			// field, labelled as an amount.
            			case 1:	// Single amount
            			case 4:
            			case 5:
            			case 3:
            	            UiHelper.setNotRequired(controller.rateQ1);
            	            UiHelper.setNotRequired(controller.rateQ2);
            	            UiHelper.setNotRequired(controller.rateQ3);
            	            UiHelper.setNotRequired(controller.rateQ4);
            	            UiHelper.setNotRequired(controller.percentageChoice);
            	            UiHelper.setRequired(controller.amount);   
            	            controller.rateQ1.setDisable(true);
            	            controller.rateQ2.setDisable(true);
            	            controller.rateQ3.setDisable(true);
            	            controller.rateQ4.setDisable(true);
        					controller.amtLabel.setText("Amount: ");
            	            controller.amount.setDisable(false);
        					controller.percentageChoice.setDisable(true);
            	            controller.finishButton.disableProperty().bind(controller.amountBinding);
            				break;
            			// No value is entered, so every value field is disabled and the finish
            			// button follows the base binding.
            			case 2:	// No value input
            	            UiHelper.setNotRequired(controller.rateQ1);
            	            UiHelper.setNotRequired(controller.rateQ2);
            	            UiHelper.setNotRequired(controller.rateQ3);
            	            UiHelper.setNotRequired(controller.rateQ4);
            	            UiHelper.setNotRequired(controller.amount);   
            	            UiHelper.setNotRequired(controller.percentageChoice);    
            	            controller.rateQ1.setDisable(true);
            	            controller.rateQ2.setDisable(true);
            	            controller.rateQ3.setDisable(true);
            	            controller.rateQ4.setDisable(true);
        	            	controller.amount.setDisable(true);
        					controller.percentageChoice.setDisable(true);
            	            controller.finishButton.disableProperty().bind(controller.noInputBinding); 
            				break;
            			// The amount field now holds a rate, and the dropdown picks the tax it is
            			// applied to; both are required.
            			case 6:	// Rate of a tax selected from Dropdown
            	            UiHelper.setNotRequired(controller.rateQ1);
            	            UiHelper.setNotRequired(controller.rateQ2);
            	            UiHelper.setNotRequired(controller.rateQ3);
            	            UiHelper.setNotRequired(controller.rateQ4);
            	            UiHelper.setRequired(controller.amount);   
            	            UiHelper.setRequired(controller.percentageChoice);   
            	            controller.rateQ1.setDisable(true);
            	            controller.rateQ2.setDisable(true);
            	            controller.rateQ3.setDisable(true);
            	            controller.rateQ4.setDisable(true);
        	            	controller.amtLabel.setText("Rate: ");
            	            controller.amount.setDisable(false);
            				controller.percentageChoice.setDisable(false);
            	            controller.finishButton.disableProperty().bind(controller.percentageBinding); 
            				break;
            			// Reached for an index with no case, such as -1 when the selection is
            			// cleared. It only removes the required marks and leaves disabled states
            			// and the finish binding as they were.
            			default:
                            UiHelper.setNotRequired(controller.rateQ1);
                            UiHelper.setNotRequired(controller.rateQ2);
                            UiHelper.setNotRequired(controller.rateQ3);
                            UiHelper.setNotRequired(controller.rateQ4);
                            UiHelper.setNotRequired(controller.amount);
                            UiHelper.setNotRequired(controller.percentageChoice);
            			}
        			}
        		});
        
        controller.taxCategories = GLB.TAXES; 
        controller.percentageChoice.getItems().addAll(controller.taxCategories);
        // The converter gets the controller so that it can turn each tax record into dropdown
        // text.
        controller.percentageChoice.setConverter(new TaxCategoryStringConverter(controller));
          
        // The cell value is the model's own selection property; when that is a writable
        // BooleanProperty, CheckBoxTableCell binds to it both ways, so a click changes the model
        // that saveChanges later reads.
        controller.paySelCol.setCellValueFactory( ( features ) -> features.getValue().isSelected() );      
        controller.paySelCol.setCellFactory( CheckBoxTableCell.forTableColumn( controller.paySelCol ) );
        controller.paySelCol.setEditable( true );
        controller.paySelCol.setSortable( false );
        
        // PropertyValueFactory finds payTypeNameProperty() or getPayTypeName() on the model by
        // reflection, so the name must match.
        controller.payTypeNameCol.setCellValueFactory( new PropertyValueFactory<>( "payTypeName" ));
                
        controller.deductionSelCol.setCellValueFactory( ( features ) -> features.getValue().isSelected() );      
        controller.deductionSelCol.setCellFactory( CheckBoxTableCell.forTableColumn( controller.deductionSelCol ) );
        controller.deductionSelCol.setEditable( true );
        controller.deductionSelCol.setSortable( false );
        
        controller.deductionTitleCol.setCellValueFactory( new PropertyValueFactory<>( "deductionTitle" ));
 
        // Title, method and paid-by are required in every mode. Only the rates, wage base and
        // per-paycheck maximum are set as decimal fields; the amount field is not.
        UiHelper.setRequired(controller.title);
        UiHelper.setRequired(controller.typeChoice);
        UiHelper.setRequired(controller.paidByChoice);
        UiHelper.setDecimalField(controller.rateQ1);
        UiHelper.setDecimalField(controller.rateQ2);
        UiHelper.setDecimalField(controller.rateQ3);
        UiHelper.setDecimalField(controller.rateQ4);
        UiHelper.setDecimalField(controller.wageBase);
        UiHelper.setDecimalField(controller.maxAmount);

        final TaxDialogController saveDialog = controller;
        // Each binding receives the controller so that it can observe the form fields it checks.
        controller.rateBinding = new TaxDialogRatesBinding(saveDialog);
        controller.amountBinding = new TaxDialogAmountBinding(saveDialog);
        controller.noInputBinding = new TaxDialogBaseBinding(saveDialog);
        controller.percentageBinding = new TaxFormIncompleteBinding(saveDialog);
        // Until a method is chosen, the finish button follows the rate binding, as it does for
        // index 0.
        controller.finishButton.disableProperty().bind(controller.rateBinding);
   }

	@Override
	public void initDialog(Object model) {
		 
	   	// Edit path: the dialog works directly on the passed record.
	   	if( model instanceof CompanyTaxCategoryDao ){
			isNewTax = false;
			final CompanyTaxCategoryDao savedTax = (CompanyTaxCategoryDao)model;
			final TaxDialogController controller = this;		
			controller.taxCategory = savedTax;
			// The query is keyed by this tax's id. A null result is handled below by giving every
			// pay type a fresh, unmatched model.
			controller.payTypeExemptions =  
					DbService.getInstance().findPayTypeTaxExemptionList("query_CompanyPayTypeTaxExemptionDao_by_tax",
    												 						controller.taxCategory.getTaxId());
	    	controller.payTypeModels = new ArrayList<>();
	    	for(CompanyPayTypeDao payType:GLB.PAYTYPES){
	    		final CompanyPayTypeDao currentPayType = payType;
	    		final Integer currentTaxId =  controller.taxCategory.getTaxId();
	    		CompanyPayTypeTaxExemptionModel exemptModel = null;
				if(controller.payTypeExemptions != null){
	    			for(CompanyPayTypeTaxExemptionDao exempt:controller.payTypeExemptions){
	    				// Ids are compared by intValue, so equal values match even when the two
	    				// Integer objects differ. For example, pay type 7 and a row with pay type
	    				// 7 and this tax id give a checked model that wraps the stored row.
	    				if((exempt.getPayTypeId().intValue() == currentPayType.getPayTypeId().intValue()) &&
	    				   (exempt.getTaxId().intValue() == currentTaxId.intValue())				   ){
	    					exemptModel = new CompanyPayTypeTaxExemptionModel(exempt,
	    												  					  currentPayType.getPayTypeName(),
	    												  					  "");
	    					exemptModel.setSelected(Boolean.TRUE);
							break;
	    				}
	    			}
	    		}
	    		else{
	    			exemptModel = new CompanyPayTypeTaxExemptionModel(currentTaxId.intValue(), currentPayType);
	    		}		
				// Covers pay types with no matching row, so each pass adds exactly one model and
				// the list stays aligned with GLB.PAYTYPES.
				if(exemptModel == null)
					exemptModel = new CompanyPayTypeTaxExemptionModel(currentTaxId.intValue(), currentPayType);
	    		controller.payTypeModels.add(exemptModel);
	    	}
	    	
			// Same matching as for pay types, on tax id and deduction id, against the deductions
			// in GLB.DEDUCTIONS.
			controller.deductionExemptions =   
					DbService.getInstance().findDeductionExemptionList("query_DeductionTaxExemption_by_tax",
    												 						controller.taxCategory.getTaxId());
	    	controller.deductionModels = new ArrayList<>();
	    	for(CompanyDeductionCategoryDao deduction:GLB.DEDUCTIONS){
	    		final CompanyDeductionCategoryDao curDeduction = deduction;
	    		final Integer curTaxId =  controller.taxCategory.getTaxId();
	    		CompanyDeductionTaxExemptionModel exemptModel = null;
				if(controller.deductionExemptions != null){
	    			for(CompanyDeductionTaxExemptionDao exempt:controller.deductionExemptions){
	    				if(exempt.getTaxId().intValue() == curTaxId.intValue() &&
	    				   (exempt.getDeductionId().intValue() == curDeduction.getDeductionId().intValue())				   ){
	    					exemptModel = new CompanyDeductionTaxExemptionModel(exempt,
	    												  					    curDeduction.getDeductionTitle(),
	    												  					    "");
	    					exemptModel.setSelected(Boolean.TRUE);
							break;
	    				}
	    			}
	    		}
	    		else{
	    			exemptModel = new CompanyDeductionTaxExemptionModel(curTaxId.intValue(), curDeduction);
	    		}			
				if(exemptModel == null)
					exemptModel = new CompanyDeductionTaxExemptionModel(curTaxId.intValue(), curDeduction);
	    		controller.deductionModels.add(exemptModel);
	    	}
			((Stage)taxDialogPane.getScene().getWindow()).setTitle( "Update Tax Item" );
		}
	   	else if(model == null){
			// New tax: defaults are active, paid by employee, not on W-2 box 19, and an empty
			// method string.
			isNewTax = true;
			final TaxDialogController controller = this;
			controller.taxCategory = new CompanyTaxCategoryDao();
			controller.taxCategory.setTaxId(GLB.getNewTaxId());
			controller.taxCategory.setIsTaxActive(true);
			controller.taxCategory.setPaidBy(PaidBy.Employee.name());
			controller.taxCategory.setTaxMethod("");
			controller.taxCategory.setIsUsedOnW2Box19(false);
	    	// A new tax starts with every pay type and deduction unchecked; each model carries the
	    	// freshly issued tax id.
	    	controller.payTypeModels = new ArrayList<>();
	    	for(CompanyPayTypeDao payType:GLB.PAYTYPES){
	    		final CompanyPayTypeDao currentPayType = payType;
				final CompanyPayTypeTaxExemptionModel exemptModel = new CompanyPayTypeTaxExemptionModel(
																		controller.taxCategory.getTaxId().intValue(),
																		currentPayType);
				exemptModel.setSelected(false);
	    		controller.payTypeModels.add(exemptModel);
	    	}	    	
	    	controller.deductionModels = new ArrayList<>();
	    	for(CompanyDeductionCategoryDao deduction:GLB.DEDUCTIONS){
	    		final CompanyDeductionCategoryDao curDeduction = deduction;
				final CompanyDeductionTaxExemptionModel exemptModel = 
					new CompanyDeductionTaxExemptionModel(controller.taxCategory.getTaxId().intValue(),curDeduction);
				exemptModel.setSelected(false);
	    		controller.deductionModels.add(exemptModel);
	    	}
			((Stage)taxDialogPane.getScene().getWindow()).setTitle( "Add New Tax Item" );;	   	
		}
	   	else{
	   		// Nothing is assigned on this path, so the code below uses whatever taxCategory
	   		// already held.
	   		logger.error("invalud model object:" + model);
	   	}

	   	
	   	final TaxDialogController controller = this;
		controller.title.setText(controller.taxCategory.getTaxTitle());
		controller.abbreviation.setText(controller.taxCategory.getTaxAbbreviation());
		// Setting the method fires the selection listener, which enables or disables the amount
		// field. The isDisable test a few lines down depends on this running first.
		controller.typeChoice.setValue(controller.taxCategory.getTaxMethod());
		controller.paidByChoice.setValue(controller.taxCategory.getPaidBy());
		// The checkbox shows the inverse of the stored active flag; saveChanges inverts it back.
		controller.inactive.setSelected(!controller.taxCategory.getIsTaxActive());
		controller.w2Box12.setText(controller.taxCategory.getTaxW2Code());
		controller.w2Box19.setSelected(controller.taxCategory.getIsUsedOnW2Box19());
		controller.w2Box14.setText(controller.taxCategory.getW2Box14Code());
		controller.maxAmount.setText(Utils.BigDecimalToString(controller.taxCategory.getMaxAmountPerPaycheck()));
		controller.wageBase.setText(Utils.BigDecimalToString(controller.taxCategory.getWageBase()));
		controller.rateQ1.setText(Utils.BigDecimalToString(controller.taxCategory.getTaxValueQ1()));
		controller.rateQ2.setText(Utils.BigDecimalToString(controller.taxCategory.getTaxValueQ2()));
		controller.rateQ3.setText(Utils.BigDecimalToString(controller.taxCategory.getTaxValueQ3()));
		controller.rateQ4.setText(Utils.BigDecimalToString(controller.taxCategory.getTaxValueQ4()));
		if(!controller.amount.isDisable())	// the single-amount methods and PercentageOfTax keep their value in Q1
			controller.amount.setText(Utils.BigDecimalToString(controller.taxCategory.getTaxValueQ1()));
		// The stored id is used as a 1-based position in GLB.TAXES. For example, a value of 3 with
		// five taxes selects list element 2. Zero, a negative number or a value past the list size
		// leaves the dropdown empty.
		if(TaxMethod.PercentageOfTax.name().equalsIgnoreCase(controller.taxCategory.getTaxMethod())){
			final int ndx;
			if(((ndx = controller.taxCategory.getTaxIdOfPercentageChoice()) > 0) && (ndx <= controller.taxCategories.size()))
				controller.percentageChoice.setValue(controller.taxCategories.get(ndx-1));
		}

		// The observable lists are new lists over the same model objects, so checkbox changes
		// reach payTypeModels and deductionModels.
		controller.payTaxableTable.setItems( FXCollections.observableArrayList(controller.payTypeModels) );
		controller.deductionExemptedTable.setItems( FXCollections.observableArrayList(controller.deductionModels) );
		
		// Deferred to a later FX pulse so that the focus request runs after the current setup has
		// finished.
		Platform.runLater( () -> title.requestFocus() );	
	}
	
	@Override
	public void saveChanges(){
		
		final TaxDialogController controller = this;
		
		// Common fields are copied for every method; empty numeric text goes through
		// Utils.stringToBigDecimal.
		controller.taxCategory.setTaxTitle(title.getText());
		controller.taxCategory.setTaxAbbreviation(abbreviation.getText());
		controller.taxCategory.setTaxMethod(controller.typeChoice.getValue());
		controller.taxCategory.setTaxW2Code(controller.w2Box12.getText());
		controller.taxCategory.setW2Box14Code(controller.w2Box14.getText());
		controller.taxCategory.setMaxAmountPerPaycheck(Utils.stringToBigDecimal(controller.maxAmount.getText()));
		controller.taxCategory.setIsTaxActive(!controller.inactive.isSelected());
		controller.taxCategory.setWageBase(Utils.stringToBigDecimal(controller.wageBase.getText()));
		controller.taxCategory.setPaidBy(controller.paidByChoice.getValue());
		controller.taxCategory.setIsUsedOnW2Box19(controller.w2Box19.isSelected());	  
		
		final TaxMethod method;
		// TaxMethod.valueOf throws on a name that is not an exact constant name rather than
		// returning null, so the chosen text must equal a constant's name.
		if(((method=TaxMethod.valueOf(controller.typeChoice.getValue())) != null) &&
			(method == TaxMethod.PercentageOfTax)){
				// Stores the chosen tax's id; initDialog reads it back as a position in GLB.TAXES.
				controller.taxCategory.setTaxIdOfPercentageChoice(controller.percentageChoice.getValue().getTaxId());			
		}
			
		// The branches match the listener's layouts. For example, a single amount of 12.50 gives
		// Q1 = 12.50 and zero for Q2 to Q4. An index with no case leaves the quarter values
		// unchanged.
		switch(controller.typeChoice.getSelectionModel().getSelectedIndex()){
		case 0:
			controller.taxCategory.setTaxValueQ1(Utils.stringToBigDecimal(controller.rateQ1.getText()));
			controller.taxCategory.setTaxValueQ2(Utils.stringToBigDecimal(controller.rateQ2.getText()));
			controller.taxCategory.setTaxValueQ3(Utils.stringToBigDecimal(controller.rateQ3.getText()));
			controller.taxCategory.setTaxValueQ4(Utils.stringToBigDecimal(controller.rateQ4.getText()));
			break;
		case 1:
		case 4:
		case 5:
		case 3:
			controller.taxCategory.setTaxValueQ1(Utils.stringToBigDecimal(controller.amount.getText()));
			controller.taxCategory.setTaxValueQ2(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ3(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ4(Consts.ZeroDollar);
			break;
		case 2:
			controller.taxCategory.setTaxValueQ1(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ2(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ3(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ4(Consts.ZeroDollar);
			break;
		case 6:
			controller.taxCategory.setTaxValueQ1(Utils.stringToBigDecimal(controller.amount.getText()));
			controller.taxCategory.setTaxValueQ2(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ3(Consts.ZeroDollar);
			controller.taxCategory.setTaxValueQ4(Consts.ZeroDollar);
			controller.taxCategory.setTaxIdOfPercentageChoice(controller.percentageChoice.getValue().getTaxId());
			break;
		}
		
		// The tax record is written before its exemption rows.
		if(controller.isNewTax)
			DbService.getInstance().insertRecord(controller.taxCategory);
		else
			DbService.getInstance().updateRecord(controller.taxCategory);
		
		// Deductions are handled before pay types. A checked row is passed to updateRecord and an
		// unchecked row to deleteRecord, whether or not it was loaded from the database.
		for(CompanyDeductionTaxExemptionModel exemption:controller.deductionModels){
			if(exemption.isSelected().get())
				DbService.getInstance().updateRecord(exemption.getDao());
			else
				DbService.getInstance().deleteRecord(exemption.getDao());
		}
		
		// Same rule for pay-type rows: the checkbox alone decides between update and delete.
		for(CompanyPayTypeTaxExemptionModel exemption:controller.payTypeModels){
			if(exemption.isSelected().get())
				DbService.getInstance().updateRecord(exemption.getDao());
			else
				DbService.getInstance().deleteRecord(exemption.getDao());
		}		
	}

}
