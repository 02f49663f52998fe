package it.welletor.ingsw.is25am31.network.socket.serverClientMessages;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;

import java.io.Serializable;

/**
 * Command used to ask client to visualize a card
 */
public class ShowCardCommand implements ServerClientCommand, Serializable {
    private static final long serialVersionUID = -1170472466704490241L;
    /**
     * Card must be serializable along with everything it references, otherwise writing the command
     * fails with NotSerializableException.
     */
    private final Card card;

    /**
     * Constructor
     * @param card card to display
     */
    public ShowCardCommand(Card card){
        // Stored by reference, so the card's state when serialized is what the client shows.
        this.card = card;
    }

    /**
     * Method to execute the command
     * @param client SocketClient that will display the card
     * @throws Exception contained in this command super class
     */
    @Override
    public void execute(SocketClient client) throws Exception {
        client.showCard(card);
    }
}
