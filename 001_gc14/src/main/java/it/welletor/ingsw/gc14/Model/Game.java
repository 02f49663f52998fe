/*
 * Runs one match from seating to final standings: players join up to the declared count, choose
 * totems, pick slots, draw cards from the board's upper and lower rows, use an optional-card step,
 * and then move to the next round or to the end. Each public action first checks the stage in
 * CurrentState and the current player, then changes state. nextPlayerSetup picks who acts next
 * after slot choices and draws, and transitionToOptionalOrNextRound closes a round. Players cycle
 * through the order card: they are pulled to pick slots and pushed back when their slot's turn
 * ends. The disconnected map is checked at every hand-off, so absent players are skipped.
 */
package it.welletor.ingsw.gc14.Model;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Builder;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Inventor;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventType;
import it.welletor.ingsw.gc14.Model.GamePackage.Board;
import it.welletor.ingsw.gc14.Model.GamePackage.CurrentState;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.Orders.Order2;
import it.welletor.ingsw.gc14.Model.Orders.Order3;
import it.welletor.ingsw.gc14.Model.Orders.Order4;
import it.welletor.ingsw.gc14.Model.Orders.Order5;
import it.welletor.ingsw.gc14.Network.NetworkConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Turn and stage changes that can race with disconnects and reconnects are synchronized on this
 * instance. The draw and slot methods are not.
 */
public class Game implements Serializable {
    /**
     * winner at first position, last at last. equals only means there was a draw
     */
    private ArrayList<Player> playerStanding;

    public ArrayList<Player> getPlayerStanding() {
        return playerStanding;
    }

    public List<Player> getPlayers() {
        return playersList;
    }

    public List<Totems> getAvailableTotems() {
        // Starts from every Totems value and removes those already held. A list of the unused
        // totems, in enum order, is returned, and callers pick from it at random by index.
        List<Totems> totems = new ArrayList<>(List.of(Totems.values()));
        playersList.forEach(player -> {
            if (player.getTotem() != null) totems.remove(player.getTotem());
        });
        return totems;
    }

    /**
     * Holds the join order. init polls the first entry as the first chooser, and each accepted
     * choice polls the next one.
     */
    private final Queue<Player> totemChoiceQueue;

    /**
     * Assigns a totem to a player.
     *
     * @param player
     * @param totem
     * @return true if the insertion was successful, false otherwise
     */
    public synchronized boolean totemChoice(Player player, Totems totem) {
        // The checks run in order: stage, then turn, then whether the totem is free. A totem
        // already taken by someone else returns false and changes nothing.
        if (currentState.getGameStage() != GameStages.TOTEM_CHOICE) return false;
        if (!getCurrentState().getCurrentPlayer().equals(player)) return false;
        if (!getAvailableTotems().contains(totem)) return false;
        player.setTotem(totem);
        Player nextPlayer = totemChoiceQueue.poll();
        // An empty queue means every player has a totem, so slot choice begins with the first
        // connected player of the order card.
        if (nextPlayer == null) {
            currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
            nextPlayerSetup();
        } else {
            // A player whose map value is false has reconnected and still gets to choose. Only a
            // true value makes the loop assign a random free totem and poll again.
            while (disconnectedPlayers.containsKey(nextPlayer) && disconnectedPlayers.get(nextPlayer)) {
                // The random bound is the number of free totems. With 3 free, nextInt(0, 3) picks
                // index 0, 1 or 2.
                nextPlayer.setTotem(getAvailableTotems().get(new Random().nextInt(0, getAvailableTotems().size())));
                nextPlayer = totemChoiceQueue.poll();
                if (nextPlayer == null) {
                    currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
                    nextPlayerSetup();
                    return true;
                }
            }
            // The slot argument is null because totem choice is not tied to a board slot.
            currentState.playerUpdate(nextPlayer, null);
        }
        return true;
    }

    /**
     * map of player whose <Player,TRUE> means the player is disconnected and <Player,FALSE> that the player has reconnected.
     */
    private final Map<Player, Boolean> disconnectedPlayers;

    /**
     * give unmodifiable disconnected player list.
     *
     */
    public Map<Player, Boolean> getDisconnectedPlayers() {
        return Collections.unmodifiableMap(disconnectedPlayers);
    }

