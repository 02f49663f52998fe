package it.welletor.ingsw.gc14.Model;

import it.welletor.ingsw.gc14.Model.Orders.OrderPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Abstract class of the logic card
 *
 */

public abstract class OrderLogicCard implements Serializable {
    /**
     * The order in which players will choose from the main board
     */
    private final Queue<Player> players;
    /**
     * Same as players but it is used for having also info on if the players have already taken their turn or not
     */
    protected final List<OrderPlayer> playerList;

    public List<OrderPlayer> getPlayerList() {
        return Collections.unmodifiableList(playerList);
    }

    /**
     * The caller's list is shuffled in place, so its order changes too. The queue and playerList
     * start in the same shuffled order, with every entry unplayed.
     */
    public OrderLogicCard(ArrayList<Player> players) {

        Collections.shuffle(players);
        this.players = new LinkedList<>(players);
        this.playerList = new ArrayList<>(players.stream().map(
                x-> new OrderPlayer(x,false)
        ).toList());
    }

    /**
     * This method will push the player with the correct order according to the current OrderLogicCard
     *
     * @param newPlayer The Player to put in the order
     */
    public void push(Player newPlayer) {
        // The effect runs before the player joins, so queueSize counts only the players already
        // queued. For example, the first of three pushes into an empty queue gets 0.
        this.effect(newPlayer, players.size());
        // The first push after the queue has drained clears the played entries left in playerList,
        // so it starts a new order.
        if (players.isEmpty()) {
            playerList.clear();
        }
        playerList.add(new OrderPlayer(newPlayer, false));
        players.add(newPlayer);
    }

    /**
     * This method will push the player at the end of the order without applying the effect of the current
     * OrderLogicCard; any previous entry of the same player is removed first
     *
     * @param newPlayer The Player to put in the order
     */
    public void pushNoEffect(Player newPlayer) {
        // Matching is by username, so a stale Player object for the same user is also replaced.
        players.removeIf(x -> newPlayer.getUserName().equals(x.getUserName()));
        playerList.removeIf(x -> newPlayer.getUserName().equals(x.getPlayer().getUserName()));

        playerList.add(new OrderPlayer(newPlayer, false));
        players.add(newPlayer);
    }

    /**
     * This method pulls the first Player and marks the first not yet played entry as played
     *
     * @return The Player
     */
    public Player pull() {
        // This marks the first unplayed entry, not necessarily the polled player. The two agree
        // only while playerList and the queue hold the same order. poll returns null on an empty
        // queue.
        for (OrderPlayer p : playerList) {
            if (!p.isPlayed()) {
                p.markAsPlayed();
                break;
            }
        }
        return players.poll();
    }

    public Player getFirst() {
        return players.peek();
    }

    /**
     * This method will apply the capacity effect to a given Player according to the current OrderLogicCard
     *
     * @param newPlayer The Player to apply the effect to
     * @param queueSize The actual size of the order
     */
    protected abstract void effect(Player newPlayer, int queueSize)
            throws IndexOutOfBoundsException;

    /**
     * This method adds one food to the given Player for every building card with effect id 3.
     *
     * @param player The player to apply the effect to
     */
    protected void buildingEffect(Player player) {
       // For example, two building cards with effect id 3 give 2 food.
       int count = (int)player.getBuildingCards().stream().filter(x->x.getEffectId()==3).count();
       player.addFood(count);
    }

    public boolean containsInQueue(Player newPlayer) {
        return players.contains(newPlayer);
    }

    public void removeFromQueue(Player player) {
        this.players.removeIf(x -> x.equals(player));
        playerList.removeIf(x -> x.getPlayer().equals(player));
    }

    /**
     * This searches playerList, so played entries still count. Returns -1 if the username is
     * absent.
     */
    public int getPosition(String username) {
        int pos = 0;
        for (OrderPlayer p : playerList) {
            if (p.getPlayer().getUserName().equals(username))
                return pos;
            pos++;
        }
        return -1;
    }

}
