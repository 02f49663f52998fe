/*
 * Sets the level of a client's game; the int is sent without validation, and execute forwards the
 * UUID and the level to SocketServer.setGameLevel.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for SetGameLevelCommand
 */
public class SetGameLevelCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 2058257769059946982L;

    private final UUID clientId;
    /**
     * Any int is accepted here, so rejecting unsupported levels is left to the server.
     */
    private final int level;

    public SetGameLevelCommand(UUID clientId, int level) {
        this.clientId = clientId;
        this.level = level;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.setGameLevel(this.clientId, this.level);
    }
}
