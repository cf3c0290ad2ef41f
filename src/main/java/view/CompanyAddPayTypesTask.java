/*
 * Runs as a JavaFX background task that writes a batch of pay-type edit models to the database in
 * two passes. The first pass takes each model whose action is Add, inserts a new pay type under
 * consecutive ids starting at GLB.getNewPayTypeId(), writes that id back onto the model, and adds
 * one deduction-exemption row per GLB.DEDUCTIONS entry and one tax-exemption row per GLB.TAXES
 * entry. The second pass takes each Match model and inserts an alias row pointing at an existing
 * pay type or at one created in the first pass. The Add pass must therefore finish first, and
 * GLB.init() runs once after both.
 */
package view;

import base.PayTypeEnum;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyPayTypeAliasDao;
import dbaccess.CompanyPayTypeDao;
import dbaccess.CompanyPayTypeDeductionExemptionDao;
import dbaccess.CompanyPayTypeTaxExemptionDao;
import dbaccess.CompanyTaxCategoryDao;
import dbaccess.DbService;

import java.util.List;

import javafx.concurrent.Task;

import model.CompanyPayTypeEditModel;
import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import timesheet.EarningTypeEnum;

import util.Utils;

public class CompanyAddPayTypesTask extends Task<Boolean> implements ILongRunningTask {
	private static Logger logger = LogManager.getLogger(CompanyAddPayTypesTask.class);
	private List<CompanyPayTypeEditModel> editModels;
	/**
	 * Set to the size of the whole list, including models that are neither Add nor Match, so
	 * progress can end below its maximum when some models are skipped.
	 */
	private int itemCount = 0;
	
	public CompanyAddPayTypesTask(List<CompanyPayTypeEditModel> models) {
		editModels = models;
		if(editModels != null) {
			// A null list leaves the count at 0.
			itemCount = editModels.size();
		}
	}
	
	@Override
	public void updateProgress(long workDone, long max) {
		// Widens the protected Task method to public without changing its behavior.
		super.updateProgress(workDone, max);
	}
	
	@Override
	public int getTotalItemCount() {
		return this.itemCount;
	}

