/*
 * Exercises card effects and the flight rules on model objects, mostly without a network. Each
 * test builds players whose ships hold known components at known cells and loads cards by id. It
 * then steps through setCardContext and applyEffect and reads back positions, credits, crew and
 * goods. A Context map carries the choice for one step (cell, good, planet, dice result or
 * acceptance). applyEffect returns false while the card still needs more steps and true once the
 * card is done. Two tests instead drive a Controller whose views are dynamic proxies that write
 * each call as text into a thread-safe list, and then poll that list. The component builders come
 * from ShipAndDataTest.
 */
package it.welletor.ingsw.is25am31.model;

import it.welletor.ingsw.is25am31.controller.Controller;
import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.CardFactory;
import it.welletor.ingsw.is25am31.model.cards.Context;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.CargoHold;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;
import it.welletor.ingsw.is25am31.model.gameboard.Phase;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.VirtualView;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static it.welletor.ingsw.is25am31.model.ShipAndDataTest.battery;
import static it.welletor.ingsw.is25am31.model.ShipAndDataTest.cabin;
import static it.welletor.ingsw.is25am31.model.ShipAndDataTest.cannon;
import static it.welletor.ingsw.is25am31.model.ShipAndDataTest.engine;
import static it.welletor.ingsw.is25am31.model.ShipAndDataTest.universal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each card type's effect on a player, taken from cards.json by its id, and the game rules around
 * the flight: positions, hourglass, defeats and the final ranking.
 */
class CardAndGameRulesTest {
    /**
     * The board is shared by every player that player builds within one test. JUnit creates a new
     * test instance for each test method, so boards never carry over between tests.
     */
    private final Gameboard board = new Gameboard(2);

    /** The card with the given id, from a fresh read of cards.json. */
    private static Card card(int id) {
        // Ids up to 20 belong to level 1 and the rest to level 2. Twenty draws from a new factory
        // cover the whole level only because draws do not repeat within a level, which
        // ShipAndDataTest checks.
        CardFactory factory = new CardFactory();
        for (int i = 0; i < 20; i++) {
            Card c = factory.getRandomCard(id <= 20 ? 1 : 2);
            if (c.getId() == id)
                return c;
        }
        // This is reached when the id is not among the twenty cards of its level.
        throw new AssertionError("no card " + id);
    }

    /**
     * Keys and values alternate, so ctx("x", 2, "y", 2) gives {x=2, y=2}. An odd argument count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Context ctx(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return new Context(m);
    }

    private static Context cell(int x, int y) {
        return ctx("x", x, "y", y);
    }

    private static Context good(String good, int x, int y) {
        return ctx("Good", good, "x", x, "y", y);
    }

    private static Context pair(int x1, int y1, int x2, int y2) {
        return ctx("x1", x1, "y1", y1, "x2", x2, "y2", y2);
    }

    /** A player at position 10 + 5 id with a cabin (2,2), a battery (2,4), an engine (3,3) and a cargo hold (2,1). */
    private Player player(int id) {
        Player p = new Player(id, "p" + id, board);
        Ship s = p.getShip();
        s.addComponent(2, 2, cabin(100 + id));
        s.addComponent(2, 4, battery(110 + id, 2));
        s.addComponent(3, 3, engine(120 + id, 1));
        s.addComponent(2, 1, new CargoHold(130 + id, "CargoHold", universal(), Side.FRONT, 3, false));
        // player(0) starts at 10 and player(1) at 15, so each card's movement can be read as a
        // difference from a known start.
        p.getRocket().setPosition(10 + 5 * id);
        return p;
    }

    @Test
    void openSpaceAndStardustMoveByEnginePowerAndExposedConnectors() {
        Player p = player(0);
        // This adds a double engine at (3,2), which counts only when activated with the battery at
        // (2,4).
        p.getShip().addComponent(3, 2, engine(1, 2));
        Card open = card(8);
        open.setCardContext(p, pair(3, 2, 2, 4));
        // The single engine gives 1 and the activated double engine gives 2, so open space moves
        // the player 3 days, from 10 to 13.
        assertTrue(open.applyEffect(p, null));
        assertEquals(13, p.getRocket().getPosition());
        // The card needs the four coordinates of an engine and a battery; a single x and y is
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> open.setCardContext(p, cell(3, 2)));

