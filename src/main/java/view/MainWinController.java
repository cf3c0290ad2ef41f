/*
 * Runs the main window, which holds a company picker, a row of navigation buttons that each load a
 * content pane through UiService, and a status bar. Picking a company starts a background task
 * that connects to its database while a progress dialog blocks. When the task ends, navigation is
 * enabled again, and on success companyLoaded is set. At start-up, initialize fills the picker
 * from user settings, offers to migrate prior-year companies when no current ones exist, and shows
 * start hints. reloadMainWin refreshes the list and, when given a company, waits for companyLoaded
 * to turn true. Every navigation handler checks the database connection first.
 */
package view;

import dbaccess.DbService;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ProgressDialog;
import util.TaskWithArgument;
import util.UserSettings;
import util.Utils;

public class MainWinController {
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    ComboBox<String> companyList;

    static Logger logger = LogManager.getLogger(MainWinController.class);

    @FXML
    private Button dashboardButton;
    @FXML
    private Button paycheckButton;
    @FXML
    private Button employeeButton;
    @FXML
    private Button formButton;
    @FXML
    private Button reportButton;
    @FXML
    private Button directDepositButton;
    @FXML
    private Button companyButton;

    @FXML
    private AnchorPane mainPane;
    @FXML
    private Label leftStatus;

    @FXML
    private Label centerStatus;

    @FXML
    private Label rightStatus;

    @FXML
    private MenuButton settingMenuButton;
    @FXML
    private Button vendorButton;
    @FXML
    private Button enterButton;
    @FXML
    private Button importButton;

    /**
     * Only a successful connect task sets this to true, and reloadMainWin resets it. The company
     * button handler and the wait loop in reloadMainWin both read it.
     */
    boolean companyLoaded = false;
    /**
     * Holds the prior-year company names, loaded at start-up when no current companies exist.
     * Because it is static, every instance of the controller shares it.
     */
    static List<String> priorYearCompanies = null;

    @FXML
    void onSelectCompanyAction(ActionEvent event) {
        // A null event returns at once, so a direct call with null never starts a connection.
        if(event == null) return;
        logger.info("select company action:" + event);
        centerStatus.setText("");
        String companyName = companyList.getValue();
        if(companyName != null) {
            logger.info("selected company " +companyName);
            // The task runs on its own thread. Its succeeded and failed handlers run on the JavaFX
            // thread, and both enable all navigation buttons again. Only success loads the level-1
            // window and marks the company as loaded.
            TaskWithArgument dbConnectTask = new DbConnectTask(this, companyName);
            dbConnectTask.setOnSucceeded(e -> {
                setNavButtonsDisabled(false, null);
                UiService.getInstance().loadLevel1Win(null);
                companyLoaded = true;
            });
            dbConnectTask.setOnFailed(e -> {
                    setNavButtonsDisabled(false, null);
                    companyLoaded = false;
                } );
            ProgressDialog pd = new ProgressDialog(dbConnectTask);
            pd.setGraphic(null);
            pd.initStyle(StageStyle.UTILITY);
            pd.setContentText("Connecting To Database, Please Wait.....");
            pd.setTitle("Open Database");
            pd.setHeaderText(null);
            Stage dialogStage = (Stage) pd.getDialogPane().getScene().getWindow();
            UiService.getInstance().setChildWindowPosition(dialogStage);
            // The thread starts before showAndWait, which then blocks this handler until the
            // progress dialog closes.
            new Thread(dbConnectTask).start();
            pd.showAndWait();
        }
    }

