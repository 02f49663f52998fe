package it.welletor.ingsw.is25am31.network.socket.client;

import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.AbandonRaceCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.AttachComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.ClientServerCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.CreateGameCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.DrawCardCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.DrawFaceDownComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.DrawFaceUpComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.DrawFromReservedCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.EndAssemblePhaseCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.EndCrewPlacingPhaseCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.GetFaceUpComponentListCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.GetSubDeckCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.IncrementCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.JoinGameCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.LeaveGameCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.PingCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.PlaceCrewMemberCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.PlaceRocketCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.PutDownComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.RemoveComponentCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.RollDiceCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.SetCardContextCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.SetEffectContextCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.SetGameLevelCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.SetMaxPlayersCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.SetNicknameCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.ShowShipCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.StartFinalHourGlassCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.StartHourGlassCommand;
import it.welletor.ingsw.is25am31.network.socket.clientServerMessages.ViewGameCommand;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Class used to handle communication between client and server, will convert requests into commands representing actions to be executed
 */

public class SocketServerHandler implements VirtualServer {

    /**
     * Every request is written through send(), which is the only code here that writes to this
     * stream.
     */
    private final ObjectOutputStream out;

    /**
     * @param out ObjectOutputStream of socket initialized connection
     */
    public SocketServerHandler(ObjectOutputStream out) {
        this.out = out;
    }

    /**
     * sends a command to the server
     * @param cmd command to be sent
     */
    private synchronized void send(ClientServerCommand cmd) throws IOException {
        // A non-serializable object anywhere inside cmd, such as a value in a context map, makes
        // writeObject throw NotSerializableException, an IOException passed to the caller. A
        // closed socket also surfaces here as an IOException, and nothing is retried.
        out.writeObject(cmd);
        // ObjectOutputStream buffers its output, so without flush the command could stay in the
        // local buffer while the server keeps waiting for it.
        out.flush();
        // reset clears the stream's table of objects already written. Without it, sending the same
        // Component or map instance again after changing it would transmit only a back-reference,
        // and the server would see the state from the first send. The table would also keep every
        // sent object reachable for as long as the stream lives.
        out.reset();
    }

    /**
     * in this case does not need to handle clientModel
     */
    @Override
    public void connect(VirtualView virtualView) {}

    /**
     * the player wants to leave the current game
     * @param clientId unique id of the player
     */
    @Override
    public void leaveGame(UUID clientId) throws IOException {
        send(new LeaveGameCommand(clientId));
    }

    /**
     * the player wants to pick the first card from the cards' pile
     * @param clientId unique id of the player
     */
    @Override
    public void drawCard(UUID clientId) throws IOException {
       send(new DrawCardCommand(clientId));
    }

    /**
     * the player wants to draw a face down component from the pile
     * @param clientId unique id of the player
     */
    @Override
    public void drawFaceDownComponent(UUID clientId) throws IOException {
       send(new DrawFaceDownComponentCommand(clientId));
    }

    /**
     * the player wants to draw a face up component
     * @param idx component's position
     * @param clientId unique id of the player
     */
    @Override
    public void drawFaceUpComponent(int idx, UUID clientId) throws IOException {
        // The command takes clientId first, the reverse of this method's parameters. The types
        // differ, so a swap would not compile.
        send(new DrawFaceUpComponentCommand(clientId, idx));
    }

    /**
     * the player wants to attach a component to owns ship
     * @param component the component
     * @param x component's line number into ship matrix
     * @param y component's column number into ship matrix
     * @param clientId unique id of the player
     */
    @Override
    public void attachComponent(Component component, int x, int y, UUID clientId) throws IOException {
        // x is the row and y the column. Both are int, so swapping them still compiles but targets
        // another cell, e.g. (2, 5) instead of (5, 2). The same holds for removeComponent and
        // placeCrewMember.
        send (new AttachComponentCommand(component, x, y, clientId));
    }

    /**
     * the player wants to set or modify his nickname
     * @param nickname the chosen nickname
     * @param clientId unique id of the player
     */
    @Override
    public void setNickname(String nickname, UUID clientId) throws IOException {
        send(new SetNicknameCommand(nickname, clientId));
    }

    /**
     * sets the context of the current card
     * @param clientId unique id of the player
     * @param map related info for the card
     */
    @Override
    public void setCardContext(UUID clientId, Map<String, Object> map) throws IOException {
        // Every value in map must be serializable, or send throws NotSerializableException and the
        // request is not delivered as a complete command.
        send(new SetCardContextCommand(clientId, map));
    }

    /**
     * starts the execution of an effect by the user
     * @param clientId unique id of the player
     * @param map related info for the effect to be started
     */
    @Override
    public void setEffectContext(UUID clientId, Map<String, Object> map) throws IOException {
        send(new SetEffectContextCommand(clientId, map));
    }

    /**
     * ends the assemble and puts the player ready for next phases
     * @param clientId unique id of the player
     */
    @Override
    public void endAssemblePhase(UUID clientId) throws IOException {
        send(new EndAssemblePhaseCommand(clientId));
    }

