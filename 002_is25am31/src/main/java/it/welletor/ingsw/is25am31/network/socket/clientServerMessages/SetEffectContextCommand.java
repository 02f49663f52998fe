/*
 * Carries a String-to-Object effect context map with the client UUID; execute hands both,
 * unchanged, to SocketServer.setEffectContext.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for SetEffectContextCommand
 */
public class SetEffectContextCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 7879677002623581439L;

    private final UUID clientId;
    /**
     * The concrete map and each of its values travel through Java serialization, so a
     * non-serializable entry makes writing the message throw NotSerializableException.
     */
    private final Map<String, Object> context;

    public SetEffectContextCommand(UUID clientId, Map<String, Object> context) {
        this.clientId = clientId;
        this.context = context;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.setEffectContext(this.clientId, this.context);
    }
}
