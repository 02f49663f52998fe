package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage Gathers cards
 */
public class Gatherer extends Character{

    /**
     * Constructor with no IdIMG field
     * @param Era
     */
    public Gatherer(int Era){
        super(Era, CharacterType.GATHERER);
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param nMin
     */
    public Gatherer(int Era, int nMin){
        super(Era, CharacterType.GATHERER, nMin);
    }

    /**
     * Constructor with IdIMG field
     * @param Era
     */
    public Gatherer(String IdIMG, int Era){
        super(IdIMG, Era, CharacterType.GATHERER);
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param nMin
     */
    public Gatherer(String IdIMG, int Era, int nMin){
        super(IdIMG, Era, CharacterType.GATHERER, nMin);
    }

    @Override
    public Character clone() {
        // The copy keeps idIMG, era and nMin. Gatherers carry no other state.
        return new Gatherer(getIdIMG(), getEra(),getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getGatherers().add(this);
        // This runs after the add, so buildings with effect id 0 see the new gatherer in the
        // player's list.
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));

    }

    @Override
    public String toStringPlayer() {
        return "\uD83C\uDF56";
    }

    @Override
    public String toStringBoard() {
        return "GATHERER";
    }
}
