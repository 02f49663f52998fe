/*
 * Checks that the component and card data load into the pools the model draws from, and tests the
 * ship rules built on them: usable cells per level, reserve places, placement order, engine and
 * cannon power with batteries, validation, and hits from shots and meteors. Ship cells are
 * addressed as (row, column) on a 5 by 7 grid, with the front toward row 0, and a new ship already
 * holds a component at (2,3). The static builders give components fixed connectors and are reused
 * by CardAndGameRulesTest through static imports.
 */
package it.welletor.ingsw.is25am31.model;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.CardFactory;
import it.welletor.ingsw.is25am31.model.cards.Deck;
import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.cards.Size;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.AlienLifeSupport;
import it.welletor.ingsw.is25am31.model.components.BatteryComponent;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.Cannon;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Connector;
import it.welletor.ingsw.is25am31.model.components.Engine;
import it.welletor.ingsw.is25am31.model.components.OrientationShield;
import it.welletor.ingsw.is25am31.model.components.ShieldGenerator;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.components.Tiles;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;
import it.welletor.ingsw.is25am31.model.player.Ship;
import org.junit.jupiter.api.Test;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The game data as the model reads it, and the ship rules that build on it.
 */
class ShipAndDataTest {

    /**
     * The arguments go clockwise: front, right, back, left. An EnumMap keeps every side under its
     * own key.
     */
    static Map<Side, Connector> sides(Connector front, Connector right, Connector back, Connector left) {
        Map<Side, Connector> m = new EnumMap<>(Side.class);
        m.put(Side.FRONT, front);
        m.put(Side.RIGHT, right);
        m.put(Side.BACK, back);
        m.put(Side.LEFT, left);
        return m;
    }

    /**
     * All four sides are universal, so these components fit next to anything during validation.
     */
    static Map<Side, Connector> universal() {
        return sides(Connector.UNIVERSAL, Connector.UNIVERSAL, Connector.UNIVERSAL, Connector.UNIVERSAL);
    }

    static Cabin cabin(int id) {
        // The cabin is built empty, then given 2 crew so crew counts are easy to predict.
        Cabin c = new Cabin(id, "Cabin", universal(), Side.FRONT, false, false);
        c.modifyCrewMembers(2);
        return c;
    }

    static Engine engine(int id, int power) {
        // The engine connector sits at the back, where getEnginePower looks for it.
        return new Engine(id, "Engine", sides(Connector.UNIVERSAL, Connector.UNIVERSAL, Connector.ENGINE, Connector.UNIVERSAL), Side.FRONT, power);
    }

    static Cannon cannon(int id, int power) {
        // The cannon connector faces front; a cannon turned sideways counts for less, as the power
        // test shows.
        return new Cannon(id, "Cannon", sides(Connector.CANNON, Connector.UNIVERSAL, Connector.UNIVERSAL, Connector.UNIVERSAL), Side.FRONT, power);
    }

    static BatteryComponent battery(int id, int capacity) {
        return new BatteryComponent(id, "BatteryComponent", universal(), Side.FRONT, capacity);
    }

