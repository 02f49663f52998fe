package it.welletor.ingsw.is25am31.view.tui;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.components.Color;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Connector;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.AsyncRunner;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.UiRenderer;
import it.welletor.ingsw.is25am31.view.tui.input.CommandParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Text-based UI renderer that reads commands from standard input and prints
 * a rendering of the game state (ship, cards, rockets, rankings) to the
 * console. It also delegates command handling to {@link CommandParser}.
 */
public class TuiRenderer implements UiRenderer {

    /** Visual width used to center/pad content inside a single board cell. */
    private static final int LARGHEZZA_CELLA = 20;

    /** Counter used by the combat-zone card to track which phase is being configured. */
    private int effectCount = 0;

    private ClientModel clientModel;

    private static TuiRenderer instance;

    private CommandParser parser;

    /** Sequential output queue used to keep terminal rendering ordered. */
    private final AsyncRunner printer;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    /**
     * Private constructor enforcing the singleton pattern.
     */
    private TuiRenderer() {
        printer = new AsyncRunner();
    }

    /**
     * Returns the singleton instance of {@link TuiRenderer}, creating it if necessary.
     *
     * @return the shared renderer instance
     */
    public static TuiRenderer getInstance() {
        if (instance == null)
            instance = new TuiRenderer();

        return instance;
    }

    /**
     * Starts the blocking stdin reader loop in a dedicated thread.
     * It reads raw command lines and forwards them to {@link CommandParser#handleInput(String)}
     * for parsing and dispatching.
     *
     * @param client      the client's virtual view
     * @param server      the server interface used by the command parser
     * @param clientModel the local client model to be updated by the parser and by renderers
     */
    @Override
    public void runUi(VirtualView client, VirtualServer server, ClientModel clientModel) {
        // The parser is built on the reader thread, so setUUID may run before it exists and has to
        // wait for it.
        Thread thread = new Thread(() -> {
            Scanner scan;
            String command;

            scan = new Scanner(System.in);

            // Assigned before the parser is created and before any command is read, because the
            // render methods read clientModel.
            this.clientModel = clientModel;
            lock.lock();
            try {
                // Created and published under the lock so that setUUID, waiting on the same
                // condition, sees a non-null parser after being signalled.
                parser = new CommandParser(server, clientModel, this);
                condition.signalAll();
            } finally {
                lock.unlock();
            }

            while(true) {
                // Blocks until a full line arrives. If stdin reaches end of input, nextLine throws
                // outside the try and the reader thread ends.
                command = scan.nextLine();
                try {
                    parser.handleInput(command);
                } catch (Exception e) {
                    // Any failure in command handling is rethrown unchecked, which ends this
                    // thread; no further input is read after that.
                    throw new RuntimeException(e);
                }
            }
        });

        thread.start();
    }

    /**
     * Prints the interactive prompt symbol ("> "), signalling
     * that the client is ready to accept the next command.
     */
    @Override
    public void printPromptSymbol() {
        printer.run(() -> System.out.print("> "));
    }

