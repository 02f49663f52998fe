/*
 * Accepts socket clients on a fixed TCP port and turns their requests into calls on the game
 * controllers. runServer gives each accepted connection its own thread. That thread opens the
 * object streams, wraps them in a SocketClientHandler, registers the handler with the
 * ControllerManager through connect and then runs the handler's read loop. Commands read by a
 * handler invoke the VirtualServer methods here. These mostly log the request and forward it to
 * the controller found for the client's UUID, and any exception they throw travels back to the
 * handler, which reports it to the client.
 */
package it.welletor.ingsw.is25am31.network.socket.server;

import it.welletor.ingsw.is25am31.controller.ControllerManager;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;

/**
 * This class represents a server that listens for incoming
 * connections and manages the communication with the clients
 */
public class SocketServer implements VirtualServer {

    /**
     * Bound in start; accept on this socket drives the whole connection loop.
     */
    private final ServerSocket listenSocket;
    /**
     * Shared by every client thread; each request method reaches the game logic through it.
     */
    private final ControllerManager controllerManager;

    /**
     * The constructor of the socket server
     *
     * @param listenSocket a server socket that listens for incoming connections
     * @param controllerManager the manager that dispatches requests to the game controllers
     * */
    public SocketServer(ServerSocket listenSocket, ControllerManager controllerManager) {
        this.listenSocket = listenSocket;
        this.controllerManager = controllerManager;
    }

    /**
     * This method is used to create the server socket and start the server
     * @throws Exception if there is an error while creating the server socket
     */
    public static void start(ControllerManager controllerManager) throws Exception {
        // The port is fixed; if it is already taken, the ServerSocket constructor throws and start
        // fails before any client can connect.
        ServerSocket listenSocket = new ServerSocket(1235);
        SocketServer server = new SocketServer(listenSocket, controllerManager);
        // runServer loops on accept, so start blocks the calling thread for as long as the server
        // runs.
        server.runServer();
    }

    /**
     * This method is used to start handling connections and client requests
     * @throws Exception if there is an error while handling connections
     */

    private void runServer() throws Exception {
        System.out.println("Socket server listening on port "+listenSocket.getLocalPort());

        Socket clientSocket;
        // accept blocks until a client connects, then either returns a socket or throws. The loop
        // therefore ends only when an exception leaves runServer.
        while ((clientSocket = listenSocket.accept()) != null) {
            // a refusal reaches the client within the 50 ms that its terminal waits for one
            clientSocket.setTcpNoDelay(true);
            // A separate, effectively final copy is needed because clientSocket is reassigned on
            // each iteration, and the lambda below cannot capture it.
            Socket socket = clientSocket;

            // The stream headers are exchanged on the client's own thread, so a client that sends
            // none, or leaves at once, holds up no other connection.
            new Thread(() -> {
                try {
                    // Building the output stream writes its header, and the flush sends that
                    // header before the input stream is built. The ObjectInputStream constructor
                    // blocks until the peer's header arrives, so if both sides waited to read
                    // first, neither would ever write.
                    ObjectOutputStream socketTx = new ObjectOutputStream(socket.getOutputStream());
                    socketTx.flush();
                    ObjectInputStream socketRx = new ObjectInputStream(socket.getInputStream());

                    // The handler gets this server, so every command it reads is executed against
                    // the methods below.
                    SocketClientHandler handler = new SocketClientHandler(this, socketRx, socketTx);
                    // Registration comes before run, so the ControllerManager holds this handler
                    // as a VirtualView before the first command from the client is read.
                    connect(handler);
                    handler.run();
                } catch (Exception e) {
                    // Every failure in this thread ends here: header exchange, registration, a
                    // closed connection or a rejected object in the read loop. Each one ends this
                    // client's thread with the same message.
                    System.out.println("Client disconnected");
                }
            }).start();

            // Runs on the accepting thread right after the client thread starts, so it may print
            // after that thread has already begun work.
            System.out.println("New client connection request received from "+clientSocket.getInetAddress().getHostAddress());
        }
    }

    @Override
    public void connect(VirtualView client) throws Exception {
        // Unlike the other requests, this one carries no UUID; the manager receives the handler
        // itself.
        controllerManager.connectUUID(client);
    }

    @Override
    public void createGame(UUID clientId) throws Exception {
        System.out.println("New creation game request received from "+ clientId);

        // Goes to the manager directly, as do viewGame, joinGame and increment. The remaining
        // methods first look up the client's controller with getController.
        controllerManager.createNewGame(clientId);
    }

    @Override
    public void viewGame(UUID clientId) throws Exception {
        controllerManager.viewListGame(clientId);
    }

    @Override
    public void joinGame(UUID clientId, int game) throws Exception {
        System.out.println("New join game request received from "+ clientId);

        // The game number comes first in connectToGame, the reverse of this method's parameter
        // order.
        controllerManager.connectToGame(game, clientId);
    }

    @Override
    public void ping(UUID clientId) throws Exception {
        // An exception thrown by the lookup or by the call goes back to the client as an
        // ExceptionCommand through SocketClientHandler.run.
        controllerManager.getController(clientId).controllerPing();
    }

    @Override
    public void increment(UUID clientId) throws Exception {
        controllerManager.increment(clientId);
    }

    @Override
    public void setMaxPlayers(UUID clientId, int userNumber) throws Exception {
        controllerManager.getController(clientId).setMaxPlayers(clientId, userNumber);
    }

    @Override
    public void setGameLevel(UUID clientId, int level) throws Exception  {
        // Setting the level is what starts the game: the level is passed straight to the
        // controller's startGame.
        controllerManager.getController(clientId).startGame(clientId, level);
    }

