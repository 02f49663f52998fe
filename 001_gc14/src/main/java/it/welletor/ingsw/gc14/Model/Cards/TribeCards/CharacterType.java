package it.welletor.ingsw.gc14.Model.Cards.TribeCards;

/**
 * Enum to represent character cards types
 */
public enum CharacterType {
    /**
     * Each constant is passed by exactly one Character subclass to its superclass constructor.
     */
    INVENTOR,
    BUILDER,
    GATHERER,
    ARTIST,
    SHAMAN,
    HUNTER,
    
}
