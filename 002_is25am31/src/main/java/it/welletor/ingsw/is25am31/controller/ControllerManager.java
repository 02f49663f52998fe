package it.welletor.ingsw.is25am31.controller;

import it.welletor.ingsw.is25am31.network.AsyncRunner;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Tracks clients by UUID, each player's controller by player UUID, and open games by game number.
 * Also keeps a per-player heartbeat credit used to detect disconnections.
 */
public class ControllerManager {
    /**
     * Game numbers start at 1 and are never reused after a game is removed.
     */
    private int gameNumber = 0;
    private final ConcurrentMap<UUID, VirtualView> clients = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, Controller> controllers = new ConcurrentHashMap<>();
    private final ConcurrentMap<Integer, Controller> game = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, Integer> connections = new ConcurrentHashMap<>();
    private final AsyncRunner dispatcher = new AsyncRunner();

    /**
     * return the controller
     *
     * @param id of the controller to return
     * @return controller with id
     */
    public Controller getController(UUID id) {
        return controllers.get(id);
    }

    /**
     * creates a new controller for a new game and store useful information. The first player to enter is the leader of the game
     *
     * @param id of the player to be the leader
     */
    public synchronized void createNewGame(UUID id) {
        gameNumber++;
        Controller controller = new Controller();
        controller.newConnection(clients.get(id), id);
        controllers.put(id, controller);
        game.put(gameNumber, controller);
        // Each player starts with 5 credits. Every ping round takes one and increment gives one
        // back, so a client that stops calling increment is dropped after about five rounds.
        connections.put(id, 5);

        // Each game gets its own checker thread. It ends, printing "Game closed", once a player of
        // that game is found disconnected.
        new Thread(() -> {
            try {
                checkPlayersConnection(controller);
            } catch (Exception e) {
                System.out.println("Game closed");
            }
        }).start();
    }

    /**
     * shows to a certain client the list of games he can join
     *
     * @param id of the client
     */
    public void viewListGame(UUID id) {
        // Lists only games that still have a free seat.
        List<Integer> gameNumb = game.entrySet().stream()
                .filter(e -> e.getValue().getModel().getMaxPlayers() > e.getValue().numPlayers())
                .map(Map.Entry::getKey)
                .toList();

        dispatcher.run(() -> clients.get(id).showGameList(new ArrayList<>(gameNumb)));
    }

    /**
     * allows to do connect a client on a new controller
     *
     * @param gameNumber of the game that the client wants to join
     * @param id         of the player to connect
     */
    public void connectToGame(int gameNumber, UUID id) {
        Controller controller = game.get(gameNumber);
        // An unknown game number or a full game is rejected with a RuntimeException.
        if (controller != null && controller.getModel().getMaxPlayers() != controller.numPlayers()) {
            controller.newConnection(clients.get(id), id);
            controllers.put(id, controller);
            connections.put(id, 5);
        } else throw new RuntimeException("Game is full or not exists, create or join another game");
    }

    /**
     * must be the first method called, it allows to give a UUID to a certain client
     *
     * @param client to give the UUID
     */
    public void connectUUID(VirtualView client) {
        synchronized (clients) {
            UUID id = UUID.randomUUID();
            dispatcher.run(() -> client.setUUID(id));
            clients.put(id, client);
            dispatcher.run(() -> client.showUpdate(UpdateMessage.CREATE_OR_JOIN));
        }
    }

    /**
     * deletes the controller for new games
     *
     * @param gameNumber number reference
     */
    public void removeGame(int gameNumber) {
        game.remove(gameNumber);
        System.out.println("Closing game " + gameNumber);
    }

    /**
     * increment player's number of connections
     *
     * @param clientId id of the player to increment connection
     */
    public synchronized void increment(UUID clientId) {
        // Only valid for ids registered by createNewGame or connectToGame; an unknown id makes the
        // unboxing of a null value throw.
        connections.replace(clientId, connections.get(clientId) + 1);
    }

    /**
     * check a certain controller players connections
     *
     * @param controller represent a certain game
     * @throws Exception when a player disconnects himself
     */
    public void checkPlayersConnection(Controller controller) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        while (true) {
            // Walks every player but pings only those bound to this game's controller.
            for (UUID id : controllers.keySet()) {
                Controller c = controllers.get(id);
                if (c == controller) {
                    try {
                        Future<?> future = executor.submit(() -> {
                            try {
                                clients.get(id).connectionTest();
                                synchronized (this) {
                                    connections.replace(id, connections.get(id) - 1);
                                }
                                if (connections.get(id) <= 0) {
                                    closeGame(controller, id);
                                    executor.shutdown();
                                    Thread.currentThread().interrupt();
                                }
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        });
                        // A ping that throws or takes longer than 2000 ms counts as a
                        // disconnection and closes the whole game.
                        future.get(2000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        closeGame(controller, id);
                        executor.shutdown();
                        // Interrupting this thread makes the sleep below throw, which ends the
                        // loop and the checker.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // Ping rounds are spaced 3 seconds apart.
            Thread.sleep(3000);
        }
    }


    /**
     * closes the game handled by the given controller and unlinks its other players
     */
    private void closeGame(Controller controller, UUID id) {
        // Drops the game from the joinable list and unlinks every other player from it. The player
        // passed in keeps its controller entry.
        synchronized (this) {
            for (int i : game.keySet()) {
                if (game.get(i) == controller) {
                    removeGame(i);
                    for (UUID clientId : controllers.keySet()) {
                        if (clientId != id && controllers.get(clientId) == controller) {
                            controllers.remove(clientId);
                        }
                    }
                }
            }
        }
    }
}
