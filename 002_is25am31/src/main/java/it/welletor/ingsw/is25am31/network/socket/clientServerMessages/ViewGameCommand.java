/*
 * Asks the server for a view of the game for a client; execute is void, so this message only
 * triggers SocketServer.viewGame with the UUID and carries no reply.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for ViewGameCommand
 */
public class ViewGameCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 2362694628728542043L;

    private final UUID clientId;

    public ViewGameCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.viewGame(this.clientId);
    }
}
