package it.welletor.ingsw.is25am31.view.tui.input;

import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.UiRenderer;

import java.util.UUID;

/**
 * Parses user input strings coming from the TUI.
 * <p>
 * This class performs syntactic and contextual validation of commands, then
 * delegates execution to {@link CommandHandler}.
 *
 * <h2>Validation pipeline</h2>
 * <ol>
 *   <li>{@link #isValidCommand(String)}: checks command syntax</li>
 *   <li>{@link #isAllowed(String)}: checks whether command is allowed in current
 *       {@link it.welletor.ingsw.is25am31.view.ClientState ClientState}</li>
 *   <li>{@link #parse(String)}: maps accepted commands to handler methods</li>
 * </ol>
 */
public class CommandParser {
    private final CommandHandler commandHandler;
    private final ClientModel clientModel;
    private final UiRenderer renderer;

    /**
     * Creates a parser bound to client server connection and model.
     *
     * @param server server-facing stub used to emit gameplay commands.
     * @param model shared client model.
     * @param renderer UI renderer for feedback/errors.
     */
    public CommandParser(VirtualServer server, ClientModel model, UiRenderer renderer) {
        this.clientModel = model;
        this.renderer = renderer;
        // The parser creates and owns its own handler, so client id and notified state set here
        // reach only that handler.
        this.commandHandler = new CommandHandler(server, model, renderer);
    }

    /**
     * Propagates active client id to command handler.
     */
    public void setClientId(UUID clientId) {
        commandHandler.setClientId(clientId);
    }

    /**
     * Marks the command handler as notified.
     */
    public void setNotified() {
        commandHandler.setNotified();
    }

    /**
     * Validates and dispatches raw input.
     *
     * @param input input line received from console.
     */
    public void handleInput(String input) throws Exception {
        // Syntax is checked before state, so an unrecognised line reports "Unknown command" rather
        // than a state error. This check also rejects null, which isAllowed relies on before it
        // calls input.equals.
        if (!isValidCommand(input)) {
            renderer.onError("Unknown command");
            Thread.sleep(50);
            renderer.printPromptSymbol();
            return;
        }

        if (!isAllowed(input)) {
            renderer.onError("You can't use this command now");
            renderer.printPromptSymbol();
            return;
        }
        parse(input);
    }

    /**
     * Dispatches accepted commands to matching handler methods.
     *
     * @param input valid and allowed command line.
     */
    private void parse(String input) throws Exception{
        String[] tokens = input.trim().split("\\s+");
        if (tokens.length == 0) return;

        String command = tokens[0];
        // Only the first token is switched on, so each case relies on isValidCommand and isAllowed
        // to have already rejected malformed variants.
        switch (command) {
            case "create"->
                commandHandler.handleCreate();
            case "join" ->
                commandHandler.handleJoin(tokens);
            case "view"->
                commandHandler.handleViewGameList();
            case "set" -> {
                // Nickname and position go to their own handlers. Every other "set" line is an
                // effect-resolution choice and goes to handleSet, the same handler used by accept
                // and decline, as is a bare "set".
                if (tokens.length > 1 && tokens[1].equals("nickname"))
                    commandHandler.handleSetNickname(tokens);
                else if (tokens.length > 1 && tokens[1].equals("position"))
                    commandHandler.handleSetPosition(tokens);
                else commandHandler.handleSet(tokens);
            }
            case "accept", "decline" ->
                commandHandler.handleSet(tokens);
            case "draw" -> {
                // "draw face up component" must be tested before the fallback, because "draw
                // reserved component" and "draw component" both end up in handleDrawComponent.
                if (input.startsWith("draw face up component"))
                    commandHandler.handleDrawFaceUpComponent(tokens);
                else if (input.startsWith("draw card"))
                    commandHandler.handleDrawCard(tokens);
                else commandHandler.handleDrawComponent(tokens);
            }
            case "attach" ->
                commandHandler.handleAttach(tokens);
            case "remove" ->
                commandHandler.handleRemoveComponent(tokens);
            // Every "show" variant (ship, another player's ship, face-up components, sub deck)
            // reaches the same handler with the full tokens.
            case "show" ->
                commandHandler.handleShow(tokens);
            case "rotate" ->
                commandHandler.handleRotate(tokens);
            case "end" -> {
                // The second token tells apart "end assembling phase" and "end crew placing
                // phase", the only accepted "end" commands.
                if (tokens[1].equals("assembling"))
                    commandHandler.handleEndAssembling(tokens);
                else if (tokens[1].equals("crew"))
                    commandHandler.handleEndCrewPlacing();
            }
            case "roll" ->
                commandHandler.handleRoll();
            case "abandon" ->
                commandHandler.handleAbandon();
            case "apply" ->
                commandHandler.handleApply();
            case "quit" ->
                commandHandler.handleQuit();
            case "start" -> {
                // "start hourglass" and "start game" are matched by their second token. The only
                // other accepted "start" line is "start final hourglass".
                if (tokens[1].equals("hourglass")) commandHandler.handleStart();
                else if (tokens[1].equals("game")) commandHandler.handleStartGame(tokens);
                else commandHandler.handleStartFinal();
            }
            case "humans", "alien" ->
                commandHandler.handleAddCrewMember(tokens);
            default -> renderer.onError("Unknown command");
        }
    }

