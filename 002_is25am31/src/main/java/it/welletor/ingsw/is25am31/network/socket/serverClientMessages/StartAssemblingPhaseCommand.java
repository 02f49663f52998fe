/*
 * Starts the assembling phase on the client. On execution, the stored player list and level go to
 * startAssemblingPhase.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.List;

public class StartAssemblingPhaseCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -4423501256019095661L;
    /**
     * Players are serialized with their whole object graph, so after deserialization the client
     * holds its own copies, not shared references.
     */
    private final List<Player> players;
    private final int level;

    public StartAssemblingPhaseCommand(List<Player> players, int level) {
        this.players = players;
        this.level = level;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.startAssemblingPhase(players, level);
    }
}
