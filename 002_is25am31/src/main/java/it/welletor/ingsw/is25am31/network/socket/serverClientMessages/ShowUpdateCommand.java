package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Delivers an UpdateMessage to the client. UpdateMessage must be serializable, or sending this
 * command fails.
 */
public class ShowUpdateCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -8491037160947930527L;
    private final UpdateMessage updateMessage;

    /**
     * Constructor
     * @param updateMessage UpdateMessage to display
     */
    public ShowUpdateCommand(UpdateMessage updateMessage){
        this.updateMessage = updateMessage;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will receive the UpdateMessage
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        // Any exception thrown by showUpdate propagates to the caller of execute.
        client.showUpdate(updateMessage);
    }
}
