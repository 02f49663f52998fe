/*
 * Carries a String-to-Object context map for a card, together with the client UUID; execute passes
 * both unchanged to SocketServer.setCardContext.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for SetCardContextCommand
 */
public class SetCardContextCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 6915526469918375842L;

    private final UUID clientId;
    /**
     * The map and every value in it are serialized with the message, so at runtime all of them
     * must be serializable, or sending fails with NotSerializableException.
     */
    private final Map<String, Object> context;

    public SetCardContextCommand(UUID clientId, Map<String, Object> context) {
        this.clientId = clientId;
        this.context = context;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.setCardContext(this.clientId, this.context);
    }
}
