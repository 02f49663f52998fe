/*
 * Serves one socket client on the server side, in both directions. run reads serialized
 * ClientServerCommand objects and executes each against the SocketServer. Any exception from
 * executing a command becomes an ExceptionCommand sent back to the same client. Every VirtualView
 * method goes the other way: it wraps its arguments in the matching server-to-client command and
 * passes it to send, which carries all outgoing traffic. The input filter is installed in the
 * constructor, before run reads the first object.
 */
package it.welletor.ingsw.is25am31.network.socket.server;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.ClientServerCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ConnectionResponseCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.CrewPlacingPhaseCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.DiceResultCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.EffectResolutionCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ExceptionCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.FinishFinalHourglassCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.FlightPhaseCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.LockClientCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.NewLeaderCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.NotifyDefeatCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.PingCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.PlayerJoinedCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.RoundResultCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.SetGameLevelCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.SetNicknameCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.SetUuidCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowCardCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowFaceUpComponentListCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowFinalRankingCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowGameListCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowSecondsLeftCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowSecondsLeftForGuiCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowShipCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowSubDeckCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.ShowUpdateCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.StartAssemblingPhaseCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.StartGameCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.TurnChangeCommand;
import it.welletor.ingsw.is25am31.network.socket.serverClientMessages.UpdatePositionsCommand;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class represents a handler of a client via a socket connection
 * It listens for incoming commands from the client and executes them
 */
public class SocketClientHandler implements VirtualView {
    /**
     * Deserialization filter for incoming commands. It accepts classes from the application's own
     * packages and their subpackages, java.lang (not its subpackages), java.util with its
     * subpackages, and java.time. The trailing !* rejects every other class, so readObject fails
     * instead of building an object of an unlisted type.
     */
    private static final ObjectInputFilter COMMAND_FILTER = ObjectInputFilter.Config.createFilter(
            "it.welletor.ingsw.is25am31.**;java.lang.*;java.util.**;java.time.*;!*");

    /**
     * Target on which each received command is executed; its methods forward requests to the game
     * controllers.
     */
    private final SocketServer server;
    private final ObjectInputStream in;
    /**
     * Shared by every outgoing message; only send writes to it, and it does so under this object's
     * lock.
     */
    private final ObjectOutputStream out;

    /**
     * The constructor of the socket client handler
     * @param server the server to which the client is connected
     * @param socketIn the input stream from the client
     * @param socketOut the output stream to the client
     */
    public SocketClientHandler(SocketServer server, ObjectInputStream socketIn, ObjectOutputStream socketOut) {
        this.server = server;
        in = socketIn;
        // ObjectInputStream only lets the filter be set before any object has been read. Setting
        // it here, before run can be called, means no command is ever read unfiltered.
        in.setObjectInputFilter(COMMAND_FILTER);
        out = socketOut;
    }

    /**
     * This method is used to start the handler, it reads commands from the client and executes them
     * @throws IOException if there is an error with the socket connection
     * @throws ClassNotFoundException if there is an error with the command class
     */
    public void run() throws IOException, ClassNotFoundException {
        ClientServerCommand command;
        // Each object is cast to ClientServerCommand. An object of another type throws
        // ClassCastException outside the try, and a closed connection makes readObject throw. Both
        // end run and pass to the caller in SocketServer. The loop condition itself stops only if
        // the client explicitly writes null.
        while ((command = (ClientServerCommand) in.readObject()) != null) {
            try {
                command.execute(server);
            } catch (Exception e) {
                // A failing request does not drop the connection: the exception is serialized back
                // to the client and the loop moves on to the next command. Only a failure of this
                // send lets an IOException leave run.
                send(new ExceptionCommand(e));
            }
        }
    }

    /**
     * This method is used to send a server message to the client
     * @param obj the server message to send
     * @throws IOException if there is an error with the socket connection
     */
    private synchronized void send(Object obj) throws IOException {
        // send runs on the read-loop thread for ExceptionCommand and on whatever thread calls a
        // VirtualView method on this handler. The lock stops two messages being written at once,
        // which would interleave their bytes and corrupt the stream.
        out.writeObject(obj);
        // flush pushes the buffered bytes out immediately, so the client gets each message without
        // waiting for more output.
        out.flush();
        // reset clears the stream's record of objects already written. Without it, sending a Ship
        // or list again after it changed would transmit only a back-reference, and the client
        // would keep the old state. It also keeps that record from growing for the life of the
        // connection.
        out.reset();
    }

