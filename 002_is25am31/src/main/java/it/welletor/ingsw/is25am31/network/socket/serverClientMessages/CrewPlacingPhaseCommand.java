/*
 * Gives the client a ship and an integer-to-integer position map. When execute runs, the client
 * starts crew placing through crewPlacingPhase with both.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.Map;

public class CrewPlacingPhaseCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -1942592928231940305L;
    private final Ship ship;
    /**
     * The constructor stores this reference, and the map is serialized together with the command.
     * Its keys and values must therefore be serializable when the command is written.
     */
    private final Map<Integer, Integer> positions;

    public CrewPlacingPhaseCommand(Ship ship, Map<Integer, Integer> positions) {
        this.ship = ship;
        this.positions = positions;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.crewPlacingPhase(ship, positions);
    }
}
