package it.welletor.ingsw.is25am31.model.components;

/**
 * Represent the set of possible protection sides
 */
public enum OrientationShield {
    /**
     * Protects right and front side
     */
    UPRIGHT,
    /**
     *  Protects right and backside
     */
    DOWNRIGHT,
    /**
     *  Protects left and backside
     */
    DOWNLEFT,
    /**
     *  Protects left and front side
     */
    UPLEFT;

}
