package it.welletor.ingsw.gc14.Network;

/**
 * Each constant carries a readable description, which toString returns instead of the constant
 * name.
 */
public enum EventType {

    /**
     * A player wants to join the game
     */
    ADD_PLAYER("Add Player Event"),

    /**
     * A player has chosen a totem
     */
    TOTEM_CHOICE("Totem Choice"),
    /**
     * A player has selected a slot, this is the basic moves when the game is on
     */
    SLOT_CHOICE("Slot Choice"),

    /**
     * A player has pressed the upper tribe deck and wants a card
     */
    DRAW_UPPER_TRIBE("Drawing Upper Tribe"),

    /**
     * A player has pressed the lower tribe deck and wants a card
     */
    DRAW_LOWER_TRIBE("Drawing Lower Tribe"),

    /**
     * A player has pressed the upper building deck and wants a card
     */
    DRAW_UPPER_BUILD("Drawing Upper Build"),

    /**
     * A player has pressed the lower building deck and wants a card
     */
    DRAW_LOWER_BUILD("Drawing Lower Build"),

    /**
     * A player has skipped his turn
     * */
    SKIP_TURN("Skip Turn"),

    /**
     * A player has disconnected from the game
     */

    DISCONNECTED_PLAYER("Disconnected Player"),

    /**
     * A player has reconnected to the game
     */
    RECONNECT_PLAYER("Reconnect Player"),

    /**
     * The main model has updated his state for all clients
     * the state of miniModel has to reflect the state of the model
     */
    NEXT_ROUND("Next Round"),

    /**
     * One of the conditions of endgame has been matched
     */
    ENDED_GAME("Ended Game");

    private final String description;

    EventType(String description) {
        this.description = description;
    }

    /**
     * Returns e.g. "Slot Choice" for SLOT_CHOICE. Enum.valueOf cannot parse this back; use name()
     * for that.
     */
    @Override
    public String toString() {
        return description;
    }
}