    /**
     * sets the player as disconnected
     *
     * @param player
     */
    public synchronized boolean disconnectedPlayer(Player player) {
        // Returns false only when the player is already marked disconnected, so repeated notices
        // leave the state alone.
        if (disconnectedPlayers.containsKey(player) && disconnectedPlayers.get(player)) return false;
        // Before the game starts, a leaving player is dropped from the seat list and the totem
        // queue entirely, and is not recorded as disconnected.
        if (currentState.getGameStage() == GameStages.WAITING) {
            playersList.remove(player);
            totemChoiceQueue.remove(player);
            return true;
        }
        // The flag is recorded before the current-player check, so nextPlayerSetup, which runs
        // just after, already skips this player.
        disconnectedPlayers.put(player, true);
        if (currentState.getCurrentPlayer().equals(player)) {
            if (currentState.getGameStage() != GameStages.TOTEM_CHOICE) {
                nextPlayerSetup();
            } else {
                // Entries are matched by user name, so any queued entry with the same name is
                // dropped.
                totemChoiceQueue.removeIf(x -> x.getUserName().equals(player.getUserName()));
                player.setTotem(getAvailableTotems().get(new Random().nextInt(getAvailableTotems().size())));
                if (totemChoiceQueue.isEmpty()) {
                    player.setTotem(getAvailableTotems().get(new Random().nextInt(getAvailableTotems().size())));
                    currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
                    nextPlayerSetup();
                    return true;
                }
                // Disconnected players next in the queue are skipped as in totemChoice.
                Player nextPlayer = totemChoiceQueue.poll();
                while (disconnectedPlayers.containsKey(nextPlayer) && disconnectedPlayers.get(nextPlayer)) {
                    nextPlayer.setTotem(getAvailableTotems().get(new Random().nextInt(getAvailableTotems().size())));
                    nextPlayer = totemChoiceQueue.poll();
                    if (nextPlayer == null) {
                        currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
                        nextPlayerSetup();
                        return true;
                    }
                }
                currentState.playerUpdate(nextPlayer, null);
            }
        }
        return true;
    }

    /**
     * reconnects disconnected player
     *
     * @param player
     * @return true if the player was reconnected, false if the player was not known as disconnected
     */
    public synchronized boolean reconnectPlayer(Player player) {
        // Only players in the map can be reconnected, so players dropped while WAITING get false
        // here.
        if (!disconnectedPlayers.containsKey(player)) return false;
        // In other stages the entry stays with value false. updateOrderQueueForDisconnected then
        // returns the player to the order card at the next round change.
        disconnectedPlayers.put(player, false);
        // During slot choice the player can rejoin at once, but is queued only if the order card
        // does not already hold them and they hold no slot yet.
        if (currentState.getGameStage() == GameStages.SLOT_CHOICE) {
            disconnectedPlayers.remove(player);
            if (!orderLogicCard.containsInQueue(player) && !slotMap.containsValue(player)) orderLogicCard.pushNoEffect(player);
        } else if (currentState.getGameStage() == GameStages.RES_ACTIONS && slotMap.containsValue(player)) {
            disconnectedPlayers.remove(player);
        }
        return true;
    }

    /**
     * clears additional info the game has about disconnected players.
     */
    public synchronized void clearDisconnected() {
        // Clearing also drops false entries, so players waiting to be put back on the order card
        // at the round change are forgotten.
        disconnectedPlayers.clear();
    }

    public int getCurrentPlayerNumber() {
        // Counts the players seated so far, which can be below getNPlayers while waiting.
        return playersList.size();
    }

    /**
     * A null value marks a free slot. The LinkedHashMap keeps the board's slot order, which
     * slotChoiceByIndex indexes into and the draw scans follow.
     */
    private HashMap<Slot, Player> slotMap; //mapping di ogni slot con il player che lo sceglie

    public HashMap<Slot, Player> getSlotMap() {
        return slotMap;
    }

    private int nPlayers;
    /**
     * Rebuilt when each round enters OPT_CARD_E and drained one player at a time by
     * nextPlayerSetup.
     */
    private Queue<Player> optionalCardQueue;//coda dei player con carte building opzionali

    /**
     * Created in init, so it is null until the table is full.
     */
    private OrderLogicCard orderLogicCard;

