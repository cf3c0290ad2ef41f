/*
 * Previews, prints and saves a W-3 form as PDF. initDialog takes the W3FormFieldData, wires resize
 * and click handlers, and selects the data-and-form option, whose listener calls loadDocument.
 * loadDocument closes any previous PdfModel and builds a new one, either from the bundled W-3
 * template or from a blank letter page. It then draws the field values at fixed PDF coordinates
 * and renders page 0 into the image view at the current zoom. The save, print and zoom handlers
 * all act on that shared pdfModel, so a document must be loaded before they are used.
 */
package view.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import tax.W3FormFieldData;

import util.UserSettings;
import util.Utils;

import view.IEditDialog;
import view.UiHelper;
import view.UiService;

public class FormW3PreviewDialogController implements IEditDialog {
	private static Logger logger = LogManager.getLogger(FormW3PreviewDialogController.class);

	@FXML
    private ResourceBundle resources;     
    @FXML
    private URL location;

    @FXML
    private DialogPane w3FormPrintPane;

    @FXML
    private ScrollPane scrollPane;

    @FXML
    private Label pos_lbl;
    
    @FXML
    private ImageView w3FormImgView;

    @FXML
    private RadioButton dataAndFormRadioBtn;    

    @FXML
    private ToggleGroup w3FormOptions;

    @FXML
    private RadioButton dataOnlyRadioBtn;
    
    /**
     * Current document; it is replaced on each loadDocument call and closed by saveChanges.
     */
    private PdfModel pdfModel = null;
	/**
	 * Courier at 12 points is applied to the content stream and also used to measure text widths
	 * for right alignment.
	 */
	private PDFont font = PDType1Font.COURIER;
	private float fontSize = 12;
	/**
	 * Letter page height in points, 792, used to flip clicked y values into PDF coordinates, whose
	 * origin is the bottom-left corner.
	 */
	private int pageHeight = (int)PDRectangle.LETTER.getHeight();
	private W3FormFieldData formData = null;
	/**
	 * Render scale factor; each zoom button multiplies or divides it by 1.1.
	 */
	private float zoom = 1.0f;
	
	@FXML
    void initialize() {
        assert w3FormPrintPane != null : "fx:id=\"w3FormPrintPane\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert scrollPane != null : "fx:id=\"scrollPane\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert w3FormImgView != null : "fx:id=\"w3FormImgView\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert pos_lbl != null : "fx:id=\"pos_lbl\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert dataAndFormRadioBtn != null : "fx:id=\"dataAndFormRadioBtn\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert w3FormOptions != null : "fx:id=\"w3FormOptions\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";
        assert dataOnlyRadioBtn != null : "fx:id=\"dataOnlyRadioBtn\" was not injected: check your FXML file 'FormW3PreviewDialog.fxml'.";

        // Only the newly selected button reloads. The deselected button also fires, with false,
        // and that call is ignored, so one switch causes exactly one reload.
        dataAndFormRadioBtn.selectedProperty().addListener((ov, oldValue, newValue) -> {
        	logger.info("data and form radio button selected [" + newValue + "]");
        	if (newValue) {
        		loadDocument(false);
        	}
        });

        // Data-only mode passes true, so the values are drawn onto an empty page without the
        // template.
        dataOnlyRadioBtn.selectedProperty().addListener((ov, oldValue, newValue) -> {
        	logger.info("data only radio button selected [" + newValue + "]");
        	if (newValue) {
        		loadDocument(true);
        	}
        });
        
    }

	@Override
	public void initDialog(Object arg) {

		// Any other argument type leaves formData unchanged.
		if( arg instanceof W3FormFieldData ) {
			this.formData = (W3FormFieldData)arg;
		}

		Scene scene;
		DialogPane dialogPane = w3FormPrintPane;
		logger.info("dialogpane class=" + dialogPane.getScene().getWindow().getClass());

		scene = dialogPane.getScene();
		// The scroll pane follows the window with fixed margins: an 800-pixel-wide scene gives a
		// preferred width of 760, and the height listener subtracts 100 in the same way.
		scene.widthProperty().addListener((ov, oldValue, newValue) -> {
			scrollPane.setPrefWidth(newValue.doubleValue() - 40);
		});

		scene.heightProperty().addListener((ov, oldValue, newValue) -> {
			scrollPane.setPrefHeight(newValue.doubleValue() - 100);
		});

		// Shows the clicked point with y flipped: a click 81 units from the top reports y = 792 -
		// 81 = 711, the row where the checkbox marks are drawn. The x value is passed through
		// unchanged.
		w3FormImgView.setOnMouseClicked(event -> {
			double x = event.getX();
			double y = pageHeight - event.getY();
			pos_lbl.setText("(" + x + ", " + y + ")");
		});

		Stage stage = (Stage) scene.getWindow();
		stage.setResizable(true);
		stage.setTitle("W-3 Form Preview");
		// This runs last, after formData is stored, because selecting the button fires its
		// listener, which calls loadDocument(false) and reads formData. The listener fires only if
		// the button was not already selected.
		dataAndFormRadioBtn.setSelected(true);
	}

