/*
 * Turn-order card for exactly five players. effect rewards the first position with three food and
 * the second with one, each followed by buildingEffect. The third and fourth positions have no
 * effect, and the fifth pays a penalty. toString prints a five-column table whose bottom labels
 * line up with these outcomes, using the inherited playerList.
 */
package it.welletor.ingsw.gc14.Model.Orders;

import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Order5 extends OrderLogicCard {

    /**
     * @param players the players of the game
     * @throws NoSuchElementException if the number of players does not match
     */
    public Order5(ArrayList<Player> players) throws NoSuchElementException {
        super(players);
        // super(players) has already run when a list whose size is not five is rejected.
        if (players.size() != 5)
            throw new NoSuchElementException();
    }

    @Override
    protected void effect(Player player, int index) throws IndexOutOfBoundsException {
        if (index >= 5 || index < 0) throw new IndexOutOfBoundsException("index out of bounds");

        // Indices 2 and 3 match no branch, so they leave the player unchanged, as the two "--"
        // labels show.
        if(index==0){
            player.addFood(3);
            buildingEffect(player);
        }
        else if(index==1){
            player.addFood(1);
            buildingEffect(player);
        }
        else if(index==4){
            // removePrestige(2) runs only when removeFood(1) returns false.
            if (!player.removeFood(1)) {
                player.removePrestige(2);
            }
        }
    }

    @Override
    public String toString() {
        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED, 5);
        List<String> stringUp = new ArrayList<>();
        for(int i=0;i<5;i++) {
            try {
                // Each unplayed entry is shown as its index plus the totem or username. Played
                // entries, and indices beyond the size of playerList (caught below), produce a
                // blank cell, so the top row always has five cells.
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
        stringList.add("+3🍖");
        stringList.add("+1🍖");
        stringList.add("--");
        stringList.add("--");
        stringList.add("-1🍖/-2🏅");
        table.addRow(stringList);
        return table.build()+"\n";
    }
}
