/*
 * Asks the server to remove the component at grid position (x, y) for a client; execute calls
 * SocketServer.removeComponent with the UUID first.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for RemoveComponentCommand
 */
public class RemoveComponentCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 3049206584713440750L;

    private final int x;
    private final int y;
    private final UUID clientId;

    public RemoveComponentCommand(int x, int y, UUID clientId) {
        this.x = x;
        this.y = y;
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // The constructor order is (x, y, clientId), but the server method expects (clientId, x,
        // y).
        server.removeComponent(this.clientId, this.x, this.y);
    }
}
