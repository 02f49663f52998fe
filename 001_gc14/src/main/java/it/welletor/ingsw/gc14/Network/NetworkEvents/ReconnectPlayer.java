package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.util.ArrayList;

/**
 * class used by the network to inform a player has reconnected to the server
 */
public class ReconnectPlayer extends NetworkEvent {

    /**
     * Calls superclass enrichWithGameState to get all the info it needs, then adds
     * the disconnectedPlayers ArrayList
     *
     * @param g                    to extract data from
     * @param disconnectedUsernames usernames of the disconnected players
     */
    @Override
    public void enrichWithGameState(Game g, ArrayList<String> disconnectedUsernames) {
        super.enrichWithGameState(g, disconnectedUsernames);
        // Assigned after the superclass call so the usernames reach apply. Unlike a disconnect,
        // the available totems are not refreshed here.
        this.disconnectedPlayers = disconnectedUsernames;
    }

    /**
     * constructor used to get this event starting from the server
     *
     * @param username username to reconnect to the server
     */
    public ReconnectPlayer(String username) {
        super(username, EventType.RECONNECT_PLAYER, false, ErrorType.GENERIC_ERROR);
    }

    @Override
    public boolean apply(GameController gameController) {
        // The returned boolean is whatever the controller reports for reconnecting this username.
        return gameController.reconnectPlayer(username);
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            if (isError) {
                return;
            }

            // A rejected reconnect changes nothing. Otherwise the client gets the game state
            // together with the updated disconnected list.
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setDisconnectedPlayers(disconnectedPlayers);
            miniModel.setLastEvent(this);
        }
    }
}
