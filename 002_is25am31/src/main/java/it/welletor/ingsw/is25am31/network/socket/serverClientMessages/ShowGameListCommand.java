/*
 * Sends a list of integers to the client, which receives it through showGameList when the command
 * executes.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.List;

public class ShowGameListCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -6147901704800015398L;
    /**
     * The list is passed on exactly as given, even when it is empty, because nothing here checks
     * it.
     */
    private final List<Integer> gameList;

    public ShowGameListCommand(List<Integer> gameList) {
        this.gameList = gameList;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.showGameList(gameList);
    }
}