    public OrderLogicCard getOrderLogicCard() {
        return orderLogicCard;
    }


    private Board board;

    /**
     * @return the Board attribute of the class
     */
    public Board getBoard() {
        return board;
    }

    /**
     * Keeps join order, which is also the order used for scoring and for choosing the forfeit
     * winner.
     */
    private ArrayList<Player> playersList;

    /**
     * @return a list of the upper tribe Card
     */
    public ArrayList<TribeCard> getUpperListTribeCards() {
        // Returns copies, so callers cannot change the board's rows through these lists.
        return new ArrayList<>(board.getUpperListTribe());
    }

    /**
     * @return a list of the lower tribe Card
     */
    public ArrayList<TribeCard> getLowerListTribeCards() {
        return new ArrayList<>(board.getLowerListTribe());
    }

    /**
     * @return a list of the upper BuildingCards
     */
    public ArrayList<BuildingCard> getUpperListBuilding() {
        return new ArrayList<>(board.getUpperListBuilding());
    }

    /**
     * @return a list of the lower BuildingCards
     */
    public ArrayList<BuildingCard> getLowerListBuilding() {
        return new ArrayList<>(board.getLowerListBuilding());
    }

    private CurrentState currentState;

    /**
     * @return returns the current state attribute of the class
     */
    public CurrentState getCurrentState() {
        return currentState;
    }

    /**
     * given a playerUserName, returns the relative player object
     *
     * @param username
     */
    public Player getPlayerByUsername(String username) throws IndexOutOfBoundsException {
        // Returns null when no player has that user name. addPlayer relies on this to reject
        // duplicate names.
        return playersList.stream().filter(x -> x.getUserName().equals(username)).findFirst().orElse(null);
    }

    /**
     * @return the number of players declared on construction.
     */
    public int getNPlayers() {
        return nPlayers;
    }

    /**
     * @param nPlayers  Determines the number of players in a game
     * @throws IllegalArgumentException if nPlayers != 0 && (nPlayers < 2 || nPlayers > 5)
     */
    public Game(int nPlayers) throws IllegalArgumentException {
        // Zero is allowed and builds an empty game whose size is set later by setNPlayer. Any
        // other count outside the configured range is rejected.
        if (nPlayers != 0 && (nPlayers < NetworkConfig.MIN_PLAYERS || nPlayers > NetworkConfig.MAX_PLAYERS))
            throw new IllegalArgumentException();
        this.nPlayers = nPlayers;
        this.totemChoiceQueue = new LinkedList<>();
        this.board = new Board(nPlayers);
        this.slotMap = new LinkedHashMap<>();
        disconnectedPlayers = new HashMap<>();
        // Every board slot starts free.
        for (Slot s : board.getSlotList()) {
            slotMap.put(s, null);
        }
        this.currentState = new CurrentState();
        playersList = new ArrayList<>();
        optionalCardQueue = new LinkedList<>();
    }

    /**
     * Builds a new empty game.
     */
    public Game() {
        this(0);
    }

    /**
     * Adds a player to the game.
     *
     * @param player
     * @return true if the insertion was successful, false otherwise.
     */
    public boolean addPlayer(Player player) {
        // A game built without a size accepts no players until setNPlayer succeeds.
        if (nPlayers == 0) return false;
        if (currentState.getGameStage() != GameStages.WAITING) return false;
        if (getPlayerByUsername(player.getUserName()) != null) return false;
        playersList.add(player);
        totemChoiceQueue.add(player);
        // Reaching the declared count starts the game at once, so the call that seats the last
        // player also runs init.
        if (playersList.size() >= nPlayers) init();
        return true;
    }

