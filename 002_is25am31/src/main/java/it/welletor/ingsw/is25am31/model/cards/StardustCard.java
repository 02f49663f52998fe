/*
 * Models a card that pushes the player back by the number of exposed connectors on their ship,
 * settled in a single applyEffect call.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.player.Player;

public class StardustCard extends Card {

    private static final long serialVersionUID = 7979323507700618331L;

    public StardustCard(
            @JsonProperty("id") int id,
            @JsonProperty("level") int level,
            @JsonProperty("name") String name,
            @JsonProperty("testFlight") boolean testFlight
    ) {
        super(id, level, name, testFlight);
    }

    /**
     * Reported under the shared special effect type, not a type of its own.
     */
    public EffectType getType() {
        return EffectType.SPECIAL;
    }

    public boolean applyEffect(
            Player player,
            Context ctx
    ) {
        // The context is ignored and the call always finishes: with 4 exposed connectors the
        // rocket moves by -4, and with none it is asked to move by 0.
        player.getRocket().changePosition(-player.getShip().getExposedConnectors());
        return true;
    }

    @Override
    public String[] getAsciiArt() {
        return new String[] {
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: No",
                "Effetto:",
                "- Polvere di stelle attraversa il tuo percorso",
                "- Perdi 1 giorno di volo per ogni connettore esposto",
                "- Più la tua nave è scoperta, peggiore sarà l'effetto",
                "Comandi: 'apply' per applicare l'effetto"
        };
    }
}
