/*
 * Runs the terminal client: it sets up a UTF-8 JLine terminal, asks for a username, player count,
 * transport and server address, connects through an RMI or TCP client, then reads game commands
 * until the player quits. start owns the outer loop, which repeats login until it succeeds and
 * comes back to it after a rematch. The inner loop runs while the controller holds a client. Each
 * typed line is split into words and sent by handleCommand either to controller actions or to
 * local help text. The view shares the active LineReader, so its output prints above whichever
 * prompt is showing.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.Network.InterfaceResolver;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.RMI.Client.RMIClient;
import it.welletor.ingsw.gc14.Network.TCP.Client.TCPClient;
import it.welletor.ingsw.gc14.View.TUI.TUI;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jline.builtins.Completers;
import org.jline.reader.Completer;
import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.reader.impl.completer.StringsCompleter;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

/**
 * Holds the terminal, the view and the game-time reader across login rounds, so the same objects
 * are reused after a rematch.
 */
public class ClientLauncherTUI {

    /**
     * Created once in start; doLogin swaps its line reader during login and always restores
     * gameReader afterwards.
     */
    private TUI          view;
    private Terminal     terminal;
    /**
     * Reader with command tab completion, used for every prompt once a login has succeeded.
     */
    private LineReader   gameReader;
    /**
     * Empty until the first login answers are read, which keeps the prompt a bare "> "; it is set
     * right after input is read, even if the connection then fails.
     */
    private String       currentUsername = "";


    /**
     * Help text printed as is by "details buildings", one line per building ID from 0 to 13; the
     * emoji depend on the UTF-8 terminal built in start.
     */
    private static final String BUILDING_DETAILS =
            "ID  0 — Each time you complete a set of 6 different " +
                    "Character cards, take 5 🍖. (Sets completed before acquiring don't count.)\n" +

                    "ID  1 — During the Sustenance Event, pay 1 less 🍖 for " +
                    "each Artist/Inventor/Gatherer in your tribe.\n" +

                    "ID  2 — During the Shamanic Ritual Event, you do not lose " +
                    "Prestige Points if you have fewer ⭐ than all other players.\n" +

                    "ID  3 — When you move your Totem to a Food-bonus space, " +
                    "take 1 extra 🍖. If placed last, pay 1 🍖 normally (no effect).\n" +

                    "ID  4 — Each time you obtain a pair of identical " +
                    "Inventors (same icon), take 3 🍖. (Pairs owned before don't count.)\n" +

                    "ID  5 — During the Shamanic Ritual Event, your tribe " +
                    "has 3 additional ⭐ icons.\n" +

                    "ID  6 — During the Shamanic Ritual Event, if you have " +
                    "more ⭐ than any other player, gain double Prestige. Ties still count.\n" +

                    "ID  7 — During the Hunt Event, take 1 🍖 and gain 1 " +
                    "extra Prestige Point for each Hunter in your tribe.\n" +

                    "ID  8 — At end of game, gain double the Prestige Points " +
                    "shown on Builder cards in your tribe.\n" +

                    "ID  9 — During the Cave Paintings Event, take 1 🍖 for " +
                    "each Artist in your tribe.\n" +

                    "ID 10 — At end of game, gain 6 Prestige Points for each " +
                    "complete set of 6 different Character cards.\n" +

                    "ID 11 — At end of game, gain the indicated Prestige Points " +
                    "for each Character card of the indicated type.\n" +

                    "ID 12 — After all Totems return to Turn Order (before End " +
                    "of Round), take 1 Character or 1 Building card from the top row (paying its cost).\n" +

                    "ID 13 — At end of game, gain 25 Prestige Points.";

    /**
     * Help text printed by "details events".
     */
    private static final String EVENT_DETAILS =
            "SUSTENANCE — Pay 1 🍖 per Character (Buildings don't count). If you can't feed all Characters, lose the\n" +
                    "  Prestige Points shown on the card for each one you couldn't feed. Each Gatherer gives a 3🍖 discount.\n" +
                    "  You cannot choose to lose PP to avoid paying Food. Sustenance resolves last if multiple Events occur.\n" +

                    "\n" +
                    "HUNT — Take 1 🍖 and gain the Prestige Points shown on the card for each Hunter in your tribe.\n" +

                    "\n" +
                    "SHAMANIC RITUAL — Player with the most 🌟 icons gains the Prestige Points on the card.\n" +
                    "  Player with the fewest 🌟 icons loses those Prestige Points. In case of a tie, all tied players gain/lose.\n" +

                    "\n" +
                    "CAVE PAINTINGS — If you have fewer Artists than the top-line threshold, lose the indicated Prestige Points.\n" +
                    "  If you meet the bottom-line threshold, gain the indicated Prestige Points for each Artist in your tribe.";

