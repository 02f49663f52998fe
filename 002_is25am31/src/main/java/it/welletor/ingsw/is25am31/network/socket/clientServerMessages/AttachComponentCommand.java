/*
 * Serializable request to attach a component at grid coordinates (x, y) for the sending client;
 * the server deserializes it and execute passes the four stored values to
 * SocketServer.attachComponent in the constructor's order.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for AttachComponentCommand
 */
public class AttachComponentCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 3049206584713440749L;

    /**
     * Serialized along with the command, so Component and everything it references must be
     * serializable, or writing the message throws NotSerializableException.
     */
    private final Component component;
    private final int x;
    private final int y;
    private final UUID clientId;

    public AttachComponentCommand(Component component, int x, int y, UUID clientId) {
        this.component = component;
        this.x = x;
        this.y = y;
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.attachComponent(this.component, this.x, this.y, this.clientId);
    }
}
