/*
 * Turn-order card for exactly two players. effect gives each of the two positions its reward or
 * penalty, and toString draws the card as a two-column table. The table's top row names whoever
 * still holds each position and has not played. Its bottom row shows each position's outcome. Both
 * methods read the inherited playerList, whose entries report whether they have played and which
 * player they hold.
 */
package it.welletor.ingsw.gc14.Model.Orders;

import it.welletor.ingsw.gc14.Model.OrderLogicCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Order2 extends OrderLogicCard {

    /**
     * @param players the players of the game
     * @throws NoSuchElementException if the number of players does not match
     */
    public Order2(ArrayList<Player> players) throws NoSuchElementException {
        super(players);
        // The size check can only run after super(players), because Java requires the superclass
        // constructor to come first, so the base class has already received the list when a wrong
        // size is rejected.
        if (players.size() != 2)
            throw new NoSuchElementException();
    }

    @Override
    protected void effect(Player player, int index) throws IndexOutOfBoundsException {
        if (index >= 2 || index < 0) throw new IndexOutOfBoundsException("index out of bounds");

        if (index == 0) {
            player.addFood(1);
            buildingEffect(player);
        } else {
            // Position 1 costs one food; only when removeFood returns false are two prestige
            // removed instead.
            if (!player.removeFood(1)) {
                player.removePrestige(2);
            }
        }
    }

    @Override
    public String toString() {
        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED, 2);
        List<String> stringUp = new ArrayList<>();
        for(int i=0;i<2;i++) {
            try {
                // A played entry leaves a blank cell. Otherwise the cell shows the totem, falling
                // back to the username when no totem is set. If playerList has fewer than two
                // entries, the caught exception also leaves the cell blank.
                if (playerList.get(i).isPlayed()) stringUp.add("");
                else stringUp.add((playerList.get(i).getPlayer().getTotem()!=null)?
                                  playerList.get(i).getPlayer().getTotem().toString():
                                  playerList.get(i).getPlayer().getUserName());
            } catch (IndexOutOfBoundsException e) {
                stringUp.add("");
            }
        }
        table.addRow(stringUp);

        List<String> stringList = new ArrayList<>();
        stringList.add("+1🍖");
        stringList.add("-1🍖/-2🏅");
        table.addRow(stringList);
        return table.build()+"\n";
    }
}
