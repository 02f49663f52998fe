/*
 * Lists the error kinds the client reports, each carrying readable text that toString returns, so
 * joining one into a message prints that text rather than the constant name.
 */
package it.welletor.ingsw.gc14;

public enum ErrorType {
    INVALID_USERNAME("Username is already in use or too long"),
    USER_ALREADY_CONNECTED("User is already connected"),
    WRONG_PLAYER_NUMBER("Wrong player number"),
    SERVER_CRASHED("Server crashed"),
    SERVER_UNREACHABLE("Server unreachable"),
    GENERIC_ERROR("Generic error"),
    GAME_ALREADY_STARTED("Game already started"),
    WRONG_ACTION("Wrong action");

    private final String description;

    ErrorType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
