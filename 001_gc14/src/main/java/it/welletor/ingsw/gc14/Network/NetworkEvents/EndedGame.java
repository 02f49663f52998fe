/*
 * Carries the server's final snapshot of the game and writes it into the client's MiniModel, where
 * the same player list also becomes the standings. Applying it to the GameController does nothing
 * and yields false.
 */
package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * class used by the network to inform the game has ended
 */
public class EndedGame extends NetworkEvent {

    /**
     * constructor used to get this event starting from the server
     */
    public EndedGame(Map<Slot, Player> slotPlayerMap, OrderLogicCard orderLogicCard, CurrentState currentState, ArrayList<Player> players) {
        super("SERVER", EventType.ENDED_GAME, false, ErrorType.GENERIC_ERROR);
        // Stores the snapshot in the inherited fields that apply reads.
        this.setData(slotPlayerMap, orderLogicCard, currentState, players);
    }

    @Override
    public boolean apply(GameController gameController) {
        return false;
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {

            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setPlayers(playerList);
            // The standings reuse playerList itself, so their order is exactly the order the
            // server put in that list. Apply runs without checking isError.
            miniModel.setStandingPlayers(playerList);
            miniModel.setLastEvent(this);

        }
    }
}
