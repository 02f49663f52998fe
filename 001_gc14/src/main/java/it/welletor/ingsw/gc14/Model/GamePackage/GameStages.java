package it.welletor.ingsw.gc14.Model.GamePackage;

/**
 * Enum representing the possible stages of the game for each player during their turn.
 * Each stage corresponds to a specific phase in the player's action cycle.
 */
public enum GameStages {
    /**
     * Enumerated type of stages of the game
     * <p>
     * WAITING : the player has not yet started the action phase
     * <p>
     * TOTEM_CHOICE : the player is asked to choose a totem
     * <p>
     * SLOT_CHOICE : the player is asked to choose a slot
     * <p>
     * RES_ACTIONS : the player is asked to choose an action
     * <p>
     * OPT_CARD_E : the player is optionally asked to use a card effect
     * <p>
     * RES_EVENT : the player is asked to resolve the pending event
     * <p>
     * ENDING : the player is ending his turn
     * <p>
     * ENDED : the player has ended his turn
     */
    // Waiting state, used when the player is not making any decisions.
    WAITING("Waiting"),

    // TotemChoice state, indicates the player is deciding which totem to choose.
    TOTEM_CHOICE("Totem"),

    // SlotChoice state, indicates the player is deciding which slot to choose.
    SLOT_CHOICE("Slot"),

    // Action state, represents the phase when the player is in action performing game tasks
    RES_ACTIONS("Actions"),
    /**
     * State entered after the player has employed a card
     * If the used card allows it, the player can activate its effect
     */
    OPT_CARD_E("Card Effect"),

    /**
     * Chance for the player to resolve the activated event card
     */
    RES_EVENT("Event"),

    /**
     * State where the player is ending its turn
     */
    ENDING("Ending"),

    /**
     * State where the player has ended its turn
     */
    ENDED("Ended");

    /**
     * The label used for display. It differs from the constant name, so it cannot be passed to
     * valueOf.
     */
    private final String displayName;

    /**
     * Constructor for the enum.
     *
     * @param displayName The display name corresponding to the game stage.
     */
    GameStages(String displayName) {
        // Each constant passes its display label here.
        this.displayName = displayName;
    }

    /**
     * Overriding the toString method to provide a more readable representation of the enum.
     *
     * @return The display name of the game stage.
     */
    @Override
    public String toString() {
        // The display label, not the constant name, so the state table shows "Waiting" rather than
        // "WAITING".
        return displayName;
    }
}
