/*
 * Accepts remote requests from RMI clients and forwards each one to the ControllerManager or to
 * the game controller that the manager returns for the caller's UUID. The static bind method sets
 * the callback hostname, creates a server instance, starts a registry on port 1234 in this JVM and
 * binds the instance as "RmiServer". Clients first call connect with their own VirtualView stub,
 * and later requests identify the caller by clientId. Most in-game methods resolve the controller
 * through getController(clientId) and often log the player name first, which repeats that lookup.
 * Remote calls can arrive concurrently on RMI threads, and this class adds no synchronization of
 * its own.
 */
package it.welletor.ingsw.is25am31.network.rmi.server;

import it.welletor.ingsw.is25am31.controller.ControllerManager;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.UUID;

/**
 * RmiServer is responsible for handling the server-side logic of the RMI connection.
 */
public class RmiServer extends UnicastRemoteObject implements VirtualServer {
    /**
     * The single route to game state; shared by every remote call this instance serves, and final
     * so it cannot change after the object is exported.
     */
    private final ControllerManager controllerManager;

    /**
     * Constructor for RmiServer.
     *
     * @param controllerManager the ControllerManager for managing game controllers
     * @throws RemoteException if a remote exception occurs during the connection
     */
    public RmiServer(ControllerManager controllerManager) throws RemoteException {
        // The implicit UnicastRemoteObject constructor exports this object before the field is
        // assigned; clients can reach it only after bind registers it, by which time the field is
        // set.
        this.controllerManager = controllerManager;
    }

    /**
     * Binds the Rmi server to the local IP address and creates a registry.
     * This method sets up the RMI server and binds it to the specified name.
     *
     * @param controllerManager the ControllerManager for managing game controllers
     * @throws RemoteException if a remote exception occurs during the connection
     * @throws UnknownHostException if the local host cannot be determined
     */
    public static void bind(ControllerManager controllerManager)
            throws RemoteException ,UnknownHostException {

        // getLocalHost resolves this machine's own name, so on hosts with several interfaces the
        // address used depends on that resolution; it throws UnknownHostException if the name
        // cannot be resolved.
        String localIP = InetAddress.getLocalHost().getHostAddress();
        // Must be set before the RmiServer below is created, because a stub records the hostname
        // when its object is exported; clients then call back to localIP.
        System.setProperty("java.rmi.server.hostname", localIP); // indirizzo IP da usare nei callback

        String serverName = "RmiServer";
        RmiServer server = new RmiServer(controllerManager);
        // createRegistry starts a registry inside this JVM on port 1234 and throws if the port is
        // already taken, for example when bind runs twice in one process.
        Registry registry = LocateRegistry.createRegistry(1234);
        // rebind replaces any existing binding under this name instead of failing; the name
        // matches the one RmiClient.connect looks up.
        registry.rebind(serverName, server);
        System.out.println("Rmi Server bound");
    }

    @Override
    public void connect(VirtualView client) throws Exception {
        // getClientHost reports the host of the caller of the current remote call and only works
        // while such a call is in progress.
        System.out.println("New client connection request received from "+ this.getClientHost());
        // The client's stub is passed to the manager; calls made on it go back over RMI to the
        // client's exported object.
        controllerManager.connectUUID(client);
    }

    @Override
    public void createGame(UUID clientId) throws Exception {
        System.out.println("New creation game request received from "+ this.getClientHost());
        controllerManager.createNewGame(clientId);
    }

    @Override
    public void viewGame(UUID clientId) throws Exception {
        controllerManager.viewListGame(clientId);
    }

    @Override
    public void joinGame(UUID clientId, int game) throws Exception {
        System.out.println("New join game request received from "+ this.getClientHost());
        controllerManager.connectToGame(game, clientId);
    }

    /**
     * Unlike most methods here, ping neither logs nor reads the player name, so each ping costs a
     * single controller lookup.
     */
    @Override
    public void ping(UUID clientId) throws RemoteException {
        controllerManager.getController(clientId).controllerPing();
    }

    /**
     * Goes straight to the manager rather than to a per-game controller, as connect, createGame,
     * viewGame and joinGame also do.
     */
    @Override
    public void increment (UUID clientId) throws Exception {
        controllerManager.increment(clientId);
    }


    @Override
    public void setMaxPlayers(UUID clientId, int userNumber) throws Exception {
        System.out.println(this.getClientHost() + " requested to set max user number to " + userNumber);
        controllerManager.getController(clientId).setMaxPlayers(clientId, userNumber);
    }

    @Override
    public void setGameLevel(UUID clientId, int level) throws Exception {
        System.out.println(this.getClientHost() + " requested to set level to " + level);
        // Choosing a level is forwarded as the controller's startGame call with that level, not
        // through a separate setter.
        controllerManager.getController(clientId).startGame(clientId, level);
    }

    @Override
    public void leaveGame(UUID clientId) throws Exception {
        System.out.println("Player leave game request received by " + this.getClientHost());
        controllerManager.getController(clientId).leaveGame(clientId);
    }

