package it.welletor.ingsw.is25am31.model.components;

/**
 * Represents the 4 possible sides of a component
 * <ul>
 * <li>{@link #FRONT}: Front side of the component</li>
 * <li>{@link #RIGHT}: Right side of the component</li>
 * <li>{@link #BACK}: Back side of the component</li>
 * <li>{@link #LEFT}: Left side of the component</li>
 * </ul>
 */
public enum Side {
    /**
     * Rotation code relies on this order through ordinal arithmetic. Reordering the constants
     * changes what a rotation produces.
     */
    FRONT,
    RIGHT,
    BACK,
    LEFT
}
