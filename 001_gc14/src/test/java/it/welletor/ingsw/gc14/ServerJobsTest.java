/*
 * Runs a TestServer with real RMI and TCP clients and checks logins, lobbies, whole games,
 * disconnections, restarts from a save, and crash notice. Each test starts with a new server and
 * no save file. Every login is recorded so that teardown can disconnect it. play drives the game
 * from the server's state: under the controller's lock it reads the stage and the current player,
 * then picks that client's move. It waits until the client's own model shows the same stage and
 * player before sending the move, then waits for the server's signature to change.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.Network.TCP.Server.ClientHandler;
import it.welletor.ingsw.gc14.Network.TCP.Server.TCPServer;
import it.welletor.ingsw.gc14.TestServer.Client;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static it.welletor.ingsw.gc14.TestServer.await;
import static org.junit.jupiter.api.Assertions.*;

/** The jobs of the server and the terminal client's network side, over RMI and TCP. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServerJobsTest {
    /**
     * The restart tests replace the server, so this field is not final.
     */
    private TestServer server;
    /**
     * Every login is kept here, including refused ones, so that stop can disconnect the ones still
     * connected.
     */
    private final List<Client> clients = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // The restart tests pass true to a new TestServer to take up the saved game; this one
        // passes false.
        server = new TestServer(false);
        // The save is deleted before each test, so a game left by another test cannot be restored.
        server.saveManager.delete();
    }

    @AfterEach
    void stop() throws Exception {
        // Only clients that still hold a connection are disconnected; refused logins and clients
        // that already left have none.
        for (Client c : clients) if (c.controller.getClient() != null) c.controller.disconnect();
        server.close();
        server.saveManager.delete();
    }

    /**
     * A null answer means the login was accepted; otherwise it carries the ErrorType.
     */
    private Client login(String name, int n, boolean rmi) {
        Client c = server.login(name, n, rmi);
        clients.add(c);
        return c;
    }

    /**
     * null until the client has received its first model.
     */
    private static GameStages stage(Client c) {
        return c.model == null ? null : c.model.currentState.getGameStage();
    }

    @Test
    void firstPlayersNumberSetsTheLobbyAndTheGameStartsWhenFull() throws Exception {
        // alice's count of 2 fixes the lobby size, and bob's 5 does not change it.
        Client a = login("alice", 2, true);
        Client b = login("bob", 5, false);
        assertNull(a.answer);
        assertNull(b.answer);
        assertEquals(2, server.game().getNPlayers());
        await("both boards", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(b) == GameStages.TOTEM_CHOICE);
        assertEquals(java.util.Set.of("alice", "bob"), a.model.players.keySet());
    }

    @Test
    void loginErrorsAreAnsweredOnBothNetworks() throws Exception {
        // Counts 1 and 6 are refused. A name already in use is refused over both networks, and so
        // is the 11-letter "elevenchars". Once bob fills the lobby of 2, a new name gets
        // GAME_ALREADY_STARTED, while bob's own name gets USER_ALREADY_CONNECTED.
        assertEquals(ErrorType.WRONG_PLAYER_NUMBER, login("x", 1, true).answer);
        assertEquals(ErrorType.WRONG_PLAYER_NUMBER, login("x", 6, false).answer);
        assertNull(login("alice", 2, false).answer);
        assertEquals(ErrorType.INVALID_USERNAME, login("alice", 2, true).answer);
        assertEquals(ErrorType.INVALID_USERNAME, login("alice", 2, false).answer);
        assertEquals(ErrorType.INVALID_USERNAME, login("elevenchars", 2, false).answer);
        // An empty name is refused, and the TCP server goes on accepting logins.
        assertEquals(ErrorType.INVALID_USERNAME, login("", 2, false).answer);
        assertEquals(ErrorType.INVALID_USERNAME, login("", 2, true).answer);
        assertNull(login("bob", 2, false).answer);
        assertEquals(ErrorType.GAME_ALREADY_STARTED, login("carol", 2, false).answer);
        assertEquals(ErrorType.GAME_ALREADY_STARTED, login("carol", 2, true).answer);
        assertEquals(ErrorType.USER_ALREADY_CONNECTED, login("bob", 2, true).answer);
    }

    @Test
    void aFirstMessageThatIsNoEventLeavesTheTcpServerAccepting() throws Exception {
        // Sends a raw String as the first object. readAllBytes blocks until the server closes the
        // socket, so the login below comes after the server has handled the bad message.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", server.tcpPort)) {
            new java.io.ObjectOutputStream(s.getOutputStream()).writeObject("hello");
            s.getInputStream().readAllBytes();   // the server's stream header, then its close
        }
        assertNull(login("alice", 2, false).answer);
    }

    /**
     * alice joins carol's lobby of 3 and then leaves. The lobby must shrink back to one player,
     * and alice must rejoin with no disconnected mark and no totem of her own.
     */
    @Test
    void aPlayerWhoLeftTheLobbyPlaysNormallyWhenJoiningAgain() throws Exception {
        Client c = login("carol", 3, true);
        Client first = login("alice", 2, false);
        first.controller.disconnect();
        await("alice out of the lobby", () -> server.game().getPlayers().size() == 1);
        Client a = login("alice", 3, false);
        Client b = login("bob", 3, true);
        await("totem choice", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(b) == GameStages.TOTEM_CHOICE);
        assertTrue(server.game().getDisconnectedPlayers().isEmpty());
        c.controller.totemChoice(0);
        await("alice's turn", () -> server.game().getPlayerByUsername("carol").getTotem() != null);
        assertEquals("alice", server.game().getCurrentState().getCurrentPlayer().getUserName());
        assertNull(server.game().getPlayerByUsername("alice").getTotem());
    }

    @Test
    void wholeGameToTheStandingsThenRematch() throws Exception {
        Client a = login("alice", 2, true);
        Client b = login("bob", 2, false);
        await("start", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(b) == GameStages.TOTEM_CHOICE);
        // A target of 10 stops play only at ENDED or past round 10, so the whole game is played.
        play(List.of(a, b), 10);
        await("standings", () -> stage(a) == GameStages.ENDED && stage(b) == GameStages.ENDED
                && b.model.standingPlayers.size() == 2);
        assertEquals(10, a.model.currentState.getRound());
        List<Player> standing = a.model.standingPlayers;
        assertTrue(standing.get(0).getPrestigeValue() >= standing.get(1).getPrestigeValue());
        java.nio.file.Path save = saveFile();
        // The save file must be removed once the game has ended.
        await("save removed", () -> !java.nio.file.Files.exists(save));
        // rematch: both leave, and the next login opens a new lobby of its own size
        a.controller.disconnect();
        b.controller.disconnect();
        // With both players gone the server drops the game, and the next login opens a lobby of
        // its own size.
        await("empty server", () -> server.game() == null);
        assertNull(login("carol", 3, false).answer);
        assertEquals(3, server.game().getNPlayers());
    }

    @Test
    void deadClientIsSkippedAndGetsTheBoardBackWhenLoggingInAgain() throws Exception {
        Client a = login("alice", 3, true);
        Client b = login("bob", 3, false);
        Client c = login("carol", 3, false);
        await("start", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(c) == GameStages.TOTEM_CHOICE);
        // play stops at round 1's slot choice. The current player's client then disconnects, and
        // the others must see it and get the turn.
        play(List.of(a, b, c), 1);
        String current = server.game().getCurrentState().getCurrentPlayer().getUserName();
        Client dead = clients.stream().filter(x -> x.controller.getMyUsername().equals(current)).findFirst().orElseThrow();
        dead.controller.disconnect();
        List<Client> alive = new ArrayList<>(List.of(a, b, c));
        alive.remove(dead);
        await("disconnection seen", () -> alive.get(0).model.disconnectedPlayers.contains(current));
        assertNotEquals(current, server.game().getCurrentState().getCurrentPlayer().getUserName());
        play(alive, 2);
        assertEquals(2, server.game().getCurrentState().getRound());
        // The player logs in again over the same network as before: RMI for alice, TCP for bob and
        // carol.
        Client back = login(current, 3, current.equals("alice"));
        assertNull(back.answer);
        await("board back", () -> back.model != null && !alive.get(0).model.disconnectedPlayers.contains(current));
        assertEquals(2, back.model.currentState.getRound());
        alive.add(back);
        play(alive, 3);
        assertTrue(server.game().getPlayers().stream().allMatch(p -> p.getTotem() != null));
    }

    @Test
    void savedGameIsRestoredByARestartedServer() throws Exception {
        // The game is played into round 2 and the server is closed. A TestServer(true) must
        // restore the same round and totems, and logins with swapped networks must then get the
        // board back.
        Client a = login("alice", 2, false);
        Client b = login("bob", 2, true);
        await("start", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(b) == GameStages.TOTEM_CHOICE);
        play(List.of(a, b), 2);
        Game before = server.game();
        assertTrue(java.nio.file.Files.exists(saveFile()));
        server.close();

        server = new TestServer(true);
        Game restored = server.game();
        assertNotNull(restored);
        assertEquals(before.getCurrentState().getRound(), restored.getCurrentState().getRound());
        assertEquals(before.getPlayerByUsername("alice").getTotem(), restored.getPlayerByUsername("alice").getTotem());
        Client a2 = login("alice", 2, true);
        Client b2 = login("bob", 2, false);
        assertNull(a2.answer);
        assertNull(b2.answer);
        await("board after restart", () -> a2.model != null && b2.model != null);
        assertEquals(before.getCurrentState().getRound(), b2.model.currentState.getRound());
        play(List.of(a2, b2), 3);
    }

    @Test
    void aMoveMadeWhileARestoredGameWaitsForItsPlayersIsOnTheBoardAllGetAfterwards() throws Exception {
        Client a = login("alice", 3, true);
        Client b = login("bob", 3, false);
        Client c = login("carol", 3, true);
        await("start", () -> stage(a) == GameStages.TOTEM_CHOICE && stage(c) == GameStages.TOTEM_CHOICE);
        play(List.of(a, b, c), 2);
        server.close();

        // After the restart, two of the three players return, with the current player among them.
        // The current player moves before the third logs in, and every board sent afterwards must
        // show that player's worker in a slot.
        server = new TestServer(true);
        String current = server.game().getCurrentState().getCurrentPlayer().getUserName();
        List<String> others = new ArrayList<>(List.of("alice", "bob", "carol"));
        others.remove(current);
        // the current player (RMI) and a TCP player are back, with no board yet
        Client mover = login(current, 3, true);
        Client waiting = login(others.get(0), 3, false);
        Runnable move;
        String before;
        synchronized (server.controller) {
            // The move and the signature are taken under the same lock, so the move is chosen from
            // exactly the state that the signature records.
            move = action(mover, server.game(), server.game().getCurrentState());
            before = signature();
        }
        move.run();
        await("the move on the server", () -> !signature().equals(before));
        Client last = login(others.get(1), 3, true);
        List<Client> all = List.of(mover, waiting, last);
        await("the board for all", () -> all.stream().allMatch(x -> x.model != null));
        for (Client x : all)
            assertTrue(x.model.slotPlayerMap.values().stream().anyMatch(p -> p != null && p.getUserName().equals(current)));
        play(all, 3);
    }

    @Test
    void aTcpClientWhoseGameConnectionClosesFirstIsToldTheServerCrashed() throws Exception {
        Client a = login("alice", 2, false);
        // clientHandlers is private, so it is read through reflection; its first handler belongs
        // to alice, the only client.
        java.lang.reflect.Field f = TCPServer.class.getDeclaredField("clientHandlers");
        f.setAccessible(true);
        // the server side of alice's game connection closes, her heartbeat connection stays open
        ClientHandler handler = ((List<ClientHandler>) f.get(server.tcpServer)).getFirst();
        // (disconnect does nothing until the handler's thread runs)
        await("SERVER_CRASHED shown", () -> {
            // disconnect is repeated on every poll until alice's client reports SERVER_CRASHED;
            // after that, her controller must hold no client.
            handler.disconnect();
            return a.errors.contains(ErrorType.SERVER_CRASHED + ": " + ErrorType.SERVER_CRASHED);
        });
        assertNull(a.controller.getClient());
    }

    private java.nio.file.Path saveFile() throws Exception {
        // file is a private field of SaveManager and is read through reflection.
        java.lang.reflect.Field f = SaveManager.class.getDeclaredField("file");
        f.setAccessible(true);
        return (java.nio.file.Path) f.get(server.saveManager);
    }

    /**
     * Plays for the current player through its client until the given round is reached (or the
     * game ends): a free totem, the first free slot, the first character that can be taken, else
     * a skip.
     */
    private void play(List<Client> players, int untilRound) throws Exception {
        while (true) {
            String before;
            Client c;
            GameStages stage;
            Runnable action;
            synchronized (server.controller) {
                Game g = server.controller.getModel();
                CurrentState s = g.getCurrentState();
                stage = s.getGameStage();
                // For example, play(..., 2) returns as round 2's slot choice begins. A target of
                // 10 skips that rule, so it runs until the game ends.
                if (stage == GameStages.ENDED || s.getRound() > untilRound
                        || (s.getRound() == untilRound && stage == GameStages.SLOT_CHOICE && untilRound < 10))
                    return;
                String name = s.getCurrentPlayer().getUserName();
                // orElseThrow fails the test if the current player is not among the given clients.
                c = players.stream().filter(x -> x.controller.getMyUsername().equals(name)).findFirst().orElseThrow();
                before = signature();
                action = action(c, g, s);
            }
            String who = c.controller.getMyUsername();
            // The move is sent only once the client's own model shows this stage with it as the
            // current player, since its controller acts on that model.
            await("client view of " + who, () -> c.model != null
                    && c.model.currentState.getGameStage() == stage
                    && c.model.currentState.getCurrentPlayer().getUserName().equals(who));
            action.run();
            // Waiting for the signature to change makes the next pass read the state after this
            // move.
            await("server move after " + before, () -> !signature().equals(before));
        }
    }

    /**
     * Builds the move for the current stage. TOTEM_CHOICE takes totem 0. SLOT_CHOICE counts
     * entries up to the first free slot, and with none free the index equals the map's size.
     * RES_ACTIONS and OPT_CARD_E follow the same card-or-skip rule as act in RulesTest.
     */
    private static Runnable action(Client c, Game g, CurrentState s) {
        switch (s.getGameStage()) {
            case TOTEM_CHOICE -> {
                return () -> c.controller.totemChoice(0);
            }
            case SLOT_CHOICE -> {
                int i = 0;
                for (Map.Entry<Slot, Player> e : g.getSlotMap().entrySet()) {
                    if (e.getValue() == null) break;
                    i++;
                }
                int slot = i;
                return () -> c.controller.slotChoice(slot);
            }
            case RES_ACTIONS, OPT_CARD_E -> {
                int lower = drawable(g.getLowerListTribeCards());
                int upper = drawable(g.getUpperListTribeCards());
                if (s.getGameStage() == GameStages.RES_ACTIONS && s.getNLower() > 0 && lower >= 0)
                    return () -> c.controller.drawLowerTribeCard(lower);
                if ((s.getGameStage() == GameStages.OPT_CARD_E || s.getNUpper() > 0) && upper >= 0)
                    return () -> c.controller.drawUpperTribeCard(upper);
                return c.controller::skipTurn;
            }
            // ENDED never gets here, because play returns before asking for a move.
            default -> throw new AssertionError("unexpected stage " + s.getGameStage());
        }
    }

    /**
     * Index of the first non-event card, or -1 when there is none.
     */
    private static int drawable(List<TribeCard> cards) {
        for (int i = 0; i < cards.size(); i++) if (!cards.get(i).isEventCard()) return i;
        return -1;
    }

    /**
     * Joins stage, round, current player, the two remaining draw counts, both tribe list sizes and
     * the free totems into one string, or "none" when there is no game. A move that changes none
     * of these goes unseen, and the await on it times out.
     */
    private String signature() {
        synchronized (server.controller) {
            Game g = server.controller.getModel();
            if (g == null) return "none";
            CurrentState s = g.getCurrentState();
            return s.getGameStage() + "/" + s.getRound() + "/" + (s.getCurrentPlayer() == null ? "" : s.getCurrentPlayer().getUserName())
                    + "/" + s.getNUpper() + "/" + s.getNLower() + "/" + g.getUpperListTribeCards().size()
                    + "/" + g.getLowerListTribeCards().size() + "/" + g.getAvailableTotems().size();
        }
    }
}