	@Override
	protected Boolean call() throws Exception {
		logger.info("started running CompanyAddPayTypesTask method");
		// Ids are handed out in order, so if this returns 1005 and three models are Add, they get
		// 1005, 1006 and 1007.
		int startPayTypeId = GLB.getNewPayTypeId();
		int itemsDone = 0;

		for(CompanyPayTypeEditModel model : editModels) {
			logger.debug("record action={}, w2code={} box14code={}", model.getAction(), model.getW2Code(), model.getW2Box14Code());
			
			String action = model.getAction();
			// Only an exact, case-sensitive match on the Add label is inserted in this pass.
			if(action == null || !action.equals(CompanyPayTypeAction.Add.label)) {
				continue;
			}
			
			logger.debug("Adding new pay type={}.", model.getPayTypeName());
			
			CompanyPayTypeDao dao = new CompanyPayTypeDao();
			dao.setPayTypeId(startPayTypeId++);
			// The new id is stored on the model so the Match pass below can point aliases at this
			// pay type.
			model.setId(dao.getPayTypeId());
			// The pay type name fills both the abbreviation and the name.
			dao.setPayTypeAbbreviation(model.getPayTypeName());
			dao.setPayTypeName(model.getPayTypeName());
			dao.setPayTypeW2Code(model.getW2Code());
			
			dao.setPayTypeW2Box14Code(model.getW2Box14Code());
			
			dao.setIsPayTypeActive(true);
			
			dao.setPayRate(Utils.stringToRate(model.getPayRate()));

			// Enum.valueOf throws if the rate type string is null or is not a constant name, which
			// fails the whole task.
			switch(EarningTypeEnum.valueOf(model.getRateType())) {
			case Hourly:
				dao.setRateType(PayTypeEnum.PerHour.desc);
				dao.setIsOmittedFromNetPay(false);
				dao.setIsReportedTips(false);
				break;
				
			case Salary:
				dao.setRateType(PayTypeEnum.PerYear.desc);
				dao.setIsOmittedFromNetPay(false);
				dao.setIsReportedTips(false);
				break;

			case CashTip:
				dao.setRateType(PayTypeEnum.Variable.desc);
				dao.setIsOmittedFromNetPay(true);
				dao.setIsReportedTips(true);
				break;
				
			// Unlike CashTip, this case does not set the omitted-from-net-pay flag, so the dao
			// keeps its initial value.
			case PaycheckTip:
				dao.setRateType(PayTypeEnum.Variable.desc);
				dao.setIsReportedTips(true);
				break;
				
			// Any other earning type is stored like Hourly.
			default:
				dao.setRateType(PayTypeEnum.PerHour.desc);
				dao.setIsOmittedFromNetPay(false);
				dao.setIsReportedTips(false);
				break;
			}

			// insert new pay type
			DbService.getInstance().insertRecord(dao);
			
			// insert new payType/deduction exemptions
			for(CompanyDeductionCategoryDao deductionDao : GLB.DEDUCTIONS) {
				// Every new pay type gets one deduction-exemption row per deduction category,
				// keyed by the new pay type id.
				CompanyPayTypeDeductionExemptionDao deductionExemption = new CompanyPayTypeDeductionExemptionDao(dao.getPayTypeId(), 
					deductionDao.getDeductionId());
				
				DbService.getInstance().insertRecord(deductionExemption);
			}

			// insert new payType/tax exemptions
			for(CompanyTaxCategoryDao taxDao : GLB.TAXES) {
				// Likewise, one tax-exemption row per tax category.
				CompanyPayTypeTaxExemptionDao deTaxExemptionDao = new CompanyPayTypeTaxExemptionDao(dao.getPayTypeId(), 
					taxDao.getTaxId());
				DbService.getInstance().insertRecord(deTaxExemptionDao);
			}

			itemsDone++;
			updateProgress(itemsDone, itemCount);
		}
		
		// insert new pay type alias
		for(CompanyPayTypeEditModel model : editModels) {
			String action = model.getAction();
			if(action == null || !action.equals(CompanyPayTypeAction.Match.label)) {
				continue;
			}
			
			// A value of -1 means the matched name could not be resolved to an id.
			int payTypeId = -1;
			String matchedType = model.getMatchedPayType();

			if(matchedType != null && !matchedType.isEmpty()) {
				// An existing pay type is looked up by name first. If none is found, the same
				// batch is searched case-insensitively for an Add model with that name, whose id
				// was set in the first pass.
				CompanyPayTypeDao matchedDao = GLB.getPayTypeByName(matchedType);
				if(matchedDao == null) {
					for(CompanyPayTypeEditModel editModel : editModels) {
						if(CompanyPayTypeAction.Add.label.equalsIgnoreCase(editModel.getAction()) 
							&& matchedType.equalsIgnoreCase(editModel.getPayTypeName())) {
							// handle the case that matched with newly added pay type
							payTypeId = editModel.getId();
							break;
						}
					}
				} else {
					payTypeId = matchedDao.getPayTypeId();
				}
			}

			logger.debug("Matching pay type {} to id={}.", model.getPayTypeName(), payTypeId);
			// An unresolved match writes nothing and is not counted toward progress.
			if(payTypeId < 0) {
				logger.warn("invalid pay ID for matched record");
				continue;
			}
			
			CompanyPayTypeAliasDao aliasDao = new CompanyPayTypeAliasDao();
			aliasDao.setPayTypeId(payTypeId);
			aliasDao.setPayTypeAlias(model.getPayTypeName());
			DbService.getInstance().insertRecord(aliasDao);

			itemsDone++;
			updateProgress(itemsDone, itemCount);
		}
		
		// Called once after every insert, before reporting success.
		GLB.init();
		return true;
	}

}
