package model.form;

import base.FederalCompanyFilingType;
import base.PayPeriod;

import dbaccess.CompanyDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;
import model.PaycheckEditModel;
import model.PaycheckHelper;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import pdf.PdfModel;

import util.UserSettings;

/**
 * An SC company whose paychecks are made the way the paycheck dialog saves them: Ann (salary 52,000) and
 * Bob (130,000), bi-weekly, paid together on 01/16, 02/13, 04/10 and 05/08; in Q3 Ann on 07/01 and Bob
 * on 09/30 (the quarter's first and last day); nothing in Q4.
 */
public final class FormsTestCompany {

	static final String NAME = "Palmetto Grill";

	/**
	 * The workspace comes first, then the company, the employees and the paychecks in pay-date
	 * order. Per check, Ann gets 52,000/26 = 2,000 and Bob 130,000/26 = 5,000.
	 */
	static void create(Path workspace) throws Exception {
		UserSettings.getInstance().setWorkspaceDir(workspace.toString());
		company(NAME);
		GLB.COMPANY.setContactFirstName("Pat");
		GLB.COMPANY.setContactLastName("Owner");
		GLB.COMPANY.setPhoneNumber("803-555-0100");
		DbService.getInstance().updateRecord(GLB.COMPANY);
		EmployeeDao ann = employee("Ann", "52000");
		EmployeeDao bob = employee("Bob", "130000");
		for (String d : new String[] { "2026-01-16", "2026-02-13", "2026-04-10", "2026-05-08" }) {
			paycheck(ann, LocalDate.parse(d), null);
			paycheck(bob, LocalDate.parse(d), null);
		}
		// Q3's first and last day, which the quarter-range test relies on.
		paycheck(ann, LocalDate.of(2026, 7, 1), null);
		paycheck(bob, LocalDate.of(2026, 9, 30), null);
	}

	/** An SC company made the way the add-company dialog saves one; left open. */
	public static void company(String name) {
		// Created, then connected; the connection stays open until a test class's @AfterAll
		// disconnects.
		DbService.createDB(name);
		DbService.getInstance().connectToDatabase(name);
		CompanyDao c = new CompanyDao();
		c.setCompanyId(1);
		c.setCompanyName(name);
		c.setAddress1("1 Main St");
		c.setCity("Columbia");
		c.setState("SC");
		c.setZipCode("29201");
		c.setFederalEmployerIdNumber("12-3456789");
		c.setStateIdNumber("987654321");
		c.setFederalCompanyType(FederalCompanyFilingType.Form941.getDesc());
		c.setPayFrequency(PayPeriod.Biweekly.getValue());
		DbService.getInstance().insertRecord(c);
		GLB.init();
	}

	private static EmployeeDao employee(String name, String salary) {
		EmployeeDao e = new EmployeeDao();
		// Ids come from GLB in call order, so Ann's is lower than Bob's.
		e.setEmployeeId(GLB.getNextEmployeeId());
		e.setFirstName(name);
		e.setLastName("Lee");
		e.setState("SC");
		e.setIncomeTaxState("SC");
		e.setPayFrequency(PayPeriod.Biweekly.getValue());
		e.setFederalTaxFilingStatus("Single");
		e.setFederalAllowances(0);
		e.setIsW4New(true);
		e.setEmployeeStatus("Active");
		DbService.getInstance().insertRecord(e);
		EmployeePayTypeModel pay = new EmployeePayTypeModel();
		pay.setEmployeeId(e.getEmployeeId());
		pay.setPayTypeId(2); // salary, per year
		pay.setPayRate(salary);
		DbService.getInstance().insertRecord(pay.getDao());
		// Links every tax in GLB.TAXES at this moment, each one selected. Taxes added later are
		// not linked to this employee.
		for (CompanyTaxCategoryDao t : GLB.TAXES) {
			EmployeeTaxCategoryModel tax = new EmployeeTaxCategoryModel();
			tax.setEmployeeId(e.getEmployeeId());
			tax.setTaxId(t.getTaxId());
			tax.setTaxTitle(t.getTaxTitle());
			tax.setTaxSelected(true);
			DbService.getInstance().insertRecord(tax.getDao());
		}
		return e;
	}

	/** A paycheck as the paycheck dialog saves one: the hours typed in, or the salary when none. */
	public static PaycheckEditModel paycheck(EmployeeDao e, LocalDate payDate, String hours) throws Exception {
		PaycheckEditModel m = new PaycheckEditModel(e);
		m.setPayDate(payDate);
		// A 14-day period ending on the pay date: 01/16 gives 01/03 to 01/16.
		m.setBeginDate(payDate.minusDays(13));
		m.setEndDate(payDate);
		// Without hours the check is figured from the saved pay types. With hours only the first
		// pay detail's quantity changes.
		if (hours == null) {
			m.calcCheckAll();
		} else {
			m.updatePayDetail(m.getPayDetailList().get(0), "QTY", hours);
		}
		m.persistPaycheck();
		// Run after the check is persisted, so each later check gets the next number.
		PaycheckHelper.updateNextCheckNumber();
		return m;
	}

	/** Values of the form fields of a filled, not flattened form, by full field name. */
	static Map<String, String> fields(PdfModel pdf) throws Exception {
		// A name is the widget's own T joined after each parent's T, e.g.
		// topmostSubform[0].Page1[0].f1_14[0]. Checkbox values are names and give their name, e.g.
		// "1"; other values are read as strings. A field with no V maps to null, so get() returns
		// null both for a blank field and for an absent one.
		Map<String, String> values = new HashMap<>();
		for (PDPage page : pdf.getDocument().getPages()) {
			for (PDAnnotation a : page.getAnnotations()) {
				COSDictionary d = a.getCOSObject();
				String name = d.getString(COSName.T);
				for (COSDictionary p = d.getCOSDictionary(COSName.PARENT); p != null; p = p.getCOSDictionary(COSName.PARENT)) {
					name = p.getString(COSName.T) + "." + name;
				}
				Object v = d.getDictionaryObject(COSName.V);
				values.put(name, v == null ? null : v instanceof COSName ? ((COSName) v).getName() : d.getString(COSName.V));
			}
		}
		return values;
	}
}
