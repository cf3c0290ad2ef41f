/*
 * Keeps one lazily created instance that holds the main stage, the main window controller, and the
 * controllers of the current table and document panes, so the rest of the view code can swap FXML
 * content and open dialogs. loadMainScene must run first to capture the main controller, and
 * setMainStagePosition records the main stage; methods that delegate to the controller or make
 * dialogs children of the main stage depend on both. Level 1 windows replace the main pane's first
 * child and level 2 windows replace a given pane's first child; any open document is closed first.
 * Edit dialogs pass a model to an IEditDialog controller and then call saveChanges or cancel
 * depending on the button pressed. The static alert, notify and confirm helpers show blocking
 * modal dialogs, and the "2" variants queue them on the FX thread and wait on a FutureTask.
 */
package view;

import base.PRSException;

import dbaccess.DbService;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;
import util.Utils;

/**
 * A service to allow easy access to the javafx windows
 */
public class UiService {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static UiService instance = null;
    private static Logger logger = LogManager.getLogger(UiService.class);
    
    private Stage mainStage;
    private MainWinController mainController;
    /**
     * Controller of the FXML loaded by loadLevel1Win; reloadTableWin only acts on it when it
     * implements ITableWin.
     */
    private Object tableWin;
    /**
     * Controller from the latest loadLevel2Win; when it implements IDocumentWin it is closed and
     * cleared before any new level 1 or level 2 load.
     */
    private Object documentWin;
    
    /**
     * Replaced on each runProgressDialog call, so the getter returns the most recent progress
     * dialog's controller.
     */
    private TaskProgressDialogController taskProgressController = null;
    
    private UiService() {
    }
    
    public static UiService getInstance() {
        if (instance == null)
            instance = new UiService();
        return instance;            
    }
    
    /**
     * On an IOException the error is logged and null is returned, but the controller is still read
     * from the loader.
     */
    public Scene loadMainScene() {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/fxml/MainWin.fxml"));
		Scene mainScene = null;
		try {
			logger.info("mainloader loading..... mainloader=" +loader);
			Parent root = (Parent) loader.load();
	        mainScene = new Scene(root);
		} catch (IOException e) {
			logger.error("failed to load main scene", e);
		}        
	    logger.info("mainloader get main controller..... ");
    	// Read after load(), because FXMLLoader creates the controller while loading.
    	mainController = (MainWinController) loader.getController();
        logger.info("returning mainScene: " + mainScene);
        return mainScene;
    }
    
    /**
     * Returns false without doing anything when loadMainScene has not yet stored a controller.
     */
    public boolean setupAndSelectCompanyIfOne(boolean resize) {
    	if (mainController == null) {
    		return false;
    	} else {
    		return mainController.setupAndSelectCompanyIfOne(resize);
    	}
    }
    
    public void reloadMainWin(String msg) {
    	mainController.reloadMainWin(msg);
    }
    
