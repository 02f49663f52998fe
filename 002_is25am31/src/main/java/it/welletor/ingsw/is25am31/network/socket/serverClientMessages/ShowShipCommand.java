package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to ask client to visualize its ship
 */
public class ShowShipCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -4342556605317606202L;
    /**
     * Ship is serialized with its whole object graph, so every object reachable from it must be
     * serializable too.
     */
    private final Ship ship;

    /**
     * Constructor
     * @param ship ship to display
     */
    public ShowShipCommand(Ship ship){
        this.ship = ship;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the ship
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showShip(ship);
    }
}
