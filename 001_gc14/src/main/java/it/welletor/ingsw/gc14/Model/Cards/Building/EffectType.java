package it.welletor.ingsw.gc14.Model.Cards.Building;

/**
 * Enum che rappresenta il tipo di effetto di una Building Card.
 * <ul>
 *   <li>{@code FINAL} → effetti che assegnano prestigio</li>
 *   <li>{@code CARD_SET} → cibo per ogni set completo di Character</li>
 *   <li>{@code INVENTOR_PAIR} → cibo per ogni coppia di Inventor</li>
 *   <li>{@code ON_EVENT} → attivazione su evento</li>
 *   <li>{@code ON_END_TURN} → attivazione a fine turno</li>
 *   <li>{@code ON_ROUND_END} → attivazione a fine round</li>
 * </ul>
 */
public enum EffectType {
    /**
     * effectTypeFromId yields only the last three values; the first three are set by dedicated
     * subclasses.
     */
    FINAL,
    CARD_SET,
    INVENTOR_PAIR,
    ON_EVENT,
    ON_END_TURN,
    ON_ROUND_END
}
