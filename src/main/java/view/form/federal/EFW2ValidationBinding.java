/*
 * Computes a boolean that is true while any of fourteen required EFW-2 inputs is empty: the BSO
 * user id, the submitter company details, the submitter's name and address, and the contact name
 * and phone. The constructor registers each of those text and choice properties as a dependency.
 * Any edit therefore invalidates the binding, and computeValue re-reads every control on the next
 * get.
 */
package view.form.federal;

import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class EFW2ValidationBinding extends BooleanBinding {

	private EFW2DialogController dialogController;

	EFW2ValidationBinding(EFW2DialogController dialogController) {
		super();
		this.dialogController = dialogController;
		// The bound list must match the fields tested in computeValue; a field checked there but
		// missing here would not cause a recomputation when only that field changes.
		super.bind(dialogController.bsoUserIdFld.textProperty(), dialogController.submitterCompanyTINFld.textProperty(),
				dialogController.submitterCompanyNameFld.textProperty(), dialogController.submitterCompanyDeliveryAddressFld.textProperty(),
				dialogController.submitterCompanyCityFld.textProperty(), dialogController.submitterCompanyStateChoice.valueProperty(),
				dialogController.submitterCompanyZipCodeFld.textProperty(), dialogController.submitterNameFld.textProperty(),
				dialogController.submitterDeliveryAddressFld.textProperty(), dialogController.submitterCityFld.textProperty(),
				dialogController.submitterStateChoice.valueProperty(), dialogController.submitterZipCodeFld.textProperty(),
				dialogController.contactNameFld.textProperty(), dialogController.contactPhoneFld.textProperty());
	}


	/**
	 * The sense is inverted: true means at least one required value is missing, for example a
	 * blank contact phone with every other field filled in. False is returned only when
	 * Utils.isEmpty reports none of the fourteen values as empty.
	 */
	@Override
	protected boolean computeValue() {

		/**
		 * *****************************************************************************
		 * ********* 2. The following information must be provided. *
		 * *****************************************************************************
		 * **********
		 */
		if (Utils.isEmpty(dialogController.bsoUserIdFld.getText()) 
				|| Utils.isEmpty(dialogController.submitterCompanyTINFld.getText())
				|| Utils.isEmpty(dialogController.submitterCompanyNameFld.getText()) 
				|| Utils.isEmpty(dialogController.submitterCompanyDeliveryAddressFld.getText())
				|| Utils.isEmpty(dialogController.submitterCompanyCityFld.getText()) 
				|| Utils.isEmpty(dialogController.submitterCompanyStateChoice.getValue())
				|| Utils.isEmpty(dialogController.submitterCompanyZipCodeFld.getText()) 
				|| Utils.isEmpty(dialogController.submitterNameFld.getText())
				|| Utils.isEmpty(dialogController.submitterDeliveryAddressFld.getText()) 
				|| Utils.isEmpty(dialogController.submitterCityFld.getText())
				|| Utils.isEmpty(dialogController.submitterStateChoice.getValue())
				|| Utils.isEmpty(dialogController.submitterZipCodeFld.getText()) 
				|| Utils.isEmpty(dialogController.contactNameFld.getText())
				|| Utils.isEmpty(dialogController.contactPhoneFld.getText())) {
			return true;
		}

		// Returning false indicates field values are valid.
		return false;
	}
	
}
