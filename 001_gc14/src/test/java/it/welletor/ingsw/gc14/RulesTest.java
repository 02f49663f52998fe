/*
 * Exercises the model directly, with no network. Events are fired at hand-built player lists, and
 * buildings are bought and characters inserted to trigger their effects. Game.endGame is invoked
 * through reflection. The helper act plays one move for whichever player is current at any stage,
 * and the turn tests loop it around disconnections and reconnections. The last test round-trips a
 * game through SaveManager and calls ServerLauncher's private restoreGameIfSaved through
 * reflection.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building0;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building1;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building10;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building11;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building13;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building4;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building8;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Artist;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Builder;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Gatherer;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Hunter;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Inventor;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Shaman;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.CavePaintings;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.Hunt;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.ShamanicRitual;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.Sustenance;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.Orders.Order2;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Totems;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the jobs rest on: events, building effects, rounds, final scoring, save and restore. */
class RulesTest {

    /**
     * A fresh Player given the starting food.
     */
    private static Player player(String name, int food) {
        Player p = new Player(name);
        p.addFood(food);
        return p;
    }

    /**
     * Fires one Sustenance at three players. fed's 2 food must be used up exactly, with no
     * prestige lost. housed keeps 0 prestige with no food. hungry spends its 1 food on 4 hunters
     * and ends at -6 prestige.
     */
    @Test
    void sustenanceCountsGatherersAndBuilding1ThenChargesPrestige() {
        Player fed = player("fed", 2);
        for (int i = 0; i < 4; i++) fed.getArtists().add(new Artist(1));
        fed.getGatherers().add(new Gatherer(1));           // 5 characters, 3 discounted
        Player housed = player("housed", 0);
        housed.getArtists().add(new Artist(1));
        housed.getArtists().add(new Artist(1));
        // The Building1 for ARTIST is the only difference between housed and a player who cannot
        // feed its two artists.
        housed.getBuildingCards().add(new Building1(1, 3, 2, CharacterType.ARTIST));
        Player hungry = player("hungry", 1);
        for (int i = 0; i < 4; i++) hungry.getHunters().add(new Hunter(1, false));
        // Events receive a mutable ArrayList copy of the players.
        new Sustenance(1, 2).activateEvent(new ArrayList<>(List.of(fed, housed, hungry)));
        assertEquals(0, fed.getFoodValue());
        assertEquals(0, fed.getPrestigeValue());
        assertEquals(0, housed.getPrestigeValue());
        assertEquals(0, hungry.getFoodValue());
        assertEquals(-6, hungry.getPrestigeValue());
    }

    /**
     * Hunt must give the two hunters and the building 4 food and 6 prestige. CavePaintings must
     * then take 3 prestige from the player with one artist, and give 6 prestige and 3 food to the
     * player with three artists and a building.
     */
    @Test
    void huntAndCavePaintingsUseTheirBuildings() {
        Player hunter = player("h", 0);
        hunter.getHunters().add(new Hunter(1, false));
        hunter.getHunters().add(new Hunter(1, true));
        hunter.getBuildingCards().add(new BuildingCard(7, 2, 5, 3));
        new Hunt(1, 2).activateEvent(new ArrayList<>(List.of(hunter)));
        assertEquals(4, hunter.getFoodValue());
        assertEquals(6, hunter.getPrestigeValue());

        Player few = player("few", 0);
        few.getArtists().add(new Artist(1));
        Player many = player("many", 0);
        for (int i = 0; i < 3; i++) many.getArtists().add(new Artist(1));
        many.getBuildingCards().add(new BuildingCard(9, 2, 6, 5));
        new CavePaintings(2, 2, 3, 2).activateEvent(new ArrayList<>(List.of(few, many)));
        assertEquals(-3, few.getPrestigeValue());
        assertEquals(6, many.getPrestigeValue());
        assertEquals(3, many.getFoodValue());
    }

