/*
 * Pairs a player with a flag recording whether it has played its order position. After
 * construction the flag can only be set to true, never cleared.
 */
package it.welletor.ingsw.gc14.Model.Orders;

import it.welletor.ingsw.gc14.Model.Player;

import java.io.Serializable;

public class OrderPlayer implements Serializable {
    private final Player player;
    private boolean played;

    public Player getPlayer() {
        return player;
    }

    public boolean isPlayed() {
        return played;
    }

    public void markAsPlayed() {
        played = true;
    }

    public OrderPlayer(Player player, boolean played) {
        this.player = player;
        this.played = played;
    }

    public String toString(){
        return player.getUserName()+ " " +played;
    }
}
