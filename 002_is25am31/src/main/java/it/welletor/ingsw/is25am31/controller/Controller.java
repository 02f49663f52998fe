package it.welletor.ingsw.is25am31.controller;

import it.welletor.ingsw.is25am31.customerrors.NameErrorException;
import it.welletor.ingsw.is25am31.customerrors.NoCardsLeftException;
import it.welletor.ingsw.is25am31.model.Game;
import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.gameboard.Phase;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.network.AsyncRunner;
import it.welletor.ingsw.is25am31.network.ClientData;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateHandler;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualView;
import it.welletor.ingsw.is25am31.view.ClientState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main controller class for the game, handling game logic and client communication.
 */
public class Controller {
    /** Reference to the game model */
    private final Game model;

    /** Last assigned player ID */
    private int lastPlayerId = 0;

    /** Map of players to their current client state */
    private Map<Player, ClientState> players = new LinkedHashMap<>();

    /** List of active player IDs */
    private List<Integer> ids = new LinkedList<>();

    /** List of player IDs who have placed their rocket */
    private final List<Integer> playersApplied = new ArrayList<>();

    /** Hourglass instance for timing */
    private final HourGlass hourGlass;

    /** Counter for the number of hourglass cycles */
    private int hourglassCounter = 0;

    /** Map of active clients */
    private final Map<UUID, ClientData> activeClients = new HashMap<>();

    /** Map of passive/inactive clients */
    private final Map<UUID, ClientData> passiveClients = new HashMap<>();

    /** Map of clients refused at join, kept until they quit */
    private final Map<UUID, ClientData> refusedClients = new ConcurrentHashMap<>();

    /** Async task dispatcher for client communication */
    private final AsyncRunner dispatcher;

    /**
     * Constructs a Controller, initializing the model, hourglass and dispatcher.
     */
    public Controller() {
        model = new Game();
        hourGlass = new HourGlass();
        dispatcher = new AsyncRunner();
    }

    /**
     * Gets the player name associated with a client UUID.
     * @param id The player's UUID.
     * @return The player's nickname.
     */
    public String getPlayerName(UUID id) {
        // Active clients are checked first. An id found in neither map makes get return null and
        // throws NullPointerException.
        return activeClients.containsKey(id) ? activeClients.get(id).nickname : passiveClients.get(id).nickname;
    }

    /**
     * Returns the number of currently connected players.
     * @return The number of active clients.
     */
    public int numPlayers() {
        // Only active clients are counted. Clients moved to passiveClients are not.
        return activeClients.size();
    }

    /**
     * Called when a new client connects to the server.
     * @param client The client's virtual view.
     * @param clientId The client's UUID.
     */
    public void newConnection(VirtualView client, UUID clientId) {
        synchronized (activeClients) {
            activeClients.put(clientId, new ClientData(client));
            if (ids.isEmpty()) {
                // The first client to connect gets FIRST_PLAYER and is sent straight to game
                // creation.
                dispatcher.run(() -> client.connectionResponse(ConnectionResponse.FIRST_PLAYER));
                activeClients.get(clientId).playerId = addClient();
                dispatcher.run(client::startGame);
            } else {
                int id = addClient();
                if (id == -1) {
                    // The join makes sure the IN_PROGRESS response has run before the client is
                    // locked. The lock lambda reads activeClients, so the removal must come after
                    // its own join.
                    dispatcher.run(() -> client.connectionResponse(ConnectionResponse.IN_PROGRESS)).join();
                    activeClients.get(clientId).playerId = -1;
                    dispatcher.run(() -> activeClients.get(clientId).client.lockClient()).join();
                    refusedClients.put(clientId, activeClients.remove(clientId));
                    return;
                }
                activeClients.get(clientId).playerId = id;
                // Before the game has been created, later clients are locked and told to wait.
                // After that they are asked for a nickname.
                if (!model.isGameStarted())
                    dispatcher.run(() -> {
                        activeClients.get(clientId).client.lockClient();
                        client.connectionResponse(ConnectionResponse.WAIT_CREATION);
                    });
                else
                    dispatcher.run(() -> client.connectionResponse(ConnectionResponse.SET_NICKNAME));
            }
        }
    }

