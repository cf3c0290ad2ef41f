/*
 * Seeds a company with a direct deposit file for the 9 January pay date, created today with
 * modifier A and two checks linked to it. The test then opens the Direct Deposit screen. It checks
 * that the history lists that one file and that the check list follows the start-date filter. It
 * also checks that Generate is disabled when no checks are listed and that generating after Select
 * All still ends in the No record selected alert.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dbaccess.DbService;
import dbaccess.DirectDepositDao;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import model.DirectDepositFileTest;

import org.junit.jupiter.api.Test;

class DirectDepositJobsTest extends MainWindowTest {

	@Override
	void beforeMainWindow() {
		DirectDepositFileTest.makeCompany("DD Co");
		// a file made earlier today for the first pay date, its checks linked
		DirectDepositDao dd = new DirectDepositDao(1);
		dd.setBeginPayDate(LocalDate.of(2026, 1, 9));
		dd.setEndPayDate(LocalDate.of(2026, 1, 9));
		dd.setFileCreationDate(LocalDate.now());
		dd.setFileModifier("A");
		dd.setCheckCount(2);
		dd.setCreditAmount(new BigDecimal("2800.22"));
		DbService.getInstance().insertRecord(dd);
		DbService.getInstance().updatePaycheckForDirectDeposit(1, 1);
		DbService.getInstance().updatePaycheckForDirectDeposit(2, 1);
		// Disconnecting leaves the company closed, so the main window opens it itself.
		DbService.getInstance().disconnect();
	}

	@Test
	void historyListsFilesAndCreatingWithNoCheckSelectedIsRefused() {
		openOnlyCompany();
		clickOn("#directDepositButton");
		TableView<DirectDepositDao> history = node("#directDepositTable");
		assertEquals(1, history.getItems().size());
		assertEquals("A", history.getItems().get(0).getFileModifier());
		TableView<?> checks = node("#transactionsTable");
		assertEquals(2, checks.getItems().size(), "only the checks not yet in a file");

		// A 24 January start leaves no checks listed and disables Generate; a 23 January start
		// brings both back, so both fall on 23 January.
		interact(() -> ((DatePicker) node("#payDateStart")).setValue(LocalDate.of(2026, 1, 24)));
		assertEquals(0, checks.getItems().size());
		assertTrue(node("#generateFileButton").isDisabled());
		interact(() -> ((DatePicker) node("#payDateStart")).setValue(LocalDate.of(2026, 1, 23)));
		assertEquals(2, checks.getItems().size());

		// Even after Select All, Generate brings up the No record selected alert, which OK closes.
		clickOn("#selectAllButton");
		clickOn("#generateFileButton");
		assertTrue(lookup("No record selected").tryQuery().isPresent());
		clickOn("OK");
	}
}
