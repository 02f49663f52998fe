/*
 * Status messages the server sends a client through showUpdate.
 */
package it.welletor.ingsw.is25am31.network;

public enum UpdateMessage {
    GAME_FULL,
    QUIT_GAME,
    NOT_ENOUGH_CREWMEMBERS,
    HOURGLASS_NOT_AVAILABLE,
    FINAL_HOURGLASS_NOT_AVAILABLE,
    PLAYER_DISCONNECTED,
    CREATE_OR_JOIN
}
