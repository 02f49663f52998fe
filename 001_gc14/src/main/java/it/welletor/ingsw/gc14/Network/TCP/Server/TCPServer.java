/*
 * Accepts game connections and heartbeat connections on two server sockets, and decides for each
 * new player whether to create a game, add them, reconnect them or refuse them. start runs the
 * admission loop on the calling thread, reading one AddPlayer per game connection. On acceptance
 * it registers a ClientHandler both in the broadcast list and in pendingHeartbeat.
 * acceptHeartbeat, on its own thread, matches the username sent on each heartbeat socket to that
 * pending handler and starts a HeartbeatHandler. notifyAll fans events and board snapshots out to
 * the registered handlers, while the handlers feed client actions into the shared actionQueue.
 */
package it.welletor.ingsw.gc14.Network.TCP.Server;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.LimitedMap;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.AddPlayer;
import it.welletor.ingsw.gc14.Network.NetworkEvents.ReconnectPlayer;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * TCP server responsible for accepting incoming client connections.
 * Holds references to shared structures (controller, action queue, player list)
 * and spawns a {@link ClientHandler} for each connecting client.
 */
public class TCPServer {

    /** Classes accepted when reading objects sent by clients. */
    private static final ObjectInputFilter CLIENT_INPUT_FILTER =
            ObjectInputFilter.Config.createFilter("it.welletor.ingsw.gc14.**;java.lang.*;java.util.*;!*");

    /** Port on which the server listens for incoming TCP connections. */
    private final int port;

    /**
     * Second port, for the byte-level ping/pong connection that each client opens after joining.
     */
    private final int heartbeatPort;

    /** Client handlers waiting for their heartbeat connection, keyed by username. */
    private final Map<String, ClientHandler> pendingHeartbeat = new ConcurrentHashMap<>();

    /** Socket used to accept incoming TCP client connections. */
    private ServerSocket socketTCP;

    /**
     * Listens on heartbeatPort; served by acceptHeartbeat.
     */
    private ServerSocket heartbeatSocketTCP;

    /** Reference to the game controller. */
    private final GameController controller;

    /** Shared action queue used to enqueue received NetworkEvents. */
    private final BlockingQueue<NetworkEvent> actionQueue;

    /** Shared list of usernames associated with connection status. */
    private final LimitedMap<String, Boolean> playerList;

    /** List of active client handlers managed by this server. */
    private final CopyOnWriteArrayList<ClientHandler> clientHandlers;

    /**
     * Constructs a new TCPServer.
     *
     * @param controller    Controller to forward NetworkEvents
     * @param port          TCP port to listen on
     * @param heartbeatPort TCP port for heartbeat connections
     * @param actionQueue   Shared queue of incoming actions
     * @param playerList    Shared structure managing active players
     */
    public TCPServer(GameController controller, int port, int heartbeatPort, BlockingQueue<NetworkEvent> actionQueue, LimitedMap<String, Boolean> playerList) {
        this.port = port;
        this.heartbeatPort = heartbeatPort;
        this.controller = controller;
        this.actionQueue = actionQueue;
        this.playerList = playerList;
        this.clientHandlers = new CopyOnWriteArrayList<>();
    }

    /**
     * Starts listening for incoming client connections.
     * Verifies the first AddPlayer event from the client and spawns a ClientHandler.
     */

