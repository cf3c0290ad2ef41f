/*
 * Builds a read-only payroll dashboard in one pass when the FXML loader calls initialize. It pulls
 * an employee count, per-tax sums for the tax year, and monthly gross pay and vendor payments for
 * the current and prior year from DbService. It then fills the labels, a tax pie chart and two bar
 * charts. The tax period comes from a static block that runs once at class load, before any
 * instance exists. Tooltips are installed only after each data item is attached to its chart,
 * because the chart creates an item's node when the item is added.
 */
package view;

import base.Consts;
import base.MonthEnum;
import base.PaidBy;
import base.TaxBaseCategory;

import dbaccess.DbService;
import dbaccess.PayPeriodTaxCategorySumDTO;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import model.dashboard.GrossPayByMonthDTO;
import model.dashboard.VendorPaymentByMonthDTO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

public class DashboardWinController {

	private static Logger logger = LogManager.getLogger(DashboardWinController.class);
	
	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private Label employeeCountLbl;

	@FXML
	private Label taxLiabilityLbl;

	@FXML
	private Label taxEmployeeLbl;

	@FXML
	private Label taxEmployerLbl;

	@FXML
	private Label totalSalaryLbl;

	@FXML
	private PieChart taxesPie;

	@FXML
	private BarChart<String, Number> grossPayChart;

	@FXML
	private BarChart<String, Number> vendorPaymentChart;

	private Long employeeCount;
	/**
	 * Static and shared by every controller instance; set once by the static block at the end of
	 * the class.
	 */
	private static LocalDate periodStart;
	private static LocalDate periodEnd;
	private List<PayPeriodTaxCategorySumDTO> payPeriodTaxSums;
	private List<GrossPayByMonthDTO> grossPayCurrentYear;
	private List<GrossPayByMonthDTO> grossPayPriorYear;
	private List<VendorPaymentByMonthDTO> vendorPaymentCurrentYear;
	private List<VendorPaymentByMonthDTO> vendorPaymentPriorYear;
	/**
	 * Pie slices are collected here during the tax loop and handed to the chart in one setData
	 * call.
	 */
	private ObservableList<PieChart.Data> taxPieData = FXCollections.observableArrayList(); 
	
