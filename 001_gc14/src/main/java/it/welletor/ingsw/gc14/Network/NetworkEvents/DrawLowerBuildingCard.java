package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

/**
 * class used by the network to inform a players has drawn a building card from the lower list
 */
public class DrawLowerBuildingCard extends NetworkEvent {
    private final int pos;

    /**
     * constructor used to get this event starting from a player and the position of the drawn card
     * @param username username of the player which drawn the card
     * @param pos position of the drawn card
     */
    public DrawLowerBuildingCard(String username, int pos) {
        super(username, EventType.DRAW_LOWER_BUILD, false, ErrorType.WRONG_ACTION);
        this.pos = pos;
    }

    @Override
    public boolean apply(GameController gameController) {
        return gameController.drawLowerBuildingCard(this.username, this.pos);
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            if (isError) {
                return;
            }
            // Only the position is sent, not the list. The card is removed locally at the index
            // the controller accepted. This keeps the client list aligned only while it matched
            // the server before the draw, which is why an error returns earlier.
            miniModel.removeLowerBuildingCard(pos);
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setLastEvent(this);
        }
    }
}
