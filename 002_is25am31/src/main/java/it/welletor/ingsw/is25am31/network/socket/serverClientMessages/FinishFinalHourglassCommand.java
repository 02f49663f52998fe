package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to notify client that final hourglass has finished
 */
public class FinishFinalHourglassCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -1588297607100353991L;

    /**
     * Method to execute the command
     * @param client SocketClient that will be notified
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        // The command carries no data. Its type is the whole message, so nothing but
        // finishFinalHourglass runs on the client.
        client.finishFinalHourglass();
    }
}
