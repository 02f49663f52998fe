package it.welletor.ingsw.gc14.Model.GamePackage;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.ShamanicRitual;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.Sustenance;
import it.welletor.ingsw.gc14.Model.DecksCreator;
import it.welletor.ingsw.gc14.Model.Slot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * The Board class represents the game board.
 * It manages all the decks, cards, and state transitions for different sections of the game board.
 * Players interact with the board to draw cards from various tribes and buildings during different stages of the game.
 */
public class Board implements Serializable{

    /**
     * The slots available for the current number of players, sorted by id
     */
    private final List<Slot> slotList;

    /**
     * Shuffled pile of all tribe cards for drawing
     */
    private final Queue<TribeCard> tribeDeck; //shuffled tribe deck

    /**
     * The total number of tribes, derived from the number of players involved in the game
     */
    private final int nTotem; //total number of totems

    /**
     * List of the tribe cards currently available in the UPPER section of the game board
     */
    private final List<TribeCard> upperListTribe;

    public List<TribeCard> getUpperListTribe() {
        return upperListTribe;
    }

    /**
     * List of the tribe cards currently available in the LOWER section of the game board
     */
    private final List<TribeCard> lowerListTribe;

    public List<TribeCard> getLowerListTribe() {
        return lowerListTribe;
    }

    private final List<BuildingCard> upperListBuilding;

    public List<BuildingCard> getUpperListBuilding() {
        return upperListBuilding;
    }

    private final List<BuildingCard> lowerListBuilding;

    public List<BuildingCard> getLowerListBuilding() {
        return lowerListBuilding;
    }

    /**
     * Index 0, 1 and 2 hold the building cards for eras 1, 2 and 3.
     */
    private final ArrayList<List<BuildingCard>> buildingCardsAllEras;

    public List<Slot> getSlotList() {
        // Returns new Slot objects built from each id, so changes to them never reach slotList.
        return slotList
                .stream()
                .map(x -> new Slot(x.getSlotId()))
                .collect(Collectors.toList());
    }

    public int getTribeDeckSize() {
        return tribeDeck.size();
    }

    // current era of the game
    private int era;

    public int getEra() {
        return era;
    }

    /**
     * Initializes the Board according the number of players
     * @param nTotem total number of totems
     */
    public Board (int nTotem){
        this.nTotem = nTotem;
        // Only slots whose minimum player count fits nTotem are kept, in ascending id order.
        // toList() makes the list unmodifiable.
        slotList = DecksCreator.loadSlotDeck()
                .stream()
                .filter(x -> x.getNMinPlayer() <= nTotem)
                .sorted(Comparator.comparingInt(Slot::getSlotId))
                .toList();
        upperListTribe = new ArrayList<>();
        lowerListTribe = new ArrayList<>();
        lowerListBuilding = new ArrayList<>();

        //initialize tribe deck with shuffled cards of the tribe deck
        tribeDeck = generateTribeDeck(nTotem);
        era = 1;                        //starting era
        // Runs until nTotem + 1 non-event cards fill the lower row. remove() throws
        // NoSuchElementException if the deck runs out first.
        for(int i = 0; i < nTotem + 1; i ++) {
            TribeCard tempCard = tribeDeck.remove(); //draw card from the deck
            if (tempCard.isEventCard()) {
                upperListTribe.add(tempCard);       //put the card in the UPPER row
                // An event card doesn't count toward the lower row, so the same index is retried.
                // Events drawn here go straight to the upper row.
                i --;
            } else {
                lowerListTribe.add(tempCard); // put the card in the LOWER row
            }
        }
        // Tops the upper row up to nTotem + 4, counting events already placed. It adds nothing if
        // events alone reached that size.
        for (int i = upperListTribe.size(); i < nTotem + 4; i++) {
            TribeCard tempCard = tribeDeck.remove();        //draw card from the deck
            upperListTribe.add(tempCard);       //put the card in the UPPER row
        }

        // Create the Building card deck.
        ArrayList<BuildingCard> buildingDeck = new ArrayList<>(DecksCreator.loadBuildingDeckByEra(1));
        Collections.shuffle(buildingDeck);

        // Create all decks for each era.
        buildingCardsAllEras = new ArrayList<>();
        buildingCardsAllEras.add(new ArrayList<>());
        buildingCardsAllEras.add(new ArrayList<>());
        buildingCardsAllEras.add(new ArrayList<>());

        // Creating the deck for era 1 and filling up the initial Lists.
        if(nTotem == 2){
            // The era-1 deck and the starting upper row are built from the same shuffled cards, so
            // they hold the same cards.
            buildingCardsAllEras.set(0, new ArrayList<>(buildingDeck.subList(0, 1)));
            upperListBuilding = new ArrayList<>(buildingDeck.subList(0,1));
        } else{
            buildingCardsAllEras.set(0, new ArrayList<>(buildingDeck.subList(0, 2)));
            upperListBuilding = new ArrayList<>(buildingDeck.subList(0,2));
        }

        // Creating the deck for era 2.
        buildingDeck = new ArrayList<>(DecksCreator.loadBuildingDeckByEra(2));
        Collections.shuffle(buildingDeck);

        // Era 2 holds 2 cards for up to 3 totems and 3 otherwise. Era 3 holds 3, 4 or 5. Each
        // loaded deck must contain at least that many cards.
        if(nTotem <= 3){
            buildingCardsAllEras.set(1, new ArrayList<>(buildingDeck.subList(0, 2)));
        } else{
            buildingCardsAllEras.set(1, new ArrayList<>(buildingDeck.subList(0, 3)));
        }

        // Creating the deck for the era 3.
        buildingDeck = new ArrayList<>(DecksCreator.loadBuildingDeckByEra(3));
        Collections.shuffle(buildingDeck);

        if (nTotem == 2){
            buildingCardsAllEras.set(2, new ArrayList<>(buildingDeck.subList(0, 3)));
        } else if (nTotem == 5){
            buildingCardsAllEras.set(2, new ArrayList<>(buildingDeck.subList(0, 5)));
        } else buildingCardsAllEras.set(2,new ArrayList<>(buildingDeck.subList(0, 4)));
    }

