package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage shamans cards.
 * This type of character has a field to represent the bonus icon type of the Shaman, chosen in the constructor.
 */
public class Shaman extends Character{
    /**
     * Any int is accepted here, and no range is enforced, unlike the Inventor icon.
     */
    private final int icon;

    public int getIcon() {
        return icon;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon
     */
    public Shaman(int Era, int icon) {
        super(Era, CharacterType.SHAMAN);
        this.icon=icon;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon
     * @param nMin
     */
    public Shaman(int Era, int icon, int nMin) {
        super(Era, CharacterType.SHAMAN, nMin);
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param Era
     * @param icon
     */
    public Shaman(String IdIMG, int Era, int icon) {
        super(IdIMG, Era, CharacterType.SHAMAN);
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param Era
     * @param icon
     * @param nMin
     */
    public Shaman(String IdIMG, int Era, int icon, int nMin) {
        super(IdIMG, Era, CharacterType.SHAMAN, nMin);
        this.icon=icon;
    }

    @Override
    public String toStringPlayer() {
        // For example, icon 3 gives "<symbol>:3". toStringBoard adds the "SHAMAN " prefix.
        return "\uD83C\uDF1F:"+icon;
    }

    @Override
    public String toStringBoard() {
        return "SHAMAN \uD83C\uDF1F:"+icon;
    }

    @Override
    public Character clone() {
        // The icon is copied along with idIMG, era and nMin.
        return new Shaman(getIdIMG(), getEra(),getIcon(), getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getShamans().add(this);
        // This runs after the add, so buildings with effect id 0 count this shaman when they are
        // re-applied.
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));
    }
}
