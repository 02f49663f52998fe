/*
 * Checks the card data through DecksCreator's static loaders and through a Board played from its
 * first round until its tribe deck is empty, for each count from 2 to 5 players. The tests share
 * no fields; each one loads or builds what it checks.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.DecksCreator;
import it.welletor.ingsw.gc14.Model.GamePackage.Board;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The card files as DecksCreator and Board read them. */
class CardDataTest {

    /**
     * Loads the three era decks, checks each card on its own (era, id range, unique id, event
     * rules), then counts the cards playable at each player count.
     */
    @Test
    void tribeDecksFitEveryPlayerCount() {
        Set<String> ids = new HashSet<>();
        List<List<TribeCard>> eras = new ArrayList<>();
        // Row era-1 holds the inclusive id bounds for that era. The three ranges do not overlap,
        // and the set below catches repeats within an era.
        int[][] idRange = {{1, 29}, {30, 57}, {58, 94}};
        for (int era = 1; era <= 3; era++) {
            List<TribeCard> deck = DecksCreator.loadTribeDeckByEra(era);
            eras.add(deck);
            for (TribeCard c : deck) {
                assertEquals(era, c.getEra());
                int id = Integer.parseInt(c.getIdIMG());
                assertTrue(id >= idRange[era - 1][0] && id <= idRange[era - 1][1], c.getIdIMG());
                // Set.add returns false for an id already seen, in this era or an earlier one, so
                // any repeat fails here with the id in the message.
                assertTrue(ids.add(c.getIdIMG()), "duplicate id " + c.getIdIMG());
                // An event card must have nMin 0, so it stays in the deck at every player count.
                if (c.isEventCard()) assertEquals(0, c.getNMin());
            }
        }
        for (int n = 2; n <= 5; n++) {
            // The lambda below needs an effectively final copy of the loop variable.
            int players = n;
            long total = eras.stream().flatMap(List::stream).filter(c -> c.getNMin() <= players).count();
            // Cards with nMin at most n, over all eras, must number 11n + 39: for example 61 for 2
            // players and 94 for 5.
            assertEquals(11L * n + 39, total, "cards for " + n + " players");
            // Era 1 alone must hold at least 2n + 5 such cards: 9 for 2 players, 15 for 5.
            assertTrue(eras.get(0).stream().filter(c -> c.getNMin() <= players).count() >= 2L * n + 5);
        }
    }

    /**
     * Every building's image id is 97 plus its effect id, padded to three digits, so effect 0
     * gives "097" and effect 13 gives "110".
     */
    @Test
    void buildingDeckHoldsOneCardPerEffectAndEnoughPerEra() {
        List<BuildingCard> all = DecksCreator.loadBuildingDeck("/Cards/buildingCards.json");
        assertEquals(14, all.size());
        for (BuildingCard b : all) {
            assertEquals(String.format("%03d", 97 + b.getEffectId()), b.getIdIMG());
            assertNotNull(b.getEffectType());
        }
        // Each era deck must hold a minimum: 2 in era 1, 3 in era 2 and 5 in era 3.
        assertTrue(DecksCreator.loadBuildingDeckByEra(1).size() >= 2);
        assertTrue(DecksCreator.loadBuildingDeckByEra(2).size() >= 3);
        assertTrue(DecksCreator.loadBuildingDeckByEra(3).size() >= 5);
    }

    /**
     * For each player count, calls nextRound until the tribe deck is empty, counting rounds from
     * 1. At each era change, the era must rise by exactly one, the upper buildings from before
     * that call must now be the lower ones, and every upper building must belong to the new era.
     */
    @Test
    void boardMovesThroughTheErasAndShiftsTheBuildings() {
        for (int n = 2; n <= 5; n++) {
            Board board = new Board(n);
            // A new board lays out n + 1 lower tribe cards, and none of them is an event.
            assertEquals(n + 1, board.getLowerListTribe().size());
            assertTrue(board.getLowerListTribe().stream().noneMatch(TribeCard::isEventCard));
            int rounds = 1;
            List<BuildingCard> upperBefore = new ArrayList<>(board.getUpperListBuilding());
            int era = 1;
            while (board.getTribeDeckSize() > 0) {
                int newEra = board.nextRound();
                rounds++;
                if (newEra != era) {
                    assertEquals(era + 1, newEra);
                    assertEquals(upperBefore, board.getLowerListBuilding());
                    int eraNow = newEra;
                    assertTrue(board.getUpperListBuilding().stream().allMatch(b -> b.getEra() == eraNow));
                    era = newEra;
                }
                // The snapshot is refreshed after every round, so an era change is compared
                // against the upper list from just before that nextRound call.
                upperBefore = new ArrayList<>(board.getUpperListBuilding());
            }
            assertEquals(3, era);
            // The deck must end in era 3 after exactly 10 rounds, leaving n + 4 upper tribe cards
            // that include "096".
            assertEquals(10, rounds, "the deck lasts exactly 10 rounds for " + n + " players");
            assertEquals(n + 4, board.getUpperListTribe().size());
            assertTrue(board.getUpperListTribe().stream().anyMatch(c -> c.getIdIMG().equals("096")));
        }
    }
}