    /**
     * The first ritual has most and helped tied at the top, so each gets 5. shielded's building
     * keeps it at 0, and fewest loses 3.
     */
    @Test
    void shamanicRitualRewardsMostAndPunishesFewestIcons() {
        Player most = player("most", 0);
        most.getShamans().add(new Shaman(1, 3));
        most.getBuildingCards().add(new BuildingCard(6, 3, 7, 6));
        Player helped = player("helped", 0);
        helped.getBuildingCards().add(new BuildingCard(5, 2, 6, 4));   // 3 icons
        Player shielded = player("shielded", 0);
        shielded.getBuildingCards().add(new BuildingCard(2, 2, 5, 3));
        Player fewest = player("fewest", 0);
        new ShamanicRitual(1, 5, 3).activateEvent(new ArrayList<>(List.of(most, helped, shielded, fewest)));
        assertEquals(5, helped.getPrestigeValue());
        assertEquals(5, most.getPrestigeValue());   // tied, so no doubling
        assertEquals(0, shielded.getPrestigeValue());
        assertEquals(-3, fewest.getPrestigeValue());
        // The extra shaman breaks the tie. A second ritual then raises most from 5 to 15, which is
        // the 5-point reward doubled to 10.
        most.getShamans().add(new Shaman(1, 1));
        new ShamanicRitual(1, 5, 3).activateEvent(new ArrayList<>(List.of(most, helped)));
        assertEquals(15, most.getPrestigeValue());
    }

    /**
     * Prices here come to 4 + 5 = 9, less 1 each for the builder, so 20 food drops to 13.
     * Inserting the hunter completes the first set (+5, to 18), and the second icon-4 inventor
     * forms a pair (+3, to 21). The second purchase of the same set building is refused.
     */
    @Test
    void setAndInventorPairBuildingsPayOnlyForNewOnes() {
        Player p = player("p", 20);
        // Every type except HUNTER is inserted before any building is owned, so the later hunter
        // insert is the one that completes a set.
        for (CharacterType t : CharacterType.values()) if (t != CharacterType.HUNTER) insertOne(p, t);
        // This inventor is added to the list directly, not through insert, next to the icon-0
        // inventor that insertOne added.
        p.getInventors().add(new Inventor(1, 4));
        Building0 sets = new Building0("097", 1, 4, 2);
        Building4 pairs = new Building4("101", 2, 5, 4);
        assertTrue(sets.buy(p));
        assertTrue(pairs.buy(p));
        assertEquals(13, p.getFoodValue());                 // the builder takes 1 off each price
        new Hunter(1, false).insert(p);                      // first full set
        assertEquals(18, p.getFoodValue());
        new Inventor(1, 4).insert(p);                        // pair of icon 4, and no new set
        assertEquals(21, p.getFoodValue());
        assertFalse(sets.buy(p));
    }

    /**
     * Inserts one character of the given type through insert, so the player's building effects
     * react. Every CharacterType constant used here has its own case.
     */
    private static void insertOne(Player p, CharacterType t) {
        switch (t) {
            case ARTIST -> new Artist(1).insert(p);
            case BUILDER -> new Builder(1, 1, 1).insert(p);
            case GATHERER -> new Gatherer(1).insert(p);
            case SHAMAN -> new Shaman(1, 1).insert(p);
            case INVENTOR -> new Inventor(1, 0).insert(p);
            case HUNTER -> new Hunter(1, false).insert(p);
        }
    }

