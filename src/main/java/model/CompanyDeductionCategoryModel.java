package model;

import dbaccess.CompanyDeductionCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

/**
 * Wraps a CompanyDeductionCategoryDao for the UI. The deduction's id, title, payer, abbreviation
 * and method pass straight through to the DAO. Selection lives in a JavaFX BooleanProperty, which
 * setDeductionSelected keeps in step with the DAO's active flag.
 */
public class CompanyDeductionCategoryModel {
   private CompanyDeductionCategoryDao dao;

   private BooleanProperty deductionSelected = new SimpleBooleanProperty(false);

   public CompanyDeductionCategoryModel() {
      // A fresh DAO with selection false; this constructor does not read any active flag from the
      // DAO.
      dao = new CompanyDeductionCategoryDao();
   }

   public CompanyDeductionCategoryModel(CompanyDeductionCategoryDao dao) {
      this.dao = dao;
      // Selection starts from the DAO's stored active flag.
      deductionSelected.setValue(dao.getIsDeductionActive());
   }

   public CompanyDeductionCategoryDao getDao() {
      return dao;
   }

   public void setDao(CompanyDeductionCategoryDao dao) {
      // Replacing the DAO does not refresh deductionSelected from the new one.
      this.dao = dao;
   }

   public Integer getDeductionId() {
      return dao.getDeductionId();
   }

   public void setDeductionId(Integer deductionId) {
      // Writes unless both ids are non-null and equal. For example, 5 over 5 is skipped, while 5
      // over null or null over 5 is written.
      if (((dao.getDeductionId() == null) || (deductionId == null))
            || !deductionId.equals(dao.getDeductionId())) {
         dao.setDeductionId(deductionId);
      }
   }

   public String getDeductionTitle() {
      return dao.getDeductionTitle();
   }

   public void setDeductionTitle(String deductionTitle) {
      dao.setDeductionTitle(deductionTitle);
   }

   public String getPaidBy() {
      return dao.getPaidBy();
   }

   public void setPaidBy(String paidBy) {
      dao.setPaidBy(paidBy);
   }

   public String getAbbreviation() {
      return dao.getAbbreviation();
   }

   public void setAbbreviation(String abbreviation) {
      dao.setAbbreviation(abbreviation);
   }

   public String getDeductionMethod() {
      return dao.getDeductionMethod();
   }

   public void setDeductionMethod(String deductionMethod) {
      dao.setDeductionMethod(deductionMethod);
   }

   public ObservableBooleanValue isDeductionSelected() {
      // Exposed as an observable type for listeners and bindings; changes go through
      // setDeductionSelected so the DAO is updated too.
      return deductionSelected;
   }

   public void setDeductionSelected(Boolean state) {
      // set() takes a primitive boolean, so a null state throws NullPointerException before the
      // DAO is touched.
      deductionSelected.set(state);
      dao.setIsDeductionActive(state);
   }

   @Override
   public String toString() {
      return dao.toString() + ", selected=" + deductionSelected;
   }
}
