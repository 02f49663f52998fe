package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.List;

/**
 * Command used to ask client to visualize the list of face-up components
 */
public class ShowFaceUpComponentListCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -3414160073414988632L;
    /**
     * The list and each Component in it must be serializable. An empty list is still sent and
     * reaches showFaceUpComponentList as is.
     */
    private final List<Component> components;

    /**
     * Constructor
     * @param components list of face-up components
     */
    public ShowFaceUpComponentListCommand(List<Component> components){
        this.components = components;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the list of face-up components
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showFaceUpComponentList(components);
    }
}
