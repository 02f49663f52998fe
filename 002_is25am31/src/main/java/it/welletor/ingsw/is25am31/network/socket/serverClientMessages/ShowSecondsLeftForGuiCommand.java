package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to ask client to visualize seconds left before end of hourglass
 */
public class ShowSecondsLeftForGuiCommand implements ServerClientCommand, Serializable {
    /**
     * Holds the same two ints as ShowSecondsLeftCommand; only the client method differs. Choosing
     * the wrong command type sends the countdown to the other handler.
     */
    private static final long serialVersionUID = 7813132257398171383L;
    private final int count;
    private final int secondsLeft;

    /**
     * Constructor
     * @param count hourglass number
     * @param secondsLeft seconds left before end of hourglass
     */
    public ShowSecondsLeftForGuiCommand(int count, int secondsLeft){
        // Both parameters are int, so a swapped call still compiles. Keep count first.
        this.count = count;
        this.secondsLeft = secondsLeft;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the seconds left before end of hourglass
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showSecondsLeftForGui(count, secondsLeft);
    }
}