    /**
     * Help text printed by "details characters"; the Artist and Hunter entries send the reader on
     * to "details events".
     */
    private static final String CHARACTER_DETAILS =
            "INVENTORS — At end of game, gain PP equal to (number of Inventors) × (number of different Invention icons).\n" +
                    "  There are 10 different Invention icons.\n" +

                    "\n" +
                    "GATHERERS — During Sustenance, each Gatherer gives a 3🍖 discount on what you owe.\n" +
                    "  Note: you do not take any Food from Gatherers under any circumstances.\n" +

                    "\n" +
                    "SHAMANS — Each Shaman shows 1–3 🌟 icons. During Shamanic Ritual, majority = gain PP; minority = lose PP.\n" +

                    "\n" +
                    "BUILDERS — During the game, each Builder reduces the 🍖 cost of every Building card by the amount\n" +
                    "  shown in the top-right corner. At end of game, each Builder gives the PP shown in the bottom-left corner.\n" +

                    "\n" +
                    "ARTISTS — During Cave Paintings, gain or lose PP based on Artist count (see 'details events').\n" +
                    "  At end of game, gain 10 PP for every 2 Artists in your tribe.\n" +

                    "\n" +
                    "HUNTERS — Adding a Hunter without the 🍖 icon: nothing. Adding a Hunter WITH the 🍖 icon:\n" +
                    "  immediately take 1 🍖 for each Hunter in your tribe (with or without the icon).\n" +
                    "  During Hunt Event, take 🍖 and gain PP based on your Hunter count (see 'details events').";

    /**
     * start returns only on Ctrl-C or Ctrl-D at the game prompt or when the terminal cannot be
     * built; the quit command and an interrupt at a login prompt exit the process by themselves.
     */
    static void main(String[] args) throws InterruptedException {
        new ClientLauncherTUI().start();
        // The RMI export and the heartbeat threads would keep the JVM alive after Ctrl-C or Ctrl-D.
        System.exit(0);
    }

    private void start() {
        try {
            // Both streams are rewrapped as autoflushing UTF-8 streams, so text written straight
            // to System.out, such as the connection notices, keeps its characters intact.
            System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(System.err, true, StandardCharsets.UTF_8));
            // A system terminal with UTF-8 encoding; if it cannot be built there is no way to read
            // input, so start gives up and main exits.
            terminal = TerminalBuilder.builder()
                    .system(true)
                    .encoding(StandardCharsets.UTF_8)
                    .build();
        } catch (IOException e) {
            System.err.println("Could not initialise terminal: " + e.getMessage());
            return;
        }

        // Clear screen e cursore in home
        terminal.writer().print("\033[H\033[2J");
        terminal.writer().flush();

        // The view exists before the controller because the controller is built around it; its
        // reader is attached only after gameReader is built.
        view = new TUI(null);
        ClientController controller = new ClientController(view);
        gameReader = buildGameReader();
        view.setLineReader(gameReader);

