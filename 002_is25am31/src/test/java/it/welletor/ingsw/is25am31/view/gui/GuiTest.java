/*
 * Drives the JavaFX client end to end through JUnit, with the client started once per JVM by
 * startClient: it starts SharedRmiSocket, connects an RmiClient that uses the GUI renderer, and
 * waits for the "Game Selection" window. Tests read and change nodes only through onFx, which runs
 * a callable on the FX thread and hands back its result or exception. Tests that wait on the
 * screen use waitFor, which polls a probe until it returns non-null. Most tests load FXML views
 * directly and drive their controllers. The one that swaps Gui's static server and client model
 * puts them back in finally, because later tests share them.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.components.CargoHold;
import it.welletor.ingsw.is25am31.model.components.Color;
import it.welletor.ingsw.is25am31.model.components.Connector;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.network.SharedRmiSocket;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.rmi.client.RmiClient;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The JavaFX client against a server on 127.0.0.1, started as "run rmi client gui" starts it;
 * needs a display (CI runs it under xvfb-run).
 */
class GuiTest {

    /**
     * Read and set only inside the synchronized startClient, so the client is connected once per
     * JVM whichever test runs first.
     */
    private static boolean started;

    @Test
    @Timeout(value = 90, unit = TimeUnit.SECONDS)
    void createGameShowsSetupFormAndEveryViewLoads() throws Exception {
        // Does nothing if an earlier test already started the client, so the tests can run in any
        // order.
        startClient();

        Stage selector = waitFor(() -> stage("Game Selection"));
        onFx(() -> {
            // Nodes are fired on the FX thread because JavaFX requires it.
            button(selector.getScene().getRoot(), "Create new game").fire();
            return null;
        });

        // The probe returns null until the "CREATE GAME" stage shows with its player-number field
        // enabled, so the assertions below run only against the active form.
        Stage setup = waitFor(() -> {
            Stage s = stage("CREATE GAME");
            return s != null && !s.getScene().lookup("#playerNumberField").isDisabled() ? s : null;
        });
        onFx(() -> {
            Parent root = setup.getScene().getRoot();
            // The form must offer exactly 2, 3 or 4 players and levels 1 or 2.
            assertEquals(List.of(2, 3, 4), ((ChoiceBox<?>) root.lookup("#playerNumberField")).getItems());
            assertEquals(List.of(1, 2), ((ChoiceBox<?>) root.lookup("#levelField")).getItems());
            assertFalse(((TextField) root.lookup("#nicknameField")).isDisabled());
            assertFalse(root.lookup("#okButton").isDisabled());
            return null;
        });

        // Each key is both the FXML file name under the resource folder and the assertion message;
        // the value is the controller class the loader must create.
        Map<String, Class<?>> views = Map.ofEntries(
                Map.entry("gameSelector", GameSelectorController.class),
                Map.entry("hello-view", Gui.class),
                Map.entry("stage2", Stage2Controller.class),
                Map.entry("selectedTile", SelectedTileController.class),
                Map.entry("waitingRoom", WaitingRoomController.class),
                Map.entry("crewSelection", CrewSelectionController.class),
                Map.entry("dashboard", Dashboard.class),
                Map.entry("dashboard2", Dashboard2.class),
                Map.entry("cardManager", CardManagerController.class),
                Map.entry("cardViewAssemble", CardViewAssemble.class),
                Map.entry("opponentShipView", OpponentShipController.class),
                Map.entry("finalStage", FinalStageController.class));
        // Views missing from this map get 0 from getOrDefault, so only the two dashboards are
        // checked for rocket nodes, 18 and 24 of them.
        Map<String, Integer> rockets = Map.of("dashboard", 18, "dashboard2", 24);
        Set<String> shipViews = Set.of("stage2", "crewSelection", "dashboard", "dashboard2", "opponentShipView");
        onFx(() -> {
            for (var view : views.entrySet()) {
                FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/" + view.getKey() + ".fxml"));
                Parent root = loader.load();
                assertInstanceOf(view.getValue(), loader.getController(), view.getKey());
                if (shipViews.contains(view.getKey())) {
                    // Only the direct children of the root are searched, so cells and rockets must
                    // sit at the top level of the FXML.
                    List<String> ids = root.getChildrenUnmodifiable().stream().map(Node::getId).toList();
                    // Rows 5 to 9 and columns 4 to 10 give 5 × 7 = 35 cell ids, from "5,4" to
                    // "9,10".
                    for (int row = 5; row <= 9; row++)
                        for (int col = 4; col <= 10; col++)
                            assertTrue(ids.contains(row + "," + col), view.getKey() + " lacks cell " + row + "," + col);
                    int track = rockets.getOrDefault(view.getKey(), 0);
                    for (int i = 0; i < track; i++)
                        assertTrue(ids.contains("rocket" + i), view.getKey() + " lacks rocket" + i);
                }
            }
            return null;
        });
    }

