/*
 * Two shot sizes, large and small, as listed in a card's cannonHits.
 */
package it.welletor.ingsw.is25am31.model.cards;

public enum Size {
    LARGE,
    SMALL
}
