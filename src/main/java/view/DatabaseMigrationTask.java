/*
 * Runs as a JavaFX background task over every company found in the prior year's folder, reporting
 * a message and progress for each company. A company that fails validation or cloning is logged
 * and skipped. The task returns false if any company fails or has no entity manager, and true
 * otherwise.
 */
package view;

import base.Consts;
import base.TaxBaseCategory;

import dbaccess.DbService;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import javafx.concurrent.Task;

import util.UserSettings;

// copies each prior-year company database into this year, without its paychecks, deposits and vendor payments
final class DatabaseMigrationTask extends Task<Boolean> {

	private static final String[] YEAR_TABLES = { "PaycheckPayTypeDetail", "PaycheckTaxDetail",
			"PaycheckDeductionDetail", "PaycheckTaxJurisdictionDetail", "Paycheck", "DirectDeposit", "VendorPayment" };

	DatabaseMigrationTask(MainWinController mainWinController) {
	}

	@Override
	protected Boolean call() throws Exception {
		List<String> companies = UserSettings.loadPriorYearCompanyList();
		String dbDir = UserSettings.getInstance().getDbDir();
		// The prior folder is the sibling of the current year folder, <ws>/Database/<taxyear-1>,
		// the same place loadPriorYearCompanyList reads.
		String priorDir = Paths.get(dbDir).resolveSibling(String.valueOf(Consts.taxyear - 1)).toString();
		new File(dbDir).mkdirs();
		boolean ok = true;
		int done = 0;
		for (String company : companies) {
			updateMessage("Migrating " + company);
			String target = dbDir + File.separator + company;
			if (DbService.validateCloneDB(priorDir + File.separator + company, target) != 0
					|| !DbService.cloneDB(priorDir + File.separator + company, target)) {
				MainWinController.logger.error("skipped migrating {}: {}", company, DbService.getMsg());
				ok = false;
			} else {
				// Each company is opened by name and disconnected before the next one, so only one
				// database is open at a time.
				DbService.getInstance().connectToDatabase(company);
				EntityManager em = DbService.getInstance().getEntityManager();
				if (em == null) {
					ok = false;
				} else {
					// All deletes and the wage-base update run in one transaction on the copy.
					em.getTransaction().begin();
					for (String table : YEAR_TABLES) {
						em.createNativeQuery("DELETE FROM " + table).executeUpdate();
					}
					// Only the employee and employer Social Security rows get wageBase set to
					// Consts.ssWageBase.
					em.createNativeQuery("UPDATE CompanyTaxCategory SET wageBase = ?1 WHERE taxId IN (?2, ?3)")
							.setParameter(1, Consts.ssWageBase).setParameter(2, TaxBaseCategory.SSTaxEmployee.ID)
							.setParameter(3, TaxBaseCategory.SSTaxEmployer.ID).executeUpdate();
					em.getTransaction().commit();
				}
				DbService.getInstance().disconnect();
			}
			updateProgress(++done, companies.size());
		}
		return ok;
	}
}
