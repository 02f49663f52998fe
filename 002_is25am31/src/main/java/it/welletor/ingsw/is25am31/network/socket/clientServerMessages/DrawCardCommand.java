/*
 * Asks the server to draw a card for one client; execute runs on the server after deserialization
 * and forwards the stored UUID to SocketServer.drawCard.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for DrawCardCommand
 */
public class DrawCardCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 3339892809258773333L;

    /**
     * Identifies the sender, so the server knows whose action this is.
     */
    private final UUID clientId;

    public DrawCardCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.drawCard(this.clientId);
    }
}
