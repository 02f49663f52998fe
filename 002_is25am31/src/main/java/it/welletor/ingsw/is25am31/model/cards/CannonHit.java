package it.welletor.ingsw.is25am31.model.cards;

import it.welletor.ingsw.is25am31.model.components.Side;

import java.io.Serializable;

/**
 * One cannon shot of a combat zone. Side and size are passed to hitByCannon.
 */
public class CannonHit implements Serializable {
    private Side side;
    private Size size;

    public Side getSide() {
        return side;
    }

    public Size getSize() {
        return size;
    }
}
