/*
 * Sends a request from a client, identified by UUID, that names a nickname; execute passes the
 * UUID and the nickname, in that order, to SocketServer.showShip.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for ShowShipCommand
 */
public class ShowShipCommand implements ClientServerCommand, Serializable {

    /**
     * Kept fixed so that both ends of the socket agree on this class's serialized form.
     */
    @Serial
    private static final long serialVersionUID = 3677875070287568823L;

    private final UUID clientId;
    private final String nickname;

    public ShowShipCommand(UUID clientId, String nickname) {
        this.clientId = clientId;
        this.nickname = nickname;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.showShip(this.clientId, this.nickname);
    }
}
