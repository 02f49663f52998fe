/*
 * Carries the server's state for the start of the next round and copies it into the client's
 * MiniModel. The snapshot of slots, order card, state and players is built in the constructor and
 * goes through setData into inherited fields. The four card lists are kept here in their own
 * fields. Running this event on the GameController does nothing and reports false.
 */
package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * class used by the network to inform the next round is applied to the minimodel
 */
public class ApplyNextRound extends NetworkEvent {
    /**
     * The four lists hold the references given to the constructor, and apply hands them to the
     * MiniModel as they are.
     */
    private final ArrayList<TribeCard> upperListTribeCards;
    private final ArrayList<TribeCard> lowerListTribeCards;
    private final ArrayList<BuildingCard> upperListBuildingCards;
    private final ArrayList<BuildingCard> lowerListBuildingCards;

    /**
     * consructor used to get this event
     */
    public ApplyNextRound(Map<Slot, Player> slotPlayerMap, OrderLogicCard orderLogicCard, CurrentState currentState, List<Player> players, ArrayList<TribeCard> upperListTribeCards, ArrayList<TribeCard> lowerListTribeCards, ArrayList<BuildingCard> upperListBuildingCards, ArrayList<BuildingCard> lowerListBuildingCards) {
        // The sender name is the literal SERVER rather than a player's username.
        super("SERVER", EventType.NEXT_ROUND, false, ErrorType.WRONG_ACTION);
        // Fills the inherited fields that apply later reads as slotPlayerMap, orderLogicCard,
        // currentState and playerList.
        this.setData(slotPlayerMap,orderLogicCard,currentState,players);
        this.upperListBuildingCards = upperListBuildingCards;
        this.lowerListBuildingCards = lowerListBuildingCards;
        this.upperListTribeCards = upperListTribeCards;
        this.lowerListTribeCards = lowerListTribeCards;

    }

    @Override
    public boolean apply(GameController gameController) {
        return false;
    }

    @Override
    public void apply(MiniModel miniModel) {
        synchronized (miniModel) {
            // There is no isError check here, so every field, including all four card lists, is
            // overwritten whenever this is applied.
            miniModel.setSlotPlayerMap(slotPlayerMap);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setPlayers(playerList);
            miniModel.setUpperListTribeCards(upperListTribeCards);
            miniModel.setLowerListTribeCards(lowerListTribeCards);
            miniModel.setUpperListBuildingCards(upperListBuildingCards);
            miniModel.setLowerListBuildingCards(lowerListBuildingCards);
            miniModel.setLastEvent(this);
        }
    }
}
