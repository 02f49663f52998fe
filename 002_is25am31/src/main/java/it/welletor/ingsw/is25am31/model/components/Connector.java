package it.welletor.ingsw.is25am31.model.components;

import java.io.Serializable;

/**
 * Represents the possible type of connectors for the component side
 */
public enum Connector implements Serializable {
    /**
     * A single connector
     */
    SINGLE,
    /**
     * A double connector
     */
    DOUBLE,
    /**
     * A universal connector
     */
    UNIVERSAL,
    /**
     * No connector
     */
    NONE,
    /**
     * An engine connector
     */
    ENGINE,
    /**
     * A cannon connector
     */
    CANNON;
}