    /**
     * Checks if command belongs to supported command grammar.
     *
     * @param command raw command line.
     * @return {@code true} if syntax is recognized.
     */
    private boolean isValidCommand(String command) {
        // Matching is by prefix or exact equality on the raw line, without trimming, so
        // surrounding spaces can make a command unknown even though parse would trim them. A bare
        // "set" prefix only counts in EFFECT_RESOLUTION, while "set nickname" and "set position"
        // are accepted in any state.
        return command != null && (
            command.startsWith("set") && clientModel.getClientState() == ClientState.EFFECT_RESOLUTION|| // set cannon double, set cargo q1, set battery b1, set shield topleft, set exposed
            command.equals("create") || // create game
            command.equals("view list") || // view list
            command.startsWith("join") || // join game (nickname)
            command.startsWith("set nickname") || // set nickname (nickname)
            command.startsWith("start game") || // start game
            command.equals("quit") || // quit
            command.equals("apply") || // apply (roll dice)
            command.equals("draw card") || //draw card
            command.startsWith("draw face up component") || // draw face up component i
            command.startsWith("draw reserved component") || // draw reserved component i
            command.equals("draw component") || // draw component
            command.startsWith("attach component") || // attach component i direction
            command.startsWith("remove component") || // remove component x y
            command.equals("show ship") || // show ship
            command.equals("rotate") || // rotate
            command.equals("show face up components") || // show face up comp
            command.equals("end assembling phase") || //end assembling phase
            (command.startsWith("show") && command.endsWith("ship")) || // show (his) ship
            command.startsWith("show sub deck") || // show sub deck i
            command.equals("start hourglass") || //start hourglass
            command.equals("start final hourglass") || // start final hourglass
            command.equals("accept") || // accept
            command.equals("decline") || // decline
            command.startsWith("alien") || // alien purple 1
            command.startsWith("humans") || // humans 2
            command.startsWith("set position") || // set position 2
            command.equals("end crew placing phase") || // end crew placing phase
            command.equals("roll dice") || // roll dice
            command.equals("abandon race") // abandon race
        );
    }

    /**
     * Checks if command is legal in current level/state combination.
     *
     * @param input command line.
     * @return {@code true} if execution is currently allowed.
     */
    private boolean isAllowed(String input) {
        // Quit is accepted in every level and state, ahead of the state tables below.
        if (input.equals("quit")) return true;
        // At level 0 "start game" is accepted in any client state, not only INITIAL as in the
        // tables below.
        if (clientModel.getLevel() == 0 && input.startsWith("start game")) return true;
        // Level 2 always returns from this switch and never falls through to the shared table.
        // Compared with that table, it also allows "show sub deck", "start hourglass" and "remove
        // component" while assembling, "set position" and both hourglass commands after
        // assembling, and the whole crew-placing phase.
        if (clientModel.getLevel() == 2) {
            // Neither switch expression has a default, so a new ClientState constant must be given
            // a case in both tables.
            return switch (clientModel.getClientState()) {
                case ASSEMBLE -> input.startsWith("draw") || input.startsWith("attach") || input.startsWith("end assembling phase") || input.startsWith("show") || input.equals("rotate") || input.startsWith("show sub deck") || input.startsWith("start hourglass") || input.startsWith("remove component");
                case ENDED_ASSEMBLE -> input.equals("start hourglass") || input.equals("start final hourglass") || (input.startsWith("show") && input.endsWith("ship")) || input.startsWith("set position");
                case FLIGHT -> input.startsWith("draw card") || (input.startsWith("show") && input.endsWith("ship")) || input.equals("abandon race");
                case SPECTATOR -> input.startsWith("show") && input.endsWith("ship");
                case EFFECT_RESOLUTION -> input.startsWith("set") || input.equals("apply") || input.equals("roll dice") || input.equals("accept") || input.equals("decline") || (input.startsWith("show") && input.endsWith("ship"));
                case CREW_PLACING -> input.startsWith("humans") || input.startsWith("alien") || (input.startsWith("show") && input.endsWith("ship")) || input.equals("end crew placing phase");
                case LOCKED, LOBBY, ENDGAME -> false;
                case GAME_SELECTION -> input.equals("create") || input.equals("view list") || input.startsWith("join");
                case NICKNAME_SETTING -> input.startsWith("set nickname");
                case INITIAL -> input.startsWith("start game");
            };
        }

        return switch (clientModel.getClientState()) {
            case ASSEMBLE -> input.startsWith("draw") || input.startsWith("attach") || input.startsWith("end assembling phase") || input.startsWith("show") || input.equals("rotate");
            case ENDED_ASSEMBLE, SPECTATOR -> input.startsWith("show") && input.endsWith("ship");
            case FLIGHT -> input.startsWith("draw card") || (input.startsWith("show") && input.endsWith("ship")) || input.equals("abandon race");
            case EFFECT_RESOLUTION -> input.startsWith("set") || input.equals("apply") || input.equals("roll dice") || input.equals("accept") || input.equals("decline") || (input.startsWith("show") && input.endsWith("ship"));
            case LOCKED, LOBBY, ENDGAME, CREW_PLACING -> false;
            case GAME_SELECTION -> input.equals("create") || input.equals("view list") || input.startsWith("join");
            case NICKNAME_SETTING -> input.startsWith("set nickname");
            case INITIAL -> input.startsWith("start game");
        };
    }
}
