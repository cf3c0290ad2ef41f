/*
 * Builds a company database, moves its file into a sibling directory named for the prior tax year,
 * then loads the main window. The window must first refuse the migration without a full licence.
 * The test then runs DatabaseMigrationTask under a ProgressDialog on its own thread and reloads
 * the window. It reconnects to check what the migration carried over: both employees are kept, the
 * paycheck is dropped, the Social Security wage base equals Consts.ssWageBase, and the file is
 * back in the current database directory.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Consts;
import base.TaxBaseCategory;

import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;
import dbaccess.EmployeeDao;
import dbaccess.PaycheckDao;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import model.GLB;
import model.form.FormsTestCompany;

import org.junit.jupiter.api.Test;

import util.ProgressDialog;
import util.UserSettings;

class DatabaseMigrationTaskTest extends MainWindowTest {

	/** A 2025 company database with two employees, a paycheck and the 2025 SS wage base. */
	private static void makePriorYearCompany() throws Exception {
		FormsTestCompany.company("Old Co");
		DbService db = DbService.getInstance();
		// Ids 1 and 2 become Ann and Bob; the test later expects exactly these two Employee rows
		// after migration.
		for (int id = 1; id <= 2; id++) {
			EmployeeDao e = new EmployeeDao();
			e.setEmployeeId(id);
			e.setFirstName(id == 1 ? "Ann" : "Bob");
			db.insertRecord(e);
		}
		// One paycheck for employee 1 gives the migration a row to leave behind; afterwards the
		// Paycheck table must be empty.
		PaycheckDao check = new PaycheckDao();
		check.setCheckId(1);
		check.setEmployeeId(1);
		check.setPayDate(LocalDate.of(2025, 6, 13));
		check.setGrossPay(new BigDecimal("800"));
		db.insertRecord(check);
		// A stored wage base that the migration must replace, since the test later expects it to
		// equal Consts.ssWageBase.
		CompanyTaxCategoryDao ss = GLB.getTaxById(TaxBaseCategory.SSTaxEmployee.ID);
		ss.setWageBase(new BigDecimal("176100"));
		db.updateRecord(ss);
		// Releases the database before its file is moved out of the current directory.
		db.disconnect();
		Path dbDir = Path.of(UserSettings.getInstance().getDbDir());
		// The prior-year directory sits beside the database directory; with Consts.taxyear 2026 it
		// is a sibling named 2025.
		Path prior = Files.createDirectories(dbDir.resolveSibling(String.valueOf(Consts.taxyear - 1)));
		// After the move the current database directory no longer holds the file, so the company
		// is found only in the prior-year directory.
		Files.move(dbDir.resolve("Old Co.mv.db"), prior.resolve("Old Co.mv.db"));
	}

	@Test
	void priorYearCompanyNeedsFullLicenceAndMigratesWithoutItsPaychecks() throws Exception {
		makePriorYearCompany();
		// the main window offers the migration only under a full licence
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/fxml/MainWin.fxml"));
		// runLater rather than interact: the test thread stays free to click OK on the licence
		// alert while load is still in progress, and the controller only appears once load
		// returns.
		Platform.runLater(() -> {
			try {
				loader.load();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so a load failure is rethrown
				// unchecked on the FX thread.
				throw new IllegalStateException(e);
			}
		});
		// waitFor gives up after 30 s without failing; if the alert never shows, the click on OK
		// below is what fails.
		waitFor(() -> !lookup("Full Paid License Needed to Migrate Data from Prior Year.").queryAll().isEmpty());
		clickOn("OK");
		// getController stays null until load has returned, which happens only after the alert is
		// closed.
		waitFor(() -> loader.getController() != null);
		MainWinController main = loader.getController();

		// the migration as MainWinController.initialize runs it once the user agrees
		interact(() -> {
			// showAndWait keeps this interact block from returning until the dialog closes, so the
			// asserts below see the finished migration.
			DatabaseMigrationTask task = new DatabaseMigrationTask(main);
			ProgressDialog pd = new ProgressDialog(task);
			new Thread(task).start();
			pd.showAndWait();
			// Reloading refreshes the company list from the current database directory, where the
			// migrated file now lives.
			main.reloadMainWin(null);
		});
		assertEquals(List.of("Old Co"), main.companyList.getItems());

		DbService db = DbService.getInstance();
		db.connectToDatabase("Old Co");
		assertEquals("Old Co", GLB.COMPANY.getCompanyName());
		assertEquals(2, count("Employee"));
		assertEquals(0, count("Paycheck"));
		// compareTo rather than equals, so a different BigDecimal scale does not fail the check.
		assertEquals(0, Consts.ssWageBase.compareTo(GLB.getTaxById(TaxBaseCategory.SSTaxEmployee.ID).getWageBase()));
		assertTrue(Files.isRegularFile(Path.of(UserSettings.getInstance().getDbDir(), "Old Co.mv.db")));
	}

	/**
	 * Counts rows with native SQL on the open company; the table name is concatenated into the
	 * query and is only passed constants here. The cast to Number accepts whatever numeric type
	 * the driver returns for COUNT(*).
	 */
	private static long count(String table) {
		return ((Number) DbService.getInstance().getEntityManager()
				.createNativeQuery("SELECT COUNT(*) FROM " + table).getSingleResult()).longValue();
	}
}
