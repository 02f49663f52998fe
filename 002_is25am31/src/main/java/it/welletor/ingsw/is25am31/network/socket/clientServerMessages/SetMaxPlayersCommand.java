/*
 * Sets the player limit for a client's game by forwarding the UUID and the count to
 * SocketServer.setMaxPlayers.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for SetMaxPlayersCommand
 */
public class SetMaxPlayersCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 8736579632397449567L;

    private final UUID clientId;
    private final int maxPlayers;

    /**
     * Takes maxPlayers before clientId, unlike the field order and the server call, so callers
     * must pass the count first.
     */
    public SetMaxPlayersCommand(int maxPlayers, UUID clientId) {
        this.clientId = clientId;
        this.maxPlayers = maxPlayers;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.setMaxPlayers(this.clientId, this.maxPlayers);
    }
}
