package it.welletor.ingsw.gc14.Model;

/**
 * Enum used to give a specific player game color
 *
 */
public enum Totems {
    /**
     * The declaration order fixes ordinal() and the order returned by values().
     */
    YELLOW,
    BLUE,
    ORANGE,
    WHITE,
    PURPLE
}
