/*
 * Signal with no payload. Executing it only calls the client's effectResolution method, so the
 * command's arrival is the whole message.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class EffectResolutionCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -634564649394245049L;
    @Override
    public void execute(SocketClient client) {
        client.effectResolution();
    }
}
