package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to send an exception from server to client
 */
public class ExceptionCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -2461843006443272077L;
    private final Exception exception;

    /**
     * Constructor
     * @param exception exception to be thrown
     */
    public ExceptionCommand(Exception exception) {
        this.exception = exception;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will throw the exception
     * @throws Exception contained in this command
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        // Rethrows the server-side exception on the client, with the stack trace it had when
        // serialized. A null exception makes this throw NullPointerException instead.
        throw exception;
    }
}
