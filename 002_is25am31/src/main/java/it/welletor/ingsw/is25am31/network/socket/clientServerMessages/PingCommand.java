/*
 * Ping message that identifies its sender by UUID; execute calls SocketServer.ping and maps any
 * failure to PingErrorException.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.customerrors.PingErrorException;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for PingCommand
 */
public class PingCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -295265457334603547L;

    private final UUID clientId;

    public PingCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // Every exception from ping, checked or not, becomes PingErrorException("Connection
        // error") without the original as its cause, which gives callers a single exception type
        // to test for.
        try {
            server.ping(this.clientId);
        } catch (Exception e) {
            throw new PingErrorException("Connection error");
        }
    }
}
