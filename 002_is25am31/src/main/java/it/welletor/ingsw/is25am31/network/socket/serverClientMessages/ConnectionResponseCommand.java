/*
 * Carries a ConnectionResponse from server to client. When the client runs execute, the response
 * goes to the SocketClient's connectionResponse method.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class ConnectionResponseCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -969522664046539118L;
    private final ConnectionResponse connectionResponse;

    public ConnectionResponseCommand(ConnectionResponse connectionResponse) {
        this.connectionResponse = connectionResponse;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        // An exception thrown by the client handler passes out of execute, as the interface
        // declaration allows.
        client.connectionResponse(connectionResponse);
    }
}
