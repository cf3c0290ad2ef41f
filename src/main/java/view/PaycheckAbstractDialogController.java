/*
 * Base JavaFX controller for a paycheck dialog that shows and edits one PaycheckEditModel through
 * injected labels, date pickers, text fields and three tables for pay types, taxes and deductions.
 * FXMLLoader injects the controls and then calls initialize, which sets up cell factories,
 * edit-commit handlers, row factories and listeners. Each handler writes the edit into the shared
 * model, reruns a model calculation, copies totals back into the labels, refreshes the tables and
 * sets modified. The model field must be assigned before refreshView or any handler runs, because
 * both dereference it directly. The sick and vacation fields convert between hours earned and a
 * per-hour rate using the check's hours worked.
 */
package view;

import base.Consts;
import base.DeductionMethod;
import base.PaidBy;
import base.TaxBaseCategory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sbm.javafx.scene.control.cell.SbmEditCell;

import util.Utils;

public abstract class PaycheckAbstractDialogController implements IEditDialog {
    /**
     * Created once in the static block when the class loads, so it is ready before any handler in
     * initialize logs.
     */
    private static Logger logger;
    
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane paycheckDialogPane;

    @FXML // fx:id="employeeNameLabel"
    private Label employeeNameLabel;

    @FXML // fx:id="filingStatusLabel"
    private Label filingStatusLabel;

    @FXML // fx:id="payFrequencyLabel"
    private Label payFrequencyLabel;

    @FXML // fx:id="netPayLabel"
    private Label netPayLabel;

    @FXML // fx:id="totalTaxesLabel"
    private Label totalTaxesLabel;

    @FXML // fx:id="grossPayLabel"
    private Label grossPayLabel;

    @FXML // fx:id="checkNumberField"
    private TextField checkNumberField;

    @FXML // fx:id="payDate"
    private DatePicker payDate;

    @FXML // fx:id="beginDate"
    private DatePicker beginDate;

    @FXML // fx:id="endDate"
    private DatePicker endDate;

    @FXML // fx:id="minNetPayField"
    private TextField minNetPayField;

    @FXML // fx:id="payDetailsTable"
    private TableView<PaycheckPayTypeDetailModel> payDetailsTable;

    @FXML // fx:id="payTypeName"
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeName;

    @FXML // fx:id="payRate"
    private TableColumn<PaycheckPayTypeDetailModel, String> payRate;

    @FXML // fx:id="rateType"
    private TableColumn<PaycheckPayTypeDetailModel, String> rateType;

    @FXML // fx:id="payQty"
    private TableColumn<PaycheckPayTypeDetailModel, String> payQty;

    @FXML // fx:id="payAmt"
    private TableColumn<PaycheckPayTypeDetailModel, String> payAmt;

    @FXML // fx:id="payTypeYTD"
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeYTD;
    
    @FXML // fx:id="taxDetailsTable"
    private TableView<PaycheckTaxDetailModel> taxDetailsTable;

    @FXML // fx:id="taxTitle"
    private TableColumn<PaycheckTaxDetailModel, String> taxTitle;

    @FXML // fx:id="taxAmount"
    private TableColumn<PaycheckTaxDetailModel, String> taxAmount;

    @FXML // fx:id="taxYTD"
    private TableColumn<PaycheckTaxDetailModel, String> taxYTD;

    @FXML // fx:id="taxPaidBy"
    private TableColumn<PaycheckTaxDetailModel, String> taxPaidBy;

    @FXML // fx:id="deductionDetailsTable"
    private TableView<PaycheckDeductionDetailModel> deductionDetailsTable;

    @FXML // fx:id="deductionTitle"
    private TableColumn<PaycheckDeductionDetailModel, String> deductionTitle;

    @FXML // fx:id="deductionAmount"
    private TableColumn<PaycheckDeductionDetailModel, String> deductionAmount;

    @FXML // fx:id="deductionYTD"
    private TableColumn<PaycheckDeductionDetailModel, String> deductionYTD;

