/*
 * Card kinds that each card returns from getType, which ContextValidator switches on.
 */
package it.welletor.ingsw.is25am31.model.cards;

public enum EffectType {
    SPECIAL,
    ABANDONED,
    OPENSPACE,
    METEORSWARM,
    PLANETS,
    SMUGGLERS,
    PIRATES,
    SLAVERS,
    COMBATZONE
}
