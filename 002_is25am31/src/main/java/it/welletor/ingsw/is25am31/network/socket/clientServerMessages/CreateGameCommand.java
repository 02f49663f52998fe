/*
 * Asks the server to create a new game for the sending client; the only payload is the client's
 * UUID, which execute passes to SocketServer.createGame.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for CreateGameCommand
 */
public class CreateGameCommand implements ClientServerCommand, Serializable {

    /**
     * Kept fixed so that client and server builds of this class stay compatible when
     * deserializing.
     */
    @Serial
    private static final long serialVersionUID = 3494687967949849324L;

    private final UUID clientId;

    public CreateGameCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.createGame(this.clientId);
    }

}
