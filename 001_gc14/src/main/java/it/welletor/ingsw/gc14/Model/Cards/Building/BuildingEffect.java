package it.welletor.ingsw.gc14.Model.Cards.Building;

/**
 * Interfaccia marker implementata da BuildingCard.
 */
public interface BuildingEffect {
}
