/*
 * Open space card, type OPENSPACE. setCardContext activates a double engine using four coordinates
 * from the context. applyEffect then moves the player's rocket forward by the ship's engine power
 * and finishes in a single step.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.player.Player;

public class OpenSpaceCard extends Card {

    private static final long serialVersionUID = 3038862183947618479L;

    public OpenSpaceCard(@JsonProperty("id") int id, @JsonProperty("level") int level,
                         @JsonProperty("name")  String name, @JsonProperty("testFlight") boolean testFlight) {
        super(id, level, name, testFlight);
    }

    @Override
    public EffectType getType() {
        return EffectType.OPENSPACE;
    }

    @Override
    public void setCardContext(Player player, Context context) {
        // Any coordinate that comes back null is rejected before the ship is changed.
        if (context.getParameters("x1", Integer.class) == null || context.getParameters("y1", Integer.class) == null ||
                context.getParameters("x2", Integer.class) == null || context.getParameters("y2", Integer.class) == null)
            throw new IllegalArgumentException("Invalid parameters");

        // Per the card's command text, x1,y1 locate the double engine and x2,y2 the battery
        // compartment that gives up a token.
        player.getShip().activateEngine(context.getParameters("x1", Integer.class),
                context.getParameters("y1", Integer.class),
                context.getParameters("x2", Integer.class),
                context.getParameters("y2", Integer.class));
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        // Only the ship's current engine power is read and the context is ignored, so a null
        // context works here.
        player.getRocket().changePosition(player.getShip().getEnginePower());
        // The effect takes a single step, so it always reports completion.
        return true;
    }

    @Override
    public String[] getAsciiArt() {
        return new String[]
                {
                        "Carta: " + name,
                        "Livello: " + level + "",
                        "Facoltativa: No",
                        "Effetto:",
                        "- Sei nello Spazio Aperto!",
                        "- Avanzi tanti giorni di volo quanti la tua potenza motore",
                        "- Nessun effetto negativo",
                        "Comandi: 'set <x1> <y1> <x2> <y2>'",
                        "Dove x1 e y1 sono le coordinate del motore doppio",
                        "da attivare e x2 e y2 sono le coordinate del vano",
                        "batterie da cui rimuovere il segnalino batteria,",
                        "una volta attivati i motori scrivi 'apply'"
                };
    }
}