    /**
     * Blocks the caller until runUi's thread has created the parser, then forwards the client id
     * to it.
     */
    @Override
    public void setUUID(UUID clientId) throws InterruptedException {
        lock.lock();
        try{
            // Loop rather than if, so a spurious wakeup re-checks the parser before it is used.
            while(parser == null) {
                condition.await();
            }
            parser.setClientId(clientId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renders a single component as an ASCII-art box showing its four sides.
     *
     * @param component the component to display
     */
    @Override
    public void showsDrawnComponent(Component component) {
        printer.run(() -> {
            Connector top = component.getConnector(Side.FRONT);
            String sopra = formatTopBottom(top);
            System.out.println("+--------------------+");
            System.out.printf("|%-20s|\n", sopra);

            Connector left = component.getConnector(Side.LEFT);
            Connector right = component.getConnector(Side.RIGHT);
            String[] art = component.getAsciiArt();
            // getAsciiArt() must return at least two lines; the second one, trimmed, becomes the
            // centre label between the side connectors.
            String center = art[1].trim();
            String contenuto = formatSide(left) + center + formatSide(right);
            // padCenter leaves strings of 20 or more characters unchanged, and %-20s pads without
            // truncating, so longer content widens the box instead of being cut.
            contenuto = padCenter(contenuto, LARGHEZZA_CELLA);
            System.out.printf("|%-20s|\n", contenuto);

            Connector bottom = component.getConnector(Side.BACK);
            String sotto = formatTopBottom(bottom);
            System.out.printf("|%-20s|\n", sotto);
            System.out.println("+--------------------+");
        });
    }

    /**
     * Displays a list of face-up components by printing each one's id followed by
     * its ASCII-art representation, then re-prints the prompt.
     *
     * @param components the list of components to display
     */
    @Override
    public void showFaceUpComponentList(List<Component> components) {
        // Each id line and component box is enqueued from inside this task, so they come out in
        // list order, followed by the prompt enqueued last.
        printer.run(() -> {
            for(Component c : components) {
                printer.run(() -> System.out.println("id: " + c.getId()));
                showsDrawnComponent(c);
            }
            // This enqueues a task that in turn enqueues the prompt, so the prompt lands after the
            // component boxes queued above.
            printer.run(this::printPromptSymbol);
        });
    }

    /**
     * Renders a ship grid by printing each cell's ASCII art in a fixed-width box.
     */
    @Override
    public void drawShip(Ship ship) {
        var grid = ship.getGrid();
        printer.run(() -> {

            System.out.print("   ");
            for (int c = 0; c < 7; c++) {
                // Column headers show c + 4 (4 to 10), and row labels show r + 5 (5 to 9), so the
                // printed numbers are not the array indices.
                System.out.print("          " + (c + 4) + "          ");
            }
            System.out.println();
            System.out.print("   ");

            for (int c = 0; c < 7; c++) {
                System.out.print("+--------------------");
            }
            System.out.println("+");

            for (int r = 0; r < 5; r++) {

                // riga FRONT
                for (int c = 0; c < 7; c++) {
                    Component comp = grid[r][c];

                    // Only this front-edge row substitutes the reserved component (column 5 →
                    // index 0, column 6 → index 1). The side and back rows below draw grid[0][5]
                    // and grid[0][6] as stored.
                    if(r == 0 && (c == 5 || c == 6) && comp != null) {
                        comp = ship.getReservedComponent(c - 5);
                    }

                    String top = " ".repeat(LARGHEZZA_CELLA);

                    if (comp != null) {

                        Connector conn = comp.getConnector(Side.FRONT);
                        if (conn != null && conn != Connector.NONE) {
                            top = formatTopBottom(conn);
                        }
                    }
                    if(c == 0) {
                        System.out.print("   ");
                    }
                    System.out.printf("|%-" + LARGHEZZA_CELLA + "s", top);
                }
                System.out.println("|");

                // riga connettori laterali + centro
                for (int c = 0; c < 7; c++) {
                    Component comp = grid[r][c];
                    String content = " ".repeat(LARGHEZZA_CELLA);

                    if (comp != null) {
                        String[] art = comp.getAsciiArt();
                        String center = art[1].trim();

                        Connector left = comp.getConnector(Side.LEFT);
                        Connector right = comp.getConnector(Side.RIGHT);

                        content = formatSide(left) + center + formatSide(right);
                        content = padCenter(content, LARGHEZZA_CELLA);
                    }
                    else if(ship.getUsableSlot(r, c)) {
                        content = padCenter("....", LARGHEZZA_CELLA);
                    }

                    if(c == 0) {
                        // A one-digit row label plus two spaces takes three characters, the same
                        // as the indent printed on the front and back rows.
                        System.out.print((r + 5) + "  ");
                    }
                    System.out.printf("|%-" + LARGHEZZA_CELLA + "s", content);
                }
                System.out.println("|");

                // riga BACK
                for (int c = 0; c < 7; c++) {
                    Component comp = grid[r][c];
                    String bottom = " ".repeat(LARGHEZZA_CELLA);

                    if (comp != null) {
                        Connector conn = comp.getConnector(Side.BACK);
                        if (conn != null && conn != Connector.NONE) {
                            bottom = formatTopBottom(conn);
                        }
                    }

                    if(c == 0) {
                        System.out.print("   ");
                    }
                    System.out.printf("|%-" + LARGHEZZA_CELLA + "s", bottom);
                }
                System.out.println("|");
            }

            System.out.print("   ");
            for (int c = 0; c < 7; c++) {
                System.out.print("+--------------------");
            }
            System.out.println("+");
        });
    }

    /**
     * Returns a full cell-width string, either blank or the centred connector code, so the front
     * and back rows always print exactly 20 characters.
     */
    private String formatTopBottom(Connector c) {
        if (c == null || c == Connector.NONE) {
            return " ".repeat(LARGHEZZA_CELLA);
        }

        String code = shortCode(c);
        if (code.isBlank()) {
            return " ".repeat(LARGHEZZA_CELLA);
        }

        // centra la stringa in LARGHEZZA_CELLA
        return padCenter("[" + code + "]", LARGHEZZA_CELLA);
    }

    /**
     * Returns an empty string for a missing or NONE connector, so a side without a connector adds
     * no width before the centre is padded.
     */
    private String formatSide(Connector c) {
        if (c == null || c == Connector.NONE) {
            return "";
        }

        String code = shortCode(c);
        if (code.isBlank()) {
            return "";
        }

        // niente padding: prima lo compatti, poi (dopo getAsciiArt[1].trim()) fai padCenter(...)
        return "[" + code + "]";
    }

    /**
     * Connectors other than SINGLE, DOUBLE and UNIVERSAL give a blank code, which both callers
     * treat as no connector.
     */
    private String shortCode(Connector c) {
        return switch (c) {
            case SINGLE -> "S";
            case DOUBLE -> "D";
            case UNIVERSAL -> "U";
            default -> " ";
        };
    }

    /**
     * An odd padding puts the extra space on the right. For "[S]" at width 20: pad 17, left 8,
     * right 9.
     */
    private String padCenter(String str, int width) {
        if (str.length() >= width) return str;
        int pad = width - str.length();
        int left = pad / 2;
        int right = pad - left;
        return " ".repeat(left) + str + " ".repeat(right);
    }

    /**
     * Prints the current track positions of all rockets using letter markers,
     * followed by each player's position and lap.
     *
     * @param players the players participating in the race
     * @param level   the chosen level (determining the available path size)
     */
    @Override
    public void showRocketsPosition(List<Player> players, int level) {
        printer.run(() -> {
            Map<Color, String> colorEmoji = Map.of(
                    Color.RED, "R ",
                    Color.BLUE, "B ",
                    Color.GREEN, "G ",
                    Color.YELLOW, "Y "
            );

            // Level 1 uses an 18-cell track; every other level uses 24.
            int caselle = (level == 1) ? 18 : 24;

            // Array di stringhe per rappresentare il tabellone
            String[] board = new String[caselle];
            Arrays.fill(board, "     "); // spazio vuoto iniziale per ogni cella

            // Posiziona i giocatori
            for (Player p : players) {
                // Maps the track position to a 0-based cell index. Java's % keeps the sign of the
                // dividend, so non-positive positions count back from the last cell. With 18
                // cells: 20 → index 1 (cell 2), 0 → index 17 (cell 18), -1 → 16 + 1 - 1 = index 16
                // (cell 17).
                int pos = p.getRocket().getPosition() >= 1 ? (p.getRocket().getPosition() - 1) % caselle: caselle - 1 + (p.getRocket().getPosition() % caselle);
                String symbol = colorEmoji.getOrDefault(p.getRocket().getColor(), " ? ");
                // Players on the same cell overwrite each other, so only the last one in the list
                // is shown there.
                board[pos] = " " + symbol + " ";
            }

            // Stampa il tabellone
            System.out.println("\nPosizione dei razzi:");
            System.out.print("|");
            for (String cell : board) {
                System.out.print(cell + "|");
            }
            System.out.println();
            System.out.print(" ");

            // stampa i numeri sotto, centrati in ogni cella
            for (int i = 1; i <= caselle; i++) {
                String num = String.valueOf(i);
                // Six columns per number: a five-character cell plus its '|' separator.
                int totalWidth = 6; // spazio totale dentro ogni cella
                int padding = totalWidth - num.length();
                int left = padding / 2;
                int right = padding - left;
                System.out.print(" ".repeat(left) + num + " ".repeat(right));
            }
            System.out.println();

            // Stampa i dettagli dei giocatori
            System.out.println("\nGiocatori:");
            for (Player p : players) {
                String symbol = colorEmoji.getOrDefault(p.getRocket().getColor(), " ? ");
                // Integer division truncates toward zero. With 18 cells: position 18 → lap 1, 19 →
                // lap 2, 0 → lap 0, -18 → -(-19 / 18) = 1.
                int lap = (p.getRocket().getPosition() >= 1) ? (((p.getRocket().getPosition() - 1) / caselle) + 1) : (-((p.getRocket().getPosition() - 1) / caselle)) ;
                System.out.printf("%s %s (posizione: %d) (giro: %d)\n", symbol, p.getNickname(), p.getRocket().getPosition(), lap);
            }
        });
    }

    /**
     * Renders a card description inside an ASCII double-border box.
     *
     * @param card the card whose ascii art is to be displayed
     */
    @Override
    public void showCard(Card card) {
        printer.run(() -> {
            String[] description = card.getAsciiArt();

            int width = 50;

            System.out.println("╔" + "═".repeat(width) + "╗");

            for (String line : description) {
                // A leading space plus 49 padded columns fills exactly the 50 columns between the
                // borders. Lines longer than 49 characters push the right border out.
                System.out.printf("║ %-" + (width - 1) + "s║%n", line);
            }

            System.out.println("╚" + "═".repeat(width) + "╝");
        });
    }

    /**
     * Prints the list of commands that can be issued while filling crew cabins.
     */
    @Override
    public void startCrewPlacingPhase(Ship ship, Map<Integer, Integer> positions) {
        printer.run(() -> System.out.print("You are now in crew placing phase\n" +
                "Commands:\n"+
                "- 'alien <color> <x> <y>' (brown, purple)\n" +
                "- 'humans <x> <y>'\n" +
                "- 'end crew placing phase'\n"
        ));
    }

    /**
     * Notifies that the assembling phase has ended and prints the available
     * commands (level 2) or a message asking to wait for the other players.
     */
    @Override
    public void endAssemblingPhase() {
        printer.run(() -> {
            System.out.println("You have ended the assembling phase");
            if(clientModel.getLevel() == 2) {
                System.out.print("Commands:\n- 'start hourglass' (optional)\n- 'start final hourglass' (optional)\n");
                System.out.print("- 'set position <position>' (1");
                // Skips the first player and prints each remaining player's list index + 1, so
                // with n players the hint reads (1, 2, ..., n). With a single player it reads just
                // (1).
                for(Player p : clientModel.getPlayers().subList(1, clientModel.getPlayers().size())) {
                    System.out.print(", " + (clientModel.getPlayers().indexOf(p) + 1));
                }
                System.out.println(")");
            } else {
                System.out.println("Wait for other players to end the assembling phase to move on");
            }
        });
    }

    /**
     * Starts the ship assembling phase, printing the commands available during
     * the phase and drawing the current ship.
     */
    @Override
    public void startAssemblingPhase() {
        printer.run(() -> {
            System.out.println("Target player number reached, starting game...\n");

            System.out.println("Your ship:");
        });
        // Called between the two printer tasks so that the ship's drawing task is queued after
        // "Your ship:" and before the command list.
        drawShip(clientModel.getMyShip());
        printer.run(() -> {
            System.out.print("You are now in ship assembling phase\n" +
                    "Commands:\n" +
                    "- 'draw component'\n" +
                    "- 'rotate'\n" +
                    "- 'attach component <row> <column>'\n" +
                    "- 'remove component <row> <column>'\n" +
                    "- 'show ship'\n" +
                    "- 'show face up components'\n" +
                    "- 'draw face up component <id>'\n" +
                    "- 'show <nickname> ship'\n" +
                    "- 'end assembling phase'\n"
            );
            if(clientModel.getLevel() == 2) {
                System.out.print(
                        "- 'draw reserved component <index>' (1 or 2)\n" +
                        "- 'show sub deck <index>' (1 - 3)\n" +
                        "- 'start hourglass'\n"
                );
            }
        });
    }

    @Override
    public void showFinalRanking(Map<Player, Integer> ranking) {
        printer.run(() -> {
            System.out.println("\n\nThe game is over");
            System.out.println("Final ranking:");
            Player winner = null;
            for(Player p : ranking.keySet()) {
                System.out.println(p.getNickname() + ": " + ranking.get(p) + " credits");
                // The first key is always taken. Afterwards, any player whose credits equal the
                // maximum replaces it, so on a tie the last tied player in the map's iteration
                // order is announced.
                if(winner == null || ranking.get(p).equals(ranking.values().stream().max(Integer::compare).orElse(null))) {
                    winner = p;
                }
            }
            System.out.println("The winner is " + winner.getNickname());
        });
    }

    /**
     * Starts the flight phase: on level 1 it updates and shows the initial
     * rocket positions, then it draws the local player's ship.
     */
    @Override
    public void startFlightPhase(Ship ship, Map<Integer, Integer> positions) {
        // Initial positions are copied into the local players and shown only on level 1. The map
        // is keyed by player id.
        if(clientModel.getLevel() == 1) {
            for(Player p : clientModel.getPlayers()) {
                p.getRocket().setPosition(positions.get(p.getId()));
            }
            showRocketsPosition(clientModel.getPlayers(), clientModel.getLevel());
        }
        drawShip(clientModel.getMyShip());
    }

    /**
     * Notifies the local player that they have lost, describing the reason.
     *
     * @param loseType numeric code identifying the reason (1=engine power,
     *                 2=no crew, 3=lapped, 4=quit)
     */
    @Override
    public void notifyDefeat(int loseType) {
        printer.run(() -> {
            switch (loseType) {
                case 1 -> System.out.println("You lost because your engine power is 0");
                case 2 -> System.out.println("You lost because you don't have any crew members left");
                case 3 -> System.out.println("You lost because someone lapped you");
                case 4 -> System.out.println("You have abandoned the race");
            }
            System.out.println("You will now spectate the game until it's over");
        });
    }

    /**
     * Prints context-dependent guidance to the current player. For combat zone
     * cards the turn type and the local step counter select the phase message;
     * for meteor swarms the player is asked to roll the dice.
     *
     * @param turnType the kind of turn notification received
     */
    @Override
    public void customCardPrintMyTurn(int turnType) {
        printer.run(() -> {
            if(clientModel.getCurrentCard().getType() == EffectType.COMBATZONE) {
                switch (turnType) {
                    case 0 -> {
                        // Turn types 1 and 2 start a combat zone card: type 1 (a test flight
                        // card) sets effectCount to 2 and type 2 sets it to 1. Turn type 0 adds 2
                        // only when it is 1, as the level 2 card's third phase needs no context.
                        // Values 2 and 3 print a message without changing it.
                        switch (effectCount) {
                            case 1 -> {
                                System.out.println("First phase effect applied, you can now set second phase context (engines), " +
                                        "write 'apply' when you are done setting to apply the effect");
                                effectCount += 2;
                            }
                            case 2 -> {
                                System.out.println("Second phase effect applied, you can now set third phase context (cannons), " +
                                        "write 'apply' when you are done setting to apply the effect");
                            }
                            case 3 -> {
                                System.out.println("Second phase effect applied, you will now see third phase result");
                            }
                        }
                    }
                    case 1 -> {
                        System.out.println("First phase effect applied, you can now set second phase context (engines), " +
                                "write 'apply' when you are done setting to apply the effect");
                        effectCount = 2;
                    }
                    case 2 -> {
                        System.out.println("You can now set first phase context (cannons), write 'apply' when you are done setting " +
                                "to apply the effect");
                        effectCount = 1;
                    }
                }
            } else if(clientModel.getCurrentCard().getType() == EffectType.METEORSWARM) {
                System.out.println("You can roll the dice with 'roll dice'");
            } else {
                System.out.println("It's your turn");
            }
        });
    }

    /**
     * Informs the local player that another player (identified by nickname)
     * is currently playing the active card / custom turn.
     *
     * @param currentPlayer the nickname of the player who has the current turn
     */
    @Override
    public void customCardPrintNotMyTurn(String currentPlayer) {
        printer.run(() -> {
            if(clientModel.getCurrentCard().getType() == EffectType.METEORSWARM) {
                System.out.println("Wait for " + currentPlayer + " to roll the dice");
            } else {
                System.out.println("It's " + currentPlayer + " turn, wait for them to complete their turn");
            }
        });
    }

    /**
     * Prints the exception message (or the message of its cause), prompts the
     * user again and notifies the threads waiting on this renderer.
     *
     * @param e the exception raised while handling a user command
     */
    @Override
    public void reportException(Exception e) {
        printer.run(() -> {
            // The lock on this renderer is held so that notifyAll is legal and the notified flag
            // is set before any waiter wakes.
            synchronized(this) {
                System.err.println(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
                Thread.sleep(50);
                printPromptSymbol();
                // Marks the parser as notified before waking waiters, so a thread woken here sees
                // the flag.
                parser.setNotified();
                notifyAll();
            }
        });
    }

    /**
     * Prints feedback to the player after connecting, depending on the result
     * returned by the server (first player, game in progress, game being
     * created, or game already started and waiting for the nickname).
     *
     * @param response the server's response to the connection
     */
    @Override
    public void handleConnectionResponse(ConnectionResponse response) {
        printer.run(() -> {
            switch(response) {
                case FIRST_PLAYER -> {
                    // Only the responses that accept a command right away (FIRST_PLAYER,
                    // SET_NICKNAME) re-print the prompt.
                    System.out.println("You are the first player, you can start the game via 'start game <players> <level>' (players: 2 - 4, level: 1 - 2)");
                    printPromptSymbol();
                }
                case IN_PROGRESS -> {
                    System.out.println("Game is already in progress");
                }
                case WAIT_CREATION -> {
                    System.out.println("Game is being created by another player");
                }
                case SET_NICKNAME -> {
                    System.out.println("Game has already started, you can join by setting your nickname via 'set nickname <nickname>'");
                    printPromptSymbol();
                }
            }
        });
    }

    /**
     * Prints the list of player nicknames currently in the lobby, comma-separated
     * on a single line.
     */
    @Override
    public void showPlayersList(List<String> players) {
        printer.run(() -> {
            // Expects at least one nickname; getFirst throws on an empty list.
            System.out.print("Players in the lobby: " + players.getFirst());
            for (int i = 1; i < players.size(); i++) {
                System.out.print(", " + players.get(i));
            }
            System.out.println();
        });
    }

    /**
     * Prints a join announcement for the given nickname.
     */
    @Override
    public void newPlayerJoined(String nickname) {
        printer.run(() ->System.out.println(nickname + " joined the game"));
    }

    /**
     * Prints the result of a dice roll.
     *
     * @param diceResult the rolled value
     */
    @Override
    public void showDiceResult(int diceResult) {
        printer.run(() -> System.out.println("Dice result: " + diceResult));
    }

    /**
     * Prints the outcome of the current round and the action expected from
     * this client: apply the relative effect if losing, or wait otherwise.
     */
    @Override
    public void roundResult(boolean roundWon) {
        printer.run(() -> {
            if(!roundWon) {
                System.out.println("You lost this phase, you can now apply the relative effect as explained in the card");
            } else {
                System.out.println("You didn't lose this phase");
                System.out.println("Wait for the player that lost to finish applying the relative effect");
            }
        });
    }

    /**
     * Announces that a new card has to be drawn and tells this client whether
     * it is the leader that has to draw it.
     */
    @Override
    public void newLeader(boolean isNewLeader) {
        printer.run(() -> {
            System.out.println("New card has to be drawn");
            System.out.println(isNewLeader ? "You are the leader, you can draw a card" : "You are not the leader, wait for the leader to draw a card");
        });
    }

    @Override
    public void effectResolution() {

    }

    /**
     * Prints an informational message to the client.
     *
     * @param message the message to display
     */
    @Override
    public void onInfo(String message) {
        printer.run(() -> System.out.println(message));
    }

    /**
     * Prints an error message and notifies the threads waiting on this renderer.
     *
     * @param message the error message
     */
    @Override
    public void onError(String message) {
        printer.run(() -> {
            synchronized(this) {
                System.err.println(message);
                // Same handshake as reportException: set the flag on the parser, then wake the
                // threads waiting on this renderer.
                parser.setNotified();
                notifyAll();
            }
        });
    }

    /**
     * Prints guidance indicating that the player should choose a nickname to
     * join the in-progress game.
     */
    @Override
    public void setNickname() {
        printer.run(() -> {
            System.out.println("You have joined the game");
            System.out.println("You can now set your nickname via 'set nickname <nickname>'");
        });
    }

    @Override
    public void showSecondsLeftForGui(int count, int secondsLeft){

    }

    /**
     * Prints the number of seconds left on one of the hourglass timers.
     *
     * @param count       the hourglass identifier
     * @param secondsLeft the number of seconds remaining
     */

    @Override
    public void showSecondsLeft(int count, int secondsLeft) {
        // notifyAll needs this monitor. Printing is only enqueued here, so waiters may wake before
        // the line actually appears.
        synchronized(this) {
            printer.run(() -> System.out.println("The " + count + " hourglass seconds left: " + secondsLeft));
            notifyAll();
        }
    }

    /**
     * Renders each card of the provided sub deck using {@link #showCard(Card)}
     * and then re-prints the prompt.
     *
     * @param subDeck the cards to display
     */
    @Override
    public void showSubDeck(List<Card> subDeck) {
        // Each card is queued as its own printer task, and the prompt is queued after all of them.
        for(Card c : subDeck) {
            showCard(c);
        }
        printPromptSymbol();
    }

    /**
     * Maps an {@link UpdateMessage} to a console-friendly notification.
     *
     */
    @Override
    public void handleUpdateMessage(UpdateMessage msg) {
        // The local state is locked at once, before a later callback (such as newLeader) sets the
        // next state, so that the client stops acting on this card after its turn is passed.
        if (msg == UpdateMessage.NOT_ENOUGH_CREWMEMBERS)
            clientModel.setClientState(ClientState.LOCKED);
        printer.run(() -> {
            switch(msg) {
                case GAME_FULL -> System.out.println("Lobby is already full");
                case QUIT_GAME -> {
                    System.out.println("You are leaving the game");
                    // The farewell line is printed within the same task, before the client is
                    // closed.
                    ClientModel.closeClient();
                }
                case NOT_ENOUGH_CREWMEMBERS -> {
                    System.out.println("You don't have enough crew members to use this card, turn is passed to the next player");
                }
                case HOURGLASS_NOT_AVAILABLE -> {
                    System.out.println("Finished hourglasses or it is running");
                }
                case FINAL_HOURGLASS_NOT_AVAILABLE -> {
                    System.out.println("Final hourglass is not available or it is running");
                }
                case PLAYER_DISCONNECTED -> {
                    System.out.println("\nOne player disconnected");
                    System.out.println("Game is over");
                    ClientModel.closeClient();
                }
                case CREATE_OR_JOIN -> {
                    System.out.println("Create or join a game?");
                    System.out.println("Commands:");
                    System.out.println("- 'create'");
                    System.out.println("- 'view list'");
                    // The prompt is printed here because the user is expected to answer with one
                    // of the listed commands.
                    printPromptSymbol();
                }
            }
        });
    }

    /**
     * Prints the list of game ids available for joining and reminds the user
     * how to join one.
     *
     */
    @Override
    public void showGameList(List<Integer> gameList) {
        printer.run(() -> {
            System.out.println("Game list: " + gameList);
            System.out.println("To join a game, write 'join <index>'");
            printPromptSymbol();
        });
    }
}
