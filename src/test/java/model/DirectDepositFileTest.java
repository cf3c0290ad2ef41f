/*
 * Builds a company with ACH settings, two direct-deposit employees and four checks across two pay
 * dates, then drives DirectDepositEditModel the way the window does and checks the fixed-width ACH
 * records it writes. A live file, a prenote file and a balanced file are each verified field by
 * field, and each test then checks what was recorded in the database and which checks are still
 * unlinked. Every test gets a fresh workspace and company from the per-test @TempDir and
 * makeCompany, and @AfterEach closes the connection.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.DirectDepositDao;
import dbaccess.EmployeeDao;
import dbaccess.PaycheckDao;
import dbaccess.PaycheckDirectDepositDTO;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import model.form.FormsTestCompany;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import util.UserSettings;

public class DirectDepositFileTest {
	@TempDir
	Path ws;

	@BeforeEach
	void company() {
		UserSettings.getInstance().setWorkspaceDir(ws.toString());
		makeCompany("DD Co");
	}

	@AfterEach
	void close() {
		DbService.getInstance().disconnect();
	}

	/** A company with ACH settings, two direct-deposit employees and their checks on two pay dates; left open. */
	public static void makeCompany(String name) {
		// The ACH settings are then set on GLB.COMPANY and saved back with updateRecord.
		FormsTestCompany.company(name);
		CompanyDao c = GLB.COMPANY;
		// The routing and company ids set here reappear in the file header, the batch headers and
		// the offset entry.
		c.setImmediateDestination("053000219");
		c.setImmediateDestinationName("First Citizens Bank");
		c.setImmediateOrigin("1123456789");
		c.setImmediateOriginName("Acme DD Inc");
		c.setDd5CompanyName("Acme DD");
		c.setDd5CompanyId("1123456789");
		c.setDdOffsetRoutingNumber("053000219");
		c.setDdOffsetAccountNumber("5550001111");
		c.setDdOffsetDescription("Acme Payroll Offset");
		DbService.getInstance().updateRecord(c);
		employee(1, "Alice", "Smith", "Checking", "011000015", "123456789");
		employee(2, "Bob", "Jones", "Savings", "021000021", "987654321");
		// Check ids 1 to 4: Alice gets 1 and 3, Bob gets 2 and 4. Each pay date yields 1592.90 +
		// 1207.32 = 2800.22, and the file totals 5600.44.
		int id = 1;
		for (LocalDate payDate : List.of(LocalDate.of(2026, 1, 9), LocalDate.of(2026, 1, 23))) {
			check(id++, 1, payDate, "1592.90");
			check(id++, 2, payDate, "1207.32");
		}
	}

	private static void employee(int id, String first, String last, String type, String routing, String account) {
		EmployeeDao e = new EmployeeDao();
		e.setEmployeeId(id);
		e.setFirstName(first);
		e.setLastName(last);
		e.setIsDirectDeposit(true);
		e.setBankAccountType(type);
		e.setBankRoutingNumber(routing);
		e.setBankAccountNumber(account);
		DbService.getInstance().insertRecord(e);
	}

	/**
	 * Only the fields the direct-deposit file reads are set here: employee, pay date,
	 * direct-deposit flag and net pay.
	 */
	private static void check(int checkId, int employeeId, LocalDate payDate, String netPay) {
		PaycheckDao p = new PaycheckDao();
		p.setCheckId(checkId);
		p.setCheckNumber(1000 + checkId);
		p.setEmployeeId(employeeId);
		p.setPayDate(payDate);
		p.setIsDirectDeposit(true);
		p.setNetPay(new BigDecimal(netPay));
		DbService.getInstance().insertRecord(p);
	}

	// as DirectDepositWinController: the unlinked checks, all selected, handed to the model
	private List<String> generate(String modifier, boolean balanced, boolean prenote) throws IOException {
		ObservableList<PaycheckDirectDepositModel> checks = FXCollections.observableArrayList();
		// Lists only checks not yet linked to a direct-deposit file; the live test shows this list
		// is empty once the file has been written.
		for (PaycheckDirectDepositDTO dto : DbService.getInstance().findPaycheckListForDirectDeposit()) {
			PaycheckDirectDepositModel m = new PaycheckDirectDepositModel(dto);
			m.setIsSelected(true);
			checks.add(m);
		}
		Path file = ws.resolve("DD Co-Direct-Deposit-" + modifier + ".txt");
		// A predicate that is always true passes every check through the FilteredList.
		DirectDepositEditModel model = new DirectDepositEditModel(new FilteredList<>(checks, p -> true));
		model.setFileName(file.toString());
		model.setFileModifier(modifier);
		model.setIsBalancedFile(balanced);
		model.setIsPreNoteFile(prenote);
		model.generateDirectDepositFile();
		List<String> lines = Files.readAllLines(file, StandardCharsets.US_ASCII);
		// ACH files are padded to whole blocks of 10 records.
		assertEquals(0, lines.size() % 10, "blocks of 10");
		// Every ACH record is 94 characters; the line itself is the failure message.
		lines.forEach(l -> assertEquals(94, l.length(), l));
		return lines;
	}

	private static void assertStarts(String expected, String line) {
		// Only the prefix is compared, and the message shows the expected text above the actual
		// text.
		assertTrue(line.startsWith(expected), "expected " + expected + "\n     got " + line);
	}

	private static String pad(String s, int width) {
		// Left-justifies and pads with spaces, so pad("ACME DD", 36) gives "ACME DD" followed by
		// 29 spaces.
		return String.format("%-" + width + "s", s);
	}

	@Test
	void liveFileCarriesAchSettingsNetPayAndTotalsAndLinksChecks() throws IOException {
		List<String> f = generate("B", false, false);
		// Two batches of 4 records, plus the file header and file control, make exactly 10
		// records, so no filler lines are needed.
		assertEquals(10, f.size());
		// File header: record type 1 and priority 01, then the destination routing number after a
		// blank and the 10-digit origin.
		assertStarts("101 0530002191123456789", f.get(0));
		// Characters 34 to 74: file modifier B, record size 094, blocking factor 10, format 1,
		// then the destination name and the start of the origin name, both upper-cased.
		assertEquals("B094101" + pad("FIRST CITIZENS BANK", 23) + "ACME DD INC", f.get(0).substring(33, 74));
		// a batch per pay date: header, Alice (checking 22), Bob (savings 32), control
		assertEquals("5220" + pad("ACME DD", 36) + "1123456789PPD" + pad("PAYROLL", 10) + "260109260109   1"
				+ "05300021" + "0000001", f.get(1));
		// Transaction code 22 is a checking credit and 32 a savings credit. The amount is in cents
		// (159290 = 1592.90), followed by the zero-padded 15-character employee id and the
		// upper-cased name.
		assertStarts("622011000015" + pad("123456789", 17) + "0000159290" + "000000000000001ALICE SMITH", f.get(2));
		assertStarts("632021000021" + pad("987654321", 17) + "0000120732" + "000000000000002BOB JONES", f.get(3));
		// Entry hash = 01100001 + 02100002 = 03200003, the first 8 routing digits summed; the
		// credit total is 2800.22 and the debit total is zero.
		assertStarts("8220" + "000002" + "0003200003" + "000000000000" + "000000280022" + "1123456789", f.get(4));
		// The second batch carries the second pay date.
		assertEquals("260123", f.get(5).substring(63, 69));
		// file control: 2 batches, 1 block, 4 entries, hash, no debits, credits 5600.44
		assertStarts("9" + "000002" + "000001" + "00000004" + "0006400006" + "000000000000" + "000000560044", f.get(9));

		// A single DirectDepositDao row records the file: 4 checks, 5600.44 in credits and
		// modifier B.
		List<DirectDepositDao> files = DbService.getInstance().findAllDirectDeposits();
		assertEquals(1, files.size());
		assertEquals(4, files.get(0).getCheckCount());
		assertEquals(0, new BigDecimal("5600.44").compareTo(files.get(0).getCreditAmount()));
		assertEquals("B", files.get(0).getFileModifier());
		assertTrue(DbService.getInstance().findPaycheckListForDirectDeposit().isEmpty(), "checks linked to the file");
		// Check 3 is linked to the new file's id.
		assertEquals(files.get(0).getDirectDepositId(),
				DbService.getInstance().findRecordById(PaycheckDao.class, 3).getDirectDepositId());
	}

	@Test
	void prenoteFileHasZeroAmountsAndLeavesChecksUnlinked() throws IOException {
		List<String> f = generate("A", false, true);
		// Prenote codes 23 and 33 replace 22 and 32, and every amount is zero.
		assertStarts("623011000015" + pad("123456789", 17) + "0000000000", f.get(2));
		assertStarts("633021000021" + pad("987654321", 17) + "0000000000", f.get(3));
		// The file control keeps its counts and hash, while both 12-digit totals are zero.
		assertStarts("9" + "000002" + "000001" + "00000004" + "0006400006" + "0".repeat(24), f.get(9));
		assertTrue(DbService.getInstance().findAllDirectDeposits().get(0).getDdIsPrenoteFile());
		// A prenote leaves all 4 checks unlinked, still available for a live file.
		assertEquals(4, DbService.getInstance().findPaycheckListForDirectDeposit().size());
	}

	@Test
	void balancedFileOffsetsEachBatchWithADebitToTheCompanyAccount() throws IOException {
		List<String> f = generate("A", true, false);
		// Each batch gains an offset debit, so the file has 12 records, padded to 20.
		assertEquals(20, f.size());
		// Service class 200 means mixed debits and credits.
		assertStarts("5200ACME DD", f.get(1));
		// Code 27 debits the company's offset checking account for the batch's 2800.22, with a
		// blank individual id.
		assertStarts("627053000219" + pad("5550001111", 17) + "0000280022" + " ".repeat(15) + "ACME PAYROLL OFFSET",
				f.get(4));
		// Three entries; hash 03200003 + 05300021 = 08500024; debits equal credits at 2800.22.
		assertStarts("8200" + "000003" + "0008500024" + "000000280022" + "000000280022", f.get(5));
		// 2 batches, 2 blocks, 6 entries, debits = credits
		assertStarts("9" + "000002" + "000002" + "00000006" + "0017000048" + "000000560044" + "000000560044", f.get(11));
		// Filler records are all nines.
		assertEquals("9".repeat(94), f.get(19));
	}
}
