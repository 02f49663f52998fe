/*
 * Requests one sub-deck by index for a client; execute is void and carries no reply, it only calls
 * SocketServer.getSubDeck with the UUID and the index in the constructor's order.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for GetSubDeckCommand
 */
public class GetSubDeckCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 4974584416955191797L;

    private final UUID clientId;
    /**
     * Sent unchecked, so any int, negative values included, reaches the server.
     */
    private final int index;

    public GetSubDeckCommand(UUID clientId, int index) {
        this.clientId = clientId;
        this.index = index;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.getSubDeck(this.clientId, this.index);
    }
}
