package it.welletor.ingsw.is25am31.network.socket.client;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ServerClientCommand;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.UiRenderer;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A VirtualView for Socket connection.
 */

public class SocketClient implements VirtualView {

    /**
     * Only run() reads this stream. All outgoing traffic goes through the SocketServerHandler
     * built below, which holds the output stream.
     */
    private final ObjectInputStream in;
    private final ClientModel clientModel;

    /**
     * @param input  ObjectInputStream of socket connection.
     * @param output ObjectOutputStream of socket connection.
     * @param renderer UiRenderer of the current client.
     */

    public SocketClient(ObjectInputStream input, ObjectOutputStream output, UiRenderer renderer) throws IOException {
        this.in = input;
        // ClientModel gets both directions: the handler for sending requests to the server and
        // this view for incoming callbacks.
        this.clientModel = new ClientModel(renderer, new SocketServerHandler(output), this);
    }

    /**
     * Activates the connection and listens for commands while the connection is active.
     * When the connection is lost the client is closed.
     *
     * @exception Exception if the connection cannot be activated.
     */

    public void run() throws Exception {
        // connect runs before the first read, so no server command is executed until it returns.
        clientModel.connect(this);
        try{
            ServerClientCommand command;
            // The loop ends normally only if the server sends a null object. End of stream, a
            // closed socket, a class rejected by the input filter, or an object that is not a
            // ServerClientCommand all throw and go to the outer catch.
            while ((command = (ServerClientCommand) in.readObject()) != null) {
                // A failure inside a single command is reported to the client model and the loop
                // keeps reading, so one failing command does not drop the connection.
                try {
                    command.execute(this);
                } catch (Exception e){
                    clientModel.reportException(e);
                }
            }
        } catch (Exception e) {
            // The same message is printed whatever the cause, including a rejected class or
            // malformed data, and then the client is closed.
            System.out.println("\nSocket closed, game finished");
            ClientModel.closeClient();
        }
    }

    /**
     * This method activates the Socket connection and begins a ClientServer interaction by instantiating a new SocketClient.run().
     * After instantiating the required streams to support Socket connection, it creates a new SocketClient, which uses a SocketServerHandler for sending commands to the server.
     *
     * @param host IP address of the server to connect to
     * @param port Port number of the server to connect to
     */

    public static void start(String host,String port, UiRenderer renderer) throws Exception {
        // A non-numeric port makes Integer.parseInt throw NumberFormatException before any
        // connection is attempted.
        Socket serverSocket = new Socket(host, Integer.parseInt(port));
        // Each command leaves at once, not held behind the one before it: the terminal client
        // waits only 50 ms for the server's refusal of a command.
        serverSocket.setTcpNoDelay(true);
        // The output stream is created and flushed before the input stream. The ObjectInputStream
        // constructor blocks until it reads the peer's stream header, so if both ends opened their
        // input first, neither header would be sent and both would wait forever.
        ObjectOutputStream socketTx = new ObjectOutputStream(serverSocket.getOutputStream());
        socketTx.flush();
        ObjectInputStream socketRx = new ObjectInputStream(serverSocket.getInputStream());
        // Only classes under it.welletor.ingsw.is25am31, including its subpackages, and classes in
        // java.* packages are accepted. The final "!*" rejects every other class. The filter must
        // be set before the first readObject, which happens in run().
        socketRx.setObjectInputFilter(ObjectInputFilter.Config.createFilter("it.welletor.ingsw.is25am31.**;java.**;!*"));
        new SocketClient(socketRx, socketTx, renderer).run();
    }

    /**
     * indicates to the server that the client is online
     */
    @Override
    public void connectionTest() throws Exception {}

    /**
     * the server communicates an update to the client
     * @param msg the update message
     */
    @Override
    public void showUpdate(UpdateMessage msg) throws Exception {
        // This callback and the ones below only forward their arguments to clientModel; display
        // and state changes happen there.
        clientModel.showUpdate(msg);
    }

    /**
     * shows information relative of a card
     * @param card card to be shown to the player
     */
    @Override
    public void showCard(Card card) throws Exception {
        clientModel.showCard(card);
    }

    /**
     * shows information relative of a component
     * @param component component to be shown to the player
     */
    @Override
    public void showComponent(Component component) throws Exception {
        clientModel.showComponent(component);
    }

    /**
     * locks the client
     */
    @Override
    public void lockClient() throws Exception {
        clientModel.lockClient();
    }

    /**
     * notifies the client that he has to retrieve a nickname
     */
    @Override
    public void setNickname() throws InterruptedException {
        clientModel.setNickname();
    }

