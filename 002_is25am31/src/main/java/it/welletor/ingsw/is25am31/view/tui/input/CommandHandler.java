/*
 * Turns tokenized terminal commands into calls on the VirtualServer. It checks token counts and
 * parses numbers, keeps the local ClientModel in step, and reports problems through the
 * UiRenderer. Typed board coordinates are shifted (x minus 5, y minus 4) before they are sent or
 * used locally. After some server calls, a handler waits 50 ms while holding the renderer's lock.
 * If setNotified raised the shared flag in that time, the handler prints nothing more. The client
 * id is passed on each server call, so setClientId has to run before the handlers.
 */
package it.welletor.ingsw.is25am31.view.tui.input;

import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.UiRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class CommandHandler {

    /**
     * Remote end of each command; most calls here are wrapped so their exceptions go to the
     * renderer instead of the caller.
     */
    private final VirtualServer server;
    /**
     * Left null until setClientId is called; passed unchanged to each server call.
     */
    private UUID clientId;
    private final ClientModel clientModel;
    /**
     * Besides printing, the renderer is the monitor that the notification wait and the success
     * messages synchronize on.
     */
    private final UiRenderer renderer;
    /**
     * Raised by setNotified. It is cleared either by notifiedWithin50ms, which consumes it, or by
     * the delayed reset about 100 ms later.
     */
    private volatile boolean notified = false;
    /** Counts the notifications, so that a reset clears only the one that started it. */
    private volatile int notifications = 0;

    public CommandHandler(VirtualServer server, ClientModel model, UiRenderer renderer) {
        this.server = server;
        this.clientModel = model;
        this.renderer = renderer;
    }

    /**
     * Waits up to 50 ms for a server notification, such as a refusal that comes back over the
     * socket, and consumes it. Callers hold the renderer's lock, so what they print next cannot
     * interleave with the notification.
     */
    private boolean notifiedWithin50ms() throws InterruptedException {
        synchronized (renderer) {
            // wait releases the renderer's monitor while it waits, so other code that synchronizes
            // on the renderer can run; the callers' own synchronized block is reentrant, so taking
            // the lock again here is allowed.
            renderer.wait(50);
            if (notified) {
                notified = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Synchronized on this handler rather than on the renderer; the two flags are volatile so the
     * waiting handlers still see the updates.
     */
    public synchronized void setNotified(){
        notified = true;
        int notification = ++notifications;
        // The reset runs on its own thread so the caller returns at once. The flag stays true for
        // roughly 100 ms after the latest notification, twice the 50 ms wait used by the handlers
        // that check it.
        new Thread(() -> {
            try {
                Thread.sleep(100); // Aspetta 100ms
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Example: notifications at 0 ms and 60 ms capture 1 and 2. The first reset at about
            // 100 ms sees 2 and leaves the flag alone. The second reset at about 160 ms clears it.
            if (notification == notifications)
                notified = false; // Resetta il flag
        }).start();

    }

    public void setClientId(UUID clientId) {
        this.clientId = clientId;
    }

    /**
     * Expects "start game <players> <level>", for example "start game 3 2".
     */
    public void handleStartGame(String[] tokens) throws InterruptedException {
        if (tokens.length != 4) {
            renderer.onError("Usage: start game <players> <level> ");
            return;
        }
        try {
            // Max players is sent before the level is parsed, so a bad level such as "start game 3
            // x" fails only after the player count has already reached the server.
            server.setMaxPlayers(clientId, Integer.parseInt(tokens[2]));
            server.setGameLevel(clientId, Integer.parseInt(tokens[3]));
        } catch (NumberFormatException e) {
            renderer.onError("Players and level must be numbers");
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    public void handleSetNickname(String[] tokens) throws InterruptedException {
        if (tokens.length != 3 || !tokens[1].equals("nickname")){
            renderer.onError("Usage: set nickname <nickname>");
            renderer.printPromptSymbol();
            return;
        }
        // Refused outside NICKNAME_SETTING even when the syntax is right.
        if (clientModel.getClientState() != ClientState.NICKNAME_SETTING){
            renderer.onError("You can't set nickname now");
            renderer.printPromptSymbol();
            return;
        }
        try {
            // The local nickname is stored before the server is told.
            clientModel.setNickname(tokens[2]);
            server.setNickname(tokens[2], clientId);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    /**
     * Builds a context map for the card being resolved and sends it with either setEffectContext
     * or setCardContext. Which call and which keys are used depends on the card's EffectType and
     * the token count. Outside EFFECT_RESOLUTION the command is ignored without a message.
     */
    protected void handleSet(String[] tokens) throws InterruptedException {
        if (clientModel.getClientState() != ClientState.EFFECT_RESOLUTION){
            return;
        }
        Map<String, Object> contextMap = new HashMap<>();
        EffectType cardType = clientModel.getCurrentCard().getType();
        try {
            switch (cardType){
                case EffectType.SPECIAL -> {
                    if(tokens.length == 1){
                        // For SPECIAL, a bare one-word command sends a null context; other token
                        // counts send nothing.
                        server.setEffectContext(clientId, null);
                        return;
                    }
                }
                case EffectType.ABANDONED -> {
                    if(tokens.length == 1){
                        // The value is true only when the single word is exactly "accept", so any
                        // other single word declines.
                        contextMap.put("accept", tokens[0].equals("accept"));
                        server.setCardContext(clientId, contextMap);
                        if (tokens[0].equals("accept")){
                            // A refusal that comes back over the socket is not preceded by the
                            // success line.
                            synchronized (renderer) {
                                if (notifiedWithin50ms())
                                    return;
                                renderer.onInfo("You have accepted the card");
                            }
                        }
                    } if(tokens.length == 3){
                        contextMap.put("x", Integer.parseInt(tokens[1])-5);
                        contextMap.put("y", Integer.parseInt(tokens[2])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    } if(tokens.length == 4){
                        contextMap.put("x", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y", Integer.parseInt(tokens[3])-4);
                        contextMap.put("Good", tokens[1]);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    }
                } case EffectType.PIRATES -> {
                    // The shield form names two cells after the word "shield". For example,
                    // "<word> shield 6 4 7 5" sends x1=1, y1=0, x2=2, y2=1 together with
                    // shield=true.
                    if(tokens.length == 6 && tokens[1].equals("shield")){
                        contextMap.put("shield", true);
                        contextMap.put("x1", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y1", Integer.parseInt(tokens[3])-4);
                        contextMap.put("x2", Integer.parseInt(tokens[4])-5);
                        contextMap.put("y2", Integer.parseInt(tokens[5])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    }
                    // A five-token command is sent as a pair of cells through
                    // setDoubleCoordinates, which uses setCardContext instead of setEffectContext.
                    if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                    }
            }
                case EffectType.PLANETS -> {
                    if(tokens.length == 1){
                        // A bare one-word command tells the server the player declines all
                        // planets.
                        contextMap.put("decline", true);
                        server.setCardContext(clientId, contextMap);
                    } else if (tokens.length == 2){
                        // Planet numbers are typed from 1, so "<word> 2" sends planetIndex 1.
                        contextMap.put("planetIndex", Integer.parseInt(tokens[1]) - 1);
                        server.setCardContext(clientId, contextMap);
                    } else if (tokens.length == 4){
                        contextMap.put("Good", tokens[1]);
                        contextMap.put("x", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y", Integer.parseInt(tokens[3])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    }
                }
                case EffectType.COMBATZONE -> {
                    // COMBATZONE accepts four shapes by token count: six tokens with "shield" for
                    // two cells and a shield, five for two cells, three for one cell, and four for
                    // a good plus a cell.
                    if (tokens.length == 6 && tokens[1].equals("shield")){
                        contextMap.put("shield", true);
                        contextMap.put("x1", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y1", Integer.parseInt(tokens[3])-4);
                        contextMap.put("x2", Integer.parseInt(tokens[4])-5);
                        contextMap.put("y2", Integer.parseInt(tokens[5])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    } else if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                        return;
                    } else if (tokens.length == 3) {
                        contextMap.put("x", Integer.parseInt(tokens[1])-5);
                        contextMap.put("y", Integer.parseInt(tokens[2])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    } else if (tokens.length == 4) {
                        contextMap.put("Good", tokens[1]);
                        contextMap.put("x", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y", Integer.parseInt(tokens[3])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    }
                }
                // SLAVERS takes two cells, one cell, or a bare word that sends a null context.
                case EffectType.SLAVERS -> {
                    if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                        return;
                    } else if (tokens.length == 3) {
                        contextMap.put("x", Integer.parseInt(tokens[1])-5);
                        contextMap.put("y", Integer.parseInt(tokens[2])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    } else if (tokens.length == 1) {
                        // Like SPECIAL, a null context here carries no choice; other counts fall
                        // through to the end of the switch without a server call.
                        server.setEffectContext(clientId, null);
                    }
                }
                // OPENSPACE and METEORSWARM only react to the five-token pair form.
                case EffectType.OPENSPACE -> {
                    if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                    }
                }
                // SMUGGLERS accepts a pair of cells, a good placed on one cell, or a bare word
                // that sends a null context.
                case EffectType.SMUGGLERS -> {
                    if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                        return;
                    } else if (tokens.length == 4) {
                        contextMap.put("Good", tokens[1]);
                        contextMap.put("x", Integer.parseInt(tokens[2])-5);
                        contextMap.put("y", Integer.parseInt(tokens[3])-4);
                        server.setEffectContext(clientId, contextMap);
                        return;
                    } else if (tokens.length == 1) {
                        server.setEffectContext(clientId, null);
                    }
                }
                case EffectType.METEORSWARM -> {
                    if (tokens.length == 5){
                        setDoubleCoordinates(tokens, contextMap);
                    }
                }
            }
            contextMap.clear();
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            renderer.onError("Invalid coordinates");
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    /**
     * Reads two cells from tokens 1 to 4 and applies the usual shift. For example, "<word> 6 5 7
     * 6" gives x1=1, y1=1, x2=2, y2=2.
     */
    private void setDoubleCoordinates(String[] tokens, Map<String, Object> contextMap) throws Exception {
        // The parsing sits outside the inner try, so a NumberFormatException or a missing token
        // reaches the caller's catch in handleSet.
        contextMap.put("x1", Integer.parseInt(tokens[1])-5);
        contextMap.put("y1", Integer.parseInt(tokens[2])-4);
        contextMap.put("x2", Integer.parseInt(tokens[3])-5);
        contextMap.put("y2", Integer.parseInt(tokens[4])-4);
        try {
            server.setCardContext(clientId, contextMap);
        } catch (NullPointerException nullPointerException){
            renderer.onError("One of the selected spots contains no components");
        } catch (Exception e){
            renderer.reportException(e);
        }
    }

    protected void handleApply() {
        try {
            // Sends a null context.
            server.setEffectContext(this.clientId, null);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    protected void handleQuit() throws Exception {
        // During game selection the whole client closes; in any other state the player leaves only
        // the current game.
        if (clientModel.getClientState() == ClientState.GAME_SELECTION){
            renderer.onInfo("You are leaving the application, goodbye!");
            ClientModel.closeClient();
            return;
        }
        // The local state drops to INITIAL before the server is asked to leave, so it has already
        // changed if leaveGame throws.
        clientModel.setClientState(ClientState.INITIAL);
        server.leaveGame(clientId);
    }

    protected void handleStart() throws Exception {
        this.server.startHourGlass(this.clientId);
    }

    protected void handleStartFinal() throws Exception {
        this.server.startFinalHourGlass(this.clientId);
    }

    protected void handleRemoveComponent(String[] tokens) throws Exception {
        if (tokens.length != 4) {
            renderer.onError("Usage: remove component <row> <column>");
            return;
        }
        // The zeros are never used: a parse failure returns before x and y are read.
        int x = 0, y = 0;
        try {
            // "remove component 7 8" targets x=2, y=4.
            x = Integer.parseInt(tokens[2]) - 5;
            y = Integer.parseInt(tokens[3]) - 4;
        } catch (NumberFormatException nfe) {
            renderer.onError("Coordinates must be numbers");
            return;
        }
        try {
            // Removal is allowed only when no component is currently held, since the removed tile
            // becomes the held one.
            if (clientModel.getCurrentComponent() == null) {
                server.removeComponent(clientId, x, y);
                // The component must be read from the local ship before it is removed locally. It
                // becomes the held component only once the local removal has passed, because over
                // the socket the server call returns before the server has answered.
                Component removed = clientModel.getMyShip().getComponent(x, y);
                clientModel.getMyShip().removeComponent(x, y);
                clientModel.setCurrentComponent(removed);
            } else{
                renderer.onError("You can not remove component, you have one component drawn");
            }
        } catch (Exception e){
            // Any failure here, from the server or from the local ship, is reported as the tile
            // not being the last one placed.
            renderer.onError("You cannot remove component if it isn't the last component that you placed");
        }
    }

    public void handleDrawComponent(String[] tokens) throws Exception {
        // The plain "draw component" form first puts the held tile back, if there is one, and then
        // draws face down.
        if (tokens.length == 2 && tokens[1].equals("component")) {
            try {
                Component component = clientModel.getCurrentComponent();
                if (component != null) {
                    server.putDownComponent(component, clientId);
                }
                server.drawFaceDownComponent(clientId);
            } catch (Exception e){
                renderer.reportException(e);
            }
        } else if (tokens.length == 4 && tokens[1].equals("face") && tokens[2].equals("down") && tokens[3].equals("component")) {
            // The explicit face-down form draws without putting back a held tile.
            server.drawFaceDownComponent(clientId);
        } else if (tokens.length == 4 && tokens[1].equals("face") && tokens[2].equals("up") && tokens[3].equals("component")) {
            renderer.onError("Missing index for face up component");
        } else if (tokens.length == 4 && tokens[1].equals("reserved") && tokens[2].equals("component") && clientModel.getLevel() == 2) {
            try {
                int index = Integer.parseInt(tokens[3]) - 1;
                server.drawFromReserved(index, clientId);
            } catch (Exception e){
                renderer.onError("Invalid index");
            }
        }else {
            renderer.onError("Usage: draw component | draw face up component <index>");
        }
    }

    public void handleDrawFaceUpComponent(String[] tokens) throws Exception {
        // Expects "draw face up component <id>". The number is compared with component ids, not
        // list positions.
        if (tokens.length == 5){
            try {
                int id = Integer.parseInt(tokens[4]);
                Component component = clientModel.getCurrentComponent();
                if (component != null) {
                    server.putDownComponent(component, clientId);
                    // once put down the tile is no longer held, even if the draw below is refused
                    clientModel.setCurrentComponent(null);
                }
                server.drawFaceUpComponent(id, clientId);
                // The local face-up list is updated only after the server accepted the draw: over
                // the socket the call returns at once and a refusal comes back as a notification.
                // The break right after remove is required, because continuing a for-each over a
                // list that was just modified throws ConcurrentModificationException.
                if (notifiedWithin50ms())
                    return;
                for (Component c : clientModel.getFaceUpComponents()) {
                    if (c.getId() == id) {
                        clientModel.setCurrentComponent(c);
                        clientModel.getFaceUpComponents().remove(c);
                        break;
                    }
                }
            } catch (NumberFormatException | NullPointerException e){
                renderer.onError("Invalid id for face up component");
            } catch (RuntimeException e){
                renderer.onError("Selected component can't be drawn");
            }
        } else {
            renderer.onError("Usage: draw face up component <index>");
        }
    }

    protected void handleAttach(String[] tokens) throws InterruptedException {
        // Expects "attach component <row> <column>". For example, "attach component 7 7" attaches
        // at x=2, y=3.
        if(tokens.length == 4 && tokens[1].equals("component")) {
            if(clientModel.getCurrentComponent() == null) {
                renderer.onError("You have to draw a component first");
                return;
            }
            try {
                int x = Integer.parseInt(tokens[2]);
                int y = Integer.parseInt(tokens[3]);
                // The server attach runs first. If it throws, the local ship and the held tile
                // stay as they were, and "Invalid position" is shown.
                server.attachComponent(clientModel.getCurrentComponent(), x-5, y-4, this.clientId);
                clientModel.addComponentToMyShip(x-5, y-4);
                clientModel.setCurrentComponent(null);
                synchronized (renderer){
                    // The pause under the renderer lock gives a server message 50 ms to print
                    // before the ship is redrawn. The flag is not checked here.
                    renderer.wait(50);
                    renderer.drawShip(clientModel.getMyShip());
                    renderer.printPromptSymbol();
                }
            } catch (NumberFormatException nfe){
                renderer.onError("Coordinates must be numbers");
            } catch (Exception e){
                renderer.onError("Invalid position");
            }
        } else {
            renderer.onError("Usage: attach component <row> <column>");
        }
    }

    protected void handleRoll() {
        try {
            server.rollDice(this.clientId);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    public void handleShow(String[] tokens) throws Exception {
        if (tokens.length == 2 && tokens[1].equals("ship")){
            // The ship is asked to the server, whose copy holds what card effects and crew placing
            // changed; the local copy only follows the assembly.
            try {
                server.showShip(clientId, clientModel.getNickname());
            } catch (Exception e) {
                renderer.reportException(e);
            }
        } else if (tokens.length == 3 && tokens[2].equals("ship")){
            // The middle token is taken as a nickname. Any failure is reported as a player that
            // doesn't exist.
            try {
                server.showShip(clientId, tokens[1]);
            } catch (Exception e) {
                renderer.onError("Player doesn't exist");
            }
        } else if (tokens.length == 4 && tokens[1].equals("face") && tokens[2].equals("up") && tokens[3].equals("components")){
            server.getFaceUpComponentList(clientId);
        } else if (tokens.length == 4 && tokens[1].equals("sub") && tokens[2].equals("deck")){
            try {
                // Sub-decks are numbered from 1, so "show sub deck 1" asks for index 0.
                server.getSubDeck(clientId, Integer.parseInt(tokens[3])-1);
            } catch (NumberFormatException e) {
                renderer.onError("Index must be a number");
            } catch (Exception e){
                renderer.reportException(e);
            }
        } else {
            renderer.onError("Usage: show ship | show <nickname> ship | show face up components | show sub deck <index>");
        }
    }

    public void handleEndAssembling(String[] tokens) throws Exception {
        if (tokens.length == 3 && tokens[1].equals("assembling") && tokens[2].equals("phase")){
            // The end of assembling is shown locally before any server call.
            renderer.endAssemblingPhase();
            // At level 2 the client moves to ENDED_ASSEMBLE and gets a prompt back; at other
            // levels it goes straight to LOCKED.
            if (clientModel.getLevel() == 2){
                renderer.printPromptSymbol();
                clientModel.setClientState(ClientState.ENDED_ASSEMBLE);
            } else {
                clientModel.setClientState(ClientState.LOCKED);
            }
            // A tile still held is handed back to the server before the phase ends.
            if(clientModel.getCurrentComponent() != null){
                server.putDownComponent(clientModel.getCurrentComponent(), clientId);
            }
            server.endAssemblePhase(clientId);

        } else {
            renderer.onError("Usage: end assembling phase");
        }
    }

    public void handleEndCrewPlacing() throws Exception {
        // The local state is locked before the server is told. Server exceptions propagate to the
        // caller.
        clientModel.setClientState(ClientState.LOCKED);
        renderer.onInfo("You have ended the crew placing phase\nWait for other players to finish");
        server.endCrewPlacingPhase(clientId);
    }

    public void handleDrawCard(String[] tokens) throws Exception {
        // Cards can only be drawn while in FLIGHT.
        if (clientModel.getClientState() != ClientState.FLIGHT) {
            renderer.onError("You can't use this command now");
            renderer.printPromptSymbol();
            return;
        }
        if (tokens.length == 2 && tokens[1].equals("card")){
            try {
                server.drawCard(clientId);
            } catch (Exception e) {
                renderer.reportException(e);
            }
        } else {
            renderer.onError("Usage: draw card");
            renderer.printPromptSymbol();
        }
    }

    public void handleSetPosition(String[] tokens) throws InterruptedException {
        if (tokens.length != 3 || !tokens[1].equals("position")){
            renderer.onError("Usage: set position <position>");
            renderer.printPromptSymbol();
            return;
        }
        try {
            int position = Integer.parseInt(tokens[2]);
            // Positions are 1-based and bounded by the local player count. With 4 players, 1 to 4
            // are accepted and 0 or 5 are refused without a server call.
            if(position < 1 || position > clientModel.getPlayers().size()){
                renderer.onError("Invalid position");
                renderer.printPromptSymbol();
                return;
            }
            server.placeRocket(clientId, position);
        } catch (NumberFormatException e){
            renderer.onError("Position must be a number");
            return;
        }catch (Exception e) {
            renderer.reportException(e);
            return;
        }
        // If setNotified fired within 50 ms, the flag is consumed and nothing more is printed.
        synchronized (renderer){
            if (notifiedWithin50ms())
                return;
            // The confirmation is skipped when the local state is already CREW_PLACING.
            if(clientModel.getClientState() != ClientState.CREW_PLACING){
                renderer.onInfo("Position set correctly, wait for other players to set their position");
            }
        }
    }

    public void handleAddCrewMember(String[] tokens) throws InterruptedException {
        if (tokens.length != 4 && tokens.length != 3) {
            renderer.onError("Usage: alien <color> <x> <y> | humans <x> <y>");
            return;
        }
        // Two forms are accepted: "alien <color> <x> <y>" and "humans <x> <y>".
        if (tokens[0].equals("alien") || tokens[0].equals("humans")){
            try {
                switch (tokens[0]){
                    case "alien" -> {
                        if (tokens[1].equals("brown") || tokens[1].equals("purple")){
                            // Only brown and purple are valid colors. "alien purple 6 5" places a
                            // purple alien at x=1, y=1.
                            server.placeCrewMember(clientId, Integer.parseInt(tokens[2])-5, Integer.parseInt(tokens[3])-4, tokens[1].equals("brown") ? AlienColor.BROWN : AlienColor.PURPLE);
                        } else {
                            renderer.onError("Invalid color");
                            renderer.printPromptSymbol();
                            return;
                        }
                    }
                    // The humans form reads its coordinates one token earlier and sends
                    // AlienColor.NONE. For example, "humans 7 8" places humans at x=2, y=4.
                    case "humans" -> server.placeCrewMember(clientId, Integer.parseInt(tokens[1])-5, Integer.parseInt(tokens[2])-4, AlienColor.NONE);
                    default -> renderer.onError("Usage: alien <color> <x> <y> | humans <x> <y>");
                }
            } catch (NumberFormatException e){
                renderer.onError("Invalid coordinates");
                return;
            } catch (Exception e){
                renderer.reportException(e);
                return;
            }
            // The success line is printed only if no notification came in within 50 ms.
            synchronized (renderer) {
                if (notifiedWithin50ms())
                    return;
                if (tokens[0].equals("humans"))
                    System.out.println("Humans placed correctly");
                else if (tokens[0].equals("alien"))
                    System.out.println("Alien placed correctly");
                renderer.printPromptSymbol();
            }
        } else {
            renderer.onError("Usage: alien <color> <x> <y> | humans <x> <y>");
        }
    }

    public void handleRotate(String[] tokens) throws InterruptedException {
        if(tokens.length == 1 && tokens[0].equals("rotate")) {
            if(clientModel.getCurrentComponent() == null) {
                renderer.onError("You have to draw a component first");
                return;
            }
            // Each rotate turns the held tile one step toward Side.RIGHT and redraws it.
            clientModel.getCurrentComponent().modifyOrientation(Side.RIGHT);
            renderer.showsDrawnComponent(clientModel.getCurrentComponent());
            renderer.printPromptSymbol();
        } else {
            renderer.onError("Usage: rotate");
        }
    }

    public void handleAbandon() {
        try {
            // The defeat screen is shown before the server call, so it appears even if abandonRace
            // throws.
            renderer.notifyDefeat(4);
            server.abandonRace(clientId);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    public void handleCreate() {
        try {
            server.createGame(clientId);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    public void handleJoin(String[] tokens) throws Exception {
        try {
            // The game index is sent as typed, with no shift. A bad number gets its own message; a
            // missing index lands in the general catch.
            server.joinGame(clientId, Integer.parseInt(tokens[1]));
        } catch (NumberFormatException e) {
            renderer.onError("invalid game index");
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

    public void handleViewGameList() throws Exception {
        try {
            // Failures of the request are passed to the renderer instead of the caller.
            server.viewGame(clientId);
        } catch (Exception e) {
            renderer.reportException(e);
        }
    }

}
