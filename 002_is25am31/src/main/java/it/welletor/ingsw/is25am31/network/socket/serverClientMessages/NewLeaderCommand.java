package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to notify client whether he is the new leader of the game
 */
public class NewLeaderCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -4492004479238810013L;
    /**
     * A primitive boolean, so the flag always has a value on the client.
     */
    private final boolean isNewLeader;

    /**
     * Constructor
     * @param isNewLeader true if player is the new leader, false otherwise
     */
    public NewLeaderCommand(boolean isNewLeader){
        this.isNewLeader = isNewLeader;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will be notified
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        // The flag is forwarded unchanged, so false reaches newLeader just as true does.
        client.newLeader(isNewLeader);
    }
}