    @Override
    public void showUpdate(UpdateMessage msg) throws IOException {
        // Like every method below, this builds one command object and hands it to send, so an
        // IOException here means the client could not be reached.
        send(new ShowUpdateCommand(msg));
    }

    @Override
    public void showCard(Card card) throws IOException {
        send(new ShowCardCommand(card));
    }

    @Override
    public void showComponent(Component component) throws IOException {
        send(new ShowComponentCommand(component));
    }

    @Override
    public void startGame() throws IOException {
        send(new StartGameCommand());
    }

    @Override
    public void lockClient() throws IOException {
        send(new LockClientCommand());
    }

    @Override
    public void setNickname() throws IOException {
        send(new SetNicknameCommand());
    }

    @Override
    public void startAssemblingPhase(List<Player> players, int level) throws IOException {
        // The player list and the level travel together, so the client receives both in a single
        // object.
        send(new StartAssemblingPhaseCommand(players, level));
    }

    @Override
    public void showShip(Ship ship) throws IOException {
        send(new ShowShipCommand(ship));
    }

    @Override
    public void showFaceUpComponentList(List<Component> components) throws IOException {
        send(new ShowFaceUpComponentListCommand(components));
    }

    @Override
    public void updatePositions(Map<Integer, Integer> positions) throws IOException {
        // Each call serializes the map's contents at that moment, because send resets the stream
        // after every write.
        send(new UpdatePositionsCommand(positions));
    }

    @Override
    public void effectResolution() throws IOException {
        send(new EffectResolutionCommand());
    }

    @Override
    public void startFlightPhase(Ship ship, Map<Integer, Integer> positions) throws IOException {
        send(new FlightPhaseCommand(ship, positions));
    }

    @Override
    public void showSubDeck(List<Card> subDeck) throws IOException {
        send(new ShowSubDeckCommand(subDeck));
    }

    @Override
    public void connectionTest() throws IOException {
        // Works as a liveness check: a broken connection makes send throw IOException to the
        // caller instead of failing silently.
        send(new PingCommand());
    }

    @Override
    public void crewPlacingPhase(Ship ship, Map<Integer, Integer> positions) throws IOException {
        send(new CrewPlacingPhaseCommand(ship, positions));
    }

    @Override
    public void showSecondsLeft(int count, int secondsLeft) throws IOException {
        send(new ShowSecondsLeftCommand(count, secondsLeft));
    }

    @Override
    public void finishFinalHourglass() throws IOException {
        send(new FinishFinalHourglassCommand());
    }

    @Override
    public void showSecondsLeftForGui(int counter, int secondsLeft) throws IOException {
        // Carries the same two integers as showSecondsLeft, but wrapped in a separate command
        // type.
        send(new ShowSecondsLeftForGuiCommand(counter, secondsLeft));
    }

    @Override
    public void showFinalRanking(Map<Player, Integer> ranking) throws IOException {
        send(new ShowFinalRankingCommand(ranking));
    }

    @Override
    public void notifyDefeat(int loseType) throws IOException {
        send(new NotifyDefeatCommand(loseType));
    }

    @Override
    public void setGameLevel(int level) throws IOException {
        send(new SetGameLevelCommand(level));
    }

    @Override
    public void setUUID(UUID clientId) throws IOException {
        send(new SetUuidCommand(clientId));
    }

    @Override
    public void connectionResponse(ConnectionResponse connectionResponse) throws IOException {
        send(new ConnectionResponseCommand(connectionResponse));
    }

    @Override
    public void playerJoined(String newPlayer, List<String> players) throws IOException {
        send(new PlayerJoinedCommand(newPlayer, players));
    }

    @Override
    public void newLeader(boolean isNewLeader) throws IOException {
        send(new NewLeaderCommand(isNewLeader));
    }

    @Override
    public void diceResult(int diceResult) throws IOException {
        send(new DiceResultCommand(diceResult));
    }

    @Override
    public void roundResult(boolean roundWon) throws IOException {
        send(new RoundResultCommand(roundWon));
    }

    @Override
    public void turnChange(boolean isMyTurn, int turnType, int currentPlayer) throws IOException {
        // The turn flag, the turn type and the current player value go in a single command, so the
        // client receives all three together.
        send(new TurnChangeCommand(isMyTurn, turnType,currentPlayer));
    }

    @Override
    public void showGameList(List<Integer> gameList) throws IOException {
        // The list is serialized at the moment of the call, so later changes to it on the server
        // do not reach the client.
        send(new ShowGameListCommand(gameList));
    }
}
