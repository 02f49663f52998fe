/*
 * Models a smuggler encounter card decided by comparing the player's cannon power, taken once per
 * resolution, with the card's strength. setCardContext activates double cannons, and then
 * applyEffect is called repeatedly. A win lets the player load the offered goods into cargo holds,
 * one per call; a loss forces one good or battery to be removed per call; and a tie ends the card
 * at once. timesCalled counts the calls against getIterations, and loadedGoods records what a
 * winner has taken; both are cleared when the card finishes. A null context finishes early when a
 * winner stops loading or when a loser has nothing left to give.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmugglersCard extends Card {

    private static final long serialVersionUID = -7244181470887528574L;

    /**
     * Power the player must strictly exceed; equal power is a tie with no effect.
     */
    private final int cannonStrength;
    /**
     * Number of goods or batteries a losing player gives up.
     */
    private final int lostGoods;
    /**
     * Goods offered to a winner, possibly with repeats; its size is the winner's number of load
     * calls.
     */
    private final List<Good> gainedGoods;
    private final int lostDays;

    private int timesCalled = 0;
    /**
     * Goods the winner has loaded so far, so each offered good is loaded at most once.
     */
    private final List<Good> loadedGoods = new ArrayList<>();
    /**
     * Boxed so that null can mean no outcome yet; every applyEffect call that is not a tie sets
     * it.
     */
    private Boolean win = null;
    /**
     * Snapshot of cannon power taken when timesCalled is zero, so cannons activated between calls
     * do not change the outcome.
     */
    private double playerCannonStrength;

    public SmugglersCard(
            @JsonProperty("id") int id,
            @JsonProperty("level") int level,
            @JsonProperty("name") String name,
            @JsonProperty("testFlight") boolean testFlight,
            @JsonProperty("cannonStrength") int cannonStrength,
            @JsonProperty("lostGoods") int lostGoods,
            @JsonProperty("gainedGoods") List<Good> gainedGoods,
            @JsonProperty("lostDays") int lostDays
    ) {
        super(id, level, name, testFlight);
        this.cannonStrength = cannonStrength;
        this.lostGoods = lostGoods;
        this.gainedGoods = gainedGoods;
        this.lostDays = lostDays;
    }

    public boolean isWin() {
        // win stays null until a non-tied outcome has been decided
        return win != null && win;
    }

    public EffectType getType() {
        return EffectType.SMUGGLERS;
    }

    public int getIterations() {
        // Before any outcome exists, the loss count is reported.
        if (win == null)
            return lostGoods;
        if (win)
            return gainedGoods.size();
        else
            return lostGoods;
    }

    public void setCardContext(Player player, Context context) {
        if (context.getParameters("x1", Integer.class) == null || context.getParameters("y1", Integer.class) == null || context.getParameters("x2", Integer.class) == null || context.getParameters("y2", Integer.class) == null){
            throw new IllegalArgumentException("Invalid parameters");
        }
        player.getShip().activateCannon(context.getParameters("x1", Integer.class), context.getParameters("y1", Integer.class), context.getParameters("x2", Integer.class), context.getParameters("y2", Integer.class));
    }

    public boolean applyEffect(
            Player player,
            Context ctx
    ) {
        if (timesCalled == 0){
            playerCannonStrength = player.getShip().getCannonPower();
        }
        // A tie leaves win unset, returns true and moves nothing.
        if (playerCannonStrength == cannonStrength){
            timesCalled = 0;
            return true;
        }
        win = playerCannonStrength > cannonStrength;

        // A loser whose ship has neither goods nor batteries can finish with a null context, even
        // before lostGoods removals.
        if (ctx == null && !win && player.getShip().getGoodCount() + player.getShip().getBatteryCount() == 0) {
            timesCalled = 0;
            return true;
        }
        // A null context on a win stops loading: the player still loses flight days, and any goods
        // not yet loaded are forgone.
        if (ctx == null && win) {
            player.getRocket().changePosition(-lostDays);
            timesCalled = 0;
            loadedGoods.clear();
            return true;
        }
        // Reaching this point with a null context means a loss with goods or batteries still
        // aboard.
        if (ctx == null && player.getShip().getGoodCount() + player.getShip().getBatteryCount() != 0) {
            throw new RuntimeException("You still have goods and/or batteries to remove");
        }
        // Good, x and y are required on both paths, even when a loss removes a battery and the
        // good is not used.
        if (ctx != null && (ctx.getParameters("Good", String.class) == null || ctx.getParameters("x", Integer.class) == null || ctx.getParameters("y", Integer.class) == null)) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        if (win) {
            // gainedGoods is only checked, never reduced; loadedGoods keeps a good from being loaded
            // more times than the card offers it.
            Component component = player.getShip().getComponent(ctx.getParameters("x", Integer.class), ctx.getParameters("y", Integer.class));
            if (!component.getName().equals("CargoHold")) {
                throw new RuntimeException("Selected component is not a Cargo Hold");
            }
            Good good = Good.parseGood(ctx.getParameters("Good", String.class));
            // E.g. with gainedGoods [RED, RED, BLUE] and loadedGoods [RED, RED], another RED gives
            // 2 >= 2 and fails, while BLUE gives 0 < 1 and passes.
            if (Collections.frequency(loadedGoods, good) >= Collections.frequency(gainedGoods, good)) {
                throw new RuntimeException("Error in good selection");
            }
            // loadedGoods grows only after the hold accepts the good, so a refused load can be
            // retried on another hold.
            if (!component.addContains(good)) {
                throw new RuntimeException("Selected cargo hold can't hold selected good");
            }
            loadedGoods.add(good);
        }
        else {
            // Goods are taken first, and batteries only once the ship holds no goods. E.g. with
            // lostGoods 2, one good and three batteries, the first call removes the good and the
            // second removes a battery.
            if (player.getShip().getGoodCount() > 0) {
                player.getShip().removeGoods(ctx.getParameters("x", Integer.class), ctx.getParameters("y", Integer.class), Good.parseGood(ctx.getParameters("Good", String.class)));
            }
            else if (player.getShip().getBatteryCount() > 0) {
                player.getShip().removeBattery(ctx.getParameters("x", Integer.class), ctx.getParameters("y", Integer.class));
            }
            else {
                // A call with a context but nothing left to remove fails; the player must send a
                // null context instead.
                throw new RuntimeException("No goods or batteries to remove");
            }
        }
        timesCalled++;

        // A winner who loads every offered good loses flight days here, while a loser's last
        // removal ends the card with no further cost.
        if (timesCalled == getIterations()) {
            if (win) {
                player.getRocket().changePosition(-lostDays);
            }
            timesCalled = 0;
            loadedGoods.clear();
            return true;
        }

        return false;
    }

    @Override
    public String[] getAsciiArt() {
        // Offered goods are shown as color names joined by commas, or as Nessuna when the list is
        // empty.
        String merci = gainedGoods.stream()
                .map(g -> switch (g) {
                    case RED -> "Rosso";
                    case BLUE -> "Blu";
                    case GREEN -> "Verde";
                    case YELLOW -> "Giallo";
                })
                .reduce((a, b) -> a + ", " + b)
                .orElse("Nessuna");

        return new String[] {
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: No",
                "Effetto:",
                "- Incontri una nave contrabbandiera con forza cannone " + cannonStrength,
                "- Se vinci, ottieni le seguenti merci: " + merci,
                "- Se perdi, scarta " + lostGoods + " merci o batterie",
                "- Se vinci perdi " + lostDays + " giorni di volo",
                "Comandi: 'set <x1> <y1> <x2> <y2>', dove",
                "x1 e y1 sono le coordinate del cannone doppio",
                "da attivare e x2 e y2 sono le coordinate del vano",
                "batterie da cui rimuovere il segnalino batteria,",
                "'set <color> <x> <y>' che indica quali merci",
                "aggiungere dalla carta alla nave nel caso di",
                "vittoria e quelle da rimuovere in caso di ",
                "sconfitta. Ricorda: le merci vanno rimosse in ",
                "ordine di valore.",
                "Se non hai merci da rimuovere devi rimuovere le ",
                "batterie con 'set battery <x> <y>'. Se non",
                "hai più merci o batterie da rimuovere oppure",
                "se hai vinto e non vuoi o non puoi aggiungere",
                "altre merci oppure se hai pareggiato",
                "scrivi 'apply' per terminare l'effetto."
        };
    }
}
