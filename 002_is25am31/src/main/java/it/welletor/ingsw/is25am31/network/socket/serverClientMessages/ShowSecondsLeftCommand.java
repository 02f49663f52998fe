/*
 * Carries two integers, count and secondsLeft, and forwards them in that order to the client's
 * showSecondsLeft.
 */
package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

public class ShowSecondsLeftCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 7328243863998721114L;
    private final int count;
    private final int secondsLeft;

    public ShowSecondsLeftCommand(int count, int secondsLeft) {
        this.count = count;
        this.secondsLeft = secondsLeft;
    }

    @Override
    public void execute(SocketClient client) throws Exception {
        // Both arguments are ints, so swapping them would still compile; keep this order.
        client.showSecondsLeft(count, secondsLeft);
    }
}
