/*
 * Carries no nickname value. Executing it only calls the client's no-argument setNickname method,
 * and exceptions from that call pass out of execute.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class SetNicknameCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 8662456334018407863L;

    @Override
    public void execute(SocketClient client) throws Exception {
        client.setNickname();
    }
}
