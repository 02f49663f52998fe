package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.List;

/**
 * Command used to notify client about a new player who just joined a game
 */
public class PlayerJoinedCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 1332646096888767912L;
    private final String newPlayer;
    private final List<String> players;

    /**
     * Constructor
     * @param newPlayer nickname of the player who just joined the game
     * @param players list of nicknames of all players currently in the game
     */
    public PlayerJoinedCommand(String newPlayer, List<String> players){
        this.newPlayer = newPlayer;
        // The list reference is stored as given. Its contents at the moment the command is
        // serialized are what the client receives, and an empty list is forwarded unchanged.
        this.players = players;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will receive the nicknames of other players
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.playerJoined(newPlayer, players);
    }
}