    @FXML
    void onClickDashboardButton(MouseEvent event) {
        logger.info("dashboard button clicked");
        // When no database connection exists, the handler shows an alert and stops here.
        if(!isDbConnected())    { return; }
        // Passing false enables every button, while the except button gets the opposite value and
        // is disabled. The clicked button therefore stays disabled while its own pane is shown.
        setNavButtonsDisabled(false, dashboardButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/DashboardPane.fxml");
    }

    @FXML
    void onClickPaycheckButton(MouseEvent event) {
        logger.info("paycheck button clicked");
        if(!isDbConnected())    { return; }
        setNavButtonsDisabled(false, paycheckButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/PaycheckPane.fxml");
    }

    @FXML
    void onClickEmployeeButton(MouseEvent event) {
        logger.info("employee button clicked");
        if(!isDbConnected())    { return; }
        centerStatus.setText("");
        setNavButtonsDisabled(false, employeeButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/EmployeePane.fxml");
    }

    @FXML
    void onClickVendorButton(MouseEvent event) {
        logger.info("contractor button clicked");
        if(!isDbConnected())    { return; }
        centerStatus.setText("");
        setNavButtonsDisabled(false, vendorButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/VendorPane.fxml");
    }
    
    @FXML
    void onClickFormButton(MouseEvent event) {
        logger.info("form button clicked");
        if(!isDbConnected())    { return; }
        setNavButtonsDisabled(false, formButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/FormPane.fxml");
    }

    @FXML
    void onClickReportButton(MouseEvent event) {
        logger.info("report button clicked");
        if(!isDbConnected())    { return; }
        centerStatus.setText("");
        setNavButtonsDisabled(false, reportButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/ReportPane.fxml");
    }

    @FXML
    void onClickDirectDepositButton(MouseEvent event) {
        logger.info("direct deposit button clicked");
        if(!isDbConnected())    { return; }
        centerStatus.setText("");
        setNavButtonsDisabled(false, directDepositButton);
        UiService.getInstance().loadLevel1Win("/view/fxml/DirectDepositPane.fxml");
    }

    @FXML
    void onClickCompanyButton(MouseEvent event) {
        logger.info("company button clicked");
        if(!isDbConnected())    { return; }
        centerStatus.setText("");
        // Until a connection has succeeded, only the company button is disabled, and the other
        // buttons keep their current state.
        if(companyLoaded) {
            setNavButtonsDisabled(false, companyButton);
        } else {
            companyButton.setDisable(true);
        }
        UiService.getInstance().loadLevel1Win("/view/fxml/CompanyPane.fxml");
    }

    @FXML
    void onActionSettingsMenuItem(ActionEvent event) {
        // The current license is kept first, so that an invalid key entered in the dialog can be
        // rolled back and written back to the settings file.
        String currentLicense = UserSettings.getInstance().getLicense();
        UiService.getInstance().runEditDialog("/view/fxml/UserSettingsDialog.fxml", null,
                "/graphics/icon-prs.png");
        // Any licenseStatus other than zero counts as an invalid key.
        if(Utils.licenseStatus() != 0) {
            UiService.alert("Invalid License Key", "The license key entered is invalid!");
            UserSettings.getInstance().setLicense(currentLicense);
            UserSettings.getInstance().saveToSettingsFile();
        }
    }
    @FXML
    void onActionAboutMenuItem(ActionEvent event) {
        UiService.getInstance().runEditDialog("/view/fxml/AboutDialog.fxml", null,
                "/graphics/icon-prs.png");
    }

    @FXML
    // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert centerStatus != null : "fx:id=\"centerStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert dashboardButton != null : "fx:id=\"dashboardButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert companyButton != null : "fx:id=\"companyButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert companyList != null : "fx:id=\"companyList\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert employeeButton != null : "fx:id=\"employeeButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert formButton != null : "fx:id=\"formButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert leftStatus != null : "fx:id=\"leftStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert mainPane != null : "fx:id=\"mainPane\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert paycheckButton != null : "fx:id=\"paycheckButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert reportButton != null : "fx:id=\"reportButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert rightStatus != null : "fx:id=\"rightStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert settingMenuButton != null : "fx:id=\"settingMenuButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert vendorButton != null : "fx:id=\"vendorButton\" was not injected: check your FXML file 'MainWin.fxml'.";
        assert directDepositButton != null : "fx:id=\"directDepositButton\" was not injected: check your FXML file 'MainWin.fxml'.";

        companyList.setItems(FXCollections.observableArrayList(UserSettings.loadCompanyList()));
        // Navigation starts fully disabled. The connect task's handlers enable it again.
        setNavButtonsDisabled(true, null);
        companyList.setButtonCell(new CompanyListCell(this));

        if(companyList.getItems().size() == 0 ) {   // No Companies - no CURRENT YEAR  BUT may have PRIOR YEAR
            priorYearCompanies = UserSettings.loadPriorYearCompanyList();
            if( !Utils.isEmpty(priorYearCompanies))              {
                // Migration needs a full license. Without one, the user only sees an alert and
                // nothing is migrated.
                if( !Utils.isFullLicense()  ){
                    UiService.alert("Database Migration", "Full Paid License Needed to Migrate Data from Prior Year.");
                } else {
                        boolean rst = UiService.confirm("Database Migration", "Migrate Data from Prior Year?");
                        if(rst) {
                            if(priorYearCompanies == null) {
                                priorYearCompanies = UserSettings.loadPriorYearCompanyList();
                            }
                            if( !Utils.isEmpty(priorYearCompanies))  {
                                DatabaseMigrationTask dmt;
                                dmt = new DatabaseMigrationTask(this);
                                ProgressDialog pd = new ProgressDialog(dmt);
                                    pd.setGraphic(null);
                                    pd.initStyle(StageStyle.UTILITY);
                                    pd.setContentText("Migrating Database, Please Wait.....");
                                    pd.setTitle("Database Migration");
                                    pd.setHeaderText(null);
                                    Stage dialogStage = (Stage) pd.getDialogPane().getScene().getWindow();
                                    UiService.getInstance().setChildWindowPosition(dialogStage);
                                    // Migration runs on its own thread while showAndWait blocks.
                                    // After it, reloadMainWin(null) reloads the company list with
                                    // no selection, which leaves navigation disabled.
                                    new Thread(dmt).start();
                                    pd.showAndWait();
                                    reloadMainWin(null);
                            }
                        }
                    }
                }
            }

        // Both start-hint buttons get their handlers here, but updateStartHint shows them only
        // when the company list is empty.
        enterButton.setOnAction(new EmptyCompanyListHandler(this));
        importButton.setOnAction(new CompanyImportHandler(this));

        updateStartHint();
        logger.info("finished initialize");
    }

    /**
     * Switches on the list size. Any company sets the "Select a Company" prompt and hides the
     * enter and import buttons. An empty list shows both buttons under a start prompt.
     */
    private void updateStartHint() {
        if(companyList.getItems().size() > 0) {
            companyList.setPromptText("Select a Company");
            enterButton.setVisible(false);
            importButton.setVisible(false);
        } else {
            companyList.setPromptText("Start Here:");
            enterButton.setVisible(true);
            importButton.setVisible(true);
        }
    }


    /**
     * Returns true when at least one company exists. When asked, it first clears the main pane and
     * reloads the list. An empty list opens the add-company dialog and then reloads from settings.
     * With exactly one company, that company is selected, and the resulting change of the combo
     * box value fires its action, which connects to the database.
     */
    public boolean setupAndSelectCompanyIfOne(boolean needRefresh) {

        if( needRefresh ){
            // Only the first child is removed, and only when one exists.
            if (mainPane.getChildren().size() > 0) {
                mainPane.getChildren().remove(0);
            }
            reloadMainWin(null);
        }

        if(companyList.getItems().size() == 0) {
            UiService.getInstance().runEditDialog("/view/fxml/CompanyAddDialog.fxml", null);
            companyList.setItems(FXCollections.observableArrayList(UserSettings.loadCompanyList()));
        }
        if(companyList.getItems().size() == 1) {
            companyList.getSelectionModel().select(0);
            onSelectCompanyAction(null);
        }
        logger.info("number of companies: {}",companyList.getItems().size());
        if(companyList.getItems().size() > 0) {
            return true;
        }
        return false;
    }

    public AnchorPane getMainPane() {
        return mainPane;
    }

    /**
     * Each button gets the value of disabled, except exceptButton, which gets the opposite. For
     * example, (true, null) disables all eight buttons, and (false, reportButton) enables seven of
     * them and disables reportButton.
     */
    private void setNavButtonsDisabled(boolean disabled, Button exceptButton) {
        paycheckButton.setDisable(exceptButton == paycheckButton ? !disabled : disabled);
        employeeButton.setDisable(exceptButton == employeeButton ? !disabled : disabled);
        vendorButton.setDisable(exceptButton == vendorButton ? !disabled : disabled);
        formButton.setDisable(exceptButton == formButton ? !disabled : disabled);
        reportButton.setDisable(exceptButton == reportButton ? !disabled : disabled);
        companyButton.setDisable(exceptButton == companyButton ? !disabled : disabled);
        dashboardButton.setDisable(exceptButton == dashboardButton ? !disabled : disabled);
        directDepositButton.setDisable(exceptButton == directDepositButton ? !disabled : disabled);
    }

    public void setCenterLabel(String txt) {
        centerStatus.setText(txt);
    }

    /**
     * Returns the selected list entry, which is null when nothing is selected.
     */
    public String getCompanyFileName() {
        return companyList.getSelectionModel().getSelectedItem();
    }

    /**
     * The value is cleared before the items are replaced, then the list is reloaded from settings
     * and companyLoaded is reset. When Utils.isEmpty reports the name empty, navigation is
     * disabled. Otherwise, setting the value fires the selection action, and this method polls
     * companyLoaded every 100 ms until it becomes true.
     */
    public void reloadMainWin(String selectedCompany) {
        companyList.setValue(null);
        companyList.setItems(FXCollections.observableArrayList(UserSettings.loadCompanyList()));
        updateStartHint();
        companyLoaded = false;
        companyList.setValue(selectedCompany);
        int cnt = 0;
        if (Utils.isEmpty(selectedCompany)) {
            setNavButtonsDisabled(true, null);
            return;
        } else {
            while (!companyLoaded) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    logger.error("Exception Caught:", ie);
                    return;
                }
                // cnt is compared before it is incremented. The break therefore comes on the 52nd
                // pass, after 52 sleeps of 100 ms, about 5.2 seconds.
                if (cnt++ > 50) {
                    logger.error("Timed out waiting for the DB connection...");
                    UiService.alert("Timeout", "Timed out while waiting for reconnecting to the Database file: " + selectedCompany);
                    break;
                }
            }
        }
    }

    /**
     * Takes the connection state from DbService and alerts the user when it is false. It is static
     * and reads no instance state.
     */
    private static boolean isDbConnected() {
        if(DbService.getInstance().isConnected()) {
            return true;
        }
        UiService.alert("Database Error","ERROR: not connected to the dabatase");
        return false;
    }

}
