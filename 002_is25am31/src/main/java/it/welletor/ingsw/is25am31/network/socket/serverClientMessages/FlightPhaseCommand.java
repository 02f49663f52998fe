/*
 * Starts the flight phase on the client. On execution, the stored ship and integer position map
 * are passed to startFlightPhase.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.Map;

public class FlightPhaseCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 1687957447296780561L;
    private final Ship ship;
    /**
     * The constructor stores the reference it receives. Changes to the map made before the command
     * is serialized show up in what the client gets.
     */
    private final Map<Integer, Integer> positions;

    public FlightPhaseCommand(Ship ship, Map<Integer, Integer> positions) {
        this.ship = ship;
        this.positions = positions;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.startFlightPhase(ship, positions);
    }
}
