/*
 * Converts tax categories to and from their titles for the tax dialog, mapping a null category to
 * empty text and looking typed titles up in the controller's category list.
 */
package view;

import dbaccess.CompanyTaxCategoryDao;

import javafx.util.StringConverter;

import util.Utils;

final class TaxCategoryStringConverter extends StringConverter<CompanyTaxCategoryDao> {
    
    private TaxDialogController controller;
    
    TaxCategoryStringConverter(TaxDialogController controller) {
       super();
       this.controller = controller;
    }

    @Override
    public String toString(CompanyTaxCategoryDao taxCategory) {
        return taxCategory == null ? "" : taxCategory.getTaxTitle();
    }

    @Override
    public CompanyTaxCategoryDao fromString(String title) {
        // Text that Utils.isEmpty treats as empty gives null without searching.
        if (!Utils.isEmpty(title)) {
            // find matching TaxCategory, if any
            for (CompanyTaxCategoryDao category : controller.taxCategories) {
                // Case is ignored, so "state tax" finds a category titled "State Tax"; the first
                // match in list order is returned.
                if (category.getTaxTitle().equalsIgnoreCase(title))
                    return category;
            }
        }
        return null;
    }
}
