/*
 * Shows a deduction category by its title and shows a null category as an empty string. Converting
 * from text always returns null, so any text typed into a control bound to this converter never
 * becomes a category.
 */
package view;

import dbaccess.CompanyDeductionCategoryDao;

import javafx.util.StringConverter;

final class SecondDeductionTitleConverter extends StringConverter<CompanyDeductionCategoryDao> {
        
        private TimeSheetSetupDialogController controller;
        SecondDeductionTitleConverter(final TimeSheetSetupDialogController controller) {
            this.controller = controller;
        }
        
        @Override
        public final String toString(final CompanyDeductionCategoryDao dao) {
            return (dao == null) ? "" : dao.getDeductionTitle();
        }

        // no reverse:
        @Override
        public final CompanyDeductionCategoryDao fromString(final String title) {
            return null;
        }
    }
