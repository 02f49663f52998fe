/*
 * Serializable value holding one meteor's size and the side it comes from, read by MeteorSwarmCard
 * for each hit.
 */
package it.welletor.ingsw.is25am31.model.cards;

import it.welletor.ingsw.is25am31.model.components.Side;

import java.io.Serializable;

public class Meteor implements Serializable {
    private static final long serialVersionUID = -4508807583733518611L;
    private Size size;
    private Side side;

    public Size getSize() {
        return size;
    }

    public Side getSide() {
        return side;
    }
}
