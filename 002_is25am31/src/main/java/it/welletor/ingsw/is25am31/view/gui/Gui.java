/*
 * JavaFX entry point and window coordinator for the client. start opens the game-selection window,
 * and later methods replace it with the ship-assembly, crew-selection, flight dashboard and
 * final-ranking windows as the game moves on. The server proxy, client view and client model live
 * in static fields that must be set before JavaFX launches the application, and each loaded
 * controller is handed these same objects. Every window opened here is registered with the
 * CloseStageManager singleton. The live controllers are kept in fields so the update methods can
 * forward server data (face-up tiles, sub-decks, timer ticks, ship views) to whichever window is
 * currently open.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class Gui extends Application {

    /**
     * These are static because JavaFX builds the Application instance itself during launch, so the
     * values go in through the static setters beforehand and are shared by every Gui instance.
     */
    private static VirtualServer server;
    private static VirtualView client;
    private static ClientModel clientModel;
    /**
     * The stage-two and waiting-room controllers are both read by updateTimerStage, which uses
     * whichever is non-null and prefers the waiting room.
     */
    private Stage2Controller stage2Controller;
    private WaitingRoomController waitingRoomController;

    public void setStage2Controller(Stage2Controller controller) {
        this.stage2Controller = controller;
    }
    public void setWaitingRoomController(WaitingRoomController controller) {
        this.waitingRoomController = controller;
    }
    public WaitingRoomController getWaitingRoomController() {
        return waitingRoomController;
    }
    /**
     * Must be called before launch, because start, handleConfirm and every scene loader pass this
     * proxy on.
     */
    public static void setServer(VirtualServer virtualServer) {
        server = virtualServer;
    }
    public static VirtualServer server() {
        return server;
    }
    /**
     * Must be set before launch, because start reads the client id from it at once and would fail
     * on null.
     */
    public static void setClientModel(ClientModel model) {
        clientModel = model;
    }
    public static void setClient(VirtualView virtualView) {
        client = virtualView;
    }

    /**
     * Loads the game-selector view and gives its controller the client, server and client id; the
     * client is passed again through setClient after the window is shown. Last, it makes this Gui
     * the renderer's target, which loadCrewPhase later replaces with the crew controller.
     */
    @Override
    public void start(Stage stage) throws Exception {
        FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/gameSelector.fxml"));
        Parent root = loader.load();
        GameSelectorController controller = loader.getController();

        // Imposta client e server nel controller
        controller.setClientAndServer(client, server, clientModel.getClientId());
        setGameSelectorController(controller);

        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.setTitle("Game Selection");
        stage.show();
        CloseStageManager.getCloseStageManager().addStage(stage);
        controller.setClient(client);
        GuiRenderer.getInstance().setGuiController(this);
    }

    /**
     * These fields are injected by FXMLLoader only from a view that names this class as its
     * controller. The prompt and confirm methods below read and write them, so they need that
     * injection to have happened.
     */
    @FXML
    private Button drawCompButton;

    @FXML
    private Button okButton;
    @FXML
    private Button endBuildButton;

    @FXML
    private Label textPrompt;

    @FXML
    private TextField nicknameField;

    @FXML
    private ChoiceBox<Integer> playerNumberField;

    @FXML
    private ChoiceBox<Integer> levelField;

    /**
     * These hold the controllers and windows of later phases, filled in as each phase's load
     * method runs. They stay null until then, which the update methods either check or rely on.
     */
    private SelectedTileController selectedTileController;
    private GuiRenderer guiRenderer;
    private Stage selectedTileStage;
    private Stage stage2Stage;
    private Stage waitingRoomStage;
    private CrewSelectionController crewSelectionController;
    private Dashboard2 dashboard2;
    private Dashboard dashboard;

    private CardManagerController cardManagerController;
    private CardManagerController currentCardController;

    private GameSelectorController gameSelectorController;
    private Stage gameSelectorStage;


    /**
     * Maps the server's answer to the join request onto the form. The first player gets the full
     * setup form, a joiner gets only the nickname field, and both waiting cases lock every input.
     * Any other response leaves the form unchanged.
     */
    public void handleConnectionEstablished(ConnectionResponse action) {
        switch (action) {
            case FIRST_PLAYER:
                showFirstPlayerSetup();
                break;
            case WAIT_CREATION:
                showWaitingMessage("Waiting for the first player to create the game...");
                break;
            case SET_NICKNAME:
                showNicknameInput();
                break;
            case IN_PROGRESS:
                showWaitingMessage("Game already started. You cannot join.");
                break;
            default:
                break;
        }
    }

    public void showFirstPlayerSetup() {
        nicknameField.setDisable(false);
        playerNumberField.setDisable(false);
        // The allowed values are 2 to 4 players and level 1 or 2. Enabling both boxes here is what
        // handleConfirm checks when deciding whether to send these settings.
        playerNumberField.getItems().addAll(2, 3, 4);
        levelField.setDisable(false);
        levelField.getItems().addAll(1, 2);
        okButton.setDisable(false);
        textPrompt.setText("You are the first player. Set the number of players, level and nickname.");
    }

    public void showWaitingMessage(String message) {
        nicknameField.setDisable(true);
        playerNumberField.setDisable(true);
        levelField.setDisable(true);
        okButton.setDisable(true);
        textPrompt.setText(message);
    }

    public void showNicknameInput() {
        // The prompt text set by handleConfirm marks a nickname that was already sent; in that
        // case the nickname field keeps its state and OK stays disabled, so the form cannot be
        // resubmitted. The check is an exact string match, so both strings must change together.
        if(!textPrompt.getText().equals("Waiting for other players...")) {
            textPrompt.setText("Enter your nickname");
            nicknameField.setDisable(false);
            playerNumberField.setDisable(true);
            levelField.setDisable(true);
            okButton.setDisable(false);
        }
        else {
            okButton.setDisable(true);
            playerNumberField.setDisable(true);
            levelField.setDisable(true);
        }
    }

    public Label getTextPrompt() {
        return textPrompt;
    }

    public void setGuiRenderer(GuiRenderer guiRenderer) {
        this.guiRenderer = guiRenderer;
    }

    public void unlockNicknameField() {
        // runLater applies the change on the JavaFX application thread, the only thread allowed to
        // change controls, so this can be called from a network callback.
        Platform.runLater(() -> nicknameField.setDisable(false));
    }

    /**
     * Player count and level are sent only when both choice boxes are enabled, which happens after
     * showFirstPlayerSetup, and they are sent before the nickname. For example, a first player who
     * picks 3 players and level 2 and types pilot produces setMaxPlayers(id, 3), setGameLevel(id,
     * 2), then setNickname("pilot", id). A joiner sends only the last call.
     */
    @FXML
    private void handleConfirm(ActionEvent event) {
        try {
            String nickname = nicknameField.getText();
            // The field is locked and the prompt switched before any server call, and this prompt
            // text is what showNicknameInput tests.
            nicknameField.setDisable(true);
            textPrompt.setText("Waiting for other players...");
            clientModel.setNickname(nickname);
            if (!playerNumberField.isDisable() && !levelField.isDisable()) {
                var numberOfPlayers = playerNumberField.getValue();
                var level = levelField.getValue();
                server.setMaxPlayers(clientModel.getClientId(),numberOfPlayers);
                server.setGameLevel(clientModel.getClientId(), level);
            }
                server.setNickname(nickname, clientModel.getClientId());
        } catch (Exception e) {
            // Any failure, including a remote one, goes to the renderer, so setGuiRenderer must
            // have been called before the button is used.
            guiRenderer.reportException(e);
        }
    }

    /**
     * Opens the ship-assembly window and a second window for the selected tile. The controller
     * receives the server, model, renderer and level before showShip is requested from the server.
     * A failure in that request is only logged, and the window still opens.
     */
    @FXML
    public void loadStage2Scene() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/stage2.fxml"));
        Parent root = fxmlLoader.load();
        Stage2Controller stage2Controller = fxmlLoader.getController();
        this.setStage2Controller(stage2Controller);
        stage2Controller.setServerAndClient(server, clientModel);
        stage2Controller.setGuiRenderer(GuiRenderer.getInstance());
        int level = clientModel.getLevel();
        stage2Controller.setLevel(level);
        try {
            server.showShip(clientModel.getClientId(), clientModel.getNickname());
        } catch (Exception e) {
            System.err.println("Errore durante showShip: " + e.getMessage());
            e.printStackTrace();
        }

        // The new window is shown before the old one closes, because with JavaFX's default
        // implicit exit, closing the last open window ends the application.
        Stage stage = new Stage();
        CloseStageManager.getCloseStageManager().addStage(stage);
        stage.setTitle("Ship Assembly");
        stage.setScene(new Scene(root));
        stage.show();
        this.stage2Stage = stage;
        stage2Controller.setGui(this);
        stage2Controller.updateShipView();
        // The old window is found through textPrompt, so this method needs the injected prompt to
        // sit in a displayed scene.
        Stage oldStage = (Stage) textPrompt.getScene().getWindow();
        oldStage.close();

        //Carica la scena SELECTED TILE
        FXMLLoader fxmlLoader2 = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/selectedTile.fxml"));
        Parent root2 = fxmlLoader2.load();
        SelectedTileController tileController = fxmlLoader2.getController();
        tileController.setStage2Controller(stage2Controller);
        tileController.setGui(this);
        this.selectedTileController = tileController;

        // Passaggio del riferimento a stage2Controller
        stage2Controller.setSelectedTileController(tileController);

        // Crea Stage separato per selectedTile
        selectedTileStage = new Stage();
        // The tile window is handed to SelectedTileController statically, as well as being kept in
        // the selectedTileStage field.
        SelectedTileController.setStage(selectedTileStage);
        CloseStageManager.getCloseStageManager().addStage(selectedTileStage);
        selectedTileStage.setTitle("Selected Tile");
        selectedTileStage.setScene(new Scene(root2));

        // Imposta la posizione collegata allo stage2
        selectedTileStage.initOwner(stage);
        // JavaFX requires initOwner, set just above, to be called before show. The tile window
        // then stays above the assembly window and is placed 1000 pixels to its right.
        selectedTileStage.setX(stage.getX() + 1000);

        selectedTileStage.show();
    }

    /**
     * Passes a drawn tile to the selected-tile controller, then shows the tile window again if it
     * was closed, or brings it to the front if it is open. Before loadStage2Scene has run, it only
     * logs.
     */
    public void showComponentImageById(int id, Component comp) {
        if (selectedTileController != null) {
            selectedTileController.showComponentImage(id, comp);

            // Mostra di nuovo lo stage se necessario
            if (selectedTileStage != null && !selectedTileStage.isShowing()) {
                selectedTileStage.show();
            } else if (selectedTileStage != null) {
                selectedTileStage.toFront();
            }
        } else {
            System.err.println("selectedTileController è null");
        }
    }

    public Stage getSelectedTileStage() {
        return selectedTileStage;
    }

    public void setSelectedTileStage(Stage stage) {
        this.selectedTileStage = stage;
    }

    public VirtualServer getServer() {
        return server;
    }

    public ClientModel getClient() {
        return clientModel;
    }

    /**
     * Needs loadStage2Scene to have run first. Before that, the list is dropped and only a log
     * line is written.
     */
    public void updateFaceUpList(List<Component> list) {
        if (stage2Controller != null) {
            stage2Controller.updateFaceUpComponentList(list);
        } else {
            System.err.println("stage2Controller è null");
        }
    }

    /**
     * Timer ticks go to the waiting room whenever its controller is set, otherwise to stage two,
     * so once a waiting-room controller exists, stage two gets no ticks. With neither set, the
     * tick is ignored.
     */
    public void updateTimerStage(int counter, int seconds) {
        if (waitingRoomController != null) {
            waitingRoomController.updateTimer(counter, seconds);
        } else if (stage2Controller != null) {
            stage2Controller.updateTimer(counter, seconds);
        }
    }

    /**
     * Opens the card-manager view in its own registered window. Its controller is not configured
     * or stored here, and a load failure is only printed.
     */
    @FXML
    private void openCardManager(ActionEvent event) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/cardManager.fxml"));
            Parent root = fxmlLoader.load();

            Stage stage = new Stage();
            CloseStageManager.getCloseStageManager().addStage(stage);
            stage.setTitle("Gestione Carte");
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setStage2Stage(Stage stage) {
        this.stage2Stage = stage;
    }

    public Stage getStage2Stage() {
        return stage2Stage;
    }

    public void setWaitingRoomStage(Stage stage) {
        this.waitingRoomStage = stage;
    }

    /**
     * Builds the crew-selection window for the given ship. The renderer is retargeted to the crew
     * controller and its message label, so later renderer output goes there instead of to this
     * Gui. The waiting-room window is closed only after the new window is shown.
     */
    public void loadCrewPhase(Ship ship, Map<Integer, Integer> playerPositions) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/crewSelection.fxml"));
        Parent root = loader.load();
        CrewSelectionController crewController = loader.getController();
        this.setCrewSelectionController(crewController);
        crewController.setGui(this);
        crewController.setServerAndClient(server, clientModel);
        int level = clientModel.getLevel();
        this.crewSelectionController.setLevel(level);
        crewController.setGuiRenderer(GuiRenderer.getInstance());
        GuiRenderer.getInstance().setGuiController(crewController);
        GuiRenderer.getInstance().setMessageLabel(crewController.getMessageLabel());
        crewController.showShip(ship);
        Stage stage = new Stage();
        CloseStageManager.getCloseStageManager().addStage(stage);
        stage.setTitle("Crew Selection");
        stage.setScene(new Scene(root));
        stage.show();
        crewController.setStage(stage);
        if (waitingRoomStage != null) {
            waitingRoomStage.close(); // chiudi la stage dopo il caricamento
        }
    }

    public void  setCrewSelectionController(CrewSelectionController controller) {
        this.crewSelectionController = controller;
    }

    public CrewSelectionController getCrewSelectionController() {
        return crewSelectionController;
    }


    public Stage2Controller getStage2Controller() {
        return stage2Controller;
    }

    /**
     * Opens the level-one flight dashboard. The controller receives its ship before the window
     * appears and is stored for updateDashboardScene.
     */
    public void loadDashboardScene(boolean isLeader,Ship ship) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/dashboard.fxml"));
        Parent root = fxmlLoader.load();
        Dashboard controller = fxmlLoader.getController();
        controller.setServerAndClient(server, clientModel);
        controller.setLeader(isLeader);
        controller.setGui(this);
        controller.showShip(ship);
        this.setDashboard(controller);
        Stage stage = new Stage();
        controller.setStage(stage);
        CloseStageManager.getCloseStageManager().addStage(stage);
        stage.setTitle("FLIGHT 1");
        stage.setScene(new Scene(root));
        stage.show();

}
    /**
     * Reuses the stored dashboard, so loadDashboardScene must run first. A null ship updates only
     * the leader flag and keeps the previous ship view.
     */
    public void updateDashboardScene(boolean isLeader,Ship ship) throws IOException {
        Dashboard controller = this.getDashboard();
        controller.setLeader(isLeader);
        if (ship != null) {
            controller.showShip(ship);
        }
    }

    public Stage getWaitingRoomStage() {
        return waitingRoomStage;
    }

    /**
     * Works on the stored level-two dashboard, so loadDashboard2Scene must run first. A null ship
     * changes only the leader flag.
     */
    public void updateDashboard2Scene(boolean isLeader, Ship ship) throws IOException {
        Dashboard2 controller = this.getDashboard2();
        controller.setLeader(isLeader);
        if (ship != null) {
            controller.showShip(ship);
        }
    }

    /**
     * Level-two counterpart of loadDashboardScene. The controller is stored for
     * updateDashboard2Scene, and the window is also given to the controller through setStage.
     */
    public void loadDashboard2Scene(boolean isLeader, Ship ship) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/dashboard2.fxml"));
        Parent root = fxmlLoader.load();
        Dashboard2 controller = fxmlLoader.getController();
        controller.setServerAndClient(server, clientModel);
        controller.setLeader(isLeader);
        controller.setGui(this);
        controller.showShip(ship);
        this.setDashboard2(controller);
        Stage stage = new Stage();
        controller.setStage(stage);
        CloseStageManager.getCloseStageManager().addStage(stage);
        stage.setTitle("FLIGHT 2");
        stage.setScene(new Scene(root));
        stage.show();
        // The crew window is closed only after the dashboard is shown, for the same reason as the
        // stage switch in loadStage2Scene.
        if (crewSelectionController != null && crewSelectionController.getStage() != null) {
            crewSelectionController.getStage().close();
        }
    }
    /**
     * Like updateFaceUpList, this needs the assembly controller from loadStage2Scene; otherwise
     * the sub-deck is dropped and only a log line is written.
     */
    public void updateSubDeck(List<Card> list) {
        if(stage2Controller != null) {
            stage2Controller.subDeck(list);
        } else {
            System.err.println("stage2Controller è null");
        }
    }

    public void setDashboard2(Dashboard2 dashboardController) {
        this.dashboard2 = dashboardController;
    }

    public void setDashboard(Dashboard dashboardController) {
        this.dashboard = dashboardController;
    }

    public Dashboard2 getDashboard2() {
        return dashboard2;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public void setCurrentCardController(CardManagerController controller) {
        this.currentCardController = controller;
    }

    public CardManagerController getCurrentCardController() {
        return currentCardController;
    }

    /**
     * Closes the windows registered with the manager before loading the ranking view, then
     * registers the ranking window with that same manager. The player-to-integer map is handed
     * unchanged to the final controller.
     */
    public void loadFinalStage(Map<Player, Integer> players) {
        try {
            CloseStageManager.getCloseStageManager().closeAllStages();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/finalStage.fxml"));
            Parent root = loader.load();
            FinalStageController controller = loader.getController();
            controller.setRanking(players);
            Stage stage = new Stage();
            CloseStageManager.getCloseStageManager().addStage(stage);
            stage.setTitle("Final Score");
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setGameSelectorController(GameSelectorController controller) {
        this.gameSelectorController = controller;
    }

    public GameSelectorController getGameSelectorController() {
        return gameSelectorController;
    }
}
