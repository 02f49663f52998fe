/*
 * Resolves a list of meteors one at a time for each player. timesCalled keeps each player's own
 * index into the list. setCardContext turns on a shield for a small meteor or a cannon for a large
 * one at that index. applyEffect then hits the ship and moves the index on. The index wraps back
 * to 0 after the last meteor, and applyEffect reports completion.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeteorSwarmCard extends Card {
    private static final long serialVersionUID = 5290423208532992259L;
    private final List<Meteor> meteorites;
    /**
     * Keyed by Player objects, so lookups depend on Player's equals and hashCode.
     */
    private final Map<Player, Integer> timesCalled;

    public MeteorSwarmCard(@JsonProperty("id") int id, @JsonProperty("level") int level,
                           @JsonProperty("name") String name, @JsonProperty("testFlight") boolean testFlight,
                           @JsonProperty("meteorites") List<Meteor> meteorites) {
        super(id, level, name, testFlight);
        this.meteorites = meteorites;
        this.timesCalled = new HashMap<>();
    }

    @Override
    public EffectType getType() {
        return EffectType.METEORSWARM;
    }

    @Override
    public int getIterations() {
        // One iteration for each meteor.
        return meteorites.size();
    }

    @Override
    public void setCardContext(Player player, Context context) {
        // Starts a new player at meteor 0. This call and the next applyEffect read the same index,
        // because only applyEffect advances it.
        timesCalled.putIfAbsent(player, 0);

        // Only SMALL and LARGE have cases, and any other size activates nothing.
        switch (meteorites.get(timesCalled.get(player)).getSize()) {
            case SMALL:
                player.getShip().activateShield(context.getParameters("x1", Integer.class),
                        context.getParameters("y1", Integer.class),
                        context.getParameters("x2", Integer.class),
                        context.getParameters("y2", Integer.class));
                break;

            case LARGE:
                player.getShip().activateCannon(context.getParameters("x1", Integer.class),
                        context.getParameters("y1", Integer.class),
                        context.getParameters("x2", Integer.class),
                        context.getParameters("y2", Integer.class));
                break;
        }
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        timesCalled.putIfAbsent(player, 0);
        // The context must carry diceResult, which ContextValidator.preEffectValidation puts in.
        player.getShip().hitByMeteor(context.getParameters("diceResult", Integer.class)
                , meteorites.get(timesCalled.get(player)).getSide(), meteorites.get(timesCalled.get(player)).getSize());

        // Example with 3 meteors: the first two calls leave the index at 1 and 2 and return false,
        // and the third reaches 3, resets it to 0 and returns true.
        timesCalled.replace(player, timesCalled.get(player) + 1);
        if (timesCalled.get(player) == meteorites.size()) {
            timesCalled.put(player, 0);
            return true;
        }
        return false;
    }

    @Override
    public String[] getAsciiArt() {
        // Adds one line for each meteor, numbered from 1, with its side and size.
        List<String> lines = new ArrayList<>();
        lines.add("Carta: " + name);
        lines.add("Livello: " + level + "");
        lines.add("Facoltativa: No");
        lines.add("Effetto:");
        lines.add("- La nave viene colpita da " + meteorites.size() + " meteoriti:");
        for (int i = 0; i < meteorites.size(); i++) {
            Meteor m = meteorites.get(i);
            lines.add("  • Meteorite " + (i + 1) + ": lato " + m.getSide() + ", dimensione " + m.getSize());
        }
        lines.add("- I colpi si applicano uno alla volta");
        lines.add("Comandi: 'roll dice' per lanciare il dado,");
        lines.add("'set <x1> <y1> <x2> <y2>' per settare x e y");
        lines.add("dello scudo nel caso di meteorite piccolo");
        lines.add("o del cannone nel caso di meteorite grande");
        lines.add("e x e y del vano batteria da cui rimuovere");
        lines.add("un segnalino.");
        lines.add("scrivi 'apply' dopo roll dice per applicare l'effetto");
        return lines.toArray(new String[0]);
    }
}
