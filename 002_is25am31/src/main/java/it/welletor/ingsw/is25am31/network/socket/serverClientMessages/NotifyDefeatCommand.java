package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to notify client about its defeat state
 */
public class NotifyDefeatCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -7366470740452671466L;
    /**
     * Forwarded without validation, so the sender and the client must agree on the set of values.
     */
    private final int loseType;

    /**
     * Constructor
     * @param loseType type of defeat
     */
    public NotifyDefeatCommand(int loseType){
        this.loseType = loseType;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will be notified
     */
    @Override
    public void execute(SocketClient client) {
        // execute declares no exception, so notifyDefeat throws no checked exception here.
        client.notifyDefeat(loseType);
    }
}
