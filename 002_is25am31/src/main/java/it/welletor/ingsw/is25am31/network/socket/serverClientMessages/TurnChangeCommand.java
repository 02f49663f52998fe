/*
 * Forwards a turn change to the client's turnChange. It carries the isMyTurn flag, an int turn
 * type and an int current player.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class TurnChangeCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -124660684078719250L;
    private final boolean isMyTurn;
    private final int turnType;
    private final int currentPlayer;

    public TurnChangeCommand(boolean isMyTurn, int turnType, int currentPlayer) {
        this.isMyTurn = isMyTurn;
        this.turnType = turnType;
        this.currentPlayer = currentPlayer;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        // turnType and currentPlayer are both ints, so their order must match the parameters of
        // turnChange.
        client.turnChange(isMyTurn, turnType, currentPlayer);
    }
}