    @FXML // fx:id="deductionMethod"
    private TableColumn<PaycheckDeductionDetailModel, String> deductionMethod;

    @FXML // fx:id="deductionRate"
    private TableColumn<PaycheckDeductionDetailModel, String> deductionRate;

    @FXML // fx:id="sickHourRateFld"
    private TextField sickHourRateFld;

    @FXML // fx:id="vacationHourRateFld"
    private TextField vacationHourRateFld;

    @FXML // fx:id="sickHoursEarnedFld"
    private TextField sickHoursEarnedFld;

    @FXML // fx:id="sickHoursEarnedYTD"
    private Label sickHoursEarnedYTD;

    @FXML // fx:id="sickHoursUsedFld"
    private TextField sickHoursUsedFld;

    @FXML // fx:id="sickHoursUsedYTD"
    private Label sickHoursUsedYTD;

    @FXML // fx:id="vacationHoursEarnedFld"
    private TextField vacationHoursEarnedFld;

    @FXML // fx:id="vacationHoursEarnedYTD"
    private Label vacationHoursEarnedYTD;

    @FXML // fx:id="vacationHoursUsedFld"
    private TextField vacationHoursUsedFld;

    @FXML // fx:id="vacationHoursUsedYTD"
    private Label vacationHoursUsedYTD;

    /**
     * Set to true by every edit handler and control listener in this class; nothing here resets it
     * to false.
     */
    boolean modified = false;
    /**
     * The single model that every handler and refreshView reads and writes; it has no setter here,
     * so it is assigned from outside this class before refreshView is called.
     */
    PaycheckEditModel model;