    /**
     * Sets up p with two builders, three inventors, three artists and four end-game buildings,
     * while q has only 1 prestige and 5 food. The private endGame is then invoked on a board with
     * both tribe lists emptied. p's total is 5 + 6 + 10 + 26 + 36 = 83.
     */
    @Test
    void finalScoringAddsCharactersBuildingsAndFinalEffects() throws Exception {
        Game game = new Game(2);
        Player p = new Player("p");
        Player q = new Player("q");
        game.addPlayer(p);
        game.addPlayer(q);
        p.getBuilders().add(new Builder(1, 1, 2));
        p.getBuilders().add(new Builder(1, 1, 3));
        p.getInventors().add(new Inventor(1, 0));
        p.getInventors().add(new Inventor(1, 0));
        p.getInventors().add(new Inventor(1, 1));
        for (int i = 0; i < 3; i++) p.getArtists().add(new Artist(1));
        p.getBuildingCards().add(new Building13(3, 12, 5));
        p.getBuildingCards().add(new Building8(3, 8, 7));
        p.getBuildingCards().add(new Building11(3, 8, 6, CharacterType.INVENTOR, 2));
        p.getBuildingCards().add(new Building10(3, 9, 8));
        q.addPrestige(1);
        q.addFood(5);
        game.getBoard().getUpperListTribe().clear();
        game.getBoard().getLowerListTribe().clear();
        // endGame is private, so it is looked up with getDeclaredMethod and opened with
        // setAccessible. Any failure comes back wrapped in an InvocationTargetException.
        Method endGame = Game.class.getDeclaredMethod("endGame");
        endGame.setAccessible(true);
        endGame.invoke(game);
        // builders 5, inventors 2 icons x 3, artists 10, buildings 26, then 25 + 5 + 6 from effects
        assertEquals(83, p.getPrestigeValue());
        assertEquals(GameStages.ENDED, game.getCurrentState().getGameStage());
        // The standing lists p, with 83 prestige, ahead of q.
        assertEquals(List.of(p, q), game.getPlayerStanding());
    }

    /** Plays the current player's turn: the first character it may take, else a skip. */
    private static void act(Game g) {
        // Each branch asserts that its move was accepted. In the slot stage it picks the first
        // null value in the slot map's iteration order. That scan has no bound, so a free slot
        // must exist.
        Player p = g.getCurrentState().getCurrentPlayer();
        switch (g.getCurrentState().getGameStage()) {
            case TOTEM_CHOICE -> assertTrue(g.totemChoice(p, g.getAvailableTotems().get(0)));
            case SLOT_CHOICE -> {
                int i = 0;
                while (new ArrayList<>(g.getSlotMap().values()).get(i) != null) i++;
                assertTrue(g.slotChoiceByIndex(p, i));
            }
            default -> {
                int lower = firstCharacter(g.getLowerListTribeCards());
                int upper = firstCharacter(g.getUpperListTribeCards());
                // In RES_ACTIONS a lower card is taken while nLower is above 0. Otherwise an upper
                // card is taken when the stage is not RES_ACTIONS, for example OPT_CARD_E, or when
                // nUpper is above 0. With no character card to take, the turn is skipped.
                boolean res = g.getCurrentState().getGameStage() == GameStages.RES_ACTIONS;
                if (res && g.getCurrentState().getNLower() > 0 && lower >= 0) assertTrue(g.drawLowerTribeCardByIndex(p, lower));
                else if ((!res || g.getCurrentState().getNUpper() > 0) && upper >= 0) assertTrue(g.drawUpperTribeCardByIndex(p, upper));
                else assertTrue(g.skipTurn(p));
            }
        }
    }

    /**
     * Returns the index of the first card that is not an event, or -1 when the list is empty or
     * holds only events.
     */
    private static int firstCharacter(List<TribeCard> cards) {
        for (int i = 0; i < cards.size(); i++) if (!cards.get(i).isEventCard()) return i;
        return -1;
    }

    /**
     * The game is played until OPT_CARD_E, which must come to a, the owner of the effect-12
     * building ("109"), in round 1. One more move must add a character and lead into round 2's
     * SLOT_CHOICE.
     */
    @Test
    void building12GivesAnExtraDrawAndTheOrderCardPaysBuilding3() {
        Game g = new Game(2);
        Player a = new Player("a");
        Player b = new Player("b");
        g.addPlayer(a);
        g.addPlayer(b);
        a.getBuildingCards().add(new BuildingCard("109", 12, 1, 4, 2));
        while (g.getCurrentState().getGameStage() != GameStages.OPT_CARD_E) act(g);
        assertEquals(a, g.getCurrentState().getCurrentPlayer());
        assertEquals(1, g.getCurrentState().getRound());
        int characters = a.getTotCharacters();
        act(g);
        assertEquals(characters + 1, a.getTotCharacters());
        assertEquals(GameStages.SLOT_CHOICE, g.getCurrentState().getGameStage());
        assertEquals(2, g.getCurrentState().getRound());

        // back into the order: the first gets 1 food plus 1 per effect-3 building, the last pays
        Player x = new Player("x");
        Player y = new Player("y");
        x.getBuildingCards().add(new BuildingCard("100", 3, 1, 3, 1));
        // After two pulls, pushing x and then y puts them back in that order. x, pushed first,
        // gets 1 food plus 1 for its effect-3 building, 2 in all. y, pushed last, pays 2 prestige,
        // and x is pulled first afterwards.
        Order2 order = new Order2(new ArrayList<>(List.of(x, y)));
        order.pull();
        order.pull();
        order.push(x);
        order.push(y);
        assertEquals(2, x.getFoodValue());
        assertEquals(-2, y.getPrestigeValue());
        assertEquals(x, order.pull());
    }

