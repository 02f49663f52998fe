/*
 * Sends a game level number to the client. The client applies it through setGameLevel when the
 * command executes.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class SetGameLevelCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 3883498588891235550L;
    private final int level;

    public SetGameLevelCommand(int level) {
        this.level = level;
    }

    /**
     * This override declares no checked exception, which narrows the interface's throws clause.
     */
    @Override
    public void execute(SocketClient client) {
        client.setGameLevel(level);
    }
}
