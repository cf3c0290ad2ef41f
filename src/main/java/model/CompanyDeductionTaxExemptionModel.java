/*
 * Pairs a deduction id with a tax id through a CompanyDeductionTaxExemptionDao and keeps the
 * deduction and tax titles for display. Each two-argument constructor builds the DAO from one id
 * plus a DAO of the other kind, taking the missing id and one title from that DAO; the other title
 * stays null. The selected flag is a JavaFX property only and is never written to the DAO.
 */
package model;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.CompanyDeductionTaxExemptionDao;
import dbaccess.CompanyTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyDeductionTaxExemptionModel {
   private CompanyDeductionTaxExemptionDao dao;
   private String taxTitle;
   private String deductionTitle;
   private BooleanProperty selected = new SimpleBooleanProperty(false);

   public CompanyDeductionTaxExemptionModel() {
      // Only this constructor sets both titles, here to empty strings.
      dao = new CompanyDeductionTaxExemptionDao();
      taxTitle = "";
      deductionTitle = "";
   }

   public CompanyDeductionTaxExemptionModel(int deductionId, CompanyTaxCategoryDao taxDao) {
      // intValue() throws NullPointerException if the tax DAO has no id yet.
      dao = new CompanyDeductionTaxExemptionDao(deductionId, taxDao.getTaxId().intValue());
      taxTitle = taxDao.getTaxTitle();
   }

   public CompanyDeductionTaxExemptionModel(int taxId, CompanyDeductionCategoryDao deductionDao) {
      // Mirror of the constructor above: the deduction DAO supplies the deduction id and title,
      // and taxTitle stays null.
      dao = new CompanyDeductionTaxExemptionDao(deductionDao.getDeductionId().intValue(), taxId);
      deductionTitle = deductionDao.getDeductionTitle();
   }

   public CompanyDeductionTaxExemptionModel(CompanyDeductionTaxExemptionDao dao, String deductionTitle,
         String taxTitle) {
      this.dao = dao;
      this.deductionTitle = deductionTitle;
      this.taxTitle = taxTitle;
   }

   public CompanyDeductionTaxExemptionDao getDao() {
      return dao;
   }

   public void setDao(CompanyDeductionTaxExemptionDao dao) {
      this.dao = dao;
   }

   public Integer getDeductionId() {
      return dao.getDeductionId();
   }
   public void setDeductionId(Integer deductionId) {
      // Writes unless both ids are non-null and equal, so a null on either side always leads to a
      // write.
      if (((dao.getDeductionId() == null) || (deductionId == null))
            || !deductionId.equals(dao.getDeductionId())) {
         dao.setDeductionId(deductionId);
      }
   }

   public String getTaxTitle() {
      return taxTitle;
   }

   public void setTaxTitle(String taxTitle) {
      this.taxTitle = taxTitle;
   }

   public String getDeductionTitle() {
      return deductionTitle;
   }

   public void setDeductionTitle(String deductionTitle) {
      this.deductionTitle = deductionTitle;
   }

   public ObservableBooleanValue isSelected() {
      return selected;
   }

   public void setSelected(Boolean state) {
      // Only the property changes, not the DAO; a null state throws NullPointerException when it
      // is unboxed.
      selected.set(state);
   }

   @Override
   public String toString() {
      // Includes the tax title but neither the deduction title nor the selection.
      return dao.toString() + ", tax=" + taxTitle;
   }
}
