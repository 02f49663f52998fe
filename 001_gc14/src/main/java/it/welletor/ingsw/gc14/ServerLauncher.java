/*
 * Starts the server: picks the IPv4 address to publish, builds the shared queue, controller and
 * player map, creates the RMI and TCP listeners that feed the queue, and runs the event loop on
 * its own thread. A game saved earlier is restored before the listeners start, unless too many of
 * its players were offline. The player map gets an action that snapshots the whole model under the
 * controller lock and broadcasts that snapshot from a new thread.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Network.CompositeClientBroadcaster;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.RMI.Server.RMIServer;
import it.welletor.ingsw.gc14.Network.TCP.Server.TCPServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public class ServerLauncher {
    private final GameEventProcessor eventProcessor;

    public ServerLauncher(BlockingQueue<NetworkEvent> actionQueue, GameController gameController, LimitedMap<String, Boolean> playerList,
                          CompositeClientBroadcaster broadcaster, SaveManager saveManager) {
        eventProcessor = new GameEventProcessor(
                actionQueue, gameController, playerList, broadcaster, saveManager
        );
    }

    static void main(String[] args) throws RemoteException {
        // Capped at the configured maximum; the no-op action is replaced once the broadcaster
        // exists.
        LimitedMap<String, Boolean> playerList = new LimitedMap<>(NetworkConfig.MAX_PLAYERS, () -> {});

        BlockingQueue<NetworkEvent> actionQueue = new LinkedBlockingQueue<>();
        GameController gameController = new GameController();

        String ip;
        try {
            ip = chooseNetworkInterface(new Scanner(System.in));
            System.out.println(ip);
        } catch (Exception e) {
            // Any failure, including a bad choice typed at the prompt, stops startup.
            throw new RuntimeException(e);
        }

        // Set before the RMI server is built so that remote references advertise the chosen
        // address.
        System.setProperty("java.rmi.server.hostname", ip);

        RMIServer rmiServer = new RMIServer(gameController, NetworkConfig.RMI_PORT, actionQueue, playerList, ip);
        TCPServer tcpServer = new TCPServer(gameController, NetworkConfig.TCP_PORT, NetworkConfig.HEARTBEAT_PORT, actionQueue, playerList);

        CompositeClientBroadcaster broadcaster = new CompositeClientBroadcaster(rmiServer, tcpServer);

        SaveManager saveManager = new SaveManager(ServerLauncher.class);
        // Runs before either listener is started, so a restored game and its offline players are
        // in place before any client connects.
        restoreGameIfSaved(gameController, playerList, saveManager);

        ServerLauncher launcher = new ServerLauncher(
                actionQueue, gameController, playerList, broadcaster, saveManager);

        // The snapshot is built while holding the lock but broadcast after the lock is released,
        // on a fresh thread rather than the caller's.
        playerList.setAction(() -> new Thread(() -> {
            MiniModel miniModel;
            synchronized (gameController) {
                Game game = gameController.getModel();

                miniModel = new MiniModel(
                game.getSlotMap(),
                game.getOrderLogicCard(),
                game.getCurrentState(),
                game.getPlayers(),
                game.getAvailableTotems(),
                game.getUpperListTribeCards(),
                game.getLowerListTribeCards(),
                game.getUpperListBuilding(),
                game.getLowerListBuilding(),
                game.getDisconnectedPlayers().entrySet().stream()
                        .filter(Map.Entry::getValue)
                        .map(e -> e.getKey().getUserName())
                        .collect(Collectors.toCollection(ArrayList::new)));
            }
            broadcaster.notifyAll(miniModel);
        }).start());
        // The loop gets its own thread so that main can go on to start both listeners.
        new Thread(() -> {
            try {
                launcher.run();
            } catch(Exception e){
                System.out.println("Unexpected exception in game loop");
                e.printStackTrace();
            }
        }).start();

        rmiServer.start();
        new Thread(() -> tcpServer.start()).start();
    }

    public void run() {
        try {
            while (true) eventProcessor.doFirstEvent();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and lets run return, which ends the loop.
            Thread.currentThread().interrupt();
        }
    }

    private static void restoreGameIfSaved(GameController gameController, LimitedMap<String,Boolean> playerList, SaveManager saveManager) {
        Game game = saveManager.load();
        if (game == null) return;
        long disconnectedCount = game.getDisconnectedPlayers()
                .entrySet().stream().filter(Map.Entry::getValue).count();
        // A save is kept only if at least two players were online. With 4 players, 3 offline
        // discards the save and 2 offline restores it.
        if (disconnectedCount >= game.getNPlayers() - 1) {
            saveManager.delete();
            System.out.println("Save discarded: too many players were offline at crash time.");
            return;
        }
        gameController.setModel(game);
        // The map limit is set to this game's size, and only offline players are added, each
        // mapped to false.
        playerList.setLimit(game.getNPlayers());
        for (Map.Entry<Player, Boolean> entry : game.getDisconnectedPlayers().entrySet()) {
            if (entry.getValue()) {
                playerList.put(entry.getKey().getUserName(), false);
            }
        }
        System.out.println("Game restored from save (" + game.getNPlayers() + " players).");
    }

    public static String chooseNetworkInterface(Scanner scanner) throws Exception {
        List<String> ips = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            // Skips interfaces that are down, loopback or virtual; only the IPv4 addresses of the
            // rest are offered.
            if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) continue;

            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress addr = addresses.nextElement();
                if (addr instanceof Inet4Address) {
                    // The printed index is the list size before adding, so it matches the position
                    // that ips.get later uses.
                    System.out.println("[" + ips.size() + "] " + ni.getDisplayName() + " -> " + addr.getHostAddress());
                    ips.add(addr.getHostAddress());
                }
            }
        }
        // With no candidate address startup cannot continue; with exactly one, that address is
        // used without asking.
        if (ips.isEmpty()) throw new Exception("No active network interface available");
        if (ips.size() == 1) {
            System.out.println("One interface found, using: " + ips.get(0));
            return ips.get(0);
        }
        System.out.print("Choose interface: ");
        // Non-numeric input throws NumberFormatException and an index outside 0..size-1 throws
        // IndexOutOfBoundsException; main wraps either in a RuntimeException.
        int choice = Integer.parseInt(scanner.nextLine().trim());
        return ips.get(choice);
    }
}
