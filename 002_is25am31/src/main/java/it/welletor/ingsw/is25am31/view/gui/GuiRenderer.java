/*
 * Implements the client's UI callbacks for the JavaFX interface as a single shared instance, and
 * the first call that retrieves it starts the JavaFX application on its own thread. Most callbacks
 * queue their work with Platform.runLater and pass it to the Gui object and to those of its
 * controllers that exist at that moment (stage 2, dashboards, crew selection, card manager, game
 * selector). runUi stores the client model and hands the client, server and model to Gui.
 * setGuiController(Gui) must supply the Gui before any callback that uses it runs. Labels and a
 * controller registered through the setters decide where reportException shows an error.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.UiRenderer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

@SuppressWarnings("EmptyMethod")
public class GuiRenderer implements UiRenderer {
    /**
     * Single shared renderer, created lazily by getInstance.
     */
    private static GuiRenderer instance;
    private Gui gui;
    private CardManagerController cardManagerController;
    private ClientModel clientModel;
    private Label promptLabel;
    /**
     * Screen controller registered through setGuiController(Object); reportException unlocks its
     * position field when it is a WaitingRoomController.
     */
    private Object guiController;
    private Label errorLabel;
    private Label messageLabel;

    /**
     * Private, so instances come only from getInstance.
     */
    private GuiRenderer() {
    }

    public static GuiRenderer getInstance() {
        if (instance == null) {
            instance = new GuiRenderer();
            // Application.launch blocks until the JavaFX application exits, so it runs on a new
            // thread and getInstance returns at once. The launch happens only on the call that
            // creates the instance.
            new Thread(() -> Application.launch(Gui.class)).start();
        }
        return instance;
    }

    /**
     * Takes the Gui that the callbacks pass their work to. A call whose argument has static type
     * Gui picks this overload rather than setGuiController(Object).
     */
    public void setGuiController(Gui gui) {
        this.gui = gui;
    }

    @Override
    public void runUi(VirtualView client, VirtualServer server, ClientModel clientModel) {
        // The model is also kept here because the callbacks read and change its state directly,
        // such as the own ship, the level and the client state.
        this.clientModel = clientModel;
        Gui.setClientModel(clientModel);
        Gui.setClient(client);
        Gui.setServer(server);
    }

    @Override
    public void showsDrawnComponent(Component component) {
        Platform.runLater(() -> gui.showComponentImageById(component.getId(), component));
    }

    @Override
    public void showFaceUpComponentList(java.util.List<Component> faceUpComponents) {
        // Runs on the JavaFX application thread, where scene nodes must be changed. The null check
        // drops the update if the Gui has not been set yet.
        javafx.application.Platform.runLater(() -> {
            if (gui != null) {
                gui.updateFaceUpList(faceUpComponents);
            }
        });
    }

    @Override
    public void drawShip(Ship ship) throws Exception {
        Platform.runLater(() -> {
            // The flag marks the incoming ship as an opponent's. It is cleared after one use, so
            // the next ship received counts as the player's own unless the flag is set again.
            if (clientModel.isViewingOpponentShip()) {
                // The stage 2 controller takes precedence over the level 2 dashboard. If neither
                // exists, the opponent ship is only reported on standard error.
                if (gui.getStage2Controller() != null) {
                    gui.getStage2Controller().showOpponentShip(ship);
                } else if (gui.getDashboard2() != null) {
                    gui.getDashboard2().showOpponentShip(ship);
                } else {
                    System.err.println("Nessun controller disponibile per mostrare la nave avversaria.");
                }
                clientModel.setViewingOpponentShip(false);
            } else {
                // Mostra la propria nave
                clientModel.setMyShip(ship);

                // The own ship is stored in the model first so that newTurn and newLeader can
                // redraw it later. It is then pushed to every view that is currently open, not
                // just one.
                if (gui.getCrewSelectionController() != null) {
                    gui.getCrewSelectionController().showShip(ship);
                }
                if (gui.getStage2Controller() != null) {
                    try {
                        gui.getStage2Controller().setShip(ship);
                    } catch (IOException e) {
                        // setShip can throw IOException, which a Runnable cannot declare, so the
                        // exception is rethrown unchecked on the JavaFX thread.
                        throw new RuntimeException(e);
                    }
                }
                if (gui.getDashboard2() != null) {
                    gui.getDashboard2().showShip(ship);
                }
                if (gui.getDashboard() != null) {
                    gui.getDashboard().showShip(ship);
                }
            }
        });
    }

    @Override
    public void showRocketsPosition(List<Player> players, int level) {

    }

    @Override
    public void showCard(Card card) {
        Platform.runLater(() -> {
            try {
                // An existing card controller is reused: it receives the model, the new card and a
                // refreshed turn message instead of opening a new window.
                if (gui.getCurrentCardController() != null) {
                    gui.getCurrentCardController().setClientModel(clientModel);
                    gui.getCurrentCardController().setCard(card);
                    gui.getCurrentCardController().setTurnMessage();
                } else {
                    // Only when no card controller exists: builds the card manager window from
                    // FXML. Its controller is recorded both here, for reportException, onInfo and
                    // onError, and in the Gui as the current card controller.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/cardManager.fxml"));
                    Parent root = loader.load();

                    cardManagerController = loader.getController();
                    cardManagerController.setClientModel(clientModel);
                    cardManagerController.setCard(card);
                    gui.setCurrentCardController(cardManagerController);

                    Stage stage = new Stage();
                    cardManagerController.setStage(stage);
                    // Registering the stage lets CloseStageManager.closeAllStages close this
                    // window; newLeader calls it before the first non-level-2 dashboard.
                    CloseStageManager.getCloseStageManager().addStage(stage);
                    stage.setTitle("Card Manager");
                    stage.setScene(new Scene(root));
                    stage.show();
                }
            } catch (IOException e) {
                // A failed FXML load is only printed, so no card window appears and the current
                // card controller stays unset.
                e.printStackTrace();
            }
        });
    }



    @Override
    public void showPlayersList(java.util.List<String> players) {}

    @Override
    public void startCrewPlacingPhase(Ship ship, java.util.Map<Integer, Integer> addOnPosition) {
        Platform.runLater(() -> {
            try {
                // loadCrewPhase declares IOException, so it is caught inside the Runnable and
                // printed.
                gui.loadCrewPhase(ship, addOnPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void endAssemblingPhase() {

    }

    @Override
    public void startAssemblingPhase() {
        Platform.runLater(() -> {
            try {
                gui.loadStage2Scene();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void showFinalRanking(Map<Player, Integer> finalRanking) {
        Platform.runLater(() -> {
            // Open card and level 2 dashboard windows are closed before the final ranking stage
            // loads. Each check also skips a controller that has no stage.
            if (gui.getCurrentCardController() != null && gui.getCurrentCardController().getStage() != null) {
                gui.getCurrentCardController().getStage().close();
            }
            if (gui.getDashboard2() != null && gui.getDashboard2().getStage() != null) {
                gui.getDashboard2().getStage().close();
            }
            gui.loadFinalStage(finalRanking);
        });
    }


    @Override
    public void notifyDefeat(int loseType) {
        Platform.runLater(() -> {
            // The state switches to SPECTATOR first. Then each open dashboard shows the
            // elimination for the given lose type, and the card controller enters spectator mode.
            clientModel.setClientState(ClientState.SPECTATOR);

            if (gui.getDashboard2() != null) {
                gui.getDashboard2().showElimination(loseType);
            }
            if (gui.getDashboard() != null) {
                gui.getDashboard().showElimination(loseType);
            }
            if (gui.getCurrentCardController() != null) {
                gui.getCurrentCardController().enterSpectatorMode();
            }
        });
    }

    @Override
    public void customCardPrintMyTurn(int turnType) {
        // Both turn callbacks ignore their argument and perform the same refresh.
        newTurn();
    }

    @Override
    public void customCardPrintNotMyTurn(String playerNickname) {
        newTurn();
    }

    /**
     * Refreshes the turn message and redraws the stored own ship on one dashboard, preferring the
     * level 2 dashboard. Nothing is redrawn while the model holds no own ship.
     */
    private void newTurn() {
        if (gui.getCurrentCardController() != null) {
            Platform.runLater(() -> gui.getCurrentCardController().setTurnMessage());
        }

        // The ship reference is read now, on the calling thread, and the queued redraw uses that
        // same reference.
        Ship myShip = clientModel.getMyShip();
        if (gui.getDashboard2() != null && myShip != null) {
            Platform.runLater(() -> {
                gui.getDashboard2().showShip(myShip);
                gui.getDashboard2().loadRockets();
                // The leader marker is shown exactly when the client state is FLIGHT, which is the
                // state newLeader gives the leader.
                gui.getDashboard2().setLeader(clientModel.getClientState() == ClientState.FLIGHT);
            });
        } else if (gui.getDashboard() != null && myShip != null) {
            Platform.runLater(() -> {
                gui.getDashboard().showShip(myShip);
                gui.getDashboard().loadRockets();
                gui.getDashboard().setLeader(clientModel.getClientState() == ClientState.FLIGHT);
            });
        }
    }


    @Override
    public void effectResolution(){
        Platform.runLater(() -> gui.getCurrentCardController().setTurnMessage());
    }

    public void setPromptLabel(Label promptLabel) {
        this.promptLabel = promptLabel;
    }

    public void setGuiController(Object controller) {
        this.guiController = controller;
    }


    public void setErrorLabel(Label errorLabel) {
        this.errorLabel = errorLabel;
    }

    public void setMessageLabel(Label messageLabel) {
        this.messageLabel = messageLabel;
    }
    /**
     * Set by reportException whenever the crew message label is registered. It is read through
     * hasCrewPlacementFailed and cleared only through setLastCrewPlacementFailed.
     */
    private boolean lastCrewPlacementFailed = false;
    public void setLastCrewPlacementFailed(boolean failed) {
        lastCrewPlacementFailed = failed;
    }

    public boolean hasCrewPlacementFailed() {
        return lastCrewPlacementFailed;
    }

    @Override
    public void reportException(Exception e) {
        // The cause's message is preferred when there is one, so an exception that wraps another
        // shows the inner message. The text is taken before queuing so the lambda captures a fixed
        // value.
        String errorMsg = (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage();

        Platform.runLater(() -> {
            // Every registered target gets the same text, so which labels are non-null decides
            // which screens show it. The nickname and position fields are unlocked so the user can
            // retry.
            if (cardManagerController != null) {
                cardManagerController.showErrorMessage(errorMsg);
            }
            if (promptLabel != null) {
                promptLabel.setText(errorMsg);
                gui.unlockNicknameField();
            }
            if (errorLabel != null) {
                errorLabel.setText(errorMsg);
                if (guiController instanceof WaitingRoomController waitingController) {
                    waitingController.unlockPositionField();
                }
            }
            if (messageLabel != null) {
                messageLabel.setText(errorMsg);
                lastCrewPlacementFailed = true;
            }
            // This exact message also lets the stage 2 controller end the pending component draw.
            if (gui.getStage2Controller() != null && "No face down components left".equals(errorMsg)) {
                gui.getStage2Controller().finishComponentError(errorMsg);
            }
        });
    }


    @Override
    public void handleConnectionResponse(ConnectionResponse response) {
        Platform.runLater(()-> gui.handleConnectionEstablished(response));
    }

    @Override
    public void showSubDeck(List<Card> cards) {
        Platform.runLater(() -> {
            if (gui != null) {
                // Subdeck updates are dropped if the Gui has not been set.
                gui.updateSubDeck(cards);
            }
        });
    }


    @Override
    public void handleUpdateMessage(UpdateMessage msg) {
        switch (msg) {
        }
    }

    @Override
    public void printPromptSymbol() throws InterruptedException {
    }

    @Override
    public void setUUID(UUID id) {
    }

    @Override
    public void onInfo(String message) {
        // Info and error text go only to the card manager window created by showCard; before that
        // window exists they are dropped.
        if (cardManagerController != null) cardManagerController.onInfo(message);
    }

    @Override
    public void onError(String message) {
        if (cardManagerController != null) cardManagerController.onError(message);
    }

    @Override
    public void setNickname() {
        Platform.runLater(()-> gui.showNicknameInput());
    }

    @Override
    public void showSecondsLeft(int count, int secondsLeft) {

    }

    @Override
    public void showSecondsLeftForGui(int counter, int secondsLeft ){
        // Passes both the counter and the seconds left to the timer stage on the JavaFX thread.
        Platform.runLater(()-> gui.updateTimerStage(counter,secondsLeft));
    }

    @Override
    public void newPlayerJoined(String nickname) {

    }

    @Override
    public void startFlightPhase(Ship ship, java.util.Map<Integer, Integer> addOnPosition) {
        Platform.runLater(() -> {
            // The crew window is closed by loadDashboard2Scene once the dashboard is shown.

            if (clientModel.getLevel() == 1 && addOnPosition != null) {
                // Runs only at level 1 with a position map. Each player whose id is a key has its
                // rocket moved to the mapped position, and the others keep theirs; for example,
                // the map {2=5} puts player 2's rocket at 5.
                for (Player p : clientModel.getPlayers()) {
                    if (addOnPosition.containsKey(p.getId())) {
                        int pos = addOnPosition.get(p.getId());
                        p.getRocket().setPosition(pos);
                    }
                }
            }

        });
    }

    @Override
    public void showDiceResult(int diceResult) {
        javafx.application.Platform.runLater(() -> {
            if (gui.getCurrentCardController() != null) {
                gui.getCurrentCardController().showDiceResult(diceResult);
            } else {
                // Without a card window the result is only printed to standard output.
                System.out.println("\ud83c\udfb2 Dice result: " + diceResult);
            }
        });
    }
    @Override
    public void roundResult(boolean won) {
        Platform.runLater(() -> {
            if (gui.getCurrentCardController() != null) {
                // The loser is told to apply the card's effect and everyone else to wait. Without
                // a card window the same text goes to standard output.
                if (!won){
                    gui.getCurrentCardController().showInfoMessage("\u2757You lost this phase, you can now apply the relative effect as explained in the card");
                }else{
                    gui.getCurrentCardController().showInfoMessage("\u2705 You didn't lose this phase. Wait for the player that lost to finish applying the relative effect.");
                }
            } else {
                if (!won)
                    System.out.println("You lost this phase, you can now apply the relative effect as explained in the card");
                else{
                   System.out.println("You didn't lose this phase. Wait for the player that lost to finish applying the relative effect");
                }
            }
        });
    }

    @Override
    public void newLeader(boolean isLeader) {
        // The level is read before queuing. Level 2 uses the level 2 dashboard, and every other
        // level uses the standard one.
        int level = clientModel.getLevel();
        Platform.runLater(() -> {
            if (level == 2) {
                // The first call builds the dashboard scene. Later calls update it, clear the card
                // window's info text, reset the dice display with 0 and reload the rockets; this
                // path needs a current card controller to exist.
                if (gui.getDashboard2() == null) {
                    try {
                        gui.loadDashboard2Scene(isLeader, clientModel.getMyShip());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        gui.updateDashboard2Scene(isLeader, clientModel.getMyShip());
                        gui.getCurrentCardController().showInfoMessage("");
                        gui.getCurrentCardController().showDiceResult(0);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    gui.getDashboard2().loadRockets();
                }
                // The leader gets FLIGHT and everyone else LOCKED; newTurn tests this value to
                // show the leader marker.
                clientModel.setClientState(isLeader ? ClientState.FLIGHT : ClientState.LOCKED);
            } else {
                if (gui.getDashboard() == null) {
                    try {
                        // Before the first standard dashboard is built, every stage registered
                        // with CloseStageManager is closed, including the card manager window.
                        CloseStageManager.getCloseStageManager().closeAllStages();
                        gui.loadDashboardScene(isLeader, clientModel.getMyShip());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        gui.updateDashboardScene(isLeader, clientModel.getMyShip());
                        gui.getCurrentCardController().showInfoMessage("");
                        gui.getCurrentCardController().showDiceResult(0);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    gui.getDashboard().loadRockets();
                }
                clientModel.setClientState(isLeader ? ClientState.FLIGHT : ClientState.LOCKED);
            }
        });
    }


    @Override
    public void showGameList(java.util.List<Integer> availableGames) {
        // Game ids become display strings before queuing; for example, [3, 7] becomes ["Game 3",
        // "Game 7"].
        List<String> games = availableGames.stream()
                .map(id -> "Game " + id)
                .collect(Collectors.toList());
        javafx.application.Platform.runLater(() -> {
            // If the game selector is not open, the list is discarded with a message on standard
            // error.
            if (gui.getGameSelectorController() != null) {
                gui.getGameSelectorController().setGames(games);
            } else {
                System.err.println("GameSelectorController \u00e8 null, lista non aggiornata.");
            }
        });
    }

}