        // Stardust moves the player back one day per exposed connector, hence the position 13 -
        // exposed.
        int exposed = p.getShip().getExposedConnectors();
        assertTrue(exposed > 0);
        assertTrue(card(19).applyEffect(p, null));
        assertEquals(13 - exposed, p.getRocket().getPosition());
    }

    @Test
    void abandonedShipAndStationTradeCrewForCreditsOrGoods() {
        Player p = player(0);
        Card ship = card(15); // 3 credits for 2 crew, 1 day
        // The cell (2,4) holds a battery, not a cabin, so it cannot give up crew.
        assertThrows(RuntimeException.class, () -> ship.applyEffect(p, cell(2, 4)));
        // The first crew member taken from (2,2) returns false because a second one is still owed.
        assertFalse(ship.applyEffect(p, cell(2, 2)));
        assertTrue(ship.applyEffect(p, cell(2, 2)));
        assertEquals(3, p.getCosmicCredits());
        assertEquals(9, p.getRocket().getPosition());
        // The main cabin's 2 plus the 2 at (2,2) make 4 crew; giving up 2 leaves 2. The rocket
        // goes from 10 back one day to 9.
        assertEquals(2, p.getShip().getCrewNumber());
        // The card is already resolved, so a third call is refused.
        assertThrows(RuntimeException.class, () -> ship.applyEffect(p, cell(2, 2)));

        Card station = card(17); // 5 crew needed, yellow and green, 1 day
        // Only 4 crew are on board, fewer than the 5 needed. Two more cabins of 2 each bring the
        // ship to 8 and let the station be accepted.
        assertThrows(RuntimeException.class, () -> station.setCardContext(p, null));
        p.getShip().addComponent(1, 2, cabin(1));
        p.getShip().addComponent(3, 2, cabin(2));
        station.setCardContext(p, null);
        // The first good goes into the hold at (2,1) and returns false while the green good is
        // still to load.
        assertFalse(station.applyEffect(p, good("yellow", 2, 1)));
        // Red is not among this station's goods.
        assertThrows(RuntimeException.class, () -> station.applyEffect(p, good("red", 2, 1)));
        // The cell (2,2) is a cabin, not a hold.
        assertThrows(RuntimeException.class, () -> station.applyEffect(p, good("green", 2, 2)));
        assertTrue(station.applyEffect(p, good("green", 2, 1)));
        assertEquals(List.of(Good.YELLOW, Good.GREEN), p.getShip().getComponent(2, 1).getContains());
        assertEquals(8, p.getRocket().getPosition());
    }

    @Test
    void anAbandonedStationAcceptedThroughTheGameNeedsTheCrewAndCanStillBeDeclined() throws Exception {
        Game game = new Game();
        game.setMaxPlayers(2);
        game.setLevel(1);
        game.addPlayer(0, "ann");
        game.addPlayer(1, "ben");
        Player ann = game.getPlayer(0), ben = game.getPlayer(1);
        ben.getShip().addComponent(2, 2, cabin(1));
        ben.getShip().addComponent(2, 4, cabin(2));
        game.setCurrentCard(card(17)); // 5 crew needed
        game.setCurrentPlayer(ann);
        // The mutable HashMap copies keep Map.of's immutability away from the game. ann has only
        // the starting crew, so accepting is refused with the shown message.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> game.setCardContext(ann, new HashMap<>(Map.of("accept", true))));
        assertEquals("Your ship doesn't have enough crew members", refused.getMessage());
        // Declining passes the card to the next player instead of failing.
        assertEquals(4, game.setCardContext(ann, new HashMap<>(Map.of("accept", false))));
        assertEquals(ben, game.getCurrentPlayer());
        // ben has two more crewed cabins than ann, so ben's acceptance goes through.
        assertEquals(1, game.setCardContext(ben, new HashMap<>(Map.of("accept", true))));
    }

    /**
     * A game of players p0, p1... at the level, whose views record every call in shown. Like a
     * remote view, each takes a while to show that a player left.
     */
    private static Controller controller(UUID[] ids, int level, List<String> shown) throws Exception {
        Controller controller = new Controller();
        for (int i = 0; i < ids.length; i++) {
            String name = "p" + i;
            // Each view is a dynamic proxy over VirtualView. Every method call on it becomes a
            // line of text in shown.
            controller.newConnection((VirtualView) Proxy.newProxyInstance(VirtualView.class.getClassLoader(),
                    new Class<?>[]{VirtualView.class}, (proxy, method, args) -> {
                        // This gives text like "p1 showUpdate[NOT_ENOUGH_CREWMEMBERS]": the
                        // player's name, the method name, then Arrays.toString of the arguments.
                        String call = name + " " + method.getName() + (args == null ? "" : Arrays.toString(args));
                        // The 100 ms sleep runs in the calling thread before the call is recorded,
                        // which is why tests wait with awaitShown instead of checking at once.
                        if (call.contains("PLAYER_DISCONNECTED"))
                            Thread.sleep(100);
                        shown.add(call);
                        // Returning null suits void methods and object results. A proxied method
                        // with a primitive return type would throw NullPointerException on
                        // unboxing.
                        return null;
                    }), ids[i]);
        }
        // The first id sets the player count and starts the game before any player is given a
        // name. The names then match the views' "p" + i labels.
        controller.setMaxPlayers(ids[0], ids.length);
        controller.startGame(ids[0], level);
        for (int i = 0; i < ids.length; i++)
            controller.addPlayer(ids[i], "p" + i);
        return controller;
    }

    private static void awaitShown(List<String> shown, String call) throws InterruptedException {
        // Polls every 20 ms for up to five seconds. CopyOnWriteArrayList lets contains read the
        // list while proxy calls add to it.
        long end = System.currentTimeMillis() + 5000;
        while (!shown.contains(call)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(call + " never shown: " + shown);
            Thread.sleep(20);
        }
    }

    @Test
    void theFlightStartsWhenTheLastPlayerEndsCrewPlacingAndAQuittingSpectatorIsToldSo() throws Exception {
        List<String> shown = new CopyOnWriteArrayList<>();
        UUID[] ids = {UUID.randomUUID(), UUID.randomUUID()};
        Controller controller = controller(ids, 2, shown);
        Game game = controller.getModel();
        controller.endAssemblePhase(ids[0]);
        controller.endAssemblePhase(ids[1]);
        controller.placeRocket(ids[0], 1);
        controller.placeRocket(ids[1], 2);
        controller.endCrewPlacingPhase(ids[0]);
        // After only one player ends crew placing, the game must still be in an earlier phase.
        assertNotEquals(Phase.FLIGHT, game.getCurrentPhase());
        controller.endCrewPlacingPhase(ids[1]);
        assertEquals(Phase.FLIGHT, game.getCurrentPhase());

        // The player first abandons the race as a spectator, then leaves. That player's own view
        // must still receive the quit update.
        controller.abandonRace(ids[0]);
        controller.leaveGame(ids[0]);
        awaitShown(shown, "p0 showUpdate[QUIT_GAME]");
    }

    @Test
    void aDeclinedAbandonedCardSkipsAShortCrewedNextPlayerAndTellsTheOneAfter() throws Exception {
        List<String> shown = new CopyOnWriteArrayList<>();
        UUID[] ids = {UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()};
        Controller controller = controller(ids, 1, shown);
        Game game = controller.getModel();
        // Only p2 gets two extra crewed cabins, so p1 falls short of the 5 crew the card asks for.
        game.getPlayer(2).getShip().addComponent(2, 2, cabin(1));
        game.getPlayer(2).getShip().addComponent(2, 4, cabin(2));
        game.setCurrentCard(card(17)); // 5 crew needed
        game.setCurrentPlayer(game.getPlayer(0));
        controller.setCardContext(ids[0], new HashMap<>(Map.of("accept", false)));
        awaitShown(shown, "p2 turnChange[true, -1, 2]");
        // p1 is told it lacks crew and is skipped, and the turn passes on to p2.
        assertTrue(shown.contains("p1 showUpdate[NOT_ENOUGH_CREWMEMBERS]"));
    }

    @Test
    void planetsAreLandedOnOnceAndRedGoodsNeedASpecialHold() {
        Player first = player(0);
        Player second = player(1);
        Card planets = card(1); // [red, red], [green, green, blue], 2 days
        // applyEffect before a planet is chosen is refused.
        assertThrows(RuntimeException.class, () -> planets.applyEffect(first, null));
        planets.setCardContext(first, ctx("planetIndex", 0));
        // The hold at (2,1) is not special, so a red good cannot go there.
        assertThrows(RuntimeException.class, () -> planets.applyEffect(first, good("red", 2, 1)));
        // This adds a special hold of capacity 1 at (1,2), which can take red goods.
        first.getShip().addComponent(1, 2, new CargoHold(1, "CargoHold", universal(), Side.FRONT, 1, true));
        // Loading one red returns false, and the null context then ends loading with the second
        // red left behind. Two days back moves the player from 10 to 8.
        assertFalse(planets.applyEffect(first, good("red", 1, 2)));
        assertTrue(planets.applyEffect(first, null));
        assertEquals(8, first.getRocket().getPosition());
        assertEquals("  • Pianeta 1: Nessuna", planets.getAsciiArt()[6], "a looted planet has no goods left");

        // Planet 0 already has a lander, so a second player is refused with the shown message.
        RuntimeException looted = assertThrows(RuntimeException.class, () -> planets.setCardContext(second, ctx("planetIndex", 0)));
        assertEquals("Planet has already been looted by another player", looted.getMessage());
        planets.setCardContext(second, ctx("planetIndex", 1));
        // Planet 1's green, green and blue fill the capacity-3 hold: two calls return false and
        // the third returns true. Two days back moves the player from 15 to 13.
        assertFalse(planets.applyEffect(second, good("blue", 2, 1)));
        assertFalse(planets.applyEffect(second, good("green", 2, 1)));
        assertTrue(planets.applyEffect(second, good("green", 2, 1)));
        assertEquals(13, second.getRocket().getPosition());
    }

    @Test
    void smugglersSlaversAndPiratesWeighCannonPower() {
        Player weak = player(0); // no cannon
        ((CargoHold) weak.getShip().getComponent(2, 1)).addContains(Good.GREEN);
        ((CargoHold) weak.getShip().getComponent(2, 1)).addContains(Good.BLUE);
        Card smugglers = card(14); // strength 4, 2 goods lost, 1 day on a win
        // With two goods to lose, a null context cannot end the step.
        assertThrows(RuntimeException.class, () -> smugglers.applyEffect(weak, null));
        assertThrows(RuntimeException.class, () -> smugglers.applyEffect(weak, good("blue", 2, 1)), "goods go by value");
        // The hold has one green and one blue. Giving blue first is refused, while green then blue
        // is accepted. Losing costs no days, so the rocket stays at 10.
        assertFalse(smugglers.applyEffect(weak, good("green", 2, 1)));
        assertTrue(smugglers.applyEffect(weak, good("blue", 2, 1)));
        assertEquals(0, weak.getShip().getGoodCount());
        assertEquals(10, weak.getRocket().getPosition());

        Card slavers = card(13); // strength 6, 3 crew lost
        // Two crew come from (2,2) and the third from the main cabin at (2,3), so 4 crew drops to
        // 1.
        assertFalse(slavers.applyEffect(weak, cell(2, 2)));
        assertFalse(slavers.applyEffect(weak, cell(2, 2)));
        assertTrue(slavers.applyEffect(weak, cell(2, 3)));
        assertEquals(1, weak.getShip().getCrewNumber());

        Player strong = player(1);
        // This places six single cannons facing front, one in each column except 3: row 1 for
        // columns 1, 2, 4 and 5, and row 2 for columns 0 and 6. That gives a cannon power of 6.0,
        // above the pirates' 5.
        for (int c = 0; c < 7; c++)
            if (c != 3)
                strong.getShip().addComponent(c == 0 || c == 6 ? 2 : 1, c, cannon(20 + c, 1));
        Card pirates = card(12); // strength 5, 4 credits, 1 day
        assertEquals(6.0, strong.getShip().getCannonPower());
        ((it.welletor.ingsw.is25am31.model.cards.PiratesCard) pirates).setWin(strong);
        // The win pays 4 credits and costs one day, from 15 to 14.
        assertTrue(pirates.applyEffect(strong, null));
        assertEquals(4, strong.getCosmicCredits());
        assertEquals(14, strong.getRocket().getPosition());

        // A new copy of the smugglers card rewards a winner with goods. strong loads them into the
        // hold at (2,1) one call at a time.
        Card beaten = card(14); // green, blue and blue on a win
        assertFalse(beaten.applyEffect(strong, good("green", 2, 1)));
        assertThrows(RuntimeException.class, () -> beaten.applyEffect(strong, good("green", 2, 1)), "one green only");
        assertFalse(beaten.applyEffect(strong, good("blue", 2, 1)));
        assertTrue(beaten.applyEffect(strong, good("blue", 2, 1)));
        assertEquals(List.of(Good.GREEN, Good.BLUE, Good.BLUE), strong.getShip().getComponent(2, 1).getContains());

        ((it.welletor.ingsw.is25am31.model.cards.PiratesCard) pirates).setWin(weak);
        // As the loser, weak must roll for the shot, so a context without diceResult is refused.
        assertThrows(RuntimeException.class, () -> pirates.applyEffect(weak, ctx()));
        weak.getShip().addComponent(1, 3, cabin(3));
        // In these tests dice column n maps to ship column n - 4. Column 7 therefore reaches
        // (1,3), the first component from the front, and the new cabin there is destroyed.
        assertFalse(pirates.applyEffect(weak, ctx("diceResult", 7)));
        assertNull(weak.getShip().getComponent(1, 3), "a small front shot in column 7");
    }

    @Test
    void meteorsAndCombatZoneStepThroughTheirHits() {
        Player p = player(0);
        p.getShip().addComponent(1, 3, cabin(1));
        Card meteors = card(5); // large, small, large from the front
        // The first meteor goes down column 3 and destroys the cabin at (1,3).
        assertFalse(meteors.applyEffect(p, ctx("diceResult", 7)));
        assertNull(p.getShip().getComponent(1, 3));
        assertFalse(meteors.applyEffect(p, ctx("diceResult", 2)));
        // The third of the three meteors ends the card and returns true.
        assertTrue(meteors.applyEffect(p, ctx("diceResult", 12)));

        Player q = player(1);
        q.getShip().addComponent(4, 2, cabin(2));
        Card zone = card(20); // 3 days, 2 crew, small and large shot from the back
        // The first step needs no input and costs 3 days, from 15 to 12.
        assertTrue(zone.applyEffect(q, null));
        assertEquals(12, q.getRocket().getPosition());
        assertThrows(RuntimeException.class, () -> zone.applyEffect(q, null));
        // Two crew are taken from (2,2), one per call; the second call completes the step.
        assertFalse(zone.applyEffect(q, cell(2, 2)));
        assertTrue(zone.applyEffect(q, cell(2, 2)));
        assertThrows(RuntimeException.class, () -> zone.applyEffect(q, ctx()));
        assertFalse(zone.applyEffect(q, ctx("diceResult", 6)));
        // Dice 6 maps to column 2. From the back, the first component there is the cabin at (4,2).
        assertNull(q.getShip().getComponent(4, 2), "a small back shot in column 6");
        assertTrue(zone.applyEffect(q, ctx("diceResult", 12)));
    }

    @Test
    void epidemicTakesOneFromEachCabinLinkedToAnotherOccupiedOne() {
        Player p = player(0);
        // (0,2) and (3,4) are placed away from every other cabin.
        Cabin alone = cabin(1);
        p.getShip().addComponent(0, 2, alone);
        Cabin alien = new Cabin(2, "Cabin", universal(), Side.FRONT, false, false);
        alien.addAlien(AlienColor.PURPLE);
        p.getShip().addComponent(3, 4, alien);
        assertTrue(card(39).applyEffect(p, null));
        // The cabin at (2,2) and the main cabin at (2,3) touch each other and both have crew, so
        // each loses one, going from 2 to 1.
        assertEquals(1, p.getShip().getComponent(2, 2).getCrewMembers());
        assertEquals(1, p.getShip().getComponent(2, 3).getCrewMembers());
        // Cabins that touch no other occupied cabin keep what they had.
        assertEquals(2, alone.getCrewMembers());
        assertEquals(1, alien.getCrewMembers());
    }

    @Test
    void theFirstToFinishAssemblyStartsAhead() throws Exception {
        Game game = new Game();
        game.setMaxPlayers(2);
        game.setLevel(1);
        game.addPlayer(0, "ann");
        game.addPlayer(1, "ben");
        game.completeAssembly(1);
        game.completeAssembly(0);
        // ben finishes assembly first and starts ahead, at 5 against ann's 3, and becomes the
        // current player.
        assertEquals(5, game.getPlayer(1).getRocket().getPosition());
        assertEquals(3, game.getPlayer(0).getRocket().getPosition());
        assertEquals(game.getPlayer(1), game.getCurrentPlayer());
    }

    @Test
    void startingPlacesHourglassRunsDefeatsAndFinalRanking() throws Exception {
        Game game = new Game();
        game.setMaxPlayers(3);
        game.setLevel(2);
        game.addPlayer(0, "ann");
        game.addPlayer(1, "ben");
        game.addPlayer(2, "cid");
        // The game is already at its maximum of three players, so a fourth addPlayer must throw.
        assertThrows(Exception.class, () -> game.addPlayer(3, "ANN"));
        Player ann = game.getPlayer(0), ben = game.getPlayer(1), cid = game.getPlayer(2);
        game.setPosition(ann, 1);
        game.setPosition(ben, 2);
        // At level 2, starting place 1 puts a rocket at 7 and place 2 puts it at 4.
        assertEquals(7, ann.getRocket().getPosition());
        assertEquals(4, ben.getRocket().getPosition());
        RuntimeException taken = assertThrows(RuntimeException.class, () -> game.setPosition(cid, 2));
        assertEquals("Position has already been chosen by another player", taken.getMessage());
        // There is no starting place 4 in a three-player game.
        assertThrows(IllegalArgumentException.class, () -> game.setPosition(cid, 4));
        game.setPosition(cid, 3);

        Controller controller = new Controller();
        try {
            for (int run = 1; run <= 3; run++) {
                // 0 means the hourglass was turned and 1 that it was refused. The final turn is
                // refused until three ordinary runs have happened, and a second run is refused
                // while one is going.
                assertEquals(1, controller.runFinalHourglass());
                assertEquals(0, controller.runHourglass());
                assertEquals(1, controller.runHourglass(), "one run at a time");
                controller.stopHourglass();
            }
            assertEquals(1, controller.runHourglass(), "three runs only");
            assertEquals(0, controller.runFinalHourglass());
        } finally {
            // Stopping in finally ensures no hourglass timer keeps running after a failed
            // assertion.
            controller.stopHourglass();
        }

        // cid has no human crew left and is out; ben falls a whole lap behind ann
        cid.getShip().getComponent(2, 3).modifyCrewMembers(-2);
        assertEquals(2, game.automaticLost(cid.getId()));
        assertTrue(cid.hasAbandoned());
        // After abandoning, cid's ship can still be viewed.
        assertEquals(cid.getShip(), game.viewShip(cid.getId()), "a spectator's ship can still be shown");
        ann.getShip().addComponent(3, 3, engine(1, 1));
        // The added engine and the 25-day jump put ann more than a lap ahead of ben.
        ann.getRocket().changePosition(25);
        assertEquals(3, game.automaticLost(ben.getId()));
        cid.addCosmicCredits(3);
        ben.addCosmicCredits(1);

        // The ranking is read back in insertion order, which is expected to run from highest to
        // lowest.
        Map<Player, Integer> ranking = game.endFlightPhase();
        // ann: route bonus 4 and the fewest exposed connectors 2; ben and cid keep their credits
        assertEquals(6, ranking.get(ann));
        assertEquals(1, ranking.get(ben));
        assertEquals(3, ranking.get(cid));
        assertEquals(List.of(ann, cid, ben), List.copyOf(ranking.keySet()), "highest first");
    }
}