    /**
     * Initializes the game: orderLogicCard, food handout and first player choice.
     */
    public void init() {
        // Picks the order card for the player count. The default branch is reached only if the
        // count is 0 or out of range.
        switch (nPlayers) {
            case 2:
                this.orderLogicCard = new Order2(playersList);
                break;
            case 3:
                this.orderLogicCard = new Order3(playersList);
                break;
            case 4:
                this.orderLogicCard = new Order4(playersList);
                break;
            case 5:
                this.orderLogicCard = new Order5(playersList);
                break;
            default:
                throw new IllegalStateException ( "nPlayers must be 2–5, got: " + nPlayers);
        }
        for (Player player : playersList) {
            // Starting food depends on the player's position on the order card. Position 0 gets 2,
            // positions 1 and 2 get 3, and positions 3 and 4 get 4. For example, the player at
            // position 2 receives 3 food.
            switch (orderLogicCard.getPosition(player.getUserName())) {
                case 0:
                    player.addFood(2);
                    break;
                case 1:
                case 2:
                    player.addFood(3);
                    break;
                case 3:
                case 4:
                    player.addFood(4);
                    break;
            }
        }
        // The first player who joined chooses a totem first. This poll also removes them from the
        // queue.
        currentState.playerUpdate(totemChoiceQueue.poll(), null);
        currentState.gameStageUpdate(GameStages.TOTEM_CHOICE);
    }

    /**
     * Executes slot choice (SLOT_CHOICE phase).
     *
     * @param player
     * @param slotIndex
     * @return true if placement was successful, false otherwise.
     */
    public boolean slotChoiceByIndex(Player player, int slotIndex) {
        // The index counts slots in the map's insertion order. For example, index 2 selects the
        // third board slot, and the method returns false if someone already holds it.
        if (slotIndex < 0 || slotIndex >= slotMap.size()) return false;
        if (currentState.getGameStage() != GameStages.SLOT_CHOICE) return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        Map.Entry<Slot, Player> slotPlayerEntry = new ArrayList<>(slotMap.entrySet()).get(slotIndex);
        if (slotPlayerEntry.getValue() != null) return false;
        slotMap.put(slotPlayerEntry.getKey(), player);
        // Each accepted pick hands the turn on. When the order card runs out, nextPlayerSetup
        // moves the game to resource actions.
        nextPlayerSetup();
        return true;
    }

    /**
     * @param player
     * @param cardIndex
     * @return true if the draw was successful, false otherwise.
     */
    public boolean drawUpperTribeCardByIndex(Player player, int cardIndex) {
        if (cardIndex < 0 || cardIndex >= board.getUpperListTribe().size()) return false;
        // Upper-row draws are also allowed in the optional-card stage. There, the draw counters
        // are not checked and the turn ends right after one draw.
        if (currentState.getGameStage() != GameStages.RES_ACTIONS && currentState.getGameStage() != GameStages.OPT_CARD_E)
            return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        if (currentState.getNUpper() < 1 && currentState.getGameStage() == GameStages.RES_ACTIONS) return false;
        TribeCard tribeCard = board.getUpperListTribe().get(cardIndex);
        // Event cards cannot be taken. Only character cards are cast and handed to the player.
        if (tribeCard.isEventCard()) return false;
        it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character tempCard = (it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character) tribeCard;
        tempCard.insert(player);
        board.removeUpperTribeCard(tempCard);
        if (currentState.getGameStage() == GameStages.RES_ACTIONS) {
            currentState.upperDrawn();
            // The turn ends once both rows are used up. A row is used up when its counter is 0, or
            // when it has no character card and no building left. For example, with 0 lower draws
            // left and one upper draw left but only event cards and no buildings above, the turn
            // passes.
            if ((currentState.getNLower() == 0 ||
                    (!hasDrawableDown() && getLowerListBuilding().isEmpty())
            ) &&
                    (currentState.getNUpper() == 0 ||
                            (!hasDrawableUp() && getUpperListBuilding().isEmpty())
                    )) {
                nextPlayerSetup();
            }
        } else {
            nextPlayerSetup();
        }
        return true;
    }

    /**
     * @param player
     * @return true if the turn was skipped, false otherwise.
     */
    public boolean skipTurn(Player player) {
        // A skip is refused while the player still has a character card to take on a row whose
        // counter is above 0. The check does not look at buildings.
        if (currentState.getGameStage() != GameStages.RES_ACTIONS && currentState.getGameStage() != GameStages.OPT_CARD_E)
            return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        if (currentState.getGameStage() == GameStages.RES_ACTIONS) {
            boolean hasDrawableLower = hasDrawableDown() && currentState.getNLower() > 0;
            if (hasDrawableLower) return false;
            boolean hasDrawableUpper = hasDrawableUp() && currentState.getNUpper() > 0;
            if (hasDrawableUpper) return false;
            while (currentState.getNLower() > 0) currentState.lowerDrawn();
            while (currentState.getNUpper() > 0) currentState.upperDrawn();
            // The counters are drained to 0 before the hand-off.
            nextPlayerSetup();
        } else {
            nextPlayerSetup();
        }
        return true;
    }


