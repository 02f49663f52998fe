/*
 * Sends an integer-to-integer position map to the client, which receives it through
 * updatePositions when the command executes.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.Map;

public class UpdatePositionsCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 3061629119167373280L;
    private final Map<Integer, Integer> positions;

    public UpdatePositionsCommand(Map<Integer, Integer> positions) {
        this.positions = positions;
    }

    /**
     * This override declares no checked exception, although the interface method allows one.
     */
    @Override
    public void execute(SocketClient client) {
        client.updatePositions(positions);
    }
}