    /**
     * receives a new maximum number of player for changing the game player cap
     * @param clientId unique id of the player
     * @param maxPlayers number of preferred players
     */
    @Override
    public void setMaxPlayers(UUID clientId, int maxPlayers) throws IOException {
        // The command takes maxPlayers before clientId, the reverse of this method's parameters.
        send(new SetMaxPlayersCommand(maxPlayers, clientId));
    }

    /**
     * sets the level of the current game
     * @param clientId unique id of the player
     * @param gameLevel the game level will be assigned to the current game
     */
    @Override
    public void setGameLevel(UUID clientId, int gameLevel) throws IOException {
        send(new SetGameLevelCommand(clientId, gameLevel));
    }

    /**
     * the player wants to show a ship's state of the current game
     * @param clientId unique id of the player
     * @param nickname the ship owner's nickname
     */
    @Override
    public void showShip(UUID clientId, String nickname) throws IOException {
        send(new ShowShipCommand(clientId, nickname));
    }

    /**
     * the player wants to roll the dice
     * @param clientId unique id of the player
     */
    @Override
    public void rollDice(UUID clientId) throws IOException {
        send(new RollDiceCommand(clientId));
    }

    /**
     * the player wants to put down the component
     * @param component the component to be put down
     * @param clientId unique id of the player
     */
    @Override
    public void putDownComponent(Component component, UUID clientId) throws IOException {
        send(new PutDownComponentCommand(clientId, component));
    }

    /**
     * retrieves the face up components
     * @param clientId unique id of the player
     */
    @Override
    public void getFaceUpComponentList(UUID clientId) throws IOException {
        send(new GetFaceUpComponentListCommand(clientId));
    }

    /**
     * draws a reserved component
     * @param idx reserved component index
     * @param clientId unique id of the player
     */
    @Override
    public void drawFromReserved(int idx, UUID clientId) throws IOException {
       send(new DrawFromReservedCommand(clientId, idx));
    }

    /**
     * removes a component from the player's ship
     * @param clientId unique id of the player
     * @param x player's ship row
     * @param y player's ship column
     */
    @Override
    public void removeComponent(UUID clientId, int x, int y) throws IOException {
        // RemoveComponentCommand takes x and y before clientId, unlike the order of this method's
        // parameters.
        send(new RemoveComponentCommand(x,y,clientId));
    }

    /**
     * retrieves a cards sub deck
     * @param clientId unique id of the player
     * @param level index of the sub deck
     */
    @Override
    public void getSubDeck(UUID clientId, int level) throws IOException {
        send(new GetSubDeckCommand(clientId, level));
    }

    /**
     * set the new position of player's rocket
     * @param position new player's position
     * @param clientId unique id of the player
     */
    @Override
    public void placeRocket(UUID clientId, int position) throws IOException {
        send(new PlaceRocketCommand(clientId, position));
    }

    /**
     * player has placed every crew member and wants to end the crew placing phase
     * @param clientId unique id of the player
     */
    @Override
    public void endCrewPlacingPhase(UUID clientId) throws IOException {
        send(new EndCrewPlacingPhaseCommand(clientId));
    }

    /**
     * the player wants to place a crew member
     * @param clientId unique id of the player
     * @param x ship's row
     * @param y ship's column
     * @param alienColor color of the alien to be placed
     */
    @Override
    public void placeCrewMember(UUID clientId, int x, int y, AlienColor alienColor) throws IOException {
        send(new PlaceCrewMemberCommand(clientId, x, y, alienColor));
    }

    /**
     * the player wants to start the hourglass
     * @param clientId unique id of the player
     */
    @Override
    public void startHourGlass(UUID clientId) throws IOException {
        send(new StartHourGlassCommand(clientId));
    }

    /**
     * the player wants to start the final hourglass
     * @param clientId unique id of the player
     */
    @Override
    public void startFinalHourGlass(UUID clientId) throws IOException {
        send(new StartFinalHourGlassCommand(clientId));
    }

    /**
     * the player wants to abandon the race
     * @param clientId unique id of the player
     */
    @Override
    public void abandonRace(UUID clientId) throws IOException {
        send(new AbandonRaceCommand(clientId));
    }

    /**
     * the player wants to test his connection
     * @param clientId unique id of the player
     */
    @Override
    public void ping(UUID clientId) throws IOException {
        // Pings share the synchronized send with game requests, so a ping waits while another
        // command is being written.
        send(new PingCommand(clientId));
    }

    /**
     * will cause an increment of current state of the client
     * @param clientId unique id of the player
     */
    @Override
    public void increment(UUID clientId) throws IOException {
        send(new IncrementCommand(clientId));
    }

    /**
     * creates a new game
     * @param clientId unique id of the player
     */
    @Override
    public void createGame(UUID clientId) throws IOException {
        send(new CreateGameCommand(clientId));
    }

    /**
     * the player wants to know information related to the current games
     * @param clientId unique id of the player
     */
    @Override
    public void viewGame(UUID clientId) throws IOException {
        send(new ViewGameCommand(clientId));
    }

    /**
     * joins a game instance
     * @param clientId unique id of the player
     * @param gameId id of game instance to join
     */
    @Override
    public void joinGame(UUID clientId, int gameId) throws IOException {
        // The command takes gameId before clientId, the reverse of this method's parameters.
        send(new JoinGameCommand(gameId, clientId));
    }
}