    /**
     * @param player
     * @param cardIndex
     * @return true if the draw was successful, false otherwise.
     */
    public boolean drawLowerTribeCardByIndex(Player player, int cardIndex) {
        if (cardIndex < 0 || cardIndex >= board.getLowerListTribe().size()) return false;
        if (currentState.getGameStage() != GameStages.RES_ACTIONS) return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        // Lower-row draws exist only in resource actions and always need a remaining lower
        // counter.
        if (currentState.getNLower() < 1) return false;
        TribeCard tribeCard = board.getLowerListTribe().get(cardIndex);
        if (tribeCard.isEventCard()) return false;
        it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character tempCard = (it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character) tribeCard;
        tempCard.insert(player);
        board.removeLowerTribeCard(tempCard);
        currentState.lowerDrawn();
        if ((currentState.getNLower() == 0 ||
                (!hasDrawableDown() && getLowerListBuilding().isEmpty())
        ) &&
                (currentState.getNUpper() == 0 ||
                        (!hasDrawableUp() && getUpperListBuilding().isEmpty())
                )) {
            nextPlayerSetup();
        }
        return true;
    }

    /**
     * @param player
     * @param cardIndex
     * @return true if the draw was successful, false otherwise.
     */
    public boolean drawUpperBuildingCardByIndex(Player player, int cardIndex) {
        if (cardIndex < 0 || cardIndex >= board.getUpperListBuilding().size()) return false;
        if (currentState.getGameStage() != GameStages.RES_ACTIONS && currentState.getGameStage() != GameStages.OPT_CARD_E)
            return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        BuildingCard buildingCard = board.getUpperListBuilding().get(cardIndex);
        if (currentState.getNUpper() < 1 && currentState.getGameStage() == GameStages.RES_ACTIONS) return false;
        // buy decides whether the player can take the card. On false, the board, the counters and
        // the turn stay unchanged.
        if (!buildingCard.buy(player)) return false;
        board.removeUpperBuildingCard(buildingCard);
        if (currentState.getGameStage() == GameStages.RES_ACTIONS) {
            currentState.upperDrawn();
            if ((currentState.getNLower() == 0 ||
                    (!hasDrawableDown() && getLowerListBuilding().isEmpty())
            ) &&
                    (currentState.getNUpper() == 0 ||
                            (!hasDrawableUp() && getUpperListBuilding().isEmpty())
                    )) {
                nextPlayerSetup();
            }
        } else {
            nextPlayerSetup();
        }
        return true;
    }

    /**
     * @param player
     * @param cardIndex
     * @return true if the draw was successful, false otherwise.
     */
    public boolean drawLowerBuildingCardByIndex(Player player, int cardIndex) {
        if (cardIndex < 0 || cardIndex >= board.getLowerListBuilding().size()) return false;
        if (currentState.getGameStage() != GameStages.RES_ACTIONS) return false;
        if (!player.equals(currentState.getCurrentPlayer())) return false;
        BuildingCard buildingCard = board.getLowerListBuilding().get(cardIndex);
        if (currentState.getNLower() < 1) return false;
        // Unlike the upper version, a failed purchase just returns false without a separate early
        // return. A successful one decrements the lower counter before the card leaves the board.
        if (buildingCard.buy(player)) {
            currentState.lowerDrawn();
            board.removeLowerBuildingCard(buildingCard);
            if ((currentState.getNLower() == 0 ||
                    (!hasDrawableDown() && getLowerListBuilding().isEmpty())
            ) &&
                    (currentState.getNUpper() == 0 ||
                            (!hasDrawableUp() && getUpperListBuilding().isEmpty())
                    )) {
                nextPlayerSetup();
            }
            return true;
        }
        return false;
    }