    /**
     * c takes slot 0 so that it acts first, then leaves. c must never be current until round 3.
     * After c reconnects, play continues until round 5, and c must still be in the order card's
     * list.
     */
    @Test
    void disconnectedPlayerIsSkippedAfterTheOptionalDraw() {
        Game g = new Game(3);
        Player a = new Player("a");
        Player b = new Player("b");
        Player c = new Player("c");
        g.addPlayer(a);
        g.addPlayer(b);
        g.addPlayer(c);
        a.getBuildingCards().add(new BuildingCard("109", 12, 1, 4, 2));
        while (g.getCurrentState().getGameStage() != GameStages.SLOT_CHOICE) act(g);
        // c takes the first slot, so c acts first and goes back first into the order
        while (g.getCurrentState().getGameStage() == GameStages.SLOT_CHOICE) {
            Player p = g.getCurrentState().getCurrentPlayer();
            // The others start their scan at index 1, so slot 0 stays free for c whether c chooses
            // before or after them.
            int i = p.equals(c) ? 0 : 1;
            while (!p.equals(c) && new ArrayList<>(g.getSlotMap().values()).get(i) != null) i++;
            assertTrue(g.slotChoiceByIndex(p, i));
        }
        assertEquals(c, g.getCurrentState().getCurrentPlayer());
        assertTrue(g.disconnectedPlayer(c));
        // 60 moves at most, so a stalled game fails on the round check instead of hanging.
        for (int i = 0; i < 60 && g.getCurrentState().getRound() < 3; i++) {
            assertNotEquals(c, g.getCurrentState().getCurrentPlayer());
            act(g);
        }
        assertEquals(3, g.getCurrentState().getRound());
        assertTrue(g.reconnectPlayer(c));
        for (int i = 0; i < 60 && g.getCurrentState().getRound() < 5; i++) act(g);
        assertTrue(g.getOrderLogicCard().getPlayerList().stream().anyMatch(o -> o.getPlayer().equals(c)));
    }

    /**
     * A three-player game with a, b and c added, in that order.
     */
    private static Game threePlayers() {
        Game g = new Game(3);
        for (String name : List.of("a", "b", "c")) g.addPlayer(new Player(name));
        return g;
    }

    @Test
    void totemChoiceHandsTheTurnToConnectedPlayersOnly() {
        // the acting player leaves while the next in the queue is already gone
        Game g = threePlayers();
        // With b already gone, a leaving must pass the turn over b to c.
        assertTrue(g.disconnectedPlayer(g.getPlayerByUsername("b")));
        assertTrue(g.disconnectedPlayer(g.getPlayerByUsername("a")));
        assertEquals(g.getPlayerByUsername("c"), g.getCurrentState().getCurrentPlayer());
        // a player who chose and left is first in order when the last totem is chosen
        Player first;
        // New games are built until the order card's first player is not c. The loop ends only if
        // getFirst can return another player.
        do {
            g = threePlayers();
            first = g.getOrderLogicCard().getFirst();
        } while (first.getUserName().equals("c"));
        while (first.getTotem() == null) act(g);
        // first has chosen its totem and then leaves. When the last totem is chosen, the turn must
        // not go to first.
        assertTrue(g.disconnectedPlayer(first));
        while (g.getCurrentState().getGameStage() == GameStages.TOTEM_CHOICE) act(g);
        assertNotEquals(first, g.getCurrentState().getCurrentPlayer());
    }

