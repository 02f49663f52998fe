package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage Hunters cards,
 * If the hunter has the hunting Icon, as soon as it is inserted the player gains as many Food points as the hunters they own.
 */
public class Hunter extends Character{
    /**
     * This flag is fixed at construction. It only affects the food bonus on insert and the text
     * output.
     */
    private final boolean icon;

    public boolean getIcon() {
        return icon;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon true =  🍖
     */
    public Hunter(int Era, boolean icon){
        super(Era, CharacterType.HUNTER);
        this.icon=icon;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon true = 🍖
     * @param nMin
     */
    public Hunter(int Era, boolean icon, int nMin){
        super(Era, CharacterType.HUNTER, nMin);
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param Era
     * @param icon true = 🍖
     */
    public Hunter(String IdIMG, int Era, boolean icon){
        super(IdIMG, Era, CharacterType.HUNTER);
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param icon true = 🍖
     * @param nMin
     */
    public Hunter(String IdIMG, int Era, boolean icon, int nMin){
        super(IdIMG, Era, CharacterType.HUNTER, nMin);
        this.icon=icon;
    }

    @Override
    public String toStringPlayer() {
        // A hunter without the icon shows as an empty string on the player view.
        return icon?"\uD83C\uDF56":"";
    }

    @Override
    public String toStringBoard() {
        return "HUNTER"+(icon?" \uD83C\uDF56":"");
    }

    @Override
    public Character clone() {
        // The icon is copied along with idIMG, era and nMin, so the clone gives the same food
        // bonus.
        return new Hunter(getIdIMG(), getEra(),getIcon(),getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getHunters().add(this);
        // The count is taken after the add, so it includes this hunter. For example, with two
        // hunters already owned, an icon hunter gives 3 food. Hunters without the icon add no food
        // but still count toward later bonuses.
        if(getIcon()) player.addFood(player.getHunters().size());
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));

    }
}
