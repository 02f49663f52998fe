/*
 * Holds a serializable snapshot of the game for display: who sits in each slot, the turn-order
 * card, the current state, players keyed by username, free totems, the four card rows and the
 * names of disconnected players. The constructor stores the references it is given, except for
 * players and standingPlayers, which it builds itself. Setters replace whole fields, and the
 * remove methods drop one card by index from a row. Players keep their insertion order, which is
 * the order getPositionByUsername counts in.
 */
package it.welletor.ingsw.gc14.Model;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lightweight copy of the game state, holding only data and no game logic
 *
 */
public class MiniModel implements Serializable {
    public NetworkEvent lastEvent;
    public Map<Slot, Player> slotPlayerMap;
    public OrderLogicCard orderLogicCard;
    public CurrentState currentState;
    /**
     * A LinkedHashMap keeps players in insertion order. A repeated username replaces the value but
     * keeps the slot it was first given.
     */
    public final Map<String,Player> players;// creazione chiave-valore aggiunta,username-giocatore
    public List<Totems> availableTotems;
    public List<Player> standingPlayers;
    public ArrayList<TribeCard> upperListTribeCards;
    public ArrayList<TribeCard> lowerListTribeCards;
    public ArrayList<BuildingCard> upperListBuildingCards;
    public ArrayList<BuildingCard> lowerListBuildingCards;
    public ArrayList<String> disconnectedPlayers;

    public MiniModel(Map<Slot, Player> slotPlayerMap, OrderLogicCard orderLogicCard, CurrentState currentState, List<Player> players, List<Totems> availableTotems,
                     ArrayList<TribeCard> upperListTribeCards, ArrayList<TribeCard> lowerListTribeCards, ArrayList<BuildingCard> upperListBuildingCards,
                     ArrayList<BuildingCard> lowerListBuildingCards, ArrayList<String> disconnectedPlayers) {
        this.slotPlayerMap = slotPlayerMap;
        this.orderLogicCard = orderLogicCard;
        this.currentState = currentState;
        // The map has to exist before setPlayers runs at the end of the constructor, because
        // setPlayers writes into it.
        this.players = new LinkedHashMap<>();
        this.availableTotems = availableTotems;
        // This starts empty whatever the arguments are; only setStandingPlayers fills it.
        this.standingPlayers = new ArrayList<>();
        this.upperListTribeCards=upperListTribeCards;
        this.lowerListTribeCards=lowerListTribeCards;
        this.upperListBuildingCards=upperListBuildingCards;
        this.lowerListBuildingCards=lowerListBuildingCards;
        this.disconnectedPlayers = disconnectedPlayers;
        setPlayers(players);

    }
    public void setLastEvent (NetworkEvent event){
        this.lastEvent = event;
    }

    public void setAvailableTotems (List<Totems> availableTotems) {
        this.availableTotems = availableTotems;
    }

    public void setSlotPlayerMap (Map<Slot, Player> slotPlayerMap) {
        this.slotPlayerMap = slotPlayerMap;
    }

    public void setOrderLogicCard (OrderLogicCard orderLogicCard) {
        this.orderLogicCard = orderLogicCard;
    }

    public void setCurrentState (CurrentState state) {
        this.currentState = state;
    }

    //put dei player nella mappa, con lo username come chiave
    public void setPlayers (List<Player> players) {
        for (Player player:players){
            this.players.put(player.getUserName(),player);
        }
    }

    public void setStandingPlayers (List<Player> standingPlayers) {
        this.standingPlayers = standingPlayers;
    }
    public void setUpperListTribeCards(ArrayList<TribeCard> cards){
        this.upperListTribeCards=cards;
    }
    public void setLowerListTribeCards(ArrayList<TribeCard> cards){
        this.lowerListTribeCards=cards;
    }
    public void setUpperListBuildingCards(ArrayList<BuildingCard> cards){
        this.upperListBuildingCards=cards;
    }
    public void setLowerListBuildingCards(ArrayList<BuildingCard> cards){
        this.lowerListBuildingCards=cards;
    }
    public void removeUpperTribeCard(int pos){
        // A null row is skipped quietly. On a non-null row, a pos outside 0..size-1 makes
        // ArrayList.remove throw IndexOutOfBoundsException.
        if(this.upperListTribeCards!=null)
            this.upperListTribeCards.remove(pos);
    }
    public void removeLowerTribeCard(int pos){
        if(this.lowerListTribeCards!=null)
            this.lowerListTribeCards.remove(pos);
    }
    public void removeUpperBuildingCard(int pos){
        if(this.upperListBuildingCards!=null)
            this.upperListBuildingCards.remove(pos);
    }
    public void removeLowerBuildingCard(int pos){
        if(this.lowerListBuildingCards!=null)
            this.lowerListBuildingCards.remove(pos);
    }

    /**
     * Gives the zero-based index in map iteration order, or -1 if the name is absent. For example,
     * players added as A, B, C give 1 for "B".
     */
    public int getPositionByUsername(String username) {
        int i = 0;
        for (Player p : players.values()) {
            if (p.getUserName().equals(username))
                return i;
            i++;
        }
        return -1;
    }

    public void setDisconnectedPlayers(ArrayList<String> disconnectedPlayers) {
        this.disconnectedPlayers = disconnectedPlayers;
    }
}