    @Test
    void componentsFileFillsThePileWithTheRulesTheCodeApplies() {
        Tiles tiles = new Tiles(2);
        Set<Integer> ids = new HashSet<>();
        Set<String> names = new HashSet<>();
        while (true) {
            Component c;
            try {
                // The pile has no size check here, so a RuntimeException from the draw is the only
                // way this loop ends.
                c = tiles.getFaceDownComponent();
            } catch (RuntimeException e) {
                break;
            }
            assertTrue(ids.add(c.getId()));
            assertEquals(c.getClass().getSimpleName(), c.getName());
            names.add(c.getName());
            assertEquals(4, c.getConnectors().size());
            if (c.getName().equals("Engine"))
                assertEquals(Connector.ENGINE, c.getConnector(Side.BACK));
            if (c.getName().equals("Cannon"))
                assertEquals(Connector.CANNON, c.getConnector(Side.FRONT));
        }
        // The pile holds 152 distinct ids between 1 and 156, with exactly the four listed ids
        // absent.
        assertEquals(152, ids.size());
        for (int id = 1; id <= 156; id++)
            assertEquals(!List.of(33, 34, 52, 61).contains(id), ids.contains(id), "tile " + id);
        // Seven component classes appear, and each component's name equals its class's simple
        // name.
        assertEquals(Set.of("AlienLifeSupport", "BatteryComponent", "Cabin", "Cannon", "CargoHold", "Engine", "ShieldGenerator"), names);

        // at level 1 the alien supports come out as plain components, but keep their identity
        Tiles level1 = new Tiles(1);
        // Level 1 draws the same 152 tiles.
        for (int i = 0; i < 152; i++) {
            Component c = level1.getFaceDownComponent();
            assertFalse(c.getName().equals("AlienLifeSupport"));
            if (c.getName().equals("Component"))
                assertTrue(level1.getComponent(c.getId()).isAlienLifeSupport());
        }
        AlienLifeSupport support = new AlienLifeSupport(1, "AlienLifeSupport", universal(), Side.FRONT, AlienColor.BROWN);
        support.setAsStructural();
        // Once made structural, the support's art shows the structural label on its second row.
        assertEquals(" STRUCTURAL M.  ", support.getAsciiArt()[1]);
    }

    @Test
    void cardsFileHoldsTwentyCardsPerLevelByPositionWithEveryType() {
        CardFactory factory = new CardFactory();
        Set<EffectType> types = EnumSet.noneOf(EffectType.class);
        Set<String> names = new HashSet<>();
        for (int level = 1; level <= 2; level++) {
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < 20; i++) {
                // Twenty draws per level return every id of that level exactly once: 1 to 20 at
                // level 1 and 21 to 40 at level 2.
                Card card = factory.getRandomCard(level);
                ids.add(card.getId());
                types.add(card.getType());
                names.add(card.getClass().getSimpleName());
                if (card.getType() == EffectType.COMBATZONE)
                    assertEquals(level == 1 ? 5 : 8, card.getIterations());
            }
            for (int id = 1; id <= 20; id++)
                assertTrue(ids.contains(id + (level - 1) * 20));
        }
        assertEquals(EnumSet.allOf(EffectType.class), types);
        // Eleven distinct card classes appear across the two levels.
        assertEquals(11, names.size());

        List<Card> testFlight = factory.getTestFlightCards();
        assertFalse(testFlight.isEmpty());
        assertTrue(testFlight.stream().allMatch(c -> c.getId() <= 20));
        assertTrue(testFlight.stream().anyMatch(c -> c.getType() == EffectType.COMBATZONE));

