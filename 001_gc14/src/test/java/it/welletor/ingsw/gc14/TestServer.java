/*
 * Assembles a whole server inside the test JVM. An RMI and a TCP server, on three free local
 * ports, share one GameController, player list and action queue, while a ServerLauncher on a
 * daemon thread handles the queued events. With restore set, a saved game is loaded into the
 * controller and player list before the launcher is built. The player list's action snapshots the
 * game under the controller lock on a new thread and sends it through both servers. login connects
 * a recording client over either transport, and await polls until a condition holds.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.CompositeClientBroadcaster;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.RMI.Client.RMIClient;
import it.welletor.ingsw.gc14.Network.RMI.Server.RMIServer;
import it.welletor.ingsw.gc14.Network.TCP.Client.TCPClient;
import it.welletor.ingsw.gc14.Network.TCP.Server.TCPServer;
import it.welletor.ingsw.gc14.View.IView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The server parts joined as ServerLauncher.main joins them, on 127.0.0.1 and free ports, and
 * clients joined as ClientLauncherTUI joins them, each with a view that records what it is shown.
 */
final class TestServer {
    final GameController controller = new GameController();
    /**
     * Starts with an empty action because the broadcaster it needs exists only inside the
     * constructor, where the real action is set.
     */
    final LimitedMap<String, Boolean> playerList = new LimitedMap<>(5, () -> {});
    final BlockingQueue<NetworkEvent> actionQueue = new LinkedBlockingQueue<>();
    final SaveManager saveManager = new SaveManager(TestServer.class);
    /**
     * Field initializers run before the constructor body, so all three ports are known when the
     * servers are built there.
     */
    final int rmiPort = freePort(), tcpPort = freePort(), heartbeatPort = freePort();
    final RMIServer rmiServer;
    final TCPServer tcpServer;
    private final Thread loop;

    TestServer(boolean restore) throws Exception {
        rmiServer = new RMIServer(controller, rmiPort, actionQueue, playerList, "127.0.0.1");
        tcpServer = new TCPServer(controller, tcpPort, heartbeatPort, actionQueue, playerList);
        CompositeClientBroadcaster broadcaster = new CompositeClientBroadcaster(rmiServer, tcpServer);
        if (restore) {
            // Called by reflection with a null target, so the method is static; setAccessible lets
            // the test reach it whatever its visibility.
            Method m = ServerLauncher.class.getDeclaredMethod("restoreGameIfSaved",
                    GameController.class, LimitedMap.class, SaveManager.class);
            m.setAccessible(true);
            m.invoke(null, controller, playerList, saveManager);
        }
        ServerLauncher launcher = new ServerLauncher(actionQueue, controller, playerList, broadcaster, saveManager);
        // Each firing starts its own thread, so whoever fires the action is not held up while the
        // snapshot is built and sent.
        playerList.setAction(() -> new Thread(() -> {
            MiniModel miniModel;
            // The game is read under the controller lock so the snapshot sees one consistent
            // state; the broadcast below runs after the lock is released.
            synchronized (controller) {
                Game game = controller.getModel();
                // Only players whose disconnected flag is true go into the snapshot, listed by
                // username.
                miniModel = new MiniModel(game.getSlotMap(), game.getOrderLogicCard(), game.getCurrentState(),
                        game.getPlayers(), game.getAvailableTotems(), game.getUpperListTribeCards(),
                        game.getLowerListTribeCards(), game.getUpperListBuilding(), game.getLowerListBuilding(),
                        game.getDisconnectedPlayers().entrySet().stream().filter(Map.Entry::getValue)
                                .map(e -> e.getKey().getUserName()).collect(Collectors.toCollection(ArrayList::new)));
            }
            broadcaster.notifyAll(miniModel);
        }).start());
        loop = daemon(launcher::run);
        rmiServer.start();
        daemon(tcpServer::start);
        // Gives both servers time to start listening before a test connects.
        Thread.sleep(200);
    }

    void close() throws Exception {
        loop.interrupt();
        // The forced unexport frees the RMI object even while calls to it are in progress.
        UnicastRemoteObject.unexportObject(rmiServer, true);
    }

    Client login(String name, int nPlayers, boolean rmi) {
        Client c = new Client(name);
        IClient client = rmi ? new RMIClient(c.controller, "127.0.0.1", rmiPort, "127.0.0.1")
                : new TCPClient(c.controller, "127.0.0.1", tcpPort, heartbeatPort);
        // A null answer means the connection was accepted, and only then is the client handed to
        // the controller; otherwise answer keeps the refusal.
        c.answer = client.connect(name, nPlayers);
        if (c.answer == null) c.controller.setClient(client);
        return c;
    }

    Game game() {
        synchronized (controller) {
            return controller.getModel();
        }
    }

    /**
     * Network threads write these fields while the test thread reads them, hence the volatile
     * fields and the copy-on-write error list.
     */
    static final class Client implements IView {
        final ClientController controller = new ClientController(this);
        final List<String> errors = new CopyOnWriteArrayList<>();
        volatile MiniModel model;
        volatile ErrorType answer;

        Client(String name) {
            controller.setMyUsername(name);
        }

        @Override public void setModel(MiniModel miniModel) { model = miniModel; }
        @Override public void render() {}
        @Override public void showError(ErrorType errorType, String message) { errors.add(errorType + ": " + message); }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Polls every 20 ms; after ten seconds the test fails, naming what it was waiting for.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static int freePort() {
        // Port 0 lets the operating system pick a free port, which is read here and released when
        // the socket closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