    /**
     * A null fxmlWinName only closes the open document and clears the main pane, and leaves the
     * tableWin field unchanged.
     */
    public void loadLevel1Win(String fxmlWinName) {
    	AnchorPane mainPane = mainController.getMainPane();
		try {
    		if (documentWin instanceof IDocumentWin) {
    			((IDocumentWin) documentWin).closeDocument();
    			documentWin = null;
    		}
    		
    		// Only the first child is removed, so the pane is expected to hold a single loaded
    		// window at a time.
    		if (mainPane.getChildren().size() > 0) {
    			mainPane.getChildren().remove(0);
    		}
			if (fxmlWinName != null) {
				FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlWinName));
		        // This local shadows the field; the field receives the controller, not the pane,
		        // two lines below.
		        AnchorPane tableWin = loader.load();
				mainPane.getChildren().addAll(tableWin);
				this.tableWin = loader.getController();
			}
		} catch (IOException e) {
			logger.error("failed to load table win: " + fxmlWinName, e);
		}        
    }

    /**
     * Unlike loadLevel1Win, the new view is loaded before the old child is removed, so a failed
     * load leaves the pane as it was and returns null, though the previous document has already
     * been closed.
     */
    public Object loadLevel2Win(Pane pane, String fxmlWinName) {
    	logger.debug("loading child win: " + fxmlWinName);
    	FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlWinName));
		try {
    		if (documentWin instanceof IDocumentWin) {
    			((IDocumentWin) documentWin).closeDocument();
    			documentWin = null;
    		}
    		
            Pane docWin = (Pane)loader.load();
    		if (pane.getChildren().size() > 0) {
    			pane.getChildren().remove(0);
    		}
    		pane.getChildren().addAll(docWin);
		} catch (IOException e) {
			logger.error("failed to load table win: " + fxmlWinName, e);
			return null;
		}        
		
		// The controller is returned so the caller can feed it data; it also becomes the document
		// that the next level 1 or level 2 load closes.
		documentWin = loader.getController();
		return documentWin;
    }

    // Given a fxml win and an object to bind to that win, load and run the dialog
    public void runEditDialog(String fxmlWinName, Object model, String icon) {
    	runEditDialog(fxmlWinName, model, icon, false);
    }
    
    public void runEditDialog(String fxmlWinName, Object model, String icon, boolean canResize) {
        logger.info("loading fxml screen: fxml=[" + fxmlWinName + "] model=[" + model + "]");
    	FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlWinName));
		try {
			DialogPane dlgPane = loader.load();
			Dialog<ButtonType> dlg = new Dialog<>(); 
			dlg.setDialogPane(dlgPane);
			dlg.initModality(Modality.APPLICATION_MODAL);
			if (canResize)
				dlg.setResizable(true);
			// The dialog's window is a Stage, which lets the icon and owner be set before it is
			// shown.
			Stage stage = (Stage) dlg.getDialogPane().getScene().getWindow();
		    stage.getIcons().add(new Image(this.getClass().getResource(icon).toString()));
		    logger.info("edit win stage: " + stage);
		    
			IEditDialog controller = loader.getController();
			// initDialog runs before showAndWait, so the controller can fill fields and bind
			// buttons before the user sees the dialog.
			controller.initDialog(model);
			setChildWindowPosition(stage);
		    ButtonType result = null;
		    Optional<ButtonType> optFinishBtn = dlg.showAndWait();
	    	if (optFinishBtn.isPresent()) {
	    		result = optFinishBtn.get();
	    	} else {
				result = null;
			}
		    // FINISH and CLOSE both commit. Any other button discards pending EntityManager
		    // changes and calls cancel. A null result triggers neither.
		    if (result == ButtonType.FINISH || result == ButtonType.CLOSE) {
		    	controller.saveChanges();
		    } else if (result != null){
		    	// clear pending changes when user press "Cancel" or "X"
		    	if (DbService.getInstance().getEntityManager() != null) {
		    		DbService.getInstance().getEntityManager().clear();
		    	}
		    	
	            logger.info("user cancelled edit dialog: " + fxmlWinName);
		    	controller.cancel();
		    }
		    
		} catch (IOException e) {
			logger.error("failed to load edit dialog: " + fxmlWinName, e);
		} catch (PRSException prse) {
            logger.error("failed to load edit dialog: {}, errormsg={} errorcode={}", 
            		fxmlWinName, prse.getErrorDetails(), prse.getErrorCode());
			alert(prse.getMessage(), prse.getErrorDetails());
		}
    }
    
    /**
     * Given a fxml win that has its own FXML Controller load &amp; run the dialog
     * @param fxmlWinName The FXML to be used in the dialog
     * @param model The model object to be used in the dialog; a String selects the "new file" icon
     */
	public void runEditDialog(String fxmlWinName, Object model) {
    	// instanceof is false for null, so a null model gets the edit icon. Any String, even an
    	// empty one, gets the new-file icon.
    	if (model instanceof String) {
    		runEditDialog(fxmlWinName, model, "/graphics/icon-new-file.png");
    	} else {
    		runEditDialog(fxmlWinName, model, "/graphics/icon-edit.png");
    	}
    }

    // modal progress dialog for the task; closing the window cancels the task
    public Stage runProgressDialog(Task<?> task) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/fxml/TaskProgressPane.fxml"));
        AnchorPane taskProgressPane;
        Stage mainWin = null;
        try {
			taskProgressPane = loader.load();
			mainWin = new Stage();
        	mainWin.setResizable(false);
        	mainWin.initModality(Modality.APPLICATION_MODAL);
		    mainWin.getIcons().add(new Image(this.getClass().getResource("/graphics/icon-loading.png").toString()));
		    logger.info("edit win stage: " + mainWin);
    	    
    		taskProgressController = loader.getController();
    		taskProgressController.setTask(task);
    		mainWin.setScene(new Scene(taskProgressPane));
    		setChildWindowPosition(mainWin);
    		
    		mainWin.setOnCloseRequest(e -> task.cancel());
		} catch (IOException e) {
			logger.error("failed to load task progress dialog:", e);
		}
        
        return mainWin;
	}
	
	public TaskProgressDialogController getTaskProgressDialogController() {
		return taskProgressController;
	}

    
	public void reloadTableWin() {
		if (tableWin instanceof ITableWin) {
			((ITableWin) tableWin).reloadTable();
		}
	}
	
    
    /**
     * Blocks until the user closes the alert. The alert is owned by the main stage once one has
     * been recorded.
     */
    public static void alert(String headerText, String message) {
    	Alert alert = new Alert(AlertType.ERROR);
    	alert.setTitle("Error");
    	Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
    	stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-warning.png").toString()));
    	alert.setHeaderText(headerText);
        alert.setContentText(message);
        UiService.getInstance().setChildWindowPosition(stage);
        alert.showAndWait();
    }

    /**
     * Must not be called on the FX thread, because get() would wait for a task queued behind the
     * current one. Any exception while waiting is swallowed.
     */
    public static void alert2(String header, String msg) {
    	AlertRunnable alertRunnable = new AlertRunnable(header, msg);
    	FutureTask<Void> dlgPanelTask = new FutureTask<>(alertRunnable, null);
    	Platform.runLater(dlgPanelTask);
    	try {
			dlgPanelTask.get();
		} catch (Exception e) {
			// ignore
		}
    }

    public static void notify(String headerText, String message) {
    	Alert alert = new Alert(AlertType.INFORMATION);
    	alert.setTitle("Info");
    	Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
    	stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-info.png").toString()));
    	alert.setHeaderText(headerText);
        alert.setContentText(message);
        UiService.getInstance().setChildWindowPosition(stage);
        alert.showAndWait();
    }
    
    /**
     * @param title Header text of the window
     * @param message Message in the window
     * @return true if the user pressed Yes, false otherwise.
     */
    public static boolean confirm(String title, String message) {
    	// Only YES and NO are offered, so the result maps to true for YES and false for anything
    	// else.
    	Alert alert = new Alert(AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO);
        alert.setTitle("Confirmation:");
        alert.setHeaderText(title);
    	Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
    	stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-prs.png").toString()));
        UiService.getInstance().setChildWindowPosition(stage);
        Optional<ButtonType> optYesBtn = alert.showAndWait();
        if (optYesBtn.get() == ButtonType.YES){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Same hand-off as alert2, but returns the ConfirmCallable's answer. An interruption or a
     * failure is logged and treated as false.
     */
    public static boolean confirm2(String title, String message) {
    	ConfirmCallable confirmRunnable = new ConfirmCallable(title, message);
    	FutureTask<Boolean> dlgPanelTask = new FutureTask<>(confirmRunnable);
    	Platform.runLater(dlgPanelTask);
    	try {
			return dlgPanelTask.get();
		} catch (Exception e) {
			logger.error("Excepton caught:", e);
			return false;
		}
    }
    
    public void setCenterLabel(String text) {
    	mainController.setCenterLabel(text);
    }
    
    public String getCompanyFileName() {
    	return mainController.getCompanyFileName();
    }
    
    /**
     * The stage is recorded as the main stage even when no saved position exists, so later dialogs
     * can still be owned by it.
     */
    public void setMainStagePosition(Stage stage) {
    	mainStage = stage;
    	
		String screenStr = UserSettings.getInstance().getProperties().getProperty("pos");
    	if (Utils.isEmpty(screenStr) || stage == null) {
    		return;
    	}
    	logger.debug("Saved pos property:[{}]", screenStr);
    	// Expects "(x, y, width, height)" with decimal points, e.g. "(-1920.0, 0.0, 1920.0,
    	// 1080.0)". x and y may be negative, width and height may not. A string without this shape
    	// leaves the stage untouched.
    	Pattern pattern = Pattern.compile("\\((-?\\d+\\.\\d+), (-?\\d+\\.\\d+), (\\d+\\.\\d+), (\\d+\\.\\d+)\\)");
    	Matcher matcher = pattern.matcher(screenStr);
    	if (matcher.find()) {
    		String x = matcher.group(1);
    		String y = matcher.group(2);
    		String width = matcher.group(3);
    		String height = matcher.group(4);
    		logger.debug("Saved pos:("+x+", "+y+", "+width+", "+height+")");
    		
    		double posX = Double.valueOf(x).doubleValue();
    		double posY = Double.valueOf(y).doubleValue();
    		double widthX = Double.valueOf(width).doubleValue();
    		double heightY = Double.valueOf(height).doubleValue();

    		// make sure screens are still available
    		for (Screen screen: Screen.getScreens()) {
    			// The first screen whose visual bounds contain the saved top-left corner wins. For
    			// example, (100.0, 50.0, 800.0, 600.0) on a 0..1920 by 0..1040 screen restores
    			// that exact geometry.
    			Rectangle2D bounds = screen.getVisualBounds();
    			 
    			// if both x/y are in the same screen, let's restore the position.
    			if (posX >= bounds.getMinX() && posX <= bounds.getMaxX()  && posY >= bounds.getMinY() && posY <= bounds.getMaxY()) {
    				stage.setX(posX);
    				stage.setY(posY);
    				stage.setWidth(widthX);
    				stage.setHeight(heightY);
		    		logger.debug("New pos:({}, {}, {}, {})", stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
    				break;
    			} else if (posX < bounds.getMinX() && posX + widthX > bounds.getMaxX() && 
    					posY < bounds.getMinY() && posY + heightY > bounds.getMaxY()){
    				// if the saved window covers the whole screen, maximize to cover the current screen
    				stage.setX(bounds.getMinX());
    				// Covers a saved window that starts left of and above a screen and runs past
    				// its right and bottom edges. For example, (-8.0, -8.0, 1936.0, 1056.0) over
    				// 0..1920 by 0..1040 gives -8+1936=1928>1920 and -8+1056=1048>1040, so the
    				// stage is maximized there. This branch has no break, so later screens are
    				// still checked.
    				stage.setY(bounds.getMinY());
    				stage.setWidth(bounds.getWidth());
    				stage.setHeight(bounds.getHeight());
    				stage.setMaximized(true);
		    		logger.debug("New pos:({}, {}, {}, {})", stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
    			}
   			}
    	}    	
    }
    
    /**
     * Sets only the owner, not the position. initOwner must happen before the stage is first
     * shown, and nothing happens until setMainStagePosition has run.
     */
    public void setChildWindowPosition(Stage dialog) {
    	if (mainStage == null) {
    		logger.warn("Main window not created yet.");
    		return;
    	}
    	
    	if (dialog != null)
       		dialog.initOwner(mainStage);
    }
    
    /**
     * Hides the dialog as it starts showing, then moves its center onto the main stage's center
     * and shows it again. For example, a main stage at (0,0) sized 1200x800 and a 400x300 dialog
     * put the dialog at (400, 250).
     */
    public void setChildWindowPosition2(Stage dialog) {
    	if (mainStage == null) {
    		logger.warn("Main window not created yet.");
    		return;
    	}
    	if (dialog == null) {
    		logger.warn("child window not created yet.");
    		return;
    	}
    	
    	// dialog centered in the mainStage
        dialog.setOnShowing(ev -> dialog.hide());
        dialog.setOnShown(ev -> {
            double centerXPosition = mainStage.getX() + mainStage.getWidth() / 2d;
            double centerYPosition = mainStage.getY() + mainStage.getHeight() / 2d;

            dialog.setX(centerXPosition - dialog.getWidth() / 2d);
            dialog.setY(centerYPosition - dialog.getHeight() / 2d);
            dialog.show();
        });
    }
    
    /**
     * Each width or height change before the dialog appears recenters it on the main stage along
     * that axis. The listeners are removed once the dialog is shown, so later resizing by the user
     * does not move it.
     */
    public void setChildWindowPosition3(Stage dialog) {
    	if (mainStage == null) {
    		logger.warn("Main window not created yet.");
    		return;
    	}
    	if (dialog == null) {
    		logger.warn("child window not created yet.");
    		return;
    	}
    	
    	// dialog centered in the mainStage
        final javafx.beans.value.ChangeListener<Number> dialogWidthListener = (ob, o, n) -> {
            final double width = n.doubleValue();
            dialog.setX(mainStage.getX() + mainStage.getWidth()/2d - width/2d);
        };
        final javafx.beans.value.ChangeListener<Number> dialogHeightListener = (ob, o, n) -> {
            final double height = n.doubleValue();
            dialog.setY(mainStage.getY() + mainStage.getHeight()/2d - height/2d);
        }; 
        dialog.widthProperty().addListener(dialogWidthListener);
        dialog.heightProperty().addListener(dialogHeightListener );
        dialog.setOnShown(event -> {
            dialog.widthProperty().removeListener(dialogWidthListener);
            dialog.heightProperty().removeListener(dialogHeightListener);
         });        
    }
    
    /**
     * Called again after settings are saved, so a change in license status updates the title right
     * away; nothing happens before a main stage is recorded.
     */
    public void setAppTitle() {
    	if (mainStage == null) return;
		String title = "Payroll4U$ - 2026";
		if (Utils.isTrialLicense()) {
			title += " (Free Trial)";
		}
		mainStage.setTitle(title);
    }
    
}
