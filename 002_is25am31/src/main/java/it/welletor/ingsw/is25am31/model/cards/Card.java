package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.welletor.ingsw.is25am31.model.player.Player;

import java.io.Serializable;

/**
 * the abstract card class, is the superclass for all cards
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,property = "type")
@JsonSubTypes({
    // The JSON "type" value picks the subclass to build; these names must match the entries in
    // cards.json.
    @JsonSubTypes.Type(value = PlanetsCard.class, name = "Planets"),
    @JsonSubTypes.Type(value = MeteorSwarmCard.class, name = "MeteorSwarm"),
    @JsonSubTypes.Type(value = OpenSpaceCard.class, name = "OpenSpace"),
    @JsonSubTypes.Type(value = PiratesCard.class, name = "Pirates"),
    @JsonSubTypes.Type(value = SlaversCard.class, name = "Slavers"),
    @JsonSubTypes.Type(value = SmugglersCard.class, name = "Smugglers"),
    @JsonSubTypes.Type(value = AbandonedShipCard.class, name = "AbandonedShip"),
    @JsonSubTypes.Type(value = AbandonedStationCard.class, name = "AbandonedStation"),
    @JsonSubTypes.Type(value = CombatZoneCard.class, name = "CombatZone"),
    @JsonSubTypes.Type(value = StardustCard.class, name = "Stardust"),
    @JsonSubTypes.Type(value = EpidemicCard.class, name = "Epidemic"),
})
public abstract class Card implements Serializable {

    // Keep this value unchanged, or cards serialized with it won't deserialize.
    private static final long serialVersionUID = 8168688518262807371L;
    protected final int id;
    // Subclasses may branch on it. CombatZoneCard runs different rules for 1 and 2, and
    // CardFactory draws level-2 cards from a separate range.
    protected final int level;
    protected final String name;
    // Marks the cards returned by CardFactory.getTestFlightCards; CombatZoneCard also picks its
    // targets by it.
    protected final boolean testFlight;

    public Card(@JsonProperty("id") int id, @JsonProperty("level")int level,@JsonProperty("name") String name,@JsonProperty("testFlight") boolean testFlight) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.testFlight=testFlight;
    }

    /**
     * returns the number of crew members of the card (specific to some cards),
     * @return the number of crew members of the card, throws if not applicable
     */
    public int getCrewMembers(){
        // Cards with a crew value override this; any other card throws.
        throw new UnsupportedOperationException("This card does not have crew members");
    }

    /**
     * returns if the card is a test flight card or not
     * @return true if the card is a test flight card, false otherwise
     */
    public boolean isTestFlight(){
        return testFlight;
    }

    /**
     * returns the card type
     * @return the card type
     */
    public abstract EffectType getType();

    /**
     * returns the number of iterations the card needs to apply his effect
     * @return the number of iterations the card needs to apply his effect
     */
    public int getIterations(){
        // Single-step cards finish after one applyEffect call. Multi-step cards override this and
        // count their own calls up to it.
        return 1;
    }

    /**
     * sets the card context, the method can be overridden for some cards to set the right context before applying the effect,
     * to request paramethers that are needed for example
     * @param player the player
     * @param context the card context
     */
    public void setCardContext(Player player,Context context) {

    }

    /**
     * applies the card effect
     * @param player the player
     * @param context the card context
     * @return true if the effect is applied (card exhausted or durational periods terminated), false otherwise
     */
    public abstract boolean applyEffect(Player player, Context context);

    /**
     * returns the card ascii art
     * @return the card ascii art
     */
    public abstract String[] getAsciiArt();

    /**
     * returns the card id
     * @return the card id
     */
    public int getId() {
        return id;
    }
}
