/*
 * Asks the server to add a client to an existing game identified by an int; execute passes the
 * UUID and the game number to SocketServer.joinGame.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for JoinGameCommand
 */
public class JoinGameCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 7604293774551134092L;

    private final int game;
    private final UUID clientId;

    public JoinGameCommand(int game, UUID clientId) {
        this.game = game;
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        // The server call takes clientId first, the reverse of the constructor's (game, clientId)
        // order.
        server.joinGame(this.clientId, this.game);
    }
}
