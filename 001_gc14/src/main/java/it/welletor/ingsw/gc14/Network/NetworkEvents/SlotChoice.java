package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

/**
 * class used by the network to inform a player has chosen a slot
 */
public class SlotChoice extends NetworkEvent{
    private final int pos;

    /**
     * constructor used to get this event starting from a player
     * @param username username of the player who is choosing a slot
     * @param pos position of the slot chosen by the player
     */
    public SlotChoice(String username, int pos) {
        super(username, EventType.SLOT_CHOICE, false, ErrorType.WRONG_ACTION);
        this.pos=pos;
    }

    @Override
    public boolean apply(GameController gameController) {
        // The slot position goes to the controller unchanged, and its result decides whether the
        // event counts as applied.
        return gameController.slotChoice(this.username, this.pos);
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            if (isError) {
                return;
            }
            // The chosen slot shows up on the client only through the resent slot-player map. The
            // position itself is never applied locally.
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setLastEvent(this);
        }
    }
}