    public void start() {

        // Both listeners must open; if either fails, the server returns without accepting
        // anything.
        try {
            socketTCP = new ServerSocket(port);
            heartbeatSocketTCP = new ServerSocket(heartbeatPort);
        } catch (IOException e) {
            System.out.println("Could not start TCP server");
            e.printStackTrace();
            return;
        }

        System.out.println("TCP server started on port: " + port);
        System.out.println("TCP heartbeat server started on port: " + heartbeatPort);

        // Heartbeat connections are accepted on their own thread, so they do not wait behind the
        // admission loop below.
        new Thread(this::acceptHeartbeat, "heartbeat-acceptor").start();

        // Connections are admitted one at a time on this thread, so each client's checks finish
        // before the next client is accepted.
        while (true) {
            Socket clientSocket = null;
            try {
                clientSocket = socketTCP.accept();
                // The first event must come within 5 s, so a silent client does not hold up the
                // other connections; the handler then reads with no time limit.
                clientSocket.setSoTimeout(5000);
                // The output header is flushed before the input stream is opened, because the
                // ObjectInputStream constructor blocks until the client's header arrives. The
                // client builds its streams in the same order.
                ObjectOutputStream clientSend = new ObjectOutputStream(clientSocket.getOutputStream());
                clientSend.flush();
                ObjectInputStream clientReceive = openClientInput(clientSocket);

                // A first object that is not an ADD_PLAYER NetworkEvent gets the connection
                // dropped with no reply.
                if (!(clientReceive.readObject() instanceof NetworkEvent event) || !(event.getEventType() == EventType.ADD_PLAYER)) {
                    clientSocket.close();
                    System.out.println("Invalid parameters. Connection terminated.");
                    continue;
                }
                clientSocket.setSoTimeout(0);

                AddPlayer eventAddPlayer = (AddPlayer) event;

                // Out-of-range sizes are refused before the game is touched, even for a player who
                // would only join or reconnect.
                if (eventAddPlayer.getProposedNPlayer() < NetworkConfig.MIN_PLAYERS || eventAddPlayer.getProposedNPlayer() > NetworkConfig.MAX_PLAYERS) {
                    eventAddPlayer.setErrorType(ErrorType.WRONG_PLAYER_NUMBER);
                    eventAddPlayer.setIsError(true);
                    clientSend.writeObject(eventAddPlayer);
                    clientSocket.close();
                    System.out.println("Invalid parameters. Connection terminated.");

                    continue;
                }

                // Locked on the controller, so the stage checks, game creation and player
                // registration below see a consistent game.
                synchronized (controller) {
                    String username = eventAddPlayer.getUsername();

                    // A game is created only when no players are tracked and there is either no
                    // game or one still WAITING. The first valid proposal fixes the game's size.
                    // For example, a first player proposing 3 gets Game(3) and a player limit of
                    // 3; a later player proposing 4 passes the range check but joins that 3-player
                    // game.
                    if (playerList.isEmpty() && (controller.getModel() == null || controller.getModel().getCurrentState().getGameStage().equals(GameStages.WAITING))) {
                        Game model = new Game(eventAddPlayer.getProposedNPlayer());
                        controller.setModel(model);
                        playerList.setLimit(eventAddPlayer.getProposedNPlayer());

                        System.out.println("Game Created With: " + eventAddPlayer.getProposedNPlayer() + " Players");
                    }


                    // Once the game has left WAITING, only a name already among the game's players
                    // may come back, and nobody may once the game has ENDED.
                    if (controller.getModel().getCurrentState().getGameStage() != GameStages.WAITING) {
                        if (controller.getModel().getPlayers().stream().noneMatch(p -> p.getUserName().equals(username)) || controller.getModel().getCurrentState().getGameStage() == GameStages.ENDED) {
                            eventAddPlayer.setErrorType(ErrorType.GAME_ALREADY_STARTED);
                            eventAddPlayer.setIsError(true);
                            clientSend.writeObject(eventAddPlayer);
                            clientSocket.close();
                            System.out.println("Invalid parameters. Connection terminated.");

                            continue;
                        }

                        // A player of the game with no playerList entry is re-added and gets only
                        // the AddPlayer reply, with no snapshot and no ReconnectPlayer event.
                        if (!playerList.containsKey(username)) {
                            playerList.put(username, true);
                            System.out.println("(After crash)Reconnected player: " + username);
                            ClientHandler handler = createAndRegisterHandler(username, clientSocket, clientSend, clientReceive);
                            handler.notifyEvent(eventAddPlayer);
                            new Thread(handler).start();
                            continue;
                        }

                        // false is set by ClientHandler.disconnect. The reply goes out before the
                        // snapshot because the client's connect reads exactly one object and
                        // leaves the MiniModel to its reader thread. ReconnectPlayer is queued
                        // after the handler has started.
                        if (!playerList.get(username)) {
                            playerList.put(username, true);
                            System.out.println("Reconnected player: " + username);
                            ClientHandler handler = createAndRegisterHandler(username, clientSocket, clientSend, clientReceive);
                            handler.notifyEvent(eventAddPlayer);

                            Game game = controller.getModel();
                            handler.notifyMiniModel(new MiniModel(game.getSlotMap(), game.getOrderLogicCard(), game.getCurrentState(), game.getPlayers(), game.getAvailableTotems(), game.getUpperListTribeCards(), game.getLowerListTribeCards(), game.getUpperListBuilding(), game.getLowerListBuilding(), disconnectedUsernames(game)));
                            new Thread(handler).start();
                            actionQueue.add(new ReconnectPlayer(username));
                            continue;

                        } else {
                            // true means a live connection already uses this name.
                            eventAddPlayer.setErrorType(ErrorType.USER_ALREADY_CONNECTED);
                            eventAddPlayer.setIsError(true);
                            clientSend.writeObject(eventAddPlayer);
                            clientSocket.close();
                            System.out.println("Invalid parameters. Connection terminated.");

                            continue;
                        }
                    }

                    // While the game is WAITING, controller.addPlayer decides whether the name is
                    // accepted; a refusal is reported as INVALID_USERNAME.
                    if (controller.addPlayer(username)) {
                        playerList.put(username, true);
                        System.out.println("Accepted player: " + username);
                        ClientHandler handler = createAndRegisterHandler(username, clientSocket, clientSend, clientReceive);
                        handler.notifyEvent(eventAddPlayer);
                        new Thread(handler).start();
                    } else {
                        eventAddPlayer.setErrorType(ErrorType.INVALID_USERNAME);
                        eventAddPlayer.setIsError(true);
                        clientSend.writeObject(eventAddPlayer);
                        clientSocket.close();
                        System.out.println("Invalid parameters. Connection terminated.");
                        continue;
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                if (clientSocket != null) try { clientSocket.close(); } catch (IOException ignored) {}
            }
        }

    }

    /**
     * The first object on each heartbeat socket must be the username as a String, and it must
     * arrive within 5 s. Any other object yields null, and that socket is closed.
     */
    private void acceptHeartbeat() {
        while (true) {
            Socket hbSocket = null;
            try {
                hbSocket = heartbeatSocketTCP.accept();
                // As for the game connection, the username must come within 5 s.
                hbSocket.setSoTimeout(5000);

                ObjectInputStream hbIn = openClientInput(hbSocket);
                String username = hbIn.readObject() instanceof String name ? name : null;
                hbSocket.setSoTimeout(0);

                // remove rather than get, so each registered handler is paired with at most one
                // heartbeat connection. A name with no pending handler has its socket closed.
                ClientHandler handler = username == null ? null : pendingHeartbeat.remove(username);

                if (handler != null) {
                    HeartbeatHandler hb = new HeartbeatHandler(username, hbSocket, handler);
                    new Thread(hb, "heartbeat-" + username).start();
                    System.out.println("Heartbeat connected for: " + username);
                } else {
                    System.out.println("No pending handler for: " + username + ", closing heartbeat.");
                    hbSocket.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                if (hbSocket != null) try { hbSocket.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Notifies all connected clients with a NetworkEvent.
     */
    public void notifyAll(NetworkEvent event) {
        // Error events go only to the handler whose username matches the event's username; other
        // events go to every handler. Because clientHandlers is a CopyOnWriteArrayList, a handler
        // that removes itself after a failed send does not disturb this iteration.
        clientHandlers.forEach(h ->
        {
            if (!event.isError() || event.getUsername().equals(h.getUsername()))
                h.notifyEvent(event);
        });
    }

    /**
     * Sends the full MiniModel state to all connected clients.
     */
    public void notifyAll(MiniModel model) {
        clientHandlers.forEach(h -> h.notifyMiniModel(model));
    }

    /**
     * The handler is registered in pendingHeartbeat before the caller sends the AddPlayer reply.
     * The client opens its heartbeat socket only after that reply, so the entry is always there
     * when it connects. A reconnect under the same name replaces any older pending entry.
     */
    private ClientHandler createAndRegisterHandler(
            String username,
            Socket socket,
            ObjectOutputStream out,
            ObjectInputStream in
    ) {
        ClientHandler handler = new ClientHandler(
                username,
                socket,
                out,
                in,
                clientHandlers,
                playerList,
                actionQueue
        );

        pendingHeartbeat.put(username, handler);
        clientHandlers.add(handler);
        return handler;
    }


    /**
     * The filter is set before any readObject, so every object read from clients, including the
     * first AddPlayer and the heartbeat username, is checked against CLIENT_INPUT_FILTER.
     */
    private static ObjectInputStream openClientInput(Socket socket) throws IOException {
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        in.setObjectInputFilter(CLIENT_INPUT_FILTER);
        return in;
    }

    /**
     * Keeps only players whose map value is true and returns their usernames; for example,
     * {A=true, B=false} gives [A].
     */
    private static ArrayList<String> disconnectedUsernames(Game game) {
        return game.getDisconnectedPlayers().entrySet().stream()
                .filter(Map.Entry::getValue)   // solo TRUE
                .map(e -> e.getKey().getUserName())
                .collect(Collectors.toCollection(ArrayList::new));
    }

}