    @Override
    public void setNickname(String nickname, UUID clientId) throws Exception {
        System.out.println("Nickname set to " + nickname + " by " + this.getClientHost() + " (" + clientId + ")");
        // The controller takes clientId first and nickname second, the reverse of this remote
        // method's order.
        controllerManager.getController(clientId).addPlayer(clientId, nickname);
    }

    @Override
    public void drawCard(UUID clientId) throws Exception {
        // The controller is looked up twice, once for the player name in the log and once for the
        // action, so the name is printed before the request is processed.
        System.out.println("Draw card request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).drawCard(clientId);
    }

    @Override
    public void drawFaceDownComponent(UUID clientId) throws Exception {
        System.out.println("Draw face down component request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).drawComponent(clientId);
    }

    @Override
    public void putDownComponent(Component component, UUID clientId) throws Exception {
        System.out.println("Put down component request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        // The component arrives as a copy deserialized by RMI, so the controller receives a new
        // object, not one it handed out earlier.
        controllerManager.getController(clientId).putComponentBack(component, clientId);
    }

    @Override
    public void getFaceUpComponentList(UUID clientId) throws Exception {
        System.out.println("Get face up components list request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).getFaceUpComponentList(clientId);
    }

    @Override
    public void drawFaceUpComponent(int id, UUID clientId) throws Exception {
        System.out.println("Draw face up component request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).drawFaceUpComponent(id, clientId);
    }

    @Override
    public void startHourGlass(UUID clientId) throws Exception {
        controllerManager.getController(clientId).startHourGlass(clientId);
    }

    @Override
    public void startFinalHourGlass(UUID clientId) throws Exception {
        controllerManager.getController(clientId).startFinalHourGlass(clientId);
    }

    @Override
    public void drawFromReserved(int index, UUID clientId) throws Exception {
        System.out.println("Draw from reserved components request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).drawFromReserved(index, clientId);
    }

    @Override
    public void attachComponent(Component component, int x, int y, UUID clientId) throws Exception {
        System.out.println("Attach component request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).addComponentToShip(clientId, x, y, component);
    }

    @Override
    public void removeComponent(UUID clientId, int x, int y) throws Exception {
        System.out.println("Remove component request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).removeComponent(clientId, x, y);
    }

    /**
     * Nothing is logged here, unlike setEffectContext; the context map's keys and values are
     * passed through without being read.
     */
    @Override
    public void setCardContext(UUID clientId, Map<String, Object> context) throws Exception {
        controllerManager.getController(clientId).setCardContext(clientId, context);
    }

    @Override
    public void setEffectContext(UUID clientId, Map<String, Object> context) throws Exception {
        System.out.println("Effect application request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).setEffectContext(clientId, context);
    }

    @Override
    public void endAssemblePhase(UUID clientId) throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId) + " has ended assembling phase");
        controllerManager.getController(clientId).endAssemblePhase(clientId);
    }

    @Override
    public void placeRocket(UUID clientId, int position) throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId) + " placed rocket at position " + position);
        // The log line is written before placeRocket runs, so it appears even if the controller
        // then rejects the position.
        controllerManager.getController(clientId).placeRocket(clientId, position);
    }

    @Override
    public void endCrewPlacingPhase(UUID clientId) throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId) + " ended crew placing phase");
        controllerManager.getController(clientId).endCrewPlacingPhase(clientId);
    }

    @Override
    public void placeCrewMember(UUID clientId, int x, int y, AlienColor type) throws Exception {
        System.out.println("Place crew members request received by " +  (controllerManager.getController(clientId).getPlayerName(clientId)));
        // The controller's handleCrewRequest receives x, y and the AlienColor unchanged, with
        // clientId first.
        controllerManager.getController(clientId).handleCrewRequest(clientId, x , y , type);
    }

    @Override
    public void showShip(UUID clientId, String nickname) throws Exception {
        System.out.println(controllerManager.getController(clientId).getPlayerName(clientId) + " requested to see " + nickname + " ship ");
        controllerManager.getController(clientId).viewShip(clientId, nickname);
    }

    @Override
    public void rollDice(UUID clientId) throws Exception {
        System.out.println("Roll dice request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        controllerManager.getController(clientId).rollDice(clientId);
    }

    @Override
    public void getSubDeck(UUID clientId, int index) throws Exception {
        System.out.println("Get sub deck " + index + " request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        // The remote name getSubDeck maps to the controller's drawSubDeck with the same index.
        controllerManager.getController(clientId).drawSubDeck(clientId, index);
    }

    @Override
    public void abandonRace(UUID clientId) throws Exception {
        System.out.println("Abandon race request received by " + (controllerManager.getController(clientId).getPlayerName(clientId)));
        // The player name is read before abandonRace runs, so the log still shows the name of the
        // player who is leaving.
        controllerManager.getController(clientId).abandonRace(clientId);
    }
}
