/*
 * A UiRenderer test double that turns each client callback into a short text event and lets the
 * test thread block until a matching event or client state appears. runUi must run first, because
 * it stores the model and builds the CommandParser that setUUID, type, reportException and onError
 * all use; before it, they throw NullPointerException. Several callbacks also keep their last
 * argument in a volatile field, so a test can inspect the ship, card, drawn component, sub deck or
 * ranking after expect returns. add and expect share this object's monitor, and add wakes any
 * thread waiting in expect.
 */
package it.welletor.ingsw.is25am31;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.UiRenderer;
import it.welletor.ingsw.is25am31.view.tui.input.CommandParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * A renderer that records what the client is shown, and types commands through the terminal
 * client's own CommandParser. Like the terminal renderer, it marks the parser as notified on an
 * error.
 */
class RecordingRenderer implements UiRenderer {
    /**
     * Guarded by this object's monitor. Only the synchronized add and expect touch it, so a plain
     * ArrayList is enough even though callbacks arrive on other threads.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * These fields are volatile because client threads write them while the test thread reads
     * them.
     */
    volatile ClientModel model;
    volatile CommandParser parser;
    volatile Ship ship;
    volatile Card card;
    volatile Component drawn;
    volatile List<Card> subDeck;
    volatile Map<Player, Integer> ranking;

    /**
     * notifyAll wakes an expect sleeping in wait, so it rescans the list at once instead of at its
     * timeout.
     */
    private synchronized void add(String event) {
        events.add(event);
        notifyAll();
    }

    /** Waits for an event containing the text, then forgets it and everything before it. */
    synchronized String expect(String text) throws InterruptedException {
        // The deadline is fixed once per call. Each pass recomputes the time left, so wakeups for
        // unrelated events never extend the fifteen seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The scan starts at the oldest event, so the first match wins. With events [uuid,
            // ship, card X], expect("ship") returns "ship" and leaves [card X].
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).contains(text)) {
                    String found = events.get(i);
                    // Clearing through the subList view drops the match and every older event. A
                    // second expect for the same text therefore needs a new event.
                    events.subList(0, i + 1).clear();
                    return found;
                }
            }
            long left = end - System.currentTimeMillis();
            // fail throws, so the loop ends here. This means wait is never reached with zero or a
            // negative timeout, and wait(0) would block with no limit.
            if (left <= 0)
                fail("'" + text + "' never shown; shown: " + events);
            // wait releases the monitor, which lets add append from a client thread while this
            // thread sleeps.
            wait(left);
        }
    }

    /** Waits until the client model reaches the state, which it sets after some renderer calls. */
    void awaitState(ClientState state) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // This method polls every 20 ms because nothing in this class is signalled when the
        // model's state changes. model must already be set by runUi.
        while (model.getClientState() != state) {
            if (System.currentTimeMillis() > end)
                fail("state " + state + " never reached, still " + model.getClientState());
            Thread.sleep(20);
        }
    }

    void type(String command) throws Exception {
        // The parser runs on the caller's thread, so any exception it throws reaches the test
        // directly.
        parser.handleInput(command);
    }

    @Override public void runUi(VirtualView client, VirtualServer server, ClientModel model) {
        this.model = model;
        // The parser gets this renderer as its output, so whatever the parser reports comes back
        // as recorded events.
        this.parser = new CommandParser(server, model, this);
    }
    @Override public void setUUID(UUID userId) { parser.setClientId(userId); add("uuid"); }
    @Override public void showsDrawnComponent(Component component) { drawn = component; add("component " + component.getName()); }
    @Override public void showFaceUpComponentList(List<Component> components) { add("face up " + components.size()); }
    @Override public void drawShip(Ship ship) { this.ship = ship; add("ship"); }
    @Override public void showRocketsPosition(List<Player> players, int level) { add("positions"); }
    @Override public void showCard(Card card) { this.card = card; add("card " + card.getType()); }
    @Override public void startFlightPhase(Ship ship, Map<Integer, Integer> positions) { this.ship = ship; add("flight"); }
    @Override public void startCrewPlacingPhase(Ship ship, Map<Integer, Integer> positions) { this.ship = ship; add("crew placing"); }
    @Override public void endAssemblingPhase() { add("ended assembling"); }
    @Override public void startAssemblingPhase() { add("assembling"); }
    @Override public void showFinalRanking(Map<Player, Integer> ranking) { this.ranking = ranking; add("ranking"); }
    @Override public void notifyDefeat(int loseType) { add("defeat " + loseType); }
    @Override public void customCardPrintMyTurn(int type) { add("my turn"); }
    @Override public void customCardPrintNotMyTurn(String nickname) { add("turn of " + nickname); }
    /**
     * The parser is marked notified before the event is added. By the time expect returns this
     * error, the flag is already set.
     */
    @Override public void reportException(Exception e) { parser.setNotified(); add("error " + e.getMessage()); }
    @Override public void handleConnectionResponse(ConnectionResponse response) { add("response " + response); }
    @Override public void showPlayersList(List<String> players) { add("players " + players); }
    @Override public void newPlayerJoined(String newPlayer) { add("joined " + newPlayer); }
    @Override public void showDiceResult(int diceResult) { add("dice " + diceResult); }
    @Override public void roundResult(boolean roundWon) { add("round " + roundWon); }
    @Override public void newLeader(boolean isNewLeader) { add("leader " + isNewLeader); }
    @Override public void onInfo(String info) { add("info " + info); }
    @Override public void onError(String s) { parser.setNotified(); add("error " + s); }
    @Override public void setNickname() { add("nickname?"); }
    /**
     * Timer ticks for the GUI are not recorded, so expect can never match them.
     */
    @Override public void showSecondsLeftForGui(int counter, int secondsLeft) { }
    @Override public void showSubDeck(List<Card> subDeck) { this.subDeck = subDeck; add("sub deck"); }
    @Override public void handleUpdateMessage(UpdateMessage msg) { add("update " + msg); }
    @Override public void printPromptSymbol() { }
    @Override public void effectResolution() { add("effect resolution"); }
    @Override public void showSecondsLeft(int count, int secondsLeft) { add("hourglass " + count); }
    @Override public void showGameList(List<Integer> gameList) { add("games " + gameList); }
}