    @Test
    @Timeout(value = 90, unit = TimeUnit.SECONDS)
    void eliminatedPlayerCanStillViewTheOtherShips() throws Exception {
        startClient();
        onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/dashboard.fxml"));
            Parent root = loader.load();
            Dashboard dashboard = loader.getController();
            Gameboard board = new Gameboard(1);
            List<Player> players = List.of(new Player(1, "me", board), new Player(2, "bob", board));
            players.forEach(p -> p.getRocket().setColor(Color.RED));
            // The dashboard gets a null server, so this test covers only which buttons
            // showElimination leaves enabled.
            ClientModel model = new ClientModel(null, null, null);
            model.setNickname("me");
            model.setPlayers(players);
            dashboard.setServerAndClient(null, model);
            dashboard.showElimination(4);
            // button throws if no button has exactly this text, so the label "View bob's ship"
            // must also match.
            assertTrue(button(root, "Abandon race").isDisabled());
            assertFalse(button(root, "View bob's ship").isDisabled());
            return null;
        });
    }

    @Test
    @Timeout(value = 90, unit = TimeUnit.SECONDS)
    void waitingRoomOffersNoTimerAfterTheLastOneRunsOut() throws Exception {
        startClient();
        // The button is returned out of onFx so the polls below can read its text.
        Button timer = onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/waitingRoom.fxml"));
            Parent root = loader.load();
            ((WaitingRoomController) loader.getController()).setCount(4, 2);
            return (Button) root.lookup("#timerButton");
        });
        // The first wait needs a countdown text ending in "s" to appear, and the second needs it
        // to go away. The final check therefore sees the state after the timer ran out, not before
        // it started.
        waitFor(() -> timer.getText().endsWith("s") ? timer : null);
        waitFor(() -> timer.getText().endsWith("s") ? null : timer);
        onFx(() -> {
            assertEquals("N.T", timer.getText());
            assertTrue(timer.isDisabled());
            return null;
        });
    }

    @Test
    @Timeout(value = 90, unit = TimeUnit.SECONDS)
    void reservedTileCannotBeRotated() throws Exception {
        startClient();
        // The current static server and client model are saved so the finally block can restore
        // them for the other tests.
        VirtualServer server = Gui.server();
        ClientModel model = onFx(() -> new Gui().getClient());
        // A dynamic proxy whose handler returns null for every call, so the controller's server
        // calls go nowhere.
        VirtualServer accepting = (VirtualServer) Proxy.newProxyInstance(VirtualServer.class.getClassLoader(),
                new Class<?>[]{VirtualServer.class}, (proxy, method, args) -> null);
        ClientModel level2 = new ClientModel(null, accepting, null);
        level2.setMyShip(2);
        try {
            Gui.setServer(accepting);
            Gui.setClientModel(level2);
            onFx(() -> {
                FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/it/welletor/ingsw/is25am31/selectedTile.fxml"));
                Parent root = loader.load();
                SelectedTileController tile = loader.getController();
                tile.setGui(new Gui());
                Map<Side, Connector> connectors = new EnumMap<>(Side.class);
                // EnumMap keyed by Side gets a UNIVERSAL connector on every side.
                for (Side side : Side.values()) connectors.put(side, Connector.UNIVERSAL);
                tile.showComponentImage(1, new CargoHold(1, "CargoHold", connectors, Side.FRONT, 2, false));
                button(root, "Reserve 1").fire();
                assertTrue(button(root, "Rotate").isDisabled());
                return null;
            });
        } finally {
            Gui.setServer(server);
            Gui.setClientModel(model);
        }
    }

    /**
     * JavaFX starts once a JVM, with the client that "run rmi client gui" starts; its first window
     * has read the client's server and model once it shows.
     */
    private static synchronized void startClient() throws Exception {
        // started becomes true only after the selector window shows, so a failed start leaves it
        // false and the next test tries again.
        if (started) return;
        SharedRmiSocket.start();
        connectWhenServerIsUp();
        waitFor(() -> stage("Game Selection"));
        started = true;
    }

    @AfterAll
    static void exitJavaFx() {
        // Shuts JavaFX down after this class's tests; the started flag is not reset.
        Platform.exit();
    }

    /** As the launcher does, the renderer is taken (which starts JavaFX) before connecting. */
    private static void connectWhenServerIsUp() throws Exception {
        // tries counts from 0, and each failure below 50 sleeps 200 ms, so the 51st failed connect
        // is rethrown after about 10 s of waiting.
        for (int tries = 0; ; tries++) {
            try {
                RmiClient.connect("127.0.0.1", GuiRenderer.getInstance());
                return;
            } catch (java.rmi.ConnectException | java.rmi.NotBoundException e) {
                if (tries == 50) throw e;
                Thread.sleep(200);
            }
        }
    }

    private static Stage stage(String title) {
        // The window list is copied before iterating because JavaFX can change it meanwhile. The
        // result is null unless a showing Stage has exactly this title, which suits waitFor.
        for (Window w : new ArrayList<>(Window.getWindows()))
            if (w instanceof Stage s && s.isShowing() && title.equals(s.getTitle())) return s;
        return null;
    }

    private static Button button(Parent root, String text) {
        // lookupAll matches the "button" style class; the cast throws if a matched node is not a
        // Button, and orElseThrow throws if no text matches.
        return root.lookupAll(".button").stream().map(Button.class::cast)
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // 200 tries with 100 ms sleeps gives about 20 s plus the time the probes take.
        for (int i = 0; i < 200; i++) {
            T found;
            try {
                found = onFx(probe);
            } catch (IllegalStateException toolkitNotStarted) {
                found = null;
            }
            if (found != null) return found;
            Thread.sleep(100);
        }
        // fail always throws, so its generic return only satisfies the compiler.
        return fail("timed out");
    }

    private static <T> T onFx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        try {
            // A task still running after 20 s throws TimeoutException out of get.
            return future.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Assertion failures are Errors and are rethrown unchanged, so JUnit reports the
            // original failure rather than a wrapper.
            if (e.getCause() instanceof Error error) throw error;
            throw (Exception) e.getCause();
        }
    }
}
