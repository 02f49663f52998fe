package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serializable;

/**
 * interface for all client-to-server messages
 * all messages in clientServerMessages implement this
 */
public interface ClientServerCommand extends Serializable {

    /**
     * executes the command on the server side
     * each command calls the appropriate method on SocketServer
     */
    void execute(SocketServer server) throws Exception;

}
