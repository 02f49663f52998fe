/*
 * Sends every notification, whether a network event or a model snapshot, to both the RMI server
 * and the TCP server, so clients on either transport get the same updates.
 */
package it.welletor.ingsw.gc14.Network;

import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.RMI.Server.RMIServer;
import it.welletor.ingsw.gc14.Network.TCP.Server.TCPServer;

public class CompositeClientBroadcaster {
    private final RMIServer rmiServer;
    private final TCPServer tcpServer;

    public CompositeClientBroadcaster(RMIServer rmiServer, TCPServer tcpServer) {
        this.rmiServer = rmiServer;
        this.tcpServer = tcpServer;
    }

    public void notifyAll(NetworkEvent event) {
        // RMI is notified first; if that call throws, the TCP server is not reached.
        rmiServer.notifyAll(event);
        tcpServer.notifyAll(event);
    }
    public void notifyAll(MiniModel model) {
        rmiServer.notifyAll(model);
        tcpServer.notifyAll(model);
    }
}
