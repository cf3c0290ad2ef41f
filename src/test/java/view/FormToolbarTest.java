/*
 * Opens the Forms screen on a company with no paychecks and works the form toolbar. On the 941 it
 * loads the form for the quarter at index 3, pages down and up, and zooms the rendered page. On
 * the 940 it removes a selected state from the Schedule A credit-reduction list. The page image is
 * read from the ImageView inside the Pagination control.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

class FormToolbarTest extends MainWindowTest {

	@Override
	void beforeMainWindow() {
		makeCompany("Toolbar Co");
	}

	@Test
	void toolbarPagesAndZoomsTheLoadedForm() {
		openOnlyCompany();
		clickOn("#formButton");
		interact(() -> ((ComboBox<String>) node("#formBox")).setValue("Federal Quarterly (941)"));
		// no paychecks at all: the quarter's lines are zero and the form still loads
		interact(() -> ((ChoiceBox<String>) node("#quarterBox")).getSelectionModel().select(3));
		// The form loads in the background, so the test waits until the page label reads two
		// pages.
		waitFor(() -> "Total Pages: 2".equals(((javafx.scene.control.Label) node("#pagesLbl")).getText()));
		assertEquals("0.00", ((TextField) node("#wages")).getText());
		assertFalse(node("#saveBtn").isDisable());

		clickOn("#pageDownBtn");
		Pagination pg = node("#pg");
		assertEquals(1, pg.getCurrentPageIndex());
		// The page box counts from 1 while the Pagination index counts from 0: index 1 shows as
		// page 2.
		assertEquals(2, ((ComboBox<Integer>) node("#pageBox")).getValue());
		clickOn("#pageUpBtn");
		assertEquals(0, pg.getCurrentPageIndex());

		double width = page(pg).getImage().getWidth();
		clickOn("#zoomInBtn");
		waitFor(() -> page(pg).getImage().getWidth() > width);
		// Zoom must grow the page by more than 5%; for a 600-pixel page the new width must exceed
		// 630.
		assertTrue(page(pg).getImage().getWidth() > width * 1.05);
	}

	@Test
	void form940RemovesATickedCreditReductionStateFromScheduleA() {
		openOnlyCompany();
		clickOn("#formButton");
		interact(() -> ((ComboBox<String>) node("#formBox")).setValue("Federal Form 940"));
		waitFor(() -> !lookup("#saStatesList").queryAll().isEmpty());
		clickOn("Schedule A").clickOn("#saReductionStateBox1").clickOn("#saReductionStateBox2");
		ListView<String> states = node("#saStatesList");
		interact(() -> states.getSelectionModel().select("CA"));
		clickOn("#saRemoveStateBtn");
		// After CA is removed the list keeps the other states in their order, SC then NY.
		assertEquals(List.of("SC", "NY"), states.getItems());
	}

	/**
	 * Takes the image view inside the Pagination as the rendered page whose width the zoom
	 * changes.
	 */
	private ImageView page(Pagination pg) {
		return from(pg).lookup(".image-view").query();
	}
}
