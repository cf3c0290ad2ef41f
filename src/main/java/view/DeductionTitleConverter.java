/*
 * Turns a deduction category into its title for display and shows null as an empty string. Turning
 * text back into a category always yields null, so a control using this converter cannot build a
 * category from typed text.
 */
package view;

import dbaccess.CompanyDeductionCategoryDao;

import javafx.util.StringConverter;

final class DeductionTitleConverter extends StringConverter<CompanyDeductionCategoryDao> {
        
        private TimeSheetSetupDialogController controller;
        DeductionTitleConverter(final TimeSheetSetupDialogController controller) {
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
