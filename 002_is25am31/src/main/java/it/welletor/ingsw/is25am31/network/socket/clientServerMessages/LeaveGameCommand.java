/*
 * Tells the server a client is leaving its game; the message holds the client's UUID, and execute
 * forwards it to SocketServer.leaveGame, propagating any exception thrown there.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for LeaveGameCommand
 */
public class LeaveGameCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -4776542624709680676L;

    private final UUID clientId;

    public LeaveGameCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.leaveGame(this.clientId);
    }
}