        Deck deck = new Deck(2);
        for (int i = 0; i < 3; i++) {
            List<Card> sub = deck.getSubDeck(i);
            assertEquals(3, sub.size());
            // Each of the three level-2 sub decks holds three cards, exactly one of them from
            // level 1.
            assertEquals(1, sub.stream().filter(c -> c.getId() <= 20).count());
        }
    }

    @Test
    void usableCellsAndReservePlacesDependOnTheLevel() {
        Ship one = new Ship(new Gameboard(1));
        Ship two = new Ship(new Gameboard(2));
        assertNotNull(one.getComponent(2, 3));
        // (2,3) starts occupied, so it is not usable at either level.
        assertFalse(one.getUsableSlot(2, 3));
        assertFalse(two.getUsableSlot(2, 3));
        assertFalse(one.getUsableSlot(0, 5));
        // (0,5) and (0,6) are the reserve places and exist only at level 2.
        assertTrue(two.getUsableSlot(0, 5) && two.getUsableSlot(0, 6));
        int cellsOne = 0, cellsTwo = 0;
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 7; c++) {
                cellsOne += one.getUsableSlot(r, c) ? 1 : 0;
                cellsTwo += two.getUsableSlot(r, c) ? 1 : 0;
            }
        assertTrue(cellsTwo > cellsOne);

        RuntimeException e = assertThrows(RuntimeException.class, () -> one.addComponent(0, 5, cabin(1)));
        assertEquals("Invalid position", e.getMessage());
        // An occupied cell is refused just like an unusable one.
        assertThrows(RuntimeException.class, () -> one.addComponent(2, 3, cabin(1)));

        // a reserved component does not count until it is placed on the ship
        two.addComponent(0, 5, cabin(2));
        // Only the main cabin's 2 crew count while the new cabin waits in a reserve place.
        assertEquals(2, two.getCrewNumber());
        assertFalse(two.getUsableSlot(0, 5));
        two.addComponent(2, 2, two.getReservedComponent(0));
        // Once the reserved cabin is placed at (2,2), its 2 crew bring the total to 4, and the
        // reserve place frees up.
        assertEquals(4, two.getCrewNumber());
        assertNull(two.getComponent(0, 5));
        assertTrue(two.getUsableSlot(0, 5));

        // only the component placed last can be taken back
        two.addComponent(2, 4, battery(3, 2));
        // The cabin at (2,2) was placed before the battery, so it can no longer be removed.
        assertThrows(RuntimeException.class, () -> two.removeComponent(2, 2));
        two.removeComponent(2, 4);
        assertTrue(two.getUsableSlot(2, 4));

        // a piece moved from the second reserve place frees that place for the next one
        two.addComponent(0, 6, cabin(4));
        // The cabin moves from reserve place (0,6) onto cell (3,3).
        two.addComponentFromShip(3, 3, 0, 6);
        assertEquals(4, two.getComponent(3, 3).getId());
        two.addComponent(0, 6, cabin(5));
        // The new cabin fills that reserve place, which reads back as reserved index 1.
        assertEquals(5, two.getReservedComponent(1).getId());
    }

    @Test
    void enginesAndCannonsCountByTheirConnectorsAndBatteries() {
        Ship ship = new Ship(new Gameboard(2));
        ship.addComponent(3, 3, engine(1, 1));
        ship.addComponent(3, 2, engine(2, 2));
        ship.addComponent(2, 4, battery(3, 2));
        // Only the single engine counts until the double one is activated with a battery.
        assertEquals(1, ship.getEnginePower());
        ship.activateEngine(3, 2, 2, 4);
        // Activation adds 2, for 1 + 2 = 3. The next read drops back to 1, and the battery goes
        // from 2 to 1.
        assertEquals(3, ship.getEnginePower());
        assertEquals(1, ship.getEnginePower(), "a double engine burns its battery once");
        assertEquals(1, ship.getBatteryCount());
        // The component at (3,3) is a single engine, so it cannot be activated.
        assertThrows(RuntimeException.class, () -> ship.activateEngine(3, 3, 3, 2));

        Engine turned = engine(4, 1);
        turned.modifyOrientation(Side.RIGHT);
        ship.addComponent(3, 4, turned);
        // Turned right, its engine connector no longer faces back, so power stays at 1.
        assertEquals(1, ship.getEnginePower(), "a single engine counts only with its engine connector at the back");

        ship.addComponent(1, 3, cannon(5, 1));
        Cannon side = cannon(6, 1);
        side.modifyOrientation(Side.LEFT);
        assertEquals(Side.LEFT, side.getOrientation());
        ship.addComponent(2, 1, side);
        ship.addComponent(1, 2, cannon(7, 2));
        // The front cannon gives 1 and the left-facing one gives 0.5. The double cannon adds
        // nothing until activated, so power is 1.5.
        assertEquals(1.5, ship.getCannonPower());
        ship.activateCannon(1, 2, 2, 4);
        // Activation adds 2, giving 3.5, and uses the last battery. A second activation is
        // therefore refused.
        assertEquals(3.5, ship.getCannonPower());
        assertEquals(0, ship.getBatteryCount());
        assertThrows(RuntimeException.class, () -> ship.activateCannon(1, 2, 2, 4));

        Cabin withAlien = new Cabin(8, "Cabin", universal(), Side.FRONT, false, false);
        withAlien.addAlien(AlienColor.BROWN);
        ship.addComponent(2, 2, withAlien);
        // Since power last read 1, the only change is the cabin with a brown alien, and power now
        // reads 3.
        assertEquals(3, ship.getEnginePower());
    }

    @Test
    void validationDropsMismatchedBlockedAndCutOffComponents() {
        Ship ship = new Ship(new Gameboard(2));
        // Before anything is added, the starting component alone leaves 4 connectors exposed.
        assertEquals(4, ship.getExposedConnectors());
        Cabin single = new Cabin(1, "Cabin", sides(Connector.NONE, Connector.SINGLE, Connector.NONE, Connector.UNIVERSAL), Side.FRONT, false, false);
        Cabin wrong = new Cabin(2, "Cabin", sides(Connector.NONE, Connector.NONE, Connector.NONE, Connector.DOUBLE), Side.FRONT, false, false);
        ship.addComponent(2, 4, single);
        ship.addComponent(2, 5, wrong);
        ship.addComponent(3, 3, battery(3, 2));
        ship.addComponent(4, 2, cabin(4));
        ship.addComponent(2, 2, cannon(5, 1));
        ship.addComponent(1, 2, cabin(6));
        // Validation removes every component that breaks a rule and frees its cell.
        ship.validateShipNextPhase();

        assertNotNull(ship.getComponent(2, 4));
        assertNull(ship.getComponent(2, 5), "a double connector facing a single one");
        assertNotNull(ship.getComponent(3, 3));
        assertNull(ship.getComponent(4, 2), "linked to nothing");
        // The cannon at (2,2) faces front onto the cabin at (1,2).
        assertNull(ship.getComponent(2, 2), "a cannon firing into a component");
        assertTrue(ship.getUsableSlot(2, 5));

        // with the main cabin shot away, a tie goes to the component with fewer connections
        Ship hit = new Ship(new Gameboard(2));
        hit.addComponent(2, 2, cabin(7));
        hit.addComponent(2, 1, battery(8, 2));
        hit.addComponent(1, 1, battery(9, 2));
        hit.addComponent(3, 2, battery(10, 2));
        hit.addComponent(1, 2, new Component(11, "Component", sides(Connector.NONE, Connector.NONE, Connector.NONE, Connector.UNIVERSAL), Side.FRONT));
        // Column 7 maps to column 3, so the large front shot destroys the main cabin at (2,3) and
        // splits the ship.
        hit.hitByCannon(7, Side.FRONT, Size.LARGE);
        assertNull(hit.getComponent(2, 3));
        assertNull(hit.getComponent(1, 2), "its back faces the cabin's front");
        assertNotNull(hit.getComponent(2, 2));
    }

    @Test
    void shotsAndMeteorsDestroyTheFirstComponentUnlessStopped() {
        Ship ship = new Ship(new Gameboard(2));
        ship.addComponent(1, 3, cabin(1));
        ship.addComponent(2, 4, battery(2, 2));
        ship.addComponent(2, 2, new ShieldGenerator(3, "ShieldGenerator", universal(), Side.FRONT, OrientationShield.UPRIGHT));
        ship.addComponent(2, 1, cannon(4, 1));

        ship.hitByCannon(3, Side.FRONT, Size.SMALL);
        // Column 3 maps outside the grid.
        assertNotNull(ship.getComponent(1, 3), "3 misses the ship");
        // This activates the shield at (2,2) with the battery at (2,4). It covers the front and
        // right.
        ship.activateShield(2, 2, 2, 4);
        ship.hitByCannon(7, Side.FRONT, Size.SMALL);
        assertNotNull(ship.getComponent(1, 3), "the active shield covers the front");
        ship.hitByCannon(7, Side.FRONT, Size.LARGE);
        assertNull(ship.getComponent(1, 3), "a large shot ignores shields");

        ship.hitByMeteor(5, Side.FRONT, Size.LARGE);
        // Column 5 maps to column 1, where the front-facing cannon at (2,1) stops the meteor.
        assertNotNull(ship.getComponent(2, 1), "the cannon in that column shoots the meteor");
        ship.hitByMeteor(8, Side.FRONT, Size.LARGE);
        // Column 8 maps to column 4. No cannon covers it, so the battery there is hit.
        assertNull(ship.getComponent(2, 4));

        ShieldGenerator turned = new ShieldGenerator(5, "ShieldGenerator", universal(), Side.FRONT, OrientationShield.UPRIGHT);
        turned.modifyOrientation(Side.BACK);
        assertEquals(OrientationShield.DOWNLEFT, turned.protectedSides(), "a half turn covers the back and the left");
    }
}
