/*
 * Models a slaver encounter card in which the player's cannon power, taken once at the start of a
 * resolution, is compared with the card's strength. setCardContext activates double cannons before
 * the first applyEffect call. A tie ends the card at once. A win is settled in one call, either
 * taking the credits with a context or declining them with a null one, which still costs flight
 * days. A loss needs one call per crew member removed from a chosen cabin, up to lostCrewMembers,
 * or a null-context call once the crew is gone; timesCalled counts these calls and is reset when
 * the card finishes.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;

public class SlaversCard extends Card {

    private static final long serialVersionUID = -4318525824034411025L;

    private final int cannonStrength;
    private final int lostCrewMembers;
    private final int gainedCoins;
    private final int lostDays;

    /**
     * Crew members removed so far in the current loss; a value of zero also marks the start of a
     * resolution.
     */
    private int timesCalled = 0;

    /**
     * Recomputed on each applyEffect call from the stored power, so it reads false before the
     * first call.
     */
    private boolean win;
    /**
     * Snapshot of cannon power, kept so that later calls compare against the same value.
     */
    private double playerCannonStrength;

    public SlaversCard(
            @JsonProperty("id") int id,
            @JsonProperty("level") int level,
            @JsonProperty("name") String name,
            @JsonProperty("testFlight") boolean testFlight,
            @JsonProperty("cannonStrength") int cannonStrength,
            @JsonProperty("lostCrewMembers") int lostCrewMembers,
            @JsonProperty("gainedCoins") int gainedCoins,
            @JsonProperty("lostDays") int lostDays
    ) {
        super(id, level, name, testFlight);
        this.cannonStrength = cannonStrength;
        this.lostCrewMembers = lostCrewMembers;
        this.gainedCoins = gainedCoins;
        this.lostDays = lostDays;
    }

    public boolean isWin() {
        return win;
    }

    public EffectType getType() {
        return EffectType.SLAVERS;
    }

    public int getIterations() {
        // E.g. with lostCrewMembers 3, a loss takes three successful removals and a win takes one
        // call.
        if (win)
            return 1;
        return lostCrewMembers;
    }

    public void setCardContext(Player player, Context context) {
        // All four coordinates must be present before any cannon is activated.
        if (context.getParameters("x1", Integer.class) == null || context.getParameters("y1", Integer.class) == null || context.getParameters("x2", Integer.class) == null || context.getParameters("y2", Integer.class) == null){
            throw new IllegalArgumentException("Invalid parameters");
        }
        player.getShip().activateCannon(context.getParameters("x1", Integer.class), context.getParameters("y1", Integer.class), context.getParameters("x2", Integer.class), context.getParameters("y2", Integer.class));
    }

    public boolean applyEffect(
            Player player,
            Context ctx
    ) {
        // The snapshot is taken only on the first call, so cannons activated between removals do
        // not change the outcome.
        if (timesCalled == 0){
            playerCannonStrength = player.getShip().getCannonPower();
        }
        // A tie ends the card with no reward, no penalty and no flight-day loss.
        if (playerCannonStrength == cannonStrength){
            timesCalled = 0;
            return true;
        }
        win = playerCannonStrength > cannonStrength;

        // A loser with no crew left can finish with a null context, even before lostCrewMembers
        // removals.
        if (ctx == null && !win && player.getShip().getCrewNumber() == 0) {
            timesCalled = 0;
            return true;
        }
        // A null context on a win declines the credits but still moves the rocket back.
        if (ctx == null && win) {
            player.getRocket().changePosition(-lostDays);
            timesCalled = 0;
            return true;
        }
        // Reaching this point with a null context means a loss with crew still aboard, so the
        // player must keep naming cabins.
        if (ctx == null && player.getShip().getCrewNumber() != 0) {
            throw new RuntimeException("You still have crew members to remove");
        }
        if (ctx != null && (ctx.getParameters("x", Integer.class) == null || ctx.getParameters("y", Integer.class) == null)) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        // A win with a context pays credits and moves the rocket back in one call; timesCalled is
        // still zero, so no reset is needed.
        if (win) {
            player.addCosmicCredits(gainedCoins);
            player.getRocket().changePosition(-lostDays);
            return true;
        }
        Component component = player.getShip().getComponent(ctx.getParameters("x", Integer.class), ctx.getParameters("y", Integer.class));
        if (component == null) {
            throw new RuntimeException("Selected position contains no components");
        }

        // Crew can be taken from either a Cabin or the MainCabin.
        if (!component.getName().equals("Cabin") && !component.getName().equals("MainCabin")) {
            throw new RuntimeException("Selected component is not a cabin");
        }

        // A false result means the cabin was empty; timesCalled is not advanced, so the call can
        // be retried on another cabin.
        if (!component.modifyCrewMembers(-1)) {
            throw new RuntimeException("There are no crew members to remove in this cabin");
        }

        timesCalled++;

        if (timesCalled == getIterations()) {
            timesCalled = 0;
            return true;
        }

        return false;
    }

    @Override
    public String[] getAsciiArt() {
        return new String[] {
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: No",
                "Effetto:",
                "- Incontri una nave di schiavisti con forza cannone " + cannonStrength,
                "- Se vinci, ottieni " + gainedCoins + " crediti cosmici",
                "- Se perdi, perdi " + lostCrewMembers + " membri dell'equipaggio",
                "- In ogni caso, perdi " + lostDays + " giorni di volo",
                "Comandi: 'set <x1> <y1> <x2> <y2>', dove",
                "x1 e y1 sono le coordinate del cannone doppio",
                "da attivare e x2 e y2 sono le coordinate del vano",
                "batterie da cui rimuovere il segnalino batteria,",
                "'set <x> <y>' che indica da quale cabina",
                "rimuovere i membri dell'equipaggio in caso di",
                "sconfitta. Se non hai più membri dell'equipaggio",
                "da rimuovere oppure se hai vinto o pareggiato",
                "scrivi 'apply' per terminare l'effetto."
        };
    }
}