	/**
	 * Renders page 0 of the current document at the current zoom; it is called after every load
	 * and every zoom change.
	 */
	private void refreshPreview() {
		Image image = pdfModel.getImage(0, zoom);
		w3FormImgView.setImage(image);
	}
	
	/**
	 * Draws one text run starting at (x, y) in PDF units measured from the bottom-left corner.
	 * Null text is logged and skipped, so absent fields stay blank.
	 */
	private static void writeText(PDPageContentStream contentStream, float x, float y, String text) throws IOException {
		logger.info("(" + x + ", " + y + ") " + text);

		if (text == null) {
			return;
		}

		contentStream.beginText();

		contentStream.newLineAtOffset(x, y);
		contentStream.showText(text);
		contentStream.endText();
	}

	/**
	 * The text ends at x instead of starting there. Width is the font's glyph width in 1/1000 em
	 * units scaled by the font size. Each Courier character is 600 units, so "1234.56" is 7 × 600
	 * / 1000 × 12 = 50.4 points wide and starts at 418 − 50.4 = 367.6.
	 */
	private void writeRightAlignedText(PDPageContentStream contentStream, float x, float y, String text) throws IOException {
		if (text == null) {
			return;
		}

		float stringWidth = font.getStringWidth(text)/1000f * fontSize;

		contentStream.beginText();
		contentStream.newLineAtOffset(x - stringWidth, y);
		contentStream.showText(text);
		contentStream.endText();
	}

