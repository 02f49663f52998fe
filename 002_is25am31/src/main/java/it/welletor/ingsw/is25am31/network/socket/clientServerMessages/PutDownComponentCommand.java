/*
 * Sends a component that a client is putting down to the server; execute calls
 * SocketServer.putDownComponent with the component first and the client UUID second.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for PutDownComponentCommand
 */
public class PutDownComponentCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -1949528516955434788L;

    private final UUID clientId;
    /**
     * Serialized with the message, so Component must be serializable, or sending throws
     * NotSerializableException.
     */
    private final Component component;

    public PutDownComponentCommand(UUID clientId, Component component) {
        this.clientId = clientId;
        this.component = component;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // The arguments are reversed relative to the constructor's (clientId, component) order.
        server.putDownComponent(this.component, this.clientId);
    }
}
