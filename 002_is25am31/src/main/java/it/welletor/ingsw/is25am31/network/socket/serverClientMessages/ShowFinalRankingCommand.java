/*
 * Sends the final ranking, a map from Player objects to integers, to the client. On execution it
 * is handed to showFinalRanking.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.Map;

public class ShowFinalRankingCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 452244747906505121L;
    /**
     * The Player keys are serialized along with the map, so Player must be serializable.
     */
    private final Map<Player, Integer> ranking;

    public ShowFinalRankingCommand(Map<Player, Integer> ranking) {
        this.ranking = ranking;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.showFinalRanking(ranking);
    }
}
