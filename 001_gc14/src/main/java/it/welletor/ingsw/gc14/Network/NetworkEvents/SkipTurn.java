package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

/**
 * class used by the network to inform a player has skipped the turn
 */
public class SkipTurn extends NetworkEvent {
    /**
     * constructor used to get this event starting from a player
     *
     * @param username username of the player who wants to skip the turn
     */
    public SkipTurn(String username) {
        super(username, EventType.SKIP_TURN, false, ErrorType.WRONG_ACTION);
    }

    @Override
    public boolean apply(GameController gameController) {
        // The returned boolean is whatever the controller reports for this player skipping.
        return gameController.skipTurn(this.username);
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            if (isError) {
                return;
            }
            // On success the client takes the new turn state. A rejected skip leaves the mini
            // model and the last event unchanged.
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setLastEvent(this);
        }
    }
}
