/*
 * Type shared by the server-to-client commands. Each implementation applies its payload to a
 * SocketClient in execute.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public interface ServerClientCommand extends Serializable {
    void execute(SocketClient client) throws Exception;
}
