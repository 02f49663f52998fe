/*
 * Command with no payload. Executing it calls lockClient on the receiving client, and any
 * exception thrown there passes out of execute.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class LockClientCommand implements ServerClientCommand, Serializable{
    private static final long serialVersionUID = 6470070708586977984L;

    @Override
    public void execute(SocketClient client) throws Exception {
        client.lockClient();
    }
}
