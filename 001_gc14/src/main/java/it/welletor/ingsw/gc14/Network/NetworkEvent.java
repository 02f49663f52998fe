package it.welletor.ingsw.gc14.Network;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents the base class for all events that are transmitted between clients and the server.
 *
 * May be either an action or an error event, which is distinguished
 * by {@link #isError()}:
 * <ul>
 *   <li>{@code isError = false} — a client action to apply to the game state.</li>
 *   <li>{@code isError = true} — an error to display on the client.</li>
 * </ul>
 */
public abstract class NetworkEvent implements Serializable {
    /**
     * errorType and isError can change after construction through their setters.
     */
    protected ErrorType errorType;
    protected final String username;
    protected final EventType eventType;
    /**
     * These game-state fields stay null until setData or enrichWithGameState is called.
     */
    protected Map<Slot, Player> slotPlayerMap;
    protected OrderLogicCard orderLogicCard;
    protected CurrentState currentState;
    protected List<Player> playerList;
    protected ArrayList<String> disconnectedPlayers;
    protected boolean isError;

    public ErrorType getErrorType() {return errorType;}

    public String getUsername() {return username;}

    /**
     * Enriches this event with a snapshot of the game's current public state
     * via {@link #setData}.
     *
     * @param game                  the model of the game to paste params from
     * @param disconnectedUsernames the list of disconnected usernames
     */
    public void enrichWithGameState(Game game, ArrayList<String> disconnectedUsernames) {
        // Takes its snapshot from the game's getters and passes the results to setData.
        setData(game.getSlotMap(), game.getOrderLogicCard(), game.getCurrentState(), game.getPlayers());
    }

    /**
     * Sets the game state fields of this event.
     *
     * @param slotPlayerMap  current mapping of slots to the players who occupy them
     * @param orderLogicCard current order logic card
     * @param currentState   current state of the game
     * @param playerList     current list of all players
     */
    public void setData(Map<Slot, Player> slotPlayerMap,OrderLogicCard orderLogicCard,CurrentState currentState, List<Player> playerList) {
        // The references are stored as given, without copying, and null is accepted.
        this.slotPlayerMap = slotPlayerMap;
        this.orderLogicCard = orderLogicCard;
        this.currentState = currentState;
        this.playerList = playerList;
    }

    /**
     * One overload works on the server's GameController and returns a boolean outcome; the other
     * works on a MiniModel.
     */
    public abstract boolean apply(GameController gameController);
    public abstract void apply(MiniModel miniModel);

    public EventType getEventType() {
        return eventType;
    }

    public boolean isError() {
        return isError;
    }
    public void setIsError(boolean isError) {this.isError = isError;}
    public void setErrorType(ErrorType errorType) {this.errorType = errorType;}

    /**
     * Subclasses fix username and eventType for good; isError and errorType start from these
     * arguments.
     */
    protected NetworkEvent(String username, EventType eventType, boolean isError, ErrorType errorType) {
        this.username = username;
        this.eventType = eventType;
        this.isError = isError;
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        // Prints e.g. "ERROR: Slot Choice" or "ACTION: Slot Choice", using the event type's
        // description.
        if(isError) return "ERROR: " + eventType;
        return "ACTION: " + eventType;
    }
}
