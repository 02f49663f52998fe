/*
 * Delivers a UUID to the client, which receives it through setUUID when the command executes.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.UUID;

public class SetUuidCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -8500805264957488795L;
    /**
     * UUID implements Serializable, so it travels inside the command without any conversion.
     */
    private final UUID uuid;

    public SetUuidCommand(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.setUUID(uuid);
    }
}
