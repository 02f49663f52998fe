/*
 * Models a planets card on which each player may land on one planet and load its goods into cargo
 * holds one at a time. setCardContext stores the chosen planet in currentPlanet. Each applyEffect
 * call then moves one requested good from that planet's list into a chosen cargo hold, and
 * getIterations reports how many goods are still on offer. The planet's entry in goods becomes
 * null once it is emptied or the player stops with a null context. Both cases mark the planet
 * looted for later players and cost flight days, and currentPlanet returns to -1 for the next
 * player.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.ArrayList;
import java.util.List;

public class PlanetsCard extends Card {

    private static final long serialVersionUID = -7144919529908890204L;

    /**
     * Number of planets, used as the valid index range 0 to planets - 1.
     */
    private final int planets;
    /**
     * Goods per planet, where a null entry marks a looted planet; this list and its inner lists
     * are changed while the card is played.
     */
    private final List<List<Good>> goods;
    private final int lostDays;

    private int timesCalled = 0;
    /**
     * Index of the planet the current player chose, or -1 when no planet is chosen.
     */
    public int currentPlanet = -1;

    public PlanetsCard(
            @JsonProperty("id") int id,
            @JsonProperty("level") int level,
            @JsonProperty("name") String name,
            @JsonProperty("testFlight") boolean testFlight,
            @JsonProperty("planets") int planets,
            @JsonProperty("goods") List<List<Good>> goods,
            @JsonProperty("lostDays") int lostDays
    ) {
        super(id, level, name, testFlight);
        this.planets = planets;
        this.goods = goods;
        this.lostDays = lostDays;
    }

    public EffectType getType() {
        return EffectType.PLANETS;
    }

    public int getIterations() {
        // Counts the goods left on the chosen planet, so the value shrinks after each load; with
        // currentPlanet at -1 the lookup throws.
        return goods.get(currentPlanet).size();
    }

    public void setCardContext(Player player, Context context) {
        int planet = context.getParameters("planetIndex", Integer.class);

        // The checks run in order: a second selection, then an index outside 0 to planets - 1,
        // then a planet already looted.
        if (currentPlanet != -1) {
            throw new RuntimeException("You have already selected a planet");
        }

        if (planet >= planets || planet < 0) {
            throw new RuntimeException("Planet index out of bounds");
        }

        if (goods.get(planet) == null) {
            throw new RuntimeException("Planet has already been looted by another player");
        }

        currentPlanet = planet;
    }


    public boolean applyEffect(
            Player player,
            Context ctx
    ) {
        if (currentPlanet == -1) {
            throw new RuntimeException("You have to select a planet first");
        }
        // A null context ends loading early: the player loses flight days as if finished, and any
        // goods still left are discarded with the planet.
        if (ctx == null) {
            player.getRocket().changePosition(-lostDays);
            timesCalled = 0;
            goods.set(currentPlanet, null);
            currentPlanet = -1;
            return true;
        }
        if (ctx.getParameters("Good", String.class) == null || ctx.getParameters("x", Integer.class) == null ||  ctx.getParameters("y", Integer.class) == null){
            throw new IllegalArgumentException("Invalid parameters");
        }

        // flag records whether the chosen planet offers the requested good.
        boolean flag = false;
        Component component = player.getShip().getComponent(ctx.getParameters("x", Integer.class), ctx.getParameters("y", Integer.class));
        if (component == null) {
            throw new RuntimeException("Selected spot has no component");
        }
        // Only a component named CargoHold can receive goods.
        if (!component.getName().equals("CargoHold")) {
            throw new RuntimeException("Selected component is not a Cargo Hold");
        }
        Good requested = Good.parseGood(ctx.getParameters("Good", String.class));
        // E.g. for planet [RED, BLUE], requesting GREEN fails here while RED passes.
        for (Good g : goods.get(currentPlanet)) {
            if (g.equals(requested)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            throw new RuntimeException("Requested good is not in the list of available goods");
        }
        // The hold itself decides whether it has room for that good; a refusal leaves the planet's
        // goods untouched, so the player can retry elsewhere.
        if(!component.addContains(requested)) {
            throw new RuntimeException("Selected cargo hold can't hold selected good");
        }
        // List.remove(Object) takes out only the first equal good, so a planet offering [RED, RED]
        // keeps one RED after one load.
        goods.get(currentPlanet).remove(requested);

        timesCalled++;

        // Emptying the planet ends the turn the same way a null context does; e.g. [RED, BLUE]
        // returns false after the first load and true after the second.
        if (goods.get(currentPlanet).isEmpty()) {
            player.getRocket().changePosition(-lostDays);
            goods.set(currentPlanet, null);
            timesCalled = 0;
            currentPlanet = -1;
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
        lines.add("Facoltativa: Sì");

        // Effetto generale
        lines.add("Effetto:");
        lines.add("- Ci sono " + planets + " pianeti disponibili.");
        lines.add("- Ogni pianeta offre merci diverse:");

        for (int i = 0; i < planets; i++) {
            // A planet already looted has a null entry and is shown with no goods.
            String merci = goods.get(i) == null ? "Nessuna" : goods.get(i).stream()
                    .map(g -> switch (g) {
                        case RED -> "Rosso";
                        case BLUE -> "Blu";
                        case GREEN -> "Verde";
                        case YELLOW -> "Giallo";
                    })
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("Nessuna");

            // Display numbering starts at 1, while setCardContext itself accepts 0 to planets - 1.
            lines.add("  • Pianeta " + (i + 1) + ": " + merci);
        }

        lines.add("- Il giocatore sceglie un pianeta su cui");
        lines.add("atterrare.");
        // Costi
        lines.add("- Al termine, perdi " + lostDays + " giorni di volo");

        // Istruzioni comandi
        lines.add("Comandi: 'set <planet index>' (1 - " + planets + "),");
        lines.add("per scegliere il pianeta su cui atterrare, oppure");
        lines.add("'decline' per passare il turno senza atterrare.");
        lines.add("'set <color> <x> <y>' per indicare la merce da");
        lines.add("caricare e la posizione della stiva in cui ");
        lines.add("caricarla. 'apply' se le merci non sono  ");
        lines.add("finite per resitituire le rimanenti alla banca.");

        return lines.toArray(new String[0]);
    }
}
