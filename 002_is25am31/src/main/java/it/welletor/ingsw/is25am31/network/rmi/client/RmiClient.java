/*
 * Receives the server's remote callbacks for an RMI player and hands each one to a single
 * ClientModel. The static connect method looks up the object bound as "RmiServer" in the registry
 * at port 1234 on the given host. It builds the client around that stub and a renderer, then calls
 * run, which passes this object to the model's connect. Because the class extends
 * UnicastRemoteObject, the server invokes every VirtualView method below remotely on RMI runtime
 * threads. Each one forwards its arguments unchanged to clientModel, which holds all client state.
 */
package it.welletor.ingsw.is25am31.network.rmi.client;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.UiRenderer;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * RmiClient is responsible for handling the client-side logic of the Rmi connection.
 */
public class RmiClient extends UnicastRemoteObject implements VirtualView {
    /**
     * Set once in the constructor and not reassigned in this class; every callback depends on it,
     * so it must be set before any reference to this object is handed out.
     */
    ClientModel clientModel;

    /**
     * Constructor for RmiClient.
     * Initializes the ClientModel with the server and renderer.
     *
     * @param server the VirtualServer to connect to
     * @param renderer the UiRenderer for rendering the client interface
     * @throws RemoteException if a remote exception occurs during the connection
     */
    public RmiClient(VirtualServer server, UiRenderer renderer) throws RemoteException {
        // The implicit UnicastRemoteObject constructor has already exported this object by now;
        // the model receives the server stub, the renderer and this callback, so it can both send
        // requests and be reached by the server.
        clientModel = new ClientModel(renderer, server, this);
    }

    /**
     * Connects to the Rmi server at the specified IP address.
     * This method sets up the RMI connection and starts the client.
     *
     * @param serverIp   the IP address of the server
     * @param renderer   the UiRenderer for rendering the client interface
     * @throws Exception if an error occurs during the connection
     */
    public static void connect(String serverIp, UiRenderer renderer) throws Exception {
        String serverName = "RmiServer";
        System.setProperty("java.rmi.client.hostname", serverIp);
        // Only builds a registry stub for serverIp and port 1234; nothing is contacted until
        // lookup, which throws if the host cannot be reached or nothing is bound under serverName.
        Registry registry = LocateRegistry.getRegistry(serverIp, 1234);

        VirtualServer server = (VirtualServer) registry.lookup(serverName);
        // Constructing the client exports it for incoming calls, so the server can call back on it
        // once it holds the reference.
        RmiClient client = new RmiClient(server,renderer);

        // Runs on the calling thread, so connect returns only after the model's connect does, and
        // any exception from it propagates to the caller.
        client.run();
    }

    /**
     * Passes this object to the model's connect; when sent to the server it travels as a remote
     * reference, not as a copy.
     */
    private void run() throws Exception {
        clientModel.connect(this);
    }

    /**
     * The empty body changes no state; a remote invocation returns normally as long as this object
     * is still exported and reachable.
     */
    @Override
    public void connectionTest() throws Exception {

    }

    @Override
    public void showUpdate(UpdateMessage msg) throws Exception {
        clientModel.showUpdate(msg);
    }

    @Override
    public void showCard(Card card) throws Exception {
        clientModel.showCard(card);
    }

    @Override
    public void showComponent(Component component) throws Exception {
        clientModel.showComponent(component);
    }

    @Override
    public void lockClient() throws Exception {
        clientModel.lockClient();
    }

    @Override
    public void setNickname() throws InterruptedException {
        clientModel.setNickname();
    }

    /**
     * players and level arrive as copies deserialized by RMI, so changes the model makes to them
     * do not reach the server's objects.
     */
    @Override
    public void startAssemblingPhase(List<Player> players, int level) throws Exception {
        clientModel.startAssemblingPhase(players, level);
    }

    @Override
    public void startGame() {
        clientModel.startGame();
    }

    @Override
    public void showShip(Ship ship) throws InterruptedException {
        clientModel.showShip(ship);
    }

    @Override
    public void showFaceUpComponentList(List<Component> components) {
        clientModel.showFaceUpComponentList(components);
    }

    @Override
    public void showSecondsLeftForGui(int counter, int secondsLeft) throws Exception {
        clientModel.showSecondsLeftForGui(counter, secondsLeft);
    }

    @Override
    public void showSecondsLeft(int count, int secondsLeft) throws Exception {
        clientModel.showSecondsLeft(count, secondsLeft);
    }

    @Override
    public void finishFinalHourglass() throws Exception {
        clientModel.finishFinalHourglass();
    }

    @Override
    public void updatePositions(Map<Integer, Integer> positions) {
        clientModel.updatePositions(positions);
    }

    @Override
    public void effectResolution() {
        clientModel.effectResolution();
    }

    @Override
    public void startFlightPhase(Ship ship, Map<Integer, Integer> positions) throws Exception {
        clientModel.startFlightPhase(ship, positions);
    }

    @Override
    public void crewPlacingPhase(Ship ship, Map<Integer, Integer> positions) throws Exception {
        clientModel.crewPlacingPhase(ship, positions);
    }

    @Override
    public void showSubDeck(List<Card> subDeck) throws Exception {
        clientModel.showSubDeck(subDeck);
    }

    @Override
    public void showFinalRanking(Map<Player, Integer> ranking) throws Exception {
        clientModel.showFinalRanking(ranking);
    }

    @Override
    public void notifyDefeat(int loseType) {
        clientModel.notifyDefeat(loseType);
    }

    @Override
    public void setGameLevel(int level) {
        clientModel.setGameLevel(level);
    }

    @Override
    public void setUUID(UUID clientId) throws Exception {
        clientModel.setUUID(clientId);
    }

    @Override
    public void connectionResponse(ConnectionResponse response) throws Exception {
        clientModel.connectionResponse(response);
    }

    @Override
    public void playerJoined(String newPlayer, List<String> players) throws Exception {
        clientModel.playerJoined(newPlayer, players);
    }

    @Override
    public void newLeader(boolean isNewLeader) throws Exception {
        clientModel.newLeader(isNewLeader);
    }

    @Override
    public void diceResult(int diceResult) throws Exception {
        clientModel.diceResult(diceResult);
    }

    @Override
    public void roundResult(boolean roundWon) throws Exception {
        clientModel.roundResult(roundWon);
    }

    @Override
    public void turnChange(boolean isMyTurn, int turnType, int currentPlayer) throws Exception {
        clientModel.turnChange(isMyTurn, turnType, currentPlayer);
    }

    @Override
    public void showGameList(List<Integer> gameList) throws Exception {
        clientModel.showGameList(gameList);
    }

}
