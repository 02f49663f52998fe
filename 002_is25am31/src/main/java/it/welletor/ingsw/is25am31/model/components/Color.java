package it.welletor.ingsw.is25am31.model.components;

/**
 * Represents the color of the main cabin associated to the player
 */
public enum Color {
    /**
     * Associated to a blue player
     */
    BLUE,
    /**
     * Associated to a green player
     */
    GREEN,
    /**
     * Associated to a red player
     */
    RED,
    /**
     * Associated to a yellow player
     */
    YELLOW;
}
