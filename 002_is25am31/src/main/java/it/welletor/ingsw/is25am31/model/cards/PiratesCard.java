/*
 * Models a pirate encounter card whose outcome comes from comparing the player's cannon power
 * against a fixed strength. A caller activates double cannons through setCardContext, fixes the
 * outcome with setWin, and then calls applyEffect repeatedly, with getIterations giving the number
 * of calls that finish the card. A winning player is paid and moved back in a single call. A
 * losing player takes one front cannon shot per entry of cannonHits; timesCalled tracks these
 * shots and returns to zero once the last one lands.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.ArrayList;
import java.util.List;

public class PiratesCard extends Card {

    private static final long serialVersionUID = -6292380365781125507L;

    /**
     * Cannon power the player must strictly exceed; equal power counts as a loss in setWin.
     */
    private final int cannonStrength;
    /**
     * Sizes of the shots a losing player receives, applied in list order, one per applyEffect
     * call.
     */
    private final List<Size> cannonHits;
    private final int gainedCoins;
    private final int lostDays;

    /**
     * Index of the next shot in cannonHits; it is zero between resolutions, so the card can be
     * played again.
     */
    private int timesCalled = 0;
    /**
     * Outcome set by setWin. It defaults to false, so applyEffect treats the player as losing
     * until setWin has run.
     */
    private boolean win;

    public PiratesCard(
            @JsonProperty("id") int id,
            @JsonProperty("level") int level,
            @JsonProperty("name") String name,
            @JsonProperty("testFlight") boolean testFlight,
            @JsonProperty("cannonStrength") int cannonStrength,
            @JsonProperty("cannonHits") List<Size> cannonHits,
            @JsonProperty("gainedCoins") int gainedCoins,
            @JsonProperty("lostDays") int lostDays
    ) {
        super(id, level, name, testFlight);
        this.cannonStrength = cannonStrength;
        this.cannonHits = cannonHits;
        this.gainedCoins = gainedCoins;
        this.lostDays = lostDays;
    }

    @JsonIgnore
    public void setWin(Player player) {
        // Strict comparison: with cannonStrength 5, a power of exactly 5 loses and anything above
        // 5 wins.
        this.win = player.getShip().getCannonPower() > cannonStrength;
    }

    public boolean isWin() {
        return this.win;
    }

    @Override
    public EffectType getType() {
        return EffectType.PIRATES;
    }

    @Override
    public int getIterations() {
        // A win resolves in a single call, while a loss needs one call per shot, e.g. three calls
        // for [SMALL, LARGE, SMALL].
        if (win) {
            return 1;
        } else {
            return cannonHits.size();
        }
    }

    @Override
    public void setCardContext(Player player, Context context) {
        // Passes the four coordinates from the context straight to activateCannon; the outcome is
        // fixed later by setWin, not here.
        player.getShip().activateCannon(context.getParameters("x1", Integer.class), context.getParameters("y1", Integer.class), context.getParameters("x2", Integer.class), context.getParameters("y2", Integer.class));
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        // The reward path grants credits and the flight-day loss at once and returns without
        // touching timesCalled.
        if (win) {
            player.addCosmicCredits(gainedCoins);
            player.getRocket().changePosition(-lostDays);
            return true;
        }
        // An absent dice result and a result of zero both stop the shot. Comparing a null Integer
        // with 0 unboxes it and throws NullPointerException, which is turned into the same error.
        try {
            if (context.getParameters("diceResult", Integer.class) == 0) throw new RuntimeException("Dice must be rolled first");
        } catch (NullPointerException e) {
            throw new RuntimeException("Dice must be rolled first");
        }
        Integer x1 = context.getParameters("x1", Integer.class);
        Integer y1 = context.getParameters("y1", Integer.class);
        Integer x2 = context.getParameters("x2", Integer.class);
        Integer y2 = context.getParameters("y2", Integer.class);
        // The shield is optional: it is activated only when all four coordinates are present,
        // otherwise the shot hits unshielded.
        if(x1 != null && y1 != null && x2 != null && y2 != null){
            player.getShip().activateShield(x1, y1, x2, y2);
        }
        // Each shot comes from the front, at the position given by the dice result, with the size
        // stored at index timesCalled.
        player.getShip().hitByCannon(
                context.getParameters("diceResult", Integer.class),
                Side.FRONT,
                cannonHits.get(timesCalled)
        );
        timesCalled++;

        // With three shots the calls return false, false, true. Resetting on the last call keeps
        // timesCalled inside cannonHits for a later resolution.
        if (timesCalled == getIterations()) {
            timesCalled = 0;
            return true;
        }
        return false;
    }

    @Override
    public String[] getAsciiArt() {
        List<String> lines = new ArrayList<>();

        // Generalità
        lines.add("Carta: " + name);
        lines.add("Livello: " + level);
        lines.add("Facoltativa: No");

        // Effetto generale
        lines.add("Effetto:");
        lines.add("- Incontri una nave di pirati con forza cannone " + cannonStrength);
        lines.add("- Se vinci, ottieni " + gainedCoins + " crediti cosmici");
        lines.add("- Se perdi, subisci " + cannonHits.size() + " colpi di cannone");
        lines.add("- Inoltre perdi " + lostDays + " giorni di volo");

        // Istruzioni comandi
        lines.add("Comandi: 'set <x1> <y1> <x2> <y2>', dove");
        lines.add("x1 e y1 sono le coordinate del cannone doppio");
        lines.add("da attivare e x2 e y2 sono le coordinate del vano");
        lines.add("batterie da cui rimuovere il segnalino batteria.");
        lines.add("Se hai vinto scrivi 'apply' per riscuotere i ");
        lines.add("crediti, se hai perso invece usa 'roll dice'");
        lines.add("per tirare il dado e 'apply' per applicare");
        lines.add("l'effetto del meteorite, oppure ");
        lines.add("'set shield <x1> <y1> <x2> <y2>' per attivare uno");
        lines.add("scudo con x1 e x2 linea e colonna dello scudo e ");
        lines.add("y1 e y2 coordinate della batteria da rimuovere.");


        // Dettaglio cannonate
        if (level == 1) {
            lines.add("CANNONATA 1: Small Front");
            lines.add("CANNONATA 2: Large Front");
            lines.add("CANNONATA 3: Small Front");
        } else {
            lines.add("CANNONATA 1: Large Front");
            lines.add("CANNONATA 2: Small Front");
            lines.add("CANNONATA 3: Large Front");
        }

        return lines.toArray(new String[0]);
    }

}
