/*
 * Signals that a client is ending the assemble phase; the message carries only the client UUID,
 * and execute calls SocketServer.endAssemblePhase with it.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for EndAssemblePhaseCommand
 */
public class EndAssemblePhaseCommand implements ClientServerCommand, Serializable {

    /**
     * Changing this value makes messages from older builds fail to deserialize with
     * InvalidClassException.
     */
    @Serial
    private static final long serialVersionUID = -6371364322606264896L;

    private final UUID clientId;

    public EndAssemblePhaseCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.endAssemblePhase(this.clientId);
    }
}
