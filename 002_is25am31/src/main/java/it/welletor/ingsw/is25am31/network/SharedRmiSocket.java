/*
 * Starts the RMI server and the socket server on two separate threads. Both share one
 * ControllerManager, so clients of either transport reach the same controllers.
 */
package it.welletor.ingsw.is25am31.network;

import it.welletor.ingsw.is25am31.controller.ControllerManager;
import it.welletor.ingsw.is25am31.network.rmi.server.RmiServer;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

public class SharedRmiSocket {
    public static void start() {

        ControllerManager controllerManager = new ControllerManager();

        new Thread(() -> {
            try {
                RmiServer.bind(controllerManager);
            } catch (Exception e) {
                // A failure is rethrown inside its own thread, so it does not reach start's caller
                // or stop the other server.
                throw new RuntimeException(e);
            }
        }).start();

        new Thread(() -> {
            try {
                SocketServer.start(controllerManager);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

}
