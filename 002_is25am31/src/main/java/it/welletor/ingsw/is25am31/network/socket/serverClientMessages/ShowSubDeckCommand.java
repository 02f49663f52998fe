package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;
import java.util.List;

/**
 * Command used to ask client to visualize a subDeck of cards
 */
public class ShowSubDeckCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = 8488786102054638113L;
    /**
     * Each Card in the list is serialized. The client works on copies, so its changes never reach
     * the server's deck.
     */
    private final List<Card> subDeck;

    /**
     * Stores the list reference without copying it.
     */
    public ShowSubDeckCommand(List<Card> subDeck) {
        this.subDeck = subDeck;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the subDeck
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showSubDeck(subDeck);
    }
}
