/*
 * Connection check from the server. Executing it calls the client's connectionTest method, and it
 * carries no data beyond its own class.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class PingCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 8221217145251676953L;

    @Override
    public void execute(SocketClient client) throws Exception {
        client.connectionTest();
    }
}
