/*
 * Exercises the client-server jobs end to end. Tests run in their @Order sequence, each within 90
 * seconds, and those that need a server share one, started lazily on fixed ports: 1234 for the RMI
 * registry and 1235 for sockets. In-process clients are RecordingRenderer objects driven by typed
 * commands and awaited output, while Launcher spawns Main in a separate JVM for whole-program
 * cases. Games left by earlier tests stay on the server, which is why joining picks the last
 * listed game. The final test needs no server, because a proxy VirtualServer records what the
 * parser sends.
 */
package it.welletor.ingsw.is25am31;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.CardFactory;
import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.network.SharedRmiSocket;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.rmi.client.RmiClient;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The jobs from the launcher to the flight, over RMI and the socket, on 127.0.0.1: the server is
 * started as "run server" starts it, the clients are the terminal client's ClientModel and
 * CommandParser with a renderer that records what they are shown, or whole launcher processes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class NetworkJobsTest {
    private static final String HOST = "127.0.0.1";
    /**
     * Every Launcher adds itself here so stopLaunchers can kill it after all tests, including one
     * that a failed test left running.
     */
    private static final List<Launcher> launchers = new ArrayList<>();
    /**
     * Set once the server answers, so later tests skip the start.
     */
    private static boolean serverStarted = false;

    /** A launcher process fed typed lines, whose output is collected. */
    static class Launcher {
        final Process process;
        final StringBuffer out = new StringBuffer();
        final BufferedWriter in;
        /**
         * Index in out just past the last text found; expect searches only from there, so output
         * already matched is not matched again.
         */
        int seen = 0;

        Launcher() throws IOException {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Under Maven Surefire the test classpath is in surefire.test.class.path; otherwise
            // the JVM's own classpath is used.
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            // Error output is merged into standard output so both end up in out.
            process = new ProcessBuilder(java, "-cp", cp, Main.class.getName()).redirectErrorStream(true).start();
            in = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            // Copies the child's output one byte at a time into the synchronized StringBuffer that
            // the test thread searches; as a daemon it does not keep the JVM alive.
            Thread reader = new Thread(() -> {
                try (InputStream s = process.getInputStream()) {
                    int c;
                    while ((c = s.read()) != -1)
                        out.append((char) c);
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            launchers.add(this);
        }

        void type(String line) throws IOException {
            in.write(line + "\n");
            // Flushed at once so the child reads each line as soon as it is typed.
            in.flush();
        }

        void expect(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                // Example: out holds "> x> " with seen 0; expect("> ") finds it at 0 and sets seen
                // to 2, so a second expect("> ") finds the match at 3.
                int at = out.indexOf(text, seen);
                if (at >= 0) {
                    seen = at + text.length();
                    return;
                }
                Thread.sleep(50);
            }
            // After 20 seconds of polling every 50 ms the test fails and shows all output so far.
            fail("'" + text + "' never printed; output: " + out);
        }
    }

    @AfterAll
    static void stopLaunchers() {
        for (Launcher l : launchers)
            l.process.destroyForcibly();
    }

    private static void startServer() throws Exception {
        if (serverStarted)
            return;
        // After starting, waits up to ten seconds until the registry lists "RmiServer" and the
        // socket port completes a handshake, then rethrows the last failure.
        SharedRmiSocket.start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                java.rmi.registry.LocateRegistry.getRegistry(HOST, 1234).lookup("RmiServer");
                // a whole stream handshake, as a client makes it, before closing
                try (java.net.Socket probe = new java.net.Socket(HOST, 1235)) {
                    // ObjectOutputStream writes its stream header on construction and flush sends
                    // it; the ObjectInputStream constructor blocks until it reads the server's
                    // header.
                    new java.io.ObjectOutputStream(probe.getOutputStream()).flush();
                    new java.io.ObjectInputStream(probe.getInputStream());
                }
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(100);
            }
        }
        // Set only after both checks pass.
        serverStarted = true;
    }

    private static RecordingRenderer rmiClient() throws Exception {
        RecordingRenderer r = new RecordingRenderer();
        RmiClient.connect(HOST, r);
        // The client is ready once its renderer shows the CREATE_OR_JOIN update.
        r.expect("update CREATE_OR_JOIN");
        return r;
    }

    private static RecordingRenderer socketClient() throws Exception {
        RecordingRenderer r = new RecordingRenderer();
        // The socket client runs on its own daemon thread so this thread can wait for its first
        // update; its exceptions are dropped.
        Thread t = new Thread(() -> {
            try {
                SocketClient.start(HOST, "1235", r);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        r.expect("update CREATE_OR_JOIN");
        return r;
    }

    /** Creates a game for the given number of players and level, and names its first player. */
    private static void create(RecordingRenderer first, String nickname, int players, int level) throws Exception {
        first.type("create");
        first.expect("response FIRST_PLAYER");
        first.type("start game " + players + " " + level);
        first.expect("nickname?");
        first.type("set nickname " + nickname);
        first.expect("joined " + nickname);
    }

    private static void join(RecordingRenderer r, String nickname) throws Exception {
        r.type("view list");
        String list = r.expect("games ");
        // expect returns the matching output line, and the game id is the part after its last
        // comma with the non-digits removed: a line ending ", 3]" gives "3".
        String game = list.substring(list.lastIndexOf(',') + 1).replaceAll("[^0-9]", "");
        r.type("join " + game);
        r.expect("response SET_NICKNAME");
        // Waits for the client state as well as the printed response before sending the nickname.
        r.awaitState(ClientState.NICKNAME_SETTING);
        r.type("set nickname " + nickname);
        r.expect("joined " + nickname);
    }

    @Test
    @Order(1)
    void launcherRefusesBadCommandsAddressesAndConnectionsAndQuits() throws Exception {
        Launcher l = new Launcher();
        l.expect("> ");
        l.type("hello");
        l.expect("Invalid command");
        l.type("run socket client tui");
        l.expect("Insert server IP address");
        l.type("1.2.3");
        l.expect("Invalid address format");
        l.type("127.0.0.1");
        l.expect("Connection attempt failed");
        l.process.destroyForcibly();

        Launcher q = new Launcher();
        q.expect("> ");
        q.type("quit");
        // quit must end the process within 20 seconds with exit code 0.
        assertTrue(q.process.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, q.process.exitValue());
    }

    @Test
    @Order(2)
    void levelOneGameOverRmiAndSocketFromLobbyToFirstCard() throws Exception {
        startServer();
        RecordingRenderer ann = rmiClient();
        // a connection that sends no stream header, then leaves, holds up no other client
        java.net.Socket silent = new java.net.Socket(HOST, 1235);
        RecordingRenderer ben = socketClient();
        silent.close();
        create(ann, "ann", 2, 1);

        join(ben, "ben");
        ann.expect("assembling");
        ben.expect("assembling");

        // a third client finds the game full
        RecordingRenderer cid = socketClient();
        // The id is typed directly rather than taken from the list.
        cid.type("join 1");
        cid.expect("error Game is full or not exists");

        ann.type("draw component");
        ann.expect("component ");
        Component drawn = ann.drawn;
        // Board coordinates map to ship cells by subtracting 5 and 4, so 6 7 lands at (1, 3), the
        // cell checked below.
        ann.type("attach component 6 7");
        ann.expect("ship");
        ann.type("show ship");
        ann.expect("ship");
        assertEquals(drawn.getId(), ann.ship.getComponent(1, 3).getId());
        ann.type("attach component 6 6");
        // A successful attach empties the hand, so a second attach is refused.
        ann.expect("error You have to draw a component first");

        ben.type("draw component");
        ben.expect("component ");
        int putDown = ben.drawn.getId();
        // Drawing again while holding putDown leaves putDown face up, where ann takes it below.
        ben.type("draw component");
        ben.expect("component ");
        ben.type("show face up components");
        ben.expect("face up ");
        ann.type("show ben ship");
        ann.expect("ship");
        // a refused face-up draw has already put down the tile held, which is no longer held
        ann.type("draw component");
        ann.expect("component ");
        // ben.drawn is the tile ben still holds, so it is not among the face-up tiles and the draw
        // is refused.
        ann.type("draw face up component " + ben.drawn.getId());
        ann.expect("error Selected component can't be drawn");
        ann.type("attach component 6 6");
        ann.expect("error You have to draw a component first");
        // over the socket too, though ben's face-up list still has the tile that ann has taken
        ann.type("draw face up component " + putDown);
        ann.expect("component ");
        ben.type("draw face up component " + putDown);
        ben.expect("error Selected component has already been taken by another player");
        ben.type("attach component 6 6");
        ben.expect("error You have to draw a component first");

        ben.type("end assembling phase");
        ann.type("end assembling phase");
        ann.expect("flight");
        ben.expect("flight");
        // the first to end the assembly starts ahead and leads
        RecordingRenderer leader = ann.expect("leader ").endsWith("true") ? ann : ben;
        RecordingRenderer other = leader == ann ? ben : ann;
        ben.expect(leader == ben ? "leader true" : "leader false");
        other.awaitState(ClientState.FLIGHT);
        leader.awaitState(ClientState.FLIGHT);

        // Only the leader may draw; once it does, both clients see the same card, a test-flight
        // card in this level-1 game.
        other.type("draw card");
        other.expect("error You are not the leader");
        leader.type("draw card");
        leader.expect("card ");
        other.expect("card ");
        assertNotNull(other.card);
        assertTrue(other.card.isTestFlight());
        assertEquals(leader.card.getId(), other.card.getId());
    }

    @Test
    @Order(3)
    void levelTwoGameOfThreeThroughHourglassPositionsAndCrew() throws Exception {
        startServer();
        RecordingRenderer pia = socketClient();
        RecordingRenderer quo = rmiClient();
        RecordingRenderer rex = socketClient();
        create(pia, "pia", 3, 2);
        join(quo, "quo");
        join(rex, "rex");
        for (RecordingRenderer r : List.of(pia, quo, rex))
            r.expect("assembling");

        pia.type("start hourglass");
        // The first start shows hourglass 1, and a second start by another player right after is
        // refused.
        pia.expect("hourglass 1");
        quo.type("start hourglass");
        quo.expect("update HOURGLASS_NOT_AVAILABLE");
        pia.type("show sub deck 1");
        pia.expect("sub deck");
        // Sub deck 1 of this level-2 game holds three cards, and index 4 is out of range.
        assertEquals(3, pia.subDeck.size());
        pia.type("show sub deck 4");
        pia.expect("error Invalid index");

        // a component set aside in the first reserve place, then taken back onto the ship
        pia.type("draw component");
        pia.expect("component ");
        int id = pia.drawn.getId();
        // By the same offsets, 5 9 is cell (0, 5), the reserve place named above; once the tile is
        // drawn back, that cell is empty again and still usable.
        pia.type("attach component 5 9");
        pia.expect("ship");
        pia.type("draw reserved component 1");
        pia.expect("component ");
        pia.type("attach component 7 6");
        pia.expect("ship");
        pia.type("show ship");
        pia.expect("ship");
        assertEquals(id, pia.ship.getComponent(2, 2).getId());
        assertNull(pia.ship.getComponent(0, 5));
        assertTrue(pia.ship.getUsableSlot(0, 5));
        // over the socket, a refused removal of a tile not placed last leaves the hand empty
        pia.type("draw component");
        pia.expect("component ");
        pia.type("attach component 8 7");
        pia.type("draw component");
        pia.expect("component ");
        pia.type("attach component 6 7");
        // 8 7 was attached before 6 7, so it is no longer the last tile placed.
        pia.type("remove component 8 7");
        pia.expect("error You cannot remove component");
        pia.type("attach component 6 6");
        pia.expect("error You have to draw a component first");

        // the socket keeps the order: the hourglass answer comes after the end of pia's assembly
        quo.type("end assembling phase");
        pia.type("end assembling phase");
        pia.type("start final hourglass");
        pia.expect("update FINAL_HOURGLASS_NOT_AVAILABLE");
        rex.type("end assembling phase");
        // Positions go in the order assembly ended: quo, pia, rex. pia is refused until quo has
        // chosen, and the position quo took cannot be taken again.
        pia.type("set position 1");
        pia.expect("error Wait for players before you");
        quo.type("set position 1");
        quo.expect("info Position set correctly");
        pia.type("set position 1");
        pia.expect("error Position has already been chosen");
        pia.type("set position 2");
        rex.type("set position 3");
        for (RecordingRenderer r : List.of(pia, quo, rex)) {
            r.expect("crew placing");
            assertEquals(ClientState.CREW_PLACING, r.model.getClientState());
        }
        // A refused crew placement; only the error prefix is checked.
        quo.type("humans 7 7");
        quo.expect("error");
        for (RecordingRenderer r : List.of(pia, quo, rex))
            r.type("end crew placing phase");
        // quo, who took position 1, leads the flight.
        quo.expect("leader true");
        pia.expect("leader false");
        quo.awaitState(ClientState.FLIGHT);
        quo.type("draw card");
        rex.expect("card ");
        assertTrue(rex.card.getId() > 0 && rex.card.getId() <= 40);
    }

    @Test
    @Order(4)
    void aClientThatQuitsOrDiesClosesTheGameForTheOthers() throws Exception {
        startServer();
        // Two pairs of launchers: quitting has an RMI creator and a socket joiner, and dying has a
        // socket creator and an RMI joiner.
        Launcher[] quitting = {new Launcher(), new Launcher()};
        Launcher[] dying = {new Launcher(), new Launcher()};
        for (Launcher[] pair : List.of(quitting, dying)) {
            pair[0].type(pair == quitting ? "run rmi client tui" : "run socket client tui");
            pair[0].expect("Insert server IP address");
            pair[0].type(HOST);
            pair[0].expect("'create'");
            pair[0].type("create");
            pair[0].expect("start game");
            pair[0].type("start game 2 1");
            pair[0].expect("set nickname");
            pair[0].type("set nickname one");
            pair[0].expect("joined");
            pair[1].type(pair == quitting ? "run socket client tui" : "run rmi client tui");
            pair[1].expect("Insert server IP address");
            pair[1].type(HOST);
            pair[1].expect("'create'");
            pair[1].type("view list");
            pair[1].expect("Game list: [");
            // Reads the latest "Game list: [...]" printout and joins its last id, so "Game list:
            // [1, 4]" gives "4".
            String list = pair[1].out.substring(pair[1].out.lastIndexOf("Game list: ["));
            String[] games = list.substring(list.indexOf('[') + 1, list.indexOf(']')).split(",");
            pair[1].type("join " + games[games.length - 1].trim());
            pair[1].expect("set nickname");
            pair[1].type("set nickname two");
            pair[0].expect("assembling phase");
            pair[1].expect("assembling phase");
        }
        // A quit ends both processes, the leaver's and its partner's.
        quitting[0].type("quit");
        quitting[0].expect("You are leaving the game");
        quitting[1].expect("One player disconnected");
        assertTrue(quitting[1].process.waitFor(20, TimeUnit.SECONDS));
        assertTrue(quitting[0].process.waitFor(20, TimeUnit.SECONDS));

        // Killing a process without quitting must still end the partner's game and process.
        dying[0].process.destroyForcibly();
        dying[1].expect("Game finished, one or more players disconnected");
        assertTrue(dying[1].process.waitFor(20, TimeUnit.SECONDS));
    }

    @Test
    @Order(5)
    void aLeaderWhoAbandonsHandsTheLeadToTheNextPlayer() throws Exception {
        startServer();
        RecordingRenderer sam = rmiClient();
        RecordingRenderer tia = socketClient();
        create(sam, "sam", 2, 1);
        join(tia, "tia");
        sam.expect("assembling");
        tia.expect("assembling");
        // sam's call over RMI returns once the server has ended sam's assembly, so sam is first
        sam.type("end assembling phase");
        tia.type("end assembling phase");
        sam.expect("leader true");
        tia.expect("leader false");
        sam.awaitState(ClientState.FLIGHT);
        // Abandoning the race passes the lead to tia, who can then draw.
        sam.type("abandon race");
        tia.expect("leader true");
        tia.awaitState(ClientState.FLIGHT);
        tia.type("draw card");
        tia.expect("card ");

        // sam's seat is free but the game is under way: a client refused there can only quit
        RecordingRenderer uma = rmiClient();
        uma.type("view list");
        String list = uma.expect("games ");
        uma.type("join " + list.substring(list.lastIndexOf(',') + 1).replaceAll("[^0-9]", ""));
        // A join into a game under way is answered IN_PROGRESS.
        uma.expect("response IN_PROGRESS");
        uma.type("quit");
        uma.expect("update QUIT_GAME");
    }

    @Test
    void aBareSetDeclinesThePlanets() throws Exception {
        List<String> sent = new ArrayList<>();
        // The proxy records each call's name and arguments and answers null, so no server is
        // involved.
        VirtualServer server = (VirtualServer) Proxy.newProxyInstance(VirtualServer.class.getClassLoader(),
                new Class<?>[]{VirtualServer.class}, (proxy, method, args) -> {
                    sent.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        RecordingRenderer r = new RecordingRenderer();
        // Wires the parser to the recording proxy instead of a network connection.
        r.runUi(null, server, new ClientModel(r, server, null));
        r.model.setClientState(ClientState.EFFECT_RESOLUTION);
        Card planets;
        // Draws random level-1 cards until one is a planets card.
        do planets = new CardFactory().getRandomCard(1); while (planets.getType() != EffectType.PLANETS);
        r.model.setCurrentCard(planets);
        r.type("set");
        // A bare set, with a planets card in effect resolution, sends exactly one call: a context
        // that declines.
        assertEquals(List.of("setCardContext [null, {decline=true}]"), sent);
    }
}
