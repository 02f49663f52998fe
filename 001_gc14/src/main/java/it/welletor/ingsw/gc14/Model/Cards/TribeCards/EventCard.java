package it.welletor.ingsw.gc14.Model.Cards.TribeCards;

import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;

/**
 * Class to represent Event cards, its field is the type of event
 * @see EventType
 */
public abstract class EventCard extends TribeCard{
    private final EventType type;

    public EventType getType() {
        return type;
    }
    
    public EventCard(int era, EventType type){
        // Events always pass true for the flag that characters pass as false.
        super(era,true);
        this.type= type;
    }

    /**
     * Constructor for TribeCard initializing the IdIMG field
     * @param IdIMG
     * @param era
     * @param type
     */
    public EventCard(String IdIMG, int era, EventType type){
        super(IdIMG,era,true);
        this.type= type;
    }
    /**
     *
     * @param players, active player is at the 0 index
     */
    public abstract void activateEvent(ArrayList<Player> players);

    /**
     * Unlike Character.clone, this returns the wider TribeCard type.
     */
    @Override
    public abstract TribeCard clone();
}