    /**
     * a new assembling phase is starting, so the player is presented with all the necessary materials he needs to proceed
     * @param players list of players that are playing the assembling phase
     * @param gameType level of the game
     */
    @Override
    public void startAssemblingPhase(List<Player> players, int gameType) throws Exception {
        clientModel.startAssemblingPhase(players, gameType);
    }

    /**
     * the game is starting
     */
    @Override
    public void startGame() {
        clientModel.startGame();
    }

    /**
     * displays the shape of the given ship
     * @param ship the ship to be shown to the user
     */
    @Override
    public void showShip(Ship ship) throws InterruptedException {
        clientModel.showShip(ship);
    }

    /**
     * displays the components currently visible by the player and available to be drawn
     * @param list face up components
     */
    @Override
    public void showFaceUpComponentList(List<Component> list) {
        clientModel.showFaceUpComponentList(list);
    }

    /**
     * tells the GUI how many seconds the player still has to spend in the assemble phase
     * @param counter hourglass counter
     * @param secondsLeft seconds left
     */
    @Override
    public void showSecondsLeftForGui(int counter, int secondsLeft) throws Exception {
        clientModel.showSecondsLeftForGui(counter, secondsLeft);
    }

    /**
     * tells the player how many seconds he still have to spend in the assemble phase
     * @param count hourglass counter
     * @param secondsLeft seconds left
     */
    @Override
    public void showSecondsLeft(int count, int secondsLeft) throws Exception {
        clientModel.showSecondsLeft(count, secondsLeft);
    }

    /**
     * tells the player the time is up for assemble phase
     */
    @Override
    public void finishFinalHourglass() throws Exception {
        clientModel.finishFinalHourglass();
    }

    /**
     * updates the current positions of the players
     * @param map players' positions
     */
    @Override
    public void updatePositions(Map<Integer, Integer> map) {
       clientModel.updatePositions(map);
    }

    /**
     * the flight phase is resolving some effect that requires additional choices from the player
     */
    @Override
    public void effectResolution() {
        clientModel.effectResolution();
    }

    /**
     * a new flight phase is starting so users must be informed of their positions and resources
     * @param ship the player's ship
     * @param map players' positions
     */
    @Override
    public void startFlightPhase(Ship ship, Map<Integer, Integer> map) throws Exception {
        clientModel.startFlightPhase(ship, map);
    }

    /**
     * crew members must now be placed by the player
     * @param ship the player's ship
     * @param map players' positions
     */
    @Override
    public void crewPlacingPhase(Ship ship, Map<Integer, Integer> map) throws Exception {
        clientModel.crewPlacingPhase(ship, map);
    }

    /**
     * a sub deck of cards is sent to the client to be shown
     * @param list cards in the sub deck
     */
    @Override
    public void showSubDeck(List<Card> list) throws Exception {
        clientModel.showSubDeck(list);
    }

    /**
     * the race has finished so results must be shown to the player
     * @param map the final ranking of the players
     */
    @Override
    public void showFinalRanking(Map<Player, Integer> map) throws Exception {
        clientModel.showFinalRanking(map);
    }

    /**
     * the player has been defeated
     * @param reason specifies the reason behind defeat
     */
    @Override
    public void notifyDefeat(int reason) {
        clientModel.notifyDefeat(reason);
    }

    /**
     * sets the level of the current game
     * @param gameLevel number of current game level
     */
    @Override
    public void setGameLevel(int gameLevel) {
        clientModel.setGameLevel(gameLevel);
    }

    /**
     * setting a new UUID for the current client
     * @param uuid new universal user ID the client must use
     */
    @Override
    public void setUUID(UUID uuid) throws Exception {
        clientModel.setUUID(uuid);
    }

    /**
     * server is giving information relative to the client registration
     * @param response the ConnectionResponse of the server
     */
    @Override
    public void connectionResponse(ConnectionResponse response) throws Exception {
        clientModel.connectionResponse(response);
    }

    /**
     * when a new player is connected to the game, playersList is updated
     * @param nickname player's name
     * @param playersList list of connected players
     */
    @Override
    public void playerJoined(String nickname, List<String> playersList) throws Exception {
        clientModel.playerJoined(nickname, playersList);
    }

    /**
     * notifies whether the current player is the new leader of the game instance.
     * @param isLeader true if current player is leader
     */
    @Override
    public void newLeader(boolean isLeader) throws Exception {
        clientModel.newLeader(isLeader);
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
