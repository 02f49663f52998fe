/*
 * Builds every card at construction by reading cards.json from the classpath with Jackson, which
 * uses the type names declared on Card to pick each subclass. getRandomCard draws cards without
 * repeats within a level range, and getTestFlightCards returns the cards flagged for test flights.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardFactory  {

     private final List<Card> allCards;
     private final Set<Card> usedCards;

     public CardFactory(){
         ObjectMapper objectMapper = new ObjectMapper();
         InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("cards.json");
         try {
             // Any read or parse failure is rethrown unchecked, so the factory cannot exist with a
             // partial card list.
             allCards = objectMapper.readValue(inputStream, new TypeReference<List<Card>>(){});
         } catch (IOException e) {
             throw new RuntimeException(e);
         }
         usedCards = new HashSet<>();
     }

     public Card getRandomCard(int level){
         int randomIndex;
         do{
             // Level 2 draws indices 20 to 39 and any other level draws 0 to 19; a random value of
             // 0.37 gives 7, or 27 for level 2. The loop retries until it finds a card not yet in
             // usedCards.
             randomIndex = (int) (Math.random() * 20);
             if(level==2)randomIndex += 20;
         }while(usedCards.contains(allCards.get(randomIndex)));
         usedCards.add(allCards.get(randomIndex));
         return allCards.get(randomIndex);
     }

     public List<Card> getTestFlightCards() {
         // Wrapped in an ArrayList because toList gives an unmodifiable list, so callers get a
         // list they can change.
         return new ArrayList<>(allCards.stream().filter(Card::isTestFlight).toList());
     }


}
