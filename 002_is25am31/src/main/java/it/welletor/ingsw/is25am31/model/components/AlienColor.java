package it.welletor.ingsw.is25am31.model.components;

/**
 * Enum representing the different alien colors present in the game.
 * <ul>
 *     <li>{@link #BROWN}: Brown alien</li>
 *     <li>{@link #PURPLE}: Purple alien</li>
 *     <li>{@link #NONE}: No alien (used for cabins without aliens)</li>
 * </ul>
 */
public enum AlienColor {
    /**
     * Brown alien type
     */
    BROWN,
    /**
     * Purple alien type
     */
    PURPLE,
    /**
     * No alien present
     */
    NONE;
}