    @Test
    void aSlotHolderWhoLeftGetsNoActionTurn() {
        Game g = threePlayers();
        while (g.getCurrentState().getGameStage() != GameStages.SLOT_CHOICE) act(g);
        Player first = g.getCurrentState().getCurrentPlayer();
        // The acting player takes the first free slot and then leaves, so the RES_ACTIONS turn
        // must go to someone else.
        act(g);                                  // the first free slot, whose holder acts first
        assertTrue(g.disconnectedPlayer(first));
        while (g.getCurrentState().getGameStage() == GameStages.SLOT_CHOICE) act(g);
        assertEquals(GameStages.RES_ACTIONS, g.getCurrentState().getGameStage());
        assertNotEquals(first, g.getCurrentState().getCurrentPlayer());
    }

    @Test
    void aSlotHolderBackDuringSlotChoicePlacesNoSecondWorker() {
        Game g = threePlayers();
        while (g.getCurrentState().getGameStage() != GameStages.SLOT_CHOICE) act(g);
        Player first = g.getCurrentState().getCurrentPlayer();
        act(g);
        // Leaving and coming back at once during SLOT_CHOICE must not give first another slot
        // turn.
        assertTrue(g.disconnectedPlayer(first));
        assertTrue(g.reconnectPlayer(first));
        while (g.getCurrentState().getGameStage() == GameStages.SLOT_CHOICE) {
            assertNotEquals(first, g.getCurrentState().getCurrentPlayer());
            act(g);
        }
    }

    @Test
    void forfeitMakesTheLastConnectedPlayerTheWinner() {
        Game g = new Game(3);
        Player a = new Player("a");
        Player b = new Player("b");
        Player c = new Player("c");
        g.addPlayer(a);
        g.addPlayer(b);
        g.addPlayer(c);
        a.addPrestige(20);
        b.addPrestige(10);
        // With a and b gone, c is ranked first despite having 0 prestige, followed by a (20) and b
        // (10) in prestige order.
        g.disconnectedPlayer(a);
        g.disconnectedPlayer(b);
        g.endGameForfeit();
        assertEquals(GameStages.ENDED, g.getCurrentState().getGameStage());
        assertEquals(List.of(c, a, b), g.getPlayerStanding());
    }

    @Test
    void saveKeepsTheGameAndRestoreDropsAGameLeftWithOnePlayer() throws Exception {
        // The save file is placed beside the folder holding the test classes.
        SaveManager saves = new SaveManager(RulesTest.class);
        Game g = new Game(2);
        g.addPlayer(new Player("a"));
        g.addPlayer(new Player("b"));
        // One act here is the first totem choice, so exactly one player holds a totem, and that
        // totem must be YELLOW.
        act(g);
        assertTrue(saves.save(g));
        Game loaded = saves.load();
        assertEquals(g.getCurrentState().getCurrentPlayer(), loaded.getCurrentState().getCurrentPlayer());
        assertEquals(Totems.YELLOW, loaded.getPlayers().stream().filter(p -> p.getTotem() != null).findFirst().orElseThrow().getTotem());
        assertEquals(g.getUpperListTribeCards().stream().map(TribeCard::getIdIMG).toList(),
                loaded.getUpperListTribeCards().stream().map(TribeCard::getIdIMG).toList());

        // Saving after the current player has left must make restoreGameIfSaved drop the game: no
        // model is set, and the save file is gone.
        g.disconnectedPlayer(g.getCurrentState().getCurrentPlayer());
        assertTrue(saves.save(g));
        Method restore = ServerLauncher.class.getDeclaredMethod("restoreGameIfSaved",
                GameController.class, LimitedMap.class, SaveManager.class);
        restore.setAccessible(true);
        GameController controller = new GameController();
        // The first argument is null because the method is static; the LimitedMap gets a no-op
        // action.
        restore.invoke(null, controller, new LimitedMap<String, Boolean>(5, () -> {}), saves);
        assertNull(controller.getModel());
        assertNull(saves.load());
    }
}
