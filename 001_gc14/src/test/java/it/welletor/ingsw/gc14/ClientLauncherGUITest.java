/*
 * Runs a server and the real JavaFX client in one JVM. The RMI and TCP servers share one
 * GameController, action queue and LimitedMap, and the map's action is wired to broadcast a
 * MiniModel built from the game. The test drives the login scene through onFx, which runs each
 * step on the JavaFX thread, and through waitFor, which polls the showing stage. A second client
 * with no screen then takes the other seat of a two-player lobby, and the test waits for the totem
 * screen.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.CompositeClientBroadcaster;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.RMI.Server.RMIServer;
import it.welletor.ingsw.gc14.Network.TCP.Client.TCPClient;
import it.welletor.ingsw.gc14.Network.TCP.Server.TCPServer;
import it.welletor.ingsw.gc14.View.IView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The JavaFX client as ClientLauncherGUI starts it, logging in over TCP to a server on 127.0.0.1
 * joined as ServerLauncher joins it. The login screen's ports are fixed, so the server takes 8080
 * and 8081.
 */
class ClientLauncherGUITest {

    @Test
    @Timeout(90)
    void totemScreenIsShownOnceTheLobbyIsFull() throws Exception {
        // The no-op action is replaced below, after the broadcaster it needs has been built.
        LimitedMap<String, Boolean> playerList = new LimitedMap<>(5, () -> {});
        BlockingQueue<NetworkEvent> actionQueue = new LinkedBlockingQueue<>();
        GameController gameController = new GameController();
        // RMI on port 1099, bound to 127.0.0.1.
        RMIServer rmiServer = new RMIServer(gameController, 1099, actionQueue, playerList, "127.0.0.1");
        TCPServer tcpServer = new TCPServer(gameController, 8080, 8081, actionQueue, playerList);
        CompositeClientBroadcaster broadcaster = new CompositeClientBroadcaster(rmiServer, tcpServer);
        // The lobby-full broadcast of ServerLauncher.main.
        playerList.setAction(() -> new Thread(() -> {
            MiniModel miniModel;
            // The MiniModel is copied while holding the controller's lock, so code that also locks
            // the controller cannot change the game partway through the copy.
            synchronized (gameController) {
                Game game = gameController.getModel();
                miniModel = new MiniModel(game.getSlotMap(), game.getOrderLogicCard(), game.getCurrentState(),
                        game.getPlayers(), game.getAvailableTotems(), game.getUpperListTribeCards(),
                        game.getLowerListTribeCards(), game.getUpperListBuilding(), game.getLowerListBuilding(),
                        game.getDisconnectedPlayers().entrySet().stream().filter(Map.Entry::getValue)
                                .map(e -> e.getKey().getUserName())
                                .collect(Collectors.toCollection(ArrayList::new)));
            }
            // The broadcast runs after the lock is released, on its own thread. That lets the put
            // which filled the lobby return without waiting for the broadcast.
            broadcaster.notifyAll(miniModel);
        }).start());
        // tcpServer.start runs on a daemon thread, so if it keeps running it does not hold the JVM
        // open after the test.
        Thread server = new Thread(tcpServer::start);
        server.setDaemon(true);
        server.start();

        // Platform.startup may be called only once per JVM, so this can be the only test in the
        // run that starts JavaFX this way.
        ClientLauncherGUI.main(new String[0]);
        // Returns the scene as soon as the first showing stage holds a #btnAccedi node, meaning
        // the login screen is up.
        Scene login = waitFor(stage -> stage.getScene().lookup("#btnAccedi") != null ? stage.getScene() : null);

        // An empty name is refused on the screen itself.
        String error = onFx(() -> {
            ((Button) login.lookup("#btnAccedi")).fire();
            // The label is read in the same FX task as fire(), so it reflects the button's
            // handler.
            return ((Label) login.lookup("#labelErrore")).getText();
        });
        assertEquals("Please select a name.", error);

        // Fills in name, player count and IP, then sends a primary click to the protocol toggle.
        // The click has a click count of 1, is marked synthesized, and has no pick result.
        onFx(() -> {
            ((TextField) login.lookup("#campoNome")).setText("alice");
            ((TextField) login.lookup("#campoNumPlayers")).setText("2");
            ((TextField) login.lookup("#campoIP")).setText("127.0.0.1");
            login.lookup("#protocolToggle").fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
            ((Button) login.lookup("#btnAccedi")).fire();
            // The Callable must return something; nothing is read here.
            return null;
        });
        // The stage argument is not used. The check reads the login scene captured earlier until
        // its label starts with "Connected".
        waitFor(stage -> ((Label) login.lookup("#labelErrore")).getText().startsWith("Connected") ? true : null);

        // The other seat, taken by a client without a screen.
        ClientController other = new ClientController(new IView() {
            // The second client never renders, so every IView method is empty.
            public void setModel(MiniModel miniModel) {}
            public void render() {}
            public void showError(it.welletor.ingsw.gc14.ErrorType errorType, String message) {}
        });
        // The username is set on the controller before connecting.
        other.setMyUsername("bob");
        TCPClient client = new TCPClient(other, "127.0.0.1", 8080, 8081);
        // A null result means the login was accepted, here into a lobby for 2 players.
        assertNull(client.connect("bob", 2));
        // The client is handed to the controller only after connect has succeeded.
        other.setClient(client);

        // Waits for a scene other than the login scene that contains #confirmButton, then returns
        // the text of its #turnBanner label.
        String banner = waitFor(stage -> stage.getScene() != login && stage.getScene().lookup("#confirmButton") != null
                ? ((Label) stage.getScene().lookup("#turnBanner")).getText() : null);
        assertEquals("✦   It's your turn to choose   ✦", banner);
    }

    /** Runs on the JavaFX thread and returns its result. */
    private static <T> T onFx(java.util.concurrent.Callable<T> task) throws Exception {
        // The future carries either the task's value or its exception back to the calling thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        // Waits at most 10 seconds for the FX thread; after that get throws a TimeoutException and
        // the test fails.
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Polls the client's shown stage until the check gives a value. */
    private static <T> T waitFor(Function<Stage, T> check) throws Exception {
        while (true) {
            // Runs the check on the FX thread against the first showing Stage that has a scene.
            // With no such stage the result is null, so polling goes on.
            T value = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && w.isShowing() && ((Stage) w).getScene() != null)
                    .findFirst().map(w -> check.apply((Stage) w)).orElse(null));
            if (value != null) return value;
            // The loop has no bound of its own; the test's 90-second timeout ends it.
            Thread.sleep(100);
        }
    }
}
