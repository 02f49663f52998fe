/*
 * Turn-order card for exactly three players. effect maps the three positions to outcomes: the
 * first gains two food and triggers buildingEffect, the middle one has no effect, and the last
 * pays one food or two prestige. toString renders the same three positions as a table, with an
 * index-prefixed name row above an outcome row. Both rely on the inherited playerList.
 */
package it.welletor.ingsw.gc14.Model.Orders;

import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Order3 extends OrderLogicCard {

    /**
     * @param players the players of the game
     * @throws NoSuchElementException if the number of players does not match
     */
    public Order3(ArrayList<Player> players) throws NoSuchElementException {
        super(players);
        // super(players) has already run when this rejects a list whose size is not three.
        if (players.size() != 3)
            throw new NoSuchElementException();
    }

    @Override
    protected void effect(Player player, int index) throws IndexOutOfBoundsException {
        if (index >= 3 || index < 0) throw new IndexOutOfBoundsException("index out of bounds");

        // Index 1 matches no branch and changes nothing, matching the "--" label printed for that
        // column.
        if(index==0){
            player.addFood(2);
            buildingEffect(player);
        }
        else if(index==2){
            // Two prestige are removed only when removeFood returns false.
            if (!player.removeFood(1)) {
                player.removePrestige(2);
            }
        }
    }


    @Override
    public String toString() {
        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED, 3);
        List<String> stringUp = new ArrayList<>();
        for(int i=0;i<3;i++) {
            try {
                // Unplayed entries are labelled with their index, so the entry at 1 with a set
                // totem prints "1. " followed by the totem text. Played or missing entries give a
                // blank cell.
                if (playerList.get(i).isPlayed()) stringUp.add("");
                else stringUp.add(i+". "+((playerList.get(i).getPlayer().getTotem()!=null)?
                        playerList.get(i).getPlayer().getTotem().toString():
                        playerList.get(i).getPlayer().getUserName()));
            } catch (IndexOutOfBoundsException e) {
                stringUp.add("");
            }
        }
        table.addRow(stringUp);

        List<String> stringList = new ArrayList<>();
        stringList.add("+2🍖");
        stringList.add("--");
        stringList.add("-1🍖/-2🏅");
        table.addRow(stringList);
        return table.build()+"\n";
    }
}
