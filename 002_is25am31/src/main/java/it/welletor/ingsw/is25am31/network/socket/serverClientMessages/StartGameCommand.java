/*
 * Notice with no payload that calls the client's startGame method when executed. Its execute
 * declares no checked exception.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class StartGameCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 8944185830975764952L;

    @Override
    public void execute(SocketClient client) {
        client.startGame();
    }
}
