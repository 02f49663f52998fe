/*
 * Asks the server to place a client's rocket at a given position; the int position and the client
 * UUID are sent as-is, and execute forwards them to SocketServer.placeRocket.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for PlaceRocketCommand
 */
public class PlaceRocketCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 8500593663809898805L;

    private final UUID clientId;
    /**
     * Not range-checked here; the server decides which positions are valid.
     */
    private final int position;

    public PlaceRocketCommand(UUID clientId, int position) {
        this.clientId = clientId;
        this.position = position;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.placeRocket(this.clientId, this.position);
    }
}
