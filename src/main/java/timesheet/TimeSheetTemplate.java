/*
 * Holds one timesheet's column mapping and payroll limits for reading a spreadsheet, and tracks
 * whether that mapping is usable and whether it has changed. Jackson persists the fields not
 * marked @JsonIgnore; every setter of a persisted field marks the template unsaved, while the row
 * range and file name setters do not. validateTemplate checks that a name column and a quantity
 * column are mapped, stores the answer through setValid, and so also updates the JavaFX property
 * that UI controls can bind to.
 */
package timesheet;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javafx.beans.property.SimpleBooleanProperty;

public class TimeSheetTemplate {
    private String maxHours;
    private String minNetPay;
    /**
     * Defaults to true, so a template that never sets this value skips hidden rows.
     */
    private boolean skipHiddenRows = true;
    /**
     * Each column starts as a fresh TimeSheetColumn from the constructor; validateTemplate treats
     * an index() above -1 as a mapped column.
     */
    private TimeSheetColumn fullName, firstName, lastName, payType, payRate, payQty, cashTips, paycheckTips, deduction1, deduction2;

    /**
     * Set to true by every setter of a persisted field, even when the new value equals the old
     * one; only setUnsaved clears it.
     */
    @JsonIgnore
    private boolean unsaved = false;
    /**
     * Not persisted, and their setters leave unsaved untouched, so changing the row range never
     * marks the template as changed.
     */
    @JsonIgnore
    private String firstRow, lastRow;
    @JsonIgnore
    private String timeSheetFileName;
    @JsonIgnore
    private boolean valid = false;
    /**
     * Starts from valid, which is false when this initializer runs; setValid keeps both in step,
     * so assigning valid directly would leave bound controls showing a stale state.
     */
    @JsonIgnore
    private SimpleBooleanProperty validPropertyHolder = new SimpleBooleanProperty(valid);
    /**
     * Fifteen entries with an empty string at position 0, so position n holds the nth letter, for
     * example cols[3] is "C".
     */
    @JsonIgnore
    public static final String[] cols = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    /**
     * Every column gets an object here so that validateTemplate and the *Col accessors can call
     * index() without null checks.
     */
    public TimeSheetTemplate() {
        this.fullName = new TimeSheetColumn();
        this.firstName = new TimeSheetColumn();
        this.lastName = new TimeSheetColumn();
        this.payType = new TimeSheetColumn();
        this.payRate = new TimeSheetColumn();
        this.payQty = new TimeSheetColumn();
        this.cashTips = new TimeSheetColumn();
        this.paycheckTips = new TimeSheetColumn();
        this.deduction1 = new TimeSheetColumn();
        this.deduction2 = new TimeSheetColumn();
        setValid(false);
    }

    public String getMaxHours() {
        return maxHours;
    }

    /**
     * The unsaved flag is set before the value is stored, and the same pattern repeats in every
     * persisted setter below.
     */
    public void setMaxHours(String maxHours) {
        this.unsaved = true;
        this.maxHours = maxHours;
    }

    public String getMinNetPay() {
        return minNetPay;
    }

    public void setMinNetPay(String minNetPay) {
        this.unsaved = true;
        this.minNetPay = minNetPay;
    }

    public boolean isSkipHiddenRows() {
        return skipHiddenRows;
    }

    public void setSkipHiddenRows(boolean skipHiddenRows) {
        this.unsaved = true;
        this.skipHiddenRows = skipHiddenRows;
    }

    public TimeSheetColumn getFullName() {
        return fullName;
    }

    public void setFullName(TimeSheetColumn fullName) {
        this.unsaved = true;
        this.fullName = fullName;
    }

    public TimeSheetColumn getFirstName() {
        return firstName;
    }

    public void setFirstName(TimeSheetColumn firstName) {
        this.unsaved = true;
        this.firstName = firstName;
    }

    public TimeSheetColumn getLastName() {
        return lastName;
    }

    public void setLastName(TimeSheetColumn lastName) {
        this.unsaved = true;
        this.lastName = lastName;
    }

    public TimeSheetColumn getPayType() {
        return payType;
    }

    public void setPayType(TimeSheetColumn payType) {
        this.unsaved = true;
        this.payType = payType;
    }

    public TimeSheetColumn getPayRate() {
        return payRate;
    }

    public void setPayRate(TimeSheetColumn payRate) {
        this.unsaved = true;
        this.payRate = payRate;
    }

    public TimeSheetColumn getPayQty() {
        return payQty;
    }

    public void setPayQty(TimeSheetColumn payQty) {
        this.unsaved = true;
        this.payQty = payQty;
    }

    public TimeSheetColumn getCashTips() {
        return cashTips;
    }

    public void setCashTips(TimeSheetColumn cashTips) {
        this.unsaved = true;
        this.cashTips = cashTips;
    }

    public TimeSheetColumn getPaycheckTips() {
        return paycheckTips;
    }

    public void setPaycheckTips(TimeSheetColumn paycheckTips) {
        this.unsaved = true;
        this.paycheckTips = paycheckTips;
    }

    public TimeSheetColumn getDeduction1() {
        return deduction1;
    }

    public void setDeduction1(TimeSheetColumn deduction1) {
        this.unsaved = true;
        this.deduction1 = deduction1;
    }

    public TimeSheetColumn getDeduction2() {
        return deduction2;
    }

    public void setDeduction2(TimeSheetColumn deduction2) {
        this.unsaved = true;
        this.deduction2 = deduction2;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /**
     * The only way to clear the unsaved flag.
     */
    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public String getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(String firstRow) {
        this.firstRow = firstRow;
    }

    public String getLastRow() {
        return lastRow;
    }

    public void setLastRow(String lastRow) {
        this.lastRow = lastRow;
    }

    public String getTimeSheetFileName() {
        return timeSheetFileName;
    }

    public void setTimeSheetFileName(String timeSheetFileName) {
        this.timeSheetFileName = timeSheetFileName;
    }

    public boolean isValid() { return valid; }

    /**
     * Writes the plain field and the observable property together so that isValid and
     * validProperty always agree.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
        validPropertyHolder.set(valid);
    }

    public SimpleBooleanProperty validProperty() {
        return validPropertyHolder;
    }

    /**
     * Needs either a full-name column or both first- and last-name columns, plus a quantity
     * column; for example fullName -1, firstName 0, lastName 1 and payQty 3 gives true, while
     * fullName 2 with payQty -1 gives false.
     */
    public boolean validateTemplate() {
        if ((fullName.index() > -1 || (firstName.index() > -1 && lastName.index() > -1)) && payQty.index() > -1) {
            setValid(true);
        } else {
            setValid(false);
        }
        return this.valid;
    }

    /**
     * These accessors return the column index as-is, which is the same value validateTemplate
     * compares against -1.
     */
    public int fullNameCol() {
        return fullName.index();
    }

    public int firstNameCol() {
        return firstName.index();
    }

    public int lastNameCol() {
        return lastName.index();
    }

    public int cashTipsCol() {
        return cashTips.index();
    }

    public int paycheckTipsCol() {
        return paycheckTips.index();
    }

    public int payTypeCol() {
        return payType.index();
    }

    public int payRateCol() {
        return payRate.index();
    }

    public int payQtyCol() {
        return payQty.index();
    }

    public int deduction1Col() {
        return deduction1.index();
    }

    public int deduction2Col() {
        return deduction2.index();
    }
}
