package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage Inventors cards, the field on this type of character is an integer number from 0 to 9 that represents the special type of the inventor,defining the special type of the Inventor card is not necessary for the classes of this type to work
 * ,constraints on the respective allowable parameters have been defined in the constructor
 */
public class Inventor extends Character{

    public int getIcon() {
        return icon;
    }

    /**
     * icon == value to distinguish between different inventor types
     * constraints : 0 <= icon <= 9
     */
    private final int icon;
    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon
     * @throws IllegalArgumentException if icon is not between 0 and 9
     */
    public Inventor(int Era, int icon) throws IllegalArgumentException {
        super(Era, CharacterType.INVENTOR);
        // The accepted range is 0 to 9 inclusive. For example, 9 passes and 10 or -1 throw. The
        // check runs after the superclass constructor, so a rejected card is never returned.
        if((icon<0) || (icon>9)) throw new IllegalArgumentException();
        this.icon=icon;
    }

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param icon
     * @param nMin
     * @throws IllegalArgumentException if icon is not between 0 and 9
     */
    public Inventor(int Era, int icon, int nMin) throws IllegalArgumentException {
        super(Era, CharacterType.INVENTOR, nMin);
        if((icon<0) || (icon>9)) throw new IllegalArgumentException();
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param icon
     * @throws IllegalArgumentException if icon is not between 0 and 9
     */
    public Inventor(String IdIMG, int Era, int icon) throws IllegalArgumentException {
        super(IdIMG, Era, CharacterType.INVENTOR);
        if((icon<0) || (icon>9)) throw new IllegalArgumentException();
        this.icon=icon;
    }

    /**
     * Constructor with IdIMG field
     * @param IdIMG
     * @param Era
     * @param icon
     * @param nMin
     * @throws IllegalArgumentException if icon is not between 0 and 9
     */
    public Inventor(String IdIMG, int Era, int icon, int nMin) throws IllegalArgumentException {
        super(IdIMG, Era, CharacterType.INVENTOR, nMin);
        if((icon<0) || (icon>9)) throw new IllegalArgumentException();
        this.icon=icon;
    }

    @Override
    public String toStringPlayer() {
        // Only the number is shown, for example "ID:7". No name is shown for the inventor kind.
        return "ID:"+icon;
    }

    @Override
    public String toStringBoard() {
        return "INVENTOR ID:"+icon;
    }

    @Override
    public Character clone() {
        // The field is read directly. The value already passed the range check, so the copy cannot
        // throw on it.
        return new Inventor(getIdIMG(), getEra(),icon, getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getInventors().add(this);
        // Both passes run after the add, so each sees the new inventor. Buildings with effect id 4
        // are re-applied before those with effect id 0.
        player.getBuildingCards().stream().filter((BuildingCard b) -> (b.getEffectId() == 4)).forEach((BuildingCard b4) -> b4.applyEffect(player));
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));

    }
}
