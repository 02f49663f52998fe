/*
 * Sends a player's totem choice to the server's GameController, which returns whether it was
 * accepted, and then brings the result back to the client's MiniModel. Between the two steps,
 * enrichWithGameState must run. It fills the inherited snapshot and the list of totems still
 * available, which apply copies into the MiniModel along with players, order card, state and
 * slots.
 */
package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.Totems;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * class used by the network to inform a player has chosen a totem
 */
public class TotemChoice extends NetworkEvent implements Serializable {
    private final String totem;
    /**
     * This field is not final and not set by the constructor, so it stays null until
     * enrichWithGameState runs.
     */
    private List<Totems> availableTotems;

    /**
     * constructor which has the totem chosen
     * @param username username of the player who is choosing the totem
     * @param totem chosen totem
     */
    public TotemChoice(String username, String totem) {
        super(username, EventType.TOTEM_CHOICE, false, ErrorType.WRONG_ACTION);
        this.totem = totem;
    }

    @Override
    public void enrichWithGameState(Game g, ArrayList<String> disconnectedUsernames) {
        super.enrichWithGameState(g, disconnectedUsernames);
        this.availableTotems = g.getAvailableTotems();
    }

    @Override
    public boolean apply(GameController gameController) {
        return gameController.totemChoice(this.username, this.totem);
    }

    @Override
    public void apply(MiniModel miniModel) {

        synchronized (miniModel) {
            // On an error nothing is copied, so the client keeps its previous state and last
            // event.
            if (isError) {
                return;
            }
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setAvailableTotems(availableTotems);
            miniModel.setLastEvent(this);
        }
    }
}