    /**
     * Sets the maximum number of players.
     * @param clientId The client's UUID.
     * @param maxPlayers The maximum number of players.
     */
    public void setMaxPlayers(UUID clientId, int maxPlayers) {
        // Only the client holding the first id may call this. The check throws if ids is empty.
        if (activeClients.get(clientId).playerId != ids.getFirst())
            throw new IllegalStateException("You can't use this command now");
        model.setMaxPlayers(maxPlayers);
        List<Integer> newIds = new LinkedList<>();
        // The earliest-joined ids are kept. For example, ids [0, 1, 2, 3] with maxPlayers 2 become
        // [0, 1].
        for (int i = 0; i < Math.min(maxPlayers, ids.size()); i++)
            newIds.add(ids.get(i));
        ids = newIds;
    }

    /**
     * Starts the game and sets the level.
     * @param clientId The client's UUID.
     * @param level The game level (1 or 2).
     */
    public void startGame(UUID clientId, int level) {
        if (activeClients.get(clientId).playerId != ids.getFirst())
            throw new IllegalStateException("You can't use this command now");
        if (level != 1 && level != 2)
            throw new IllegalArgumentException("Level must be 1 or 2");
        // Removals are collected here and applied after the loop, because removing keys from the
        // HashMap while iterating its keySet would throw ConcurrentModificationException.
        List<UUID> removedClients = new ArrayList<>();
        for (UUID id : activeClients.keySet()) {
            if (!ids.contains(activeClients.get(id).playerId)) {
                // Only clients whose id survived the setMaxPlayers truncation stay. Every other
                // client is told the game is full before it is removed.
                dispatcher.run(() -> activeClients.get(id).client.showUpdate(UpdateMessage.GAME_FULL)).join();
                removedClients.add(id);
                continue;
            }
            dispatcher.run(() -> activeClients.get(id).client.setNickname());
        }
        for (UUID id : removedClients)
            activeClients.remove(id);
        model.setLevel(level);
    }

    /**
     * Handles a client leaving the game.
     * @param clientId The client's UUID.
     */
    public void leaveGame(UUID clientId) {
        try {
            for (UUID otherId : activeClients.keySet())
                if (!otherId.equals(clientId))
                    dispatcher.run(() -> activeClients.get(otherId).client.showUpdate(UpdateMessage.PLAYER_DISCONNECTED));
            VirtualView leaving = activeClients.get(clientId).client;
            dispatcher.run(() -> leaving.showUpdate(UpdateMessage.QUIT_GAME));
        } catch (NullPointerException e) {
            // A client refused at join is in neither map of players, and is only told to leave.
            ClientData refused = refusedClients.remove(clientId);
            if (refused != null) {
                dispatcher.run(() -> refused.client.showUpdate(UpdateMessage.QUIT_GAME));
                return;
            }
            // Read before the removal below, which may run before the queued task.
            VirtualView leaving = passiveClients.get(clientId).client;
            dispatcher.run(() -> leaving.showUpdate(UpdateMessage.QUIT_GAME));
            synchronized (passiveClients) {
                passiveClients.remove(clientId);
            }
        }
    }

    /**
     * Returns the game model.
     * @return The Game model.
     */
    public Game getModel() {
        return model;
    }

    /**
     * Returns the leader of the game.
     * @return The leader's player ID.
     */
    public int getLeader() {
        // Players are reordered before the leader is read, so the result follows current
        // positions. Every call also reorders the model's players.
        model.orderPlayers();
        return model.getLeader();
    }

    /**
     * Adds a client to the game and assigns a player ID.
     * @return The assigned player ID, or -1 if the game is full.
     */
    public synchronized int addClient() {
        // At most four ids are ever handed out, even when maxPlayers is higher. Ids only grow and
        // are never reused, because lastPlayerId is only incremented.
        if (ids.size() >= Math.min(4, model.getMaxPlayers()))
            return -1;
        ids.add(lastPlayerId);
        return lastPlayerId++;
    }