    /**
     * setup the next player.
     */
    private synchronized void nextPlayerSetup() {
        // Slot choice: pulls from the order card until a connected player comes up. A null from
        // the order card means the slot choices are over.
        if (GameStages.SLOT_CHOICE == currentState.getGameStage()) {
            Player tempPlayer;
            do {
                tempPlayer = orderLogicCard.pull();
            } while (tempPlayer != null && disconnectedPlayers.containsKey(tempPlayer) && disconnectedPlayers.get(tempPlayer));

            if (tempPlayer != null) {
                currentState.playerUpdate(tempPlayer, null);
            } else {
                // Resource actions start by scanning the slots in board order. The first connected
                // holder with something to draw becomes current for that slot. Holders passed over
                // go back on the order card and their slot is cleared.
                currentState.gameStageUpdate(GameStages.RES_ACTIONS);
                boolean anyAssigned = false;
                for (Map.Entry<Slot, Player> entry : slotMap.entrySet()) {
                    if (entry.getValue() == null) continue;
                    // The holder of slot 'A' gets 3 food and returns to the order card without a
                    // draw turn.
                    if (entry.getKey().getSlotId() == 'A') {
                        entry.getValue().addFood(3);
                        orderLogicCard.push(entry.getValue());
                        entry.setValue(null);
                        continue;
                    }
                    // Disconnected slot holders get no turn, as in RES_ACTIONS below.
                    if (disconnectedPlayers.containsKey(entry.getValue()) && disconnectedPlayers.get(entry.getValue())) {
                        orderLogicCard.push(entry.getValue());
                        entry.setValue(null);
                        continue;
                    }
                    currentState.playerUpdate(entry.getValue(), entry.getKey());
                    // The counters are read after playerUpdate has set this holder and slot. A row
                    // counts as drawable if its counter is positive and it has a character card or
                    // a building.
                    boolean hasDrawableLower = currentState.getNLower() > 0 && (hasDrawableDown() || !getLowerListBuilding().isEmpty());
                    boolean hasDrawableUpper = currentState.getNUpper() > 0 && (hasDrawableUp() || !getUpperListBuilding().isEmpty());
                    if (hasDrawableLower || hasDrawableUpper) {
                        anyAssigned = true;
                        break;
                    } else {
                        orderLogicCard.push(currentState.getCurrentPlayer());
                        slotMap.put(currentState.getSlot(), null);
                    }
                }
                if (!anyAssigned) {
                    // If no slot holder could act, the draw stage is skipped entirely.
                    transitionToOptionalOrNextRound();
                }
            }
        } else if (GameStages.RES_ACTIONS == currentState.getGameStage()) {
            // The player who just finished goes back on the order card and gives up their slot.
            // The scan then resumes from the first slot still held.
            orderLogicCard.push(currentState.getCurrentPlayer());
            slotMap.put(currentState.getSlot(), null);
            for (Map.Entry<Slot, Player> entry : slotMap.entrySet()) {
                if (entry.getValue() != null) {
                    if (!disconnectedPlayers.containsKey(entry.getValue()) || !disconnectedPlayers.get(entry.getValue())) {
                        currentState.playerUpdate(entry.getValue(), entry.getKey());
                        boolean hasDrawableLower = currentState.getNLower() > 0 && (hasDrawableDown() || !getLowerListBuilding().isEmpty());
                        boolean hasDrawableUpper = currentState.getNUpper() > 0 && (hasDrawableUp() || !getUpperListBuilding().isEmpty());

                        if (hasDrawableLower || hasDrawableUpper) {
                            return;
                        } else {
                            orderLogicCard.push(entry.getValue());
                            entry.setValue(null);
                        }
                    } else {
                        orderLogicCard.push(entry.getValue());
                        entry.setValue(null);
                    }
                }
            }
            // Reached only when no held slot remains with a connected player who can draw.
            transitionToOptionalOrNextRound();
        } else if (GameStages.OPT_CARD_E == currentState.getGameStage()) {
            // The optional stage serves one queued player per call. A disconnected player at the
            // head is skipped by calling this method again, and it stops when the queue is empty.
            Player optionalPlayer = optionalCardQueue.poll();

            if (optionalPlayer != null) {
                currentState.playerUpdate(optionalPlayer, null);

                if (disconnectedPlayers.containsKey(currentState.getCurrentPlayer()) && disconnectedPlayers.get(currentState.getCurrentPlayer())) {
                    nextPlayerSetup();
                }
            } else {
                currentState.gameStageUpdate(GameStages.RES_EVENT);
                // Rounds continue while the counter is below 10. Otherwise the ending runs.
                if (currentState.getRound() < 10) {
                    nextRound();
                    // Same order-queue update as in transitionToOptionalOrNextRound.
                    updateOrderQueueForDisconnected();
                    currentState.playerUpdate(orderLogicCard.pull(), null);
                    currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
                } else {
                    currentState.gameStageUpdate(GameStages.ENDING);
                    endGame();
                }
            }
        }
    }

