package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to ask client to visualize a component
 */
public class ShowComponentCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -7921952187108419807L;
    /**
     * Component and every object it references must be serializable. The client gets a
     * deserialized copy, so changes made to that copy never reach the server.
     */
    private final Component component;

    /**
     * Constructor
     * @param component component to display
     */
    public ShowComponentCommand(Component component){
        this.component = component;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the component
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showComponent(component);
    }
}