    /**
     * Adds a player to the game with the specified nickname.
     * @param clientId The client's UUID.
     * @param nickname The player's nickname.
     * @throws NameErrorException If the nickname is invalid.
     */
    public void addPlayer(UUID clientId, String nickname) throws NameErrorException {
        // If the model rejects the nickname, the exception leaves the player map and client data
        // unchanged.
        model.addPlayer(activeClients.get(clientId).playerId, nickname);
        players.put(model.getPlayer(activeClients.get(clientId).playerId), ClientState.LOBBY);
        // When the last player joins, every player moves from LOBBY to ASSEMBLE.
        if (model.getPlayers().size() == model.getMaxPlayers())
            players.replaceAll((p, v) -> ClientState.ASSEMBLE);
        // The nickname is stored before the broadcast, so the joining client also receives
        // playerJoined. Clients without a nickname yet are skipped.
        activeClients.get(clientId).nickname = nickname;
        dispatcher.run(() -> activeClients.get(clientId).client.lockClient());
        for (ClientData client : activeClients.values())
            if (ids.contains(client.playerId) && client.nickname != null)
                dispatcher.run(() -> client.client.playerJoined(nickname, model.getPlayers().stream().map(Player::getNickname).toList()));
        if (model.getPlayers().size() == model.getMaxPlayers())
            for (ClientData client : activeClients.values())
                if (ids.contains(client.playerId))
                    dispatcher.run(() -> client.client.startAssemblingPhase(model.getPlayers(), model.getLevel()));
        dispatcher.run(() -> activeClients.get(clientId).client.setGameLevel(model.getLevel()));
    }

    /**
     * Ends the assemble phase for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void endAssemblePhase(UUID clientId) throws Exception {
        players.replace(model.getPlayer(activeClients.get(clientId).playerId), ClientState.ENDED_ASSEMBLE);
        // This rebuilds the map with finished players first, in their existing order, followed by
        // everyone else. Because players is replaced at the end, the finishing order builds up
        // across calls, and placeRocket relies on it.
        Map<Player, ClientState> newPlayers = new LinkedHashMap<>();
        for (Map.Entry<Player, ClientState> entry : players.entrySet()) {
            if (entry.getValue() == ClientState.ENDED_ASSEMBLE)
                newPlayers.put(entry.getKey(), ClientState.ENDED_ASSEMBLE);
        }
        // newPlayers holds only the finished players at this point. Its size is therefore this
        // player's finishing rank at level 1, so the third player to finish gets position 3. The
        // second loop must run after this line.
        if (model.getLevel() == 1)
            model.setPosition(model.getPlayer(activeClients.get(clientId).playerId), newPlayers.size());
        for (Map.Entry<Player, ClientState> entry : players.entrySet()) {
            if (!newPlayers.containsKey(entry.getKey()))
                newPlayers.put(entry.getKey(), entry.getValue());
        }
        // Level 1 has no rocket or crew placing phase. Once everyone has finished, flight starts
        // directly, using positions captured once and shared by all notifications.
        if (model.getLevel() == 1 && players.values().stream().allMatch(c -> c == ClientState.ENDED_ASSEMBLE)) {
            players.replaceAll((player, v) -> ClientState.FLIGHT);
            Map<Integer, Integer> positions = model.getUpdatedPositions();
            for (Player p : model.getPlayers())
                p.getShip().validateShipNextPhase();
            for (ClientData client : activeClients.values()) {
                model.initializeCrew(model.getPlayer(client.playerId));
                dispatcher.run(() -> {
                    client.client.startFlightPhase(model.getPlayer(client.playerId).getShip(), positions);
                    client.client.newLeader(client.playerId == getLeader());
                });
            }
            model.startFlightPhase();
            return;
        }
        // At level 2 the reordered map is kept for placeRocket.
        players = newPlayers;
    }

    /**
     * Places a rocket for the specified client at the given position.
     * @param clientId The client's UUID.
     * @param position The position to place the rocket.
     * @throws Exception If an error occurs.
     */
    public void placeRocket(UUID clientId, int position) throws Exception {
        int playerId = activeClients.get(clientId).playerId;
        if (model.getLevel() == 1)
            throw new RuntimeException("You can't place rockets in test flight");
        if (playersApplied.contains(playerId))
            throw new RuntimeException("You have already placed your rocket");
        // Entries are in finishing order. A caller is rejected while any player who finished
        // assembling ahead of it has not yet placed a rocket.
        for (Map.Entry<Player, ClientState> entry : players.entrySet()) {
            if (!playersApplied.contains(entry.getKey().getId()) && entry.getKey().getId() == playerId) {
                model.setPosition(entry.getKey(), position);
                playersApplied.add(playerId);
                break;
            }
            else if (!playersApplied.contains(entry.getKey().getId()) && entry.getValue() == ClientState.ENDED_ASSEMBLE && entry.getKey().getId() != playerId)
                throw new RuntimeException("Wait for players before you to place their rocket");
        }
        // A rocket position of -1 means the rocket is not placed. Crew placing starts only once no
        // player's rocket is still at -1.
        for (Player p : model.getPlayers())
            if (p.getRocket().getPosition() == -1) return;
        // playersApplied is cleared so it can be reused.
        players.replaceAll((player, v) -> ClientState.CREW_PLACING);
        playersApplied.clear();
        Map<Integer, Integer> positions = model.getUpdatedPositions();
        for (Player p : model.getPlayers())
            p.getShip().validateShipNextPhase();
        for (ClientData client : activeClients.values())
            dispatcher.run(() -> client.client.crewPlacingPhase(model.getPlayer(client.playerId).getShip(), positions));
    }

