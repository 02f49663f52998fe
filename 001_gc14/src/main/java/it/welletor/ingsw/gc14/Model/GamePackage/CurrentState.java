package it.welletor.ingsw.gc14.Model.GamePackage;

import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the turn state. nUpper and nLower are the draws left to the current player from the upper
 * and lower rows.
 */
public class CurrentState implements Serializable {

    /**
     * Returns the player who is currently making a move
     * @return the {@link Player} object
     */
    public Player getCurrentPlayer() {
        return player;
    }

    public Slot getSlot() {
        return slot;
    }

    /**
     * Returns the current game era
     * @return the game era
     */
    public int getEra() {
        return era;
    }

    /**
     * Returns the current game round
     * @return the game round
     */
    public int getRound() {
        return round;
    }

    /**
     * Reset to 0 when no slot is set.
     */
    public int getNUpper(){
        return nUpper;
    }

    public int getNLower(){
        return nLower;
    }

    /**
     * Returns the current {@link GameStages} value
     * @return a {@link GameStages} value, representing the current game stage to which the player is associated
     */
    public GameStages getGameStage() {
        return gameStage;
    }

    /**
     * Increments the game era
     */
    public void eraUpdate(){
        era++;
    }

    /**
     * Increments the game round
     */
    public void roundUpdate(){
        round++;
    }

    /**
     * Not clamped. Calling it with nUpper already 0 makes it -1, so callers check the count first.
     */
    public void upperDrawn(){
        nUpper--;
    }
  
    public void lowerDrawn(){
        nLower--;
    }

    /**
     * Updates the current game stage to the specified one
     * @param stage the new {@link GameStages} value
     */
    public void gameStageUpdate(GameStages stage){
        this.gameStage = stage;
    }

    // game state
    private Player player = null;
    /**
     * Stays null until playerUpdate sets it.
     */
    private Slot slot = null;
    private int era;
    private int round;
    private int nUpper;
    private int nLower;
    private GameStages gameStage;

    /**
     * Creates a new CurrentState instance initializing the era, round, draw counters and game stage
     */
    public CurrentState(){
        era = 1;
        round = 1;
        nUpper = 0;
        nLower = 0;
        gameStage = GameStages.WAITING;
    }

    /**
     * Updates the current player and slot
     * @param player the {@link it.welletor.ingsw.gc14.Model.Player} instance to be set as the current one
     * @param slot the slot chosen by the player, or {@code null} to reset the draw counters
     */
    public void playerUpdate(Player player, Slot slot){
        this.player = player;
        this.slot = slot;
        // A null slot means no draws for this player; both counters go to 0.
        if(slot == null) {
            nUpper = 0;
            nLower = 0;
        } else {
            nUpper = slot.getNUpper();
            nLower = slot.getNLower();
        }
    }

    /**
     * Requires a current player. Before playerUpdate sets one, player.getUserName() throws
     * NullPointerException.
     */
    @Override
    public String toString(){
        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED,4);
        List<String> header = new ArrayList<>();
        header.add("Player");
        header.add("Round");
        header.add("Era");
        header.add("GameStage");
        table.addRow(header);
        table.addSeparator();
        List<String> values = new ArrayList<>();
        values.add(player.getUserName());
        values.add(Integer.toString(round));
        values.add(Integer.toString(era));
        values.add(gameStage.toString());
        table.addRow(values);
        return table.build();
    }

}
