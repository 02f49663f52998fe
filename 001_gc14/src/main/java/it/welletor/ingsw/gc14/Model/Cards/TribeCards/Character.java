package it.welletor.ingsw.gc14.Model.Cards.TribeCards;

import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Abstract class to represent characters, it only needs to keep a trace of the type of character this is: can be one of the enumeration CharacterType
 * @see CharacterType
 */
public abstract class Character extends TribeCard implements Cloneable {
    /**
     * The type is final and set once in the constructor. Each subclass always passes its own
     * constant.
     */
    public CharacterType getType() {
        return type;
    }

    private final CharacterType type;

    /**
     * The return type is narrowed to Character, so callers get a copy without casting. Each
     * subclass builds the copy through its own constructor.
     */
    @Override
    public abstract Character clone();

    /**
     * Constructor with no IdIMG field
     * @param Era
     * @param type
     */
    public Character(int Era, CharacterType type){
        // Characters always pass false as the second TribeCard argument, while EventCard passes
        // true, so this flag is fixed by the subtype rather than chosen per card.
        super(Era,false);
        this.type= type;
    }

    /**
     * Constructor for TribeCard initializing the IdIMG field
     * @param idIMG
     * @param Era
     * @param type
     */
    public Character(String idIMG, int Era, CharacterType type){
        super(idIMG, Era,false);
        this.type= type;
    }

    /**
     * Constructor for TribeCard that sets the desired min number of workers
     * @param Era
     * @param type
     * @param nMin
     */
    public Character(int Era, CharacterType type, int nMin){
        super(Era,false, nMin);
        this.type= type;
    }

    /**
     * Constructor for TribeCard initializing the IdIMG field and that sets the desired min number of workers
     * @param idIMG
     * @param Era
     * @param type
     * @param nMin
     */
    public Character(String idIMG, int Era, CharacterType type, int nMin){
        super(idIMG, Era,false, nMin);
        this.type= type;
    }

    /**
     * Method to add the character to the player and reapply the effects of the buildings that depend on it
     * @param player
     */
    public abstract void insert(Player player);


}