    /**
     * Ends the crew placing phase for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void endCrewPlacingPhase(UUID clientId) throws Exception {
        // Crew placing does not exist at level 1.
        if (model.getLevel() == 1)
            throw new RuntimeException("You can't place crew in test flight");
        players.replace(model.getPlayer(activeClients.get(clientId).playerId), ClientState.LOCKED);
        // Flight starts only when every player has locked. At level 2 the cards are shuffled
        // first.
        if (players.values().stream().allMatch(c -> c == ClientState.LOCKED)) {
            players.replaceAll((p, v) -> ClientState.FLIGHT);
            if (model.getLevel() == 2)
                model.shuffleCards();
            if (model.getCurrentPhase() != Phase.FLIGHT)
                model.startFlightPhase();
            System.out.println("Starting flight phase");
            System.out.println("The leader is " +model.getPlayer(getLeader()).getNickname());
            for (ClientData client : activeClients.values()) {
                dispatcher.run(() -> {
                    client.client.startFlightPhase(model.getPlayer(client.playerId).getShip(), null);
                    client.client.newLeader(client.playerId == getLeader());
                });
            }
        }
    }

    /**
     * Shows the ship of a player by nickname.
     * @param clientId The requesting client's UUID.
     * @param nickname The nickname of the player whose ship to view.
     * @throws Exception If an error occurs.
     */
    public void viewShip(UUID clientId, String nickname) throws Exception {
        ClientData targetClient = null;
        for (ClientData client : activeClients.values()) {
            if (client.nickname != null && client.nickname.equals(nickname)) {
                targetClient = client;
                break;
            }
        }
        if (targetClient == null) {
            for (ClientData client : passiveClients.values()) {
                if (client.nickname != null && client.nickname.equals(nickname)) {
                    targetClient = client;
                    break;
                }
            }
        }
        if (targetClient == null)
            throw new RuntimeException("Player " + nickname + " not found");
        // A final copy is needed because the lambda can capture only an effectively final
        // variable.
        ClientData finalTargetClient = targetClient;
        showHourglassSecondsLeft(clientId);
        try {
            VirtualView viewer = activeClients.get(clientId).client;
            dispatcher.run(() -> viewer.showShip(model.viewShip(finalTargetClient.playerId)));
        } catch (NullPointerException e) {
            dispatcher.run(() -> passiveClients.get(clientId).client.showShip(model.viewShip(finalTargetClient.playerId)));
        }
    }

