/*
 * Builds every copy of the W-2 forms for the controller's selected employees in a JavaFX Task and
 * stores the resulting document in the controller's document field.
 */
package view.form.federal;

import java.io.IOException;

import javafx.concurrent.Task;

import pdf.form.federal.PdfFormW2;

final class W2FormsBuildTask extends Task<Boolean> {

	private FormW2W3FormController dialogController;

	W2FormsBuildTask(FormW2W3FormController dialogController) {

		super();
		this.dialogController = dialogController;
	}
	
	private Boolean createW2Forms() {
		PdfFormW2 pdfForm = new PdfFormW2(dialogController.editModel);
		try {
			dialogController.document = pdfForm.CreateW2FormsAllCopies(dialogController.selectedEmployees);
			FormW2W3FormController.logger2.info("finished generating W-2 forms");
		} catch (IOException e) {
			FormW2W3FormController.logger2.error("Exception Caught:", e);
		} catch (Exception e) {
			FormW2W3FormController.logger2.error("Exception Caught:", e);
		}

		// TRUE is returned in every case. A generation exception is only logged, and the
		// controller's document then keeps whatever value it held before.
		return Boolean.TRUE;
	}
	
	@Override
	public Boolean call() throws Exception {
		return createW2Forms();
	}
}