    @Override
    public void leaveGame(UUID clientId) throws Exception  {
        controllerManager.getController(clientId).leaveGame(clientId);
    }

    @Override
    public void setNickname(String nickname, UUID clientId) throws Exception  {
        // The parameters are swapped here: addPlayer takes the UUID first and the nickname second.
        controllerManager.getController(clientId).addPlayer(clientId, nickname);
    }

    @Override
    public void drawCard(UUID clientId)  throws Exception  {
        // The player name is looked up and logged before the action runs, so the log line appears
        // even when the request then fails. If the lookup itself throws, the draw is never
        // attempted.
        System.out.println("Draw card request received by "+controllerManager.getController(clientId).getPlayerName(clientId));
        controllerManager.getController(clientId).drawCard(clientId);    }

    @Override
    public void drawFaceDownComponent(UUID clientId)  throws Exception  {
        System.out.println("Draw face down component request received by "+controllerManager.getController(clientId).getPlayerName(clientId));
        controllerManager.getController(clientId).drawComponent(clientId);
    }

    @Override
    public void putDownComponent(Component component, UUID clientId)  throws Exception {
        System.out.println("Put down component request received by "+controllerManager.getController(clientId).getPlayerName(clientId));
        controllerManager.getController(clientId).putComponentBack(component,clientId);
    }

    @Override
    public void getFaceUpComponentList(UUID clientId)  throws Exception {
        System.out.println("Get face up components list request received by "+controllerManager.getController(clientId).getPlayerName(clientId));
        controllerManager.getController(clientId).getFaceUpComponentList(clientId);
    }

    @Override
    public void drawFaceUpComponent(int id, UUID clientId)  throws Exception {
        System.out.println("Draw face up component request received by "+controllerManager.getController(clientId).getPlayerName(clientId));
        controllerManager.getController(clientId).drawFaceUpComponent(id,clientId);    }

    @Override
    public void startHourGlass(UUID clientId)  throws Exception {
        controllerManager.getController(clientId).startHourGlass(clientId);
    }

    @Override
    public void startFinalHourGlass(UUID clientId) throws Exception {
        controllerManager.getController(clientId).startFinalHourGlass(clientId);    }

    @Override
    public void drawFromReserved(int index, UUID clientId)  throws Exception {
        System.out.println("Draw from reserved components request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        // index is passed on as received, alongside the requesting client's UUID.
        controllerManager.getController(clientId).drawFromReserved(index,clientId);
    }

    @Override
    public void removeComponent(UUID clientId, int x, int y)  throws Exception {
        System.out.println("Remove component request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        controllerManager.getController(clientId).removeComponent(clientId,x,y);
    }

    @Override
    public void attachComponent(Component component, int x, int y, UUID clientId)  throws Exception {
        System.out.println("Attach component request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        // The arguments are reordered for addComponentToShip: UUID first, then the coordinates,
        // then the component.
        controllerManager.getController(clientId).addComponentToShip(clientId,x,y, component);
    }

    @Override
    public void setCardContext(UUID clientId, Map<String, Object> context)  throws Exception {
        // The card context map is forwarded as received and, unlike the effect context below, is
        // not logged.
        controllerManager.getController(clientId).setCardContext(clientId,context);
    }

    @Override
    public void setEffectContext(UUID clientId, Map<String, Object> context)  throws Exception {
        System.out.println("Effect application request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        controllerManager.getController(clientId).setEffectContext(clientId,context);
    }

    @Override
    public void endAssemblePhase(UUID clientId)  throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId)+" has ended assembling phase");

        controllerManager.getController(clientId).endAssemblePhase(clientId);
    }

    @Override
    public void placeRocket(UUID clientId, int position)  throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId)+" placed rocket at position "+position);

        controllerManager.getController(clientId).placeRocket(clientId, position);
    }

    @Override
    public void endCrewPlacingPhase(UUID clientId)  throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId) + " ended crew placing phase");

        controllerManager.getController(clientId).endCrewPlacingPhase(clientId);
    }

    @Override
    public void placeCrewMember(UUID clientId, int x, int y, AlienColor type)  throws Exception {
        System.out.println("Place crew members request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        // A crew placement maps to handleCrewRequest with the cell coordinates and the AlienColor
        // value.
        controllerManager.getController(clientId).handleCrewRequest(clientId, x, y, type);
    }

    @Override
    public void showShip(UUID clientId, String nickname)  throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId)+" requested to see "+nickname+" ship ");

        // nickname names the player whose ship is requested, while clientId identifies who asked.
        controllerManager.getController(clientId).viewShip(clientId, nickname);
    }

    @Override
    public void rollDice(UUID clientId)  throws Exception {
        System.out.println("Roll dice request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        controllerManager.getController(clientId).rollDice(clientId);
    }

    @Override
    public void getSubDeck(UUID clientId, int index)  throws Exception {
        System.out.println("Get sub deck "+index+" request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        // Getting a sub deck maps to the controller's drawSubDeck, with the index given by the
        // client.
        controllerManager.getController(clientId).drawSubDeck(clientId, index);
    }

    @Override
    public void abandonRace(UUID clientId)  throws Exception {
        System.out.println("Abandon race request received by "+controllerManager.getController(clientId).getPlayerName(clientId));

        // Abandoning the race is forwarded like the other in-game requests, through the requesting
        // client's controller.
        controllerManager.getController(clientId).abandonRace(clientId);
    }
}