    @FXML
    /**
     * Set up defaults, listeners, etc for the TableViews, fields, etc.
     * There are several features of note:
     * - setRowFactory() is used to override the default implementation and disable employer-paid
     *   taxes, the Social Security and Medicare tax rows, and fixed / percentage deductions,
     *   which are not editable
     * - The lambda expressions are used to capture events and implement the equivalent of anonymous
     *   delegates present in other languages
     * - The onEditCommit() methods and handlers allow bi-directional binding with the Java objects 
     *   set up as the constructs for each TableView table
     */
    void initialize() {
        // These asserts run only when JVM assertions are enabled; otherwise a missing fx:id shows
        // up later as a NullPointerException.
        assert beginDate != null : "fx:id=\"beginDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert checkNumberField != null : "fx:id=\"checkNumberField\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionAmount != null : "fx:id=\"deductionAmount\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionDetailsTable != null : "fx:id=\"deductionDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionMethod != null : "fx:id=\"deductionMethod\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionRate != null : "fx:id=\"deductionRate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionYTD != null : "fx:id=\"deductionYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert employeeNameLabel != null : "fx:id=\"employeeNameLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert filingStatusLabel != null : "fx:id=\"filingStatusLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert grossPayLabel != null : "fx:id=\"grossPayLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payDetailsTable != null : "fx:id=\"payDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payTypeYTD != null : "fx:id=\"payTypeYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert minNetPayField != null : "fx:id=\"minNetPayField\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert netPayLabel != null : "fx:id=\"netPayLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payDate != null : "fx:id=\"payDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payFrequencyLabel != null : "fx:id=\"payFrequencyLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert paycheckDialogPane != null : "fx:id=\"paycheckDialogPane\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHourRateFld != null : "fx:id=\"sickHourRateFld\" was not injected: check your FXML file 'PaycheckEditDialog.fxml'.";
        assert sickHoursEarnedFld != null : "fx:id=\"sickHoursEarnedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursEarnedYTD != null : "fx:id=\"sickHoursEarnedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursUsedFld != null : "fx:id=\"sickHoursUsedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursUsedYTD != null : "fx:id=\"sickHoursUsedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxAmount != null : "fx:id=\"taxAmount\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxDetailsTable != null : "fx:id=\"taxDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxPaidBy != null : "fx:id=\"taxPaidBy\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxYTD != null : "fx:id=\"taxYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert totalTaxesLabel != null : "fx:id=\"totalTaxesLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHourRateFld != null : "fx:id=\"vacationHourRateFld\" was not injected: check your FXML file 'PaycheckEditDialog.fxml'.";
        assert vacationHoursEarnedFld != null : "fx:id=\"vacationHoursEarnedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursEarnedYTD != null : "fx:id=\"vacationHoursEarnedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursUsedFld != null : "fx:id=\"vacationHoursUsedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursUsedYTD != null : "fx:id=\"vacationHoursUsedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        // lookupButton returns null if the pane has no FINISH button type, so the FXML must
        // declare one. Clearing the default flag stops Enter from firing Finish while a cell or
        // field is being edited.
        Button finishBtn = (Button) paycheckDialogPane.lookupButton(ButtonType.FINISH);
        finishBtn.setDefaultButton(false);
        
        // Reference to this that the handlers below capture so they can reach the model, labels
        // and tables.
        final PaycheckAbstractDialogController controller = this;
        // An empty label replaces the table's built-in placeholder text, so an empty deduction
        // list shows as blank.
        deductionDetailsTable.setPlaceholder(new Label(""));
        
        // pay total details
        payTypeName.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("payTypeName"));
        // PropertyValueFactory resolves each name to a matching property or getter on the row
        // object; for example "payRateStr" reads payRateStrProperty() or getPayRateStr().
        rateType.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("rateType"));
        payRate.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("payRateStr"));
        payQty.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("payQtyStr"));
        payAmt.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("payValue"));
        payTypeYTD.setCellValueFactory(new PropertyValueFactory<PaycheckPayTypeDetailModel, String>("payTypeYTD"));
        // Only quantity and rate get editable cells. Both commit through commitPayDetailEdit, and
        // the "QTY" or "RATE" tag tells the model which field the new text belongs to.
        payQty.setCellFactory(SbmEditCell.forTableColumn());
        payQty.setOnEditCommit(e -> {
            commitPayDetailEdit(e, "QTY");
        });
        payRate.setCellFactory(SbmEditCell.forTableColumn());
        payRate.setOnEditCommit(e -> {
            commitPayDetailEdit(e, "RATE");
        });

                
        // taxes
        taxTitle.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel, String>("taxTitle"));
        taxAmount.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel, String>("taxAmountStr"));
        taxYTD.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel, String>("taxYTD"));
        taxPaidBy.setCellValueFactory(new PropertyValueFactory<PaycheckTaxDetailModel, String>("paidBy"));
        taxAmount.setCellFactory(SbmEditCell.forTableColumn());
        // A manual tax override. The new amount replaces the row's tax, and YTD is rebuilt from
        // the stored previous YTD. For example, a previous YTD of 120.00 and a new amount of 15.50
        // give a YTD of 135.50.
        taxAmount.setOnEditCommit(e -> {
            CellEditEvent<PaycheckTaxDetailModel, String> event = e;
            if (event == null) {
                logger.debug("empty CellEditEvent");
                return;
            }
            TableView<PaycheckTaxDetailModel> view = event.getTableView();
            // The event's row index selects the edited item from the table's own item list.
            int row = event.getTablePosition().getRow();
            PaycheckTaxDetailModel modifiedTax = view.getItems().get(row);
            BigDecimal newvalue = Utils.stringToAmount(event.getNewValue().trim());
            modifiedTax.setTaxAmount(newvalue);
            modifiedTax.setTaxYTD(modifiedTax.getTaxYTDPrev().add(newvalue));
            // calcCheckAllButTaxes is used instead of calcCheckAll, so the tax amount just typed
            // is not recomputed over; gross, net and total tax are then read from the model.
            controller.model.calcCheckAllButTaxes();
            controller.netPayLabel.setText(controller.model.getNetPayAmt().toString());
            controller.grossPayLabel.setText(controller.model.getGrossPayAmt().toString());
            controller.totalTaxesLabel.setText(controller.model.getTotalTaxAmt().toString());
            // All three tables are refreshed because the recalculation can change values shown
            // outside the edited row.
            view.refresh();
            controller.payDetailsTable.refresh();
            controller.deductionDetailsTable.refresh();
            controller.modified = true;
        });
        
        // do not allow editing of the Social Security and Medicare tax rows or of employer-paid taxes
        // done as a rowFactory so definitely not editable, even if paidBy is overwritten
        taxDetailsTable.setRowFactory(view -> {
            TableRow<PaycheckTaxDetailModel> row = new TableRow<>();
            StringBinding paidByBinding = Bindings.selectString(row.itemProperty(), "paidBy");
            // selectInteger yields 0 while the row holds no item, so empty rows are disabled only
            // if a category ID is 0.
            IntegerBinding taxIDProperty = Bindings.selectInteger(row.itemProperty(),"taxId");
            row.disableProperty().bind(
                taxIDProperty.isEqualTo(TaxBaseCategory.SSTaxEmployee.ID)
                    .or(taxIDProperty.isEqualTo(TaxBaseCategory.MedicareTaxEmployee.ID))
                    .or(paidByBinding.isEqualTo(PaidBy.Employer.name()))
            );

            return row ;

        });

        // deductions
        deductionTitle.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel, String>("deductionTitle"));
        deductionAmount.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel, String>("deductionAmountStr"));
        deductionYTD.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel, String>("deductionYTD"));
        deductionMethod.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel, String>("deductionMethodStr"));
        deductionRate.setCellValueFactory(new PropertyValueFactory<PaycheckDeductionDetailModel, String>("deductionRate"));
        deductionYTD.setStyle("-fx-alignment: CENTER-RIGHT;");
        // Deduction amounts are edited through the same cell type as the other tables, created
        // through an overload that takes a boolean.
        deductionAmount.setCellFactory(SbmEditCell.forTableColumn(true));
        // Unlike the tax handler, this one cleans the input before parsing. Blank input becomes
        // 0.00. Non-numeric input falls back to the old cell value, or to 0.00 if that is also
        // non-numeric. For example, "abc" typed over "25.00" keeps 25.00.
        deductionAmount.setOnEditCommit(e -> {
            CellEditEvent<PaycheckDeductionDetailModel, String> event = e;
            if (event == null) {
                logger.debug("empty CellEditEvent");
                return;
            }
            TableView<PaycheckDeductionDetailModel> view = event.getTableView();
            int row = event.getTablePosition().getRow();
            PaycheckDeductionDetailModel modifiedDeduction = view.getItems().get(row);
            String newValue = event.getNewValue().trim();
            if (Utils.isEmpty(newValue)) {
                newValue = "0.00";
            } else {
                if (!Utils.isNumeric(newValue)) {
                    logger.info("non-numeric value for deduction - " + newValue + ", old value=" + event.getOldValue());
                    if (Utils.isNumeric(event.getOldValue())) {
                        newValue = event.getOldValue();
                    } else {
                        newValue = "0.00";
                    }
                }
            }
            logger.debug("deduction amount: {}", newValue);
            BigDecimal newvalue = Utils.stringToAmount(newValue);
            modifiedDeduction.setDeductionAmount(newvalue);
            // YTD is rebuilt from the stored previous YTD plus the new amount, as in the tax
            // handler.
            modifiedDeduction.setDeductionYTD(modifiedDeduction.getDeductionYTDPrev().add(newvalue));
            // A deduction change runs the full calculation, taxes included, unlike the tax
            // override above, so tax amounts may change after this edit.
            controller.model.calcCheckAll();
            controller.netPayLabel.setText(controller.model.getNetPayAmt().toString());
            controller. grossPayLabel.setText(controller.model.getGrossPayAmt().toString());
            controller.totalTaxesLabel.setText(controller.model.getTotalTaxAmt().toString());
            view.refresh();
            controller.payDetailsTable.refresh();
            controller.taxDetailsTable.refresh();
            controller.modified = true;
        });
         // do not allow editing of Fixed / Percentage deductions
        // done as a rowFactory so definitely not editable
        deductionDetailsTable.setRowFactory(view -> {
            TableRow<PaycheckDeductionDetailModel> row = new TableRow<>();
            StringBinding paidByBinding = Bindings.selectString(row.itemProperty(), "deductionMethod");
            row.disableProperty().bind(
                paidByBinding.isEqualTo(DeductionMethod.Percentage.name())
                    .or(paidByBinding.isEqualTo(DeductionMethod.Fixed.name()))
            );

            return row ;
        });
        
        // now bind to controls
        checkNumberField.textProperty().addListener((observableValue, oldCheckNum, newCheckNum) -> {
            if (Utils.isInteger(newCheckNum)) {
                controller.model.getCheck().setCheckNumber(Utils.stringToInt(newCheckNum));
                controller.modified = true;
                logger.debug("check number changed to " + newCheckNum);
            } else {
                controller.checkNumberField.setText(oldCheckNum);
            }
        });
        // The date listeners do no range or order checks; for example, a begin date after the end
        // date is passed to the model unchanged.
        payDate.valueProperty().addListener((ov, oldDate, newDate) -> {
            controller.model.setPayDate(newDate);
            controller.modified = true;
            logger.debug("check pay date changed to " + newDate);
        });
        beginDate.valueProperty().addListener((ov, oldDate, newDate) -> {
            controller.model.setBeginDate(newDate);
            controller.modified = true;
            logger.debug("check pay period begin date changed to " + newDate);
        });
        endDate.valueProperty().addListener((ov, oldDate, newDate) -> {
            controller.model.setEndDate(newDate);
            controller.modified = true;
            logger.debug("check pay period end date changed to " + newDate);
        });
        // This runs before the listener below is added, so the initial "0" does not reach the
        // model here; refreshView pushes it later.
        minNetPayField.setText("0");
        // Each change to the minimum net pay runs a full calculation, updates only the net pay
        // label, and refreshes the tax and pay tables.
        minNetPayField.textProperty().addListener((observableValue, oldMinNetPay, newMinNetPay) -> {
            controller.model.setMinNetPay(newMinNetPay);
            logger.debug("minimum net pay amount changed to " + newMinNetPay);
            if (controller.model != null) {
                controller.modified = true;
                controller.model.calcCheckAll();
                BigDecimal newNet = controller.model.getNetPayAmt();
                if (newNet != null) {
                    controller.netPayLabel.setText(newNet.toString());
                }
                controller.taxDetailsTable.refresh();
                controller.payDetailsTable.refresh();
            }
        });
        
        // When focus leaves the field, the typed hours become the check's vacation hours earned
        // and the field is rewritten in normalized form. The rate is recomputed only for positive
        // hours worked, as earned divided by worked, rounded HALF_UP to 4 places. For example, 3
        // hours earned over 80 worked gives 0.0375. With null or zero hours worked, the rate field
        // keeps its old value.
        vacationHoursEarnedFld.focusedProperty().addListener((observableValue, oldValue, isNowFocused) -> {
            if (!isNowFocused) {
                BigDecimal workedHours = controller.model.getCheck().getHoursWorked();
                BigDecimal vaca = Utils.stringToQty(controller.vacationHoursEarnedFld.getText());
                controller.model.getCheck().setVacationHoursEarned(vaca);
                // only update hour rate if hours worked present and positive 
                if (workedHours != null) { 
                    if (workedHours.compareTo(Consts.Zero) > 0) {
                        BigDecimal vacRate = vaca.divide(workedHours, 4, RoundingMode.HALF_UP);
                        // The divide already produces scale 4 with HALF_UP, so this setScale
                        // leaves the value unchanged.
                        vacRate = vacRate.setScale(4, RoundingMode.HALF_UP);
                        controller.model.setVacationHourRate(vacRate);
                        controller.vacationHourRateFld.setText(Utils.BigDecimalToString(vacRate));
                    } 
                }
                controller.vacationHoursEarnedFld.setText(Utils.BigDecimalToString(vaca));
            } 
        });
        // The inverse of the listener above. The typed rate is stored and normalized, then hours
        // earned are set to hours worked times the rate; for example, 80 × 0.0375 = 3.000000. Zero
        // hours worked is not excluded here, so it yields zero hours earned.
        vacationHourRateFld.focusedProperty().addListener((observableValue, oldValue, isNowFocused) -> {
            if (!isNowFocused) {
                BigDecimal workedHours = controller.model.getCheck().getHoursWorked();
                BigDecimal vacRate = Utils.stringToQty(controller.vacationHourRateFld.getText());
                controller.model.setVacationHourRate(vacRate);
                controller.vacationHourRateFld.setText(Utils.BigDecimalToString(vacRate));
                // only update vacation hours earned if hours worked present and we have a valid rate 
                if (workedHours != null && vacRate != null) { 
                    // vacRate is reused to hold the computed hours earned, not a rate, from this
                    // point on.
                    vacRate = workedHours.multiply(vacRate);
                    controller.vacationHoursEarnedFld.setText(Utils.BigDecimalToString(vacRate));
                    controller.model.getCheck().setVacationHoursEarned(vacRate);
                }
            } 
        });
        // Sick-hour counterpart of the vacation-earned listener: earned divided by positive hours
        // worked gives a rate with 4 places, HALF_UP. For example, 2 earned over 80 worked gives
        // 0.0250.
        sickHoursEarnedFld.focusedProperty().addListener((observableValue, oldValue, isNowFocused) -> {
            if (!isNowFocused) {
                BigDecimal workedHours = controller.model.getCheck().getHoursWorked();
                BigDecimal sick = Utils.stringToQty(controller.sickHoursEarnedFld.getText());
                controller.model.getCheck().setSickHoursEarned(sick);
                // only update hour rate if hours worked present and positive 
                if (workedHours != null) { 
                    if (workedHours.compareTo(Consts.Zero) > 0) {
                        BigDecimal sickRate = sick.divide(workedHours, 4, RoundingMode.HALF_UP);
                        sickRate = sickRate.setScale(4, RoundingMode.HALF_UP);
                        controller.model.setSickHourRate(sickRate);
                        controller.sickHourRateFld.setText(Utils.BigDecimalToString(sickRate));
                    } 
                }
                controller.sickHoursEarnedFld.setText(Utils.BigDecimalToString(sick));
            } 
        });
        // Sick-hour counterpart of the vacation-rate listener: hours earned become hours worked
        // times the typed rate, with no positivity check on hours worked.
        sickHourRateFld.focusedProperty().addListener((observableValue, oldValue, isNowFocused) -> {
            if (!isNowFocused) {
                BigDecimal workedHours = controller.model.getCheck().getHoursWorked();
                BigDecimal sickRate = Utils.stringToQty(controller.sickHourRateFld.getText());
                controller.model.setSickHourRate(sickRate);
                controller.sickHourRateFld.setText(Utils.BigDecimalToString(sickRate));
                // only update sick hrs earned if hours worked present and rate not null 
                if (workedHours != null && sickRate != null) { 
                    // sickRate now holds hours earned, not a rate.
                    sickRate = workedHours.multiply(sickRate);
                    controller.sickHoursEarnedFld.setText(Utils.BigDecimalToString(sickRate));
                    controller.model.getCheck().setSickHoursEarned(sickRate);
                }
            } 
        });
        // set up the required fields
        UiHelper.setRequired(controller.payDate);
        UiHelper.setRequired(controller.beginDate);
        UiHelper.setRequired(controller.endDate);
        // set up decimal fields
        UiHelper.setDecimalField(controller.checkNumberField);
        UiHelper.setDecimalField(controller.minNetPayField);
        UiHelper.setDecimalField(controller.vacationHoursEarnedFld);
        UiHelper.setDecimalField(controller.sickHoursEarnedFld);
    }
    
    static {
        logger = LogManager.getLogger(PaycheckAbstractDialogController.class);
    }

    /**
     * Update the elements of the dialog with the information in our model
     * @param titleString title for the dialog
     */
    protected final void refreshView(String titleString) {
        model.calcCheckAll();
        employeeNameLabel.setText(model.getEmployee().getEmployeeName());
        filingStatusLabel.setText(model.getEmployee().getFederalTaxFilingStatus() );
        payFrequencyLabel.setText(model.getEmployee().getPayFrequency() );
        checkNumberField.setText("" + model.getCheckNumber());
        payDate.setValue( model.getPayDate());
        beginDate.setValue( model.getBeginDate());
        endDate.setValue(model.getEndDate()); 
        payDetailsTable.setItems(model.getPayDetailList());
        taxDetailsTable.setItems(model.getTaxDetailList());
        deductionDetailsTable.setItems(model.getDeductionDetailList());
        netPayLabel.setText(model.getNetPayAmt().toString()); 
        grossPayLabel.setText(model.getGrossPayAmt().toString());
        totalTaxesLabel.setText(model.getTotalTaxAmt().toString()); 
        sickHourRateFld.setText(Utils.BigDecimalToString(model.getSickHourRate()));
        sickHoursEarnedFld.setText(Utils.BigDecimalToString(model.getCheck().getSickHoursEarned()));
        sickHoursUsedFld.setText(Utils.BigDecimalToString(model.getCheck().getSickHoursUsed()));
        sickHoursEarnedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getSickHoursEarnedYTD()));
        sickHoursUsedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getSickHoursUsedYTD()));
        vacationHourRateFld.setText(Utils.BigDecimalToString(model.getVacationHourRate()));
        vacationHoursEarnedFld.setText(Utils.BigDecimalToString(model.getCheck().getVacationHoursEarned()));
        vacationHoursUsedFld.setText(Utils.BigDecimalToString(model.getCheck().getVacationHoursUsed()));
        vacationHoursEarnedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getVacationHoursEarnedYTD()));
        vacationHoursUsedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getVacationHoursUsedYTD()));
        // The "0" written in initialize never went through the listener, so the field's current
        // text is pushed into the model here.
        model.setMinNetPay(minNetPayField.getText());
        Stage wind = (Stage) paycheckDialogPane.getScene().getWindow();
        wind.setTitle(titleString);
    }
    
    /**
     * Updates the model, then recalculates totals for this check
     * @param event the cell edit event of the pay detail table
     * @param payTypeFld either hours (QTY) or rate (RATE)
     */
    private void commitPayDetailEdit(CellEditEvent<PaycheckPayTypeDetailModel, String> event, final String payTypeFld) {
        if (event == null) {
            logger.debug("empty CellEditEvent");
            return;
        }
        TableView<PaycheckPayTypeDetailModel> view = event.getTableView();
        int row = event.getTablePosition().getRow();
        PaycheckPayTypeDetailModel modifiedPayType = view.getItems().get(row);
        model.updatePayDetail(modifiedPayType, payTypeFld, event.getNewValue().trim());
        netPayLabel.setText(model.getNetPayAmt().toString());
        grossPayLabel.setText(model.getGrossPayAmt().toString());
        totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
        sickHoursEarnedFld.setText(Utils.BigDecimalToString(model.getCheck().getSickHoursEarned()));
        sickHoursUsedFld.setText(Utils.BigDecimalToString(model.getCheck().getSickHoursUsed()));
        sickHoursEarnedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getSickHoursEarnedYTD()));
        sickHoursUsedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getSickHoursUsedYTD()));
        vacationHoursEarnedFld.setText(Utils.BigDecimalToString(model.getCheck().getVacationHoursEarned()));
        vacationHoursUsedFld.setText(Utils.BigDecimalToString(model.getCheck().getVacationHoursUsed()));
        vacationHoursEarnedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getVacationHoursEarnedYTD()));
        vacationHoursUsedYTD.setText(Utils.BigDecimalToString(model.getCheckYTD().getVacationHoursUsedYTD()));
        // refresh panes
        view.refresh();
        taxDetailsTable.refresh();
        deductionDetailsTable.refresh();
        modified = true;
    }



}