    /**
     * Draws a component for the player.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void drawComponent(UUID clientId) throws Exception {
        Component component = model.drawComponent();
        showHourglassSecondsLeft(clientId);
        dispatcher.run(() -> activeClients.get(clientId).client.showComponent(component));
    }

    /**
     * Requests the list of face-up components.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void getFaceUpComponentList(UUID clientId) throws Exception {
        showHourglassSecondsLeft(clientId);
        dispatcher.run(() -> activeClients.get(clientId).client.showFaceUpComponentList(model.getFaceUpComponentList()));
    }

    /**
     * Puts a component back into the deck if it is not reserved.
     * @param component The component to put back.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void putComponentBack(Component component, UUID clientId) throws Exception {
        // A component is put back only if its id matches no reserved component on the player's
        // ship. Otherwise the call does nothing, and no seconds are shown. Empty reserved slots
        // (null) are ignored.
        if (model.getPlayer(activeClients.get(clientId).playerId).getShip().getReservedComponentsList().stream().filter(Objects::nonNull).noneMatch(reservedComponent -> reservedComponent.getId() == component.getId())) {
            model.putComponentBack(component);
            showHourglassSecondsLeft(clientId);
        }
    }

    /**
     * Draws a face-up component by ID.
     * @param id The component's ID.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void drawFaceUpComponent(int id, UUID clientId) throws Exception {
        // The component is looked up by id before drawing and again for display.
        model.drawFaceUpComponent(model.getComponent(id));
        showHourglassSecondsLeft(clientId);
        dispatcher.run(() -> activeClients.get(clientId).client.showComponent(model.getComponent(id)));
    }

    /**
     * Draws a reserved component from the player's ship.
     * @param index The index of the reserved component.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void drawFromReserved(int index, UUID clientId) throws Exception {
        // Reserved components cannot be drawn at level 1.
        if (model.getLevel() == 1)
            throw new IllegalStateException("You can't use this command now");
        showHourglassSecondsLeft(clientId);
        dispatcher.run(() -> activeClients.get(clientId).client.showComponent(model.getReservedComponent(model.getPlayer(activeClients.get(clientId).playerId), index)));
    }

    /**
     * Removes a component from the player's ship.
     * @param clientId The client's UUID.
     * @param line The row index.
     * @param column The column index.
     * @throws Exception If an error occurs.
     */
    public void removeComponent(UUID clientId, int line, int column) throws Exception {
        model.removeComponentFromShip(activeClients.get(clientId).playerId, line, column);
        dispatcher.run(() -> activeClients.get(clientId).client.showShip(model.getPlayer(activeClients.get(clientId).playerId).getShip()));
    }

    /**
     * Adds a component to the player's ship at the specified position.
     * @param clientId The client's UUID.
     * @param x The row index.
     * @param y The column index.
     * @param component The component to add.
     * @throws Exception If an error occurs.
     */
    public void addComponentToShip(UUID clientId, int x, int y, Component component) throws Exception {
        showHourglassSecondsLeft(clientId);
        if (!model.addComponentToShip(activeClients.get(clientId).playerId, x, y, component))
            throw new IllegalStateException("You can't use this command now");
    }

    /**
     * Draws a sub-deck by index.
     * @param clientId The client's UUID.
     * @param index The index of the sub-deck.
     */
    public void drawSubDeck(UUID clientId, int index) {
        // The model is asked here, so a refused index is thrown back to the caller.
        List<Card> subDeck = model.drawSubDeck(index);
        dispatcher.run(() -> activeClients.get(clientId).client.showSubDeck(subDeck));
    }

    /**
     * Shows the number of seconds left on the hourglass.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void showHourglassSecondsLeft(UUID clientId) throws Exception {
        // The counter sent equals the number of runs started, so the first run reports 1.
        if (hourGlass.isRunning())
            dispatcher.run(() -> activeClients.get(clientId).client.showSecondsLeft(hourglassCounter, hourGlass.getSecondsLeft()));
    }

    /**
     * Runs the final hourglass timer.
     * @return 0 if successful, 1 otherwise.
     */
    public int runFinalHourglass() {
        // The final run is allowed only after exactly three normal runs. It raises the counter to
        // 4, so neither kind of run can start again.
        if (hourglassCounter == 3 && !hourGlass.isRunning()) {
            hourGlass.start();
            hourglassCounter++;
            return 0;
        }
        return 1;
    }

