/*
 * Requests a face-down component draw for a client; the message holds only that client's UUID, and
 * execute delegates to SocketServer.drawFaceDownComponent, letting any exception it throws
 * propagate to whoever calls execute.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for DrawFaceDownComponentCommand
 */
public class DrawFaceDownComponentCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -7171663444440261679L;

    private final UUID clientId;

    public DrawFaceDownComponentCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.drawFaceDownComponent(this.clientId);
    }
}
