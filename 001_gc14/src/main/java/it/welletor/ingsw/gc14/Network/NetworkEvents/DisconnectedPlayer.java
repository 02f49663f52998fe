package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.Totems;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * class used by the network to inform a player has disconnected from the server
 */
public class DisconnectedPlayer extends NetworkEvent {
    /**
     * Not final because it is filled in by enrichWithGameState after construction. Until then it
     * stays null.
     */
    private List<Totems> availableTotems;

    @Override
    public void enrichWithGameState(Game g, ArrayList<String> disconnectedUsernames) {
        // The superclass fills in the shared game state first, then the totems still free and the
        // disconnected usernames are added. The disconnected list is needed in apply.
        super.enrichWithGameState(g, disconnectedUsernames);
        this.availableTotems = g.getAvailableTotems();
        this.disconnectedPlayers = disconnectedUsernames;
    }

    /**
     * constructor used to get this event starting from the server
     * @param username username of the player who has disconnected from the server
     */
    public DisconnectedPlayer(String username) {
        super(username, EventType.DISCONNECTED_PLAYER, false, ErrorType.GENERIC_ERROR);
    }

    @Override
    public boolean apply(GameController gameController) {
        return gameController.disconnectedPlayer(username);
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            if (isError) {
                return;
            }

            // A rejected disconnect leaves everything as it was. Otherwise the client gets the
            // reduced player state together with the disconnected list and the totems.
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setDisconnectedPlayers(disconnectedPlayers);
            miniModel.setAvailableTotems(availableTotems);
            miniModel.setLastEvent(this);
        }
    }
}
