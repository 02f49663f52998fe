/*
 * Names the stages of a game, from a new game to the end of flight.
 */
package it.welletor.ingsw.is25am31.model.gameboard;

public enum Phase {

    NEWGAME,
    INITIALIZENICKNAME,
    ASSEMBLE,
    FLIGHT,
    FLIGHT_ENDED
}