    /**
     * Runs the hourglass if it is not already running and fewer than three runs have been used.
     * @return 0 if successful, 1 otherwise.
     */
    public int runHourglass() {
        // At most three normal runs are allowed (counter 0, 1 or 2 before starting). A run cannot
        // start while another is in progress.
        if (hourglassCounter < 3 && !hourGlass.isRunning()) {
            hourGlass.start();
            hourglassCounter++;
            return 0;
        }
        return 1;
    }

    /**
     * Stops the hourglass if it is running.
     */
    public void stopHourglass() {
        if (hourGlass.isRunning())
            hourGlass.stop();
    }

    /**
     * Draws a card for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void drawCard(UUID clientId) throws Exception {
        // The previous dice result is cleared before every draw.
        model.resetDiceResult();
        Card card;
        try {
            card = model.drawCard(activeClients.get(clientId).playerId);
        } catch (NoCardsLeftException e) {
            isGameOver(clientId);
            return;
        }
        model.setCurrentCard(card);
        for (ClientData client : activeClients.values())
            dispatcher.run(() -> client.client.showCard(card)).join();
        model.setCurrentPlayer(model.getPlayer(activeClients.get(clientId).playerId));
        // When the handler returns true it has already sent turn notifications itself. Otherwise
        // the current player is told it is their turn and everyone else is told who is playing.
        if (UpdateHandler.drawCardTurnHandler(card, this, activeClients, passiveClients, model, dispatcher)) return;
        for (ClientData client : activeClients.values())
            dispatcher.run(() -> client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId()));
    }

    /**
     * Handles a crew request for the player's ship.
     * @param clientId The client's UUID.
     * @param x The row index.
     * @param y The column index.
     * @param type The type of alien to add.
     * @throws Exception If an error occurs.
     */
    public void handleCrewRequest(UUID clientId, int x, int y, AlienColor type) throws Exception {
        model.handleCrewRequest(activeClients.get(clientId).playerId, x, y, type);
        dispatcher.run(() -> activeClients.get(clientId).client.showShip(model.getPlayer(activeClients.get(clientId).playerId).getShip()));
    }