	private void loadDocument(boolean blankDocument) {
		
		PDDocument document = null;
		PDPageContentStream contentStream = null;
		InputStream ins = null;

		// Each reload builds a new PdfModel, so the previous document is closed first.
		if (pdfModel != null) {
			pdfModel.closeDocument();
		}
		
		try {
			// Blank mode adds one new default PDFBox page, which is letter size, so the same
			// coordinates apply as on the template.
			if (blankDocument) {
				pdfModel = new PdfModel();
				PDPage page0 = new PDPage();
				document = pdfModel.getDocument();
				document.addPage(page0);
				// write text to the page
				contentStream = new PDPageContentStream(document, page0);
			} else {
				// Template mode loads the bundled form and draws over page 0. The APPEND stream
				// keeps the existing content, and the final true resets the graphics state so the
				// template's own transformations do not shift the text.
				ins = getClass().getResourceAsStream("/forms/federal/fW3-2023.pdf");
				pdfModel = new PdfModel(ins);
				PDPage page0 = pdfModel.getDocument().getPage(0);
				document = pdfModel.getDocument();
				// write text to the page
				contentStream = new PDPageContentStream(document, page0, AppendMode.APPEND, false, true);
			}

			PDPageContentStream cs = contentStream;
			cs.setFont(font, fontSize);

			// The company type is checked for 941 before 943, so a value containing both marks
			// only the first box; any other value marks neither box.
			if (formData.getCompanyType() != null) {
				if (formData.getCompanyType().contains("941")) {
					writeText(cs, 124, 711, "X");
				} else if (formData.getCompanyType().contains("943")) {
					writeText(cs, 196, 711, "X");
				}
			}
			// This mark at x 369 is written on every form, whatever the data holds.
			writeText(cs, 369, 711, "X");
			// Left-aligned fields start at x 45; the amounts below are right-aligned to the column
			// edges at 418 and 572.
			writeText(cs, 45, 663, formData.getNumberOfW2s() + "");
			writeText(cs, 45, 639, formData.getEIN());
			writeText(cs, 45, 615, formData.getEmployerName());
			writeText(cs, 45, 596, formData.getEmployerAddress1());
			// Without a second address line, the city, state and zip line moves up to 584;
			// otherwise it goes one 12-point row lower, to 572.
			if (Utils.isEmpty(formData.getEmployerAddress2())) {
				writeText(cs, 45, 584, formData.getEmployerCityStateZipCode());
			} else {
				writeText(cs, 45, 584, formData.getEmployerAddress2());
				writeText(cs, 45, 572, formData.getEmployerCityStateZipCode());
			}

			writeRightAlignedText(cs, 418, 663, formData.getWages());
			writeRightAlignedText(cs, 572, 663, formData.getFederalTaxWithheld());
			writeRightAlignedText(cs, 418, 639, formData.getSocialSecurityWages());
			writeRightAlignedText(cs, 572, 639, formData.getSocialSecurityTaxWithheld());
			writeRightAlignedText(cs, 418, 615, formData.getMedicareWages());
			writeRightAlignedText(cs, 572, 615, formData.getMedicareTaxWithheld());
			writeRightAlignedText(cs, 418, 591, formData.getSocialSecurityTips());
			writeRightAlignedText(cs, 572, 591, formData.getAllocatedTips());
			writeRightAlignedText(cs, 572, 567, formData.getDependentCareBenifits());
			writeRightAlignedText(cs, 418, 543, formData.getNonqualifiedPlans());

			// State and local amounts share the row at y 471, with the state code and state EIN on
			// the row above at 495.
			writeRightAlignedText(cs, 147, 471, formData.getStateWages());
			writeRightAlignedText(cs, 262, 471, formData.getStateIncomeTax());
			writeRightAlignedText(cs, 418, 471, formData.getLocalWages());
			writeRightAlignedText(cs, 572, 471, formData.getLocalIncomeTax());
			writeText(cs, 45, 495, formData.getBox15State());
			writeText(cs, 90, 495, formData.getBox15StateEIN());

			writeText(cs, 49, 447, formData.getEmployerContactName());
			// A 10-character all-digit number is regrouped as 3, 3 and the rest, so 1234567890
			// becomes (123)-456-7890. Any other non-empty value is written as given at the same
			// spot.
			String phoneNumber = formData.getEmployerPhoneNumber();
			if (!Utils.isEmpty(phoneNumber)) {
				if (Utils.isNumeric(phoneNumber) && phoneNumber.length() == 10) {
					phoneNumber = phoneNumber.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1)-$2-$3");
					writeText(cs, 280, 447, phoneNumber);
				} else {
					writeText(cs, 280, 447, phoneNumber);
				}
			}
			// The fax number follows the same rule, drawn at (49, 423).
			String faxNumber = formData.getEmployerFaxNumber();
			if (!Utils.isEmpty(faxNumber)) {
				if (Utils.isNumeric(faxNumber) && faxNumber.length() == 10) {
					faxNumber = faxNumber.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1)-$2-$3");
					writeText(cs, 49, 423, faxNumber);
				} else {
					writeText(cs, 49, 423, faxNumber);
				}
			}
			writeText(cs, 280, 423, formData.getEmployerEmail());

		} catch (InvalidPasswordException e) {
			// Errors are reported but not rethrown, so the closing steps and the refresh below
			// still run.
			logger.error("Exception Caught:", e);
			UiService.alert("Error processing file", "Failed to open document - fW3-2023.pdf");
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			UiService.alert("Error processing file", "Failed to open document - fW3-2023.pdf");
		}

		try {
			// The content stream is closed before rendering, because the drawn text becomes part
			// of the page only once the stream is closed.
			if (contentStream != null) {
				contentStream.close();
			}
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}

		try {
			if (ins != null) {
				ins.close();
			}
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}

		refreshPreview();
	}

    @FXML
    void onSaveBtnClicked(MouseEvent event) {
		// The default name is the employer name, then "-W3-", then the year. The folder is
		// workspace/employer/Forms/Federal and is created, with any missing parents, before the
		// prompt opens.
		String defaultFileName = formData.getEmployerName() + "-W3-" + formData.getYear();
		String documentsFolder = UserSettings.getInstance().getWorkspaceDir() + File.separator + formData.getEmployerName() + File.separator
				+ "Forms" + File.separator + "Federal";

		File dir = new File(documentsFolder);
		if( !dir.exists() ) {
			dir.mkdirs();
		}

		String tmpFile = UiHelper.promptFileNameToSave(documentsFolder, defaultFileName, "PDF Document (*.pdf)", "*.pdf");

		// Nothing is written when the prompt returns null or an empty path.
		if (tmpFile != null && !tmpFile.isEmpty()) {
			// Save pdf-box document model
			pdfModel.saveDocumentAs(new File(tmpFile));
		}
    }

    @FXML
    void onPrintBtnClicked(MouseEvent event) {
    	pdfModel.printDocument();
    }

    @FXML
    void onZoomInBtnClicked(MouseEvent event) {
    	// Zoom compounds: two clicks give 1.0 × 1.1 × 1.1 = 1.21, and one zoom-out divides by the
    	// same factor to return to 1.1.
    	zoom *= 1.1f;
    	logger.info("zoom=" + zoom);
    	refreshPreview();
    }

    @FXML
    void onZoomOutBtnClicked(MouseEvent event) {
    	zoom /= 1.1f;
    	logger.info("zoom=" + zoom);
    	refreshPreview();
    }
    

	/**
	 * This only closes the current document; nothing is written back to formData.
	 */
	@Override
	public void saveChanges() {
		pdfModel.closeDocument();
	}

}
