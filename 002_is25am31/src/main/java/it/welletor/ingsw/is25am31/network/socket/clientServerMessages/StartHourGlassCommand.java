/*
 * Asks the server to start the hourglass for a client; execute calls SocketServer.startHourGlass
 * with the stored UUID, and any exception it throws reaches the code running execute.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for StartHourGlassCommand
 */
public class StartHourGlassCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 6667532346189561193L;

    private final UUID clientId;

    public StartHourGlassCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.startHourGlass(this.clientId);
    }
}
