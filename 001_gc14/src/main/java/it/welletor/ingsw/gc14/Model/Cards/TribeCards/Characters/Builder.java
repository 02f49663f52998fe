package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage Builders cards, the fields of this character type are the card reduction value and a prestige value
 */
public class Builder extends Character{

    public int getReductionValue() {
        return reductionValue;
    }

    public int getPrestigeValue() {
        return prestigeValue;
    }

    /**
     * Attribute to represent the value of the reduction of a  building card that will be applied when calculating the resource requirements
     */
    private final int reductionValue;

    /**
     * Attribute to represent the prestige points of this card
     */
    private final int prestigeValue;

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param reductionValue
     * @param prestigeValue
     * @throws IllegalArgumentException
     */
    public Builder(int Era, int reductionValue, int prestigeValue) throws IllegalArgumentException {
        // Java requires super to run first, so the checks below run after the Character part is
        // built. An invalid card throws and is never returned.
        super(Era, CharacterType.BUILDER);
        // Zero is allowed for both values and only negatives are rejected. Reduction is checked
        // first, so a card with both values negative fails on the reduction check.
        if(reductionValue<0) throw new IllegalArgumentException();
        this.reductionValue = reductionValue;
        if(prestigeValue<0) throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param reductionValue
     * @param prestigeValue
     * @param nMin
     * @throws IllegalArgumentException
     */
    public Builder(int Era, int reductionValue, int prestigeValue, int nMin) throws IllegalArgumentException {
        super(Era, CharacterType.BUILDER, nMin);
        if(reductionValue<0) throw new IllegalArgumentException();
        this.reductionValue = reductionValue;
        if(prestigeValue<0) throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param reductionValue
     * @param prestigeValue
     * @throws IllegalArgumentException
     */
    public Builder(String IdIMG, int Era, int reductionValue, int prestigeValue) throws IllegalArgumentException {
        super(IdIMG, Era, CharacterType.BUILDER);
        if(reductionValue<0) throw new IllegalArgumentException();
        this.reductionValue = reductionValue;
        if(prestigeValue<0) throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param reductionValue
     * @param prestigeValue
     * @param nMin
     * @throws IllegalArgumentException
     */
    public Builder(String IdIMG, int Era, int reductionValue, int prestigeValue, int nMin) throws IllegalArgumentException {
        super(IdIMG, Era, CharacterType.BUILDER, nMin);
        if(reductionValue<0) throw new IllegalArgumentException();
        this.reductionValue = reductionValue;
        if(prestigeValue<0) throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
    }


    @Override
    public String toStringPlayer(){
        // For example, reduction 2 and prestige 3 give "<symbol>:2 <symbol>:3", with a space
        // between the two pairs.
        return "\uD83D\uDD28:"+reductionValue+" \uD83C\uDFC5:"+prestigeValue;
    }

    @Override
    public String toStringBoard() {
        // This is the same text as toStringPlayer, prefixed with "BUILDER ".
        return "BUILDER \uD83D\uDD28:"+reductionValue+" \uD83C\uDFC5:"+prestigeValue;
    }

    @Override
    public Character clone() {
        // nMin is passed so the copy keeps the same worker minimum as the original.
        return new Builder(getIdIMG(), getEra(), getReductionValue(), getPrestigeValue(), getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getBuilders().add(this);
        // The builder is added first so that buildings with effect id 0 count it when they are
        // re-applied.
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));
    }
}
