/*
 * Forwards a client's increment request to SocketServer.increment and turns any failure into a
 * PingErrorException, the same exception type PingCommand raises.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.customerrors.PingErrorException;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for IncrementCommand
 */
public class IncrementCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -895265157334903549L;

    private final UUID clientId;

    public IncrementCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // Catching Exception wraps every failure, checked or unchecked, in a PingErrorException
        // with the fixed text "Connection error"; the original exception is not attached as its
        // cause.
        try {
            server.increment(this.clientId);
        } catch (Exception e) {
            throw new PingErrorException("Connection error");
        }
    }
}
