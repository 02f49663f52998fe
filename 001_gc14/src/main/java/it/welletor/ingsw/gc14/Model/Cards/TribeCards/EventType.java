package it.welletor.ingsw.gc14.Model.Cards.TribeCards;

/**
 * Enum to represent different types of events
 */
public enum EventType {
    /**
     * The event kind is fixed when the card is built and read back through EventCard.getType.
     */
    SUSTENANCE,
    SHAMANIC_RITUAL,
    CAVE_PAINTINGS,
    HUNT,
    
}
