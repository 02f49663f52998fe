/*
 * Sends one dice result from server to client. On execution, the stored int is passed unchanged to
 * the client's diceResult handler, and any exception from that call passes out of execute.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class DiceResultCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 6620001142311162991L;
    private final int diceResult;

    public DiceResultCommand(int diceResult) {
        this.diceResult = diceResult;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        client.diceResult(diceResult);
    }
}
