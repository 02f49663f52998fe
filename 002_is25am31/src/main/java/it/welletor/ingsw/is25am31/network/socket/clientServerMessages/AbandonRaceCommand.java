/*
 * Carries a client's request to abandon the race over the socket; once the server deserializes it,
 * execute hands the sender's UUID to SocketServer.abandonRace.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for AbandonRaceCommand
 */
public class AbandonRaceCommand implements ClientServerCommand, Serializable {

    /**
     * Must match the value in the receiving side's copy of this class, or deserializing the
     * message fails.
     */
    @Serial
    private static final long serialVersionUID = -890568427532151364L;

    private final UUID clientId;

    public AbandonRaceCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.abandonRace(this.clientId);
    }
}