	@FXML
	void initialize() {
		assert employeeCountLbl != null : "fx:id=\"employeeCountLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert grossPayChart != null : "fx:id=\"grossPayChart\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxEmployeeLbl != null : "fx:id=\"taxEmployeeLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxEmployerLbl != null : "fx:id=\"taxEmployerLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxLiabilityLbl != null : "fx:id=\"taxLiabilityLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxesPie != null : "fx:id=\"taxesPie\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert totalSalaryLbl != null : "fx:id=\"totalSalaryLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert vendorPaymentChart != null : "fx:id=\"vendorPaymentChart\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		
		employeeCount = DbService.getInstance().findEmployeeCount();
		// The lists fetched with 0 feed the series named for Consts.taxyear, and those fetched
		// with 1 feed the series named for the year before.
		grossPayCurrentYear = DbService.getInstance().findGrossPayByMonth(0);
		grossPayPriorYear = DbService.getInstance().findGrossPayByMonth(1);
		vendorPaymentCurrentYear = DbService.getInstance().findVendorPaymentByMonth(0);
		vendorPaymentPriorYear = DbService.getInstance().findVendorPaymentByMonth(1);
		
		employeeCountLbl.setText(""+employeeCount);
		payPeriodTaxSums = DbService.getInstance().findPayPeriodTaxCategorySum(periodStart,periodEnd);
		BigDecimal taxLiability = Consts.ZeroDollar;
		BigDecimal employeeTax = Consts.ZeroDollar;
		BigDecimal employerTax = Consts.ZeroDollar;
		BigDecimal otherTax = Consts.ZeroDollar;
		// Every row adds to the total liability and to exactly one of the employee or employer
		// totals. Any PaidBy value other than Employee counts as employer tax.
		for (PayPeriodTaxCategorySumDTO tax: payPeriodTaxSums) {
			taxLiability = taxLiability.add(tax.getTaxAmount());
			if (PaidBy.valueOf(tax.getPaidBy())==PaidBy.Employee)
				employeeTax = employeeTax.add(tax.getTaxAmount());
			else
				employerTax = employerTax.add(tax.getTaxAmount());
			
			logger.debug("tax:[{}]",tax);
			// Rows whose tax id maps to no category, or to a category without its own slice, are
			// pooled into otherTax. For example, unmapped rows of 10.00 and 5.00 produce an Other
			// Taxes slice of 15.0.
			TaxBaseCategory category = TaxBaseCategory.byId(tax.getTaxId());
			if (category==null) {
				otherTax = otherTax.add(tax.getTaxAmount());
				continue;
			}
			switch (category) {
			case FederalIncomeTax: taxPieData.add(new PieChart.Data("Federal Income Tax",Utils.BigDecimalToDouble(tax.getTaxAmount())));break;
			case SSTaxEmployee: taxPieData.add(new PieChart.Data("Social Security Tax - Employee",Utils.BigDecimalToDouble(tax.getTaxAmount())));break;
			case SSTaxEmployer: taxPieData.add(new PieChart.Data("Social Security Tax - Employer",Utils.BigDecimalToDouble(tax.getTaxAmount())));break;
			case MedicareTaxEmployee: taxPieData.add(new PieChart.Data("Medicare Tax - Employee",Utils.BigDecimalToDouble(tax.getTaxAmount())));break;
			case MedicareTaxEmployer: taxPieData.add(new PieChart.Data("Medicare Tax - Employer",Utils.BigDecimalToDouble(tax.getTaxAmount())));break;
			default: otherTax = otherTax.add(tax.getTaxAmount());break;
			}
		}
		// With no rows, a placeholder slice of 100 keeps the pie from rendering blank. Otherwise
		// an Other Taxes slice is always added, even when its amount is zero.
		if (Utils.isEmpty(payPeriodTaxSums))
			taxPieData.add(new PieChart.Data("No Values",100));
		else 
			taxPieData.add(new PieChart.Data("Other Taxes",Utils.BigDecimalToDouble(otherTax)));
		
		taxesPie.setData(taxPieData);
		
		// The listener keeps the tooltip text in step with the slice if its value is changed after
		// this point.
		taxesPie.getData().forEach ((pieData) -> { 
			Tooltip tt = new Tooltip();
			tt.setText("$"+pieData.getPieValue()); 
			Tooltip.install(pieData.getNode(), tt); 
			pieData.pieValueProperty().addListener ((o, oldVal, newVal) -> { 
				tt.setText("$"+newVal);
			});
		});
		
		taxesPie.setTitle("Taxes");
		taxLiabilityLbl.setText(Utils.BigDecimalToString3(taxLiability));
		taxEmployeeLbl.setText(Utils.BigDecimalToString3(employeeTax));
		taxEmployerLbl.setText(Utils.BigDecimalToString3(employerTax));
		
		
		Series<String, Number> series1 = new Series<String, Number>();
		Series<String, Number> series2 = new Series<String, Number>();
		series1.setName(""+Consts.taxyear);
		series2.setName(""+(Consts.taxyear-1));
		BigDecimal annualGrossPay = Consts.ZeroDollar;
		// The month number is the enum ordinal plus one, so MonthEnum constants must be declared
		// in calendar order. Months with no row plot as zero. If a month appears twice, the first
		// matching row is used.
		for (MonthEnum month: MonthEnum.values()) {
			int monthNbr = month.ordinal()+1;
			BigDecimal amount = Consts.ZeroDollar;
			for (GrossPayByMonthDTO e: grossPayCurrentYear) {
				if (e.getMonth().intValue()==monthNbr) {
					amount = e.getAmount();
					break;
				}
			}
			// The annual total and the totalSalaryLbl text come only from current-year rows.
			annualGrossPay = annualGrossPay.add(amount);
			XYChart.Data<String, Number> data = new XYChart.Data<String, Number>(""+month.name(), amount);
			series1.getData().add(data);
			
			// When no prior-year rows exist, series2 stays empty but is still added to the chart,
			// so its legend entry appears with no bars.
			if (!Utils.isEmpty(grossPayPriorYear)) {
				BigDecimal amtpy = Consts.ZeroDollar;
				for (GrossPayByMonthDTO e: grossPayPriorYear) {
					if (e.getMonth().intValue()==monthNbr) {
						amtpy = e.getAmount();
						break;
					}
				}
				XYChart.Data<String, Number> datapy = new XYChart.Data<String, Number>(""+month.name(), amtpy);
				series2.getData().add(datapy);
			}
		}
		
		grossPayChart.getData().add(series1);
		grossPayChart.getData().add(series2);
		totalSalaryLbl.setText(Utils.BigDecimalToString3(annualGrossPay));
		grossPayChart.setTitle("Gross Pay By Month ("+Utils.BigDecimalToString3(annualGrossPay)+")");
		
		// Both series get tooltips here, showing the raw BigDecimal text without currency
		// formatting.
		for (Series<String, Number> s: grossPayChart.getData()) {
			for (XYChart.Data<String, Number> data: s.getData()) {
				Tooltip tt = new Tooltip();
				tt.setText(""+data.getYValue().toString());
				Tooltip.install(data.getNode(), tt); 
			}
		}
		
		Series<String, Number> vendorSeries1 = new Series<String, Number>();
		Series<String, Number> vendorSeries2 = new Series<String, Number>();
		
		vendorSeries1.setName(""+Consts.taxyear);
		vendorSeries2.setName(""+(Consts.taxyear-1));
		// Like the gross pay total, this sum covers the current year only and appears in the chart
		// title.
		BigDecimal totalVendorPayments = Consts.ZeroDollar;
		for (MonthEnum month: MonthEnum.values()) {
			int monthNbr = month.ordinal()+1;
			BigDecimal amount = Consts.ZeroDollar;
			for (VendorPaymentByMonthDTO e: vendorPaymentCurrentYear) {
				if (e.getMonth().intValue()==monthNbr) {
					amount = e.getAmount();
					break;
				}
			}
			totalVendorPayments = totalVendorPayments.add(amount);
			XYChart.Data<String, Number> data = new XYChart.Data<String, Number>(""+month.name(), amount);
			vendorSeries1.getData().add(data);
			if (!Utils.isEmpty(vendorPaymentPriorYear)) {
				BigDecimal amtpy = Consts.ZeroDollar;
				for (VendorPaymentByMonthDTO e: vendorPaymentPriorYear) {
					if (e.getMonth().intValue()==monthNbr) {
						amtpy = e.getAmount();
						break;
					}
				}
				XYChart.Data<String, Number> datapy = new XYChart.Data<String, Number>(""+month.name(), amtpy);
				vendorSeries2.getData().add(datapy);
			}
		}
		vendorPaymentChart.getData().add(vendorSeries1);
		vendorPaymentChart.getData().add(vendorSeries2);
		vendorPaymentChart.setTitle("Vendor Payment By Month ("+Utils.BigDecimalToString3(totalVendorPayments)+")");
		
		// This runs after both series are on the chart so that every data item has a node to
		// install the tooltip on.
		for (Series<String, Number> s: vendorPaymentChart.getData()) {
			for (XYChart.Data<String, Number> data: s.getData()) {
				Tooltip tt = new Tooltip();
				tt.setText(""+data.getYValue().toString());
				Tooltip.install(data.getNode(), tt); 
			}
		}
		
		// Clears the shared center label once the dashboard has been populated.
		UiService.getInstance().setCenterLabel("");
	}
	
	// Date range used for the tax summary
	static {
		// The strings are built in month/day/year form for Utils.stringToLocalDate. The range is
		// computed once per class load, so it reflects Consts.taxyear as it was at that moment.
		periodStart = Utils.stringToLocalDate("01/01/"+Consts.taxyear);
		periodEnd = Utils.stringToLocalDate("12/31/"+Consts.taxyear);
	}
}
