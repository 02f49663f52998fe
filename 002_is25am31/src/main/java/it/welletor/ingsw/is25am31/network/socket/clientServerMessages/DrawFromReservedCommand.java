/*
 * Asks the server to draw from a client's reserved items at a given index; execute forwards the
 * index and the UUID to SocketServer.drawFromReserved.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for DrawFromReservedCommand
 */
public class DrawFromReservedCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 6305741701777472598L;

    private final UUID clientId;
    /**
     * No range check happens here; any int is sent as-is, so validating the index falls to the
     * server.
     */
    private final int index;

    public DrawFromReservedCommand(UUID clientId, int index) {
        this.clientId = clientId;
        this.index = index;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // index comes before clientId in this call, the opposite of the constructor.
        server.drawFromReserved(this.index, this.clientId);
    }
}