        // Login is retried until it succeeds: doLogin returns false on a bad player count, an
        // unknown transport or a failed connection, and the loop asks again from the username.
        while (true) {

            if (!doLogin(controller))
                continue;

            // ── MAIN GAME LOOP ────────────────────────────────────────────────────
            while (controller.getClient() != null) {
                // The loop keeps going while the controller has a client; an accepted rematch
                // clears the client and breaks out, which sends control back to login. The prompt
                // shows the username, e.g. "alice> ".
                String prompt = buildPrompt();
                String line;
                try {
                    line = gameReader.readLine(prompt);
                } catch (UserInterruptException e) {
                    // Ctrl-C raises UserInterruptException and Ctrl-D raises EndOfFileException;
                    // both disconnect if a client is set and return to main, which exits.
                    safeQuit(controller);
                    return;
                } catch (EndOfFileException e) {
                    safeQuit(controller);
                    return;
                }

                // Blank input is skipped, so handleCommand always receives at least one word.
                if (line == null || line.isBlank()) continue;
                // This is true only after an accepted rematch.
                boolean rematch = handleCommand(line.trim(), controller);
                if (rematch) break;
            }

        }
    }

    /**
     * Builds two short-lived readers on the same terminal: one completes "rmi" and "tcp", the
     * other completes "localhost" for the address prompt. The view points at the login reader
     * while the prompts run, and the finally block puts gameReader back however the inner method
     * leaves.
     */
    private boolean doLogin(ClientController controller) {
        LineReader loginReader = LineReaderBuilder.builder()
                .terminal(terminal)
                .completer(new StringsCompleter("rmi", "tcp"))
                .build();

        LineReader ipReader = LineReaderBuilder.builder()
                .terminal(terminal)
                .completer(new StringsCompleter("localhost"))
                .build();

        view.setLineReader(loginReader);
        try {
            return doLoginInner(controller, loginReader, ipReader);
        } finally {
            view.setLineReader(gameReader);
        }
    }
    /**
     * Reads the four answers in order, then connects with the chosen transport; it returns true
     * only once the controller holds a connected client. Errors are printed in red after an ANSI
     * screen clear, and the method returns false so start asks again.
     */
    private boolean doLoginInner(ClientController controller, LineReader loginReader, LineReader ipReader) {
        String username, networkStr, ip;
        int nPlayers;

        try {
            username   = loginReader.readLine("Username: ").trim();
            // The count is only parsed here, not checked against 2 to 5; any integer is passed on
            // to connect.
            nPlayers   = Integer.parseInt(loginReader.readLine("Number of players [2-5]: ").trim());
            // Lowercased so that "RMI" or "Tcp" match the checks below.
            networkStr = loginReader.readLine("Network [rmi/tcp]: ").trim().toLowerCase();
            ip         = ipReader.readLine("Server IP [localhost]: ").trim();
            // An empty answer defaults to localhost, matching the hint in the prompt.
            if (ip.isEmpty()) ip = "localhost";
        } catch (UserInterruptException | EndOfFileException e) {
            // Ctrl-C or Ctrl-D during login ends the whole program; the return after it is never
            // reached.
            System.exit(0);
            return false;
        } catch (NumberFormatException e) {
            // For example, answering "three" lands here: the screen is cleared and the red message
            // prints above the next prompt.
            loginReader.printAbove("\033[H\033[2J\033[31mERROR: Invalid number of players.\033[0m");
            return false;
        }

        currentUsername = username;
        view.setUsername(username);
        controller.setMyUsername(username);

        if (networkStr.equals("rmi")) {
            String myIP;
            try {
                // Resolves a local address from the server address; it is then published as
                // java.rmi.server.hostname, so remote references this JVM exports advertise that
                // address.
                myIP = InterfaceResolver.resolveLocalInterface(ip);
            } catch (Exception e) {
                loginReader.printAbove("\033[H\033[2J\033[31mERROR: Cannot resolve local interface: " + e.getMessage() + "\033[0m");
                return false;
            }
            System.setProperty("java.rmi.server.hostname", myIP);
            IClient client = new RMIClient(controller, ip, NetworkConfig.RMI_PORT, myIP);
            // connect returns null on success and an ErrorType otherwise, and that type prints as
            // its description, e.g. "ERROR: Server unreachable".
            ErrorType err = client.connect(username, nPlayers);
            if (err != null) {
                loginReader.printAbove("\033[H\033[2J\033[31mERROR: " + err + "\033[0m");
                return false;
            }
            System.out.println("Connected via RMI, waiting for other players...");
            // The client is stored only after connect reports no error, so the game loop in start
            // begins only after a successful connection.
            controller.setClient(client);

        } else if (networkStr.equals("tcp")) {
            // TCP takes the server address plus the game and heartbeat ports from NetworkConfig;
            // no local interface lookup is done.
            IClient client = new TCPClient(controller, ip, NetworkConfig.TCP_PORT, NetworkConfig.HEARTBEAT_PORT);
            ErrorType err = client.connect(username, nPlayers);
            if (err != null) {
                loginReader.printAbove("\033[H\033[2J\033[31mERROR: " + err + "\033[0m");
                return false;
            }
            System.out.println("Connected via TCP, waiting for other players...");
            controller.setClient(client);

        } else {
            // Any other word, including a typo, fails login with this message.
            loginReader.printAbove("\033[H\033[2J\033[31mERROR: Unknown network type '" + networkStr + "'. Use rmi or tcp.\033[0m");
            return false;
        }

        return true;
    }

    /**
     * Tab completion follows the command tree, e.g. "draw", then "upper" or "lower", then "tribe"
     * or "building"; positions are not completed. Event expansion is off, so a "!" in the input is
     * taken literally instead of as a history reference.
     */
    private LineReader buildGameReader() {
        Completer completer = new Completers.TreeCompleter(
                Completers.TreeCompleter.node("slot"),
                Completers.TreeCompleter.node("draw",
                        Completers.TreeCompleter.node("upper",
                                Completers.TreeCompleter.node("tribe"),
                                Completers.TreeCompleter.node("building")),
                        Completers.TreeCompleter.node("lower",
                                Completers.TreeCompleter.node("tribe"),
                                Completers.TreeCompleter.node("building"))
                ),
                Completers.TreeCompleter.node("totem"),
                Completers.TreeCompleter.node("skip"),
                Completers.TreeCompleter.node("clear"),
                Completers.TreeCompleter.node("details",
                        Completers.TreeCompleter.node("buildings"),
                        Completers.TreeCompleter.node("events"),
                        Completers.TreeCompleter.node("characters")
                ),
                Completers.TreeCompleter.node("rematch"),
                Completers.TreeCompleter.node("quit")
        );

        return LineReaderBuilder.builder()
                .terminal(terminal)
                .completer(completer)
                .option(LineReader.Option.DISABLE_EVENT_EXPANSION, true)
                .build();
    }

    private String buildPrompt() {
        return currentUsername.isEmpty() ? "> " : currentUsername + "> ";
    }

    private boolean handleCommand(String line, ClientController controller) {
        // Splitting on runs of whitespace means "draw  upper tribe 2" still gives four words. Only
        // the command word is lowercased; arguments are compared case-insensitively where needed.
        String[] parts = line.split("\\s+");
        String cmd = parts[0].toLowerCase();

        switch (cmd) {

            case "slot" -> {
                // parsePos prints its own error and returns -1, so a negative result means nothing
                // is sent; a typed negative number such as "-3" is dropped the same way, without a
                // message.
                int pos = parsePos(parts, 1);
                if (pos >= 0) controller.slotChoice(pos);
            }

            case "draw" -> handleDraw(parts, controller);

            case "totem" -> {
                int pos = parsePos(parts, 1);
                if (pos >= 0) controller.totemChoice(pos);
            }

            case "skip" -> controller.skipTurn();

            // Redraws the board through the view.
            case "clear" -> handleRender();

            // Detail texts print above the prompt so the input line stays in place; a missing or
            // unknown topic prints the usage line instead.
            case "details" -> {
                if (parts.length > 1 && parts[1].equalsIgnoreCase("buildings")) {
                    gameReader.printAbove(BUILDING_DETAILS);
                } else if (parts.length > 1 && parts[1].equalsIgnoreCase("events")) {
                    gameReader.printAbove(EVENT_DETAILS);
                } else if (parts.length > 1 && parts[1].equalsIgnoreCase("characters")) {
                    gameReader.printAbove(CHARACTER_DETAILS);
                } else {
                    gameReader.printAbove("Usage: details buildings | details events | details characters");
                }
            }

            case "rematch" -> {
                // Allowed only when a mini model exists and its stage is ENDED. Disconnecting and
                // clearing the client and model ends the game loop and sends start back to login
                // for a fresh game.
                if (controller.getMiniModel() != null &&
                        controller.getMiniModel().currentState.getGameStage()
                                .equals(GameStages.ENDED)) {
                    controller.disconnect();
                    controller.setClient(null);
                    controller.setModel(null);
                    return true; // segnala al start() di rientrare nel loop di login
                }
                // Before the game has ended, the command only prints this notice and the session
                // continues.
                System.out.println("Game not ended yet. Use 'quit' to disconnect.");
            }

            case "quit" -> {
                // Disconnects first, then ends the process directly instead of returning to start.
                safeQuit(controller);
                System.exit(0);
            }

            // Unknown words go to the view as a generic error naming the lowercased command.
            default -> view.showError(ErrorType.GENERIC_ERROR, "Unknown command: " + cmd);
        }

        return false;
    }

    /**
     * Expects "draw <row> <kind> <pos>". Any row word other than "upper" means lower, and any kind
     * other than "tribe" means building. For example, "draw lower tribe 2" calls
     * drawLowerTribeCard(2), and "draw upper deck 1" calls drawUpperBuildingCard(1).
     */
    private void handleDraw(String[] parts, ClientController controller) {
        if (parts.length < 4) {
            view.showError(ErrorType.GENERIC_ERROR,
                    "Usage: draw upper|lower tribe|building <pos>");
            return;
        }

        boolean upper    = parts[1].equalsIgnoreCase("upper");
        boolean tribe    = parts[2].equalsIgnoreCase("tribe");
        int     pos      = parsePos(parts, 3);
        if (pos < 0) return;

        if (upper && tribe)          controller.drawUpperTribeCard(pos);
        else if (upper)              controller.drawUpperBuildingCard(pos);
        else if (tribe)              controller.drawLowerTribeCard(pos);
        else                         controller.drawLowerBuildingCard(pos);
    }

    private void handleRender() {
        view.renderBoard();
    }

    /**
     * Returns the integer at parts[idx], or -1 after showing an error when that word is missing or
     * not a number; e.g. "slot" alone shows "Missing position argument."
     */
    private int parsePos(String[] parts, int idx) {
        if (parts.length <= idx) {
            view.showError(ErrorType.GENERIC_ERROR, "Missing position argument.");
            return -1;
        }
        try {
            return Integer.parseInt(parts[idx]);
        } catch (NumberFormatException e) {
            view.showError(ErrorType.GENERIC_ERROR,
                    "Invalid position '" + parts[idx] + "' — expected integer.");
            return -1;
        }
    }

    /**
     * Disconnects only when a client is set, so calling it after the client was cleared does
     * nothing.
     */
    private void safeQuit(ClientController controller) {
        if (controller.getClient() != null)
            controller.disconnect();
    }
}
