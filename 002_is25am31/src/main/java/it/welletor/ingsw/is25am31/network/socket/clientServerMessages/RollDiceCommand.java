/*
 * Asks the server to roll the dice for a client; execute produces no result, and the only payload
 * is the UUID passed to SocketServer.rollDice.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for RollDiceCommand
 */
public class RollDiceCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 4587213312626038011L;

    private final UUID clientId;

    public RollDiceCommand(UUID clientId) {
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.rollDice(this.clientId);
    }
}
