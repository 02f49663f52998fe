/*
 * Turn-order card for exactly four players. effect applies the outcome of each position: two food,
 * then one food, both followed by buildingEffect; then nothing; then a food-or-prestige penalty
 * for the last position. toString shows who still has to play above the matching outcome labels,
 * using the inherited playerList.
 */
package it.welletor.ingsw.gc14.Model.Orders;

import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Order4 extends OrderLogicCard {

    /**
     * @param players the players of the game
     * @throws NoSuchElementException if the number of players does not match
     */
    public Order4(ArrayList<Player> players) throws NoSuchElementException {
        super(players);
        // super(players) runs first, so the base class sees the list before a size other than four
        // is rejected.
        if (players.size() != 4)
            throw new NoSuchElementException();
    }

    @Override
    protected void effect(Player player, int index) throws IndexOutOfBoundsException {
        if (index >= 4 || index < 0) throw new IndexOutOfBoundsException("index out of bounds");

        // Indices 0 and 1 both call buildingEffect after adding food; index 2 falls through every
        // branch with no effect.
        if(index==0){
            player.addFood(2);
            buildingEffect(player);
        }
        else if(index==1){
            player.addFood(1);
            buildingEffect(player);
        }
        else if(index==3){
            // Only a false result from removeFood triggers the two-prestige loss.
            if (!player.removeFood(1)) {
                player.removePrestige(2);
            }
        }
    }

    @Override
    public String toString() {
        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED, 4);
        List<String> stringUp = new ArrayList<>();
        for(int i=0;i<4;i++) {
            try {
                // The cell is blank for a played entry, and also for a position past the end of
                // playerList. Otherwise it shows "i. " plus the totem, or the username when the
                // totem is null.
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
        stringList.add("+1🍖");
        stringList.add("--");
        stringList.add("-1🍖/-2🏅");
        table.addRow(stringList);
        return table.build()+"\n";
    }
}
