/*
 * Signals that a client has finished the crew placing phase; after the socket layer deserializes
 * it, execute passes the client UUID to SocketServer.endCrewPlacingPhase.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for EndCrewPlacingPhaseCommand
 */
public class EndCrewPlacingPhaseCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -5495033015668341343L;

    /**
     * This is the only state sent; it tells the server which connected client is ending the phase.
     */
    private final UUID clientId;

    public EndCrewPlacingPhaseCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.endCrewPlacingPhase(this.clientId);
    }
}
