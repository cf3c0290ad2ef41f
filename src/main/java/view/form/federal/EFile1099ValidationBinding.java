/*
 * Boolean binding for the 1099 e-file dialog that is true while any of ten required inputs is
 * empty: the TCC, the submitter company details, the submitter name, and the contact name and
 * phone. Binding to those properties marks it invalid on any edit, and computeValue then re-reads
 * the controls lazily on the next get.
 */
package view.form.federal;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class EFile1099ValidationBinding extends BooleanBinding {
	
	private EFile1099DialogController dialogController;
	
	EFile1099ValidationBinding(EFile1099DialogController dialogController) {
		
		super();
		this.dialogController = dialogController;	
		
		// Each property listed here is also tested in computeValue; keeping the two lists in step
		// is what makes the value refresh when any one of them changes.
		super.bind(dialogController.tccFld.textProperty(),
					dialogController.submitterCompanyTINFld.textProperty(),
					dialogController.submitterCompanyNameFld.textProperty(),
					dialogController.submitterCompanyDeliveryAddressFld.textProperty(),
					dialogController.submitterCompanyCityFld.textProperty(),
					dialogController.submitterCompanyStateChoice.valueProperty(),
					dialogController.submitterCompanyZipCodeFld.textProperty(),
					dialogController.submitterNameFld.textProperty(),
					dialogController.contactNameFld.textProperty(),
					dialogController.contactPhoneFld.textProperty());
	}
	
	/**
	 * True signals missing input: one empty field, such as a blank TCC, is enough. False is
	 * returned only when all ten controls hold values.
	 */
	protected boolean computeValue() {

		/**
		 * *****************************************************************************
		 * ********* 2. The following information must be provided. *
		 * *****************************************************************************
		 * **********
		 */
		if (Utils.isEmpty(dialogController.tccFld.getText()) || Utils.isEmpty(dialogController.submitterCompanyTINFld.getText())
				|| Utils.isEmpty(dialogController.submitterCompanyNameFld.getText())
				|| Utils.isEmpty( dialogController.submitterCompanyDeliveryAddressFld.getText())
				|| Utils.isEmpty(dialogController.submitterCompanyCityFld.getText())
				|| Utils.isEmpty(dialogController.submitterCompanyStateChoice.getValue())
				|| Utils.isEmpty(dialogController.submitterCompanyZipCodeFld.getText())
				|| Utils.isEmpty(dialogController.submitterNameFld.getText())
				|| Utils.isEmpty(dialogController.contactNameFld.getText())
				|| Utils.isEmpty(dialogController.contactPhoneFld.getText())) {

			return true;
		}

		// Returning false indicates field values are valid.
		return false;
	}
}
