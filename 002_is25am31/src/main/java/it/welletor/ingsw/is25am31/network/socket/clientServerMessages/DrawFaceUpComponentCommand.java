/*
 * Requests drawing one face-up component, chosen by its integer id, for a client; execute
 * delegates to SocketServer.drawFaceUpComponent.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for DrawFaceUpComponentCommand
 */
public class DrawFaceUpComponentCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -2871100334587987718L;

    private final UUID clientId;
    private final int id;

    public DrawFaceUpComponentCommand(UUID clientId, int id) {
        this.clientId = clientId;
        this.id = id;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // The server method takes id first, the reverse of the constructor's parameter order; keep
        // the two in step when changing either signature.
        server.drawFaceUpComponent(this.id, this.clientId);
    }
}