    /**
     * transition to GameStages.OPT_CARD_E from RES_ACTION or iterate to the next round
     */
    private synchronized void transitionToOptionalOrNextRound() {
        // Collects, in seat order, the connected players who own at least one building card with
        // effect id 12. Their count does not matter, so a player with two such cards is queued
        // once.
        currentState.gameStageUpdate(GameStages.OPT_CARD_E);
        optionalCardQueue = new LinkedList<>();
        for (Player p : playersList) {
            long count = p.getBuildingCards().stream().filter(x -> x.getEffectId() == 12).count();
            if (count > 0) {
                if (!disconnectedPlayers.containsKey(p) || !disconnectedPlayers.get(p)) {
                    optionalCardQueue.add(p);
                }
            }
        }
        Player optionalPlayer = optionalCardQueue.poll();
        if (optionalPlayer != null) {
            currentState.playerUpdate(optionalPlayer, null);
        } else {
            if (currentState.getRound() < 10) {
                nextRound();
                // Runs after nextRound and before the first pull, so the new round's slot choice
                // already reflects reconnects and disconnects.
                updateOrderQueueForDisconnected();
                currentState.playerUpdate(orderLogicCard.pull(), null);
                currentState.gameStageUpdate(GameStages.SLOT_CHOICE);
            } else {
                currentState.gameStageUpdate(GameStages.ENDING);
                endGame();
            }
        }
    }

    private void updateOrderQueueForDisconnected() {
        // Iterates over a copy because entries are removed from the map inside the loop.
        // Reconnected players are put back on the order card through pushNoEffect and forgotten.
        // Players still away are taken off its queue.
        for (Map.Entry<Player, Boolean> entry : new ArrayList<>(disconnectedPlayers.entrySet())) {
            if (!entry.getValue()) {
                orderLogicCard.pushNoEffect(entry.getKey());
                disconnectedPlayers.remove(entry.getKey());
            } else {
                orderLogicCard.removeFromQueue(entry.getKey());
            }
        }
    }

    private boolean hasDrawableUp() {
        // Event cards cannot be drawn, so a row counts only if it holds at least one character
        // card.
        return getUpperListTribeCards().stream().anyMatch(x -> !x.isEventCard());
    }

    private boolean hasDrawableDown() {
        return getLowerListTribeCards().stream().anyMatch(x -> !x.isEventCard());
    }

    /**
     * Event Card Resolution Stage: is managed by a queue inside of the board so here it is only situated in this stage for conceptual purpose
     */
    private void eventResolution() {
        currentState.gameStageUpdate(GameStages.RES_EVENT);
        Queue<EventCard> events = board.getPendingEvents();
        // sustenance events are resolved after all the others
        ArrayList<EventCard> sustenance = events.stream()
                .filter(x -> x.getType().equals(EventType.SUSTENANCE))
                .collect(Collectors.toCollection(ArrayList::new));
        // Removing the sustenance cards from the board's pending queue lets the first loop run the
        // other events, and the sustenance ones run afterwards.
        events.removeAll(sustenance);
        for (EventCard event : events) {
            event.activateEvent(playersList);
        }
        for (EventCard e : sustenance) {
            e.activateEvent(playersList);
        }
    }

    /**
     * Handles the starting of a new round.
     */
    private void nextRound() {
        eventResolution();
        // board.nextRound returns an era value, and the state's era is advanced only when that
        // value differs from the current one. The round counter is always advanced.
        if (currentState.getEra() != board.nextRound()) {
            currentState.eraUpdate();
        }
        currentState.roundUpdate();
    }

