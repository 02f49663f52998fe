/*
 * Removes one crew member from each crewed cabin that is joined to another crewed cabin, scanning
 * the 5×7 ship grid row by row. Two cabins are joined when they are orthogonal neighbours and
 * neither facing connector is NONE. Cabins already reduced in the same pass still count as crewed
 * neighbours. The card reports the SPECIAL type and always returns true.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Connector;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;

import java.util.ArrayList;
import java.util.List;

public class EpidemicCard extends Card {

    private static final long serialVersionUID = 6353419106884104201L;

    public EpidemicCard(@JsonProperty("id")int id, @JsonProperty("level")int level, @JsonProperty("name") String name,
                        @JsonProperty("testFlight") boolean testFlight) {
        super(id, level, name, testFlight);
    }

    @Override
    public EffectType getType() {
        return EffectType.SPECIAL;
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        Ship ship = player.getShip();
        List<Component> affectedCabins = new ArrayList<>();
        // A ship with one crew member or none is left untouched.
        if (ship.getCrewNumber() <= 1)
            return true;

        // i runs over the 5 rows and j over the 7 columns, and these bounds are fixed here.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 7; j++) {
                Component component = ship.getComponent(i, j);
                // For each direction the neighbour must exist and have crew or be in
                // affectedCabins, and the connectors facing each other must both be other than
                // NONE. Example: cabins at (0,0) and (1,0), one crew each and linked. (0,0) goes
                // first and drops to 0. (1,0) still qualifies, because its neighbour is in
                // affectedCabins, so both lose a member.
                if (ship.getComponent(i, j) != null && component.getCrewMembers() > 0 &&
                        ((i + 1 < 5 && ship.getComponent(i + 1, j) != null &&
                                (ship.getComponent(i + 1, j).getCrewMembers() > 0 ||
                                        affectedCabins.contains(ship.getComponent(i + 1, j))) &&
                                !ship.getComponent(i + 1, j).getConnectors().get(Side.FRONT).equals(Connector.NONE) &&
                                !component.getConnectors().get(Side.BACK).equals(Connector.NONE)) ||

                                (i - 1 >= 0 && ship.getComponent(i - 1, j) != null &&
                                        (ship.getComponent(i - 1, j).getCrewMembers() > 0 ||
                                                affectedCabins.contains(ship.getComponent(i - 1, j))) &&
                                        !ship.getComponent(i - 1, j).getConnectors().get(Side.BACK).equals(Connector.NONE) &&
                                        !component.getConnectors().get(Side.FRONT).equals(Connector.NONE)) ||

                                (j + 1 < 7 && ship.getComponent(i, j + 1) != null &&
                                        (ship.getComponent(i, j + 1).getCrewMembers() > 0 ||
                                                affectedCabins.contains(ship.getComponent(i, j + 1))) &&
                                        !ship.getComponent(i, j + 1).getConnectors().get(Side.LEFT).equals(Connector.NONE) &&
                                        !component.getConnectors().get(Side.RIGHT).equals(Connector.NONE)) ||

                                (j - 1 >= 0 && ship.getComponent(i, j - 1) != null &&
                                        (ship.getComponent(i, j - 1).getCrewMembers() > 0 ||
                                                affectedCabins.contains(ship.getComponent(i, j - 1))) &&
                                        !ship.getComponent(i, j - 1).getConnectors().get(Side.RIGHT).equals(Connector.NONE) &&
                                        !component.getConnectors().get(Side.LEFT).equals(Connector.NONE)))) {

                    // A cabin loses just one member, whatever its number of qualifying links.
                    component.modifyCrewMembers(-1);
                    affectedCabins.add(component);
                }
            }
        }
        return true;
    }

    /**
     * Display lines built from the name and level kept by Card.
     */
    @Override
    public String[] getAsciiArt() {
        return new String[]
                {
                        "Carta: " + name,
                        "Livello: " + level + "",
                        "Facoltativa: No",
                        "Effetto:",
                        "- Se due cabine adiacenti hanno membri a bordo,",
                        "  un membro viene rimosso da ciascuna",
                        "- L'effetto si applica a tutta la nave",
                        "- Nessun effetto se c'è un solo membro a bordo"
                };
    }
}
