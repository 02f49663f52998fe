package it.welletor.ingsw.gc14.Network;

import it.welletor.ingsw.gc14.ErrorType;

/**
 * Operations a client sends to the server. The draw, skip and choice calls name the acting player
 * by username.
 */
public interface IClient {

    /**
     * Creates a new RMI or TCP connection to the game server.
     *
     * @param username         the username to join with
     * @param proposedNPlayers the number of players proposed for the game
     * @return the outcome of the connection attempt
     */
    ErrorType connect(String username, int proposedNPlayers);

    /**
     * The four draw methods differ only in which deck they target.
     */
    void drawUpperTribeCard(String username,int deckIndex);
    void drawLowerTribeCard(String username,int deckIndex);
    void drawUpperBuildingCard(String username,int deckIndex);
    void drawLowerBuildingCard(String username,int deckIndex);
    void skipTurn(String username);
    void slotChoice(String username, int slot);
    void totemChoice(String username, String totem);
    void notifyDisconnection();
}
