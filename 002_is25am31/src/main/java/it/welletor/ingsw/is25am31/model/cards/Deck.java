/*
 * Builds the adventure deck for a level. Level 2 makes four sub-decks of three random cards each,
 * two of level 2 and one of level 1, and they must be merged before any draw. Any other level
 * shuffles the test-flight cards straight into the draw pile.
 */
package it.welletor.ingsw.is25am31.model.cards;

import it.welletor.ingsw.is25am31.customerrors.NoCardsLeftException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Deck {
    /**
     * For level 2 this stays null until mergeSubDecks runs, so drawCard throws before then.
     */
    private List<Card> deck;
    private List<List<Card>> subDecks;

    public Deck(int level) {
        CardFactory cf = new CardFactory();
        if (level == 2) {
            subDecks = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                List<Card> cards = new ArrayList<>();
                for (int j = 0; j < 2; j++) {
                    cards.add(cf.getRandomCard(2));
                }
                cards.add(cf.getRandomCard(1));
                subDecks.add(cards);
            }
        } else {
            deck = cf.getTestFlightCards();
            Collections.shuffle(deck);
        }
    }

    /**
     * Each call rebuilds and reshuffles the pile from all the sub-decks.
     */
    public void mergeSubDecks() {
        if (subDecks == null)
            throw new RuntimeException("Cannot merge sub decks in test flight mode");
        deck = new ArrayList<>();
        for (List<Card> cards : subDecks)
            deck.addAll(cards);
        Collections.shuffle(deck);
    }

    public Card drawCard() throws NoCardsLeftException {
        if(deck == null)
            throw new RuntimeException("Deck not initialized");
        if (deck.isEmpty())
            throw new NoCardsLeftException("There are no cards left to draw");
        // Draws from the front of the shuffled list.
        return deck.removeFirst();
    }

    public List<Card> getSubDeck(int index) {
        // Valid indices are 0 to 3, and only for level 2.
        return subDecks.get(index);
    }

    public boolean isEmpty() {
        return deck.isEmpty();
    }
}