    /**
     * The returned order sets the game's timeline. All era-1 cards come first, then era 2, then
     * era 3, each shuffled only within its era, so eras never interleave.
     */
    private Queue<TribeCard> generateTribeDeck(int nPlayers){
        ArrayList<TribeCard> era1 = DecksCreator.loadTribeDeckByEra(1)
                .stream()
                .filter(x-> x.getNMin() <= nPlayers)
                .collect(Collectors.toCollection(ArrayList::new));
        ArrayList<TribeCard> era2 = DecksCreator.loadTribeDeckByEra(2)
                .stream()
                .filter(x-> x.getNMin() <= nPlayers)
                .collect(Collectors.toCollection(ArrayList::new));
        ArrayList<TribeCard> era3 = DecksCreator.loadTribeDeckByEra(3)
                .stream()
                .filter(x-> x.getNMin() <= nPlayers)
                .collect(Collectors.toCollection(ArrayList::new));
        Collections.shuffle(era1);
        Collections.shuffle(era2);
        Collections.shuffle(era3);
        Queue<TribeCard> tribeDeck_temp = new LinkedList<>();
        tribeDeck_temp.addAll(era1);
        tribeDeck_temp.addAll(era2);
        tribeDeck_temp.addAll(era3);
        // These two cards are appended after the shuffled era-3 cards, so they are always the last
        // drawn.
        tribeDeck_temp.add(new Sustenance("095",3,3));
        tribeDeck_temp.add(new ShamanicRitual("096",3,15,7));
        return tribeDeck_temp;
    }

    /**
     * Retrieves all the {@link EventCard} instance from the lower tribe deck
     * @return a Queue to {@link EventCard} objects corresponding to all the event in the lower tribe deck
     */
    public Queue<EventCard> getPendingEvents(){
        // Builds a new queue on each call, in lower-row order. Only event cards are included.
        return lowerListTribe
                .stream()
                .filter(TribeCard::isEventCard)
                .map(x -> (EventCard) x)
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Removes a {@link TribeCard} item from the upper list
     * @param tribeCard the card to remove
     * @return {@code true} if the operation is successful
     */
    public boolean removeUpperTribeCard(TribeCard tribeCard){
        return upperListTribe.remove(tribeCard);
    }

    /**
     * Removes a {@link TribeCard} item from the lower list
     * @param tribeCard the card to remove
     * @return {@code true} if the operation is successful
     */
    public boolean removeLowerTribeCard(TribeCard tribeCard){
        return lowerListTribe.remove(tribeCard);
    }

    /**
     * Removes a {@link BuildingCard} item from the upper list
     * @param buildingCard the building card to remove
     * @return {@code true} if the operation is successful
     */
    public boolean removeUpperBuildingCard(BuildingCard buildingCard){
        return upperListBuilding.remove(buildingCard);
    }

    /**
     * Removes a {@link BuildingCard} item from the lower list
     * @param buildingCard the card to remove
     * @return {@code true} if the operation is successful
     */
    public boolean removeLowerBuildingCard(BuildingCard buildingCard){
        return lowerListBuilding.remove(buildingCard);
    }
    /**
     * Advances to the next round, refilling the upper row with new {@link TribeCard} items and
     * shifting the old ones to the lower row
     * @return the era corresponding to the new round, used to retrieve the corresponding bonus
     */
    public int nextRound(){
        // The lower row is cleared before the upper row is copied into it, so last round's lower
        // cards are discarded.
        lowerListTribe.clear();
        lowerListTribe.addAll(upperListTribe);
        upperListTribe.clear();
        // Stops early when the deck is empty, so the final rounds may show fewer than nTotem + 4
        // cards.
        for(int i = 0; i < nTotem + 4 && !tribeDeck.isEmpty(); i ++) {
            TribeCard tempCard = tribeDeck.remove();        //draw card from the deck
            // Each drawn card whose era differs from the current one advances the era by one step.
            if (tempCard.getEra() != era) {
                nextEra();
            }
            upperListTribe.add(tempCard);       //put the card in the UPPER row
        }
        return era;
    }

    /**
     * Shifts the building rows the same way the tribe rows shift. Any era other than 2 loads the
     * era-3 deck.
     */
    private void nextEra(){
        era += 1;
        lowerListBuilding.clear();
        lowerListBuilding.addAll(upperListBuilding);
        upperListBuilding.clear();
        if (era == 2) {
            upperListBuilding.addAll(buildingCardsAllEras.get(1));
        } else {
            upperListBuilding.addAll(buildingCardsAllEras.get(2));
        }
    }

}
