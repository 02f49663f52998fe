package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to notify client about the result of the round
 */
public class RoundResultCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 1619013438581375038L;
    /**
     * A primitive boolean, so the result is always won or not won. There is no third outcome and
     * no null.
     */
    private final boolean roundWon;

    /**
     * Constructor
     * @param roundWon true if the player won the round, false otherwise
     */
    public RoundResultCommand(boolean roundWon){
        this.roundWon = roundWon;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will be notified
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.roundResult(roundWon);
    }
}