    /**
     * handles the end game
     */
    private void endGame() {
        // At the end, the event cards still lying in both tribe rows are resolved the same way:
        // other events first, then sustenance.
        Queue<EventCard> events = Stream.concat(
                        board.getLowerListTribe().stream()
                                .filter(TribeCard::isEventCard),
                        board.getUpperListTribe().stream()
                                .filter(TribeCard::isEventCard)
                ).map(x -> (EventCard) x)
                .collect(Collectors.toCollection(LinkedList::new));
        ArrayList<EventCard> sustenance = events.stream()
                .filter(x -> x.getType().equals(EventType.SUSTENANCE))
                .collect(Collectors.toCollection(ArrayList::new));
        events.removeAll(sustenance);
        events.forEach(event -> {
            event.activateEvent(playersList);
        });
        sustenance.forEach(event -> {
            event.activateEvent(playersList);
        });
        //Personal Board Resolution Stage (players boards)
        playersList.forEach(p -> {
            int temp = p.getBuilders().stream().mapToInt(Builder::getPrestigeValue).sum();
            p.addPrestige(temp);
        });
        playersList.forEach(p -> {
            // Inventors score the number of distinct icons multiplied by the number of inventors.
            // For example, 3 inventors showing icons 1, 1 and 2 give 2 × 3 = 6 prestige.
            int temp = (int) p.getInventors().stream().mapToInt(Inventor::getIcon).distinct().count();
            p.addPrestige(temp * p.getNType(CharacterType.INVENTOR));
        });
        // Artists score 10 per complete pair, so 5 artists give 10 × (5 / 2) = 20.
        playersList.forEach(p -> p.addPrestige(10 * (p.getNType(CharacterType.ARTIST) / 2)));
        playersList.forEach(p -> {
            int temp = p.getBuildingCards().stream().mapToInt(BuildingCard::getPrestigeValue).sum();
            p.addPrestige(temp);
        });

        // FINAL-type building effects run after all other prestige has been added.
        playersList.forEach(p -> p.getBuildingCards().stream()
                .filter(x -> x.getEffectType() == EffectType.FINAL)
                .forEach(x -> x.applyEffect(p)));
        currentState.gameStageUpdate(GameStages.ENDED);
        playerStanding = new ArrayList<>(playersList);
        // The comparator's parameters are swapped, so the list sorts by prestige from highest to
        // lowest, with ties broken by more food. For example, C with 25 prestige, B with 20
        // prestige and 5 food, and A with 20 prestige and 3 food rank C, B, A.
        playerStanding.sort((y, x) -> x.getPrestigeValue() == y.getPrestigeValue() ?
                Integer.compare(x.getFoodValue(), y.getFoodValue()) : Integer.compare(x.getPrestigeValue(), y.getPrestigeValue()));
    }


    /**
     * @param nPlayers Determines the number of players in a game
     */
    public boolean setNPlayer(int nPlayers) {
        // Works only once, on a game built without a size. The new board and slot map replace the
        // ones made for size 0.
        if (this.nPlayers != 0) return false;
        if (nPlayers < NetworkConfig.MIN_PLAYERS || nPlayers > NetworkConfig.MAX_PLAYERS) return false;
        this.nPlayers = nPlayers;
        this.board = new Board(nPlayers);
        this.slotMap = new LinkedHashMap<>();
        for (Slot s : board.getSlotList()) {
            slotMap.put(s, null);
        }
        this.currentState = new CurrentState();
        playersList = new ArrayList<>();
        optionalCardQueue = new LinkedList<>();
        return true;
    }

    /**
     * ends the game by forfeit: the first player that is not disconnected wins, the others follow by score
     */
    public synchronized void endGameForfeit() {
        // The winner is the first connected player in seat order, whatever the score. If every
        // player is disconnected, the method returns without ending the game.
        Player winner = playersList.stream().filter(x -> !disconnectedPlayers.containsKey(x) || !disconnectedPlayers.get(x)).findFirst().orElse(null);
        if (winner == null) return;

        currentState.gameStageUpdate(GameStages.ENDED);

        playerStanding = new ArrayList<>(playersList);
        playerStanding.remove(winner);
        // The remaining players are ranked like endGame's standings, by prestige and then food,
        // behind the winner.
        playerStanding.sort((y, x) -> x.getPrestigeValue() == y.getPrestigeValue() ?
                Integer.compare(x.getFoodValue(), y.getFoodValue()) : Integer.compare(x.getPrestigeValue(), y.getPrestigeValue()));

        playerStanding.add(0, winner);
    }
}