    /**
     * Sets the context for the current card.
     * @param clientId The client's UUID.
     * @param parameters The context parameters.
     * @throws Exception If an error occurs.
     */
    public void setCardContext(UUID clientId, Map<String, Object> parameters) throws Exception {
        try {
            int res = model.setCardContext(model.getPlayer(activeClients.get(clientId).playerId), parameters);
            if (res == 0)
                for (ClientData client : activeClients.values())
                    dispatcher.run(() -> client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId()));
            else if (res == 3)
                dispatcher.run(() -> activeClients.get(clientId).client.showShip(model.getPlayer(activeClients.get(clientId).playerId).getShip()));
            else if (res == 4) {
                // For result 4, the current player's crew is compared with the card's required
                // crew members. If there are too few, the card's turn handling runs again, as in
                // drawCard; unless it has sent its own notifications, the turn then passes.
                if (model.getPlayer(model.getCurrentPlayer().getId()).getShip().getCrewNumber() < model.getCurrentCard().getCrewMembers()
                        && UpdateHandler.drawCardTurnHandler(model.getCurrentCard(), this, activeClients, passiveClients, model, dispatcher))
                    return;
                for (ClientData client : activeClients.values()) {
                    dispatcher.run(() -> client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId()));
                }
            }
        } catch (IndexOutOfBoundsException e) {
            UpdateHandler.newLeader(activeClients, passiveClients, this, dispatcher, model);
        }
    }

    /**
     * Moves a client to the passive clients and ends the game if no active clients are left.
     * @param clientId The client's UUID.
     * @return True if the game is over, false otherwise.
     */
    private boolean isGameOver(UUID clientId) {
        // Lock order is passiveClients, then activeClients. Any other code that takes both locks
        // must use the same order, or two threads can deadlock.
        synchronized (passiveClients) {
            synchronized (activeClients) {
                // The client is moved to passiveClients whatever the result. True is returned only
                // when this was the last active client, after the final ranking has been sent to
                // every passive client.
                passiveClients.put(clientId, activeClients.get(clientId));
                activeClients.remove(clientId);
                if (activeClients.isEmpty()) {
                    Map<Player, Integer> ranking = model.endFlightPhase();
                    for (ClientData client : passiveClients.values())
                        dispatcher.run(() -> client.client.showFinalRanking(ranking));
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Sets the context for the current effect.
     * @param clientId The client's UUID.
     * @param parameters The context parameters.
     * @throws Exception If an error occurs.
     */
    public void setEffectContext(UUID clientId, Map<String, Object> parameters) throws Exception {
        // A client already moved to passiveClients is locked and rejected here.
        if (activeClients.get(clientId) == null) {
            dispatcher.run(() -> passiveClients.get(clientId).client.lockClient());
            throw new RuntimeException("You can't use this command now");
        }
        try {
            // On open space, a player found by automaticEngineLost is notified of defeat type 1
            // and moved to passiveClients before the turn moves on.
            if (model.getCurrentCard().getType() == EffectType.OPENSPACE && model.automaticEngineLost(activeClients.get(clientId).playerId)) {
                dispatcher.run(() -> activeClients.get(clientId).client.notifyDefeat(1)).join();
                if (isGameOver(clientId))
                    return;
                for (ClientData client : activeClients.values())
                    dispatcher.run(() -> client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId()));
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            dispatcher.run(() -> activeClients.get(clientId).client.notifyDefeat(1)).join();
            if (isGameOver(clientId))
                return;
            UpdateHandler.newLeader(activeClients, passiveClients, this, dispatcher, model);
            return;
        }
        int res;
        try {
            res = model.applyCardEffect(model.getPlayer(activeClients.get(clientId).playerId), parameters);
        } catch (IndexOutOfBoundsException e) {
            // An index error from applying the effect is handled like result 2, so players are
            // reordered and every active client is checked for loss.
            res = 2;
        }
        if (res == 2)
            model.orderPlayers();
        else if (res == 1)
            dispatcher.run(() -> activeClients.get(clientId).client.lockClient());
        else if (res == 3 && (model.getCurrentCard().getType() == EffectType.COMBATZONE || model.getCurrentCard().getType() == EffectType.PIRATES))
            model.resetDiceResult();
        UpdateHandler.effectContextTurnHandler(clientId, res, activeClients, passiveClients, model, dispatcher);
        // Position updates and loss checks happen only for result 2.
        if (res != 2) return;
        for (ClientData client : passiveClients.values())
            dispatcher.run(() -> client.client.updatePositions(model.getUpdatedPositions()));
        List<UUID> removedClients = new ArrayList<>();
        synchronized (activeClients) {
            for (UUID id : activeClients.keySet()) {
                // A non-zero loseType marks a loss and is passed to the client as the defeat type.
                int loseType = model.automaticLost(activeClients.get(id).playerId);
                if (loseType == 0)
                    continue;
                dispatcher.run(() -> activeClients.get(id).client.notifyDefeat(loseType)).join();
                passiveClients.put(id, activeClients.get(id));
                removedClients.add(id);
                if (removedClients.size() == activeClients.size()) {
                    Map<Player, Integer> ranking = model.endFlightPhase();
                    for (ClientData c : passiveClients.values())
                        dispatcher.run(() -> c.client.showFinalRanking(ranking));
                    return;
                }
                // After each loss, the current player is reset to the recomputed leader.
                model.setCurrentPlayer(model.getPlayer(getLeader()));
            }
            for (UUID client : removedClients)
                activeClients.remove(client);
        }
        UpdateHandler.newLeader(activeClients, passiveClients, this, dispatcher, model);
    }

    /**
     * Allows a client to abandon the race.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void abandonRace(UUID clientId) throws Exception {
        // A leader passes the turn to the player after it, who is told it leads. If the leader is
        // the last player, passTurn throws an index error and no new leader is announced.
        boolean isLeader = activeClients.get(clientId).playerId == model.getLeader();
        if (isLeader) {
            try {
                model.setCurrentPlayer(model.getPlayers().getFirst());
                model.passTurn();
                for (ClientData client : activeClients.values()) {
                    if (client.playerId != model.getCurrentPlayer().getId())
                        continue;
                    dispatcher.run(() -> client.client.newLeader(true));
                    break;
                }
            } catch (IndexOutOfBoundsException ignored) {}
        }
        if (isGameOver(clientId))
            return;
        // The client was moved to passiveClients by isGameOver, so its id is read from there. This
        // step is skipped when the game has just ended.
        model.abandonRace(passiveClients.get(clientId).playerId);
    }

    /**
     * Rolls the dice for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void rollDice(UUID clientId) throws Exception {
        int diceResult = model.rollDice(activeClients.get(clientId).playerId);
        // A meteor swarm roll is shown to every active client. Any other roll is shown only to the
        // roller.
        if (model.getCurrentCard().getType() == EffectType.METEORSWARM) {
            for (ClientData client : activeClients.values())
                dispatcher.run(() -> {
                    client.client.diceResult(diceResult);
                    client.client.effectResolution();
                });
        } else
            dispatcher.run(() -> {
                activeClients.get(clientId).client.diceResult(diceResult);
                activeClients.get(clientId).client.effectResolution();
            });
    }

    /**
     * Controller ping method; does nothing.
     */
    public void controllerPing() {}

    /**
     * Starts the hourglass for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void startHourGlass(UUID clientId) throws Exception {
        // The nickname is read before the lock, so a client missing from activeClients fails here
        // with NullPointerException.
        System.out.println("Start hour glass request received by " + activeClients.get(clientId).nickname);
        synchronized (activeClients) {
            if (runHourglass() == 0) {
                dispatcher.run(() -> activeClients.get(clientId).client.showSecondsLeft(hourglassCounter, hourGlass.getSecondsLeft()));
                // Every active client, including the requester, gets the GUI form of the remaining
                // time.
                for (UUID id : activeClients.keySet())
                    dispatcher.run(() -> activeClients.get(id).client.showSecondsLeftForGui(hourglassCounter, hourGlass.getSecondsLeft()));
            } else
                dispatcher.run(() -> activeClients.get(clientId).client.showUpdate(UpdateMessage.HOURGLASS_NOT_AVAILABLE));
        }
    }

    /**
     * Starts the final hourglass for the specified client.
     * @param clientId The client's UUID.
     * @throws Exception If an error occurs.
     */
    public void startFinalHourGlass(UUID clientId) throws Exception {
        System.out.println("Start hour glass request received by " + activeClients.get(clientId).nickname);
        synchronized (activeClients) {
            if (runFinalHourglass() != 0) {
                dispatcher.run(() -> activeClients.get(clientId).client.showUpdate(UpdateMessage.FINAL_HOURGLASS_NOT_AVAILABLE));
                return;
            } else
                dispatcher.run(() -> activeClients.get(clientId).client.showSecondsLeft(hourglassCounter, hourGlass.getSecondsLeft()));
            for (UUID id : activeClients.keySet())
                dispatcher.run(() -> activeClients.get(id).client.showSecondsLeftForGui(hourglassCounter, hourGlass.getSecondsLeft()));
            // The watcher polls every 500 ms without holding the activeClients lock, and it
            // outlives this call. Its loop ends only by the exception caught below.
            new Thread(() -> {
                try {
                    while (true) {
                        if (hourGlass.getSecondsLeft() == 1) {
                            for (UUID id : activeClients.keySet())
                                if (activeClients.get(id) != activeClients.get(clientId))
                                    dispatcher.run(() -> activeClients.get(id).client.finishFinalHourglass());
                            // the following sleep throws, ending the watcher thread
                            Thread.currentThread().interrupt();
                        }
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    System.out.println("Hourglass finished");
                }
            }).start();
        }
    }
}
